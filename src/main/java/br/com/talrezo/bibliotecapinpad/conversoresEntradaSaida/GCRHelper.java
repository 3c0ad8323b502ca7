/*
 * Converts getCard domain objects to and from the fixed-width text exchanged with the pinpad.
 * getCardInputHelper builds the request by appending zero- or space-padded fields in a fixed
 * order. getCardOutputHelper slices a response at fixed character offsets and fills the
 * SaidaComandoGetCard passed in, which it also returns. parseDate and isInt are used here on the
 * response side. Every method is static and nothing is kept between calls.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Esta classe faz a conversao utilizada nos metodos que lidam com o comando
 * getCard
 */
public class GCRHelper {

    /**
     * Converte a classe de entrada do comando, para ser utilizada na
     * comunicacao
     *
     * @param cardInput Classe com a entrada do comando getCard
     * @return Saida do comando
     */
    public static String getCardInputHelper(EntradaComandoGetCard cardInput) {

        // Both formatters render the same Date in the JVM's default time zone, so date and hour
        // always describe one instant.
        DateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
        DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        Date data = cardInput.obtemDataHoraTransacao();

        // The "yy/MM/dd" pattern with its slashes removed leaves exactly six digits in
        // year-month-day order.
        String date = dateFormat.format(data);
        date = date.replace("/", "");

        // With the colons removed, a time of 14:05:09 becomes "140509", so date plus hour always
        // add twelve characters.
        String hour = hourFormat.format(data);
        hour = hour.replace(":", "");

        StringBuilder input = new StringBuilder();
        // Two digits with zero padding, e.g. index 4 gives "04"; a value of 100 or more gives
        // three digits and shifts every later field.
        input.append(String.format("%02d", cardInput.obtemIndiceAdquirente()));
        // Only the first application type is sent. The list must hold at least one element, since
        // get(0) runs before any check, and a null first element is written as "00".
        input.append(String.format("%02d",
                cardInput.obtemTipoAplicacao().get(0) != null ? cardInput
                        .obtemTipoAplicacao().get(0) : 0));
        // The amount is right-aligned in 12 characters and the spaces are turned into zeros, e.g.
        // 1500 gives "000000001500".
        input.append(String.format("%12d", cardInput.obtemValorTotal())
                .replace(" ", "0"));
        input.append(date);
        input.append(hour);
        // Here the padding stays as spaces, not zeros: a null timestamp becomes nine spaces
        // followed by "0".
        input.append(String.format("%10s",
                cardInput.obtemTimestamp() != null ? cardInput.obtemTimestamp()
                        : 0));
        // A null AID list and one whose acquirer-index list is empty both write the count "00"
        // with no entries.
        if (cardInput.obtemListaRegistrosAID() != null) {
            if (cardInput.obtemListaRegistrosAID().getListaIndiceAdquirente()
                    .size() > 0) {
                // The count comes from the acquirer-index list, but the loop runs over the
                // record-index list, so both lists need the same length for the count to match the
                // entries.
                input.append(String.format("%02d", cardInput
                        .obtemListaRegistrosAID().getListaIndiceAdquirente()
                        .size()));
                // Each entry is an acquirer index and a record index, two digits each; entries
                // (1,3) and (2,5) give "02" then "0103" then "0205".
                for (int iContador = 0; iContador < cardInput
                        .obtemListaRegistrosAID().getListaIndiceRegistro()
                        .size(); iContador++) {
                    input.append(String.format("%02d", cardInput
                            .obtemListaRegistrosAID()
                            .getListaIndiceAdquirente().get(iContador)));
                    input.append(String.format("%02d", cardInput
                            .obtemListaRegistrosAID().getListaIndiceRegistro()
                            .get(iContador)));
                }
            } else {
                input.append("00");
            }
        } else {
            input.append("00");
        }
        // The request ends with one flag character: "1" when contactless reading is allowed,
        // otherwise "0".
        input.append(cardInput.permiteCtls() ? "1" : "0");

        return input.toString();
    }

