package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import java.util.ArrayList;
import java.util.List;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    /** Dados da transação */
    private double amount;
    private BillData billData;
    private CardData cardData;
    private String extraData;
    private short installments;
    private PaymentMethod paymentMethod;
    private PinValidationType pinValidationType;
    private boolean canAbortOperation = true;

    /** Helpers */
    private CardTransactionSingleton cardTransaction;
    AcessoFuncoesPinpad device;

    /** Comandos ComandoOpen BC*/
    private EntradaComandoOpen openCommand;

    /** Componentes do layout */
    private TextView txtTitle;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    private TextView txtProcessingDetail;
    private TextView txtMenuBcTitle;
    private TextView txtTransactionStatus;
    private TextView txtRemoveCardFeedback;
    private TextView txtRemoveCardCodAutoriz;
    private TextView txtPrinting;
    private TextView txtGetCardText;

    private ImageView imgFeedbackApproved;
    private ImageView imgFeedbackDeclined;
    private ImageView imageViewCardReadingAction;

    private Button btnManualTransaction;

    private ListView lvMenuBc;
    private LinearLayout llMenuBc;

    private RelativeLayout rlPassword;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlPrinting;
    private RelativeLayout rlGetCard;

    private ParametersSingleton parameters;

    /** Fragmento atual*/
    private Fragment fragment;

    private Context context;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;


    private boolean isTransactionInOneInstallmentAllowed;
    private boolean isTransactionInInstallmentsWithoutInterestAllowed;
    private boolean isTransactionInInstallmentsWithInterestAllowed;

    private boolean isMagneticStripeAllowed;
    private boolean isMagneticFallbackAllowed;
    private boolean isMagneticStripeAllowedForEmvChipCard;
    private boolean isMagneticStripeRequestsPin;
    private boolean isMagneticStripeRequestsCvv;

    private boolean isManualEntryAllowed;
    private boolean isManualFallbackAllowed;

    private boolean isPrivateLabel;

    private boolean isContactlessAllowed;
    private boolean isContactlessWithoutPasswordAllowed;
    private long contactlessMaximumAmountWithoutPassword;
    private long contactlessMaximumAmountWithoutPasswordGeneralParameters;

    private void showDeclinedView(String description, String descriptionDetail) {
        Fragment declinedFragment = new TransactionResultDeclinedFragment();
        Bundle argsNew = new Bundle();
        argsNew.putString("DESCRIPTION", description);
        if (descriptionDetail != null)
            argsNew.putString("DESCRIPTION_DETAIL", descriptionDetail);
        declinedFragment.setArguments(argsNew);
        fragmentManager.beginTransaction().replace(R.id.main_container, declinedFragment).commitAllowingStateLoss();
    }

    private void startBcProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);


            txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

            // Se já possui um comando OPEN aberto com sucesso + getCard feito com sucesso, não executa novamente
            cardTransaction = CardTransactionSingleton.getInstance();
            if (cardTransaction.getOpenCommand() != null && cardTransaction.getGetCardCommandResult() != null) {
                openCommand = cardTransaction.getOpenCommand();
                this.cardTransaction.setPinpadCallback(new CallbackInterfacePinpad());

                startTransactionProcessing();
                return;
            }
            else {
                openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());

                device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
                    @Override
                    public void comandoOpenEncerrado(CodigosRetorno codigosRetorno) {
                        if (codigosRetorno == CodigosRetorno.OK) {
                            startTransactionProcessing();
                        } else {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            }
        }catch(Throwable e){
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }
    private void startTransactionProcessing() {
        // Se o cartão foi lido por fallback de tarja, solicita a senha quando necessário
        // Se o cartão já foi lido pelo fallback manual, prossegue para a transação
        if (cardData != null) {
            if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK) {
                if (cardData.isNeedPassword() || isMagneticStripeRequestsPin) {
                    callBcGetPinProcessing();
                } else {
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    checkLastTransactionToContinue(false);
                }
                return;
            } else if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {
                checkLastTransactionToContinue(false);
                return;
            } else if (this.cardTransaction.getGetCardCommandResult() != null) {
                // Processa o resultado do get card anterior
                processGetCardSuccess(this.cardTransaction.getGetCardCommandResult());
                return;
            } else if (!cardData.isEmvCard()) {
                if (cardData.isNeedPassword()) {
                    callBcGetPinProcessing();
                }
                return;
            }
        }

        // Até aqui, necessário iniciar BC para ler o cartão
        callBcGetCardProcessing();
    }

    private void updateTransactionParametersFromProductParameters(CardData cardData) {
        // Tipo do produto a consultar, de acordo com o tipo da transação (crédito e débito)
        int productType = paymentMethod == PaymentMethod.DEBIT?2:1;

        // Obter o produto através do bin do cartão
        BinProductDbHelper bpdbDbHelper = new BinProductDbHelper(context);
        BinProductEntity product = bpdbDbHelper.selectByBin(Long.parseLong(cardData.getPan().substring(0,10)));

        // Se o BIN consultado foi encontrado na base
        if(product != null) {

            // Obter produto
            BinProductHelper bpHelper = new BinProductHelper(context);
            ArrayList<ProductParametersEntity> productParametersList = bpHelper.getProductParameters(product);

            if (productParametersList != null) {
                // Processa os parâmetros do produto consultado
                for (ProductParametersEntity pp : productParametersList) {
                    // Somente se o tipo for igual ao usado na transação
                    if (productType == pp.getProductType()) {
                        isTransactionInOneInstallmentAllowed = pp.isTransactionInOneInstallmentAllowed();
                        isTransactionInInstallmentsWithoutInterestAllowed = pp.isTransactionInInstallmentsWithoutInterestAllowed();
                        isTransactionInInstallmentsWithInterestAllowed = pp.isTransactionInInstallmentsWithInterestAllowed();
                        isMagneticStripeAllowed = pp.isMagneticStripeAllowed();
                        isMagneticFallbackAllowed = pp.isMagneticFallbackAllowed();
                        isMagneticStripeAllowedForEmvChipCard = pp.isMagneticStripeAllowedForEmvChipCard();
                        isMagneticStripeRequestsPin = pp.isCardRequestsPin();
                        isMagneticStripeRequestsCvv = pp.isEmvChipAndMagneticStripeRequestCVV();
                        isManualEntryAllowed = pp.isManualEntryAllowed();
                        isManualFallbackAllowed = pp.isManualFallbackAllowed();
                        isContactlessAllowed = pp.isContactlessAllowed();
                        isContactlessWithoutPasswordAllowed = pp.isShouldUseContactlessWithoutPassword();
                        contactlessMaximumAmountWithoutPassword = pp.getContactlessMaximumAmountWithoutPassword();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Valida a transação contra os parâmetros de produto.
     * @return sempre *true*
     */
    private boolean validateTransactionForProductParameters() {
        boolean result = true;

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentActivity = getActivity();
        this.fragment = this;
        View view = this.fragment.getView();
        this.fragmentManager = this.fragment.getFragmentManager();
        context = this.getContext();
        device = RalvelioSdk.getInstance().getDevice();
        parameters = ParametersSingleton.getInstance();

        if (view != null && fragmentManager != null && getActivity() != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (canAbortOperation)
                            abortOperation();
                        return true;
                    }
                    return false;
                }
            });

            txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_sale));

            // pega todos os componentes
            rlPassword = view.findViewById(R.id.rlPassword);
            rlProcessing = view.findViewById(R.id.rlProcessing);
            llMenuBc = view.findViewById(R.id.llMenuBc);
            rlRemoveCard = view.findViewById(R.id.rlRemoveCard);
            rlPrinting = view.findViewById(R.id.rlPrinting);
            rlGetCard = view.findViewById(R.id.rlGetCard);

            txtPassword = view.findViewById(R.id.txtPassword);
            txtPasswordInformation = view.findViewById(R.id.txtPasswordInformation);
            txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
            txtMenuBcTitle = view.findViewById(R.id.txtMenuBcTitle);

            txtTransactionStatus = view.findViewById(R.id.txtTransactionStatus);
            txtRemoveCardFeedback = view.findViewById(R.id.txtRemoveCardFeedback);
            txtRemoveCardCodAutoriz = view.findViewById(R.id.txtRemoveCardCodAutoriz);
            txtPrinting = view.findViewById(R.id.txtPrinting);
            imgFeedbackApproved = view.findViewById(R.id.imgFeedbackApproved);
            imgFeedbackDeclined = view.findViewById(R.id.imgFeedbackDeclined);

            lvMenuBc = view.findViewById(R.id.lvMenuBc);

            TextView txtAmount = view.findViewById(R.id.txtAmount);
            TextView txtTransactionAmount = view.findViewById(R.id.txtTransactionAmount);
            TextView txtPaymentType = view.findViewById(R.id.txtPaymentType);
            txtGetCardText = view.findViewById(R.id.txtGetCardText);
            imageViewCardReadingAction = view.findViewById(R.id.imageViewCardReadingAction);

            btnManualTransaction = view.findViewById(R.id.btnManualTransaction);
            btnManualTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    ManualEntryCardDialog menteyCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,false, false, null);
                    menteyCardDialog.show();
                }
            });

            Button btnBack = (Button) view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abortOperation();
                }
            });

            // Inicia os parâmetros de parcelamento para true, ou seja, "permite todas as modalidades"
            this.isTransactionInOneInstallmentAllowed = true;
            this.isTransactionInInstallmentsWithoutInterestAllowed = true;
            this.isTransactionInInstallmentsWithInterestAllowed = true;

            // Atualiza os parâmetros do produto com os parâmetros gerais
            this.isMagneticStripeAllowed = this.parameters.getGeneralParameters(this.context).isMagneticStripeAllowed();
            this.isMagneticFallbackAllowed = this.parameters.getGeneralParameters(this.context).isMagneticFallbackAllowed();
            this.isMagneticStripeAllowedForEmvChipCard = this.parameters.getGeneralParameters(this.context).isMagneticStripeAllowedForEmvChipCard();
            this.isMagneticStripeRequestsPin = this.parameters.getGeneralParameters(this.context).isMagneticStripeRequestsPin();
            this.isMagneticStripeRequestsCvv = this.parameters.getGeneralParameters(this.context).isMagneticTransactionRequestsCVV2();
            this.isManualEntryAllowed = this.parameters.getGeneralParameters(this.context).isManualEntryAllowed();
            this.isManualFallbackAllowed = this.parameters.getGeneralParameters(this.context).isManualFallbackAllowed();
            this.isContactlessAllowed = this.parameters.getGeneralParameters(this.context).isContactlessAllowed();
            this.isContactlessWithoutPasswordAllowed = this.parameters.getGeneralParameters(this.context).isContactlessWithoutPasswordAllowed();
            this.contactlessMaximumAmountWithoutPassword = this.parameters.getGeneralParameters(this.context).getContactlessMaximumAmountWithoutPassword();
            this.contactlessMaximumAmountWithoutPasswordGeneralParameters = this.parameters.getGeneralParameters(this.context).getContactlessMaximumAmountWithoutPassword();

            Bundle args = getArguments();
            if (args != null) {
                amount = args.getDouble("AMOUNT");
                paymentMethod = (PaymentMethod) args.getSerializable("PAYMENT_METHOD");
                installments = args.getShort("INSTALLMENTS");
                extraData = args.getString("EXTRA_DATA", null);
                cardData = (CardData) args.getSerializable("CARD_DATA");
                isPrivateLabel = args.getBoolean("IS_PRIVATE_LABEL");
                billData = (BillData) args.getSerializable("BILL_DATA");

                txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
                txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

                String temp;
                if (paymentMethod == PaymentMethod.DEBIT)
                    temp = getString(R.string.ralvelio_a920_sdk_label_debit_in_one_installment);
                else if (installments > 1)
                    temp = getString(R.string.ralvelio_a920_sdk_label_credit_in_installments, installments);
                else
                    temp = getString(R.string.ralvelio_a920_sdk_label_credit_in_one_installment);

                txtPaymentType.setText(temp);
            }

            if (!isManualEntryAllowed || paymentMethod == PaymentMethod.DEBIT || paymentMethod == PaymentMethod.CARD_WITHDRAWAL)
                btnManualTransaction.setVisibility(View.GONE);
            else
                btnManualTransaction.setVisibility(View.VISIBLE);

            txtPassword.setText("");
            txtPasswordInformation.setText("");

            // Caso o cartão já foi lido, deve seguir direto para transação *SE* NÃO for necessário informar a senha.
            // Se o cartão foi lido por inserção ou aproximação ou não foi lido, verificar os parâmetros do produto
            if (cardData != null) {
                // obtem as categorias restritivas do cartão privado
                List<BinProductCategory> privateLabelBinProductCategoties = getBinProductCategoriesPrivateLabel(cardData);

                // Se for private label, não permite a transação
                if (isPrivateLabel) {
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                    return;
                }
                prepareAcquirerMasterKeyIndex();

                // Atualiza os parâmetros de produto com base nos dados do cartão
                updateTransactionParametersFromProductParameters(cardData);
                // Valida restrições dos parâmetros de produto com a transação
                boolean validateTransactionForProductParameters = validateTransactionForProductParameters();
                if (!validateTransactionForProductParameters) {
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                    return;
                }

                // se for saque, valida se a categoria do bin permite saque
                if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL &&
                        (privateLabelBinProductCategoties == null ||
                                !privateLabelBinProductCategoties.contains(BinProductCategory.CARD_WITHDRAW))) {
                    Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                    return;

                    // Cartão tarja sem senha e não é do tipo EMV:
                }else if((this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE || this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK) &&
                        (!cardData.isEmvCard() ? !cardData.isNeedPassword() : false)
                ){
                    Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    checkLastTransactionToContinue(false);
                    return;
                }
                else {
                    // Do contrario, deve ler o cartão. Para tanto, chama o GetCard do BC
                    Log.i("PinbankPaxA920", "Necessario iniciar BC para ler cartao."); // Nesse caso, não limpa os dados da transação
                }
            }else{
                // Do contrario, deve ler o cartão. Para tanto, chama o GetCard do BC
                Log.i("PinbankPaxA920", "Necessario iniciar BC para ler cartao.");
                // Limpa os estados da transação
                CardTransactionSingleton.reset();
            }
            startBcProcessing();
        }
        else {
            Toast.makeText(getActivity(), this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_processing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
