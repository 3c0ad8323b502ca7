package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;

import java.nio.charset.StandardCharsets;

/**
 * Conversoes comuns aos conversores de entrada e saida.
 *
 * Nesta biblioteca um byte[] de dados binarios (AID, chaves, tags e dados EMV, PIN e KSN) guarda os digitos
 * hexadecimais como texto: e assim que o usuario os informa (ex.: TabelaAID, working key) e os le (new String(...)),
 * e e assim que os helpers do ppcompandroid os tratam (new String(...) / getBytes()). Por isso as conversoes abaixo
 * mantem o texto hexadecimal.
 */
public class Utils {

    /**
     * @param bytes digitos hexadecimais como texto
     * @return os mesmos digitos em uma String ("" se nulo)
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * @param hex digitos hexadecimais recebidos do pinpad
     * @return os mesmos digitos como byte[]
     */
    public static byte[] hexStringToByteArray(String hex) {
        return hex.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Ajusta a String ao tamanho do campo, cortando o excesso ou trocando brancos por zeros.
     */
    public static String adjustString(String str, int tamstr, boolean addZeros) {
        if (tamstr >= str.length()) {
            if (addZeros) {
                return str.replace(' ', '0');
            }
            return str;
        } else {
            return str.substring(0, tamstr);
        }
    }

    public static String adjustString(String str, int tamstr) {
        return adjustString(str, tamstr, true);
    }

    public static char treatCharInput(Character charInp) {
        if (charInp != null) {
            return charInp;
        } else {
            return '0';
        }
    }

    /**
     * @return o codigo do metodo de criptografia enviado ao pinpad (0 MK/WK DES, 1 MK/WK 3DES, 2 DUKPT DES, 3 DUKPT 3DES)
     */
    public static String obtemModoCriptografia(ModoCriptografia modoCriptografia) {
        return Integer.toString(modoCriptografia.ordinal());
    }
}
