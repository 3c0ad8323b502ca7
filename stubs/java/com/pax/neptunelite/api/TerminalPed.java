/* Stand-in for the PAX NeptuneLite device API (terminal A900): the PIN entry device (PED) with its key store.
 * A fresh terminal holds, in each of the slots 1, 2, 21 and 47, a TDES master key (TMK, FRESH_TMK) and a DUKPT
 * initial key (FRESH_IPEK with KSN FRESH_KSN, the ANSI X9.24 test key). writeKey/writeTIK store further keys (a key
 * written under a master key, srcKeyIndex != 0, is decrypted with it first). calcDes works with the TDK of the slot,
 * else its TMK; DUKPT (ANSI X9.24 future keys) gives the PIN key (variant ..FF) and the data key (variant ..FF0000).
 * The cardholder "types" the PIN set by setPin (default: system property pax.pin, else 1234); each digit is reported
 * to the input listener like a key press. A missing key throws PedDevException(PED_ERR_NO_KEY). */
package com.pax.neptunelite.api;

import com.pax.dal.IPed;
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
import com.pax.dal.exceptions.EPedDevException;
import com.pax.dal.exceptions.PedDevException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TerminalPed implements IPed {
    public static final int[] FRESH_SLOTS = {1, 2, 21, 47};
    public static final String FRESH_TMK = "0123456789ABCDEFFEDCBA9876543210";
    public static final String FRESH_IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    public static final String FRESH_KSN = "FFFF9876543210E00000";

    private static final byte[] PIN_VARIANT = hex("00000000000000FF00000000000000FF");
    private static final byte[] DATA_VARIANT = hex("0000000000FF00000000000000FF0000");
    private static final byte[] KEY_MASK = hex("C0C0C0C000000000C0C0C0C000000000");

    private static volatile String pin = System.getProperty("pax.pin", "1234");

    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[]> initialKeys = new HashMap<>();
    private final Map<Integer, byte[]> ksns = new HashMap<>();
    private IPedInputPinListener listener;

    TerminalPed() {
        for (int slot : FRESH_SLOTS) {
            keys.put(EPedKeyType.TMK.name() + slot, hex(FRESH_TMK));
            initialKeys.put(slot, hex(FRESH_IPEK));
            ksns.put(slot, hex(FRESH_KSN));
        }
    }

    /** The PIN the cardholder types from now on. */
    public static void setPin(String newPin) {
        pin = newPin;
    }

    @Override
    public void setInputPinListener(IPedInputPinListener listener) {
        this.listener = listener;
    }

    @Override
    public void setIntervalTime(int first, int second) {
    }

    /**
     * Does nothing in this stub: the PIN is "typed" at once inside the call that asks for it, so
     * there is never input left to cancel.
     */
    @Override
    public void cancelInput() {
    }

    /**
     * checkMode and checkValue are ignored here, and in writeTIK too, so a key is stored whatever
     * check value comes with it, whereas a real PED verifies that value.
     */
    @Override
    public synchronized void writeKey(EPedKeyType srcKeyType, byte srcKeyIndex, EPedKeyType dstKeyType, byte dstKeyIndex,
                                      byte[] key, ECheckMode checkMode, byte[] checkValue) throws PedDevException {
        byte[] clear = srcKeyIndex == 0 ? key.clone() : tdes(Cipher.DECRYPT_MODE, key(srcKeyType, srcKeyIndex), null, key);
        keys.put(dstKeyType.name() + dstKeyIndex, clear);
    }

    @Override
    public synchronized void writeTIK(byte groupIndex, byte srcKeyIndex, byte[] key, byte[] ksn, ECheckMode checkMode,
                                      byte[] checkValue) throws PedDevException {
        initialKeys.put((int) groupIndex, srcKeyIndex == 0 ? key.clone() : tdes(Cipher.DECRYPT_MODE, key(EPedKeyType.TMK, srcKeyIndex), null, key));
        ksns.put((int) groupIndex, Arrays.copyOf(ksn, 10));
    }

    /**
     * expPinLen, mode and timeoutMs are ignored: the block is always ISO format 0, and entry never
     * times out.
     */
    @Override
    public byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] pan, EPinBlockMode mode, int timeoutMs)
            throws PedDevException {
        byte[] key = key(EPedKeyType.TPK, keyIndex);
        byte[] block = typePinBlock(pan);
        return block == null ? null : tdes(Cipher.ENCRYPT_MODE, key, null, block);
    }

    @Override
    public DUKPTResult getDUKPTPin(byte groupIndex, String expPinLen, byte[] pan, EDUKPTPinMode mode, int timeoutMs)
            throws PedDevException {
        byte[] ksn = getDUKPTKsn(groupIndex);
        byte[] key = xor(futureKey(groupIndex), PIN_VARIANT);
        byte[] block = typePinBlock(pan);
        return block == null ? null : new DUKPTResult(tdes(Cipher.ENCRYPT_MODE, key, null, block), ksn);
    }

    @Override
    public synchronized void incDUKPTKsn(byte groupIndex) throws PedDevException {
        byte[] ksn = getDUKPTKsn(groupIndex);
        int counter = (((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF)) + 1;
        ksn[7] = (byte) ((ksn[7] & 0xE0) | ((counter >> 16) & 0x1F));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        ksns.put((int) groupIndex, ksn);
    }

    @Override
    public synchronized byte[] getDUKPTKsn(byte groupIndex) throws PedDevException {
        byte[] ksn = ksns.get((int) groupIndex);
        if (ksn == null) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }
        return ksn.clone();
    }

    @Override
    public void setKeyboardRandom(boolean random) {
    }

    @Override
    public void setFunctionKey(EFuncKeyMode mode) {
    }

    /**
     * The mode argument is ignored and the data is always encrypted.
     */
    @Override
    public byte[] calcDes(byte keyIndex, byte[] data, EPedDesMode mode) throws PedDevException {
        return tdes(Cipher.ENCRYPT_MODE, desKey(keyIndex), null, data);
    }

    /** mode: 0 ECB decrypt, 1 ECB encrypt, 2 CBC decrypt, 3 CBC encrypt. */
    @Override
    public byte[] calcDes(byte keyIndex, byte[] iv, byte[] data, byte mode) throws PedDevException {
        return tdes((mode & 1) == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, desKey(keyIndex), (mode & 2) == 2 ? iv : null, data);
    }

    /**
     * keyVarType is ignored and the data is always encrypted with the data variant, whereas the
     * real PED follows the requested mode.
     */
    @Override
    public DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data, EDUKPTDesMode mode)
            throws PedDevException {
        byte[] ksn = getDUKPTKsn(groupIndex);
        byte[] key = xor(futureKey(groupIndex), DATA_VARIANT);
        byte[] vector = mode == EDUKPTDesMode.CBC_ENCRYPTION ? (iv != null ? iv : new byte[8]) : null;
        return new DUKPTResult(tdes(Cipher.ENCRYPT_MODE, key, vector, data), ksn);
    }

    @Override
    public void showInputBox(boolean show, String title) {
    }

    /**
     * The PIN never reaches the card: success 9000 is returned whatever was typed, here and in
     * verifyCipherPin.
     */
    @Override
    public byte[] verifyPlainPin(byte iccSlot, String expPinLen, byte mode, int timeoutMs) {
        typePin();
        return new byte[]{(byte) 0x90, 0x00};
    }

    @Override
    public byte[] verifyCipherPin(byte iccSlot, String expPinLen, RSAPinKey rsaPinKey, byte mode, int timeoutMs) {
        typePin();
        return new byte[]{(byte) 0x90, 0x00};
    }

    @Override
    public void setKeyBoardLayout(boolean landscape, String layout) {
    }

    @Override
    public void setExMode(int mode) {
    }

    private synchronized byte[] key(EPedKeyType type, byte index) throws PedDevException {
        byte[] key = keys.get(type.name() + index);
        if (key == null) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }
        return key;
    }

    private byte[] desKey(byte index) throws PedDevException {
        return keys.containsKey(EPedKeyType.TDK.name() + index) ? key(EPedKeyType.TDK, index) : key(EPedKeyType.TMK, index);
    }

    private String typePin() {
        String typed = pin;
        if (listener != null) {
            for (char digit : typed.toCharArray()) {
                listener.onKeyEvent(EKeyCode.values()[digit - '0']);
            }
            listener.onKeyEvent(EKeyCode.KEY_ENTER);
        }
        return typed;
    }

    /** ISO 9564 format 0 block of the typed PIN and the card number's digits; null when no PIN was typed (bypass). */
    private byte[] typePinBlock(byte[] pan) {
        String typed = typePin();
        if (typed.isEmpty()) {
            return null;
        }
        String digits = new String(pan).replaceAll("[^0-9]", "");
        String account = "0000" + digits.substring(digits.length() - 13, digits.length() - 1);
        String block = String.format("0%X%s", typed.length(), typed);
        block = (block + "FFFFFFFFFFFFFFFF").substring(0, 16);
        return xor(hex(block), hex(account));
    }

    /** ANSI X9.24 DUKPT: the current key of the slot, derived from its initial key along the KSN's counter bits. */
    private synchronized byte[] futureKey(byte groupIndex) throws PedDevException {
        byte[] ksn = getDUKPTKsn(groupIndex);
        byte[] key = initialKeys.get((int) groupIndex).clone();
        byte[] register = Arrays.copyOfRange(ksn, 2, 10);
        int counter = ((register[5] & 0x1F) << 16) | ((register[6] & 0xFF) << 8) | (register[7] & 0xFF);
        register[5] &= (byte) 0xE0;
        register[6] = 0;
        register[7] = 0;
        for (int bit = 0x100000; bit != 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                byte[] right = keyHalf(key, register);
                byte[] left = keyHalf(xor(key, KEY_MASK), register);
                key = concat(left, right);
            }
        }
        return key;
    }

    private static byte[] keyHalf(byte[] key, byte[] register) throws PedDevException {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] encrypted = cipher("DES", Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), null, xor(register, right));
        return xor(encrypted, right);
    }

    private static byte[] tdes(int mode, byte[] key, byte[] iv, byte[] data) throws PedDevException {
        byte[] key24 = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
        return cipher("DESede", mode, key24, iv, data);
    }

    private static byte[] cipher(String algorithm, int mode, byte[] key, byte[] iv, byte[] data) throws PedDevException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (Exception e) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new BigInteger("10" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }
}
