/*
 * Encodes which pinpad events to watch as four flag digits and decodes the event reply into a
 * SaidaComandoCheckEvent. The first character of the reply selects the event. For a magnetic
 * swipe, three tracks are sliced from the reply into a SaidaComandoGetCard.DadosCartao.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

public class CKEHelper {

    public static StringBuilder checkEventInputHelper(EntradaComandoCheckEvent value) {

        String pressTecla = "0";
        String passCard = "0";
        String cartInsertRemoved = "0";
        String cartCtls = "0";

        // For the ICC digit, later list items override earlier ones, so insertion followed by
        // removal yields "2"; events not in the list stay "0".
        for (EntradaComandoCheckEvent.Eventos item : value.obtemListaEventosVerificados()) {

            switch (item) {
                case VERIFICA_PRESSIONAMENTO_TECLAS:
                    pressTecla = "1";
                    break;
                case VERIFICA_PASSAGEM_CARTAO_MAGNETICO:
                    passCard = "1";
                    break;
                case VERIFICA_INSERCAO_ICC:
                    cartInsertRemoved = "1";
                    break;
                case VERIFICA_REMOCAO_ICC:
                    cartInsertRemoved = "2";
                    break;
                case VERIFICA_APROXIMACAO_CTLS:
                    cartCtls = "1";
                    break;
            }
        }

        // The digits are, in order, keys, magnetic swipe, ICC and contactless; e.g. keys plus
        // contactless gives "1001".
        return new StringBuilder().append(pressTecla).append(passCard).append(cartInsertRemoved)
                .append(cartCtls);
    }

    public static SaidaComandoCheckEvent checkEventOutputHelper(String read, SaidaComandoCheckEvent outValue) {

        int trilha1Size, trilha2Size, trilha3Size, start, end;
        String newRead;
        SaidaComandoCheckEvent checkEvent;
        SaidaComandoCheckEvent.EventoOcorrido td = null;

        // A null output object is replaced by a new one, so callers may pass null and use the
        // return value.
        if (outValue == null) {
            checkEvent = new SaidaComandoCheckEvent();
        } else {
            checkEvent = outValue;
        }

        int result = -1;

        // Any first character other than 1, 2 or 3 leaves result at -1, so no case runs and the
        // event is set to null.
        switch (read.substring(0, 1)) {
            case "1":
                result = 0;
                break;
            case "2":
                result = 1;
                break;
            case "3":
                result = 2;
                break;
        }

        switch (result) {
            case 0:

                td = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO;

                SaidaComandoGetCard card = new SaidaComandoGetCard();
                SaidaComandoGetCard.DadosCartao dadosCartao = card.new DadosCartao();

                // Characters 1 and 2 hold the track 1 length; e.g. "1" followed by "05ABCDE"
                // yields track 1 "ABCDE".
                newRead = read.substring(1, (3 + Integer.parseInt(read.substring(1, 3))));

                trilha1Size = Integer.parseInt(newRead.substring(0, 2));
                newRead = newRead.substring(2, (2 + trilha1Size));
                dadosCartao.informaTrilha1(newRead);

                // The track 2 length is two digits at offset 79 and the track 3 length is three
                // digits at offset 118. Both offsets are fixed on the full reply and do not depend
                // on track 1's length; a shorter reply makes substring throw.
                start = (79);
                end = (start + 2);

                trilha2Size = Integer.parseInt(read.substring(start, end));

                start = end;
                end = (start + trilha2Size);

                dadosCartao.informaTrilha2(read.substring(start, end));

                start = 118;
                end = start + 3;

                trilha3Size = Integer.parseInt(read.substring(start, end));

                start = end;
                end = end + trilha3Size;

                dadosCartao.informaTrilha3(read.substring(start, end));

                checkEvent.informaDadosCartao(dadosCartao);
                break;
            case 1:
                // Only '0' or '1' as the second character sets an ICC event; any other value
                // leaves it null.
                if (read.substring(1, 2).equals("0"))
                    td = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_REMOVIDO;
                if (read.substring(1, 2).equals("1"))
                    td = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO;
                break;
            case 2:
                if (read.substring(1, 2).equals("1"))
                    td = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_CTLS_DETECTADO;
                break;
        }
        // The event is written even when null, which replaces any earlier value on a reused output
        // object.
        checkEvent.informaEventoOcorrido(td);

        return checkEvent;
    }
}
