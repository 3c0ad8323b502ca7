/* Stand-in for the PAX NeptuneLite device API (terminal A900): the system module. The serial number is the system
 * property pax.serial (default 1852031548). The host clock is never changed; an app package is accepted for
 * installation (result 0) when its file exists, else refused (-1). */
package com.pax.neptunelite.api;

import com.pax.dal.ISys;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ETermInfoKey;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

class TerminalSys implements ISys {
    /**
     * The empty body makes no sound, unlike the PAX terminal, which beeps.
     */
    @Override
    public void beep(EBeepMode mode, int durationMs) {
    }

    @Override
    public Map<ETermInfoKey, String> getTermInfo() {
        Map<ETermInfoKey, String> info = new EnumMap<>(ETermInfoKey.class);
        info.put(ETermInfoKey.SN, System.getProperty("pax.serial", "1852031548"));
        return info;
    }

    @Override
    public byte[] getRandom(int length) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return random;
    }

    @Override
    public String getDate() {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    @Override
    public void setDate(String yyMMddHHmmss) {
    }

    @Override
    public int installApp(String apkPath) {
        return apkPath != null && new java.io.File(apkPath).isFile() ? 0 : -1;
    }
}
