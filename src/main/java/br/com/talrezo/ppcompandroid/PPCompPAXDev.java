/*
 * Adapts a payment terminal's hardware layer to the PIN-pad and EMV kernel callbacks. The single
 * instance comes from getInstance and needs setContext first, which obtains the device access
 * layer, the system handle and the internal PED handle that most later calls use. PIN capture,
 * DUKPT and master/session key work go to the internal PED, chip and contactless commands go to
 * the ICC and PICC readers, and a stripe swipe is cached by magSwiped for magRead. Key presses
 * arrive in onKeyEvent, which keeps a digit count for the PPCompAndroid listener, and
 * ErrorConverter turns PED exceptions into negative status codes.
 */
package br.com.talrezo.ppcompandroid;

import android.content.Context;
import android.util.Log;
import android.view.View;

import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import com.pax.dal.IDAL;
import com.pax.dal.IDeviceInfo;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPed;
import com.pax.dal.IPicc;
import com.pax.dal.ISys;
import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EDUKPTPinMode;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EFuncKeyMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.RSAPinKey;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.EPedDevException;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PedDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.jemv.device.IDevice;
import com.pax.jemv.device.model.ApduRespL2;
import com.pax.jemv.device.model.ApduSendL2;
import com.pax.jemv.device.model.RsaPinKeyL2;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPCompPAXDev implements IPed.IPedInputPinListener, IDevice {

    /**
     * Uppercase hex digits indexed by a 4-bit value, used by bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final String LOG_TAG_PPCOMPPAXDEV = "Java-PPCompPAXDev";

    /**
     * Set by setContext and read on many calls to fetch boolean and integer resources (LEDs, beep,
     * random keyboard, clear mode, PIN timeout), so it must be set before those methods run.
     */
    private Context context;
    private IIcc iIcc;
    private IPicc iPicc;
    private IMag iMag;
    /**
     * Chooses the reader for iccCommand: true sends APDUs to the contact reader, false to the
     * contactless reader; set by iccSetTxnIF.
     */
    private boolean fICC;
    /**
     * True only after magSwiped read non-null track data; magRead refuses to copy while false, and
     * magOpen resets it.
     */
    private boolean fHasData = false;
    private TrackData stTrackData;
    private IDAL idal = null;
    private ISys isys = null;
    private byte gbSlot;
    private IPed ped;
    private String pinMessage = "";
    /**
     * PIN entry timeout in milliseconds handed to getPinBlock, getDUKPTPin and both verify calls;
     * loaded from resources in setContext and replaceable through setPinTOmilisec.
     */
    private int pinTOmilisec;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PPCompPAXDev instance = null;
    /**
     * Digits entered so far as counted by onKeyEvent; reset to zero when a PIN prompt or offline
     * verification starts.
     */
    private int count;
    /**
     * Last DUKPT PIN result from iGetPIN, holding the encrypted block and the KSN.
     */
    private DUKPTResult pinDUKPTResult;
    /**
     * Receives messages, digit counts, menu and cancel queries; every call site checks it for
     * null, so leaving it unset just skips the callbacks.
     */
    PPCompAndroid.IPPCompListener ippCompListener;

    /**
     * True while a blocking PED input is in progress; iCancelPIN and VerifyCard call cancelInput
     * only when it is set, and informaTecladoPINVirtual does not change the layout while it is
     * set.
     */
    private boolean isPedActive = false;
    /**
     * Set once a custom keyboard layout has been installed; while true, the DES, DUKPT and
     * PIN-callback setup skips the keyboard_random resource so that layout is not overridden. Only
     * a failed install clears it.
     */
    private boolean externalLayoutSet = false;

        /**
         * Private so that callers go through getInstance.
         */
        private PPCompPAXDev() {
        this.pinMessage = "";
    }

    /**
     * Drives the contactless reader LEDs from a caller bit pattern that is translated through the
     * 16-entry table t before being sent to setLed.
     */
    public void setLed(int led){
        Byte[] t = new Byte[16];
        t[0] = 0;
        t[1] = 8;
        t[2] = 4;
        t[3] = 12;
        t[4] = 0;
        t[5] = 8;
        t[6] = 4;
        t[7] = 12;
        t[8] = 2;
        t[9] = 10;
        t[10] = 6;
        t[11] = 14;
        t[12] = 2;
        t[13] = 10;
        t[14] = 6;
        t[15] = 14;
        // When the use_leds_ondevice resource is false the call returns before touching any
        // device.
        boolean isUse_leds_ondevice= context.getResources().getBoolean(R.bool.use_leds_ondevice);
        if(!isUse_leds_ondevice)
        {
            return;
        }

        // Masking with 0x0f keeps the index in 0..15 for any int; e.g. led 0x13 gives index 3 and
        // sends t[3] = 12.
        byte ledVal = t[led & 0x0f];
        try {
            Log.d("PPCompPAXDev",String.format("Led: [%02x]",(int)ledVal));
            // The reader handle is fetched on each call, so this works even before piccOpen;
            // reader errors are only printed.
            iPicc = idal.getPicc(EPiccType.INTERNAL);

            if (iPicc != null) {
                iPicc.setLed(ledVal);
            }
        } catch (PiccDevException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first; e.g. {0x0A, 0xFF} gives
     * "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int iCont = 0; iCont < bytes.length; iCont++) {
            int v = bytes[iCont] & 0xFF;
            hexChars[iCont * 2] = hexArray[v >>> 4];
            hexChars[iCont * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Maps the basement error code of a PED exception to the kernel's negative status codes.
     * timeoutPossible picks one of two code families: the offline verify callbacks pass true,
     * iGetPIN and DUKPT DES pass false. E.g. an input cancel becomes -201 with true and -402 with
     * false, while a missing key (-3801) and a KSN needing increment (-3832) have one code in
     * both. Unlisted errors fall to -207 or -406.
     */
    private int ErrorConverter(PedDevException e, Boolean timeoutPossible) {

        int basementError = e.getErrCode();
        int result = -402;

        if (basementError == EPedDevException.PED_ERR_INPUT_CANCEL.getErrCodeFromBasement()) {
            if(timeoutPossible){
                result = -201;
            }else{
                result = -402;
            }
        } else if (basementError == EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY.getErrCodeFromBasement() ||
                basementError == EPedDevException.PED_ERR_NO_PIN_INPUT.getErrCodeFromBasement() || basementError == 97) {
            if(timeoutPossible){
                result = -204;
            }else{
                result = -409;
            }
        } else if (basementError == EPedDevException.PED_ERR_INPUT_TIMEOUT.getErrCodeFromBasement()) {
            if(timeoutPossible){
                result = -206;
            }else{
                result = -400;
            }
        } else if (basementError == EPedDevException.PED_ERR_NO_KEY.getErrCodeFromBasement()) {
            result = -3801;
        } else if (basementError == EPedDevException.PED_ERR_DUKPT_NEED_INC_KSN.getErrCodeFromBasement()) {
            result = -3832;
        } else if (basementError == EPedDevException.PED_ERR_NO_ICC.getErrCodeFromBasement()) {
            if(timeoutPossible){
                result = -202;
            }else{
                result = -402;
            }
        } else if (basementError == EPedDevException.PED_ERR_ICC_NO_INIT.getErrCodeFromBasement()) {
            if(timeoutPossible){
                result = -203;
            }else{
                result = -402;
            }
        } else {
            if(timeoutPossible){
                result = -207;
            }else{
                result = -406;
            }
        }

        return result;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setPPCompListener(PPCompAndroid.IPPCompListener listener) {
        ippCompListener = listener;

    }

    /**
     * Called by the PED for each key during PIN entry. Enter and cancel leave the count alone;
     * clear empties it or removes one digit, depending on clean_all_pin_data, never going below
     * zero; every other key adds one. The new count goes to the listener with an empty message.
     */
    @Override
    public void onKeyEvent(EKeyCode eKeyCode) {

        if(eKeyCode == EKeyCode.KEY_ENTER || eKeyCode == EKeyCode.KEY_CANCEL){
            return;
        }

        if(eKeyCode == EKeyCode.KEY_CLEAR)
        {
            boolean CleanPinData = context.getResources().getBoolean(R.bool.clean_all_pin_data);
            if(CleanPinData){
                count = 0;
            }else{
                --count;
                if(count<0){
                    count = 0;
                }
            }
        }else {
            count += 1;
        }

        if(ippCompListener!=null){
            ippCompListener.pindata("",count);
        }
    }

    /**
     * Must run before the device methods: it stores the context, obtains the access layer, system
     * and internal PED handles, sets the PED interval time and loads the default PIN timeout.
     * Exceptions are only printed, so a failure here shows up later as null handles.
     */
    public void setContext(Context ctx){

        try{
            this.context =  ctx;
            NeptuneLiteUser neptuneLiteUser = NeptuneLiteUser.getInstance();
            idal = neptuneLiteUser.getDal(ctx);

            isys = idal.getSys();

            ped  = idal.getPed(EPedType.INTERNAL);
            ped.setIntervalTime( 1 , 1);
            this.pinTOmilisec = context.getResources().getInteger(R.integer.ped_serial_timeout_ms);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Creates the instance lazily on first use and returns the same object afterwards.
     */
    public static PPCompPAXDev getInstance() {
        if(null == instance) {
            instance = new PPCompPAXDev();
        }
        return instance;
    }

    /**
     * Absolute path of the app's private files directory; needs setContext first.
     */
    public String getPathDir() {

        return this.context.getFilesDir().getAbsolutePath();
    }

    /**
     * Cancels PED input only while isPedActive is set, then clears the flag; returns 0 in every
     * case, including a missing PED handle or a failed cancel.
     */
    public int iCancelPIN()
    {
        ped = idal.getPed(EPedType.INTERNAL);
        if(ped == null)
            return 0;

        try {
            if(isPedActive) {
                ped.cancelInput();
                isPedActive = false;
            }
        } catch (PedDevException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Captures an online PIN and copies the 8-byte ISO 9564 format 0 block into encPinBlock. mod 1
     * or 2 first writes keyinfo as the PIN key at Mkindex under the master key of the same index;
     * mod 4 to 9 use the DUKPT key at Mkindex, copy the KSN into ksnEn and advance it. Any other
     * mod returns 0xFFFFFFF8, which is -8.
     */
    public int iGetPIN(byte[] PIN,
                       byte[] PAN,
                       int amount,
                       byte mod,
                       byte Mkindex,
                       byte[] keyinfo,
                       byte[] encPinBlock,
                       byte[] ksnEn,
                       boolean noPinBypassable) {



        // The allowed lengths are 4 to 12, with 0 put in front only when noPinBypassable is true,
        // e.g. "0, 4, 5, ..., 12", which lets the PED accept an empty entry.
        String bypass = new String();
        if(noPinBypassable){
            bypass += "0, ";
        }
        String pinLen = bypass + "4, 5, 6, 7, 8, 9, 10, 11, 12";

        try {
            // Registering this object routes each key press to onKeyEvent while the PED waits.
            ped.setInputPinListener(this);
            switch (mod) {
                case (byte)0x01:
                case (byte)0x02:
                    ped.writeKey(EPedKeyType.TMK, Mkindex, EPedKeyType.TPK, Mkindex, keyinfo, ECheckMode.KCV_NONE, null);
                    // Set around the blocking call so iCancelPIN or VerifyCard can abort the
                    // entry.
                    isPedActive = true;
                    byte[] pinBlock = ped.getPinBlock(Mkindex, pinLen, PAN, EPinBlockMode.ISO9564_0, pinTOmilisec);

                    if(ippCompListener!=null){
                        ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
                    }
                    isPedActive = false;
                    // A null block is reported as a bypass, which ErrorConverter with false turns
                    // into -409.
                    if (null == pinBlock) {
                        return ErrorConverter(new PedDevException(EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY),false);
                    }
                    System.arraycopy(pinBlock, 0, encPinBlock, 0, 8);

                    break;
                case (byte)0x04:
                case (byte)0x05:
                case (byte)0x06:
                case (byte)0x07:
                case (byte)0x08:
                case (byte)0x09:
                    isPedActive = true;
                    pinDUKPTResult =
                            ped.getDUKPTPin(Mkindex, pinLen, PAN, EDUKPTPinMode.ISO9564_0, pinTOmilisec);

                    if(ippCompListener!=null){
                        ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
                    }

                    isPedActive = false;

                    // The KSN advances after each DUKPT capture, before the result is checked, so
                    // the next operation gets a new key even when this one returned nothing.
                    ped.incDUKPTKsn(Mkindex);

                    if ((null == pinDUKPTResult) || (null == pinDUKPTResult.getResult() || null == pinDUKPTResult.getKsn())) {

                        return ErrorConverter(new PedDevException(EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY),false);
                    }

                    System.arraycopy(pinDUKPTResult.getResult(), 0, encPinBlock, 0, 8);
                    // Only the first 10 KSN bytes are copied, so ksnEn must hold at least 10.
                    System.arraycopy(pinDUKPTResult.getKsn(), 0, ksnEn, 0, 10);
                    break;
                default:
                    return (int) 0xFFFFFFF8;
            }
        } catch (PedDevException e) {
            // PINFinished is still sent on failure; the error is mapped with timeoutPossible
            // false, e.g. an input timeout becomes -400.
            if(ippCompListener!=null){
                ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
            }
            return ErrorConverter(e,false);
        }
        return 0;
    }

    /**
     * Copies the 10-byte KSN of the DUKPT key at keyindex into ksn; any PED error returns -1.
     */
    public int OsPedGetKsnDukpt(byte keyindex, byte[] ksn )
    {
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            byte[] tksn = ped.getDUKPTKsn(keyindex);
            System.arraycopy(tksn, 0, ksn, 0, 10);
        } catch (PedDevException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Parses a key-loading message: byte 11 picks the usage (3 PIN key, 5 data key, any other
     * returns -1), byte 2 is the master key index, byte 3 the target index, byte 12 the key
     * length, and key bytes start at offset 13. E.g. stxInfo[12] = 16 copies bytes 13 to 28. The
     * key is written with no check value, and any PED error returns -3801.
     */
    public int jOsPedWriteKey(byte[] stxInfo)
    {
        EPedKeyType EPedKeyTypeUsage;

        switch(stxInfo[11])
        {
            case 3:
                EPedKeyTypeUsage = EPedKeyType.TPK;
                break;
            case 5:
                EPedKeyTypeUsage = EPedKeyType.TDK;
                break;
            default:
                return -1;
        }

        EPedKeyType  EpedKeyIndexType = EPedKeyType.TMK;
        byte ui8KeyIndex = stxInfo[2];
        byte keyIndex = stxInfo[3];
        byte keyDataLen = stxInfo[12];
        byte[] tmp = new byte[keyDataLen];

        System.arraycopy(stxInfo,13,tmp,0,keyDataLen);

        try {
            ped = idal.getPed(EPedType.INTERNAL);
            ped.writeKey(EpedKeyIndexType,ui8KeyIndex,EPedKeyTypeUsage,keyIndex,tmp,ECheckMode.KCV_NONE,null);
        } catch (PedDevException e) {
            return -3801;
        }


        return 0;
    }
    /**
     * Parses a char message for an initial DUKPT key: char 3 is the key index, char 12 the key
     * length, key chars start at 13, and the 10 duiIn bytes start 151 chars after the key ends.
     * E.g. length 16 puts the key at 13..28 and duiIn at 180..189. Each char is narrowed to a
     * byte, and source key index 0 is used.
     */
    public int jOsPedWriteTIK(char[] message)
    {
        byte[] keyIndexIn = new byte[16];
        byte[] duiIn =  new byte[10];
        byte ui8KeyIndex = (byte) message[3];
        char keyIndexSize = message[12];

        for (int i = 0; i < keyIndexSize; i++) {
            keyIndexIn[i] = (byte) message[13 + i];
        }
        for (int i = 0; i < duiIn.length; i++) {
            duiIn[i] = (byte) message[13 + keyIndexSize + 151 + i];
        }

        try {

            // Uses the ped field as set earlier, not a freshly fetched handle; any PED error
            // returns -3801.
            ped.writeTIK(ui8KeyIndex,(byte)0,keyIndexIn,duiIn,ECheckMode.KCV_NONE,null);

        } catch (PedDevException e) {
            return -3801;
        }
        return 0;
    }

    /**
     * Encrypts input with the DES key at index and copies input.length result bytes into output.
     * It first applies the random-keyboard setting (skipped once a custom layout is set) and the
     * clear-key mode from resources; any PED error returns -3801.
     */
    public int jOsPedDes(byte index, byte[] input,  byte[] output)
    {
        try
        {
            ped = idal.getPed(EPedType.INTERNAL);
            if(!externalLayoutSet){
                ped.setKeyboardRandom(context.getResources().getBoolean(R.bool.keyboard_random));
            }

            boolean CleanPinData = context.getResources().getBoolean(R.bool.clean_all_pin_data);
            EFuncKeyMode mCleanKeyMode = CleanPinData ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST;
            ped.setFunctionKey(mCleanKeyMode);

            byte[] result = ped.calcDes(index, input, EPedDesMode.ENCRYPT);
            System.arraycopy(result, 0, output, 0, input.length);
        }
        catch(PedDevException e)
        {
            return -3801;
        }

        return 0;
    }

    /**
     * DUKPT encryption with the key at index: modeCBC true forces the mode byte to 0x01 and uses
     * CBC, otherwise the caller's mode with ECB, in both cases with a null IV. input.length result
     * bytes go to output and 10 KSN bytes to ksn.
     */
    public int jOsPedDUKTDes(byte mode, byte index, byte[] input, byte[] output, byte[] ksn,
                             boolean modeCBC) {

        try
        {
            ped = idal.getPed(EPedType.INTERNAL);
            if(!externalLayoutSet){
                ped.setKeyboardRandom(context.getResources().getBoolean(R.bool.keyboard_random));
            }
            boolean CleanPinData = context.getResources().getBoolean(R.bool.clean_all_pin_data);
            EFuncKeyMode mCleanKeyMode = CleanPinData ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST;
            ped.setFunctionKey(mCleanKeyMode);

            isPedActive = true;
            DUKPTResult result = ped.calcDUKPTDes(index, (modeCBC ? (byte)0x01 : mode), null, input,
                    (modeCBC ? EDUKPTDesMode.CBC_ENCRYPTION : EDUKPTDesMode.ECB_ENCRYPTION));
            isPedActive = false;
            byte[] tsk = result.getResult();
            System.arraycopy(tsk, 0, output, 0, input.length);
            System.arraycopy(result.getKsn(), 0, ksn, 0, 10);

        }catch (PedDevException e){
            int iRet = ErrorConverter(e,false);
            if(iRet == -1)
                iRet = -3801;
            return iRet;
        }

        return 0;
    }


    /**
     * Advances the KSN of the DUKPT key at index after the same keyboard setup as the DES calls;
     * any PED error returns -1.
     */
    public int jOsPedIncreaseKsnDukpt(byte index){

        try
        {
            ped = idal.getPed(EPedType.INTERNAL);
            if(!externalLayoutSet){
                ped.setKeyboardRandom(context.getResources().getBoolean(R.bool.keyboard_random));
            }
            boolean CleanPinData = context.getResources().getBoolean(R.bool.clean_all_pin_data);
            EFuncKeyMode mCleanKeyMode = CleanPinData ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST;
            ped.setFunctionKey(mCleanKeyMode);

            ped.incDUKPTKsn(index);

        } catch (PedDevException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Only obtains the contact reader handle; the later ICC calls rely on it. Always returns 0.
     */
    public int iccOpen() {

        iIcc = idal.getIcc();
        return 0;
    }

    /**
     * Closes the slot when a reader handle exists; returns -1 on reader error and 0 otherwise,
     * including when iccOpen never ran.
     */
    public int iccClose(byte ui8Slot) {


        if (null != iIcc) {
            try {
                iIcc.close(ui8Slot);
            } catch (IccDevException e) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Returns 0 when a card sits in the slot, 0x1F4 (500) when it is absent or there is no reader
     * handle, and 0x258 (600) on a reader error.
     */
    public int iccDetect(byte ui8Slot) {

        if(iIcc == null)
            return 0x1F4;
        boolean result;
        try {
            result = iIcc.detect(ui8Slot);
        } catch (IccDevException e) {
            return 0x258;
        }
        if (result == true) {
            return 0;
        }
        return 0x1F4;
    }

    /**
     * Powers the card in the slot and stores the reply length-prefixed: a 12-byte reply gives
     * out[0] = 12 and bytes in out[1..12]. Needs iccOpen first; a reader error returns 0x258.
     */
    public int iccInit(byte ui8Slot, byte[] out) {

        byte[] iCCInitData;
        try {
            iCCInitData = iIcc.init(ui8Slot);
        } catch (IccDevException e) {
            return 0x258;
        }

        System.arraycopy(iCCInitData, 0, out, 1, iCCInitData.length);
        out[0] = (byte) iCCInitData.length;

        return 0;
    }

    /**
     * The handle is fetched again before opening; an open error returns -1.
     */
    public int piccOpen() {

        iPicc = idal.getPicc(EPiccType.INTERNAL);
        try {
            iPicc.open();
        } catch (PiccDevException e) {
            return -1;
        }
        return 0;
    }

    public int piccClose() {

        iPicc = idal.getPicc(EPiccType.INTERNAL);
        try {
            iPicc.close();
        } catch (PiccDevException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Polls for a contactless card in EMV A/B mode; needs piccOpen so iPicc is set. For type A,
     * type_l gets 2 and getOther bytes 1..2, and sn gets others[3] + 1 bytes starting at
     * others[3], so others[3] = 4 copies that length byte and four more. For type B, type_l gets
     * 12 and bytes 1..12. No card or another type returns -1.
     */
    public int detect(byte[] type, byte[] type_l, byte[] sn) {

        PiccCardInfo piccCardInfo;

        try {
            piccCardInfo = iPicc.detect(EDetectMode.EMV_AB);
            if (null != piccCardInfo) {


                byte resp1;
                byte resp2;
                byte resp3;
                byte[] others;

                switch (piccCardInfo.getCardType()) {
                    case 'A':
                        type[0] = 'A';
                        type_l[0] = 2;
                        others = piccCardInfo.getOther();
                        resp1 = others[0];
                        resp2 = others[1];
                        resp3 = others[2];

                        System.arraycopy(others,1,type_l,1,2);
                        System.arraycopy(others,3,sn,0,others[3] + 1);

                        break;
                    case 'B':
                        type[0] = 'B';
                        type_l[0] = 12;
                        others = piccCardInfo.getOther();
                        resp1 = others[0];
                        resp2 = others[1];
                        resp3 = others[2];

                        System.arraycopy(others,1,type_l,1,12);

                        break;

                    default:
                        return -1;
                }

                return 0;
            } else {
                return -1;
            }
        } catch (PiccDevException e) {
            // Reader error code 4 returns -2904; any other reader error returns -1.
            if (e.getErrCode() == 4)
                return -2904;

            return -1;
        }

    }

    /**
     * Clears any cached swipe, returns -1 when the device reports module 1 as unsupported, then
     * opens the stripe reader, returning -1 if that fails.
     */
    public int magOpen() {

        fHasData = false;



        IDeviceInfo deviceInfo = idal.getDeviceInfo();

        // module 1: magnetic stripe reader
        IDeviceInfo.ESupported support = deviceInfo.getModuleSupported(1);

        if(support != IDeviceInfo.ESupported.YES){
            return -1;
        }


        iMag = idal.getMag();
        try {
            iMag.open();
        } catch (MagDevException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns 1 when isSwiped reports a swipe and -1 otherwise. On a swipe the tracks are read and
     * cached; fHasData turns true only for a non-null read. A read exception after a swipe still
     * returns 1 with fHasData false, so magRead then returns -1.
     */
    public int magSwiped() {

        boolean result = false;
        try {
            result = iMag.isSwiped();
            if (result == true) {
                stTrackData = iMag.read();
                if (null == stTrackData) {
                    fHasData = false;
                    return 1;
                }
                fHasData = true;
            }
        } catch (MagDevException e) {

            fHasData = false;
        }
        return result == false ? -1 : 1;
    }

    /**
     * Copies the cached tracks as ISO-8859-1 bytes into track1..track3, with lengths in
     * status[1..3] and the reader result code in status[0]; each buffer must fit its track.
     * Returns -1 before a successful swipe, and the cache stays until magOpen or the next swipe.
     */
    public int magRead(byte[] track1, byte[] track2, byte[] track3,
                       int[] status) {

        if (!fHasData) {
            return -1;
        }

        byte[] t = stTrackData.getTrack1().getBytes(StandardCharsets.ISO_8859_1);
        if (null != t && t.length > 0) {
            System.arraycopy(t, 0, track1, 0, t.length);
            status[1] = t.length;
        } else {
            status[1] = 0;
        }

        t = stTrackData.getTrack2().getBytes(StandardCharsets.ISO_8859_1);
        if (null != t && t.length > 0) {
            System.arraycopy(t, 0, track2, 0, t.length);
            status[2] = t.length;
        } else {
            status[2] = 0;
        }

        t = stTrackData.getTrack3().getBytes(StandardCharsets.ISO_8859_1);
        if (null != t && t.length > 0) {
            System.arraycopy(t, 0, track3, 0, t.length);
            status[3] = t.length;
        } else {
            status[3] = 0;
        }

        status[0] = stTrackData.getResultCode();

        return 0;
    }

    /**
     * Menu choice comes from the listener; -1 when none is set.
     */
    public int jiMenu(String title, String[] listItem, int count) {

        if (ippCompListener != null)
            return ippCompListener.menu(title, listItem, count);
        return -1;
    }

    /**
     * Frequency 0 to 5 picks the matching level and any other value, negatives included, picks
     * level 6; duration is passed as is. When beep_on is false it returns 0 without sound.
     */
    public int jBeep(int frequency, int duration) {

        boolean isUse_beep= context.getResources().getBoolean(R.bool.beep_on);
        if(!isUse_beep)
        {
            return 0;
        }

        EBeepMode mode =  EBeepMode.FREQUENCE_LEVEL_0;
        switch(frequency){
            case 0:
                mode = EBeepMode.FREQUENCE_LEVEL_0;
                break;
            case 1:
                mode = EBeepMode.FREQUENCE_LEVEL_1;
                break;
            case 2:
                mode = EBeepMode.FREQUENCE_LEVEL_2;
                break;
            case 3:
                mode = EBeepMode.FREQUENCE_LEVEL_3;
                break;
            case 4:
                mode = EBeepMode.FREQUENCE_LEVEL_4;
                break;
            case 5:
                mode = EBeepMode.FREQUENCE_LEVEL_5;
                break;
            default:
                mode = EBeepMode.FREQUENCE_LEVEL_6;

        }

        isys.beep(mode,duration);
        return 0;
    }

    /**
     * Returns the listener's answer, or 0 when no listener is set.
     */
    public int jiTestCancel() {
        if (ippCompListener != null)
            return ippCompListener.testCancel();
        return 0;
    }

    /**
     * Bytes are decoded as ISO-8859-1; lineNumber 0 is sent as Display, any other value as
     * Notification.
     */
    public int jiDisplay(byte[] message, int lineNumber) {
        if (ippCompListener != null)
            return ippCompListener.message(new String(message,StandardCharsets.ISO_8859_1),lineNumber==0 ? PPCompAndroid.MessageType.Display : PPCompAndroid.MessageType.Notification);
        return 0;
    }

    /**
     * Prepares a PIN prompt: resets the digit count, registers the key listener, sets input-box
     * visibility, keyboard randomisation and clear mode, then sends PINStarted. A PED error
     * returns -1 before any listener call.
     */
    public int jiGetPINCallback(byte message[], int count) {

        this.count=0;
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            ped.setInputPinListener(this);
            ped.showInputBox(context.getResources().getBoolean(R.bool.show_input_box),"");

            if(!externalLayoutSet){
                ped.setKeyboardRandom(context.getResources().getBoolean(R.bool.keyboard_random));
            }
            boolean CleanPinData = context.getResources().getBoolean(R.bool.clean_all_pin_data);
            EFuncKeyMode mCleanKeyMode = CleanPinData ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST;
            ped.setFunctionKey(mCleanKeyMode);

        } catch (PedDevException e) {
            return -1;
        }

        String message2 =new String(message,StandardCharsets.ISO_8859_1);

        if (ippCompListener != null){
            ippCompListener.message(message2,PPCompAndroid.MessageType.PINStarted);
        }

        if(ippCompListener != null){
            // count here is the method parameter, which hides the field reset above.
            return ippCompListener.pindata(message2,count);
        }

        return 0;
    }

    /**
     * Drives the device LED first, then returns the listener's reply, or 0 when none is set.
     */
    public int jiSetLEDCallback(byte led) throws PiccDevException {
        setLed(led);
        if (ippCompListener != null) {
            return ippCompListener.ledCallback(led);
        }
        return 0;
    }

    public void WriteKey(byte index) {
    }

    @Override
    public int iccReset() {
        return 0;
    }

    /**
     * Copies the terminal serial from the system info map into sn; nothing is written when the map
     * holds no serial.
     */
    @Override
    public void readSN(byte[] sn) {
        Map<ETermInfoKey, String> termInfoList = idal.getSys().getTermInfo();
        String serial = termInfoList.get(ETermInfoKey.SN);
        if(serial != null)
            System.arraycopy(serial.getBytes(), 0, sn, 0, serial.length());
    }

    public void setPinText(String pinText) {

        pinMessage = pinText;

    }


    /**
     * Overrides the resource timeout for later PIN entries and verifications.
     */
    public void setPinTOmilisec(int pinTOmilisec) {
        this.pinTOmilisec = pinTOmilisec;

    }
    /**
     * Fills the first l bytes of out with random bytes from the system handle.
     */
    @Override
    public void getRand(byte[] out, int l) {
        byte[] rand = idal.getSys().getRandom(l);
        System.arraycopy(rand, 0, out, 0, l);
    }

    @Override
    public void getTime(byte[] out) {
        idal.getSys().getDate();
    }

    /**
     * SHA-1 over the first min(inl, in.length) bytes, writing the 20-byte digest to out; e.g. inl
     * 100 with a 64-byte in hashes 64 bytes. If SHA-1 is unavailable, out is left as it was.
     */
    @Override
    public void hash(byte[] in, int inl, byte[] out) {

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] toHashData = Arrays.copyOfRange(in, 0, Math.min(inl, in.length));
            byte[] digestedData = messageDigest.digest(toHashData);
            System.arraycopy(digestedData, 0, out, 0, 20);

        } catch (NoSuchAlgorithmException e) {
        }

    }

    /**
     * The arguments go to RSA.recover as modulus, modulus length, exponent, exponent length and
     * message, so out carries the input and outl receives the result. Returns 0 on success and -1
     * when recover throws or returns null.
     */
    @Override
    public int rsaRecover(byte[] data, int l, byte[] res, int lr, byte[] out, byte[] outl) {

        try {
           byte[] retVal =  RSA.recover(data, l, res, lr, out);
           if(retVal != null){
               System.arraycopy(retVal, 0, outl, 0, retVal.length);
               return 0;
           }
        } catch (Exception ex) {
        }

        return -1;
    }

    @Override
    public int iccGetTxnIF() {
        return 0;
    }

    /**
     * Types 0 and 1 both pick the contact reader for iccCommand; any other value picks
     * contactless.
     */
    @Override
    public int iccSetTxnIF(int type) {


        if (type == 0){
            fICC = true;
        } else if (type == 1){
            fICC = true;
        } else {
            fICC = false;
        }

        return 0;
    }

    @Override
    public void setIccSlot(byte slot) {
        gbSlot = slot;
    }

    /**
     * Copies command, data, Lc and Le into the library APDU and sends it on slot 0 of the reader
     * chosen by fICC. On success the output data, its length and both status words go into
     * apduResp and 0 is returned.
     */
    @Override
    public byte iccCommand(ApduSendL2 apduCmd, ApduRespL2 apduResp) {

        ApduRespInfo apdu;
        ApduSendInfo apdu_s = new ApduSendInfo();

        apdu_s.setCommand(apduCmd.command);
        apdu_s.setDataIn(apduCmd.dataIn);
        apdu_s.setLc(apduCmd.lc);
        apdu_s.setLe(apduCmd.le);

        try {
            if (fICC == true){
              apdu = iIcc.isoCommandByApdu(((byte)0x00),apdu_s);
            } else {
                apdu = iPicc.isoCommandByApdu((byte)0x00,apdu_s);
            }
        } catch (IccDevException e) {
            // 1: timeout, 2: error
            if(e.getErrCode() == 2)
                return 1;
            return 2;
        }
        catch (PiccDevException e) {
            // On the contactless side error code 8 returns 1 and every other error returns 2.
            if(e.getErrCode() == 8)
                return 1;
            return 2;
        }

        apduResp.dataOut = apdu.getDataOut();
        apduResp.lenOut = (short) apdu.getDataOut().length;
        apduResp.swa = apdu.getSwA();
        apduResp.swb = apdu.getSwB();

        return 0;
    }

    @Override
    public int setCancelKey(byte key) {

        return 0;
    }

    @Override
    public void setDebug(byte on, byte port) {}

    @Override
    public void timerSet(byte[] ms, short l) {}

    @Override
    public void delayMs(short l) {}

    @Override
    public int fInitiate() {
        return 0;
    }

    @Override
    public int fRemove(int atr) {
        return 0;
    }

    @Override
    public int fWriteData(int atr, byte[] in, int inl) {

        return 0;
    }

    @Override
    public int fReadData(int atr, byte[] in, int inl) {

        return 0;
    }

    @Override
    public short timerCheck(byte b) {

        return 0;
    }

    @Override
    public int setPinInputParam(byte[] in, long lo) {

        return 0;
    }

    @Override
    public void des(byte[] out, byte[] in, byte[] inl, int lr) {
    }

    @Override
    public int aes(byte[] out, byte[] in, byte[] inl, int lr, int c) {
        return 0;
    }

    @Override
    public byte setControlParam(byte[] p) {
        return 0;
    }

    @Override
    public long getTickCount(){
        return 0;
    }

    @Override
    public int sm2Verify(byte out, byte[] in, int inl, byte[] l, int lr) {
        return 0;
    }

    @Override
    public int sm3(byte[] out, int inl, byte[] l) {
        return 0;
    }

    /**
     * Offline plain PIN check with the card, allowing lengths 0 and 4 to 12 and passing tryFlag
     * and the timeout; the first two reply bytes go to out. It does not register the key listener
     * itself, so counts reach onKeyEvent only if an earlier call did.
     */
    @Override
    public int pedVerifyPlainPin(byte[] out, byte tryFlag) {

        byte[] result;
        try {
            count = 0;
            isPedActive = true;
            result = ped.verifyPlainPin((byte) 0, "0, 4, 5, 6, 7, 8, 9, 10, 11, 12", tryFlag, pinTOmilisec);
            if(ippCompListener!=null){
                ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
            }
            isPedActive = false;
        } catch (PedDevException e) {
            if(ippCompListener!=null){
                ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
            }
            // Mapped with timeoutPossible true, e.g. a timeout becomes -206 and a cancel -201.
            return ErrorConverter(e,true);
        }

        out[0] = result[0];
        out[1] = result[1];
        return 0;
    }

    /**
     * Offline enciphered PIN check: exponent, modulus, its length and the card random are copied
     * from the kernel key into the PED key, then it follows the same flow as the plain check,
     * registering the key listener first.
     */
    @Override
    public int pedVerifyCipherPin(RsaPinKeyL2 rsaPinKey, byte[] out, byte tryFlag) {

        RSAPinKey pinKey = new RSAPinKey();
        pinKey.setExponent(rsaPinKey.exp);
        pinKey.setModulus(rsaPinKey.mod);
        pinKey.setModulusLen(rsaPinKey.modlen);
        pinKey.setIccRandom(rsaPinKey.iccrandom);

        byte[] result;
        try {
            count = 0;
            isPedActive = true;
            ped.setInputPinListener(this);
            result = ped.verifyCipherPin((byte) 0, "0, 4, 5, 6, 7, 8, 9, 10, 11, 12", pinKey, tryFlag, pinTOmilisec);
            if(ippCompListener!=null){
                ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
            }
            isPedActive = false;
        } catch (PedDevException e) {
            if(ippCompListener!=null){
                ippCompListener.message("",PPCompAndroid.MessageType.PINFinished);
            }
            e.printStackTrace();
            return ErrorConverter(e,true);
        }

        out[0] = result[0];
        out[1] = result[1];
        return 0;
    }

    /**
     * Raw RSA with no padding through javax.crypto, used by rsaRecover.
     */
    private static class RSA {
        private static final String TRANSFORMATION = "RSA/ECB/NoPadding";

        /**
         * When mlen differs from lexp, exp is taken as a public exponent and msg is encrypted;
         * when they match, exp is taken as a private exponent and msg is decrypted. E.g. mlen 128
         * with lexp 3 takes the public path, 128 with 128 the private path. The lengths are only
         * compared, never used to trim the arrays, and any failure becomes
         * IllegalArgumentException.
         */
        static byte[] recover(byte[] mod , int mlen,  byte[] exp , int lexp, byte[] msg ) {
             try {

                byte[] retVal;
                PublicKey pub ;
                PrivateKey key;
                if (mlen != lexp) {
                    pub = genPublicKey(mod, exp);
                    if (null != pub) {
                        retVal = encryptWithPublicKey(pub, msg);
                        if(retVal == null)
                            return null;
                    } else {
                        throw new IllegalArgumentException();
                    }
                } else {
                    key = genPrivateKey(mod, exp);

                    if (null != key) {
                        retVal = decryptWithPrivateKey(key, msg);
                        if(retVal == null)
                            return null;
                    } else {
                        throw new IllegalArgumentException();
                    }
                }

                return retVal;
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Any cipher failure is rethrown as NoSuchAlgorithmException, which recover then turns
         * into IllegalArgumentException.
         */
        private static byte[] encryptWithPublicKey(PublicKey pubKey,
                                                   byte[] encriptData) throws NoSuchAlgorithmException {
            try {

                Cipher cipher = Cipher.getInstance(TRANSFORMATION);

                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                return cipher.doFinal(encriptData);
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        private static byte[] decryptWithPrivateKey(PrivateKey key,
                                                    byte[] msg) throws NoSuchAlgorithmException {
            try {

                Cipher cipher = Cipher.getInstance(TRANSFORMATION);

                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(msg);
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        /**
         * The modulus is read as an unsigned big-endian number, while the exponent uses the signed
         * constructor, so its first byte must be below 0x80 to stay positive. Returns null on any
         * failure.
         */
        private static PublicKey genPublicKey(byte[] mod, byte[] exp) {
            try {
                BigInteger modInt = new BigInteger(1, mod);
                BigInteger expInt = new BigInteger(exp);
                KeyFactory factory = KeyFactory.getInstance("RSA");
                return factory.generatePublic(new RSAPublicKeySpec(modInt, expInt));
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same number handling as genPublicKey but builds a private key; null on failure.
         */
        private static PrivateKey genPrivateKey(byte[] mod, byte[] exp) {
            try {
                BigInteger modInt = new BigInteger(1, mod);
                BigInteger expInt = new BigInteger(exp);
                KeyFactory factory = KeyFactory.getInstance("RSA");
                return factory.generatePrivate(new RSAPrivateKeySpec(modInt, expInt));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Installs a custom on-screen PIN keyboard from the positions of the keys in the given view.
     * Unless a PED input is active, random layout is turned off and the JSON layout and key
     * listener are set; externalLayoutSet becomes true even when that step was skipped. Returns
     * false for null input, a failed layout build, an access-layer error or a PED error.
     */
    public boolean informaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {

        if (null == tecladoPINVirtual)
            return false;

        String strData = crateJasonLayoutInfo(tecladoPINVirtual);

        if (null == strData)
            return false;

        // This local handle hides the field from setContext, but the PED taken from it replaces
        // the shared ped field.
        IDAL idal = null;

        try {
            NeptuneLiteUser neptuneLiteUser = NeptuneLiteUser.getInstance();
            idal = neptuneLiteUser.getDal(this.context);
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }

        ped = idal.getPed(EPedType.INTERNAL);

        try{
            if(!isPedActive){
                ped.setKeyboardRandom(false);
                ped.setKeyBoardLayout(false, strData);
                ped.setInputPinListener(this);

            }
            externalLayoutSet = true;
        }
        catch(PedDevException e){
            externalLayoutSet = false;
            return false;
        }

        return true;
    }

    /**
     * For 13 keys in a fixed order (digits, cancel, confirm, back) it finds each view by resource
     * id and records its type and screen geometry as "x,y,width,height", then wraps the list under
     * "areas". E.g. a digit at (40,900) sized 200x120 becomes
     * {"type":"NUM","geometry":"40,900,200,120"}. Returns null if any key view is missing or JSON
     * building fails.
     */
    private String crateJasonLayoutInfo(TecladoPINVirtual tecladoPINVirtual) {

        View view = tecladoPINVirtual.ObtemView();
        Map<IdentificacaoTeclaPIN, Integer> idMapping = tecladoPINVirtual.ObtemIdentificacaoTeclasPorId();

        JSONArray jsonArray = new JSONArray();

        IdentificacaoTeclaPIN[] iDs = {
                IdentificacaoTeclaPIN.TECLA_1,
                IdentificacaoTeclaPIN.TECLA_2,
                IdentificacaoTeclaPIN.TECLA_3,
                IdentificacaoTeclaPIN.TECLA_4,
                IdentificacaoTeclaPIN.TECLA_5,
                IdentificacaoTeclaPIN.TECLA_6,
                IdentificacaoTeclaPIN.TECLA_7,
                IdentificacaoTeclaPIN.TECLA_8,
                IdentificacaoTeclaPIN.TECLA_9,
                IdentificacaoTeclaPIN.TECLA_0,
                IdentificacaoTeclaPIN.TECLA_CANCELA,
                IdentificacaoTeclaPIN.TECLA_CONFIRMA,
                IdentificacaoTeclaPIN.TECLA_VOLTA,
        };

        HashMap<IdentificacaoTeclaPIN,String> specialMap = new HashMap<>();
        specialMap.put(IdentificacaoTeclaPIN.TECLA_CANCELA,"CANCEL");
        specialMap.put(IdentificacaoTeclaPIN.TECLA_CONFIRMA,"ENTER");
        specialMap.put(IdentificacaoTeclaPIN.TECLA_VOLTA,"CLEAR");

        for (IdentificacaoTeclaPIN id: iDs) {

            JSONObject ponto = new JSONObject();

            int[] pos = new int[2];
            int resId = idMapping.get(id);

            View key = view.findViewById(resId);
            if(key == null)
                return null;

            // Screen coordinates, not coordinates relative to the parent, are what the PED
            // receives.
            key.getLocationOnScreen(pos);

            // Cancel, confirm and back map to CANCEL, ENTER and CLEAR; every digit falls back to
            // NUM.
            String keyType = specialMap.get(id);
            if(keyType == null){
                keyType = "NUM";
            }

            try {
                ponto.put("type", keyType);
                String geometry  = pos[0]+","+pos[1]+","+key.getWidth()+","+key.getHeight();
                ponto.put("geometry", geometry);
            } catch (JSONException e) {
                return null;
            }
            jsonArray.put(ponto);
        }

        JSONObject layout = new JSONObject();

        try {
            layout.put("areas",jsonArray);
        } catch (JSONException e) {
            return null;
        }

        return layout.toString();
    }

    /**
     * Polls contact slot 0 every 100 ms; when the card is gone or detection throws, it cancels any
     * active PED input through the shared isPedActive flag and ends. stop() ends the loop at its
     * next check.
     */
    private class VerifyCard implements Runnable {
        /**
         * volatile so a stop() call from another thread is seen by the polling loop.
         */
        private volatile Boolean stopThread = false;
        private IIcc iIcc;
        private IPed ped;

        public VerifyCard(IIcc iIcc, IPed ped) {
            this.iIcc = iIcc;
            this.ped = ped;
        }

        @Override
        public void run() {
            if (iIcc == null) {
                return;
            }
            while (!stopThread) {
                Boolean cardPresent = true;
                try {
                    cardPresent = iIcc.detect((byte) 0);
                } catch (IccDevException e) {
                    cardPresent = false;
                }
                // card removed: abort any PIN entry in progress
                if (!cardPresent) {
                    try {
                        if (isPedActive) {
                            ped.cancelInput();
                            isPedActive = false;
                        }
                    } catch (PedDevException e) {
                    }
                    return;
                }
                try {
                    // An interrupt is only logged; the loop keeps running until stop() or card
                    // removal.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG_PPCOMPPAXDEV, "Validando cartao na thread erro no sleep");
                }
            }
        }

        void stop() {
            stopThread = true;
        }
    }
}
