/*
 * Encodes and decodes the per-acquirer table version list exchanged as bytes. Each record is one
 * acquirer id byte, one length byte, then that many ASCII bytes of "aid;brand;bin;capk" versions.
 * The list encoder puts the requested acquirer's record first, followed by the others, and the
 * decoder reads records back to back until the array ends.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.models.TerminalAcquirerTables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TerminalTableVersionHelper {

    /**
     * Missing versions are written as "0", so acquirer 5 with no versions gives {5, 7, '0', ';',
     * '0', ';', '0', ';', '0'}. The id and the length keep only their low 8 bits, so a length over
     * 255 wraps in its byte.
     */
    private static byte[] buildByteArray(TerminalAcquirerTables table){

        StringBuilder sb = new StringBuilder();
        String aidVersion = table.getAidVersion();
        if(aidVersion == null) aidVersion = "0";
        sb.append(aidVersion).append(";");
        String brandVersion = table.getBrandVersion();
        if(brandVersion == null) brandVersion = "0";
        sb.append(brandVersion).append(";");
        String binVersion = table.getBinVersion();
        if(binVersion == null) binVersion = "0";
        sb.append(binVersion).append(";");
        String capkVersion = table.getCapkVersion();
        if(capkVersion == null) capkVersion = "0";
        sb.append(capkVersion);

        byte[] arrayByte = new byte[sb.length()+1 + 1];
        arrayByte[0] =(byte) table.getAcquirerId();
        arrayByte[1] =(byte) sb.length();

        byte[] string = sb.toString().getBytes(StandardCharsets.US_ASCII);

        for (int i = 0; i < string.length; i++) {
            arrayByte[i+1+1] = string[i];
        }

        return arrayByte;
    }

    /**
     * A null or empty list still yields one record, built from a newly constructed
     * TerminalAcquirerTables.
     */
    public static byte[] buildByteArray(List<TerminalAcquirerTables> listTables, int acquirerId) throws IOException {

        if (listTables==null || listTables.size()==0) {
            TerminalAcquirerTables tableEmpty = new TerminalAcquirerTables();
            // Fill empty table acquirer to vector send
            return buildByteArray(tableEmpty);
        }

        ByteArrayOutputStream vecaoAux = new ByteArrayOutputStream();

        // Only the first entry matching acquirerId is written here, and the second loop skips
        // every matching entry, so later duplicates of that acquirer are dropped. If no entry
        // matches, the others are written in list order.
        for (TerminalAcquirerTables table: listTables) {
            if(table.getAcquirerId() == acquirerId)  {
                vecaoAux.write(buildByteArray(table));
                break;
            }
        }

        for (TerminalAcquirerTables table: listTables) {
            if(table.getAcquirerId() == acquirerId) continue;
            vecaoAux.write(buildByteArray(table));
        }

        return vecaoAux.toByteArray();
    }

    /**
     * Returns null for null input, fewer than 3 bytes, or any record whose header or declared
     * length runs past the end; in each case the records already decoded are discarded.
     */
    public static List<TerminalAcquirerTables> getVersionsFromByteArray(byte[] versionsString) {

        if (versionsString == null || versionsString.length < 3) {
            return null;
        }

        List<TerminalAcquirerTables> returnVector = new ArrayList<>();
        byte[] data;
        int index = 0;

        do {

            if (versionsString.length - index < 2) {
                return null;
            }

            // The id is masked to 0 to 255, while the length is checked below so that negative or
            // overlong values return null.
            int acquirerId = ConversionHelper.byteToInt(versionsString[index])&0xff;
            index++;
            int length = ConversionHelper.byteToInt(versionsString[index]);
            index++;

            if (length < 0 || length > versionsString.length - index) {
                return null;
            }

            data = new byte[length];

            for( int i = 0; i < length; i++)
            {
                data[i] = versionsString[index];
                index++;
            }

            // new String uses the platform default charset. split drops trailing empty strings, so
            // a record such as "1;2;3;" yields three fields and the entry keeps only its acquirer
            // id. For example, {5, 7, '1', ';', '2', ';', '3', ';', '4'} gives acquirer 5 with
            // versions "1" to "4".
            String[] version = new String(data).split(";");

            TerminalAcquirerTables table = new TerminalAcquirerTables();
            table.setAcquirerId(acquirerId);
            if(version.length >= 4) {
                table.setAidVersion(version[0].trim());
                table.setBrandVersion(version[1].trim());
                table.setBinVersion(version[2].trim());
                table.setCapkVersion(version[3].trim());
            }

            returnVector.add(table);
        }
        while(index < versionsString.length);

        return returnVector;
    }



}
