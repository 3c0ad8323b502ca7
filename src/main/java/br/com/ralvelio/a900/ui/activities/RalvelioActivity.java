package br.com.ralvelio.a900.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.resources.ApplicationResources;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.dialogs.SaleVoidPasswordDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.reports.SalesSummaryFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.billpayment.BillPaymentBillTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.TransactionCardReadingErrorProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization.ConfirmPreAuthorizationAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog.TransactionTicketLogCardIdentificationProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pix.TransactionPixProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionDigitalAccountProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.WithdrawalTypeFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * This class controls the {@link Activity} that shows the application layout.
 */
public class RalvelioActivity extends AppCompatActivity {

    /**
     * A tag for log and debugging purposes.
     */
    private static final String TAG = "RalvelioActivity";

    /**
     * The {@link ApplicationResources} object used to get the a920 extra resources.
     */
    private ApplicationResources applicationResources;

    /**
     * The {@link TextView} object used to show the application version.
     */
    private TextView txtApplicationVersion;

    /**
     * The {@link TextView} object used to show the a920 serial number.
     */
    private TextView txtSerialNumber;

    /**
     * The {@link ImageView} object used to show an extra icon on title bar.
     */
    private ImageView imgAuxiliar;

    /**
     * The {@link LinearLayout} object that works as the back button on title bar.
     */
    private LinearLayout llBack;

    /**
     * The {@link MainActivityListener} object created to control the user events regarding the title bar.
     */
    private MainActivityListener auxiliarListener;

    /**
     * The {@link MainActivityListener} object created to control the user events regarding the back button.
     */
    private MainActivityListener backListener;

