/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.exceptions.IccDevException;

public interface IIcc {
    void close(byte slot) throws IccDevException;

    boolean detect(byte slot) throws IccDevException;

    byte[] init(byte slot) throws IccDevException;

    ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo apdu) throws IccDevException;

    byte[] isoCommand(byte slot, byte[] apdu) throws IccDevException;
}
