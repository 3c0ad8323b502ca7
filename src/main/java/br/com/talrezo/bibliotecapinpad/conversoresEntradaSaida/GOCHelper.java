package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import java.util.HashMap;
import java.util.Map;

/**
 * Esta classe faz a conversao utilizada nos metodos que lidam com o comando
 * goOnChip
 */
public class GOCHelper {

    /**
     * This field is static and rewritten by every goOnChipInputHelper call, so for all callers it
     * holds only the tag list of the most recent call.
     */
    private static String tagsEMV;

    public static String getTagsEMV() {
        return tagsEMV;
    }

    /**
     * Metodo utilizado para converter a classe de entrada do GoOnChip para
     * poder ser enviada ao pinpad
     *
     * @param goOnChipInput Classe de entrada do GOC
     * @return Mapa com a entrada do GOC e a lista de tags EMV em String
     */
    public static Map<Inputs, String> goOnChipInputHelper(
            EntradaComandoGoOnChip goOnChipInput) {
        // The map holds the command string under INPUT and the EMV tag list under TAGS_EMV.
        Map<Inputs, String> goOnChip = new HashMap<>();
        StringBuilder input = new StringBuilder();
        // Each amount becomes 12 zero-padded digits.
        input.append(String
                .format("%012d", goOnChipInput.obtemValorTotal()));
        input.append(String.format("%012d", goOnChipInput.obtemValorTroco()));
        input.append(goOnChipInput.panNaListaExcecao() ? "1" : "0");
        input.append(goOnChipInput.forcaTransacaoOnline() ? "1" : "0");
        input.append("1");
        input.append(Utils.obtemModoCriptografia(goOnChipInput
                .obtemModoCriptografia()));
        input.append(String.format("%02d", goOnChipInput.obtemIndiceChave()));
        input.append("00000000000000000000000000000000");

        input.append(goOnChipInput.obtemParametrosTerminalRiskManagement() != null ? "1"
                : "0");
        if (goOnChipInput.obtemParametrosTerminalRiskManagement() != null) {
            input.append(String.format(
                    "%4s",
                    Utils.bytesToHex(goOnChipInput
                            .obtemParametrosTerminalRiskManagement()
                            .obtemTerminalFloorLimit()).replace(' ', '0')));
            input.append(String.format(
                    "%02d",
                    goOnChipInput.obtemParametrosTerminalRiskManagement()
                            .obtemTargetPercentage()));
            input.append(String.format(
                    "%4s",
                    Utils.bytesToHex(
                            goOnChipInput
                                    .obtemParametrosTerminalRiskManagement()
                                    .obtemThresholdValue()).replace(' ', '0')));
            input.append(String.format(
                    "%02d",
                    goOnChipInput.obtemParametrosTerminalRiskManagement()
                            .obtemMaxTargetPercentage()));
        } else {
            input.append("00000000000000000000");
        }
        input.append("000");
        if (goOnChipInput.obtemListaTagsEMV() != null) {
            // This writes a three-digit count equal to half the array length, then the array as
            // hex. A 6-byte array yields 003 followed by 12 hex characters. A null list gives 000.
            tagsEMV = (String.format("%03d", goOnChipInput.obtemListaTagsEMV().length/2) + Utils.bytesToHex(goOnChipInput.obtemListaTagsEMV()));
        } else {
            tagsEMV = ("000");
        }


        goOnChip.put(Inputs.INPUT, input.toString());
        goOnChip.put(Inputs.TAGS_EMV, tagsEMV.toString());

        return goOnChip;
    }

    /**
     * Metodo utilizado para popular a classe de resultados de GOC a partir da
     * resposta do pinpad
     *
     * @param pinpadResponse String com a resposta do comando goChip
     * @param goOnChipResponse Classe de resultados a ser utilizada
     * @return Saida do comando goChip
     */
    public static SaidaComandoGoOnChip goOnChipResp(String pinpadResponse,
                                                    SaidaComandoGoOnChip goOnChipResponse) {

        // A response under 46 characters returns null rather than the passed object.
        if (pinpadResponse == null || pinpadResponse.length() == 0
                || pinpadResponse.length() < 46) {
            return null;
        }

        goOnChipResponse.informaResultadoProcessamentoEMV(getDecision(pinpadResponse
                .charAt(0)));
        goOnChipResponse.informaDeveColetarAssinatura((pinpadResponse.charAt(1) == '1'));
        // Character 5 sets the online or not-captured mode first. Character 2 equal to 1 then
        // overrides it, so offline verification wins when both are set.
        if (pinpadResponse.charAt(5) == '1') {
            goOnChipResponse
                    .informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE);
        } else {
            goOnChipResponse
                    .informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO);
        }
        if (pinpadResponse.charAt(2) == '1') {
            goOnChipResponse
                    .informaModoCapturaPIN(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE);
        }
        // Sixteen hex characters give an 8-byte PIN block, and the next twenty give a 10-byte KSN.
        goOnChipResponse
                .informaPinCriptografado(Utils.hexStringToByteArray(pinpadResponse
                        .substring(6, 22)));
        goOnChipResponse.informaKsn(Utils.hexStringToByteArray(pinpadResponse
                .substring(22, 42)));
        // The EMV data length at 42 to 45 counts bytes. The data starts at 45 with two hex
        // characters per byte, so a length of 100 reads characters 45 to 245, and a shorter
        // response throws.
        int emvDataSize = Integer
                .parseInt((pinpadResponse.substring(42, 45)));
        if (emvDataSize != 0) {
            goOnChipResponse
                    .informaDadosEMV(Utils.hexStringToByteArray(pinpadResponse
                            .substring(35 + 10,
                                    35 + 10 + (emvDataSize * 2))));
        }
        return goOnChipResponse;
    }

    /**
     * Metodo utilizado para converter o resultado recebido do pinpad para o
     * enum {@link SaidaComandoGoOnChip.ResultadoProcessamentoEMV}
     *
     * @param positiveDecision Caractere com a decisao retornada pelo pinpad
     * @return Decisao em formato enum
     */
    private static SaidaComandoGoOnChip.ResultadoProcessamentoEMV getDecision(
            char positiveDecision) {
        SaidaComandoGoOnChip.ResultadoProcessamentoEMV result;
        // Any code other than 0, 1 or 2 yields null.
        switch (positiveDecision) {
            case '0':
                result = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_APROVADA_OFFLINE;
                break;
            case '1':
                result = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE;
                break;
            case '2':
                result = SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_REQUER_APROVACAO_ONLINE;
                break;
            default:
                result = null;
        }
        return result;
    }
}
