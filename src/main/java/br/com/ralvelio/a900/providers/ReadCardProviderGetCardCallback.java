/*
 * Handles the outcome of the pinpad get-card command for a ReadCardProvider. In most cases it ends
 * in one closing call on the provider: card-read success, an error, or a chip-fallback reading
 * error. On success it stores the raw result in CardTransactionSingleton, resolves the matched AID
 * table entry, builds CardData, and for EMV cards of two brands attaches a proprietary card group
 * identifier. On expired tables it makes one reload attempt and passes itself to
 * ReadCardProviderTableLoadCallback, guarded by the provider's expiredTablesLoaded flag. A
 * cancelled read that ends in an internal error makes no call at all.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.util.Log;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.IIccTicketLogHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

/**
 * Callback passed to the pinpad get-card command. It reads and reports through the provider's
 * flags and close methods, and carries the context needed for AID tables, BIN lookup and card
 * group lookup.
 */
class ReadCardProviderGetCardCallback implements EntradaComandoGetCard.GetCardCallback {

    /**
     * Provider whose state this callback reads (expiredTablesLoaded, operationCancelled,
     * isMagneticStripeAllowedForEmvChipCard, device) and whose close methods end the read.
     */
    final ReadCardProvider provider;
    final Context context;

    ReadCardProviderGetCardCallback(ReadCardProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void comandoGetCardEncerrado(SaidaComandoGetCard saidaGetCard) {

        try {
            if (saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                // Obter dados do cartão
                CardTransactionSingleton.getInstance().setGetCardCommandResult(saidaGetCard);

                // These defaults of -1 and null go unchanged into CardData when the result has no
                // AID information or the table lookup fails.
                int hostNetworkAcquirerId = -1;
                int aidParameterTableIdentifier = -1;
                byte[] aid = null;

                // Any failure here, such as an empty registry index list or an out-of-range index,
                // is only printed, so card reading goes on with the defaults.
                try {
                    if (saidaGetCard.obtemInformacaoTabelaAIDs() != null && saidaGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        // Takes the first registry index of the first AID info entry; it is
                        // one-based, so the next line subtracts one, e.g. index 3 selects element
                        // 2 of the SDK's AID table list.
                        int aidIndex = saidaGetCard.obtemInformacaoTabelaAIDs().get(0).obtemListaRegistrosAID().getListaIndiceRegistro().get(0);
                        TabelaAID ta = RalvelioSdk.getInstance().getAidTables(context).get(aidIndex - 1);
                        hostNetworkAcquirerId = ta.obtemIdentificadorRedeCredenciadora();
                        aidParameterTableIdentifier = ta.obtemIndiceRegistroTabela();
                        aid = ta.obtemApplicationIdentifier();
                        Log.i("TESTE", "AID: " + new String(ta.obtemApplicationIdentifier()));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // CardData is built for every OK result, magnetic or chip, before any brand or
                // stripe check.
                CardData cardData = new CardData(context, saidaGetCard.obtemDadosCartao(), saidaGetCard.obtemTipoCartaoLido(), hostNetworkAcquirerId, aidParameterTableIdentifier, aid);

                if (saidaGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO ||
                        saidaGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                    // The brand is looked up from the first 10 PAN digits parsed as a long; a PAN
                    // shorter than 10 characters throws here and the outer catch reports
                    // INTERNAL_ERROR.
                    Brand brand = new BinProductHelper(context).getBinBrand(Long.parseLong(cardData.getPan().substring(0, 10)));
                    if (brand == Brand.TICKET_LOG || brand == Brand.GOOD_CARD) {
                        // aid may still be null here if the AID table lookup above failed.
                        String cardGroup = IIccTicketLogHelper.getTicketLogCardGroupIdentifierFromEmvCard(context, aid);
                        if (cardGroup != null) {
                            cardData.setProprietaryCardGroupIdentifier(cardGroup);
                        }
                    }
                }

                // Product parameters are updated from the PAN before the stripe check, so they
                // change even when the read is then rejected.
                provider.updateTransactionParametersFromProductParameter(cardData.getPan());
                // A stripe read of a card that CardData reports as EMV is rejected unless the
                // provider allows stripe on chip cards; otherwise the card data is delivered as a
                // success.
                if ((saidaGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO ||
                        saidaGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO) && cardData.isEmvCard() && !provider.isMagneticStripeAllowedForEmvChipCard)
                    provider.closeAndCallError(Error.ERROR_CARD_WITH_CHIP, "Transação com tarja não permitida, cartão com chip.");
                else
                    provider.closeAndCallCardDataReadingSuccess(cardData);
            } else if (saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                // Verficar se o processo já tentou carregar as tabelas novamente
                if (provider.expiredTablesLoaded) {
                    // Tables already reloaded once in this flow and still expired: report the
                    // error and return, so reloads cannot repeat without end.
                    provider.closeAndCallError(Error.ERROR_READING_CARD_DATA, BcErrorDescriptionHelper.getErrorDescription(saidaGetCard.obtemResultadoOperacao()));
                    return;
                }

                // Carregar tabelas
                try {
                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));
                    // Builds the table load from the SDK's acquirer index, tables version, AID and
                    // CAPK tables; the last argument is passed as null.
                    EntradaComandoTableLoad comandoTableLoad = new EntradaComandoTableLoad(
                            RalvelioSdk.getInstance().getAcquirerIdIndex(context),
                            RalvelioSdk.getInstance().getTablesVersion(context),
                            RalvelioSdk.getInstance().getAidTables(context),
                            RalvelioSdk.getInstance().getCapkTables(context),
                            null);

                    // Processing goes on in ReadCardProviderTableLoadCallback, which receives this
                    // callback, so no closing call is made here on this path.
                    provider.device.tableLoad(comandoTableLoad, new ReadCardProviderTableLoadCallback(this));
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Erro ao carregar as tabelas
                    provider.closeAndCallError(Error.ERROR_READING_CARD_DATA, BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS));
                }
            } else if (saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO
                    || saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO
                    || saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_COM_PROBLEMAS) {
                // Mute, application-less or faulty chip cards are reported as a CHIP_FALLBACK
                // reading error rather than a generic error.
                provider.closeAndCallCardReadingError(CardReadingErrorType.CHIP_FALLBACK);
            } else {
                // Foi cancelado a leitura do cartão?
                if (provider.operationCancelled && saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                    // Não chama nenhum método de erro.
                    return;
                }

                // Reached only when the read was not cancelled or the result is not an internal
                // error.
                if (saidaGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_INVALIDADO) {
                    provider.closeAndCallError(Error.ERROR_READING_CARD_DATA, "Cartão invalidado.");
                } else {
                    provider.closeAndCallError(Error.ERROR_READING_CARD_DATA, "Erro na leitura dos dados do cartão.");
                }
            }
        } catch (CardValidationException e) {
            // A CardValidationException thrown anywhere in the block above has its own message
            // passed to the provider as-is.
            provider.closeAndCallError(Error.ERROR_READING_CARD_DATA, e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            // Any other failure, including a short PAN or a failed table load setup outside its
            // inner catch, ends as INTERNAL_ERROR with a fixed message.
            provider.closeAndCallError(Error.INTERNAL_ERROR, "Erro na leitura dos dados do cartão.");
        }
    }
}
