/*
 * Builds outgoing JSON text by reflection from annotated objects, and also from plain string
 * pairs. addObject requires JsonClass or JsonEmpClass on the class. It walks the class's declared
 * fields and copies only those carrying one of the four field annotations into a fresh JSONObject.
 * Under JsonEmpClass that object replaces the whole root, which discards earlier add and addObject
 * results. Otherwise it is nested in the root under the JsonClass name. toString renders whatever
 * root has accumulated.
 */
package br.com.talrezo.safra.integracaosafra.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputParser {
    private JSONObject rootJson;

    public InputParser() {
        rootJson = new JSONObject();
    }

    public void add(String name, String content) throws ParseException {
        try {
            // Stores the string under name, replacing any earlier value with the same key.
            rootJson.put(name, content);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public void addObject(Object object) throws ParseException {
        JsonClass jsonClass = object.getClass().getAnnotation(JsonClass.class);
        JsonEmpClass jsonEmpClass = object.getClass().getAnnotation(JsonEmpClass.class);
        // If a class carries both annotations, JsonEmpClass wins when the result is stored below.
        if (jsonClass == null && jsonEmpClass == null)
            throw new ParseException("Objeto não é um JSON!", new IllegalArgumentException());
        JSONObject json = new JSONObject();

        for (Field fld : object.getClass().getDeclaredFields()) {
            fld.setAccessible(true);
            Object content;
            try {
                content = fld.get(object);
            } catch (IllegalAccessException e) {
                throw new ParseException(e);
            }
            String name;
            if (fld.isAnnotationPresent(JsonPrimitiveFieldName.class)) {
                name = fld.getAnnotation(JsonPrimitiveFieldName.class).value();
            } else if (fld.isAnnotationPresent(JsonEnumFieldName.class)) {
                JsonEnumFieldName jsonEnumFieldName = fld.getAnnotation(JsonEnumFieldName.class);
                name = jsonEnumFieldName.name();
                // A null enum is left out of the JSON rather than written as null.
                if (content == null)
                    continue;
                switch (jsonEnumFieldName.type()) {
                    case EnumType.TYPE_ORDINAL:
                        content = ((Enum) content).ordinal();
                        break;
                    case EnumType.TYPE_NAME:
                        break;
                    case EnumType.TYPE_VALUE:
                        try {
                            // TYPE_VALUE reads the constant's declared field literally named
                            // "value", private or not, so an enum without one fails with
                            // ParseException.
                            Field f = content.getClass().getDeclaredField("value");
                            f.setAccessible(true);
                            content = f.get(content);
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            throw new ParseException(e);
                        }
                        break;
                }
            } else if (fld.isAnnotationPresent(JsonArrayFieldName.class)) {
                name = fld.getAnnotation(JsonArrayFieldName.class).value();
                try {
                    // The list is copied through a JSONArray and rebuilt from getString results,
                    // stopping at the first element getString rejects. Any exception during the
                    // conversion drops the whole field instead of failing the call.
                    JSONArray temp = new JSONArray((ArrayList) content);
                    content = new ArrayList();
                    for (int i = 0; i < temp.length(); i ++){
                        try {
                            ((ArrayList) content).add(temp.getString(i));
                        } catch (JSONException e) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            } else if (fld.isAnnotationPresent(JsonObject.class)) {
                name = fld.getAnnotation(JsonObject.class).value();
                if (content == null)
                    continue;
                try {
                    // The field's toString text must parse as a JSON object. A null value or
                    // non-object text drops the field silently.
                    content = new JSONObject(content.toString());
                } catch (JSONException e) {
                    continue;
                }
            } else {
                // Fields with none of the handled annotations are not written.
                fld.setAccessible(false);
                continue;
            }
            try {
                json.put(name, content);
            } catch (JSONException e) {
                throw new ParseException(e);
            }
            fld.setAccessible(false);
        }
        try {
            if (jsonEmpClass != null)
                rootJson = json;
            else
                rootJson.put(jsonClass.value(), json);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public String toString() {
        return rootJson.toString();
    }
}
