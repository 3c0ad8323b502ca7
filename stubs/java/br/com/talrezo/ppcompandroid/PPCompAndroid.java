/* Stand-in for the Java face of the terminal's native pinpad library libPPCompAndroid.so (ABECS commands, answers in
 * the ABECS layouts the library's converters read): a pinpad with a customer's card at hand.
 *
 * - Tables: PP_TableLoadInit/Rec/End keep the loaded records and their timestamp (for the whole process); GetCard
 *   answers PP_TABEXP (20) while no tables are loaded or the GetCard timestamp is another one.
 * - The card: setCard(track2, aid) (default DEFAULT_TRACK2 = Mastercard 5413330089010434 with chip AID DEFAULT_AID;
 *   aid null = a stripe-only card). CheckEvent answers "21" (chip inserted) on the second poll when it watches the chip
 *   reader, or the stripe's tracks ("1...") when it only watches the stripe reader (and the stripe is enabled).
 *   GetCard answers on the second poll with the first loaded AID record whose AID starts the card's AID (its 1-based
 *   load position, acquirer, type and label), the track 2 and PAN; PP_CARDAPPNAV (70) if no record fits.
 * - GoOnChip asks to go online with the PIN captured online; GetPIN captures the PIN. The PIN is taken through the
 *   library's PED upcall PPCompPAXDev.iGetPIN (the PED stand-in types the PIN); the key index the caller gives is
 *   mapped to a PED slot through keymap.dat in the library's folder (lines LLTTPP: logical index, type 03 PIN /
 *   11 data, physical slot), else used as the slot. EMV data holds the asked tags this card and terminal have.
 * - FinishChip approves when the host approved (communication ok and response code 00), else declines.
 * - EncryptBuffer encrypts in the PED (working key under the master key, or DUKPT), through PPCompPAXDev.
 * - RemoveCard: the card is out on the second poll. PP_Abort makes the command in progress end with PP_INTERR (40). */
