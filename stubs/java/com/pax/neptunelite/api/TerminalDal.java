/* Stand-in for the PAX NeptuneLite device API (terminal A900): the terminal's devices as NeptuneLiteUser.getDal gives
 * them. The chip reader answers every APDU with 6A82 (file not found); no contactless card and no stripe are ever
 * presented to these readers (the pinpad stand-in PPCompAndroid plays the cards). */
package com.pax.neptunelite.api;

import com.pax.dal.ICommManager;
import com.pax.dal.IDAL;
import com.pax.dal.IDeviceInfo;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPed;
import com.pax.dal.IPicc;
import com.pax.dal.IPrinter;
import com.pax.dal.ISys;
import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.TrackData;

class TerminalDal implements IDAL {
    private static final byte SW1_NOT_FOUND = (byte) 0x6A;
    private static final byte SW2_NOT_FOUND = (byte) 0x82;

    private final IPed ped = new TerminalPed();
    private final ISys sys = new TerminalSys();
    private final IPrinter printer = new TerminalPrinter();

    @Override
    public IPed getPed(EPedType type) {
        return ped;
    }

    @Override
    public IIcc getIcc() {
        return new IIcc() {
            @Override
            public void close(byte slot) {
            }

            // A card is reported in the chip slot on every call, unlike a real reader, which
            // reports whether one is inserted.
            @Override
            public boolean detect(byte slot) {
                return true;
            }

            @Override
            public byte[] init(byte slot) {
                return new byte[]{0x3B, 0x60, 0x00, 0x00};
            }

            @Override
            public ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo apdu) {
                return new ApduRespInfo(new byte[0], SW1_NOT_FOUND, SW2_NOT_FOUND);
            }

            @Override
            public byte[] isoCommand(byte slot, byte[] apdu) {
                return new byte[]{SW1_NOT_FOUND, SW2_NOT_FOUND};
            }
        };
    }

    @Override
    public IPicc getPicc(EPiccType type) {
        return new IPicc() {
            @Override
            public void open() {
            }

            @Override
            public void close() {
            }

            @Override
            public PiccCardInfo detect(EDetectMode mode) {
                return null;
            }

            @Override
            public ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo apdu) {
                return new ApduRespInfo(new byte[0], SW1_NOT_FOUND, SW2_NOT_FOUND);
            }

            @Override
            public void setLed(byte leds) {
            }
        };
    }

    @Override
    public IMag getMag() {
        return new IMag() {
            @Override
            public void open() {
            }

            @Override
            public boolean isSwiped() {
                return false;
            }

            @Override
            public TrackData read() {
                return null;
            }
        };
    }

    @Override
    public ISys getSys() {
        return sys;
    }

    @Override
    public IPrinter getPrinter() {
        return printer;
    }

    /**
     * Every module is reported as supported and every connection returns 0 with its arguments
     * ignored, whereas the real device answers by its hardware and network.
     */
    @Override
    public IDeviceInfo getDeviceInfo() {
        return module -> IDeviceInfo.ESupported.YES;
    }

    @Override
    public ICommManager getCommManager() {
        return (apn, user, password, server, authType) -> 0;
    }
}
