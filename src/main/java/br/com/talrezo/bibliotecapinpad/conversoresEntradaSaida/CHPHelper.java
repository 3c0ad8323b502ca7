/*
 * Converts chip-direct requests and replies to and from the text exchanged with the pinpad. The
 * input side joins a slot code, an operation code and a length-prefixed command, using the private
 * mappers to turn enum values into digits. The output side reads a three-digit length from the
 * reply and stores the text that follows on the caller's output object.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

public class CHPHelper {

    public static String chipDirectInputHelper(EntradaComandoChipDirect value) {

        StringBuilder chd = new StringBuilder();

        // The command travels as hex text, two characters per byte, so halving its length gives
        // the byte count.
        String comand = Utils.bytesToHex(value.obtemComandoCartao());

        chd.append(getSlot(value.obtemIdentificadorSlotCartao()));
        chd.append(getOperacao(value.obtemOperacao()));

        // A null or empty command still appends "000", so a length field always follows the slot
        // and operation digits.
        if (comand != null && !comand.equals("")) {
            if (value.obtemOperacao() == EntradaComandoChipDirect.Operacao.VERIFICAR_PIN) {
                chd.append("004");
                // Pads the command hex on the left with zeros to eight characters, e.g. "1234"
                // becomes "00001234"; longer text is kept whole.
                chd.append(String.format("%8s", comand).replace(' ', '0'));
                chd.append(getPinblock(value.obtemFormatoPinBlock()));
                // The PIN message is right-aligned in 32 characters with leading spaces, and is
                // left out entirely when it is null or empty.
                if (value.obtemMensagemPin() != null && !value.obtemMensagemPin().equals(""))
                    chd.append(String.format("%32s", value.obtemMensagemPin()));
            } else {
                // Example: a two-byte command with hex "00A4" appends "002" and then "00A4".
                chd.append(String.format("%03d", comand.length() / 2));
                chd.append(comand);
            }
        } else {
            chd.append("000");
        }

        return chd.toString();
    }

    public static SaidaComandoChipDirect chipDirectOutputHelper(String read, SaidaComandoChipDirect outChd) {

        // Example: "002ABCD" gives a length of 2, so characters 3 to 6, "ABCD", are stored as the
        // bytes of that text; a reply shorter than 3 plus twice the length makes substring throw.
        if (read != null && read.length() != 0 && read.length() >= 3) {

            int first = Integer.parseInt(read.substring(0, 3));
            Integer chdSize = first;
            String strChd = read.substring(3, chdSize * 2 + 3);
            outChd.informaRespostaCartao(strChd.getBytes());
        }

        return outChd;
    }


    /**
     * Formats not listed map to 0, and a null format throws NullPointerException at the switch.
     */
    private static Integer getPinblock(EntradaComandoChipDirect.FormatoPinBlock formatoPinBlock) {

        Integer t = 0;

        switch (formatoPinBlock) {
            case FORMATO_1:
                t = 1;
                break;
            case FORMATO_2:
                t = 2;
                break;
            case FORMATO_9:
                t = 9;
                break;
            default:
                break;
        }

        return t;

    }

    private static Integer getOperacao(EntradaComandoChipDirect.Operacao operacao) {

        Integer t = 0;

        switch (operacao) {
            case LIGAR_CARTAO:
                t = 1;
                break;
            case TROCAR_COMANDO:
                t = 2;
                break;
            case VERIFICAR_PIN:
                t = 3;
                break;
            default:
                break;
        }

        return t;
    }

    /**
     * Ordinal 0 and any ordinal above 9 give 0, so reordering or adding enum constants changes the
     * codes sent.
     */
    private static Integer getSlot(EntradaComandoChipDirect.IdentificadorSlotCartao slotCartao) {

        Integer t = 0;

        // o codigo do slot segue a posicao da constante no enum; as duas ultimas usam o codigo 8
        switch (slotCartao.ordinal()) {
            case 1:
                t = 1;
                break;
            case 2:
                t = 2;
                break;
            case 3:
                t = 3;
                break;
            case 4:
                t = 4;
                break;
            case 5:
                t = 5;
                break;
            case 6:
                t = 6;
                break;
            case 7:
                t = 7;
                break;
            case 8:
            case 9:
                t = 8;
                break;
            default:
                t = 0;
                break;
        }

        return t;
    }
}
