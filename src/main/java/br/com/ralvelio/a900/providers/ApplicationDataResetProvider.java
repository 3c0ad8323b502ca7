/*
 * Wipes the terminal's stored data on request. The reset processor runs first and the keymap file
 * is deleted after it, all through a lazily created singleton.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;

import br.com.ralvelio.a900.helpers.KeymapHelper;
import br.com.ralvelio.a900.internal.processors.ResetTerminalProcessor;

public final class ApplicationDataResetProvider {
    /**************************
     *         FIELDS
     *************************/

    private static ApplicationDataResetProvider instance;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private ApplicationDataResetProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static ApplicationDataResetProvider getInstance () {
        if (instance == null) {
            instance = new ApplicationDataResetProvider();
        }

        return instance;
    }

    /**************************
     *          METHODS
     *************************/

    public void resetTerminalData (Context context) {
        // Any throwable is logged and swallowed, so callers get no failure signal. If the
        // processor throws, the keymap file is not deleted.
        try {
            new ResetTerminalProcessor(context).execute();
            KeymapHelper.deleteFile(context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
