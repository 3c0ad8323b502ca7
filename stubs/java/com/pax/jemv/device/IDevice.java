/* Stand-in for the PAX EMV kernel's device interface (com.pax.jemv, terminal A900): only what this project implements. */
package com.pax.jemv.device;

import com.pax.jemv.device.model.ApduRespL2;
import com.pax.jemv.device.model.ApduSendL2;
import com.pax.jemv.device.model.RsaPinKeyL2;

public interface IDevice {
    int iccReset();

    void readSN(byte[] serialNumber);

    void getRand(byte[] out, int length);

    void getTime(byte[] out);

    void hash(byte[] in, int length, byte[] out);

    int rsaRecover(byte[] modulus, int modulusLength, byte[] exponent, int exponentLength, byte[] in, byte[] out);

    int iccGetTxnIF();

    int iccSetTxnIF(int type);

    void setIccSlot(byte slot);

    byte iccCommand(ApduSendL2 apduSend, ApduRespL2 apduResp);

    int setCancelKey(byte key);

    void setDebug(byte on, byte port);

    void timerSet(byte[] timer, short ms);

    void delayMs(short ms);

    int fInitiate();

    int fRemove(int file);

    int fWriteData(int file, byte[] in, int length);

    int fReadData(int file, byte[] out, int length);

    short timerCheck(byte timer);

    int setPinInputParam(byte[] in, long timeout);

    void des(byte[] in, byte[] out, byte[] key, int mode);

    int aes(byte[] in, byte[] out, byte[] key, int keyLength, int mode);

    byte setControlParam(byte[] param);

    long getTickCount();

    int sm2Verify(byte mode, byte[] publicKey, int publicKeyLength, byte[] signature, int signatureLength);

    int sm3(byte[] in, int length, byte[] out);

    int pedVerifyPlainPin(byte[] out, byte mode);

    int pedVerifyCipherPin(RsaPinKeyL2 rsaPinKey, byte[] out, byte mode);
}
