package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.BillData;

/**
 * Screen where the operator picks how a card sale is paid. It reads AMOUNT and optional BILL_DATA
 * from the fragment arguments. Each option then checks whether it is allowed and within the amount
 * limits before moving to the next fragment. The same arguments Bundle is written to and handed
 * on, so keys set here travel with it.
 */
public class TransactionCardPaymentMethodFragment extends RalvelioFragment {
/* Referência à tag de LOG */
    private static final String TAG = "PinbankPaxA920";

    /* Referência ao gerenciador de fragmentos */
    private FragmentManager fragmentManager;

    /* Referência ao pacote de dados */
    private Bundle bundle;

    /* Referência ao valor da transação */
    private double amount;

    /* Referência aos dados opcionais da venda */
    private BillData billData;

    /**
     * Mostra uma janela de diálogo para o usuário com um determinado texto.
     *
     * @param message Mensagem de destino do usuário
     */
    private void showAlertDialog(String message) {
        // The dialog is built on the hosting activity. It only reports a rejected amount and does
        // not change the Bundle.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert));
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_payment_method, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Recupera o view */
        final View rootView = getView();

        /* Recupera um manipulador de fragmentos */
        fragmentManager = getFragmentManager();

        /* Recupera os parâmetros do fragment */
        bundle = getArguments();

        /* Recupera uma atividade */
        final Activity activity = getActivity();

        /* Verifica existência de dados de configuração da janela */
        if (rootView == null || fragmentManager == null || bundle == null || activity == null) {

            /* Exibe uma mensagem de erro ao usuário */
            Toast.makeText(
                    getActivity(),
                    getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT
            ).show();

            // When any of these is missing, the screen stays up with no listeners and no amount
            // shown; only the Toast signals the problem.
            return;
        }

        /* Configura o fundo da janela */
        rootView.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_translucent_background_color));

        /* Configura o foco do sistema para a janela */
        rootView.setFocusableInTouchMode(true);
        // The root view has to be focusable in touch mode and hold focus, otherwise the key
        // listener below never receives the Back key.
        rootView.requestFocus();

        /* Adiciona um ouvinte de eventos do teclado para a janela */
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one press of Back pops the stack once and not
                // again on ACTION_UP.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back pops this fragment off the back stack instead of leaving the activity.
                    fragmentManager.popBackStack();
                    return true;
                }
                return false;
            }
        });

        /* Recupera uma referência ao objeto view (widget): text view */
        final TextView txtTitle = ((TextView) activity.findViewById(R.id.txtTitle));

        /* Configura o conteúdo do widget */
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_payment_method));

        /* Configura uma ação sobre o título do topo que simula uma ação de voltar */
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                // Tapping the title does the same as the hardware Back key.
                fragmentManager.popBackStack();
            }
        });

        /* Recupera e armazena o valor da transação */
        amount = bundle.getDouble("AMOUNT");

        /* Recupera e armazena os dados opcionais */
        billData = (BillData) bundle.getSerializable("BILL_DATA");

        /* Recupera uma referência ao objeto view (widget): text view */
        final TextView txtAmount = ((TextView) rootView.findViewById(R.id.txtAmount));

        /* Configura o conteúdo do widget */
        txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

        /* Recupera uma referência ao objeto view (widget): linear layout */
        final LinearLayout llOneInstallment = (LinearLayout) rootView.findViewById(R.id.llOneInstallment);

        /* Configura o fundo do widget */
        llOneInstallment.setBackground(ButtonPrimary.buildDrawable(activity));

        /* Adiciona um ouvinte para eventos de toque */
        llOneInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no payment method parameters exist, the option counts as allowed; a Toast
                // blocks it only when parameters exist and deny it. When allowed,
                // single-installment credit sets INSTALLMENTS to 1 here, unlike the installment
                // options.
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext())!=null  && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditOneInstallmentAllowed()){
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                }else {
                    String message;


                    // Limits are looked up by converting the PaymentMethod value into a
                    // TransactionParameterFeature. This relies on both enums sharing the same
                    // numeric values for this method.
                    TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.CREDIT_ONE_INSTALLMENT.value));

                    // A limit of 0 means no limit on that side. For example, with a maximum of
                    // 500.00 a sale of 600.00 shows the maximum alert, while a maximum of 0 lets
                    // any amount through. The maximum is checked first, so only its message
                    // appears when both limits fail.
                    if (transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum);
                        showAlertDialog(message);

                    } else if (transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum);
                        showAlertDialog(message);

                    } else {
                        /* Configura o número de parcelas */
                        bundle.putShort("INSTALLMENTS", (short)1);

                        /* Configura a forma de pagamento */
                        bundle.putSerializable(
                                "PAYMENT_METHOD",
                                PaymentMethod.CREDIT_ONE_INSTALLMENT
                        );

                        /* Recupera um fragmento */
                        Fragment fragment;
                        // Extra data is collected only when the general parameters ask for it and
                        // no BillData came in. When BillData is present, the flow goes straight to
                        // processing even if extra data is enabled.
                        if ((ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData())
                                && (billData == null)) {
                            /* Recupera os dados de configuração do layout de dados extras */
                            ExtraData extraData = ExtraDataHelper.getExtraData(getContext());

                            /* Configura os dados de layout para o bundle */
                            bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);

                            /* Inicia uma instância de transaction extra data */
                            fragment = new TransactionCardExtraDataFragment();
                        } else {
                            /* Inicia uma instância de transaction processing */
                            fragment = new TransactionCardProcessingFragment();
                        }

                        /* Configura os parâmetros do próximo fragmento */
                        fragment.setArguments(bundle);

                        /* Substitui a visualização por um fragmento */
                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);

                    }
                }
            }
        });

        /* Recupera uma referência ao objeto view (widget): linear layout */
        final LinearLayout llInstallmentNoInterest = (LinearLayout) rootView.findViewById(R.id.llInstallmentNoInterest);

        /* Configura o fundo do widget */
        llInstallmentNoInterest.setBackground(ButtonPrimary.buildDrawable(activity));

        /* Adiciona um ouvinte para eventos de toque */
        llInstallmentNoInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same rules as single-installment credit. INSTALLMENTS is not written here,
                // because the installments fragment chooses the count.
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext())!=null  && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithoutInterestAllowed()){
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                }else {


                    String message;


                    // The feature for credit in installments without interest is looked up through
                    // the shared PaymentMethod value. Its limits use the same 0-means-no-limit
                    // rule.
                    TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST.value));

                    if (transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum);
                        showAlertDialog(message);

                    } else if (transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum);
                        showAlertDialog(message);

                    } else {
                        /* Inicia uma instância de transaction installments */
                        Fragment fragment = new TransactionCardInstallmentsFragment();

                        /* Configura a forma de pagamento */
                        bundle.putSerializable(
                                "PAYMENT_METHOD",
                                PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST
                        );

                        /* Configura os parâmetros do próximo fragmento */
                        fragment.setArguments(bundle);

                        /* Substitui o fragment atual pelo próximo */
                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                    }
                }
            }
        });

        /* Recupera referências aos objetos view (widgets): linear layout */
        final LinearLayout llInstallmentWithInterest = (LinearLayout) rootView.findViewById(R.id.llInstallmentWithInterest);

        /* Configura o fundo do widget */
        llInstallmentWithInterest.setBackground(ButtonPrimary.buildDrawable(activity));

        /* Adiciona um ouvinte para eventos de toque */
        llInstallmentWithInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rules as the option without interest, using the with-interest permission
                // and limits.
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext())!=null && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithInterestAllowed()){
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                }else {

                    String message;


                    TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST.value));

                    if (transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum);
                        showAlertDialog(message);

                    } else if (transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()) {
                        /* Configura a mensagem a ser exibida ao usuário */
                        message = getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum);
                        showAlertDialog(message);

                    } else {
                        /* Inicia uma instância de transaction installments */
                        Fragment fragment = new TransactionCardInstallmentsFragment();

                        /* Configura a forma de pagamento */
                        bundle.putSerializable(
                                "PAYMENT_METHOD",
                                PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST
                        );

                        /* Configura os parâmetros do próximo fragmento */
                        fragment.setArguments(bundle);

                        /* Substitui o fragment atual pelo próximo */
                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                    }
                }
            }
        });

        /* Recupera referências aos objetos view (widgets): linear layout */
        final LinearLayout llPreAuthorization = (LinearLayout) rootView.findViewById(R.id.llPreAuthorization);

        /* verifica se ha dados no campo opcionais */
        if (billData==null) {

            /* Exibe a opção de pré-autorização */
            llPreAuthorization.setVisibility(View.VISIBLE);

            /* Configura o fundo do widget */
            llPreAuthorization.setBackground(ButtonPrimary.buildDrawable(activity));

            /* Adiciona um ouvinte para eventos de toque */
            llPreAuthorization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Pre-authorization always uses a single installment and follows the same
                    // allowed and limit checks as the other options.
                    if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isPreAuthorizationAllowed()) {
                        Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    } else {
                        String message;

                        TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.PRE_AUTHORIZATION.value));

                        if (transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()) {
                            /* Configura a mensagem a ser exibida ao usuário */
                            message = getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum);
                            showAlertDialog(message);

                        } else if (transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()) {
                            /* Configura a mensagem a ser exibida ao usuário */
                            message = getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum);
                            showAlertDialog(message);

                        } else {
                            /* Configura o número de parcelas */
                            bundle.putShort("INSTALLMENTS", (short) 1);

                            /* Configura a forma de pagamento */
                            bundle.putSerializable(
                                    "PAYMENT_METHOD",
                                    PaymentMethod.PRE_AUTHORIZATION
                            );

                            /* Recupera um fragmento */
                            Fragment fragment;
                            // BillData is not checked here because this option is only shown when
                            // BillData is null.
                            if (!(ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData())) {
                                /* Inicia uma instância de transaction processing */
                                fragment = new TransactionCardProcessingFragment();
                            } else {
                                /* Recupera os dados de configuração do layout de dados extras */
                                ExtraData extraData = ExtraDataHelper.getExtraData(getContext());

                                /* Configura os dados de layout para o bundle */
                                bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);

                                /* Inicia uma instância de transaction extra data */
                                fragment = new TransactionCardExtraDataFragment();
                            }

                            /* Configura os parâmetros do próximo fragmento */
                            fragment.setArguments(bundle);

                            /* Substitui a visualização por um fragmento */
                            replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                        }
                    }
                }
            });
        }else {
            // With BillData present, pre-authorization is hidden and gets no click listener.
            llPreAuthorization.setVisibility(View.GONE);
        }
    }
}
