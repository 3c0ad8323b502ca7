/*
 * Looks up a customer's channels for a digital-account sale and moves on to the next screen. Once
 * the activity is created, it reads the mobile number from the fragment arguments, shows a
 * processing panel and runs GetCustomerChannelsProcessor on a worker thread. The worker stores
 * either the channel list or an error detail in fields and then posts one message to the handler,
 * which finishes the work on the handler's thread. With no list the handler opens the declined
 * screen, with exactly one channel it goes straight to the token screen, and otherwise it shows a
 * list and waits for a tap.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.CustomerChannelDataAdapter;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.GetCustomerChannelsProcessor;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.response.CustomerChannelResponseData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tela de processamento de get customer channels
 */
public class TransactionDigitalAccountGetCustomerChannelsProcessingFragment extends RalvelioFragment {

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment, and handleMessage runs there rather than on the worker thread.
     */
    private final HandlerCustomerChannels handlerCustomerChannels = new HandlerCustomerChannels(this);

    private RelativeLayout rlProcessing;
    private LinearLayout llCustomerChannels;
    private ListView lvCustomerChannels;
    private TextView txtTitle;

    private FragmentManager fragmentManager;
    private Context context;
    private Bundle bundle;

    /**
     * messageErrorAdditional is written only by the worker's catch blocks and stays null when the
     * processor returns normally; mobileNumberRaw comes from the "MOBILE_NUMBER_RAW" argument.
     */
    private String messageErrorAdditional, mobileNumberRaw;
    /**
     * Stays null until processor.execute() returns, so it is still null after any exception and
     * the handler reads null as failure.
     */
    private List<CustomerChannelResponseData> customerChannels;

    /**
     * Handler de processamento
     */
    private static class HandlerCustomerChannels extends Handler {
        /**
         * Holding the fragment weakly means a queued message does not keep a discarded fragment
         * alive; get() then returns null and the message is ignored.
         */
        private final WeakReference<TransactionDigitalAccountGetCustomerChannelsProcessingFragment> weakRef;

