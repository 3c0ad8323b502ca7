package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.MenuBcAdapter;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import com.pax.dal.IPed;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.lang.ref.WeakReference;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private Context context;
    private Fragment fragment;
    private FragmentActivity fragmentActivity;
    private boolean cardChipBlocked;
    private boolean passwordCaptured;
    private boolean isContactlessAllowed;
    private boolean isContactlessTransaction;
    private boolean isMagneticStripeDisabled;
    private boolean isGetCardSecondAttempt;
    private Menu.MenuCallback menuBcCallback;
    private CardData cardData;
    private int retPrint = -1;
    private boolean needInitiateKeyboardListener;
    private String messageErrorAdditional;
    private SaidaComandoGoOnChip retGoOnChip;
    private SaidaComandoFinishChip retFinishChip;
    private SendTransactionResponseData cardTransactionResponseData = null;
    // Bill
    private BillData billData;
    private SendBillPaymentResponseData billPaymentResponseData;
    private boolean needInquiryBillPayment = false;
    // View
    private RelativeLayout rlGetCard;
    private RelativeLayout rlPassword;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlPrinting;
    private LinearLayout llMenuBc;
    private TextView txtTitle;
    private TextView txtProcessingDetail;
    private TextView txtPasswordInformation;
    private TextView txtPassword;
    private TextView txtPrinting;
    private TextView txtMenuBcTitle;
    private TextView txtRemoveCardFeedback;
    private TextView txtRemoveCardCodAutoriz;
    private TextView txtTransactionStatus;
    private ImageView imageViewCardReadingAction;
    private ImageView imgFeedbackDeclined;
    private ImageView imgFeedbackApproved;
    private ListView lvMenuBc;

    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {

        @Override
        public void mensagemNotificacao(String mensagem, TipoNotificacao tipoNotificacao) {
            // Correcao do Pinpad: normaliza os espacos da mensagem
            mensagem = mensagem.trim().replaceAll("\\s+", " ");
            if (mensagem.equalsIgnoreCase("TRANSACAO APROVA DA"))
                mensagem = "TRANSACAO APROVADA";
            final String messageText = mensagem;

            if (messageText.equalsIgnoreCase("SENHA BLOQUEADA")) {
                cardChipBlocked = true;
            }

            Log.i("PinbankPaxA920", "Notificacao texto: " + messageText);
            Log.i("PinbankPaxA920", "Notificacao tipo: " + tipoNotificacao.toString());

            if (fragmentActivity != null)
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(rlRemoveCard.getVisibility() == View.VISIBLE){
                            if (messageText.equalsIgnoreCase("TRANSACAO APROVADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_approved));
                                imgFeedbackApproved.setVisibility(View.VISIBLE);
                                imgFeedbackDeclined.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setVisibility(View.VISIBLE);
                                txtRemoveCardCodAutoriz.setText("Cod. de autorização:\n" + cardTransactionResponseData.getAuthorizationCode());
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação aprovada");
                            }else if (messageText.equalsIgnoreCase("TRANSACAO NEGADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined));
                                imgFeedbackApproved.setVisibility(View.GONE);
                                imgFeedbackDeclined.setVisibility(View.VISIBLE);
                                txtRemoveCardCodAutoriz.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setText("");
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação negada");
                            }
                        }else if(rlPassword.getVisibility() == View.VISIBLE){
                            if(messageText.equalsIgnoreCase("SENHA INVALIDA")){
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            }else if(messageText.equalsIgnoreCase("PROX. ERRO BLOQUEIA SENHA")){
                                txtPasswordInformation.setText("PROX. ERRO BLOQUEIA SENHA");
                                txtPassword.setText("");
                            }
                        }else if (messageText.equalsIgnoreCase("INSIRA OU PASSE O CARTAO")
                                || messageText.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                            if (!isMagneticStripeDisabled && !isGetCardSecondAttempt) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                                rlProcessing.setVisibility(View.GONE);
                                rlPassword.setVisibility(View.GONE);
                                rlRemoveCard.setVisibility(View.GONE);
                                rlGetCard.setVisibility(View.VISIBLE);
                                llMenuBc.setVisibility(View.GONE);
                                rlPrinting.setVisibility(View.GONE);

                                if (isContactlessTransaction)
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_contactless);
                                else if (isContactlessAllowed)
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
                                else
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                            }
                        }else{
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
                            rlProcessing.setVisibility(View.VISIBLE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);
                            txtProcessingDetail.setText(messageText);
                        }
                    }
                });
        }

        @Override
        public void menu(final Menu menu) {
            if(menu != null) {
                Log.i("PinbankPaxA920", "Menu: " + menu.obtemTituloMenu());

                if (fragmentActivity != null)
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlProcessing.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.VISIBLE);
                            rlPrinting.setVisibility(View.GONE);

                            txtMenuBcTitle.setText(menu.obtemTituloMenu());
                            menuBcCallback = menu.obtemMenuCallback();
                            BaseAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            adapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(adapter);

                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                                    if (menuBcCallback != null)
                                        menuBcCallback.informaOpcaoSelecionada(position + 1);

                                    rlProcessing.setVisibility(View.VISIBLE);
                                    rlPassword.setVisibility(View.GONE);
                                    rlRemoveCard.setVisibility(View.GONE);
                                    rlGetCard.setVisibility(View.GONE);
                                    llMenuBc.setVisibility(View.GONE);
                                    rlPrinting.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
            }else{
                closeCommandAndShowResultDeclinedView(
                        BcErrorDescriptionHelper.getErrorDescription(null),
                        fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc)
                );
            }
        }

        @Override
        public void notificacaoCapturaPin(final NotificacaoCapturaPin notificacaoCapturaPin) {
            try {
                if (notificacaoCapturaPin != null && fragmentActivity != null)
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!passwordCaptured)
                                passwordCaptured = true;

                            if (rlPassword.getVisibility() != View.VISIBLE) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_password));
                                rlPassword.setVisibility(View.VISIBLE);
                            }

                            final String capturePinMessage = notificacaoCapturaPin.obtemMensagemCapturaPin().trim();

                            Log.i("PinbankPaxA920", "Captura Pin: " + capturePinMessage);
                            Log.i("PinbankPaxA920", "Digitos Pin: " + notificacaoCapturaPin.obtemQuantidadeDigitosPin());

                            if(capturePinMessage.equalsIgnoreCase("SENHA INVALIDA")){
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            }
                            else if (capturePinMessage.toLowerCase().contains("senha:") || needInitiateKeyboardListener) {
                                try {
                                    NeptuneLiteUser.getInstance().getDal(context).
                                            getPed(EPedType.INTERNAL).
                                            setInputPinListener(new CallbackInputPin());

                                    Log.i("PinbankPaxA920", "Iniciou listener do teclado..");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                if (!cardChipBlocked)
                                    txtPasswordInformation.setText("DIGITE A SENHA:");
                                else
                                    txtPasswordInformation.setText("DIGITE A SENHA (BLOQUEADA):");

                                txtPassword.setText("");
                                txtProcessingDetail.setText("");
                                needInitiateKeyboardListener = false;
                            } else if (!capturePinMessage.equalsIgnoreCase(""))
                                txtPasswordInformation.setText(capturePinMessage);
                            else
                                txtPassword.setText(Utilities.STRINGS.padLeft(capturePinMessage, '*', notificacaoCapturaPin.obtemQuantidadeDigitosPin()));
                        }
                    });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void ledsProcessamentoContactless(LedsContactless ledsContactless) {
        }
    }

    private class CallbackInputPin implements IPed.IPedInputPinListener{

        @Override
        public void onKeyEvent(EKeyCode eKeyCode) {
            if(eKeyCode == EKeyCode.KEY_CLEAR)
                txtPassword.setText("");
            else if((eKeyCode == EKeyCode.KEY_STAR)
                    || (eKeyCode == EKeyCode.KEY_0)
                    || (eKeyCode == EKeyCode.KEY_1)
                    || (eKeyCode == EKeyCode.KEY_2)
                    || (eKeyCode == EKeyCode.KEY_3)
                    || (eKeyCode == EKeyCode.KEY_4)
                    || (eKeyCode == EKeyCode.KEY_5)
                    || (eKeyCode == EKeyCode.KEY_6)
                    || (eKeyCode == EKeyCode.KEY_7)
                    || (eKeyCode == EKeyCode.KEY_8)
                    || (eKeyCode == EKeyCode.KEY_9)){

                txtPassword.setVisibility(View.VISIBLE);
                txtPassword.setText(txtPassword.getText() + "*");
            }

            Log.i("PinbankPaxA920", "OnKeyEvent: " + eKeyCode);
        }
    }

    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // Se impressao deu erro, continua o fluxo depois de 2 segundos
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.retGoOnChip != null
                                    && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP
                                    && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                                fragment.callBcRemoveCardProcessing(true);
                            else
                                fragment.closeCommandAndShowResultApprovedView();
                        }
                    }, 2000);
                } else {
                    // Depois que imprimiu, aguarda retirar o cartao...
                    if (fragment.retGoOnChip != null
                            && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP
                            && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                        fragment.callBcRemoveCardProcessing(true);
                    else
                        fragment.closeCommandAndShowResultApprovedView();
                }
            }
        }
    }

    private static class HandlerSendAdviceToHost extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendAdviceToHost(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                fragment.messageErrorAdditional = fragment.getString((fragment.retFinishChip == null) ? R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac : R.string.ralvelio_a920_sdk_message_error_denied_by_card_2st_generate_ac);

                if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP
                        || fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                    fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                else
                    fragment.callBcRemoveCardProcessing(false);
            }
        }
    }

    private static class HandlerSendBillPaymentToHost extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendBillPaymentToHost(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                if (fragment.billPaymentResponseData == null) {
                    if (fragment.needInquiryBillPayment)
                        fragment.sendBillPaymentInquiryToHost();
                    else
                        fragment.sendBillPaymentPurchaseUndoToHost();
                } else
                    fragment.printReceipt();
            }
        }
    }

    private static class HandlerSendBillPaymentInquiryToHost extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendBillPaymentInquiryToHost(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                if (fragment.billPaymentResponseData == null)
                    fragment.sendBillPaymentPurchaseUndoToHost();
                else
                    fragment.printReceipt();
            }
        }
    }

    private static class HandlerSendConfirmationToHost extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendConfirmationToHost(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao confirmada.");

                if (fragment.billData != null)
                    fragment.sendBillPaymentToHost();
                else
                    fragment.printReceipt();
            }
        }
    }
}
