/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EDUKPTPinMode;
import com.pax.dal.entity.EFuncKeyMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.entity.RSAPinKey;
import com.pax.dal.exceptions.PedDevException;

public interface IPed {
    interface IPedInputPinListener {
        void onKeyEvent(EKeyCode keyCode);
    }

    void setInputPinListener(IPedInputPinListener listener);

    void setIntervalTime(int first, int second) throws PedDevException;

    void cancelInput() throws PedDevException;

    void writeKey(EPedKeyType srcKeyType, byte srcKeyIndex, EPedKeyType dstKeyType, byte dstKeyIndex, byte[] key,
                  ECheckMode checkMode, byte[] checkValue) throws PedDevException;

    void writeTIK(byte groupIndex, byte srcKeyIndex, byte[] key, byte[] ksn, ECheckMode checkMode, byte[] checkValue)
            throws PedDevException;

    byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] pan, EPinBlockMode mode, int timeoutMs)
            throws PedDevException;

    DUKPTResult getDUKPTPin(byte groupIndex, String expPinLen, byte[] pan, EDUKPTPinMode mode, int timeoutMs)
            throws PedDevException;

    void incDUKPTKsn(byte groupIndex) throws PedDevException;

    byte[] getDUKPTKsn(byte groupIndex) throws PedDevException;

    void setKeyboardRandom(boolean random) throws PedDevException;

    void setFunctionKey(EFuncKeyMode mode) throws PedDevException;

    byte[] calcDes(byte keyIndex, byte[] data, EPedDesMode mode) throws PedDevException;

    byte[] calcDes(byte keyIndex, byte[] iv, byte[] data, byte mode) throws PedDevException;

    DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data, EDUKPTDesMode mode)
            throws PedDevException;

    void showInputBox(boolean show, String title) throws PedDevException;

    byte[] verifyPlainPin(byte iccSlot, String expPinLen, byte mode, int timeoutMs) throws PedDevException;

    byte[] verifyCipherPin(byte iccSlot, String expPinLen, RSAPinKey rsaPinKey, byte mode, int timeoutMs)
            throws PedDevException;

    void setKeyBoardLayout(boolean landscape, String layout) throws PedDevException;

    void setExMode(int mode);
}