        HandlerCustomerChannels(TransactionDigitalAccountGetCustomerChannelsProcessingFragment screen) {
            weakRef = new WeakReference<>(screen);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionDigitalAccountGetCustomerChannelsProcessingFragment screen = weakRef.get();
            // A result that arrives after the fragment has left its activity, for example after
            // the back key popped it, is dropped, so no fragment transaction is started from a
            // detached fragment.
            if (screen != null && screen.isAdded()) {
                if (screen.customerChannels == null) {
                    screen.showResultDeclinedView(screen.getString(R.string.ralvelio_a920_sdk_message_error_get_customer_channel), screen.messageErrorAdditional);
                } else {
                    screen.txtTitle.setText(screen.getString(R.string.ralvelio_a920_sdk_label_channel));

                    // A single channel skips the selection list. An empty list takes the else
                    // branch and shows an empty list.
                    if (screen.customerChannels.size() == 1) {
                        screen.processCustomerChannelData(screen.customerChannels.get(0));
                    } else {
                        screen.rlProcessing.setVisibility(View.GONE);
                        screen.llCustomerChannels.setVisibility(View.VISIBLE);

                        BaseAdapter  adapter = new CustomerChannelDataAdapter(screen.getActivity(), R.layout.ralvelio_a920_sdk_item_menu, screen.customerChannels);
                        adapter.notifyDataSetChanged();

                        screen.lvCustomerChannels.setAdapter(adapter);
                        screen.lvCustomerChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes the same list that was given to the
                                // adapter, so the tapped row maps directly to its channel.
                                screen.processCustomerChannelData(screen.customerChannels.get(position));
                            }
                        });
                    }
                }
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is inflated here; the views are looked up later through the activity in
        // onActivityCreated.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_digitalaccount_get_customer_channels_processing, container, false);
    }

    /**
     * Processa dados de um customer channels
     * @param customerChannelResponseData Dados de um customer channels
     */
    private void processCustomerChannelData(CustomerChannelResponseData customerChannelResponseData) {
        Fragment fragment = new TransactionDigitalAccountTokenFragment();
        // The incoming arguments bundle is reused and changed in place, so every key passed to
        // this screen, including the mobile number, travels on to the token screen along with the
        // chosen channel.
        bundle.putSerializable("CUSTOMER_CHANNEL", customerChannelResponseData);
        fragment.setArguments(bundle);
        replaceFragmentWithAnimation(fragmentManager, fragment);

    }

    /**
     * Envia requisição get customer channels para o host
     */
    private void sendGetCustomerChannelsToHost() {
        // The processing panel is shown before the worker starts, so the list from an earlier
        // result is never visible while a request is running.
        llCustomerChannels.setVisibility(View.GONE);
        rlProcessing.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        // Executa o processamento na thread secundaria
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Runs on the worker thread. The result and the error fields it sets are read
                    // later by the handler, after the posted message.
                    GetCustomerChannelsProcessor processor = new GetCustomerChannelsProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), mobileNumberRaw);
                    customerChannels = processor.execute();

                } catch (ValidationException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null) {
                        // Joins the exception message, a space, the localized label and the error
                        // code, with no separator between the label and the code.
                        messageErrorAdditional = e.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    } else {
                        // Without a message, the error code is formatted into the string resource
                        // instead.
                        messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    }

                } catch (SocketConnectionException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null) {
                        messageErrorAdditional = e.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    } else {
                        // A host error with no message is turned into text by
                        // HostErrorDescriptionHelper from its code.
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                } finally {
                    // Runs on success and on every failure, so each request posts exactly one
                    // message and the screen leaves the processing state whenever the fragment is
                    // still added.
                    handlerCustomerChannels.sendMessage(handlerCustomerChannels.obtainMessage());

                }

            }
        }).start();
    }

    /**
     * Exibe mensagem de transação recusada
     *
     * @param errorDescription Descrição do erro
     */
    private void showResultDeclinedView(String errorDescription, String errorDescriptionDetail) {
        Fragment fragment = new TransactionResultDeclinedFragment();
        Bundle b = new Bundle();
        b.putString("DESCRIPTION", errorDescription);

        // The detail is left out when it is null, which happens when the processor returned null
        // without throwing.
        if (errorDescriptionDetail != null) {
            b.putString("DESCRIPTION_DETAIL", errorDescriptionDetail);
        }

        fragment.setArguments(b);
        replaceFragmentWithAnimation(fragmentManager, fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // These fields are captured once here and shared by the worker thread, the handler and the
        // navigation helpers.
        fragmentManager = getFragmentManager();
        FragmentActivity fragmentActivity = getActivity();
        context = getContext();
        bundle = getArguments();

        // All four are needed to wire the screen; if any is missing, only a toast is shown and no
        // request is sent.
        if (v != null && fragmentManager != null && bundle != null && fragmentActivity != null) {
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            // The hardware back key pops this screen off the back stack; the handler's isAdded
            // check then skips any result that arrives after the fragment has been removed.
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        fragmentManager.popBackStack();
                        return true;
                    }
                    return false;
                }
            });

            // The title and panels are looked up through the activity, not this fragment's view,
            // so these ids must resolve in the activity's hierarchy.
            txtTitle = (TextView) fragmentActivity.findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

            // The activity's own back control does the same pop as the hardware back key.
            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    fragmentManager.popBackStack();
                }
            });

            mobileNumberRaw = bundle.getString("MOBILE_NUMBER_RAW");

            rlProcessing = (RelativeLayout) fragmentActivity.findViewById(R.id.rlProcessing);
            llCustomerChannels = (LinearLayout) fragmentActivity.findViewById(R.id.llCustomerChannels);
            lvCustomerChannels = (ListView) fragmentActivity.findViewById(R.id.lvCustomerChannels);

            // The request is started last because the handler touches txtTitle, rlProcessing,
            // llCustomerChannels and lvCustomerChannels, which must already be assigned.
            sendGetCustomerChannelsToHost();

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();

        }

    }

}
