/*
 * Sends raw ISO 7816 and EMV APDUs to the chip card through the IIcc interface, parses the
 * responses as BER-TLV, reads a card group identifier and requests an application cryptogram.
 * getTicketLogCardGroupIdentifierFromEmvCard first tries GET DATA. If that gives nothing, it
 * selects the given AID, runs GET PROCESSING OPTIONS, reads each record listed in the AFL (tag 94)
 * and looks for tag 9F1F. A response counts as successful only when its last two bytes are 9000.
 * Exceptions are caught and printed, and they usually end in a null result.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;
import android.util.Log;

import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.HexUtil;

import com.pax.dal.IIcc;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

public class IIccTicketLogHelper {

    private static final String TAG = "PinbankPaxA920";

    /**
     * This is the card slot passed to isoCommand in the record-reading and AID-selection paths.
     */
    private static final byte ICC_CARD_SLOT = 0;

    /**
     * Each AFL entry is 4 bytes, or 8 hex characters. This method uses the first three: the SFI
     * byte, the first record number and the last record number. It returns the value of the first
     * 9F1F tag found across all listed records, or null.
     */
    private static String getTag9F1FValue(IIcc icc, BerTlvParser berTlvParser, String tagsAfl) {

        try {

            for (int i = 0; i < tagsAfl.length(); i += 8) {

                String record = tagsAfl.substring(i, i + 8);

                int sfi = Integer.parseInt(record.substring(0, 2), 16);
                // The AFL byte already holds the SFI in its upper five bits, so OR-ing in 0x04
                // gives the READ RECORD P2 that addresses a record by number. For example, AFL
                // byte 0x08 (SFI 1) gives 0x0C.
                sfi = sfi | 0x04;

                String data = String.format("%02X", (byte)sfi);

                int startRecord = Integer.parseInt(record.substring(2, 4), 16);

                int endRecord = Integer.parseInt(record.substring(4, 6), 16);

                for (int j = startRecord; j <= endRecord; j ++) {

                    // This is READ RECORD with the record number as P1. For example, record 1 of
                    // SFI 1 sends "00B2010C".
                    byte[] isoCommandResult = icc.isoCommand(ICC_CARD_SLOT, HexUtil.hexStringToByteArray("00B2" + String.format("%02X", j) + data));

                    BerTlvs tlvs = null;

                    try {

                        tlvs = berTlvParser.parse(isoCommandResult);

                    } catch (Throwable t) {

                        t.printStackTrace();
                        try {

                            String res = HexUtil.byteArrayToHex(isoCommandResult);

                            // When TLV parsing fails, the hex text is searched for "9F1F". The
                            // next byte is read as a length, and l is that length in hex
                            // characters. For example, "9F1F03414243" gives length 3, so 6
                            // characters, which decode to "ABC". A match at position 0 is skipped.
                            int index = res.indexOf("9F1F");

                            if(index > 0) {

                                int l = Integer.parseInt(res.substring(index + 4, index + 4 + 2), 16) * 2;
                                return new String(HexUtil.hexStringToByteArray(res.substring(index + 4 + 2, index + 4 + 2 + l)));
                            }

                        } catch (Throwable e) {

                            e.printStackTrace();
                        }
                    }

                    // If parsing failed and the text search found nothing, the method moves on to
                    // the next record.
                    if(tlvs == null) {

                        continue;
                    }

                    BerTlv tag9F1F = tlvs.find(new BerTag(0x9F, 0x1F));

                    if(tag9F1F != null) {

                        byte[] concHex = tag9F1F.getBytesValue();
                        return new String(concHex);
                    }
                }
            }

        } catch (Throwable t) {

            t.printStackTrace();
        }

        return null;
    }

    /**
     * The input is ASCII hex text of TLV data. If any of the six tags is missing, find returns
     * null and the call on it throws. That exception is caught, and the method returns null.
     */
    public static String getTicketLogCardApplicationCryptograms(Context context, byte[] ticketLogCardGroupIdentifierAid) {

        String result = null;

        try {

            String aid = new String(ticketLogCardGroupIdentifierAid);
            Log.i(TAG, aid);

            byte[] aidHex = HexUtil.hexStringToByteArray(aid);
            final BerTlvParser parser = new BerTlvParser();
            BerTlvs aidTlv = parser.parse(aidHex);

            BerTlv tag95 = aidTlv.find(new BerTag(0x95));
            BerTlv tag9A = aidTlv.find(new BerTag(0x9A));
            BerTlv tag9F37 = aidTlv.find(new BerTag(0x9F, 0x37));
            BerTlv tag82 = aidTlv.find(new BerTag(0x82));
            BerTlv tag9F36 = aidTlv.find(new BerTag(0x9F, 0x36));
            BerTlv tag9F10 = aidTlv.find(new BerTag(0x9F, 0x10));

            String tag95Hex = tag95.getHexValue();
            String tag9AHex = tag9A.getHexValue();
            String tag9F37Hex = tag9F37.getHexValue();
            String tag82Hex = tag82.getHexValue();
            String tag9F36Hex = tag9F36.getHexValue();
            String tag9F10Hex = tag9F10.getHexValue();

            RalvelioSdk ralvelioSdk = RalvelioSdk.getInstance();
            final IIcc icc = ralvelioSdk.getIdal(context).getIcc();

            int sendSelectionApplication = 0x00;

            // This sends GENERATE AC on slot 0. Its data field combines fixed bytes with the TVR
            // (95), transaction date (9A) and unpredictable number (9F37) values taken from the
            // input.
            byte[] isoCommandResult = icc.isoCommand((byte) sendSelectionApplication, HexUtil.hexStringToByteArray("80AE80001D" + "000000000000000000000000" + "0076" + tag95Hex + "0986" + tag9AHex + "00" + tag9F37Hex + "00"));
            result = HexUtil.byteArrayToHex(isoCommandResult);

            // The returned hex still ends with the 9000 status bytes.
            if(!isCommandResultSuccess(result)) {

                Log.i(TAG, "Invalid response for send application selection.");
                return null;
            }

            if(result.length() <= 0) {

                return null;
            }

            Log.i(TAG, result);

        } catch (Throwable t) {

            t.printStackTrace();
        }

        return result;
    }

    private static String getTicketLogCardGroupIdentifierFromApduGetData(Context context) {

        String result = null;

        try {

            RalvelioSdk ralvelioSdk = RalvelioSdk.getInstance();
            final IIcc icc = ralvelioSdk.getIdal(context).getIcc();

            // This is GET DATA (CLA 80, INS CA) for tag DF60.
            byte[] isoCommandResult = icc.isoCommand((byte) 0x00, HexUtil.hexStringToByteArray("80CADF60"));
            result = HexUtil.byteArrayToHex(isoCommandResult);

            if(!isCommandResultSuccess(result)) {

                Log.i(TAG, "Invalid response for get card group identifier from Apdeu Get Data.");
                return null;
            }

            // The response must be longer than 18 hex characters. The code skips the first three
            // bytes and keeps the next six as 12 hex digits. An all-zero value is treated as
            // absent, so the caller falls back to the record path.
            if(result.length() > 18) {

                result = result.substring(6, 18);

                if(result.equalsIgnoreCase("000000000000")) {

                    result = null;
                }
            }
            else {

                result = null;
            }

        } catch (Throwable t) {

            t.printStackTrace();
        }

        return result;
    }

    private static String getTicketLogCardGroupIdentifierFromDiscretionaryData(Context context, byte[] ticketLogAid) {

        String result = null;

        // The AID must be 14 ASCII hex characters, meaning 7 bytes, to match the Lc of 07 in the
        // SELECT command below.
        if(ticketLogAid == null || ticketLogAid.length != 14) {

            Log.i("IIccTicketLogHelper", "Invalid aid.");
            return null;
        }

        final BerTlvParser parser = new BerTlvParser();

        try {

            RalvelioSdk ralvelioSdk = RalvelioSdk.getInstance();
            final IIcc icc = ralvelioSdk.getIdal(context).getIcc();

            byte[] isoCommandResult = icc.isoCommand(
                    ICC_CARD_SLOT,
                    HexUtil.hexStringToByteArray("00A4040007" + new String(ticketLogAid))
            );
            String iccSelectAid = HexUtil.byteArrayToHex(isoCommandResult);

            if(!isCommandResultSuccess(iccSelectAid)) {

                Log.i(TAG, "Invalid response for send application selection.");
                return null;
            }

            // GET PROCESSING OPTIONS is sent with an empty PDOL ("8300"). It has to follow a
            // successful SELECT, and its response carries the AFL.
            isoCommandResult = icc.isoCommand(ICC_CARD_SLOT, HexUtil.hexStringToByteArray("80A80000028300"));
            Log.i(TAG, HexUtil.byteArrayToHex(isoCommandResult));

            BerTlvs berTlvs = parser.parse(isoCommandResult);

            if(berTlvs == null) {

                Log.i(TAG, "Invalid response for send application selection.");
                return null;
            }

            BerTlv tag94 = berTlvs.find(new BerTag(0x94));

            if(tag94 == null) {

                Log.i(TAG, "Tag 94 (AFL) not found.");
                return null;
            }

            String tagsAfl = HexUtil.byteArrayToHex(tag94.getBytesValue());

            // tagsAfl is reused to hold the 9F1F text. A null result makes the length call throw,
            // the exception is caught, and the method returns null.
            tagsAfl = getTag9F1FValue(icc, parser, tagsAfl);

            if(tagsAfl.length() >= 18) {

                // Characters 5 through 16, twelve in all, of the 9F1F text form the identifier.
                result = tagsAfl.substring(5, 17);
            }

        } catch (Throwable t) {

            t.printStackTrace();
        }

        return result;
    }

    public static String getTicketLogCardGroupIdentifierFromEmvCard(Context context, byte[] ticketLogAid) {

        // The record-reading path runs only when GET DATA gives null, so a card that answers GET
        // DATA never sees the SELECT sequence.
        String result = getTicketLogCardGroupIdentifierFromApduGetData(context);

        if(result != null) {

            return result;
        }

        result = getTicketLogCardGroupIdentifierFromDiscretionaryData(context, ticketLogAid);
        
        return result;
    }

    private static boolean isCommandResultSuccess(String commandResult) {

        // The last four hex characters must equal "9000", ignoring case. For example, a response
        // ending in "6A82" fails, and a string shorter than four characters also fails.
        if(commandResult == null || commandResult.length() < 4) {

            return false;
        }

        commandResult = commandResult.substring(commandResult.length() - 4);

        boolean isSuccessOperation = commandResult.equalsIgnoreCase("9000");

        return isSuccessOperation;
    }
}
