/*
 * Installs an application package from a file path through the PAX NeptuneLite system API, and
 * logs the install result under a fixed tag. Access goes through a lazily created singleton.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.util.Log;

import com.pax.neptunelite.api.NeptuneLiteUser;

public final class ApplicationUpdateProvider {
    /**************************
     *         FIELDS
     *************************/

    private static final String TAG = "PinbankPaxA920";
    private static ApplicationUpdateProvider instance;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private ApplicationUpdateProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static ApplicationUpdateProvider getInstance() {
        if (instance == null) {
            instance = new ApplicationUpdateProvider();
        }

        return instance;
    }

    /**************************
     *          METHODS
     *************************/

    public void update (Context context, String packagePath) {
        try {
            // The install call's return value is only written to the log and is not returned. Any
            // throwable from getting the DAL or installing is printed and swallowed.
            Log.i(TAG, "Install result: " + NeptuneLiteUser.getInstance().getDal(context).getSys().installApp(packagePath));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
