/*
 * Converts finish-chip requests and replies. The input side returns a map with two strings. INPUT
 * holds the communication status, the acquirer response and length-prefixed EMV data, and TAGS_EMV
 * holds the length-prefixed tag list. The output side parses approval, EMV data and issuer script
 * results from the reply.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;

import java.util.HashMap;
import java.util.Map;

public class FNCHelper {

    public static Map<Inputs, String> finishChipInputHelper(EntradaComandoFinishChip value) {

        Map<Inputs, String> mIuput = new HashMap<>();

        StringBuilder in = new StringBuilder();

        // A result not listed in getCommStatus adds no character, which moves every later field
        // one position left.
        in.append(getCommStatus(value.obtemResultadoComunicacaoAdquirente()));
        in.append("0");
        in.append(value.obtemCodigoRespostaAdquirente());


        // EMV data is written as a three-digit byte count followed by its hex, e.g. bytes AB CD
        // give "002ABCD"; null or empty data gives "000".
        if (value.obtemDadosEMVRecebidos() != null && Utils.bytesToHex(value.obtemDadosEMVRecebidos()).length() > 0) {
            in.append(String.format("%03d", Utils.bytesToHex(value.obtemDadosEMVRecebidos()).length() / 2));
            in.append(Utils.bytesToHex(value.obtemDadosEMVRecebidos()));
        } else {
            in.append("000");
        }

        String strInput = in.append("000").toString();

        StringBuilder emv = new StringBuilder();

        // A null tag list gives "000"; otherwise half the array length, as three digits, comes
        // before the hex.
        if (value.obtemListaTagsEMV() != null) {
            emv.append(String.format("%03d", value.obtemListaTagsEMV().length / 2));
            emv.append(Utils.bytesToHex(value.obtemListaTagsEMV()));
        } else {
            emv.append("000");
        }

        String strEmv = emv.toString();

        mIuput.put(Inputs.INPUT, strInput.toString());
        mIuput.put(Inputs.TAGS_EMV, strEmv.toString());

        return mIuput;
    }

    private static String getCommStatus(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente) {

        String t = "";

        switch (resultadoComunicacaoAdquirente) {
            case TRANSACAO_APROVADA:
            case TRANSACAO_NEGADA:
                t = "0";
                break;
            case ERRO_COMUNICACAO:
                t = "1";
                break;
            default:
                t = "";
                break;
        }

        return t;
    }

    public static SaidaComandoFinishChip finishChipOutputHelper(String read, SaidaComandoFinishChip valueOut) {

        // The reply starts with a status character, where '0' means approved. Then come a
        // three-digit EMV length N, 2N hex characters, a two-digit script count M and 2M hex
        // characters. E.g. "0002AABB00" means approved, EMV bytes AABB and no script results.
        valueOut.informaTransacaoAprovada(read.charAt(0) == '0');

        int emvTagsSize = Integer.parseInt(read.substring(1, (1 + 3)));

        int start = 1 + 3;
        int end = start + (emvTagsSize * 2);

        // A zero length leaves the EMV data on the output object unchanged.
        if (emvTagsSize != 0)
            valueOut.informaDadosEMV(Utils.hexStringToByteArray(read.substring(start, end)));

        start = end;
        end = start + 2;

        int issuerScripts = Integer.parseInt(read.substring(start, end));

        if (issuerScripts != 0)
            valueOut.informaIssuerScriptsResults(Utils.hexStringToByteArray(read.substring(end, end + (issuerScripts * 2))));

        return valueOut;
    }
}
