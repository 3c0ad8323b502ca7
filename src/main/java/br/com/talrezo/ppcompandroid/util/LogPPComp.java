/*
 * Sends each library log line to Android's logcat at info level under the tag PPComp.
 */
package br.com.talrezo.ppcompandroid.util;

import android.util.Log;

import br.com.talrezo.ppcompandroid.listener.ILogPPComp;

public class LogPPComp implements ILogPPComp {
    private static final String TAG = "PPComp";

    @Override
    public void AddLog(String log) {
        Log.i(TAG, log);
    }
}
