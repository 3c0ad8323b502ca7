package br.com.ralvelio.a900.helpers;

import android.content.Context;

import br.com.ralvelio.a900.root.RalvelioSdk;

import com.pax.dal.IPed;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;
import com.pax.dal.exceptions.PedDevException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for handling master keys.
 */
public class MasterKeyHelper {

    /**
     * Get a list of valid PED master key indexes.
     *
     * @return A list with valid indexes.
     */
    public static List<Integer> getIndexMasterKeys(Context context) {
        // Probes every slot from 1 to 99 inclusive, one PED call each. The list is in ascending
        // order and is empty when no DUKPT key answers.
        final List<Integer> arrays = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            if (testMasterKeyDukpt(context, i)) {
                arrays.add(i);
            }
        }
        return arrays;
    }

    /**
     * Get the index master key by desired acquirer.
     *
     * @param acquirer    The acquirer to get the index.
     * @return            Returns the master key assigned to the desired acquirer.
     */
    private static int getMasterKeyIndexByAcquirer(int acquirer)
    {
        // Maps an acquirer to its logical key index: 8 gives 16, 21 gives 21, and any other
        // acquirer gives 24.
        switch (acquirer) {
            case 8:
                return 32/2;
            case 21:
                return 42/2;
            default:
                return 48/2;
        }
    }

    /**
     * Get the acquirer indexes whose DUKPT master keys are loaded on the terminal.
     *
     * @param context   To get the RalveLio SDK IDAL library.
     * @return          The list of acquirer indexes.
     */
    public static List<Integer> getTerminalAcquirerIndexes(Context context)
    {
        List<Integer> arrays = new ArrayList<>();
        // A KSN in either slot 21 or slot 39 counts as acquirer 21, which is still added only
        // once. The output order is always 21, 8, 24 for those present.
        if (testMasterKeyDukpt(context, 21) || testMasterKeyDukpt(context, 39)) {
            arrays.add(21);
        }

        if (testMasterKeyDukpt(context, 1)) {
            arrays.add(8);
        }

        if (testMasterKeyDukpt(context, 47)) {
            arrays.add(24);
        }

        return arrays;
    }

    /**
     * Get the logical key indexes whose DUKPT master keys are loaded on the terminal.
     *
     * @param context   To get the RalveLio SDK IDAL library.
     * @return          The list of logical key indexes.
     */
    public static List<Integer> getTerminalLogicalKeysIndexes(Context context)
    {
        // Probes the same slots as getTerminalAcquirerIndexes but reports each hit as
        // getMasterKeyIndexByAcquirer would map it, so acquirer 8 becomes 16. Both methods must
        // change together.
        List<Integer> arrays = new ArrayList<>();
        if (testMasterKeyDukpt(context, 21) || testMasterKeyDukpt(context, 39)) {
            arrays.add(21);
        }

        if (testMasterKeyDukpt(context, 1)) {
            arrays.add(16);
        }


        if (testMasterKeyDukpt(context, 47)) {
            arrays.add(24);
        }

        return arrays;
    }

    public static byte[] testDesDecrypt(Context context, byte masterKeyIndex, byte[] data) {
        byte[] calcDes = null;
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            // Uses an all-zero 8-byte vector. The last argument is 0x00 here and 0x01 in
            // testDesEncrypt. Any failure yields null.
            calcDes = ped.calcDes(masterKeyIndex, new byte[8], data, (byte) 0x00);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return calcDes;
    }

    public static byte[] testDesEncrypt(Context context, byte masterKeyIndex, byte[] data) {
        byte[] calcDes = null;
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            calcDes = ped.calcDes(masterKeyIndex, new byte[8], data, (byte) 0x01);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return calcDes;
    }


    /**
     * Check if the desired DES master key is properly loaded on the device.
     *
     * @param index The TMK index to be tested.
     * @return True if pinPad key is correctly loaded.
     */
    public static boolean testMasterKeyDes(Context context, int index) {
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            // The cipher result is discarded, so the key counts as loaded only because the call
            // did not throw. Only the low 8 bits of index reach the PED.
            ped.calcDes((byte)index, "00000000".getBytes(), EPedDesMode.ENCRYPT);
            return true;
        }catch (PedDevException e){
            e.printStackTrace();
            return false;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Check if the desired DUKPT master key is properly loaded on the device.
     *
     * @param index The TMK index to be tested.
     * @return True if the KSN of the DUKPT key can be read.
     */
    public static boolean testMasterKeyDukpt(Context context, int index) {
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            // The KSN value itself is ignored. Any exception, from the PED or elsewhere, means
            // false.
            ped.getDUKPTKsn((byte)index);
            return true;
        }catch (PedDevException e){
            e.printStackTrace();
            return false;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Write a DUKPT key to the internal PED.
     *
     * @param masterKeyIndex          The desired master key index.
     * @param key         The DUKPT initial key value.
     * @param ksn         The DUKPT key serial number.
     */
    public static void writeDukpt(Context context, byte masterKeyIndex, byte[] key, byte[] ksn) {
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            // With KCV_NONE the PED does not check the key. Failures are only printed, so callers
            // cannot tell whether the write succeeded.
            ped.writeTIK(masterKeyIndex, (byte) 0x00, key, ksn, ECheckMode.KCV_NONE, "0000".getBytes());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Write a TMK key to the internal PED.
     *
     * @param masterKeyIndex          The desired master key index.
     * @param key         The TMK key value.
     */
    public static void writeMasterKeyTmk(Context context, byte masterKeyIndex, byte[] key) {
        try {
            IPed ped = RalvelioSdk.getInstance().getIdal(context).getPed(EPedType.INTERNAL);
            ped.setExMode(3);
            // Writes from source index 0 with no KCV check. Errors from this call or setExMode are
            // only printed, so the caller gets no result.
            ped.writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TMK, masterKeyIndex, key, ECheckMode.KCV_NONE, "0000".getBytes());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
