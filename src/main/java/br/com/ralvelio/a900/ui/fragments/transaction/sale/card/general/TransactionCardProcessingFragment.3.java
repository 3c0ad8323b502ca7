package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.GetCardTextHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Drives the card-reading and PIN-entry steps of a sale: the get-card and
 * get-PIN commands, their callbacks and the screen state they switch between.
 */
public class TransactionCardProcessingFragment extends RalvelioFragment {

    private Fragment fragment;
    AcessoFuncoesPinpad device;
    private Context context;
    private CardData cardData;
    private SaidaComandoGetPin retGetPin;
    private PaymentMethod paymentMethod;
    private PinValidationType pinValidationType;
    private double amount;
    private String ksn;
    private String pinCriptografado;

    private boolean isMagneticFallbackAllowed;
    private boolean needInitiateKeyboardListener;
    private boolean isMagneticStripeDisabled;
    private boolean isContactlessAllowed;
    private boolean isContactlessTransaction;
    private boolean isContactlessReadingError;

    private boolean isGetCardSecondAttempt;
    private boolean expiredTablesLoaded;
    private boolean operationCancelled;
    private boolean manualTransaction;
    private boolean bcCallStarted;

    private LinearLayout llMenuBc;

    private TextView txtProcessingDetail;
    private TextView txtGetCardText;
    private ImageView imageViewCardReadingAction;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlPrinting;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlPassword;
    private RelativeLayout rlProcessing;

    // BC PinPad variables
    int acquirerMasterKeyIndex;

    private void callBcGetCardProcessing() {
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));
        
        if (!isGetCardSecondAttempt) {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            if (!isMagneticStripeDisabled) {
                if (!isContactlessAllowed && !isContactlessTransaction) {
                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                } else {
                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
                }
                
                if (isContactlessReadingError) {
                    txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_contactless_reading_error));
                } else if (isContactlessAllowed) {
                    txtGetCardText.setText(GetCardTextHelper.buildGetCardContactlessText(context));
                } else {
                    txtGetCardText.setText(GetCardTextHelper.buildGetCardText(context));
                }
            }
        }

        try {
            PPCompDevice.getPPCompAndroid().PP_SetMagStripe("0");
            bcCallStarted = true;
            
            EntradaComandoGetCard.Builder getCardBuilder = new EntradaComandoGetCard.Builder(new Date());
            getCardBuilder.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            getCardBuilder.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
            getCardBuilder.informaTimestamp(getSdk().getTablesVersion(context));

            if ((isContactlessAllowed || isContactlessTransaction) && !isMagneticStripeDisabled) {
                getCardBuilder.informaPermiteCtls(true);
            } else {
                getCardBuilder.informaPermiteCtls(false);
            }

            List<Integer> applicationType = new ArrayList<>();
            if (paymentMethod == PaymentMethod.DEBIT) {
                applicationType.add(2);
            } else {
                applicationType.add(1);
            }
            getCardBuilder.informaTipoAplicacao(applicationType);

            Log.i("TablesDate - Get Card", getSdk().getTablesVersion(context));
            
            device.getCard(getCardBuilder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard retGetCard) {
                    bcCallStarted = false;
                    
                    try {
                        if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            processGetCardSuccess(retGetCard);
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            if (!expiredTablesLoaded) {
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlPassword.setVisibility(View.GONE);
                                rlRemoveCard.setVisibility(View.GONE);
                                rlGetCard.setVisibility(View.GONE);
                                llMenuBc.setVisibility(View.GONE);
                                rlPrinting.setVisibility(View.GONE);
                                txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));

                                try {
                                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));

                                    EntradaComandoTableLoad tableLoadData = new EntradaComandoTableLoad(
                                            RalvelioSdk.getInstance().getAcquirerIdIndex(context),
                                            RalvelioSdk.getInstance().getTablesVersion(context),
                                            RalvelioSdk.getInstance().getAidTables(context),
                                            RalvelioSdk.getInstance().getCapkTables(context),
                                            null);

                                    device.tableLoad(tableLoadData, new EntradaComandoTableLoad.TableLoadCallback() {
                                        @Override
                                        public void comandoTableLoadEncerrado(CodigosRetorno resultadoOperacao) {
                                            expiredTablesLoaded = true;
                                            
                                            if (resultadoOperacao == CodigosRetorno.OK) {
                                                callBcGetCardProcessing();
                                            } else {
                                                closeCommandAndShowResultDeclinedView(
                                                        BcErrorDescriptionHelper.getErrorDescription(resultadoOperacao), null);
                                            }
                                        }
                                    });
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                    closeCommandAndShowResultDeclinedView(
                                            BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                }
                            } else {
                                closeCommandAndShowResultDeclinedView(
                                        BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                            
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            
                            if (isMagneticFallbackAllowed && paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                                callBcCheckEventFallback();
                            } else {
                                closeCommandAndShowResultDeclinedView(
                                        BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_SEM_APLICACAO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_COM_PROBLEMAS
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CTLSS
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_MUDA_INTERFACE) {
                            
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            
                            isContactlessAllowed = false;
                            isContactlessTransaction = false;
                            isContactlessReadingError = true;
                            callBcGetCardProcessing();
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_DISPOSITIVO_EXTERNO) {
                            Log.e("PinbankPaxA920", "Requer autenticacao em dispositivo externo: " + retGetCard.obtemResultadoOperacao());
                            callBcGetCardDelayedProcessing(
                                    getString(R.string.ralvelio_a920_sdk_message_get_card_external_device),
                                    R.drawable.ralvelio_a920_sdk_insert_contactless, 5000);
                        } else if (operationCancelled && retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            operationCancelled = false;
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
                        } else if (manualTransaction) {
                            return;
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
            Log.i("PinbankPaxA920", "Get Card iniciado.");
        } catch (Throwable th) {
            th.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    private void callBcGetPinProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            bcCallStarted = true;
            
            EntradaComandoGetPin getPinData = new EntradaComandoGetPin(
                    ModoCriptografia.DUKPT_3DES,
                    acquirerMasterKeyIndex,
                    "00000000000000000000000000000000".getBytes(),
                    cardData.getPan(),
                    "");
            
            needInitiateKeyboardListener = true;
            device.getPin(getPinData, new EntradaComandoGetPin.GetPinCallback() {
                @Override
                public void comandoGetPinEncerrado(SaidaComandoGetPin retGetPin) {
                    bcCallStarted = false;
                    
                    try {
                        if (retGetPin.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            TransactionCardProcessingFragment.this.retGetPin = retGetPin;

                            if (retGetPin.obtemKSN() != null) {
                                ksn = new String(retGetPin.obtemKSN());
                            }

                            pinCriptografado = new String(retGetPin.obtemPinCriptografado());
                            Log.i("PinbankPaxA920", "Comando GetPin Ok.");
                            
                            pinValidationType = PinValidationType.ONLINE_VALIDATION;
                            checkLastTransactionToContinue(false);
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetPin: " + retGetPin.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(retGetPin.obtemResultadoOperacao()), null);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

}
