/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;
    private final IDAL dal = new TerminalDal();

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        return dal;
    }
}
