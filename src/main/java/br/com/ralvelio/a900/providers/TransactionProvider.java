/*
 * Starts card sales, Pix payments, withdrawals and sale restarts after card-reading errors. It
 * checks the inputs, then opens RalvelioActivity with Intent extras (ACTION_TYPE, AMOUNT, the
 * EXTERNAL_*_RECEIVED flags and card data) that tell that activity which flow to run. Every start
 * method needs a callback set through setCallback on the shared instance and an existing
 * RalvelioSdk session, and throws RalvelioSdkException without them. Bad input, such as a
 * non-positive amount, does not throw; it opens the same activity in ERROR mode and returns.
 * startSale routes card data through a BIN table lookup on the card's leading digits.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.content.Intent;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class TransactionProvider {

    /**
     * Kept on the single shared instance so it stays set across start calls; the start methods
     * here only check that it is non-null before launching.
     */
    private TransactionCallback callback;

    private static TransactionProvider instance;

    private TransactionProvider(){ }

    // Singleton
    public static TransactionProvider getInstance(){
        // Created lazily on first call; later calls return the same object, so the callback set on
        // it is shared by all callers.
        if (instance == null){
            instance = new TransactionProvider();
        }
        return instance;
    }

    /**
     * Reports an input problem on screen instead of throwing, by opening RalvelioActivity with
     * ACTION_TYPE ERROR and the message under DESCRIPTION; every caller returns right after, so no
     * second activity is started.
     */
    private void showDeclinedFragment(Context context, String msg){
        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);
        mainActivityIntent.putExtra("DESCRIPTION", msg);
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.ERROR);
        context.startActivity(mainActivityIntent);
    }

    /**
     * A null cardData sends CARD_READ_FROM_MENU false and no card extras; a null amount sends no
     * AMOUNT and EXTERNAL_AMOUNT_RECEIVED false.
     */
    private void startSale(Context context, CardData cardData, BigDecimal amount) throws RalvelioSdkException {
        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
            throw ex;
        }
        // Checked after the callback, and like it this throws rather than showing the error
        // screen, so the caller must handle it.
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
            throw ex;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);

        if (amount != null) {
            // Compares as a double, so 0.00 or -5 is rejected and 0.01 passes; the check runs
            // before the activity is started, so only the error screen opens.
            if (amount.doubleValue() <= 0){
                String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount);
                showDeclinedFragment(context, msg);
                return;
            }
            mainActivityIntent.putExtra("AMOUNT", amount);
            mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", true);
        } else {
            mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", false);
        }

        // Defaults that only the BIN lookup below can change: a dynamic ticket sale action or a
        // private-label flag.
        MainActivityActionType actionType = MainActivityActionType.START_SALE;
        boolean isPrivateLabel = false;

        if (cardData != null){
            // Needs more than ten characters; the first ten are parsed as a long, e.g.
            // "1234567890123456" gives 1234567890, so Long.parseLong needs them to be digits.
            // Shorter PANs skip the lookup and go straight to the general entry rules.
            if (cardData.getPan() != null && cardData.getPan().length() > 10) {
                //Verifica se a tarja é de cartão de private label
                BinProductDbHelper binProductDbHelper = new BinProductDbHelper(context);
                BinProductEntity binProductEntity = binProductDbHelper.selectByBin(Long.parseLong(cardData.getPan().substring(0, 10)));
                // No BIN row means the card is handled as a general card, with no brand or product
                // extras.
                if (binProductEntity != null) {
                    BinProductHelper productHelper = new BinProductHelper(context);
                    ArrayList<ProductParametersEntity> productParametersEntities = productHelper.getProductParameters(binProductEntity);
                    // A matched BIN with no product parameters stops the sale with the
                    // card-parameters error screen.
                    if (productParametersEntities == null || productParametersEntities.size() == 0){
                        String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_parameters);
                        showDeclinedFragment(context, msg);
                        return;
                    } else {
                        // Brand and parameter list are sent for any BIN match with parameters,
                        // whichever branch below is taken.
                        mainActivityIntent.putExtra("CARD_BRAND", Brand.fromValue(binProductEntity.getBrand()));
                        mainActivityIntent.putParcelableArrayListExtra("PRODUCT_PARAMETERS_LIST", productParametersEntities);
                        Brand brand = Brand.fromValue(binProductEntity.getBrand());
                        // Only the first parameters entry decides. A TICKET_LOG or GOOD_CARD card
                        // not in that mode switches to START_DYNAMIC_SALE_TICKET_LOG and leaves
                        // isPrivateLabel false; any other brand goes to CardHelper.
                        if ((brand == Brand.TICKET_LOG || brand == Brand.GOOD_CARD) &&
                                !productParametersEntities.get(0).isCartaoValorMode()){
                            actionType = MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG;
                        } else {
                            isPrivateLabel = CardHelper.isPrivateLabel(brand);
                        }
                    }
                }
            }
            // Private-label and dynamic ticket sales skip these checks. A null card type is
            // rejected unless the general parameters allow manual entry. A magnetic or
            // contactless-stripe read is rejected unless they allow magnetic stripe.
            if (!isPrivateLabel && actionType != MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG) {
                if (cardData.getCardType() == null && !ParametersSingleton.getInstance().getGeneralParameters(context).isManualEntryAllowed()) {
                    showDeclinedFragment(context, context.getString(R.string.ralvelio_a920_sdk_message_error_manual_entry_card_not_allowed));
                    return;
                } else if ((cardData.getCardType() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO ||
                        cardData.getCardType() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO)
                        && !ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowed()) {
                    showDeclinedFragment(context, context.getString(R.string.ralvelio_a920_sdk_message_error_magstripe_not_allowed));
                    return;
                }
            }
            // Reached only when no check above returned.
            mainActivityIntent.putExtra("CARD_DATA", cardData);
            mainActivityIntent.putExtra("CARD_READ_FROM_MENU", true);
            mainActivityIntent.putExtra("IS_PRIVATE_LABEL", isPrivateLabel);
        } else {
            mainActivityIntent.putExtra("CARD_READ_FROM_MENU", false);
        }
        // Set last so that a choice made by the BIN lookup is what the activity receives.
        mainActivityIntent.putExtra("ACTION_TYPE", actionType);
        context.startActivity(mainActivityIntent);
    }

    public TransactionCallback getCallback() {
        return callback;
    }

    public void setCallback(TransactionCallback callback) {
        this.callback = callback;
    }

    /**
     * Both a null and a non-positive amount end at the error screen; no card or payment-method
     * extras are sent.
     */
    public void startPixTransactionWithAmount(Context context, BigDecimal amount) throws RalvelioSdkException {

        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
            throw ex;
        }
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
            throw ex;
        }
        if (amount == null){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_amount);
            showDeclinedFragment(context, msg);
            return;
        }
        if (amount.doubleValue() <= 0){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount);
            showDeclinedFragment(context, msg);
            return;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);
        mainActivityIntent.putExtra("AMOUNT", amount);
        mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", true);
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_PIX_TRANSACTION_WITH_EXTERNAL_AMOUNT);
        context.startActivity(mainActivityIntent);

    }

    /**
     * Passes a null amount, so calls through this entry always send EXTERNAL_AMOUNT_RECEIVED
     * false.
     */
    public void startSaleFollowingCardReadingError(Context context, CardReadingErrorType cardReadingErrorType) throws RalvelioSdkException {
        startSaleFollowingCardReadingError(context, cardReadingErrorType, null);
    }

    private void startSaleFollowingCardReadingError(Context context, CardReadingErrorType cardReadingErrorType, BigDecimal amount) throws RalvelioSdkException {

        // Throws unless the calling app's package name matches one fixed name, ignoring case; this
        // runs before the callback and session checks.
        if (!context.getPackageName().equalsIgnoreCase("br.com.ralvelio.pinbankpos")){
            RalvelioSdkException ex = new RalvelioSdkException("Utilização do método depreciada.");
            throw ex;
        }

        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
            throw ex;
        }
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
            throw ex;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);

        // Becomes true only when a positive amount is present, and it is sent in both cases.
        boolean externalAmountReceived = false;

        if (amount != null){
            if (amount.doubleValue() <= 0){
                String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount);
                showDeclinedFragment(context, msg);
                return;
            }
            externalAmountReceived = true;
            mainActivityIntent.putExtra("AMOUNT", amount);
        }

        mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", externalAmountReceived);

        mainActivityIntent.putExtra("CARD_READING_ERROR_TYPE", cardReadingErrorType);
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_SALE_FOLLOWING_CARD_READING_ERROR);
        context.startActivity(mainActivityIntent);
    }

    public void startSaleReadingCard(Context context) throws RalvelioSdkException {
        // No card data and no amount: the activity gets CARD_READ_FROM_MENU and
        // EXTERNAL_AMOUNT_RECEIVED both false.
        startSale(context, null, null);
    }

    public void startSaleReadingCard(Context context, BigDecimal amount) throws RalvelioSdkException {
        startSale(context, null, amount);
    }

    /**
     * Same package-name gate as startSaleFollowingCardReadingError, then a sale with the given
     * card data and no amount.
     */
    public void startSaleWithCardData(Context context, CardData cardData) throws RalvelioSdkException {
        if (!context.getPackageName().equalsIgnoreCase("br.com.ralvelio.pinbankpos")){
            RalvelioSdkException ex = new RalvelioSdkException("Utilização do método depreciada.");
            throw ex;
        }
        startSale(context, cardData, null);
    }

    /**
     * Checks run in order: amount, payment method, supported method, installment count, then how
     * the count fits the method. Each failure shows the error screen and returns.
     */
    public void startSaleWithPaymentMethodReadingCard(Context context, BigDecimal amount, PaymentMethod paymentMethod, short numberOfInstallments) throws RalvelioSdkException {

        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
            throw ex;
        }
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
            throw ex;
        }
        if (amount == null){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_amount);
            showDeclinedFragment(context, msg);
            return;
        }
        if (amount.doubleValue() <= 0){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount);
            showDeclinedFragment(context, msg);
            return;
        }
        if (paymentMethod == null){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method);
            showDeclinedFragment(context, msg);
            return;
        }
        // Only these four methods are accepted; any other PaymentMethod value ends at the error
        // screen.
        if (paymentMethod != PaymentMethod.CREDIT_ONE_INSTALLMENT &&
            paymentMethod != PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST &&
            paymentMethod != PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST &&
            paymentMethod != PaymentMethod.DEBIT){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_payment_method_not_supported);
            showDeclinedFragment(context, msg);
            return;
        }
        if (numberOfInstallments <= 0){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_installments_number);
            showDeclinedFragment(context, msg);
            return;
        }
        // More than one installment needs an installment credit method; for example, DEBIT with 3
        // is rejected.
        if (numberOfInstallments > 1 &&
                paymentMethod != PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST &&
                paymentMethod != PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_installments_number_for_payment_method);
            showDeclinedFragment(context, msg);
            return;
        }
        // One installment needs one-installment credit or debit; for example,
        // CREDIT_IN_INSTALLMENTS_WITH_INTEREST with 1 is rejected.
        if (numberOfInstallments == 1 &&
                paymentMethod != PaymentMethod.CREDIT_ONE_INSTALLMENT &&
                paymentMethod != PaymentMethod.DEBIT){
            String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_installments_number_for_payment_method);
            showDeclinedFragment(context, msg);
            return;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);
        mainActivityIntent.putExtra("AMOUNT", amount);
        mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", true);
        mainActivityIntent.putExtra("PAYMENT_METHOD", paymentMethod);
        mainActivityIntent.putExtra("EXTERNAL_PAYMENT_METHOD_RECEIVED", true);
        mainActivityIntent.putExtra("INSTALLMENTS", numberOfInstallments);
        mainActivityIntent.putExtra("EXTERNAL_INSTALLMENTS_RECEIVED", true);
        // Same START_SALE action as startSaleReadingCard, but with the amount, method and
        // installments all marked as received from outside.
        mainActivityIntent.putExtra("CARD_READ_FROM_MENU", false);
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_SALE);
        context.startActivity(mainActivityIntent);
    }

    public void startWithdrawal(Context context) throws RalvelioSdkException {
        // Passes a null amount, so withdrawals started here send EXTERNAL_AMOUNT_RECEIVED false.
        startWithdrawal(context, null);
    }

    private void startWithdrawal(Context context, BigDecimal amount) throws RalvelioSdkException {

        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
            throw ex;
        }
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
            throw ex;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);

        // Same amount rule as startSale: absent is allowed, and a non-positive value shows the
        // error screen.
        if (amount != null){
            if (amount.doubleValue() <= 0){
                String msg = context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount);
                showDeclinedFragment(context, msg);
                return;
            }
            mainActivityIntent.putExtra("AMOUNT", amount);
            mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", true);
        } else {
            mainActivityIntent.putExtra("EXTERNAL_AMOUNT_RECEIVED", false);
        }
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_WITHDRAWAL);
        mainActivityIntent.putExtra("CARD_READ_FROM_MENU", false);
        context.startActivity(mainActivityIntent);
    }

}
