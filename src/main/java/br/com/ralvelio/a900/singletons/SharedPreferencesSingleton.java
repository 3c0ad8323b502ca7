/*
 * Reads and writes key/value settings in the app's private SharedPreferences file, which is named
 * after the package of the Context passed in. Every public method first calls init, so the
 * preferences handle is made on first use. Each later call reuses that handle and ignores the
 * Context it is given. Writes go through an editor and apply, which updates memory at once and
 * saves to disk in the background.
 */
package br.com.ralvelio.a900.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesSingleton {

    private static SharedPreferencesSingleton instance;

    /**
     * Stays null until the first call to a public method, then stays bound to the file chosen on
     * that call.
     */
    private SharedPreferences sharedPreferences;


    private SharedPreferencesSingleton() {

    }

    public static SharedPreferencesSingleton getInstance() {
        if (instance == null)
            instance = new SharedPreferencesSingleton();

        return instance;
    }

    /**
     * The file name comes from context.getPackageName(). A Context from the same app on a later
     * call changes nothing, because this only acts while the handle is null.
     */
    private void init(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    /**
     * Removes every key in the file, not only those written through this class.
     */
    public void clear(Context context) {

        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public Map<String, ?> getAll(Context context) {

        init(context);
        return sharedPreferences.getAll();
    }

    /**
     * Returns defValue when the key is absent. Per SharedPreferences, a key stored with another
     * type throws ClassCastException.
     */
    public boolean getBoolean(Context context, String key, boolean defValue) {

        init(context);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(Context context, String key, int defValue) {

        init(context);
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * Returns null rather than a default when the key is absent.
     */
    public String getString(Context context, String key) {

        init(context);
        return sharedPreferences.getString(key, null);
    }

    public void putBoolean(Context context, String key, boolean value) {

        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(Context context, String key, int value) {

        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(Context context, String key, String value) {

        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public void remove(Context context, String key) {

        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
