/*
 * Wraps an app's Resources so colors, drawables and strings can be replaced at runtime by values
 * kept in shared preferences. Each override looks up the resource's entry name through
 * ApplicationResourcesManager and returns the stored value when one exists. Otherwise, or when any
 * exception is thrown, it falls back to the base resources.
 */
package br.com.ralvelio.a900.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;

public class ApplicationResources extends Resources
{
    private Context context;

    public ApplicationResources(Context context, Resources baseResources)
    {
        // Built on the base object's assets, display metrics and configuration, which the super
        // calls below use for fallbacks.
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());

        this.context = context;
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException
    {
        // Routes the one-argument form through the themed override so both forms share the same
        // lookup.
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws Resources.NotFoundException
    {
        try
        {
            String resourceName = getResourceEntryName(id);
            String color = ApplicationResourcesManager.getColor(this.context, resourceName);

            if (color != null)
            {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". An unparsable
                // value throws IllegalArgumentException, which the catch turns into a fallback.
                return Color.parseColor(color);
            }
        }
        catch (Exception e)
        {
            // Do nothing...
        }

        // The themed super method exists only from API 23, so older devices use the unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return super.getColor(id, theme);
        }

        return super.getColor(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws Resources.NotFoundException
    {
        try
        {
            String resourceName = getResourceEntryName(id);
            String image = ApplicationResourcesManager.getImage(this.context, resourceName);

            if (image != null)
            {
                // The stored image is Base64 text, decoded to raw bytes and then to a bitmap. If
                // Base64 decoding fails, the failure is swallowed and the base drawable is
                // returned.
                byte[] imgage = Base64.decode(image, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgage, 0, imgage.length);

                return new BitmapDrawable(this.context.getResources(), bitmap);
            }
        }
        catch (Exception e)
        {
            // Do nothing...
        }

        return super.getDrawable(id, theme);
    }

    @Override
    public String getString(int id) throws Resources.NotFoundException
    {
        try
        {
            String resourceName = getResourceEntryName(id);
            String text = ApplicationResourcesManager.getString(this.context, resourceName);

            if (text != null)
            {
                return text;
            }
        }
        catch (Exception e)
        {
            // Do nothing...
        }

        return super.getString(id);
    }
}
