/*
 * Parses incoming JSON text once and fills objects of JsonClass types from it by reflection,
 * mirroring InputParser. getObject creates the instance through its no-argument constructor and
 * fetches the nested object stored under the JsonClass name. It then sets each annotated field
 * from that nested object. A missing key leaves the field at its constructor default. A present
 * enum value that cannot be converted fails the whole call with ParseException. getString reads a
 * top-level string member.
 */
package br.com.talrezo.safra.integracaosafra.parser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutputParser {
    private JSONObject rootJson;

    /**
     * Malformed text fails here, so every later read works on an already parsed tree.
     */
    public OutputParser(String content) throws ParseException {
        try {
            rootJson = new JSONObject(content);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public String getString(String name) throws ParseException {
        try {
            return rootJson.getString(name);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public <T> T getObject(Class<T> clazz) throws ParseException {
        // Only the nested JsonClass layout is read here; a type marked only with JsonEmpClass is
        // rejected.
        if (!clazz.isAnnotationPresent(JsonClass.class))
            throw new ParseException("JSON não pode ser convertido!", new IllegalArgumentException());
        JsonClass jsonClass = clazz.getAnnotation(JsonClass.class);

        T object;
        JSONObject json;
        try {
            object = clazz.newInstance();
            json = (JSONObject) rootJson.get(jsonClass.value());
        } catch (InstantiationException | IllegalAccessException | JSONException e) {
            throw new ParseException(e);
        }

        for (Field fld : clazz.getDeclaredFields()) {
            fld.setAccessible(true);
            Object content;
            if (fld.isAnnotationPresent(JsonPrimitiveFieldName.class)) {
                JsonPrimitiveFieldName jsonPrimitiveFieldName = fld.getAnnotation(JsonPrimitiveFieldName.class);
                try {
                    // The value is assigned exactly as JSONObject returns it, for example an
                    // Integer for 5 or a String for "abc", so the field's type must accept that
                    // class.
                    content = json.get(jsonPrimitiveFieldName.value());
                } catch (JSONException e) {
                    continue;
                }
            } else if (fld.isAnnotationPresent(JsonEnumFieldName.class)) {
                JsonEnumFieldName jsonEnumFieldName = fld.getAnnotation(JsonEnumFieldName.class);
                try {
                    content = json.get(jsonEnumFieldName.name());
                } catch (JSONException e) {
                    continue;
                }
                switch (jsonEnumFieldName.type()) {
                    case EnumType.TYPE_ORDINAL:
                        try {
                            // The number indexes the enum's declaration order. For example, 2
                            // picks the third constant, and an index out of range becomes a
                            // ParseException.
                            content = fld.getType().getEnumConstants()[((Number) content).intValue()];
                        } catch (Exception e) {
                            throw new ParseException(e);
                        }
                        break;
                    case EnumType.TYPE_NAME:
                        try {
                            // The JSON string must match a constant's name exactly, case included.
                            content = Enum.valueOf((Class) fld.getType(), (String) content);
                        } catch (Exception e) {
                            throw new ParseException(e);
                        }
                        break;
                    case EnumType.TYPE_VALUE:
                        try {
                            // The enum must declare a static valueOf(int). The JSON value must
                            // parse as an Integer, so 3 works while 3.0 or text fails with
                            // ParseException.
                            Method m = fld.getType().getDeclaredMethod("valueOf", int.class);
                            m.setAccessible(true);
                            content = m.invoke(null, (Integer) content);
                        } catch (Exception e) {
                            throw new ParseException(e);
                        }
                        break;
                }
            } else if (fld.isAnnotationPresent(JsonArrayFieldName.class)) {
                JsonArrayFieldName jsonArrayFieldName = fld.getAnnotation(JsonArrayFieldName.class);
                JSONArray jsonArray;
                try {
                    jsonArray = json.getJSONArray(jsonArrayFieldName.value());
                } catch (JSONException e) {
                    continue;
                }
                content = new ArrayList();
                // Copying stops at the first element that getString rejects, and the elements read
                // before it are kept.
                boolean can = true;
                for (int i = 0; i < jsonArray.length() && can; i ++){
                    try {
                        ((ArrayList) content).add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        can = false;
                    }
                }
            } else {
                // Fields with no handled annotation, JsonObject fields among them, keep whatever
                // the constructor set.
                fld.setAccessible(false);
                continue;
            }
            // A JSON null, like a missing key, leaves the field's default untouched.
            if (content != null && content != JSONObject.NULL) {
                try {
                    fld.set(object, content);
                } catch (IllegalAccessException e) {
                    throw new ParseException(e);
                }
            }
            fld.setAccessible(false);
        }

        return object;
    }
}
