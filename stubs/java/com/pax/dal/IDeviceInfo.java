/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

public interface IDeviceInfo {
    enum ESupported {
        YES,
        NO
    }

    ESupported getModuleSupported(int module);
}
