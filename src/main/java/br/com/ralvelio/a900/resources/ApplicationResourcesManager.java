/*
 * Reads runtime resource overrides from shared preferences. Each key is a type prefix ("color_",
 * "image_" or "string_") followed by the resource entry name.
 */
package br.com.ralvelio.a900.resources;

import android.content.Context;

import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

public class ApplicationResourcesManager
{
    public static String getColor(Context context, String resourceName)
    {
        String color = ApplicationResourcesManager.getResourceFromPreference(context, "color_" + resourceName);
        return color;
    }

    public static String getImage(Context context, String resourceName)
    {
        String image = ApplicationResourcesManager.getResourceFromPreference(context, "image_" + resourceName);
        return image;
    }

    /**
     * A stored value must hold exactly three pipe-separated fields, and only the third is
     * returned. For example, "a|b|#FF0000" gives "#FF0000", while "a|b|" splits into two parts
     * because trailing empty strings are dropped, so it returns null.
     */
    private static String getResourceFromPreference(Context context, String resourceName)
    {
        String data = SharedPreferencesSingleton.getInstance().getString(context, resourceName);

        if (data == null)
        {
            return null;
        }

        String[] parts = data.split("\\|");

        if (parts.length != 3)
        {
            return null;
        }

        return parts[2];
    }

    public static String getString(Context context, String resourceName)
    {
        String text = ApplicationResourcesManager.getResourceFromPreference(context, "string_" + resourceName);
        return text;
    }
}
