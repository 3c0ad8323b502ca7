/*
 * Builds an upper-cased, two-line printer failure message. The first line is a fixed header and
 * the second describes the error for the given printer status code.
 */
package br.com.ralvelio.a900.helpers;

/**
 * Helper class for printing status error messages.
 */
public class PrinterErrorDescriptionHelper {

    /**
     * Print status error description.
     * @param errorCode The printer error code.
     * @return The printer error description.
     */
    public static String printerStatusErrorCodeToString(int errorCode) {
        StringBuilder sb = new StringBuilder();

        sb.append("Falha na impressão").append("\n");

        switch (errorCode) {
            case -1:
            // Codes -1 and 254 share one text, and it shows whichever code was passed in.
            case 254:
                sb.append("Problema no funcionamento da impressora. (Erro " + errorCode + ")");
                break;
            case 1:
                sb.append("A impressora está ocupada. (Erro 1)");
                break;
            case 2:
                sb.append("Impressora sem papel. (Erro 2)");
                break;
            case 3:
                sb.append("Erro no formato dos dados para impressão. (Erro 3)");
                break;
            case 4:
                sb.append("Problema no funcionamento da impressora. (Erro 4)");
                break;
            case 8:
                sb.append("Impressora sobrecarregada. (Erro 8)");
                break;
            case 9:
                sb.append("Problema no funcionamento da impressora. (Erro 9)");
                break;
            case 88:
                // This code gets its own text, with no code number in it.
                sb.append("Erro ao formatar comprovante para impressão.");
                break;
            case 240:
                sb.append("Problema no funcionamento da impressora. (Erro 240)");
                break;
            case 252:
                sb.append("Problema no funcionamento da impressora. (Erro 252)");
                break;
            default:
                // Every unlisted code is reported as "Erro -1", so the code actually received is
                // not shown.
                sb.append("Problema no funcionamento da impressora. (Erro -1)");
                break;
        }
        // The header and the detail are both upper-cased, using the default locale.
        return sb.toString().toUpperCase();
    }
}
