/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;

public interface IDAL {
    IPed getPed(EPedType type);

    IIcc getIcc();

    IPicc getPicc(EPiccType type);

    IMag getMag();

    ISys getSys();

    IPrinter getPrinter();

    IDeviceInfo getDeviceInfo();

    ICommManager getCommManager();
}
