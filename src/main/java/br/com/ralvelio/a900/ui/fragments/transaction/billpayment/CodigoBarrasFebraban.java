package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

/**
 * Bank slip (boleto bancário) bar code, FEBRABAN layout: 44 digits, general check digit at position 5 (módulo 11),
 * digitable line of 5 fields (the first three with a módulo 10 check digit).
 */
public class CodigoBarrasFebraban {

    /**
     * Checks the general check digit (5th digit) of a 44-digit bank slip bar code.
     */
    public static boolean validarDigitoVerificadorGeral(String codigoBarras) {
        if (codigoBarras == null || !codigoBarras.matches("\\d{44}")) {
            return false;
        }
        int soma = 0;
        int peso = 2;
        final String semDv = codigoBarras.substring(0, 4) + codigoBarras.substring(5);
        for (int i = semDv.length() - 1; i >= 0; i--) {
            soma += (semDv.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - (soma % 11);
        if (dv == 0 || dv == 10 || dv == 11) {
            dv = 1;
        }
        return dv == codigoBarras.charAt(4) - '0';
    }

    /**
     * Builds the 47-digit digitable line of a 44-digit bank slip bar code.
     */
    public static String montarLinhaDigitavel(String codigoBarras) {
        final String campo1 = codigoBarras.substring(0, 4) + codigoBarras.substring(19, 24);
        final String campo2 = codigoBarras.substring(24, 34);
        final String campo3 = codigoBarras.substring(34, 44);
        return campo1 + modulo10(campo1) + campo2 + modulo10(campo2) + campo3 + modulo10(campo3)
                + codigoBarras.charAt(4) + codigoBarras.substring(5, 19);
    }

    static int modulo10(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int produto = (numero.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }
}
