/*
 * Drives a fresh card read after a contactless error and routes the sale to its next screen from
 * the outcome. Sale details from the fragment arguments are kept in fields and handed forward.
 * onActivityCreated reads those arguments before startReadingCard, which uses them to pick the
 * prompt. A new ReadCardProvider reports through callbacks that swap between a prompt panel, a
 * processing panel and an application menu. A card read moves on to continueTransaction. A reading
 * error goes to the fallback screen. Errors and user cancels end on the declined screen.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.ralvelio.a900.helpers.GetCardTextHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.providers.ReadCardProvider;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog.TransactionTicketLogCardIdentificationProcessingFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

import java.util.ArrayList;
import java.util.List;

/**
 * Each exit replaces the whole main container, so this screen never returns to itself. Another
 * read needs a new call to startReadingCard.
 */
public class TransactionCardContactlessErrorProcessingFragment extends RalvelioFragment {

    /**
     * Log tag shared by the read-card callbacks for error and cancel messages.
     */
    private final static String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Context context;
    /**
     * Replaced on each call to startReadingCard. The back key and back button always interrupt the
     * provider that is current at that moment.
     */
    private ReadCardProvider readCardProvider;

    /**
     * Sale amount from the arguments; 0 when absent. continueTransaction treats any value above
     * zero as already known.
     */
    private double amount;
    /**
     * The three EXTERNAL flags record whether the caller supplied each value.
     * continueFallbackTransaction forwards a value only when its flag is set.
     */
    private boolean externalAmountReceived;
    private PaymentMethod paymentMethod;
    private boolean externalPaymentMethodReceived;
    /**
     * Installment count; 0 means none was given. continueTransaction requires it above zero before
     * it skips the operation-type screen.
     */
    private short installments;
    private boolean externalInstallmentsReceived;
    /**
     * rlGetCard, rlProcessing and llMenuBc are three panels. The callbacks keep exactly one of
     * them visible.
     */
    private RelativeLayout rlProcessing;
    private RelativeLayout rlGetCard;
    private TextView txtGetCardText;
    private LinearLayout llMenuBc;
    private ListView lvMenuBc;
    private ImageView imageViewCardReadingAction;
    /**
     * When true, the prompt asks for the card on the external device with the contactless image;
     * otherwise it uses the shared get-card text and the swipe image.
     */
    private boolean isContactlessExternalDeviceError;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentActivity = getActivity();

        View view = this.getView();
        fragmentManager = getFragmentManager();
        context = getContext();