    /**
     * Converte a resposta do pinpad em uma classe saida de get card
     *
     * @param pinpadResponse String com a resposta do pinpad
     * @param cardOutput     Classe de saida do get card a ser utilizada
     * @return Classe com a saida do get card
     */
    public static SaidaComandoGetCard getCardOutputHelper(String pinpadResponse,
                                                          SaidaComandoGetCard cardOutput) {

        // Every field is read at a fixed offset, so the response must be at least 339 characters
        // long or substring throws StringIndexOutOfBoundsException. Positions between the ranges
        // below are not read.
        String cardReaderFlags = pinpadResponse.substring(0, 2);
        String lastChipStatus = pinpadResponse.substring(2, 3);
        String applicationType = pinpadResponse.substring(3, 5);
        String recordIndex = pinpadResponse.substring(5, 7);
        String recordNumber = pinpadResponse.substring(7, 9);
        // The track data and the masked PAN are trimmed. The cardholder name and application label
        // below keep any padding the pinpad sent.
        String trackData1 = pinpadResponse.substring(11, 87).trim();
        String trackData2 = pinpadResponse.substring(89, 126).trim();
        String trackData3 = pinpadResponse.substring(129, 233).trim();
        String maskedPan = pinpadResponse.substring(235, 254).trim();
        String panSqeuenceNumber = pinpadResponse.substring(254, 256);
        String applicationTag = pinpadResponse.substring(256, 272);
        String cardHolderName = pinpadResponse.substring(275, 301);
        String expirationDate = pinpadResponse.substring(301, 307);
        String countryCode = pinpadResponse.substring(336, 339);

        SaidaComandoGetCard.DadosCartao dadosCartao = cardOutput.new DadosCartao();

        SaidaComandoGetCard.TipoCartaoLido cardType = null;
        // Codes other than 0, 3, 5 and 6 leave cardType null, and that null is passed on to
        // cardOutput. Non-numeric flags throw NumberFormatException.
        switch (Integer.parseInt(cardReaderFlags)) {
            case 0:
                cardType = SaidaComandoGetCard.TipoCartaoLido.MAGNETICO;
                break;
            case 3:
                cardType = SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO;
                break;
            case 5:
                cardType = SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO;
                break;
            case 6:
                cardType = SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO;
                break;
        }

        SaidaComandoGetCard.StatusUltimaLeituraChip status = null;
        // Only 0, 1 and 2 are mapped; any other digit stores a null status.
        switch (Integer.parseInt(lastChipStatus)) {
            case 0:
                status = SaidaComandoGetCard.StatusUltimaLeituraChip.BEM_SUCEDIDA;
                break;
            case 1:
                status = SaidaComandoGetCard.StatusUltimaLeituraChip.ERRO_PASSIVEL_FALLBACK;
                break;
            case 2:
                status = SaidaComandoGetCard.StatusUltimaLeituraChip.APLICACAO_NAO_SUPORTADA;
                break;
        }
        cardOutput.informaTipoCartaoLido(cardType);
        cardOutput.informaStatusUltimaLeituraChip(status);

        // The result always holds exactly one AID entry: the application type plus a single record
        // pair built from the two-digit fields at offsets 5 and 7.
        SaidaComandoGetCard.InformacaoTabelaAID infoTabelaAID = new SaidaComandoGetCard.InformacaoTabelaAID();
        infoTabelaAID.informaTipoAplicacao(Integer.parseInt(applicationType));

        EntradaComandoGetCard.ListaRegistrosAID listaRegistros = new EntradaComandoGetCard.ListaRegistrosAID();
        listaRegistros.adicionaEntrada(Integer.parseInt(recordIndex),
                Integer.parseInt(recordNumber));
        infoTabelaAID.informaListaRegistrosAID(listaRegistros);

        List<SaidaComandoGetCard.InformacaoTabelaAID> information = new ArrayList<>();
        information.add(infoTabelaAID);
        cardOutput.informaInformacaoTabelaAIDs(information);

        cardOutput
                .informaStatusUltimaLeituraChip(status);

        // When this throws, cardOutput already carries the card type, status and AID list but no
        // DadosCartao, because the card data is only attached at the end.
        if (isInt(countryCode)) {
            dadosCartao.informaIssuerCountryCode(Integer.parseInt(countryCode));
        } else {
            throw new NumberFormatException();
        }
        dadosCartao.informaNomeAplicacao(applicationTag);
        dadosCartao.informaNomePortador(cardHolderName);
        dadosCartao.informaPan(maskedPan);
        // A PAN sequence number that is not two digits throws NumberFormatException here, also
        // before the card data is attached.
        dadosCartao.informaPanSequenceNumber(Integer
                .parseInt(panSqeuenceNumber));
        dadosCartao.informaTrilha1(trackData1);
        dadosCartao.informaTrilha2(trackData2);
        dadosCartao.informaTrilha3(trackData3);

        try {
            // The six expiry digits are read as year, month and day, then reordered into
            // day/month/year to match the "dd/MM/yy" pattern.
            String aa = expirationDate.substring(0, 2);
            String mm = expirationDate.substring(2, 4);
            String dd = expirationDate.substring(4, 6);
            String date = dd + "/" + mm + "/" + aa;
            dadosCartao.informaDataVencimento(parseDate(date, "dd/MM/yy"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cardOutput.informaDadosCartao(dadosCartao);
        return cardOutput;
    }

    /**
     * Metodo utilizado para converter uma data do tipo {@link String} para um
     * do tipo {@link Date}
     *
     * @param date   Data no tipo {@link String}
     * @param format Formato de conversao. ex: dd/MM/yy
     * @return Date Data convertida
     * @throws ParseException erros de conversao de data.
     */
    private static Date parseDate(String date, String format)
            throws ParseException {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers.
        return new SimpleDateFormat(format).parse(date);
    }

    /**
     * ver {@link Integer#parseInt(String)}.
     *
     * @param str string para converter para inteiro
     * @return true se for possivel ser convertida
     */
    static boolean isInt(String str) {
        // A '-' is skipped only at index 0, and any other character must pass Character.isDigit.
        // For example, "076" gives true and "07A" gives false; an empty string or a lone "-" also
        // gives true.
        for (int i = 0; i < str.length(); i++) {
            if (i == 0 && str.charAt(i) == '-')
                continue;
            if (Character.isDigit(str.charAt(i)) == false)
                return false;
        }
        return true;
    }
}