package br.com.talrezo.ppcompandroid;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPCompAndroid {

    public enum MessageType {
        Display,
        Notification,
        PINStarted,
        PINFinished
    }

    public interface IPPCompListener {
        int message(String message, MessageType messageType);

        int pindata(String message, int count);

        int menu(String title, String[] items, int count);

        int testCancel();

        int ledCallback(byte led);
    }

    public static final String DEFAULT_TRACK2 = "5413330089010434=3112201000000000";
    public static final String DEFAULT_AID = "A0000000041010";

    private static final int PP_OK = 0;
    private static final int PP_PROCESSING = 1;
    private static final int PP_INVCALL = 10;
    private static final int PP_INVPARM = 11;
    private static final int PP_TIMEOUT = 12;
    private static final int PP_CANCEL = 13;
    private static final int PP_TABEXP = 20;
    private static final int PP_TABERR = 21;
    private static final int PP_INTERR = 40;
    private static final int PP_ERRPIN = 42;
    private static final int PP_NOCARD = 43;
    private static final int PP_CARDAPPNAV = 70;
    private static final String HOLDER = "PORTADOR TESTE";

    private static String cardTrack2 = DEFAULT_TRACK2;
    private static String cardAid = DEFAULT_AID;
    private static String tablesTimestamp;
    private static List<String> aidRecords = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> parameters = new HashMap<>();
    private volatile boolean aborted;
    private boolean magStripe = true;
    private boolean cardInSlot;
    private int polls;
    private String input = "";
    private String getCardInput;
    private String tags = "000";
    private String optionalTags = "000";
    private String loadingTimestamp;
    private List<String> loadingRecords;
    private String record;
    private int atc;
    private String cryptogramType;
    private String cryptogram;
    private boolean pinCaptured;

    public PPCompAndroid(Context context) {
    }

    /** The card the customer presents from now on: its track 2 and its chip's AID (null: a card with a stripe only). */
    public static synchronized void setCard(String track2, String aid) {
        cardTrack2 = track2;
        cardAid = aid;
    }

    public boolean isCheckEventBlocking() {
        return false;
    }

    public int PP_Open() {
        return PP_OK;
    }

    public int PP_Close() {
        return PP_OK;
    }

    public int PP_Abort() {
        aborted = true;
        return PP_OK;
    }

    public int PP_SetMagStripe(String enabled) {
        magStripe = "1".equals(enabled);
        return PP_OK;
    }

    /** Terminal EMV data for the next transactions: NN (bytes) + TLV, e.g. 039C0130 (transaction type 30). */
    public synchronized int PP_ChangeParameter(String tlv) {
        try {
            int i = 2;
            while (i < tlv.length()) {
                int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
                String tag = tlv.substring(i, i + tagLength);
                int length = Integer.parseInt(tlv.substring(i + tagLength, i + tagLength + 2), 16);
                parameters.put(tag, tlv.substring(i + tagLength + 2, i + tagLength + 2 + length * 2));
                i += tagLength + 2 + length * 2;
            }
            return PP_OK;
        } catch (RuntimeException e) {
            return PP_INVPARM;
        }
    }

    public synchronized int PP_GetInfo(String input, byte[] output) {
        String info = pad("PAX", 20) + pad("A900", 20) + pad("ANDROID", 20) + "2.12" + pad("PPCOMP 1.0", 16) + pad(serialNumber(), 20);
        return write(output, info);
    }

    /** TLI: acquirer index (2) + timestamp (10). */
    public synchronized int PP_TableLoadInit(String input) {
        loadingTimestamp = input.substring(2).trim();
        loadingRecords = new ArrayList<>();
        return PP_OK;
    }

    /** TLR: record count (2), then each record: its length (3, itself included), type (1 AID, 2 CAPK, 3 revoked)... */
    public synchronized int PP_TableLoadRec(String input) {
        if (loadingRecords == null) {
            return PP_INVCALL;
        }
        try {
            int count = Integer.parseInt(input.substring(0, 2));
            int start = 2;
            for (int i = 0; i < count; i++) {
                int length = Integer.parseInt(input.substring(start, start + 3));
                String rec = input.substring(start, start + length);
                if (rec.charAt(3) == '1') {
                    loadingRecords.add(rec);
                }
                start += length;
            }
            return start == input.length() ? PP_OK : PP_TABERR;
        } catch (RuntimeException e) {
            return PP_TABERR;
        }
    }

    public synchronized int PP_TableLoadEnd() {
        if (loadingRecords == null) {
            return PP_INVCALL;
        }
        aidRecords = loadingRecords;
        tablesTimestamp = loadingTimestamp;
        loadingRecords = null;
        return PP_OK;
    }

    /** CKE: watch keys (1), stripe (1), chip (1 insertion, 2 removal), contactless (1). */
    public synchronized int PP_StartCheckEvent(String input) {
        return start(input);
    }

    public synchronized int PP_CheckEvent(byte[] output) {
        int ret = poll();
        if (ret != PP_OK) {
            return ret;
        }
        if (input.charAt(2) == '1' && cardAid != null) {
            cardInSlot = true;
            return write(output, "21");
        }
        if (input.charAt(2) == '2') {
            cardInSlot = false;
            return write(output, "20");
        }
        if (input.charAt(1) == '1' && magStripe) {
            return write(output, "1" + field("", 2, 76) + field(cardTrack2, 2, 37) + field("", 3, 104));
        }
        return PP_PROCESSING;
    }

    /** GCR: acquirer (2), application type (2, 99 any), amount (12), date, time, timestamp (10), AID list, ctls. */
    public synchronized int PP_StartGetCard(String input) {
        getCardInput = input;
        return start(input);
    }

    public synchronized int PP_ResumeGetCard() {
        return getCardInput == null ? PP_INVCALL : start(getCardInput);
    }

    public synchronized int PP_GetCard(byte[] output) {
        int ret = poll();
        if (ret != PP_OK) {
            return ret;
        }
        if (tablesTimestamp == null || !tablesTimestamp.equals(input.substring(28, 38).trim())) {
            return PP_TABEXP;
        }
        if (cardAid == null) {
            return magStripe ? write(output, cardRecord("00", "000000", "", "00")) : PP_PROCESSING;
        }
        record = null;
        String applicationType = input.substring(2, 4);
        for (String rec : aidRecords) {
            String aid = rec.substring(10, 10 + Integer.parseInt(rec.substring(8, 10)) * 2);
            if (cardAid.startsWith(aid) && (applicationType.equals("99") || applicationType.equals(rec.substring(42, 44)))) {
                record = rec;
                break;
            }
        }
        if (record == null) {
            return PP_CARDAPPNAV;
        }
        cardInSlot = true;
        return write(output, cardRecord("03", record.substring(42, 44) + record.substring(4, 8), record.substring(44, 60), "01"));
    }

    /** GOC: amount (12), cashback (12), exception list, force online, 1, crypto method (1), key index (2)... */
    public synchronized int PP_StartGoOnChip(String input, String tags, String optionalTags) {
        this.tags = tags;
        this.optionalTags = optionalTags;
        return start(input);
    }

    public synchronized int PP_GoOnChip(byte[] output) {
        int ret = poll();
        if (ret != PP_OK) {
            return ret;
        }
        if (!cardInSlot || record == null) {
            return PP_NOCARD;
        }
        String[] pin = new String[2];
        ret = capturePin(input.charAt(27), Integer.parseInt(input.substring(28, 30)), "", pan(), "", pin);
        if (ret != PP_OK) {
            return ret;
        }
        atc++;
        cryptogramType = "80";
        cryptogram = randomHex(8);
        String emv = emvData(tags) + emvData(optionalTags);
        return write(output, "2000" + "0" + (pinCaptured ? "1" : "0") + pin[0] + pin[1] + String.format("%03d", emv.length() / 2) + emv);
    }

    /** GPN: crypto method (1), key index (2), working key (32), PAN length (2), PAN (19), entries (1), minimum and
     *  maximum digits (2 + 2), message (32). */
    public synchronized int PP_StartGetPIN(String input) {
        return start(input);
    }

    public synchronized int PP_GetPIN(byte[] output) {
        int ret = poll();
        if (ret != PP_OK) {
            return ret;
        }
        String[] pin = new String[2];
        String pan = input.substring(37, 37 + Integer.parseInt(input.substring(35, 37)));
        String message = input.length() > 61 ? input.substring(61).trim() : "";
        ret = capturePin(input.charAt(0), Integer.parseInt(input.substring(1, 3)), input.substring(3, 35).trim(), pan, message, pin);
        return ret != PP_OK ? ret : write(output, pin[0] + pin[1]);
    }

    /** FNC: communication status (1, 0 ok), 0, response code (2), issuer data (3 + hex), 000; then the tags asked. */
    public synchronized int PP_FinishChip(String input, String tags, byte[] output) {
        if (!cardInSlot || record == null) {
            return PP_NOCARD;
        }
        boolean approved = input.charAt(0) == '0' && input.substring(2, 4).equals("00");
        cryptogramType = approved ? "40" : "00";
        cryptogram = randomHex(8);
        String emv = emvData(tags);
        return write(output, (approved ? "0" : "1") + String.format("%03d", emv.length() / 2) + emv + "00");
    }

    public synchronized int PP_StartRemoveCard(String message) {
        return start(message == null ? "" : message);
    }

    public synchronized int PP_RemoveCard(byte[] output) {
        int ret = poll();
        if (ret == PP_OK) {
            cardInSlot = false;
        }
        return ret;
    }

    /** CHP: the card answers every APDU with 6A82 (file not found). */
    public synchronized int PP_StartChipDirect(String input) {
        return start(input);
    }

    public synchronized int PP_ChipDirect(byte[] output) {
        return aborted ? PP_INTERR : write(output, "0026A82");
    }

    /** ENB: method (1: 0/1 MK/WK, 2/3 DUKPT, 5 DUKPT CBC), key index (2), then working key (32) + data (16),
     *  or data length (3) + data. Answers the encrypted data (MK/WK) or KSN (20) + length (3) + data (DUKPT). */
    public synchronized int PP_EncryptBuffer(String input, byte[] output) {
        try {
            char method = input.charAt(0);
            byte slot = (byte) slot(Integer.parseInt(input.substring(1, 3)), "11");
            PPCompPAXDev dev = PPCompPAXDev.getInstance();
            if (method == '0' || method == '1') {
                byte[] workingKey = bytes(input.substring(3, 35).trim());
                byte[] data = bytes(input.substring(35, 51).trim());
                byte[] stxInfo = new byte[13 + workingKey.length];
                stxInfo[2] = slot;
                stxInfo[3] = slot;
                stxInfo[11] = 5;
                stxInfo[12] = (byte) workingKey.length;
                System.arraycopy(workingKey, 0, stxInfo, 13, workingKey.length);
                byte[] encrypted = new byte[8];
                if (dev.jOsPedWriteKey(stxInfo) != 0 || dev.jOsPedDes(slot, data, encrypted) != 0) {
                    return PP_ERRPIN;
                }
                return write(output, hex(encrypted));
            }
            int length = Integer.parseInt(input.substring(3, 6));
            byte[] data = bytes(input.substring(6, 6 + length * 2));
            byte[] padded = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, padded, 0, data.length);
            byte[] encrypted = new byte[padded.length];
            byte[] ksn = new byte[10];
            if (dev.jOsPedDUKTDes((byte) 1, slot, padded, encrypted, ksn, method == '5') != 0) {
                return PP_ERRPIN;
            }
            dev.jOsPedIncreaseKsnDukpt(slot);
            return write(output, hex(ksn) + String.format("%03d", encrypted.length) + hex(encrypted));
        } catch (RuntimeException e) {
            return PP_INVPARM;
        }
    }

    private int start(String input) {
        this.input = input;
        polls = 0;
        aborted = false;
        return PP_OK;
    }

    /** The customer acts on the second poll. */
    private int poll() {
        if (aborted) {
            return PP_INTERR;
        }
        return ++polls < 2 ? PP_PROCESSING : PP_OK;
    }

    /** The PIN through the library's PED upcalls (prompt, then entry): pin[0] the PIN block, pin[1] the KSN (hex;
     *  zeros for MK/WK). */
    private int capturePin(char method, int keyIndex, String workingKey, String pan, String message, String[] pin) {
        byte[] pinBlock = new byte[8];
        byte[] ksn = new byte[10];
        byte mode = (byte) (method == '0' ? 1 : method == '1' ? 2 : method == '2' ? 4 : 5);
        byte[] keyInfo = workingKey.isEmpty() ? new byte[16] : bytes(workingKey);
        PPCompPAXDev.getInstance().jiGetPINCallback(message.getBytes(StandardCharsets.ISO_8859_1), 0);
        int ret = PPCompPAXDev.getInstance().iGetPIN(null, pan.getBytes(StandardCharsets.ISO_8859_1), 0, mode,
                (byte) slot(keyIndex, "03"), keyInfo, pinBlock, ksn, false);
        pinCaptured = ret == 0;
        if (ret != 0 && ret != -409) {
            return ret == -3801 ? PP_ERRPIN : ret == -400 ? PP_TIMEOUT : PP_CANCEL;
        }
        pin[0] = hex(pinBlock);
        pin[1] = hex(ksn);
        return PP_OK;
    }

    /** The PED slot of a logical key index, from keymap.dat (lines LLTTPP) in the library's folder. */
    private static int slot(int keyIndex, String type) {
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(PPCompPAXDev.getInstance().getPathDir(), "keymap.dat")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 6 && Integer.parseInt(line.substring(0, 2)) == keyIndex && line.substring(2, 4).equals(type)) {
                    return Integer.parseInt(line.substring(4, 6));
                }
            }
        } catch (Exception e) {
            // no key map: the index is the slot
        }
        return keyIndex;
    }

    /** GCR answer: type, chip status, application type + acquirer + record index (6), tracks, PAN, PSN, label... */
    private String cardRecord(String cardType, String recordData, String label, String panSequence) {
        String discretionary = cardTrack2.substring(cardTrack2.indexOf('=') + 1);
        return cardType + "0" + recordData + field("", 2, 76) + field(cardTrack2, 2, 37) + field("", 3, 104)
                + field(pan(), 2, 19) + panSequence + pad(label, 16) + discretionary.substring(4, 7) + pad(HOLDER, 26)
                + expiry() + pad("", 29) + "076";
    }

    /** TLV (hex) of the tags asked (NNN bytes + tags) that this card and terminal hold. */
    private String emvData(String tagList) {
        StringBuilder tlv = new StringBuilder();
        try {
            String list = tagList.substring(3, 3 + Integer.parseInt(tagList.substring(0, 3)) * 2);
            int i = 0;
            while (i + 2 <= list.length()) {
                int end = i + 2;
                if ((Integer.parseInt(list.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(list.substring(end, end + 2), 16) & 0x80) != 0) {
                        end += 2;
                    }
                    end += 2;
                }
                String tag = list.substring(i, end).toUpperCase();
                String value = parameters.containsKey(tag) ? parameters.get(tag) : emvValue(tag);
                if (value != null) {
                    tlv.append(tag).append(String.format("%02X", value.length() / 2)).append(value);
                }
                i = end;
            }
        } catch (RuntimeException e) {
            // a malformed list ends here
        }
        return tlv.toString();
    }

    private String emvValue(String tag) {
        String aid = record.substring(10, 10 + Integer.parseInt(record.substring(8, 10)) * 2);
        String track2 = cardTrack2.replace('=', 'D');
        switch (tag) {
            case "9F26":
                return cryptogram;
            case "9F27":
                return cryptogramType;
            case "9F10":
                return "0110A00003220000000000000000000000FF";
            case "9F37":
                return randomHex(4);
            case "9F36":
                return String.format("%04X", atc);
            case "9F41":
                return String.format("%08d", atc);
            case "95":
                return "0000000000";
            case "9B":
                return "E800";
            case "9A":
                return new SimpleDateFormat("yyMMdd").format(new Date());
            case "9F21":
                return new SimpleDateFormat("HHmmss").format(new Date());
            case "9C":
                return "00";
            case "9F02":
                return input.substring(0, 12);
            case "9F03":
                return "000000000000";
            case "5F2A":
                return "0986";
            case "9F1A":
                return "0076";
            case "82":
                return "5800";
            case "84":
            case "4F":
            case "9F06":
                return aid;
            case "50":
                return hex(record.substring(44, 60).trim().getBytes(StandardCharsets.ISO_8859_1));
            case "5A":
                return pan().length() % 2 == 0 ? pan() : pan() + "F";
            case "57":
                return track2.length() % 2 == 0 ? track2 : track2 + "F";
            case "5F24":
                return expiry();
            case "5F34":
                return "01";
            case "9F34":
                return pinCaptured ? "420300" : "1F0302";
            case "9F33":
                return record.substring(108, 114);
            case "9F35":
                return record.substring(124, 126);
            case "9F09":
                return record.substring(62, 66);
            case "9F1E":
                return hex(pad(serialNumber(), 8).substring(0, 8).getBytes(StandardCharsets.ISO_8859_1));
            default:
                return null;
        }
    }

    /** The card's expiry (YYMMDD): the last day of the month in track 2. */
    private String expiry() {
        String yearMonth = cardTrack2.substring(cardTrack2.indexOf('=') + 1, cardTrack2.indexOf('=') + 5);
        return YearMonth.parse(yearMonth, DateTimeFormatter.ofPattern("yyMM")).atEndOfMonth().format(DateTimeFormatter.ofPattern("yyMMdd"));
    }

    private String pan() {
        return cardTrack2.substring(0, cardTrack2.indexOf('='));
    }

    private static String serialNumber() {
        byte[] serial = new byte[32];
        PPCompPAXDev.getInstance().readSN(serial);
        return new String(serial, StandardCharsets.ISO_8859_1).trim();
    }

    private String randomHex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String field(String value, int lengthDigits, int size) {
        return String.format("%0" + lengthDigits + "d", value.length()) + pad(value, size);
    }

    private static String pad(String value, int size) {
        return String.format("%-" + size + "s", value);
    }

    private static int write(byte[] output, String answer) {
        byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, output, 0, bytes.length);
        return PP_OK;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
