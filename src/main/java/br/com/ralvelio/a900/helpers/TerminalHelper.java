package br.com.ralvelio.a900.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.ralvelio.a900.root.RalvelioSdk;

import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ETermInfoKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Helper class handling a POS terminal data such as serial number, SIM card, APN configuration, etc.
 */
public class TerminalHelper {

    /**
     * Beep feedback.
     */
    public static void beep(Context context) {
        try {
            // Failures are only printed, so the caller gets no signal.
            RalvelioSdk.getInstance().getIdal(context).getSys().beep(EBeepMode.FREQUENCE_LEVEL_5, 100);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Get the terminal serial number.
     *
     * @return The serial number, or null on failure.
     */
    public static String getSerialNumber(Context context) {
        try {
            Map<ETermInfoKey, String> terminalInfo = RalvelioSdk.getInstance().getIdal(context).getSys().getTermInfo();
            // Returns null both on failure and when the map has no SN entry.
            String serial = terminalInfo.get(ETermInfoKey.SN);
            return serial;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get if SIM card is present.
     *
     * @return True unless the SIM state is absent or unknown.
     */
    public static boolean isSimCardPresent(Context context) {
        boolean retorno = false;
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyMgr != null){
            int simState = telephonyMgr.getSimState();
            // Every state except absent or unknown counts as present, including locked or
            // not-ready states. A missing telephony service yields false.
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    retorno = false;
                    break;
                default:
                    retorno = true;
                    break;
            }
        }
        return retorno;
    }

    /**
     * Configure the APN through the IDAL library.
     *
     * @return The IDAL result, or -1 on failure.
     */
    public static int setApnConfiguration(Context context, String apn, String user, String password, String server) {
        int retorno;
        try {
            // -1 is returned on an exception, so it cannot be told apart from a -1 returned by the
            // library.
            retorno = RalvelioSdk.getInstance().getIdal(context).getCommManager().switchAPN(apn, user, password, server, 3);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            retorno = -1;
        }
        return retorno;
    }

    /**
     * Set the terminal date and time.
     *
     * @param context   For Getting the IDAL lib.
     * @param dateTime       The date and time in yyyyMMddHHmmss format.
     */
    public static void setDateTime(Context context, long dateTime) {
        try {
            // Parse and device failures are only printed, and the caller is not told.
            SimpleDateFormat dataNtpFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The long must print as 14 digits in yyyyMMddHHmmss form. SimpleDateFormat is lenient
            // by default, so out-of-range fields roll over instead of failing.
            Date parse = dataNtpFormat.parse(String.valueOf(dateTime));
            SimpleDateFormat dataFormatPax = new SimpleDateFormat("yyMMddHHmmss");
            // Drops the century, writing the same instant as 12 digits in yyMMddHHmmss form. Both
            // formats use the default time zone, so the wall-clock digits are unchanged.
            String data = dataFormatPax.format(parse);

            if (data != null && data.length() == 12)
                RalvelioSdk.getInstance().getIdal(context).getSys().setDate(data);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