    /**
     * The transition has to be set right after super.finish() for the platform to use it in place
     * of the default exit animation. It mirrors the enter_from_right / exit_to_left pair set in
     * onCreate, so the screen slides back out the way it came in.
     */
    @Override
    public void finish() {

        // Calling the super method.
        super.finish();

        // Overriding the close animation.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * The wrapper is built on the first call, whenever that happens, and the same instance is
     * returned on every later call. Every resource lookup made through this activity, including
     * the title colours set in onCreate, goes through ApplicationResources and not straight to the
     * platform Resources.
     */
    @Override
    public Resources getResources() {

        // Checking whether the ApplicationResources object has not been created.
        if (applicationResources == null) {

            // Creating the ApplicationResources.
            applicationResources = new ApplicationResources(this, super.getResources());
        }

        // Returning the ApplicationResources object.
        return applicationResources;
    }

    /**
     * Notifies the fragments currently showed that hardware back button has been pressed. If they do not handle the event, sets the  {@link RalvelioActivity} to handle it.
     *
     * @return Returns <code>true</code> if {@link RalvelioActivity} must handle the event. If a fragment handles the event, it will return <code>false</code> .
     */
    private boolean notifyOnBackPressedToFragments() {

        // Getting the list of fragments being shown
        final List<Fragment> fragmentsList = getSupportFragmentManager().getFragments();

        // Iterating the fragments.
        for (Fragment fragment : fragmentsList) {

            // Checking whether the fragment is a RalvelioFragment.
            if (fragment instanceof RalvelioFragment) {

                // Notifying the fragment about the hardware back btuton event.
                return ((RalvelioFragment) fragment).onBackPressed();
            }
        }

        // Returning that the RalvelioActivity must handle the event.
        return true;
    }

    /**
     * Only the first RalvelioFragment found in the fragment manager's list is asked, and its
     * answer is final. Fragments after it are never notified, even if the first one returns true.
     * When the answer is true, the default handling pops the back stack if it has entries, and
     * otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {

        // Checking whether the event should be handled by RalvelioActivity.
        if (notifyOnBackPressedToFragments()) {

            // Calling the super method.
            super.onBackPressed();
        }
    }

    /**
     * Shows an error result on the screen for the provided data.
     *
     * @param description       A {@link String} with the description to be showed.
     * @param descriptionDetail A {@link String} with the description detail to be showed.
     */
    private void showError(String description, String descriptionDetail) {

        // Initializing the TransactionResultDeclinedFragment.
        final Fragment fragment = new TransactionResultDeclinedFragment();

        // Creating the Bundle object.
        final Bundle bundle = new Bundle();

        // Putting the description on the Bundle object.
        bundle.putString("DESCRIPTION", description);

        // Checking whether there isn an error description detail.
        if (descriptionDetail != null) {

            // Putting the description detail on the Bundle object.
            bundle.putString("DESCRIPTION_DETAIL", descriptionDetail);
        }

        // Setting the Bundle object on the TransactionResultDeclinedFragment.
        fragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the TransactionResultDeclinedFragment as the main fragment.
        transaction.replace(R.id.main_container, fragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start sale following card reading error technical error action.
     *
     * @param amount           A {@link BigDecimal} with the transaction amount.
     * @param paymentMethod    A {@link PaymentMethod} with the payment method.
     * @param installmentCount A {@link Short} with the total installment count.
     * @param errorType        A {@link CardReadingErrorType} with the card reading error type.
     */
    private void startSaleFollowingCardReadingError(BigDecimal amount, PaymentMethod paymentMethod, short installmentCount, CardReadingErrorType errorType) {

        // Creating the bundle object.
        final Bundle bundle = new Bundle();

        // Saving the card reading error type on the Bundle object.
        bundle.putSerializable("CARD_READING_ERROR_TYPE", errorType);

        // Checking whether there is an external transaction amount.
        if ((amount != null) && (amount.doubleValue() > 0.0d)) {

            // Saving the external transaction amount on the Bundle object.
            bundle.putDouble("AMOUNT", amount.doubleValue());

            // Sending an extra to notify that the transaction amount has been externally informed.
            bundle.putBoolean("EXTERNAL_AMOUNT_RECEIVED", true);
        }

        // Checking whether there is a payment method.
        if (paymentMethod != null) {

            // Saving the payment method on the Bundle object.
            bundle.putSerializable("PAYMENT_METHOD", paymentMethod);

            // Sending an extra to notify that the payment method has been externally informed.
            bundle.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", true);
        }

        // Checking whether there is an installments count.
        if (installmentCount > 0) {

            // Saving the installments count on the Bundle object.
            bundle.putShort("INSTALLMENTS", installmentCount);

            // Sending an extra to notify that the installments count has been externally informed.
            bundle.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", true);
        }

        // Initializing the TransactionCardReadingErrorProcessingFragment.
        final Fragment fragment = new TransactionCardReadingErrorProcessingFragment();

        // Setting the Bundle object on the TransactionCardReadingErrorProcessingFragment.
        fragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the TransactionCardReadingErrorProcessingFragment as the main fragment.
        transaction.replace(R.id.main_container, fragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start sale with transaction amount first action.
     */
    private void startSaleGettingTransactionAmountFirst() {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Saving into the Bundle object that the operation type is START_SALE_GETTING_TRANSACTION_AMOUNT_FIRST.
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE_GETTING_TRANSACTION_AMOUNT_FIRST);

        // Saving into the Bundle object that the operation should be finished on the first showed view.
        bundle.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);

            /* Replacing the transaction main fragment.
             * Once the transaction amount has not been externally informed, it replaces the main fragment for the TransactionAmountFragment.
             */
        final Fragment transactionFragment = new TransactionAmountFragment();
        // The only arguments are the transaction type and IS_FINISH_SDK_ON_FIRST_VIEW. There is no
        // amount key, so TransactionAmountFragment has to collect the amount itself.
        transactionFragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This replaces main_container without a back stack entry, so a back press that reaches
        // the activity finishes it.
        transaction.replace(R.id.main_container, transactionFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start sale action.
     *
     * @param isCardReadFromInitialMenu A {@link Boolean} flag used to store if the card has been provided on initial menu.
     * @param cardData                  A {@link CardData} with the  card data to be used on the transaction. If {@param isCardReadFromInitialMenu}  is <code>false</code>, this parameter is ignored.
     * @param amount                    A {@link BigDecimal} with the transaction amount.
     * @param paymentMethod             A {@link PaymentMethod} with the payment method. Optional parameter, so if it is <code>null</code>, it will be ignored.
     * @param installmentCount          A {@link Short} with the total installment count.
     * @param isPrivateLabel            A {@link Boolean} flag used to store if the card is private label.
     * @param cardBrand                 A {@link Brand} with the  {@link Brand} to be used on the transaction. If {@param isCardReadFromInitialMenu} is <code>true</code> , this parameter is
     *                                  optional, so if it is <code>null</code> , it will be ignored.
     * @param productParametersList     An  {@link ArrayList} of {@link ProductParametersEntity} with the product parameters.
     */
    private void startSale(boolean isCardReadFromInitialMenu, CardData cardData, BigDecimal amount, PaymentMethod paymentMethod, short installmentCount, boolean isPrivateLabel, Brand cardBrand,
                           ArrayList<ProductParametersEntity> productParametersList) {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        /* Sending an extra into the Bundle object that reports that the card has or has not been read on initial menu. */
        bundle.putBoolean("CARD_READ_FROM_MENU", isCardReadFromInitialMenu);

        // Saving into the Bundle object that the operation type is sale.
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);

        /* Saving into the Bundle object that the sale is labeled by a private label.
         * Information that end user chose when he clicks sale from initial menu.
         */
        bundle.putBoolean("IS_PRIVATE_LABEL", isPrivateLabel);

        /* Assuming that the transaction amount has not been externally informed. */
        boolean isExternalAmountReceived = false;

        /* Checking whether the transaction amount has been externally informed. */
        if ((amount != null) && (amount.doubleValue() > 0.0d)) {

            /* Flagging we are taking care of an external transaction amount. */
            isExternalAmountReceived = true;

            // Saving the external transaction amount on the Bundle object.
            bundle.putDouble("AMOUNT", amount.doubleValue());

            /* Sending an extra that flags this is an external transaction amount. */
            bundle.putBoolean("EXTERNAL_AMOUNT_RECEIVED", true);
        }

        /* Checking whether the payment method has been externally informed. */
        if (paymentMethod != null) {

            // Saving the payment method on the Bundle object.
            bundle.putSerializable("PAYMENT_METHOD", paymentMethod);

            /* Sending an extra that flags this is an external payment method. */
            bundle.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", true);
        }

        /* Checking whether the installments count has been externally informed. */
        if (installmentCount > 0) {

            // Saving the installments count on the Bundle object.
            bundle.putShort("INSTALLMENTS", installmentCount);

            /* Sending an extra that flags this is an external installments count. */
            bundle.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", true);
        }

        // Creating the main fragment.
        final Fragment mainFragment;

        /* Checking whether the card has been read on initial menu. */
        if (isCardReadFromInitialMenu) {

            // Saving the card data on the Bundle object.
            bundle.putSerializable("CARD_DATA", cardData);

            /* Sending an extra to notify that the transaction should be canceled on the first showed view instead of returning the card data as result. */
            bundle.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);

            /* Choosing the main fragment according to the externally informed transaction data. */
            if (isExternalAmountReceived) {

                /* Checking whether the payment method and the payment method installments count have been externally informed or we can just jump to TransactionCardProcessingFragment automatically. */
                if ((paymentMethod == null) || (installmentCount <= 0)) {

                    // Assigning the TransactionOperationTypeFragment to the main fragment.
                    mainFragment = new TransactionOperationTypeFragment();
                }
                else {

                    // Assigning the TransactionCardProcessingFragment to the main fragment.
                    mainFragment = new TransactionCardProcessingFragment();
                }
            }
            else {

                // Assigning the TransactionAmountFragment to the main fragment.
                mainFragment = new TransactionAmountFragment();
            }

            /* Sending an extra into the Bundle object that reports the card brand read on initial menu. */
            if (cardBrand != null) {
                // CARD_BRAND is written only when a brand was read with the card on the initial
                // menu. The receiving fragment has to treat a missing key as "no brand", because a
                // null brand leaves the key out entirely.
                bundle.putSerializable("CARD_BRAND", cardBrand);
            }

            /* Sending an extra into the Bundle object that reports the selected product parameters. */
            if (productParametersList != null) {
                // As with the brand, the product parameters list is written only when the card was
                // read on the menu and the list is not null. Without a menu card read, this key is
                // never present for a plain sale.
                bundle.putParcelableArrayList("PRODUCT_PARAMETERS_LIST", productParametersList);
            }
        }
        else {

            /* Assigning the TransactionCardProcessingFragment or the TransactionAmountFragment to the main fragment.
             * The TransactionCardProcessingFragment is used when the transaction amount, the payment method and the installments count have been informed,
             * or when there are general parameters and the payment method parameters do not allow mobile number and token.
             */
            if ((!isExternalAmountReceived || (paymentMethod == null) || (installmentCount <= 0))
                    && ((ParametersSingleton.getInstance().getGeneralParameters(getApplicationContext()) == null)
                    || ParametersSingleton.getInstance().getPaymentMethodParameters(getApplicationContext()).isMobileNumberAndTokenAllowed())) {

                /* Sending an extra to notify that the operation should be finished on the first showed view. */
                bundle.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);

                /* Assigning the TransactionAmountFragment to the main fragment. */
                mainFragment = new TransactionAmountFragment();
            }
            else {

                /* Assigning the TransactionCardProcessingFragment to the main fragment. */
                mainFragment = new TransactionCardProcessingFragment();
            }
        }

        /* Setting the Bundle object on the main fragment. */
        mainFragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the main fragment as the main fragment.
        transaction.replace(R.id.main_container, mainFragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the dynamic ticket log sale action.
     *
     * @param isCardReadFromInitialMenu A {@link Boolean} flag used to store if the card has been provided on initial menu.
     * @param cardData                  A {@link CardData} with the  card data to be used on the transaction.
     * @param cardBrand                 A {@link Brand} with the  {@link Brand} to be used on the transaction.
     * @param productParametersList     An  {@link ArrayList} of {@link ProductParametersEntity} with the product parameters.
     */
    private void startDynamicSaleTicketLog(boolean isCardReadFromInitialMenu, CardData cardData, Brand cardBrand, ArrayList<ProductParametersEntity> productParametersList) {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Unlike startSale, this method writes CARD_DATA, CARD_BRAND and PRODUCT_PARAMETERS_LIST
        // unconditionally. When the card was not read on the menu, onCreate passes nulls, and the
        // keys are then present with null values instead of absent.
        bundle.putBoolean("CARD_READ_FROM_MENU", isCardReadFromInitialMenu);

        /* Saving into the Bundle object that the operation type is DYNAMIC_SALE_TICKET_LOG . */
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG);

        /* Saving the card data on the Bundle object. */
        bundle.putSerializable("CARD_DATA", cardData);

        /* Saving the card brand on the Bundle object. */
        bundle.putSerializable("CARD_BRAND", cardBrand);

        /* Saving the product parameters on the Bundle object. */
        bundle.putParcelableArrayList("PRODUCT_PARAMETERS_LIST", productParametersList);

            /* Initializing the TransactionTicketLogCardIdentificationProcessingFragment. */
        final Fragment fragment = new TransactionTicketLogCardIdentificationProcessingFragment();

        // Setting the Bundle object on the TransactionTicketLogCardIdentificationProcessingFragment.
        fragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the TransactionTicketLogCardIdentificationProcessingFragment as the main fragment.
        transaction.replace(R.id.main_container, fragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start pix transaction with external amount action.
     *
     * @param amount A {@link BigDecimal} with the external PIX transaction amount.
     */
    public void startPixTransactionWithAmount(BigDecimal amount) {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Saving into the Bundle object that the operation type is START_PIX_TRANSACTION_WITH_EXTERNAL_AMOUNT.
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_PIX_TRANSACTION_WITH_EXTERNAL_AMOUNT);

        // Saving into the Bundle object that the transaction is not labeled by a private label.
        bundle.putBoolean("IS_PRIVATE_LABEL", false);

        /* Saving the external transaction amount on the Bundle object. */
        bundle.putDouble("AMOUNT", amount.doubleValue());

        /* Sending an extra that flags this is an external transaction amount. */
        bundle.putBoolean("EXTERNAL_AMOUNT_RECEIVED", true);

        /* Saving the payment method on the Bundle object. It is always "CREDIT_ONE_INSTALLMENT" for a pix transaction. */
        bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_ONE_INSTALLMENT);

        /* Saving the installments count on the Bundle object. It is always 1 for a pix transaction. */
        bundle.putShort("INSTALLMENTS", (short) 1);

            /* Creating the main fragment. Once the transaction amount, the payment method and the payment method installments count have been informed for an pix transaction, initialize the TransactionPixProcessingFragment. */
        final Fragment pixFragment = new TransactionPixProcessingFragment();

        // Setting the Bundle object on the TransactionPixProcessingFragment.
        pixFragment.setArguments(bundle);

            /* Assigning the TransactionPixProcessingFragment to the main fragment. */
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The pix screen becomes the root of main_container with no back stack entry. The payment
        // method and installments are fixed here to CREDIT_ONE_INSTALLMENT and 1, whatever the
        // caller sent.
        transaction.replace(R.id.main_container, pixFragment);
        // State loss is allowed here as in the other flows, so a commit made after the activity
        // state has been saved is accepted and not thrown.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start confirm pre-authorization.
     *
     * @param saleData A {@link TransactionData} with the pre-authorization data.
     */
    private void startConfirmPreAuthorization(TransactionData saleData) {

        // SALE_DATA is the only argument. ConfirmPreAuthorizationAmountFragment gets the
        // pre-authorization exactly as it came in the Intent extra, with no transaction type,
        // amount or payment keys.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("SALE_DATA", saleData);
        final Fragment fragment = new ConfirmPreAuthorizationAmountFragment();
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // This flow is added to the back stack, unlike the sale, pix, bill payment and withdrawal
        // flows. So a back press that reaches the activity first pops this transaction instead of
        // finishing the activity at once.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start void sale action.
     *
     * @param saleData A {@link TransactionData} with the transaction data to be voided.
     */
    private void startVoidSale(TransactionData saleData) {

        /* Assuming that the void sale data was not generated by a QRCode transaction. */
        String qrcodeOriginalTransactionNsu = null;
        // Stays false for every capture type except CARD_QRCODE and DIGITAL_ACCOUNT_QRCODE, and
        // those others go to the password-or-direct void flow. For the two QR code types the extra
        // data must split on ";" into exactly two parts, and the second part is the NSU. For
        // example, "abc;123" gives ["abc", "123"] and the NSU "123". "abc" gives one part, "a;b;c"
        // gives three, and "abc;" also gives one part, because String.split drops trailing empty
        // strings. All three show the empty-NSU error and return before any void fragment is
        // created.
        boolean isQrcode = false;

        /* Checking whether the transaction is a Qrcode transaction. */
        if ((saleData.getCaptureType() == CaptureType.CARD_QRCODE) || (saleData.getCaptureType() == CaptureType.DIGITAL_ACCOUNT_QRCODE)) {

            /* Flagging this is a Qrcode transaction. */
            isQrcode = true;

            /* Getting extra data from the void sale data. */
            final String extraData = saleData.getExtraData();

            /* Splitting extra data into an array. */
            final String[] splitted = extraData.split(";");

            /* Checking whether the extra data array contains a second parameter (nsu). */
            if (splitted.length != 2) {

                // Showing an error informing that the void QRCode sale could not be started because the previous nsu is empty.
                showError(getString(R.string.ralvelio_a920_sdk_message_error_qrcode_void_empty_nsu), null);

                // Finishing the flow.
                return;
            }

            /* Saving the nsu into a variable to be post processed. */
            qrcodeOriginalTransactionNsu = splitted[1];
        }

        /* Checking whether the void operation should be done with the Qrcode flow. */
        if (isQrcode) {

            /* Starting the QRCode void sale flow. */
            startSendQrcodeVoidSaleFlow(saleData, qrcodeOriginalTransactionNsu);
        }
        else {

            /* Checking whether the parametrization defined that the password should be requested for void sales.
             * Inflating the password request dialog.
             */
            if ((ParametersSingleton.getInstance().getGeneralParameters(getApplicationContext()) == null)
                    || ParametersSingleton.getInstance().getGeneralParameters(getApplicationContext()).isRequestPasswordOnCancellation()) {

                // Creating and showing the dialog to request the cancellation password.
                new SaleVoidPasswordDialog(this, saleData, new SaleVoidPasswordDialog.SaleVoidPasswordDialogListener() {

                    // This runs when the password dialog is dismissed without a password. The
                    // declined screen shows the "operation cancelled" message, and no void
                    // fragment is started.
                    @Override
                    public void handleCancel() {

                        // Showing an error informing that the void card sale could not be started because the cancellation password has not been informed.
                        showError(getString(R.string.ralvelio_a920_sdk_message_operation_cancelled), null);
                    }

                    // The password typed by the user is passed on and stored under
                    // CANCELLATION_PASSWORD. This branch is taken when general parameters are
                    // missing or require a password, so a null parameter set defaults to asking.
                    @Override
                    public void handleSuccess(String cancellationPassword) {

                        // Starting the void sale flow.
                        startSendVoidSaleFlow(saleData, cancellationPassword);
                    }
                }).show();
            }
            else {

                // Starting the void sale flow.
                startSendVoidSaleFlow(saleData, null);
            }
        }
    }

    /**
     * Processes the start QRCode void sale flow action.
     *
     * @param saleData                  A {@link TransactionData} with the transaction data to be voided.
     * @param originalTransactionNsu    A {@link String} with the original transaction nsu.
     */
    private void startSendQrcodeVoidSaleFlow(TransactionData saleData, String originalTransactionNsu) {

        /* Assigning the TransactionQrcodeProcessingFragment to the main fragment. */
        final Fragment fragment = new TransactionQrcodeProcessingFragment();

        // Creating the Bundle object.
        final Bundle bundle = new Bundle();

        // Saving into the Bundle object that the operation type is CANCELAMENTO.
        bundle.putSerializable("QRCODE_TYPE", QrcodeType.CANCELAMENTO);

        // Saving the external transaction amount on the Bundle object.
        bundle.putDouble("AMOUNT", (saleData.getAmount() / 100.0d));

        // Saving the installments count on the Bundle object.
        bundle.putShort("INSTALLMENTS", (short) saleData.getTotalInstallments());

        // Saving into the Bundle object that the operation type is CANCELAMENTO.
        bundle.putSerializable("QRCODE_TYPE", QrcodeType.CANCELAMENTO);

        // Saving the payment method on the Bundle object.
        bundle.putSerializable("PAYMENT_METHOD", saleData.getPaymentMethod());

        /* Saving the original transaction nsu on the Bundle object. */
        bundle.putString("QRCODE_ORIGINAL_TRANSACTION_NSU", originalTransactionNsu);

        /* Saving the saleData on the Bundle object. */
        bundle.putSerializable("SALE_DATA", saleData);

        // Setting the Bundle object on the TransactionQrcodeProcessingFragment.
        fragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the TransactionQrcodeProcessingFragment as the main fragment.
        transaction.replace(R.id.main_container, fragment);

        // Adding the fragment to the back stack.
        transaction.addToBackStack(null);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start void sale flow action.
     *
     * @param saleData             A {@link TransactionData} with the transaction data to be voided.
     * @param cancellationPassword A {@link String} with the cancellation password, or <code>null</code> if none has been requested.
     */
    private void startSendVoidSaleFlow(TransactionData saleData, String cancellationPassword) {

        /* Initializing the Bundle object. */
        final Bundle bundle = new Bundle();

        /* The Fragment object. */
        final Fragment fragment;

        /* Checking whether the transaction is an digital account transaction. */
        if (saleData.getCaptureType() == CaptureType.DIGITAL_ACCOUNT) {

            /* Creating the VoidTransactionDigitalAccountProcessingFragment fragment instance. */
            fragment = new VoidTransactionDigitalAccountProcessingFragment();
        }
        else {

            /* Creating the VoidTransactionCardProcessingFragment fragment instance. */
            fragment = new VoidTransactionCardProcessingFragment();
        }

        /* Saving the saleData on the Bundle object. */
        bundle.putSerializable("SALE_DATA", saleData);

        /* Checking whether a cancellation password has been provided for the void sale data. */
        if (cancellationPassword != null) {

            // Saving the password on the Bundle object.
            bundle.putString("CANCELLATION_PASSWORD", cancellationPassword);
        }

        // Setting the Bundle object on the void fragment.
        fragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the void fragment as the main fragment.
        transaction.replace(R.id.main_container, fragment);

        // Adding the fragment to the back stack.
        transaction.addToBackStack(null);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start bill payment action.
     */
    private void startBillPayment() {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Saving into the Bundle object that the operation type is START_BILL_PAYMENT.
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_BILL_PAYMENT);

            /* Replacing the transaction main fragment.
             * Flow always starts by the BillPaymentBillTypeFragment.
             */
        final Fragment transactionFragment = new BillPaymentBillTypeFragment();
        // Only TRANSACTION_TYPE is passed. No amount, payment method or installment keys are set
        // for bill payment.
        transactionFragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the BillPaymentBillTypeFragment as the main fragment.
        transaction.replace(R.id.main_container, transactionFragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start withdrawal action.
     */
    private void startWithdrawal() {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Saving into the Bundle object that the operation type is START_WITHDRAWAL.
        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_WITHDRAWAL);

            /* Replacing the transaction main fragment.
             * Flow always starts by the WithdrawalTypeFragment.
             */
        final Fragment transactionFragment = new WithdrawalTypeFragment();
        // Only TRANSACTION_TYPE is passed. The withdrawal type is chosen inside
        // WithdrawalTypeFragment.
        transactionFragment.setArguments(bundle);

        // Getting the FragmentTransaction object.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Setting the WithdrawalTypeFragment as the main fragment.
        transaction.replace(R.id.main_container, transactionFragment);

        // Committing the transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Processes the start sales summary action.
     *
     * @param fromDate A {@link Long} with the start date.
     * @param toDate   A {@link Long} with the end date.
     * @param isReprint A {@link Boolean} flag used to store if this is a reprint sales summary action.
     */
    private void startGetTransactionsSummary(long fromDate, long toDate, boolean isReprint) {

        // Initializing the Bundle object.
        final Bundle bundle = new Bundle();

        // Adding the start date and the end date into the Bundle object.
        bundle.putLong("START_DATE", fromDate);
        // Both dates are passed on exactly as received. When the Intent lacked them, onCreate
        // supplies -1, and that value is forwarded with no range check here.
        bundle.putLong("FINAL_DATE", toDate);
        // IS_REPRINT is false when the Intent extra is missing.
        bundle.putBoolean("IS_REPRINT", isReprint);

        // Getting the start and end dates as string.
        final String startDate = getIntent().getStringExtra("START_DATE_FORMATTED");
        // The formatted dates are read straight from this activity's Intent and not received as
        // parameters. They are null when the caller did not send them, and null is then stored
        // under the key.
        final String finalDate = getIntent().getStringExtra("FINAL_DATE_FORMATTED");

        // Adding the start end end dates into the Bundle object.
        bundle.putString("START_DATE_FORMATTED", startDate);
        // The formatted strings and the long dates come from separate extras. Nothing here checks
        // that they describe the same range.
        bundle.putString("FINAL_DATE_FORMATTED", finalDate);

            /* Replacing the transaction main fragment.
             * Flow always starts by the SalesSummaryFragment.
             */
        final Fragment transactionFragment = new SalesSummaryFragment();
        transactionFragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, transactionFragment);
        // The summary is put on the back stack, so a back press that reaches the activity pops it
        // before finishing.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Changes the back button visibility.
     *
     * @param visibility A {@link Integer} with the back button visibility.
     */
    public void changeBackVibility(int visibility) {

        // Changing the visibility of the back button.
        llBack.setVisibility(visibility);
    }

    /**
     * Changes the auxiliar image visibility.
     *
     * @param visibility A {@link Integer} with the auxiliar image visibility.
     */
    public void changeImgAuxiliarVisibility(int visibility) {

        // Changing the visibility of the auxiliar image.
        imgAuxiliar.setVisibility(visibility);
    }

    /**
     * Enables the back button.
     *
     * @param listener A {@link MainActivityListener} with the event listener.
     */
    public void enableBack(MainActivityListener listener) {

        // Making the back button visible.
        llBack.setVisibility(View.VISIBLE);

        // Saving the listener on the variable.
        backListener = listener;
    }

    /**
     * Enables the auxiliar image.
     *
     * @param listener A {@link MainActivityListener} with the event listener.
     * @param drawable A {@link Integer} with the drawable to be shown.
     */
    public void enableImgAuxiliar(MainActivityListener listener, int drawable) {

        // Making the auxiliar img visible.
        imgAuxiliar.setVisibility(View.VISIBLE);

        // Setting the auxiliar img drawable.
        imgAuxiliar.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawable));

        // Saving the listener on the variable.
        auxiliarListener = listener;
    }

    /**
     * Method that is called when activity is created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Calling the super method.
        super.onCreate(savedInstanceState);

        // Overriding the open animation.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

        // Showing the application version.
        Log.i(TAG, "Version Name: 1.4.1.0, Version Code: 141");

        // Setting the orientation of the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setting the layout activity view.
        setContentView(R.layout.ralvelio_a920_sdk_activity_main_ralvelio);

        // Getting the ImageView widget so it can be referenced later on the code.
        imgAuxiliar = findViewById(R.id.imgAuxiliar);

        // Getting the LinearLayout widget so it can be referenced later on the code.
        llBack = findViewById(R.id.llBack);

        // Implementing the event click listener.
        imgAuxiliar.setOnClickListener(new View.OnClickListener() {

            // Clicks do nothing until enableImgAuxiliar stores a listener. Hiding the image
            // through changeImgAuxiliarVisibility leaves the stored listener in place.
            @Override
            public void onClick(View view) {

                // Checking whether there is a listener for the event.
                if (auxiliarListener != null) {

                    // Calling the listener.
                    auxiliarListener.handle();
                }
            }
        });

        // Implementing the event click listener.
        llBack.setOnClickListener(new View.OnClickListener() {

            // Clicks do nothing until enableBack stores a listener. This title bar button is
            // separate from the hardware back key, which goes through onBackPressed.
            @Override
            public void onClick(View view) {

                // Checking whether there is a listener for the event.
                if (backListener != null) {

                    // Calling the listener.
                    backListener.handle();
                }
            }
        });

        // Getting the text views widgets so they can be referenced later on the code.
        txtApplicationVersion = findViewById(R.id.txtApplicationVersion);
        // These fields are looked up again in onResume if either one is still null.
        txtSerialNumber = findViewById(R.id.txtSerialNumber);

        // Setting the title label color.
        final TextView txtTitle = findViewById(R.id.txtTitle);
        // getResources() here returns the ApplicationResources wrapper, so the title colour is
        // resolved through it.
        txtTitle.setTextColor(getResources().getColor(R.color.ralvelio_a920_sdk_title_bar_text_color));

        // Setting the title separator color.
        final View viewTitleSeparator = findViewById(R.id.viewTitleSeparator);
        // The separator colour is resolved through the same wrapper as the title colour.
        viewTitleSeparator.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_title_bar_separator_color));

        // Getting the transaction type.
        final MainActivityActionType actionType = (MainActivityActionType) getIntent().getSerializableExtra("ACTION_TYPE");

        // Declaring the external transaction amount.
        BigDecimal amount = null;

        // Checking whether the transaction amount has been defined.
        if (getIntent().getBooleanExtra("EXTERNAL_AMOUNT_RECEIVED", false)) {

            // Getting the external transaction amount from the Intent object.
            amount = (BigDecimal) getIntent().getSerializableExtra("AMOUNT");
        }

        // Checking whether the transaction type is a sale getting the transaction amount first.
        if (actionType == MainActivityActionType.START_SALE_GETTING_TRANSACTION_AMOUNT_FIRST) {

            // Starting a sale by getting the transaction amount first.
            startSaleGettingTransactionAmountFirst();
        }
        else if (actionType == MainActivityActionType.START_SALE_FOLLOWING_CARD_READING_ERROR) {

            // The flags are read first, and each value is read only when its flag is true. Without
            // the flags, the payment method stays null and the installments stay 0, which
            // startSaleFollowingCardReadingError treats as not informed.
            boolean isExternalPaymentMethodReceived = getIntent().getBooleanExtra("EXTERNAL_PAYMENT_METHOD_RECEIVED", false);
            boolean isExternalInstallmentsReceived = getIntent().getBooleanExtra("EXTERNAL_INSTALLMENTS_RECEIVED", false);

            // Null means "not informed", so no PAYMENT_METHOD key is written downstream.
            PaymentMethod paymentMethod = null;
            // 0 means "not informed". Any count of 0 or less is left out of the fragment
            // arguments.
            short installmentCount = 0;

            // Checking whether the payment method has been defined.
            if (isExternalPaymentMethodReceived) {

                /* Getting the external payment method. */
                paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("PAYMENT_METHOD");
            }

            // Checking whether the installments count has been defined.
            if (isExternalInstallmentsReceived) {

                /* Getting the external installments count. */
                installmentCount = getIntent().getShortExtra("INSTALLMENTS", (short) 0);
            }

            // Getting the card reading error type.
            final CardReadingErrorType errorType = (CardReadingErrorType) getIntent().getSerializableExtra("CARD_READING_ERROR_TYPE");

            // Starting the sale following the card reading error.
            startSaleFollowingCardReadingError(amount, paymentMethod, installmentCount, errorType);
        }
            /* Checking whether the transaction type is an external amount pix transaction. */
        else if (actionType == MainActivityActionType.START_PIX_TRANSACTION_WITH_EXTERNAL_AMOUNT) {

            // Starting a pix transaction.
            startPixTransactionWithAmount(amount);
        }
            /* Checking whether the transaction type is a sale or a dynamic sale ticket log. */
        else if ((actionType == MainActivityActionType.START_SALE) || (actionType == MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG)) {

            /* Declaring the card data. */
            CardData cardData = null;

            /* Declaring the card brand. */
            Brand cardBrand = null;

            /* Declaring the product parameters array list. */
            ArrayList<ProductParametersEntity> productParametersList = null;

            /* Assuming that the card has not been read on the initial menu. */
            boolean isCardReadFromInitialMenu = false;

            /* Checking whether the card has been read on initial menu. */
            if (getIntent().getBooleanExtra("CARD_READ_FROM_MENU", false)) {

                /* Flagging the card has been read on initial menu. */
                isCardReadFromInitialMenu = true;

                /* Getting the card data. */
                cardData = (CardData) getIntent().getSerializableExtra("CARD_DATA");

                /* Getting the card brand. */
                cardBrand = (Brand) getIntent().getSerializableExtra("CARD_BRAND");

                /* Getting the product parameters array list. */
                productParametersList = getIntent().getParcelableArrayListExtra("PRODUCT_PARAMETERS_LIST");
            }

            /* Checking whether the transaction type is a sale. */
            if (actionType == MainActivityActionType.START_SALE) {

                /* Declaring the payment method. */
                PaymentMethod paymentMethod = null;

                /* Declaring the installments count. */
                short installmentCount = 0;

                /* Checking whether the payment method has been defined. */
                if (getIntent().getBooleanExtra("EXTERNAL_PAYMENT_METHOD_RECEIVED", false)) {

                    /* Getting the external payment method. */
                    paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("PAYMENT_METHOD");
                }

                /* Checking whether the installments count has been defined. */
                if (getIntent().getBooleanExtra("EXTERNAL_INSTALLMENTS_RECEIVED", false)) {

                    /* Getting the external installments count. */
                    installmentCount = getIntent().getShortExtra("INSTALLMENTS", (short) 0);
                }

                /* Getting information that end user chose when he clicks sale from initial menu. */
                final boolean isPrivateLabel = getIntent().getBooleanExtra("IS_PRIVATE_LABEL", false);

                /* Starting the sale action. */
                startSale(isCardReadFromInitialMenu, cardData, amount, paymentMethod, installmentCount, isPrivateLabel, cardBrand, productParametersList);
            }
            else {

                /* Starting the dynamic sale ticket log action. */
                startDynamicSaleTicketLog(isCardReadFromInitialMenu, cardData, cardBrand, productParametersList);
            }
        }
        else if (actionType == MainActivityActionType.START_WITHDRAWAL) {

            // Starting the withdrawal action.
            startWithdrawal();
        }
        else if (actionType == MainActivityActionType.START_VOID_SALE) {

            // The void flow reads the capture type, the extra data, the amount, the installments
            // and the payment method from this object.
            final TransactionData saleData = (TransactionData) getIntent().getSerializableExtra("SALE_DATA");

            // Starting a void sale transaction.
            startVoidSale(saleData);
        }
        else if (actionType == MainActivityActionType.START_CONFIRM_PRE_AUTHORIZATION) {

            // The object is forwarded without any change to the confirm pre-authorization
            // fragment.
            final TransactionData saleData = (TransactionData) getIntent().getSerializableExtra("SALE_DATA");

            // Starting a confirm pre-authorization.
            startConfirmPreAuthorization(saleData);
        }
        else if (actionType == MainActivityActionType.START_GETTING_TRANSACTIONS_SUMMARY) {

            // Getting the start and final dates.
            final long startDate = getIntent().getLongExtra("START_DATE", -1);
            // -1 is the value used when the extra is absent. It is forwarded with no check.
            final long finalDate = getIntent().getLongExtra("FINAL_DATE", -1);

            // Starting the sales summary action.
            startGetTransactionsSummary(startDate, finalDate, getIntent().getBooleanExtra("IS_REPRINT", false));
        }
        else if (actionType == MainActivityActionType.START_BILL_PAYMENT) {

            // Starting the start bill payment action.
            startBillPayment();
        }
            /* Checking whether an error has been returned to be shown. */
        else if (actionType == MainActivityActionType.ERROR) {

            // Getting the error description.
            final String description = getIntent().getStringExtra("DESCRIPTION");

            // Getting the error description detail.
            final String descriptionDetail = getIntent().getStringExtra("DESCRIPTION_DETAIL");

            // Showing the error.
            showError(description, descriptionDetail);
        }
    }

    /**
     * Method that is called when activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        // Calling the super method.
        super.onDestroy();
    }

    /**
     * Method that is called when activity is resumed.
     */
    @Override
    protected void onResume() {

        // Calling the super method.
        super.onResume();

        /* Checking whether the text views objects are still not defined. */
        if ((txtApplicationVersion == null) || (txtSerialNumber == null)) {

            // Getting the text views widgets so they can be referenced later on the code.
            txtApplicationVersion = findViewById(R.id.txtApplicationVersion);
            // This restores the references if the fields are unset when the activity resumes, so
            // the labels below can be written.
            txtSerialNumber = findViewById(R.id.txtSerialNumber);
        }

        // Any Throwable thrown by the SDK calls, errors included, ends up in the catch, which puts
        // "-" in both labels. If the version lookup succeeds and the serial number lookup throws,
        // the version already shown is overwritten with "-" as well. A null version from the SDK
        // is not an error: it falls back to the same fixed text that onCreate logs.
        try {

            // Getting the application version.
            String applicationVersion = RalvelioSdk.getInstance().getApplicationLabelVersion(getApplicationContext());

            // Checking whether the version has been completely loaded.
            if (applicationVersion == null) {

                // Setting a static version.
                applicationVersion = "1.4.1.0 (141)";
            }
            // Changing the Application version label.
            txtApplicationVersion.setText(applicationVersion);

            // Changing the a920 Serial Number label.
            txtSerialNumber.setText(RalvelioSdk.getInstance().getSerialNumber(getApplicationContext()));
        }
        catch (Throwable e) {
            // The stack trace goes only to the standard error stream, which reaches logcat on
            // Android. The activity carries on with the placeholder labels.
            e.printStackTrace();

            // Static value added to not appear empty.
            txtApplicationVersion.setText("-");

            // Static value added to not appear empty.
            txtSerialNumber.setText("-");
        }
    }

    /**
     * Class that contains the main activity event listener.
     */
    public interface MainActivityListener {

        /**
         * Handles the event.
         */
        void handle();
    }
}
