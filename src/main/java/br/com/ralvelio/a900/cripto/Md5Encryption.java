/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its bytes, 32 characters for the
 * 16-byte hash, or an empty string if the algorithm cannot be obtained.
 */
package br.com.ralvelio.a900.cripto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encryption {
    public static final String md5(String senha) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms.
            messageDigest.update(senha.getBytes());
            byte[] hash = messageDigest.digest();

            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff undoes sign extension: byte -1 gives "ff", and byte 10 gives
                // "a", which the loop pads to "0a".
                String hex = Integer.toHexString(0xff & b);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
