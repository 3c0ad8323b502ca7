package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

/**
 * Utility bill (arrecadação/convênio) bar code, FEBRABAN layout: 44 digits starting with 8, general check digit at
 * position 4, computed by módulo 10 when the 3rd digit (value identifier) is 6 or 7 and by módulo 11 when it is 8 or 9;
 * the digitable line is the four 11-digit blocks, each followed by its own check digit.
 */
public class CodigoBarrasConvenio {

    /**
     * Checks the general check digit (4th digit) of a 44-digit utility bill bar code.
     */
    public static boolean validarDigitoVerificadorGeralCodigoBarras(String codigoBarras) {
        if (codigoBarras == null || !codigoBarras.matches("8\\d{43}")) {
            return false;
        }
        final String semDv = codigoBarras.substring(0, 3) + codigoBarras.substring(4);
        final Integer dv = digitoVerificador(semDv, codigoBarras.charAt(2));
        return dv != null && dv == codigoBarras.charAt(3) - '0';
    }

    /**
     * Builds the 48-digit digitable line from the four 11-digit blocks of a utility bill bar code.
     */
    public static String montarLinhaDigitavelConvenios(String bloco1, String bloco2, String bloco3, String bloco4) {
        final char identificadorValor = bloco1.charAt(2);
        final StringBuilder linha = new StringBuilder();
        for (String bloco : new String[]{bloco1, bloco2, bloco3, bloco4}) {
            linha.append(bloco).append(digitoVerificador(bloco, identificadorValor));
        }
        return linha.toString();
    }

    private static Integer digitoVerificador(String numero, char identificadorValor) {
        if (identificadorValor == '6' || identificadorValor == '7') {
            return CodigoBarrasFebraban.modulo10(numero);
        }
        if (identificadorValor == '8' || identificadorValor == '9') {
            int soma = 0;
            int peso = 2;
            for (int i = numero.length() - 1; i >= 0; i--) {
                soma += (numero.charAt(i) - '0') * peso;
                peso = peso == 9 ? 2 : peso + 1;
            }
            final int resto = soma % 11;
            return resto == 0 || resto == 1 ? 0 : resto == 10 ? 1 : 11 - resto;
        }
        return null;
    }
}
