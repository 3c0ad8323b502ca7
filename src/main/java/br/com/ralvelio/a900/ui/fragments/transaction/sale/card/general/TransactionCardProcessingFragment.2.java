package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryEncryptionType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.EmvHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoTerminal;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private EntradaComandoOpen openCommand;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlPassword;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlGetCard;
    private LinearLayout llMenuBc;
    private RelativeLayout rlPrinting;
    private TextView txtGetCardText;
    private TextView txtTitle;
    private ImageView imageViewCardReadingAction;
    private Button btnManualTransaction;


    private String messageErrorAdditional;

    private String issuerEmvResponseData;
    private String acquirerResponseCode;

    private boolean undoSent;
    private boolean successFinishChip;

    private boolean isGetCardSecondAttempt;
    private Brand brand;
    int acquirerMasterKeyIndex;
    private SaidaComandoFinishChip retFinishChip;
    private CardData cardData;
    private android.content.Context context;
    private Fragment fragment;
    AcessoFuncoesPinpad device;
    private SendTransactionResponseData cardTransactionResponseData = null;

    private void callBcEncryptBuffer(final String data, final boolean successFinishShip) {
        try {
            final EncryptionKey encryptionKey = EncryptionKeyHelper.getByTypeAndIndex(context, EncryptionKeyType.CARD_DATA, AcquirerLogicalIndex.fromValue(acquirerMasterKeyIndex), TerminalLibraryEncryptionType.TRIPLE_DES, acquirerMasterKeyIndex);

            if (encryptionKey == null) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_key_not_found), null);
                return;
            }

            // The hex data is encrypted in two steps: the first 16 characters here, the rest in the callback
            final String dataHex = HexUtil.byteArrayToHex(data.getBytes());
            final String dataToEncryptHalf1 = dataHex.substring(0, 16);
            final String dataToEncryptHalf2 = dataHex.substring(16);

            EntradaComandoEncryptBuffer.Builder comandoEncrypt = new EntradaComandoEncryptBuffer.Builder(dataToEncryptHalf1.getBytes(), ModoCriptografia.MK_WK_3DES, acquirerMasterKeyIndex);
            comandoEncrypt.informaWorkingKey(encryptionKey.getKey().getBytes());

            device.encryptBuffer(comandoEncrypt.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                @Override
                public void comandoEncryptBufferEncerrado(SaidaComandoTerminal saidaComando) {
                    final EntradaComandoEncryptBuffer.Builder comandoEncrypt1 = new EntradaComandoEncryptBuffer.Builder(dataToEncryptHalf2.getBytes(), ModoCriptografia.MK_WK_3DES, acquirerMasterKeyIndex);
                    comandoEncrypt1.informaWorkingKey(encryptionKey.getKey().getBytes());
                    device.encryptBuffer(comandoEncrypt1.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                        @Override
                        public void comandoEncryptBufferEncerrado(SaidaComandoTerminal saidaComando) {
                            try {
                                String magneticStripeField55;

                                if (cardData.getCaptureType() != CaptureType.MAGNETIC_STRIPE && cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                                    int emvTagsSize = retFinishChip.obtemDadosEMV() == null ? 0 : retFinishChip.obtemDadosEMV().length;
                                    int emvTagsSizeField55 = emvTagsSize + (saidaComando.obtemDadosEncriptados().length() - 2) / 2 + 8;
                                    String magneticStripeField55Length = String.format("%02X%02X", (byte) (emvTagsSizeField55 >> 8 & 0x00FF), (byte) (emvTagsSizeField55 & 0x00FF));
                                    magneticStripeField55Length = TextUtils.concat(magneticStripeField55Length, String.format("%04X", emvTagsSize)).toString().toUpperCase();
                                    magneticStripeField55 = magneticStripeField55Length;

                                    if (retFinishChip.obtemDadosEMV() == null) {
                                        magneticStripeField55 = TextUtils.concat(magneticStripeField55, saidaComando.obtemDadosEncriptados()).toString().toUpperCase();
                                    } else {
                                        magneticStripeField55 = TextUtils.concat(magneticStripeField55, HexUtil.byteArrayToHex(retFinishChip.obtemDadosEMV()), saidaComando.obtemDadosEncriptados()).toString().toUpperCase();
                                    }

                                    carregaInformacoesAdicionaisSkimmingEncerrado(magneticStripeField55, successFinishShip);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                            }
                        }
                    });
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    private void callBcFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacao) {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            final String finish;

            if (undoSent) {
                finish = "Z3";
            } else {
                if (this.cardTransactionResponseData != null) {
                    finish = "00";
                } else {
                    if (brand == Brand.AMEX) {
                        String issuerAuthenticationData;
                        try {
                            issuerAuthenticationData = EmvHelper.getIssuerAuthenticationData(issuerEmvResponseData);
                        } catch (Throwable e) {
                            issuerAuthenticationData = null;
                        }
                        if ((issuerAuthenticationData != null) && (issuerAuthenticationData.length() == 20)) {
                            finish = HexUtil.hexToAscii(issuerAuthenticationData.substring(issuerAuthenticationData.length() - 4));
                        } else {
                            finish = acquirerResponseCode != null ? acquirerResponseCode : "05";
                        }
                    } else {
                        finish = acquirerResponseCode != null ? acquirerResponseCode : "05";
                    }
                }
            }

            EntradaComandoFinishChip entradaComandoFinishChip = new EntradaComandoFinishChip(resultadoComunicacao, finish);
            if (issuerEmvResponseData != null)
                entradaComandoFinishChip.informaDadosEMVRecebidos(issuerEmvResponseData.getBytes());
            entradaComandoFinishChip.informaListaTagsEMV(EmvTagsHelper.getSecondGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes());

            device.finishChip(entradaComandoFinishChip, new EntradaComandoFinishChip.FinishChipCallback() {
                @Override
                public void comandoFinishChipEncerrado(SaidaComandoFinishChip retorno) {
                    retFinishChip = retorno;
                    successFinishChip = retorno.transacaoAprovada();

                    if (undoSent) {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                        if ((cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP) && (cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                            callBcRemoveCardProcessing(false);
                        } else {
                            closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                        }
                        return;
                    }

                    if ((retorno.obtemResultadoOperacao() == CodigosRetorno.OK) && successFinishChip && (cardTransactionResponseData != null)) {
                        sendConfirmationToHost();
                        return;
                    }

                    if (cardTransactionResponseData != null) {
                        String issuerEmvData;
                        if (retorno.obtemDadosEMV() != null) {
                            issuerEmvData = HexUtil.byteArrayToHex(retorno.obtemDadosEMV());
                        } else {
                            issuerEmvData = null;
                        }
                        sendUndoToHost(issuerEmvData);
                        return;
                    }

                    if (messageErrorAdditional == null) {
                        messageErrorAdditional = BcErrorDescriptionHelper.getErrorDescription(retorno.obtemResultadoOperacao());
                    }

                    if ((cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP) && (cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                        callBcRemoveCardProcessing(false);
                    } else {
                        closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    private void callBcGetCardDelayedProcessing(final String messageCardEntry, final int idImageViewCardReadingAction, final long delayedMilliseconds) {
        EntradaComandoClose entradaComandoClose;

        entradaComandoClose = new EntradaComandoClose() {
            @Override
            public void comandoCloseEncerrado() {
                openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());

                device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                    @Override
                    public void comandoOpenEncerrado(CodigosRetorno codigosRetorno) {
                        if (codigosRetorno == CodigosRetorno.OK) {
                            isGetCardSecondAttempt = true;

                            rlProcessing.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.VISIBLE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);

                            txtGetCardText.setText(messageCardEntry);
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                            imageViewCardReadingAction.setImageResource(idImageViewCardReadingAction);
                            btnManualTransaction.setVisibility(View.GONE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callBcGetCardProcessing();
                                }
                            }, delayedMilliseconds);
                        } else {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            }
        };
        device.close(entradaComandoClose);
    }

}
