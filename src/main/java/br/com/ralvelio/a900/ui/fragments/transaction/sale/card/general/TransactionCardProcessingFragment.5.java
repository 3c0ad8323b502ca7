package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.printer.general.CardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import java.util.List;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private Context context;
    private FragmentActivity fragmentActivity;

    private Fragment fragment;

    private CardData cardData;

    private LinearLayout llMenuBc;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlPassword;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlPrinting;

    private TextView txtProcessingDetail;

    String encryptedPartCardNumber;
    private String track1;
    private String track2;
    private String track3;
    private String cardNumber;

    private boolean isMagneticStripeAllowed;
    private boolean isMagneticStripeRequestsPin;
    private boolean isMagneticStripeRequestsCvv;
    private boolean isMagneticStripeDisabled;

    private boolean isPrivateLabel;

    private boolean isContactlessTransaction;

    private boolean isContactlessReadingError;

    private boolean isContactlessWithoutPasswordAllowed;

    private long contactlessMaximumAmountWithoutPasswordGeneralParameters;

    int acquirerMasterKeyIndex;

    private String acquirerResponseCode;

    private byte[] aidContactlessFloorLimit;

    private double amount;

    private PinValidationType pinValidationType;

    private EntradaComandoOpen openCommand;

    private SaidaComandoGetCard retGetCard;
    private SaidaComandoGoOnChip retGoOnChip;

    AcessoFuncoesPinpad device;

    private boolean isHostCommunicationSuccess;

    private String messageErrorAdditional;

    private int retPrint = -1;

    private boolean canAbortOperation = true;

    private TextView txtTitle;

    private SendTransactionResponseData cardTransactionResponseData = null;
    private SendCardTransactionRequestData cardTransactionRequestData = null;

    private ParametersSingleton parameters;

    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    private PaymentMethod paymentMethod;

    private boolean isBrandPendingLastTransactionValidToUndoS(Brand brand) {
        return brand != Brand.PIX && brand != Brand.RALVELIO && brand != Brand.TECBAN_WITHDRAWAL && brand != Brand.GOOD_CARD && brand != Brand.TICKET_LOG;
    }

    private boolean isCaptureTypePendingLastTransactionValidToUndo(CaptureType captureType) {
        return captureType != CaptureType.PIX && captureType != CaptureType.TECBAN_WITHDRAWAL && captureType != CaptureType.CARD_QRCODE && captureType != CaptureType.DIGITAL_ACCOUNT && captureType != CaptureType.DIGITAL_ACCOUNT_QRCODE;
    }

    private void encryptCard(final String data, final boolean advice) {
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);

        if (this.openCommand == null) {
            Log.i("PinbankPaxA920", "Vai executar comando open.");
            this.openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());
            this.device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno ret) {
                    if (ret == CodigosRetorno.OK) {
                        callBcEncryptBuffer(data, advice);
                    } else {
                        Log.e("PinbankPaxA920", "Erro no comando Open: " + ret);
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } else {
            this.callBcEncryptBuffer(data, advice);
        }
    }

    /**
     * Finaliza transação cartao com chip.
     */
    private void finishTransactionProcessing() {
        TerminalHelper.beep(this.context);
        if (this.retGoOnChip == null || this.retGoOnChip.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE) {
            if (this.cardTransactionResponseData != null) {
                Log.i("PinbankPaxA920", "Transacao aprovada.");
                this.sendConfirmationToHost();
            } else {
                Log.e("PinbankPaxA920", "Transacao negada.");
                this.closeCommandAndShowResultDeclinedView(this.messageErrorAdditional, null);
            }
        } else {
            this.callBcFinishChipProcessing(this.isHostCommunicationSuccess ? EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_APROVADA : EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
        }
    }

    private List<BinProductCategory> getBinProductCategoriesPrivateLabel(CardData cardData) {
        long binProduct = Long.parseLong(cardData.getPan().substring(0, 10));
        BinProductHelper binProductHelper = new BinProductHelper(this.context);
        return binProductHelper.getBinProductCategories(binProduct);
    }

    /**
     * Oculta o teclado digital na tela.
     */
    private void hideKeyboard() {
        View view = this.fragmentActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void prepareAcquirerMasterKeyIndex() {
        if (this.isPrivateLabel || this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            this.acquirerMasterKeyIndex = 24;
        } else {
            try {
                this.acquirerMasterKeyIndex = getSdk().getSession(context).getAcquirerMasterKeyIndex();
            } catch (RalvelioSdkException t) {
                t.printStackTrace();
            }
        }
    }

    private void prepareTransactionAndSendToHost(final boolean advice) {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        this.txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

        if ((this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK || this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE) && this.isMagneticStripeRequestsCvv && this.cardData.getCvv() == null && this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL && this.pinValidationType == PinValidationType.PIN_NOT_CAPTURED) {
            new ManualEntryCardDialog(this.fragmentActivity, this.manualEntryDialogListener, true, false, false, this.cardData.getPan()).show();
        } else {
            if (this.parameters.getGeneralParameters(this.context).isEncryptCard() && this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                this.track1 = this.cardData.getTruncatedTrack1();
                this.track2 = this.cardData.getTruncatedTrack2();
                this.track3 = this.cardData.getTruncatedTrack3();
                this.cardNumber = this.cardData.getTruncatedPan();

                String panLast10 = this.cardData.getPan().substring(6, this.cardData.getPan().length());
                final String dataPanLast10Full = Utilities.STRINGS.padRight(panLast10, 'F', 16);

                encryptCard(dataPanLast10Full, advice);
            } else {
                this.track1 = this.cardData.getTrack1();
                this.track2 = this.cardData.getTrack2();
                this.track3 = this.cardData.getTrack3();
                this.cardNumber = this.cardData.getPan();
                this.encryptedPartCardNumber = null;

                this.sendTransactionToHost();
            }
        }
    }

    /**
     * Realiza impressão do cupom.
     */
    private void printReceipt() {
        this.canAbortOperation = false;

        this.rlProcessing.setVisibility(View.GONE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.VISIBLE);

        this.txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retPrint = CardSalePrinterReceiptHelper.printMerchantReceipt(context, cardData, cardTransactionRequestData, cardTransactionResponseData);
                } catch (Throwable t) {
                    t.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    private void processGetCardSuccess(SaidaComandoGetCard retGetCard) {
        try {
            this.rlProcessing.setVisibility(View.VISIBLE);
            this.rlGetCard.setVisibility(View.GONE);

            this.retGetCard = retGetCard;
            this.cardData = new CardData(this.context, retGetCard.obtemDadosCartao(), retGetCard.obtemTipoCartaoLido());
            Log.i("PinbankPaxA920", "Comando GetCard Ok: " + this.cardData);

            this.updateTransactionParametersFromProductParameters(this.cardData);

            if (!this.validateTransactionForProductParameters()) {
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                return;
            }

            if (CardHelper.isPrivateLabel(new BinProductHelper(this.context).getBinBrand(Long.parseLong(this.cardData.getPan().substring(0, 10))))) {
                Log.i("PinbankPaxA920", "Cartao private label da ticket nao autorizado a transacionar no fluxo padrao.");
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                return;
            }

            List<BinProductCategory> listaCategorias = getBinProductCategoriesPrivateLabel(this.cardData);

            //Obtem chave adquirente.
            prepareAcquirerMasterKeyIndex();

            if (this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL && (listaCategorias == null || !listaCategorias.contains(BinProductCategory.CARD_WITHDRAW))) {
                Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                return;
            }

            if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO) {
                TabelaAID aid = null;
                try {
                    if (retGetCard.obtemInformacaoTabelaAIDs() != null && retGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        SaidaComandoGetCard.InformacaoTabelaAID informacaoTabelaAID = retGetCard.obtemInformacaoTabelaAIDs().get(0);
                        int indiceTabelaAID = (Integer) informacaoTabelaAID.obtemListaRegistrosAID().getListaIndiceRegistro().get(0);
                        aid = ((TabelaAID) this.getSdk().getAidTables(this.context).get(indiceTabelaAID - 1));
                        this.cardData.setAidAccreditId(aid.obtemIdentificadorRedeCredenciadora());
                        this.cardData.setAidTableIndex(aid.obtemIndiceRegistroTabela());
                        this.cardData.setAidApplicationId(aid.obtemApplicationIdentifier());

                        Log.i("TESTE", "AID: " + new String(aid.obtemApplicationIdentifier()));

                        if (isContactlessReadingError || (this.acquirerResponseCode != null && this.acquirerResponseCode.equalsIgnoreCase("A0"))) {
                            this.cardData.setCaptureType(CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR);
                        }

                        this.aidContactlessFloorLimit = aid.obtemContactlessFloorLimit();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (aid == null) {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                } else if ((aid.obtemTipoAplicacaoCartao() == 0x02 && this.paymentMethod != PaymentMethod.DEBIT) || (aid.obtemTipoAplicacaoCartao() == 0x01 && this.paymentMethod == PaymentMethod.DEBIT)) {
                    this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                } else {
                    Log.i("PinbankPaxA920", "Cartao EMV.");
                    this.callBcGoOnChipProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                this.isContactlessTransaction = true;
                TabelaAID aid = null;
                try {
                    if (retGetCard.obtemInformacaoTabelaAIDs() != null && retGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        SaidaComandoGetCard.InformacaoTabelaAID informacaoTabelaAID = retGetCard.obtemInformacaoTabelaAIDs().get(0);
                        int indiceTabelaAID = (Integer) informacaoTabelaAID.obtemListaRegistrosAID().getListaIndiceRegistro().get(0);
                        aid = ((TabelaAID) this.getSdk().getAidTables(this.context).get(indiceTabelaAID - 1));
                        this.cardData.setAidAccreditId(aid.obtemIdentificadorRedeCredenciadora());
                        this.cardData.setAidTableIndex(aid.obtemIndiceRegistroTabela());
                        this.cardData.setAidApplicationId(aid.obtemApplicationIdentifier());
                        this.aidContactlessFloorLimit = aid.obtemContactlessFloorLimit();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (aid == null) {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                } else if ((aid.obtemTipoAplicacaoCartao() == 0x02 && this.paymentMethod != PaymentMethod.DEBIT) || (aid.obtemTipoAplicacaoCartao() == 0x01 && this.paymentMethod == PaymentMethod.DEBIT)) {
                    this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                } else {
                    Log.i("PinbankPaxA920", "Cartao EMV Contactless.");
                    this.callBcGoOnChipProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO) {
                this.isContactlessTransaction = true;
                if (this.isContactlessWithoutPasswordAllowed && ((long) (this.amount * 100)) <= this.contactlessMaximumAmountWithoutPasswordGeneralParameters) {
                    Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                    this.pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    this.checkLastTransactionToContinue(false);
                } else {
                    Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                    this.callBcGetPinProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO) {
                if (this.isMagneticStripeAllowed || this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
                    if (this.cardData.isEmvCard()) {
                        this.isMagneticStripeDisabled = true;
                        this.callBcGetCardDelayedProcessing(getString(R.string.ralvelio_a920_sdk_message_get_card_chip), R.drawable.ralvelio_a920_sdk_insert_card, 0);
                    } else {
                        if (this.cardData.isNeedPassword() || this.isMagneticStripeRequestsPin) {
                            Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                            this.callBcGetPinProcessing();
                        } else {
                            Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                            this.pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            this.checkLastTransactionToContinue(false);
                        }
                    }
                } else {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_magstripe_not_allowed), null);
                }
            } else {
                Log.e("PinbankPaxA920", "Tipo de cartao lido nao tratado: " + retGetCard.obtemTipoCartaoLido());
                this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
            }
        } catch (CardValidationException e) {
            this.closeCommandAndShowResultDeclinedView(e.getMessage(), null);
        }
    }

}
