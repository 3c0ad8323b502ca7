/*
 * Manages a keymap.dat file in the app's private files directory under
 * /data/data/<package>/files/. createFile asks MasterKeyHelper.testMasterKeyDukpt about four DUKPT
 * key ids and writes two fixed six-digit lines for each id that passes, in a fixed order.
 * checkIfExists and deleteFile build the same path, so the path string must stay identical in all
 * three methods.
 */
package br.com.ralvelio.a900.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.TerminalAcquirerDukptKeyPhysicalId;

import java.io.File;
import java.io.FileWriter;

public class KeymapHelper {

    public static boolean checkIfExists(Context context){
        String cacheDir = "/data/data/" + context.getPackageName() + "/files/";
        File f = new File(cacheDir + "keymap.dat");
        return f.exists();
    }

    public static void createFile(Context context){
        try {
            String cacheDir = "/data/data/" + context.getPackageName() + "/files/";
            File destDir = new File(cacheDir);
            // The directory is created first because createNewFile below fails when the parent
            // directory is missing.
            if (!destDir.exists()) destDir.mkdirs();

            StringBuilder strBuf = new StringBuilder();

            //ADIQ MASTER KEY PRODUCAO
            if (MasterKeyHelper.testMasterKeyDukpt(context, TerminalAcquirerDukptKeyPhysicalId.ADIQ_PRODUCTION.value)) {
                // Each passing key adds two lines ending in CRLF. If all four pass, the file holds
                // eight lines in the order of these blocks; if only the last passes, it holds just
                // its two lines.
                strBuf.append("210321\r\n");
                strBuf.append("211121\r\n");
            }

            //ADIQ MASTER KEY TESTE
            if (MasterKeyHelper.testMasterKeyDukpt(context, TerminalAcquirerDukptKeyPhysicalId.ADIQ_TEST.value)) {
                strBuf.append("210339\r\n");
                strBuf.append("211144\r\n");
            }

            //STONE MASTER KEY
            if (MasterKeyHelper.testMasterKeyDukpt(context, TerminalAcquirerDukptKeyPhysicalId.STONE.value)) {
                strBuf.append("160301\r\n");
                strBuf.append("161302\r\n");
            }

            //RALVELIO MASTER KEY
            if (MasterKeyHelper.testMasterKeyDukpt(context, TerminalAcquirerDukptKeyPhysicalId.RALVELIO.value)) {
                strBuf.append("240347\r\n");
                strBuf.append("241147\r\n");
            }

            // When no key passes, nothing is written and any existing keymap.dat is left as it
            // was.
            if (strBuf.length() > 0){
                File f = new File(cacheDir + "keymap.dat");
                if (f.exists()){
                    // The old file is deleted and recreated so the new content replaces it rather
                    // than being added to it.
                    f.delete();
                }
                f.createNewFile();
                FileWriter writer = new FileWriter(f);
                writer.append(strBuf.toString());
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the file is absent and when deletion fails, so a false result does
     * not show whether a file remains.
     */
    public static boolean deleteFile(Context context){
        String cacheDir = "/data/data/" + context.getPackageName() + "/files/";
        File f = new File(cacheDir + "keymap.dat");
        if (f.exists()){
            return f.delete();
        }else{
            return false;
        }
    }
}
