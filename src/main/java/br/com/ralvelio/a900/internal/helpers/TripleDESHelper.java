package br.com.ralvelio.a900.internal.helpers;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Classe auxiliar de cálculos TripleDES
 *
 * @hide
 */
public class TripleDESHelper {

    private final static String CHARSET_NAME = "UTF-8";
    private final static String DESEDE_ENCRYPTION_SCHEME = "DESede";
    /**
     * With NoPadding, the input handed to doFinal must be a multiple of 8 bytes or the cipher
     * throws.
     */
    private final static String CIPHER_TRANSFORMATION = "DESede/CBC/NoPadding";

    /**
     * Faz a decodificação de uma string em TripleDES utilizando o modo CBC com a chave especificada
     *
     * @param keyBytes Array de chave
     * @param message  Array de dados a ser decodificado
     * @return Array de dados decodificado
     * @throws Exception for any other issue
     */
    public static byte[] decrypt(byte[] keyBytes, byte[] message) throws Exception {

        // The key bytes must form a valid DESede key, or init throws.
        SecretKey key = new SecretKeySpec(keyBytes, DESEDE_ENCRYPTION_SCHEME);

        // parte de criptografia
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher decipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        decipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] plainText = decipher.doFinal(message);

        return plainText;
    }

    /**
     * Faz a encodificação de uma string em TripleDES utilizando o modo CBC com a chave especificada
     *
     * @param keyBytes        Array de chave
     * @param messageToEncode Texto a ser encriptado
     * @return Array de dados encriptado
     * @throws Exception for any other issue
     */
    public static byte[] encrypt(byte[] keyBytes, String messageToEncode) throws Exception {

        SecretKey key = new SecretKeySpec(keyBytes, DESEDE_ENCRYPTION_SCHEME);

        // parte de criptografia
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher encipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        encipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // Encrypted as UTF-8 bytes, so the length limit applies to the encoded bytes, not to the
        // characters.
        byte[] cleartext = messageToEncode.getBytes(CHARSET_NAME);
        byte[] ciphertext = encipher.doFinal(cleartext);

        return ciphertext;
    }
}
