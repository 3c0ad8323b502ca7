/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

public interface ICommManager {
    int switchAPN(String apn, String user, String password, String server, int authType);
}
