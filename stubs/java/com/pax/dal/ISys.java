/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ETermInfoKey;

import java.util.Map;

public interface ISys {
    void beep(EBeepMode mode, int durationMs);

    Map<ETermInfoKey, String> getTermInfo();

    byte[] getRandom(int length);

    String getDate();

    void setDate(String yyMMddHHmmss);

    int installApp(String apkPath);
}