        // If the view, fragment manager or activity is missing, only a toast is shown and the
        // views and arguments are not set up. The read still starts afterwards.
        if (view == null || fragmentManager == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        } else {
            // The root view needs focus to receive key events, so that the back key below reaches
            // this listener.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only to ACTION_DOWN, so one press sends one interrupt. Returning true
                    // consumes the key, so the activity does not also handle back. The screen then
                    // changes in the provider's interrupt callback.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        readCardProvider.interrupt();
                        return true;
                    }
                    return false;
                }
            });

            // The title lives in the activity layout, not in this fragment's view.
            TextView txtTitle = (TextView)getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));

            rlProcessing = (RelativeLayout)view.findViewById(R.id.rlProcessing);
            rlGetCard = (RelativeLayout)view.findViewById(R.id.rlGetCard);
            txtGetCardText = (TextView)view.findViewById(R.id.txtGetCardText);
            llMenuBc = (LinearLayout) view.findViewById(R.id.llMenuBc);
            lvMenuBc = (ListView) view.findViewById(R.id.lvMenuBc);
            imageViewCardReadingAction = (ImageView)view.findViewById(R.id.imageViewCardReadingAction);

            Button btnBack = (Button)view.findViewById(R.id.btnBack);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readCardProvider.interrupt();
                }
            });

            Bundle arguments = getArguments();
            if (arguments != null) {
                this.amount = arguments.getDouble("AMOUNT");
                this.externalAmountReceived = arguments.getBoolean("EXTERNAL_AMOUNT_RECEIVED", false);
                this.paymentMethod = (PaymentMethod)arguments.getSerializable("PAYMENT_METHOD");
                this.externalPaymentMethodReceived = arguments.getBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", false);
                // Defaults to 0 when the key is absent, which later counts as "no installments".
                this.installments = arguments.getShort("INSTALLMENTS", (short)0);
                this.externalInstallmentsReceived = arguments.getBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", false);

                isContactlessExternalDeviceError = arguments.getBoolean("IS_CONTACTLESS_EXTERNAL_DEVICE_ERROR", false);
            }
        }

        // Runs after the arguments are read, because isContactlessExternalDeviceError decides the
        // prompt shown.
        startReadingCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_contactless_error_processing, container, false);
    }

    /**
     * Shows the declined result with the given text, replacing this fragment.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved; a
     * plain commit would throw then.
     */
    private void showDeclinedView(String description) {
        Fragment fragment = new TransactionResultDeclinedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", description);
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Resets the panels to the card prompt, builds a new provider, registers its callback and only
     * then starts reading, so no event is missed.
     */
    public void startReadingCard() {
        super.onResume();

        if (isContactlessExternalDeviceError) {
            txtGetCardText.setText(context.getText(R.string.ralvelio_a920_sdk_message_get_card_external_device));
            imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_contactless);
        } else {
            txtGetCardText.setText(GetCardTextHelper.buildGetCardText(context));
            imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
        }

        rlGetCard.setVisibility(View.VISIBLE);
        rlProcessing.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);

        readCardProvider = new ReadCardProvider();
        readCardProvider.setCallback(new ReadCardCallback() {
            @Override
            public void onStartReadingCard() {
                rlGetCard.setVisibility(View.GONE);
                rlProcessing.setVisibility(View.VISIBLE);
                llMenuBc.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CardData cardData) {
                continueTransaction(cardData);
            }

            @Override
            public void onError(br.com.ralvelio.a900.enums.Error error, String errorDescription) {
                Log.i(TAG, "Error reading card (error): " + error);
                Log.i(TAG, "Error reading card (description): " + errorDescription);
                showDeclinedView(errorDescription);
            }

            // Of the three interrupt callbacks, only the no-argument form acts; this one and the
            // int form do nothing.
            @Override
            public void onInterrupted(Object object) {
                // Not used.
            }

            @Override
            public void onInterrupted(int cause) {
                // Not used.
            }

            @Override
            public void onInterrupted() {
                Log.i(TAG, "Operation cancelled by user.");
                // A user cancel is shown as the aborted-operation description from the return-code
                // table.
                showDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA));
            }

            @Override
            public void onCardReadingError(CardReadingErrorType cardReadingErrorType) {
                continueFallbackTransaction(cardReadingErrorType);
            }

            @Override
            public void multiApplicationCardMenu(List<String> applicationsList) {
                // The panel and list changes are posted with runOnUiThread. If the activity
                // reference is null, the menu is not shown.
                if (fragmentActivity != null) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlProcessing.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.VISIBLE);
                            BaseAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, applicationsList);
                            adapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(adapter);
                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The list position is zero-based but the provider takes a
                                    // one-based choice. For example, tapping the first application
                                    // sends 1.
                                    readCardProvider.informMultiApplicationCardSelectedItem(position + 1);

                                    rlProcessing.setVisibility(View.VISIBLE);
                                    rlGetCard.setVisibility(View.GONE);
                                    llMenuBc.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });

        try {
            readCardProvider.startReadCard(getContext());
        } catch (RalvelioSdkException e) {
            e.printStackTrace();
            showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data));
        }
    }

    /**
     * Opens the card-reading-error screen with the error type. The amount is forwarded only if it
     * came from outside. Payment method and installments are forwarded only if the amount was
     * forwarded and both of their flags are set. For example, with an external amount but no
     * external installments, only the amount and its flag go forward.
     */
    private void continueFallbackTransaction(CardReadingErrorType cardReadingErrorType) {
        Fragment fragment;
        Bundle bundle = new Bundle();

        bundle.putSerializable("CARD_READING_ERROR_TYPE", cardReadingErrorType);

        if (externalAmountReceived) {
            bundle.putDouble("AMOUNT", amount);
            bundle.putBoolean("EXTERNAL_AMOUNT_RECEIVED", externalAmountReceived);

            if (externalPaymentMethodReceived && externalInstallmentsReceived) {
                bundle.putSerializable("PAYMENT_METHOD", paymentMethod);
                bundle.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", externalPaymentMethodReceived);
                bundle.putShort("INSTALLMENTS", installments);
                bundle.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", externalInstallmentsReceived);
            }
        }

        fragment = new TransactionCardReadingErrorProcessingFragment();
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Checks the card against its BIN product and the fallback rules, then picks the next screen.
     * Any failed check shows the declined view and stops.
     */
    private void continueTransaction(CardData cardData) {
        boolean isPrivateLabel = false;
        boolean isTicketLogMode = false;

        // The first 10 PAN digits are the BIN lookup key, so shorter or missing PANs are rejected.
        // For example, a 16-digit PAN starting 4111111111 is looked up as the long 4111111111.
        if (cardData.getPan() == null || cardData.getPan().length() < 10) {
            showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data));
        } else {
            Bundle bundle = new Bundle();
            // Set unconditionally, so the later CARD_READ_FROM_MENU test always adds
            // IS_FINISH_SDK_ON_FIRST_VIEW.
            bundle.putBoolean("CARD_READ_FROM_MENU", true);
            bundle.putSerializable("CARD_DATA", cardData);
            BinProductDbHelper binProductDbHelper = new BinProductDbHelper(context);
            BinProductEntity binProductEntity = binProductDbHelper.selectByBin(Long.parseLong(cardData.getPan().substring(0, 10)));

            // With no BIN entry the product checks are skipped and isPrivateLabel stays false, so
            // only the general parameters judge fallback.
            if (binProductEntity != null) {
                BinProductHelper binProductHelper = new BinProductHelper(context);
                ArrayList<ProductParametersEntity> productParametersEntityArrayList = binProductHelper.getProductParameters(binProductEntity);

                if (productParametersEntityArrayList == null || productParametersEntityArrayList.size() == 0) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_parameters));
                    return;
                }

                Brand brand = Brand.fromValue(binProductEntity.getBrand());
                bundle.putParcelableArrayList("PRODUCT_PARAMETERS_LIST", productParametersEntityArrayList);
                bundle.putSerializable("CARD_BRAND", brand);

                // The dedicated mode needs one of these two brands, and the first parameter entry
                // must not be in CartaoValor mode. Only entry 0 is examined. Other private-label
                // brands just set isPrivateLabel.
                if ((brand == Brand.TICKET_LOG || brand == Brand.GOOD_CARD)
                        && !productParametersEntityArrayList.get(0).isCartaoValorMode()) {
                    isPrivateLabel = true;
                    isTicketLogMode = true;
                } else if (CardHelper.isPrivateLabel(brand)) {
                    isPrivateLabel = true;
                }

                // Every product parameter entry must allow the fallback capture type used. A
                // single entry that forbids it declines the card.
                for (int i = 0; i < productParametersEntityArrayList.size(); i++) {
                    ProductParametersEntity ppe = productParametersEntityArrayList.get(i);
                    if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK && !ppe.isMagneticFallbackAllowed()) {
                        showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                        return;
                    }
                    if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK && !ppe.isManualFallbackAllowed()) {
                        showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                        return;
                    }
                }
            }

            // Private-label cards were judged only by their product parameters above. All other
            // cards also need the terminal's general fallback permissions.
            if (!isPrivateLabel) {
                if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK && !ParametersSingleton.getInstance().getGeneralParameters(context).isManualFallbackAllowed()) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                    return;
                }
                if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK && !ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticFallbackAllowed()) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                    return;
                }
            }

            Fragment fragment;

            // The dedicated mode goes straight to card identification. Sales otherwise skip each
            // screen whose data is already known. With amount 10.0, a payment method and
            // installments 0, the operation-type screen opens; with amount 0, the amount screen
            // opens.
            if (isTicketLogMode) {
                bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG);
                fragment = new TransactionTicketLogCardIdentificationProcessingFragment();
            } else {
                bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);
                bundle.putBoolean("IS_PRIVATE_LABEL", isPrivateLabel);

                if (bundle.getBoolean("CARD_READ_FROM_MENU", false)) {
                    bundle.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);
                }

                // Unlike the fallback path, this relies on amount > 0 and a non-null method, not
                // on the EXTERNAL flags. The flags are sent as true for the next screen.
                if (amount > 0) {
                    bundle.putDouble("AMOUNT", amount);
                    bundle.putBoolean("EXTERNAL_AMOUNT_RECEIVED", true);

                    if (paymentMethod != null && installments > 0) {
                        bundle.putSerializable("PAYMENT_METHOD", paymentMethod);
                        bundle.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", true);
                        bundle.putShort("INSTALLMENTS", installments);
                        bundle.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", true);
                        fragment = new TransactionCardProcessingFragment();
                    } else {
                        fragment = new TransactionOperationTypeFragment();
                    }
                } else {
                    fragment = new TransactionAmountFragment();
                }
            }

            // The same bundle, with its card data and optional product list, reaches whichever
            // fragment was chosen.
            fragment.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .replace(R.id.main_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
