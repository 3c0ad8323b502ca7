/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

public interface IPicc {
    void open() throws PiccDevException;

    void close() throws PiccDevException;

    PiccCardInfo detect(EDetectMode mode) throws PiccDevException;

    ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo apdu) throws PiccDevException;

    void setLed(byte leds) throws PiccDevException;
}
