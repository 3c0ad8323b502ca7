/*
 * Checks a card against its registered product parameters, then fetches a card group table on a
 * background thread and moves on to the operation screen or a declined screen. onActivityCreated
 * merges the product parameter list into one TicketLogBinParameters and checks the card's capture
 * type and manual-entry data against it. Any failed check shows the declined screen. If all checks
 * pass, getCardFlow runs GetCardGroupTableProcessor on a new thread. That thread stores either the
 * table or an error text in fields, then posts a message to a Handler. The Handler reads those
 * fields and navigates. cardGroupTable and messageErrorAdditional are the state shared between the
 * worker thread and the Handler.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ProductType;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.models.TicketLogBinParameters;
import br.com.ralvelio.a900.internal.models.TicketLogCardGroupTable;
import br.com.ralvelio.a900.internal.processors.GetCardGroupTableProcessor;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.CardData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransactionTicketLogCardIdentificationProcessingFragment extends RalvelioFragment {

    /**
     * The argument bundle. continueTransaction adds the table and bin parameters to this same
     * bundle, so the next fragment also receives the original card data and product list.
     */
    private Bundle bundle;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Written by the worker thread and read by the handler; it stays null when the processor
     * throws.
     */
    private TicketLogCardGroupTable cardGroupTable;
    /**
     * Error detail set in the worker's catch blocks; it stays null when the processor returns
     * without throwing.
     */
    private String messageErrorAdditional;
    /**
     * Built in onActivityCreated from the product list before any capture check uses it.
     */
    private TicketLogBinParameters binParameters = null;

    /**
     * A Handler created without an explicit looper is bound to the looper of the thread that
     * constructs this fragment, and handleMessage runs there.
     */
    private final HandlerGetCardGroupTableProcessor handlerGetCardGroupTableProcessor = new HandlerGetCardGroupTableProcessor(this);

    public TransactionTicketLogCardIdentificationProcessingFragment() {
    }

    /**
     * Runs the group table lookup on a new thread, giving the processor the SDK's serial number,
     * app version and logical key indexes together with the card.
     */
    private void getCardFlow(final CardData cardData) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetCardGroupTableProcessor getCardGroupTableProcessor =
                            new GetCardGroupTableProcessor(
                                    context,
                                    getSdk().getSerialNumber(context),
                                    getSdk().getAppVersion(context),
                                    getSdk().getTerminalLogicalKeysIndexes(context),
                                    cardData
                            );

                    cardGroupTable = getCardGroupTableProcessor.execute();

                } catch (ValidationException vex) {
                    vex.printStackTrace();
                    
                    // With a message, the error code is appended after the additional-code label,
                    // for example "Invalid data" plus the label plus 12. Without a message, only
                    // the code is formatted into a string resource.
                    if (vex.getMessage() != null) {
                        messageErrorAdditional = vex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + vex.getErrorCode();
                    } else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, vex.getErrorCode());
                    }
                } catch (SocketConnectionException scex) {
                    scex.printStackTrace();
                    
                    if (scex.getMessage() != null) {
                        messageErrorAdditional = scex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + scex.getErrorCode();
                    } else {
                        // A socket failure without a message is turned into a host error
                        // description looked up from its code.
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, scex.getErrorCode());
                    }
                    
                } catch (Throwable th) {
                    th.printStackTrace();
                    // Any other failure gets a generic internal error text.
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Posting in finally means the handler runs once per lookup whether it
                    // succeeded or failed; the handler decides the outcome only by checking
                    // cardGroupTable.
                    handlerGetCardGroupTableProcessor.sendMessage(handlerGetCardGroupTableProcessor.obtainMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * The handler is static and holds the fragment weakly, so a pending message does not keep a
     * discarded fragment alive; if the fragment was collected, the message is dropped.
     */
    private static class HandlerGetCardGroupTableProcessor extends Handler {

        private final WeakReference<TransactionTicketLogCardIdentificationProcessingFragment> weakReference;

        HandlerGetCardGroupTableProcessor(TransactionTicketLogCardIdentificationProcessingFragment parentFragment) {

            this.weakReference = new WeakReference<>(parentFragment);

        }

        @Override
        public void handleMessage(Message message) {

            TransactionTicketLogCardIdentificationProcessingFragment parentFragment = weakReference.get();
            if (parentFragment == null) {

                return;

            }

            // A missing table and a table without operations are both declined, with the worker's
            // error text as detail, which is null when nothing was recorded.
            if (parentFragment.cardGroupTable == null || parentFragment.cardGroupTable.getOperations() == null) {
                parentFragment.showResultDeclinedView(
                        parentFragment.getString(R.string.ralvelio_a920_sdk_internal_error_card_group_table_not_found),
                        parentFragment.messageErrorAdditional);
            } else {
                parentFragment.continueTransaction(parentFragment.cardGroupTable);
            }
        }
    }

    private void continueTransaction(TicketLogCardGroupTable tabelaCartoes) {

        bundle.putSerializable("CARD_GROUP_TABLE", tabelaCartoes);
        // The key strings here are the contract with TransactionTicketLogOperationFragment, which
        // reads the same bundle.
        bundle.putSerializable("BIN_PARAMETERS", this.binParameters);

        TransactionTicketLogOperationFragment fragment = new TransactionTicketLogOperationFragment();
        fragment.setArguments(bundle);

        replaceFragmentWithAnimation(fragmentManager, fragment, "TicketLogOperationFragment");
    }

    private void showResultDeclinedView(String mensagem, String detalheErro) {

        // A new bundle is used, so the declined screen receives only the description and, when it
        // is not null, the detail.
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", mensagem);

        if (detalheErro != null) {
            bundle.putString("DESCRIPTION_DETAIL", detalheErro);
        }

        TransactionResultDeclinedFragment fragment = new TransactionResultDeclinedFragment();
        fragment.setArguments(bundle);

        replaceFragmentWithAnimation(fragmentManager, fragment);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_card_identification_processing,
                container,
                false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        context = getContext();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        if (view == null || 
                fragmentManager == null || 
                bundle == null || 
                getActivity() == null) {

            Toast toast = Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed and does nothing, so the user cannot leave while
                // processing; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });

        TextView fragmentTitle = getActivity().findViewById(R.id.txtTitle);
        fragmentTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        CardData cardData = (CardData) bundle.getSerializable("CARD_DATA");
        ArrayList<ProductParametersEntity> cardRegisteredProducts = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");

        // Declining on a missing card or an empty product list also guarantees that the loop below
        // creates binParameters before the switch reads it.
        if (cardData == null ||
                cardRegisteredProducts == null ||
                cardRegisteredProducts.size() == 0) {

            showResultDeclinedView(
                    getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data),
                    null);

            return;
        }

        // Capture and entry flags come only from the first product entry, while debit and credit
        // are enabled by any entry of that type. For example, a credit entry followed by a debit
        // entry uses the credit entry's flags and allows both debit and credit.
        for (ProductParametersEntity cardProductParameter : cardRegisteredProducts) {

            if (this.binParameters == null) {
                this.binParameters = new TicketLogBinParameters();
                this.binParameters.setCartaoValorMode(cardProductParameter.isCartaoValorMode());
                this.binParameters.setEmvChipAllowed(cardProductParameter.isEmvChipAllowed());
                this.binParameters.setMagneticStripeAllowed(cardProductParameter.isMagneticStripeAllowed());
                this.binParameters.setManualEntryAllowed(cardProductParameter.isManualEntryAllowed());
                this.binParameters.setMagneticFallbackAllowed(cardProductParameter.isMagneticFallbackAllowed());
                this.binParameters.setManualFallbackAllowed(cardProductParameter.isManualFallbackAllowed());
                this.binParameters.setManualEntryRequestsCardExpiration(cardProductParameter.isManualEntryRequestsCardExpiration());
                this.binParameters.setManualEntryRequestsCVV(cardProductParameter.isManualEntryRequestsCVV());
                this.binParameters.setCardRequestsPin(cardProductParameter.isCardRequestsPin());
                this.binParameters.setTransactionInOneInstallmentAllowed(cardProductParameter.isTransactionInOneInstallmentAllowed());
                this.binParameters.setTransactionInInstallmentsWithoutInterestAllowed(cardProductParameter.isTransactionInInstallmentsWithoutInterestAllowed());
                this.binParameters.setTransactionInInstallmentsWithInterestAllowed(cardProductParameter.isTransactionInInstallmentsWithInterestAllowed());
                this.binParameters.setShouldUseRalvelioReceipt(cardProductParameter.isShouldUseRalvelioReceipt());
            }

            // Product types are compared by the enum's numeric value, not by the enum constant.
            if (cardProductParameter.getProductType() == ProductType.DEBIT.value) {
                this.binParameters.setDebitTransactionAllowed(true);
            }

            if (cardProductParameter.getProductType() == ProductType.CREDIT.value) {
                this.binParameters.setCrebitTransactionAllowed(true);
            }
        }

        // A capture type that matches no case here is not checked and goes straight on.
        switch (cardData.getCaptureType()) {
            case EMV_CHIP: {
                if (!this.binParameters.isEmvChipAllowed()) {
                    showResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_emv_chip_capture_not_allowed_for_card), null);
                    return;
                }
                break;
            }
            case MAGNETIC_STRIPE: {
                if (!this.binParameters.isMagneticStripeAllowed()) {
                    showResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_magnetic_stripe_capture_not_allowed_for_card), null);
                    return;
                }
                break;
            }
            case MANUAL_CARD_ENTRY: {
                if (!this.binParameters.isManualEntryAllowed()) {
                    showResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_manual_entry_capture_not_allowed_for_card), null);
                    return;
                }
                break;
            }
            case MAGNETIC_STRIPE_FALLBACK: {
                if (!this.binParameters.isMagneticFallbackAllowed()) {
                    showResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_magnetic_stripe_fallback_capture_not_allowed_for_card), null);
                    return;
                }
                break;
            }
            case MANUAL_CARD_ENTRY_FALLBACK: {
                if (!this.binParameters.isManualFallbackAllowed()) {
                    showResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_manual_entry_fallback_capture_not_allowed_for_card), null);
                    return;
                }
                break;
            }
        }

        // The CVV requirement is checked before the expiration requirement, and only the first one
        // that fails is reported. A null or empty CVV fails, but only a null expiration date
        // fails.
        if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY ||
                cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {

            if (this.binParameters.isManualEntryRequestsCVV() &&
                    (cardData.getCvv() == null || cardData.getCvv().isEmpty())) {

                showResultDeclinedView(
                        getString(R.string.ralvelio_a920_sdk_message_error_card_requires_cvv_on_manual_entry),
                        null);

                return;
            } else if (this.binParameters.isManualEntryRequestsCardExpiration() &&
                    cardData.getCardExpirationDate() == null) {

                showResultDeclinedView(
                        getString(R.string.ralvelio_a920_sdk_message_error_card_requires_expiration_on_manual_entry),
                        null);

                return;
            }
        }
        
        // Reached only when every parameter and manual-entry check has passed.
        getCardFlow(cardData);
    }
}
