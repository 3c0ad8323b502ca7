/*
 * Aborts the current pinpad operation on a background thread. When check-event polling is
 * non-blocking, it first takes StartGetTask.sem so the abort cannot interleave with a CheckEvent
 * poll. It then sets the shared abort flag, which makes later CheckEvent polls return 13, calls
 * PP_Abort and releases the semaphore. If waiting is interrupted, PP_Abort is skipped and the
 * static abortResult from an earlier run (null at first) is returned.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;

public class Abort extends AsyncTask<Integer,Void,Integer> {
    private static Integer abortResult;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            if(!ppCompAndroid.isCheckEventBlocking()) {
                StartGetTask.sem.acquire();
            }
            StartGetTask.setAbort(true);
            abortResult = ppCompAndroid.PP_Abort();
            if(!ppCompAndroid.isCheckEventBlocking()) {
                StartGetTask.sem.release();
            }
        } catch (InterruptedException e) {

        }
        return abortResult;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

    }


}
