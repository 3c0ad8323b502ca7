package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;

/**
 * Esta classe faz a conversao utilizada nos metodos que lidam com o comando
 * getPin
 */
public class GPNHelper {

    /**
     * Metodo para converter o input do get PIN para ser enviado ao pinpad
     *
     * @param getPinInput Classe com a entrada da funcao get PIN
     * @return Todas as informacoes da classe de entrada concatenadas no formato
     * aceito pelo pinpad
     */
    public static StringBuilder getPinInputHelper(EntradaComandoGetPin getPinInput) {
        // The enum ordinal is the value sent, so reordering its constants changes what the pinpad
        // receives. It is only one character while the ordinal is below 10.
        String method = Integer.toString(getPinInput.obtemModoCriptografia().ordinal());
        String keyIndex = String.format("%02d", getPinInput.obtemIndiceChave());
        // This is left-padded with spaces to 32 characters; a 16-byte key fills it exactly.
        String workingKey = String.format("%32s", Utils.bytesToHex(getPinInput
                .obtemWorkingKey()));
        // The size is not zero-padded, so a PAN shorter than 10 digits gives a one-character size.
        String panSize = Integer.toString(getPinInput.obtemPan().length());
        // This is right-padded with spaces to 19 characters; a longer PAN is not cut.
        String pan = String.format("%-19s", getPinInput.obtemPan());
        String pinMessage = getPinInput.obtemMensagemPin();
        StringBuilder input;

        // The message is cut or space-padded to exactly 32 characters. A null message throws.
        if (pinMessage.length() > 32) {
            pinMessage = pinMessage.substring(0, 32);
        } else if (pinMessage.length() < 32) {
            pinMessage = String.format("%-32s", pinMessage);
        }
        String message1 = pinMessage;
        String type = "12".toUpperCase();
        String minDigit = String.format("%02d", 4);
        input = new StringBuilder();
        input = input.append(method).append(keyIndex).append(workingKey).append(panSize).append(pan).append("1").append(minDigit).append(type).append(message1);
        return input;
    }

    /**
     * Metodo para popular a classe de saida do get PIN
     *
     * @param pinpadResponse String com a resposta do pinpad
     * @param getPinOutput   Classe de saida do get PIN
     * @return Classe de saida do get PIN com os campos preenchidos
     */
    public static SaidaComandoGetPin getPinOutputHelper(String pinpadResponse,
                                                        SaidaComandoGetPin getPinOutput) {

        // The response needs at least 36 characters: 16 hex for the 8-byte PIN block, then 20 for
        // the 10-byte KSN.
        getPinOutput.informaPinCriptografado(Utils
                .hexStringToByteArray(pinpadResponse.substring(0, 16)));
        getPinOutput.informaKSN(Utils.hexStringToByteArray(pinpadResponse
                .substring(16, 36)));

        return getPinOutput;
    }
}
