/*
 * Drives the card-capture step of a sale: it shows a "present card" screen, starts a
 * ReadCardProvider on each resume, and routes its callbacks to the next screen. Back, the amount
 * button and the manual-entry dialog all go through the provider's interrupt methods. The callback
 * answers each outcome: card data (read or typed) goes to continueTransaction, the amount code
 * opens amount capture, and cancellations and errors open the declined screen or the reading-error
 * screen. continueTransaction checks the PAN, looks up the card's BIN product and capture
 * permissions, then picks the next fragment and forwards the values received from the caller.
 * Every screen change replaces the content of main_container through the stored fragmentManager.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import androidx.fragment.app.FragmentTransaction;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.MenuBcAdapter;
import br.com.ralvelio.a900.callbacks.ReadCardCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.providers.ReadCardProvider;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog.TransactionTicketLogCardIdentificationProcessingFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionCardReadProcessingFragment extends RalvelioFragment {

    /*Constants*/
    private final static String TAG = "PaymentSdkPaxA920";
    /**
     * Interrupt code sent by the amount button through interrupt(int); onInterrupted(int) compares
     * against it to open amount capture.
     */
    private final int CAPTURE_AMOUNT = 0;

    /*Fragment Variables*/
    private Fragment fragment;
    /**
     * Used for every screen change below. It is set in onActivityCreated, so navigation relies on
     * that having run.
     */
    private FragmentManager fragmentManager;
    /**
     * Activity reference kept for the manual-entry dialog, UI-thread posting, text lookup and
     * keyboard hiding.
     */
    private FragmentActivity fragmentActivity;

    /*Transaction Parameters*/
    private double amount;
    /**
     * Defaults to 0 when the arguments carry no INSTALLMENTS entry. It is only forwarded when both
     * the payment method and installments came from the caller.
     */
    private short installments;
    private PaymentMethod paymentMethod;

    /*User Interface Variables*/
    private ImageView imageViewCardReadingAction;
    /**
     * The views from here down are looked up through the activity, not through this fragment's own
     * view.
     */
    private TextView txtProcessingDetail;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlProcessing;
    private LinearLayout llMenuBc;
    /**
     * Holds the multi-application choices; a tap reports the chosen position back to the reader.
     */
    private ListView lvMenuBc;

    /*Transaction Parameters*/
    private boolean externalAmountReceived;
    /**
     * Each external flag records that the matching value arrived in the arguments. When it is set,
     * the value is forwarded so later screens don't ask for it again.
     */
    private boolean externalPaymentMethodReceived;
    private boolean externalInstallmentsReceived;

    /*Reader*/
    private ReadCardProvider readCardProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_read_processing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment's own string lookups and navigation go through this field.
        fragment = this;

        final View fragmentView = getView();
        fragmentManager = fragment.getFragmentManager();
        fragmentActivity = getActivity();

        // Without arguments, amount and installments stay 0, paymentMethod stays null and every
        // external flag stays false, so the flow later asks for the amount.
        Bundle args = getArguments();
        if (args != null) {
            amount = args.getDouble("AMOUNT");
            externalAmountReceived = args.getBoolean("EXTERNAL_AMOUNT_RECEIVED", false);
            paymentMethod = (PaymentMethod) args.getSerializable("PAYMENT_METHOD");
            externalPaymentMethodReceived = args.getBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", false);
            installments = args.getShort("INSTALLMENTS", (short) 0);
            externalInstallmentsReceived = args.getBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", false);
        }

        // If the view, the manager or the activity is missing, no listeners or view fields are set
        // up and only a toast is shown.
        if (fragmentView != null && fragmentManager != null && getActivity() != null) { /*Check if the view was successfully built and if the fragment container is not null*/
            /*Get focus from the fragment view*/
            fragmentView.setFocusableInTouchMode(true);
            // The fragment view must hold focus, or the key listener below never receives the
            // hardware Back key.
            fragmentView.requestFocus();

            /*Register Back Button*/
            fragmentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    /*Handle physical Back Button press*/
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Uses the provider created in the latest onResume. It cancels the read
                        // instead of popping the back stack directly.
                        readCardProvider.interrupt();
                        // Only the ACTION_DOWN of Back is consumed. The ACTION_UP and other keys
                        // fall through to normal handling.
                        return true;
                    } else return false;
                }
            });

            Button buttonTransactionAmount = (Button) fragmentView.findViewById(R.id.btnTransactionAmount);
            buttonTransactionAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the CAPTURE_AMOUNT code so that onInterrupted(int) replaces this
                    // screen with amount entry.
                    readCardProvider.interrupt(CAPTURE_AMOUNT);
                }
            });
            // When the caller already supplied the amount, the button is hidden so the amount
            // can't be entered again.
            buttonTransactionAmount.setVisibility(externalAmountReceived ? View.GONE : View.VISIBLE);

            Button buttonManualTransaction = (Button) fragmentView.findViewById(R.id.btnManualTransaction);
            buttonManualTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*Capture a manual entered transaction*/
                    new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, false, false, null).show();
                }
            });

            Button buttonBack = (Button) fragmentView.findViewById(R.id.btnBack);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen Back button cancels the read the same way as the hardware Back
                    // key.
                    readCardProvider.interrupt();
                }
            });

            TextView textView = (TextView) getActivity().findViewById(R.id.txtTitle);
            textView.setText(getString(R.string.ralvelio_a920_sdk_label_card));

            rlProcessing = (RelativeLayout) getActivity().findViewById(R.id.rlProcessing);
            rlGetCard = (RelativeLayout) getActivity().findViewById(R.id.rlGetCard);
            txtProcessingDetail = (TextView) getActivity().findViewById(R.id.txtProcessingDetail);

            llMenuBc = (LinearLayout) getActivity().findViewById(R.id.llMenuBc);
            lvMenuBc = (ListView) getActivity().findViewById(R.id.lvMenuBc);

        } else Toast.makeText(getActivity(), fragment.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from the "present card" state, with the processing and
        // application-menu panels hidden.
        rlGetCard.setVisibility(View.VISIBLE);
        rlProcessing.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);

        /*Read card*/
        readCardProvider = new ReadCardProvider();
        readCardProvider.setCallback(new ReadCardCallback() {
            @Override
            public void onSuccess (final CardData cardData) {
                // A physically read card takes the same validation and routing path as a manually
                // entered one.
                continueTransaction(cardData);
            }

            @Override
            public void onInterrupted(Object param) {
                // The object comes from handleManualTransaction's interrupt(cardData), so the cast
                // expects a CardData.
                continueTransaction((CardData) param);
            }

            @Override
            public void onInterrupted(int code) {
                // Codes other than CAPTURE_AMOUNT are ignored, and the screen stays as it is.
                if (code == CAPTURE_AMOUNT) { /*Capture amount button clicked*/
                    Bundle args = new Bundle();
                    args.putBoolean("CARD_READ_FROM_MENU", false);
                    args.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);
                    // The amount screen is opened as a fresh sale, with no card data and no
                    // external values forwarded.
                    args.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);

                    Fragment transactionAmountFragment = new TransactionAmountFragment();
                    transactionAmountFragment.setArguments(args);

                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // once the activity has saved its state. Reader callbacks may arrive at such a
                    // time.
                    fragmentManager.beginTransaction().replace(R.id.main_container, transactionAmountFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onInterrupted() {
                Log.i(TAG, "Operation cancelled by user.");
                // A plain cancellation is shown as a declined result, using the pinpad's
                // aborted-operation description.
                showDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA));
            }

            @Override
            public void onCardReadingError(final CardReadingErrorType cardReadingErrorType) {
                // Reading errors go to a dedicated screen instead of the declined view, so that
                // screen can decide how to continue.
                continueTransactionFollowingCardReadingError(cardReadingErrorType);
            }

            @Override
            public void onError(br.com.ralvelio.a900.enums.Error error, String description) {
                Log.i(TAG, "Error reading card (error): " + error);
                Log.i(TAG, "Error reading card (description): " + description);
                showDeclinedView(description);
            }

            @Override
            public void multiApplicationCardMenu(final List<String> list) {
                // The menu changes are posted with runOnUiThread. If the activity reference is
                // null, nothing is shown.
                if (fragmentActivity != null) fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlProcessing.setVisibility(View.GONE);
                        rlGetCard.setVisibility(View.GONE);
                        llMenuBc.setVisibility(View.VISIBLE);

                        BaseAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, list);

                        // notifyDataSetChanged on a new adapter that isn't attached yet has no
                        // visible effect. setAdapter below fills the list.
                        adapter.notifyDataSetChanged();
                        lvMenuBc.setAdapter(adapter);
                        lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Positions in the list start at zero, but the provider is given a
                                // value starting at one. Tapping the first application sends 1.
                                readCardProvider.informMultiApplicationCardSelectedItem(i+1);

                                // The menu is swapped for the processing panel while the reader
                                // continues with the chosen application.
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlGetCard.setVisibility(View.GONE);
                                llMenuBc.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

            @Override
            public void onStartReadingCard() {
                rlGetCard.setVisibility(View.GONE);
                rlProcessing.setVisibility(View.VISIBLE);
                llMenuBc.setVisibility(View.GONE);

                // Once reading starts, only the processing panel shows, with the processing label.
                txtProcessingDetail.setText(fragmentActivity.getText(R.string.ralvelio_a920_sdk_label_processing2));
            }
        });
        try {
            // If the read can't start, the SDK exception is turned into a declined screen with the
            // generic card-reading error text.
            readCardProvider.startReadCard(getContext());
        } catch (RalvelioSdkException e) {
            e.printStackTrace();
            showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data));
        }
    }

    //region Event Listeners
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleMagstripeTransaction(DialogInterface dialogInterface, String track, boolean isAnyWrong) {
        }

        @Override
        public void handleManualTransaction(DialogInterface dialogInterface, String pan, String name, Date expirationDate, boolean fallback) {
            /*Handle entered data in manual entry transaction*/
            hideKeyboard();
            // The keyboard is hidden before the dialog is dismissed, while the focused view still
            // exists.
            dialogInterface.dismiss();

            try {
                // CardData validates the typed PAN and expiry and throws CardValidationException
                // on bad input. The fallback flag picks the fallback manual capture type.
                CardData cardData = new CardData(getContext(), pan, expirationDate, name, (fallback ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY));
                readCardProvider.interrupt(cardData);
            } catch (CardValidationException e) {
                // Invalid manual data is passed to the provider's error path, with the validation
                // message as the description, rather than to the declined screen.
                readCardProvider.closeAndCallError(br.com.ralvelio.a900.enums.Error.ERROR_READING_CARD_DATA, e.getMessage());
            }
        }

        @Override
        public void handleCancel(DialogInterface dialogInterface) {
            hideKeyboard();
            dialogInterface.dismiss();

            // Cancelling the dialog cancels the whole read, like the Back buttons.
            readCardProvider.interrupt();
        }
    };
    //endregion

    //region Operations
    private void continueTransaction(CardData cardData) {
        // At least 10 PAN digits are required, because the first 10 form the BIN lookup key. A PAN
        // of 1234567890123456 gives BIN 1234567890; a 9-digit PAN is declined here.
        if (cardData.getPan() == null || cardData.getPan().length() < 10) {
            showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data));
        } else {
                // These arguments are shared by every route below. Each route adds the
                // TRANSACTION_TYPE it needs.
                Bundle args = new Bundle();
                args.putBoolean("CARD_READ_FROM_MENU", false);
                args.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);
                args.putSerializable("CARD_DATA", cardData);

                /*Check if manual entry and the magnetic stripe are permitted*/
                BinProductEntity binProductEntity = new BinProductDbHelper(getContext()).selectByBin(Long.parseLong(cardData.getPan().substring(0, 10)));

                // The permissions come from the card's BIN product parameters when the BIN is
                // known, and otherwise from the terminal's general parameters.
                boolean isManualEntryAllowed;
                boolean isMagstripeAllowed;

                ArrayList<ProductParametersEntity> productParametersEntityArrayList = null;
                if (binProductEntity != null) {
                    args.putSerializable("CARD_BRAND", Brand.fromValue(binProductEntity.getBrand()));

                    productParametersEntityArrayList = new BinProductHelper(getContext()).getProductParameters(binProductEntity);

                    // A known BIN with no product parameters is declined with the parameters
                    // error, and navigation stops.
                    if (productParametersEntityArrayList != null && productParametersEntityArrayList.size() != 0) {
                        isManualEntryAllowed = false;
                        isMagstripeAllowed = false;

                        // A permission counts as granted if any product parameter entry grants it.
                        // One entry allowing manual entry is enough, even when the others don't.
                        for (ProductParametersEntity entityArrayList : productParametersEntityArrayList) {
                            if (entityArrayList.isManualEntryAllowed()) isManualEntryAllowed = true;
                            if (entityArrayList.isMagneticStripeAllowed()) isMagstripeAllowed = true;
                        }

                        args.putParcelableArrayList("PRODUCT_PARAMETERS_LIST", productParametersEntityArrayList);
                    } else {
                        showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_parameters));
                        return;
                    }
                } else {
                    // For an unknown BIN no CARD_BRAND or PRODUCT_PARAMETERS_LIST is added, and
                    // only these general flags decide.
                    isManualEntryAllowed = ParametersSingleton.getInstance().getGeneralParameters(getContext()).isManualEntryAllowed();
                    isMagstripeAllowed = ParametersSingleton.getInstance().getGeneralParameters(getContext()).isMagneticStripeAllowed();
                }

                // Only MANUAL_CARD_ENTRY and MAGNETIC_STRIPE captures are checked against the
                // flags. Other capture types, including MANUAL_CARD_ENTRY_FALLBACK, go straight on
                // to routing.
                if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY && !isManualEntryAllowed) {
                    showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_manual_entry_card_not_allowed));
                } else if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE && !isMagstripeAllowed) {
                    showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_magstripe_not_allowed));
                } else {
                    if (binProductEntity != null) {
                        final Brand brand = Brand.fromValue(binProductEntity.getBrand());

                        // For TICKET_LOG and GOOD_CARD, only the first parameter entry's
                        // card-value mode is checked. The list is non-empty here, because an empty
                        // list returned earlier.
                        if (brand == Brand.TICKET_LOG || brand == Brand.GOOD_CARD) {
                            if(!productParametersEntityArrayList.get(0).isCartaoValorMode()){

                                // Outside card-value mode these brands take the dynamic sale path
                                // to card identification. The external amount and payment values
                                // aren't forwarded on this path.
                                args.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                Fragment transactionTicketLogPasswordProcessingFragment = new TransactionTicketLogCardIdentificationProcessingFragment();
                                transactionTicketLogPasswordProcessingFragment.setArguments(args);

                                fragmentTransaction.replace(R.id.main_container, transactionTicketLogPasswordProcessingFragment).commitAllowingStateLoss();
                                return;
                            }
                        }
                        // A private-label flag is added only for known BINs whose brand CardHelper
                        // classes as private label.
                        if (CardHelper.isPrivateLabel(brand)) {
                            args.putBoolean("IS_PRIVATE_LABEL", true);
                        }
                    }

                    args.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);

                    // This local variable shadows the fragment field of the same name, so the
                    // field still refers to this screen.
                    Fragment fragment;
                    // Routing: without an external amount, the amount screen opens. With an amount
                    // but without both a payment method and installments, the operation-type
                    // screen opens. With all three, processing starts directly.
                    if (externalAmountReceived) {
                        args.putDouble("AMOUNT", amount);
                        args.putBoolean("EXTERNAL_AMOUNT_RECEIVED", externalAmountReceived);

                        if (externalPaymentMethodReceived && externalInstallmentsReceived) {
                            args.putSerializable("PAYMENT_METHOD", paymentMethod);
                            args.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", externalPaymentMethodReceived);
                            args.putShort("INSTALLMENTS", installments);
                            args.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", externalInstallmentsReceived);

                            fragment = new TransactionCardProcessingFragment();
                        } else {
                            fragment = new TransactionOperationTypeFragment();
                        }
                    } else {
                        fragment = new TransactionAmountFragment();
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.main_container, fragment).commitAllowingStateLoss();
                }
        }
    }

    /**
     * Any reading error opens the error screen. The amount, and the payment method with
     * installments when both were received, are forwarded, matching the rule in
     * continueTransaction.
     */
    private void continueTransactionFollowingCardReadingError(CardReadingErrorType cardReadingErrorType) {
        Bundle args = new Bundle();
        args.putSerializable("CARD_READING_ERROR_TYPE", cardReadingErrorType);

        if (externalAmountReceived) {
            args.putDouble("AMOUNT", amount);
            args.putBoolean("EXTERNAL_AMOUNT_RECEIVED", externalAmountReceived);

            if (externalPaymentMethodReceived && externalInstallmentsReceived) {
                args.putSerializable("PAYMENT_METHOD", paymentMethod);
                args.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", externalPaymentMethodReceived);
                args.putShort("INSTALLMENTS", installments);
                args.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", externalInstallmentsReceived);
            }
        }

        // This screen is replaced, so any retry starts from the error screen rather than from
        // here.
        Fragment fragment = new TransactionCardReadingErrorProcessingFragment();
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Hides the soft keyboard left by the manual-entry dialog. It does nothing when no view has
     * focus or the input service is unavailable.
     */
    private void hideKeyboard() {
        // Hide the keyboard if a view has focus
        View currentFocusView = fragmentActivity.getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every failure in this flow ends here. The description is shown by the declined result
     * screen, which replaces this one.
     */
    private void showDeclinedView(String description) {
        Fragment fragment = new TransactionResultDeclinedFragment();
        Bundle args = new Bundle();
        args.putString("DESCRIPTION", description);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }
    //endregion
}
