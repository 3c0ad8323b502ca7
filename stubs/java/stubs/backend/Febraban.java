/*
 * Stand-in part of the app's backend (replacement of the API server that cannot be had): the FEBRABAN bar code
 * rules the server applies — utility bills ("arrecadação": 44-digit bar code, 48-digit line with módulo 10/11
 * check digits) and bank boletos (44-digit bar code, 47-digit typed line, due-date factor).
 */
package stubs.backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

final class Febraban {
    private static final LocalDate FACTOR_BASE = LocalDate.of(1997, 10, 7);
    private static final LocalDate FACTOR_RESTART = LocalDate.of(2025, 2, 22); // factor 1000 again

    private Febraban() {
    }

    /** Módulo 10: weights 2,1,2,... from the right, digits of each product summed. */
    static int mod10(String num) {
        int sum = 0;
        int weight = 2;
        for (int i = num.length() - 1; i >= 0; i--) {
            int p = (num.charAt(i) - '0') * weight;
            sum += p / 10 + p % 10;
            weight = weight == 2 ? 1 : 2;
        }
        return (10 - sum % 10) % 10;
    }

    private static int mod11Sum(String num) {
        int sum = 0;
        int weight = 2;
        for (int i = num.length() - 1; i >= 0; i--) {
            sum += (num.charAt(i) - '0') * weight;
            weight = weight == 9 ? 2 : weight + 1;
        }
        return sum % 11;
    }

    /** Módulo 11 of utility bills: rest 0 or 1 gives 0. */
    static int mod11Arrecadacao(String num) {
        int rest = mod11Sum(num);
        return rest <= 1 ? 0 : 11 - rest;
    }

    /** Módulo 11 of bank boletos (general check digit): 0, 10 and 11 give 1. */
    static int mod11Boleto(String num) {
        int dv = 11 - mod11Sum(num);
        return dv == 0 || dv >= 10 ? 1 : dv;
    }

    static boolean digits(String s, int length) {
        return s != null && s.length() == length && s.chars().allMatch(Character::isDigit);
    }

    private static int arrecadacaoDv(char valueId, String num) {
        return valueId == '6' || valueId == '7' ? mod10(num) : mod11Arrecadacao(num);
    }

    // ---- utility bills (first digit 8) ----

    /** Bar code of a utility bill; the general check digit (4th) is computed. */
    static String arrecadacaoBarcode(char segment, char valueId, long cents, String company4, String free25) {
        String value = String.format("%011d", cents);
        String withoutDv = "8" + segment + valueId + value + company4 + free25;
        return withoutDv.substring(0, 3) + arrecadacaoDv(valueId, withoutDv) + withoutDv.substring(3);
    }

    static boolean isArrecadacaoBarcode(String bc) {
        if (!digits(bc, 44) || bc.charAt(0) != '8' || bc.charAt(2) < '6') {
            return false;
        }
        return bc.charAt(3) - '0' == arrecadacaoDv(bc.charAt(2), bc.substring(0, 3) + bc.substring(4));
    }

    /** 48-digit line: four blocks of 11 bar-code digits, each followed by its check digit. */
    static String lineFromBarcode(String bc) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 44; i += 11) {
            String block = bc.substring(i, i + 11);
            line.append(block).append(arrecadacaoDv(bc.charAt(2), block));
        }
        return line.toString();
    }

    /** Bar code of a 48-digit line whose block and general check digits hold, else null. */
    static String barcodeFromLine(String line) {
        if (!digits(line, 48) || line.charAt(0) != '8' || line.charAt(2) < '6') {
            return null;
        }
        StringBuilder bc = new StringBuilder();
        for (int i = 0; i < 48; i += 12) {
            String block = line.substring(i, i + 11);
            if (line.charAt(i + 11) - '0' != arrecadacaoDv(line.charAt(2), block)) {
                return null;
            }
            bc.append(block);
        }
        return isArrecadacaoBarcode(bc.toString()) ? bc.toString() : null;
    }

    /** Value in centavos (value ids 6 and 8 carry reais). */
    static long arrecadacaoCents(String bc) {
        return Long.parseLong(bc.substring(4, 15));
    }

    static String arrecadacaoCompany(String bc) {
        return bc.substring(15, 19);
    }

    static String arrecadacaoFree(String bc) {
        return bc.substring(19);
    }

    // ---- bank boletos ----

    static boolean isBoletoBarcode(String bc) {
        return digits(bc, 44) && bc.charAt(0) != '8'
                && bc.charAt(4) - '0' == mod11Boleto(bc.substring(0, 4) + bc.substring(5));
    }

    static long boletoCents(String bc) {
        return Long.parseLong(bc.substring(9, 19));
    }

    /** The 47-digit typed line as printed on the slip, in two halves (fields 1-2 and 3-5). */
    static String[] boletoLine(String bc) {
        String f1 = bc.substring(0, 4) + bc.substring(19, 24);
        f1 += mod10(f1);
        String f2 = bc.substring(24, 34);
        f2 += mod10(f2);
        String f3 = bc.substring(34, 44);
        f3 += mod10(f3);
        return new String[] {
            f1.substring(0, 5) + "." + f1.substring(5) + " " + f2.substring(0, 5) + "." + f2.substring(5),
            f3.substring(0, 5) + "." + f3.substring(5) + " " + bc.charAt(4) + " " + bc.substring(5, 19)
        };
    }

    /** Due date of the factor (digits 6-9); the factor restarted at 1000 on 2025-02-22: the nearer date wins. */
    static LocalDate boletoDueDate(String bc, LocalDate today) {
        int factor = Integer.parseInt(bc.substring(5, 9));
        if (factor == 0) {
            return null;
        }
        LocalDate old = FACTOR_BASE.plusDays(factor);
        LocalDate restarted = FACTOR_RESTART.plusDays(factor - 1000L);
        return Math.abs(ChronoUnit.DAYS.between(today, old)) < Math.abs(ChronoUnit.DAYS.between(today, restarted))
                ? old : restarted;
    }
}
