/*
 * Checks for network reachability by resolving a fixed host name through DNS. It makes up to three
 * attempts, with a one-second pause after each failed try. The lookups and sleeps block the
 * calling thread, so the method belongs off the Android main thread, where network calls are
 * refused.
 */
package br.com.ralvelio.a900.helpers;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

public class InternetCheckerHelper {

    private static final String baseUrl = "www.connectivity-check.example";


    private static final int TIMEOUT = 5000;


    public static boolean hasInternet() {
        InetAddress inetAddress;
        boolean isConnected = false;
        int cont = 1;
        // cont takes the values 1, 2 and 3, giving at most three attempts. When all of them fail,
        // the call spends about three seconds sleeping plus the lookup time.
        while (cont < 4) {
            try {
                try {
                    Log.i("PinbankPaxA920", "Tentativa: " + cont);
                    // A failed resolution throws UnknownHostException, a subclass of IOException.
                    // It is caught below, and the loop moves on to the pause and the next attempt.
                    inetAddress = InetAddress.getByName(baseUrl);
                    isConnected = !inetAddress.equals("");
                    if (isConnected) {
                        Log.i("PinbankPaxA920", "Conexao OK.");
                        return isConnected;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("PinbankPaxA920", "Teste de conexao tentativa " + cont);
                cont++;
            } catch (Throwable e) {
                // Any other failure ends the retries
                e.printStackTrace();
                break;
            }
        }
        return isConnected;
    }
}
