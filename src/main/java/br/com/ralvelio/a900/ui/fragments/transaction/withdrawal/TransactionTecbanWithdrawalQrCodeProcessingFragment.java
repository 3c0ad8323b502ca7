/*
 * Runs one QR-code withdrawal on the terminal through three host calls. Each call runs on its own
 * worker thread and reports back through its own Handler. onActivityCreated wires the views and
 * starts the creation call. The creation handler shows the QR image and starts polling the host.
 * The polling handler then opens either the confirmation screen or a declined screen. The
 * invalidate button, after a yes in its dialog, sets isInvalidationRequested to stop the polling
 * and runs the invalidation call, whose handler picks the final screen. Workers and handlers share
 * state through plain fields: the creation and inquiry responses, messageErrorAdditional, and the
 * attempt and invalidation flags.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.withdrawal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.CreateTecbanWithdrawalQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InquiryTecbanWithdrawalQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InvalidateTecbanWithdrawalQrcodeProcessor;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.request.InquiryTecbanWithdrawalQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InvalidateTecbanWithdrawalQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.CreateTecbanWithdrawalQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.InquiryTecbanWithdrawalQrcodeResponseData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;

/**
 * Tela de processamento do QR Code de saque Tecban
 */
public class TransactionTecbanWithdrawalQrCodeProcessingFragment extends RalvelioFragment
{
    private final static String TAG = "PinbankPaxA920";

    private TextView txtTitle;
    private TextView txtProcessingDetail;
    private TextView txtSecondsRemainingToExpire;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlQrcode;
    private Button btnInvalidateQrcode;
    private AlertDialog alertDialogInvalidateQrcode;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Context context;
    private ImageView imgQrcode;

    private String extraData;
    private int retPrint = -1;

    /**
     * Set by the creation worker only when the host call returns normally, and the creation
     * handler treats null as a failed creation. The inquiry and invalidation requests both copy
     * their UUID, NSU, date-time and request id from it, so those calls can only start after it is
     * set.
     */
    private CreateTecbanWithdrawalQrcodeResponseData createTecbanWithdrawalQrcodeResponseData;
    /**
     * Detail text for the declined screen, shared by all three workers. A failing call overwrites
     * it, and the handler that runs next reads the last value written. It stays null when no call
     * has failed, and showDeclinedView then leaves the detail out.
     */
    private String messageErrorAdditional;
    /**
     * Read by the back key listener: back leads to the invalidated screen only while this is true.
     * It is cleared when creation or invalidation starts and nothing in this class sets it true
     * again, so from then on back is consumed with no effect.
     */
    private boolean canAbortOperation = true;
    /**
     * Built with the fragment, so the no-argument Handler constructor binds it to the Looper of
     * the thread that constructs the fragment. Its handleMessage runs on that thread, which lets
     * it change views.
     */
    private final HandlerSendCreateQrcodeToHost handlerSendCreateQrcodeToHost = new HandlerSendCreateQrcodeToHost(this);

    private InquiryTecbanWithdrawalQrcodeRequestData inquiryTecbanQrcodeRequestData;
    private InquiryTecbanWithdrawalQrcodeResponseData inquiryTecbanQrcodeResponseData;
    private CountDownTimer qrcodeExpirationTimer;
    /**
     * One-based counter of inquiry tries. It rises only on an inquiry timeout, so a value above
     * the limit after the loop means every try timed out.
     */
    private int currentInquiryAttempt = 1;
    private final HandlerQrcodeInquiryToHost handlerQrcodeInquiryToHost = new HandlerQrcodeInquiryToHost(this);
    /**
     * Set by the inquiry worker when the counter passed the limit. Both the inquiry handler and
     * the invalidation handler use it to choose the attempts-reached message.
     */
    private boolean isInquiryAttemptsReached;

    private final HandlerSendQrcodeInvalidationToHost handlerSendQrcodeInvalidationToHost = new HandlerSendQrcodeInvalidationToHost(this);

    /**
     * Set on the main thread by the dialog's yes button and checked by the inquiry loop. Once
     * true, the loop stops before its next try and the inquiry worker posts no result.
     */
    private boolean isInvalidationRequested;
    /**
     * Set by the invalidation worker only after the host call returns without an exception; the
     * invalidation handler branches on it.
     */
    private boolean isInvalidationPerformed;

    /**
     * Gera o código de barras customizado
     * @param message Mensagem para gerar o código de barras
     * @return Objeto contendo o código de barras
     */
    private Bitmap generateQrCode(String message)
    {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = null;

        try
        {
            // Asks for a 512 by 512 matrix; the loops below read the dimensions back from the
            // matrix instead of assuming 512. On WriterException the method returns null, which
            // the caller passes straight to setImageBitmap.
            matrix = writer.encode(message, BarcodeFormat.QR_CODE, 512, 512);
        }
        catch (WriterException e)
        {
            e.printStackTrace();
            return null;
        }

        int MatrixHeight = matrix.getHeight();
        int MatrixWidth = matrix.getWidth();

        // RGB_565 has no alpha, which is enough for pure black and white. The loops set each pixel
        // one by one, 262,144 calls for a 512 square, with set modules drawn black and the rest
        // white.
        Bitmap bmp = Bitmap.createBitmap(MatrixWidth, MatrixHeight, Bitmap.Config.RGB_565);
        for (int x = 0; x < MatrixWidth; x++)
        {
            for (int y = 0; y < MatrixHeight; y++)
            {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bmp;
    }

    /**
     * Envia a criação do QR Code para o host
     */
    private void sendCreateQrcodeToHost()
    {
        // Done on the calling thread, before the worker starts, together with switching to the
        // processing panel.
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the worker thread so the host call does not block the UI. The
                    // processor gets the terminal serial number, app version and key indexes from
                    // the SDK.
                    CreateTecbanWithdrawalQrcodeProcessor createTecbanWithdrawalQrcodeProcessor = new CreateTecbanWithdrawalQrcodeProcessor(context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context));

                    // The field is assigned only when execute returns normally. Any exception from
                    // execute leaves it null, and the handler then shows the creation-failed
                    // screen.
                    createTecbanWithdrawalQrcodeResponseData = createTecbanWithdrawalQrcodeProcessor.execute();

                    final Bitmap qrcodeBitmap = generateQrCode(createTecbanWithdrawalQrcodeResponseData.getTecbanQrcodeText());
                    // Views are changed on the UI thread, so the bitmap is handed over with post
                    // instead of being set here.
                    imgQrcode.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imgQrcode.setImageBitmap(qrcodeBitmap);
                        }
                    });
                }
                catch (ValidationException e)
                {
                    e.printStackTrace();
                    // With a message, the text is followed by the additional-error-code label and
                    // the numeric code. Without one, a formatted string holding only the code is
                    // used.
                    if (e.getMessage() != null)
                    {
                        messageErrorAdditional = e.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    }
                    else
                    {
                        messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    }
                }
                catch (SocketConnectionException e)
                {
                    e.printStackTrace();
                    // Same layout as for validation errors, except that a missing message falls
                    // back to the helper's description of the host error code.
                    if (e.getMessage() != null)
                    {
                        messageErrorAdditional = e.getMessage() + " " +
                                context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " +
                                e.getErrorCode();
                    }
                    else
                    {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    }
                }
                catch (SocketConnectionTimeoutException e)
                {
                    e.printStackTrace();
                    // A timeout is described by passing the fixed code 219 to the same helper.
                    messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, 219);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    // Any other failure, including runtime exceptions from the processor or from
                    // QR generation, gets the generic internal-error text.
                    messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally
                {
                    // Sent in finally, so the handler runs once per creation attempt whether it
                    // succeeded or failed. The handler tells the two apart by checking the stored
                    // response.
                    handlerSendCreateQrcodeToHost.sendMessage(handlerSendCreateQrcodeToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Envia a consulta do QR Code para o host
     */
    private void sendQrcodeInquiryToHost()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    try
                    {
                        // Waits the host-given delay before the first try, in milliseconds as
                        // Thread.sleep takes them. An interruption or any other error here is
                        // printed and the inquiry goes on.
                        Thread.sleep(createTecbanWithdrawalQrcodeResponseData.getDelayBeforeFirstInquiry());
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }

                    // The request carries the identifiers from the creation response, which tie
                    // the inquiry to the QR code the host issued.
                    inquiryTecbanQrcodeRequestData = new InquiryTecbanWithdrawalQrcodeRequestData();
                    inquiryTecbanQrcodeRequestData.setTecbanQrcodeUuid(createTecbanWithdrawalQrcodeResponseData.getTecbanQrcodeUuid());
                    inquiryTecbanQrcodeRequestData.setNsuRalvelio(createTecbanWithdrawalQrcodeResponseData.getNsuRalvelio());
                    inquiryTecbanQrcodeRequestData.setRequestDateTime(createTecbanWithdrawalQrcodeResponseData.getRequestDateTime());
                    inquiryTecbanQrcodeRequestData.setRequestId(createTecbanWithdrawalQrcodeResponseData.getRequestId());

                    int inquiryAttempts = createTecbanWithdrawalQrcodeResponseData.getInquiryAttempts();

                    // The creation response also gives the per-call timeout, which is reused below
                    // as the pause after each timed-out try.
                    InquiryTecbanWithdrawalQrcodeProcessor inquiryTecbanQrcodeProcessor = new InquiryTecbanWithdrawalQrcodeProcessor(context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            inquiryTecbanQrcodeRequestData,
                            createTecbanWithdrawalQrcodeResponseData.getInquiryTimeout());

                    // Example with three attempts: timeouts on tries 1, 2 and 3 raise the counter
                    // to 4 and end the loop with the response still null, while a reply on try 2
                    // breaks out with the counter at 2. Only timeouts are retried. Any other
                    // exception from execute leaves the loop and goes to the outer catches.
                    while (currentInquiryAttempt <= inquiryAttempts && !isInvalidationRequested)
                    {
                        try
                        {
                            Log.i("TECBAN INQUIRY", "attempt " + currentInquiryAttempt + " / " + inquiryAttempts);
                            // A normal return stores the response, which the inquiry handler takes
                            // as success, and break stops further tries.
                            inquiryTecbanQrcodeResponseData = inquiryTecbanQrcodeProcessor.execute();
                            break;
                        }
                        catch (SocketConnectionTimeoutException e)
                        {
                            currentInquiryAttempt++;
                            // Pauses for the inquiry timeout before retrying. The loop condition
                            // then checks both the limit and any invalidation request again.
                            Thread.sleep(createTecbanWithdrawalQrcodeResponseData.getInquiryTimeout());
                        }
                    }

                    // True after timeouts used up every attempt. It is also true when the limit is
                    // zero or less, since the counter starts at one and the loop never runs.
                    if (currentInquiryAttempt > inquiryAttempts)
                    {
                        isInquiryAttemptsReached = true;
                    }
                }
                catch (ValidationException e)
                {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                    {
                        // getString needs the fragment attached to an activity, so each catch
                        // checks isAdded first and leaves the detail unchanged when detached.
                        if (isAdded())
                        {
                            messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                        }
                    }
                    else
                    {
                        if (isAdded())
                        {
                            messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                        }
                    }
                }
                catch (SocketConnectionException e)
                {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                    {
                        if (isAdded())
                        {
                            messageErrorAdditional = e.getMessage() + " " +
                                    getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " +
                                    e.getErrorCode();
                        }
                    }
                    else
                    {
                        if (isAdded())
                        {
                            messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                        }
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    if (isAdded())
                    {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    }
                }
                finally
                {
                    // No result is posted when invalidation was requested, because the
                    // invalidation handler then chooses the final screen. Nothing is posted either
                    // when the fragment is detached.
                    if (!isInvalidationRequested && isAdded())
                    {
                        handlerQrcodeInquiryToHost.sendMessage(handlerQrcodeInquiryToHost.obtainMessage());
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Executa a invalidação do QR Code de saque Tecban
     */
    private void sendQrcodeInvalidationToHost()
    {
        // Called from the dialog's click listener on the UI thread, so the panels and title can be
        // changed directly before the worker starts.
        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        canAbortOperation = false;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Built from the same identifiers as the inquiry, all taken from the stored
                    // creation response.
                    InvalidateTecbanWithdrawalQrcodeRequestData invalidateTecbanWithdrawalQrcodeRequestData = new InvalidateTecbanWithdrawalQrcodeRequestData();
                    invalidateTecbanWithdrawalQrcodeRequestData.setTecbanQrcodeUuid(createTecbanWithdrawalQrcodeResponseData.getTecbanQrcodeUuid());
                    invalidateTecbanWithdrawalQrcodeRequestData.setNsuRalvelio(createTecbanWithdrawalQrcodeResponseData.getNsuRalvelio());
                    invalidateTecbanWithdrawalQrcodeRequestData.setRequestDateTime(createTecbanWithdrawalQrcodeResponseData.getRequestDateTime());
                    invalidateTecbanWithdrawalQrcodeRequestData.setRequestId(createTecbanWithdrawalQrcodeResponseData.getRequestId());

                    InvalidateTecbanWithdrawalQrcodeProcessor invalidateTecbanWithdrawalQrcodeProcessor = new InvalidateTecbanWithdrawalQrcodeProcessor(context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            invalidateTecbanWithdrawalQrcodeRequestData);

                    // Any exception from execute skips the next line, leaving
                    // isInvalidationPerformed false. The handler then shows the not-performed
                    // screen with the detail built below.
                    invalidateTecbanWithdrawalQrcodeProcessor.execute();

                    isInvalidationPerformed = true;
                }
                catch (ValidationException e)
                {
                    e.printStackTrace();
                    // Same message layout as in the creation worker, built with the fragment's
                    // getString.
                    if (e.getMessage() != null)
                    {
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    }
                    else
                    {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    }
                }
                catch (SocketConnectionException e)
                {
                    e.printStackTrace();
                    if (e.getMessage() != null)
                    {
                        messageErrorAdditional = e.getMessage() + " " +
                                getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " +
                                e.getErrorCode();
                    }
                    else
                    {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally
                {
                    // Posted in finally, so exactly one result reaches the invalidation handler
                    // whatever the outcome.
                    handlerSendQrcodeInvalidationToHost.sendMessage(handlerSendQrcodeInvalidationToHost.obtainMessage());
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Exibe a tela de confirmação da operação de saque Tecban
     */
    private void showConfirmationView()
    {
        // Called only from the inquiry handler after it has checked that a response exists, so the
        // argument put here is not null.
        Fragment fragment = new TransactionTecbanWithdrawalConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("INQUIRY_TECBAN_WITHDRAWAL_RESPONSE_DATA", inquiryTecbanQrcodeResponseData);
        fragment.setArguments(bundle);

        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, as can happen when a background result arrives late. The cost is that this
        // change may be lost if that state is restored.
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Exibe a tela de operação não aprovada
     * @param message Mensagem de erro
     * @param messageAdditional Mensagem de erro adicional
     */
    private void showDeclinedView(String message, String messageAdditional)
    {
        // Every declined screen in this class, including the invalidated one, goes through here
        // and beeps first.
        TerminalHelper.beep(context);

        Fragment fragment = new TransactionResultDeclinedFragment();

        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", message);

        // The detail key is left out when there is no additional message, as for the invalidated
        // screen.
        if (messageAdditional != null)
        {
            bundle.putString("DESCRIPTION_DETAIL", messageAdditional);
        }

        fragment.setArguments(bundle);

        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Exibe a tela de QR Code invalidado
     */
    private void showQrcodeInvalidatedScreen()
    {
        // Used by the back key while abort is allowed and by the invalidation handler after a
        // successful invalidation; it passes no detail.
        showDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The view, manager, context and activity are fetched once here and kept in fields for the
        // worker threads and handlers. If the view, manager or activity is missing, only a toast
        // is shown and no host call starts.
        final View view = getView();
        fragmentManager = getFragmentManager();
        context = getContext();
        fragmentActivity = getActivity();

        if (view != null && fragmentManager != null && fragmentActivity != null)
        {
            // The root view must be focusable and focused to receive key events, which the back
            // key listener below relies on.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the key-down event is acted on, so one press is handled once. Returning
                    // true consumes back in every case, so the activity never pops this screen by
                    // itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (canAbortOperation)
                        {
                            showQrcodeInvalidatedScreen();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The title lives in the activity layout, not in this fragment's view, so it is looked
            // up through the activity.
            txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            rlProcessing = (RelativeLayout) view.findViewById(R.id.rlProcessing);
            rlQrcode = (RelativeLayout) view.findViewById(R.id.rlQrcode);
            txtProcessingDetail = (TextView) view.findViewById(R.id.txtProcessingDetail);
            imgQrcode = (ImageView) view.findViewById(R.id.imgQrcode);
            txtSecondsRemainingToExpire = (TextView) view.findViewById(R.id.txtSecondsRemainingToExpire);
            txtSecondsRemainingToExpire.setVisibility(View.GONE);
            // The creation handler later sets this button's visibility from the host response.
            btnInvalidateQrcode = (Button) view.findViewById(R.id.btnBack);

            btnInvalidateQrcode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The No button has no listener and only closes the dialog. The dialog is kept
                    // in a field so the inquiry handler can close it if a result arrives while it
                    // is open.
                    alertDialogInvalidateQrcode = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_attention)).setMessage(getString(R.string.ralvelio_a920_sdk_message_operation_cancellation_confirmation)).setNegativeButton(R.string.ralvelio_a920_sdk_label_no, null).setPositiveButton(R.string.ralvelio_a920_sdk_label_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            // Set before the invalidation starts, so the inquiry loop stops at its
                            // next check and its worker posts no result.
                            isInvalidationRequested = true;

                            rlProcessing.setVisibility(View.VISIBLE);
                            rlQrcode.setVisibility(View.GONE);

                            sendQrcodeInvalidationToHost();
                        }
                    }).show();
                }
            });

            // Starts the chain only when every view reference above was found.
            sendCreateQrcodeToHost();
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_tecban_withdrawal_qrcode_processing, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Receives the creation worker's single message on the handler's Looper thread. Because it is
     * static and holds only a weak reference, a queued message does not keep the fragment alive.
     * The message is ignored if the fragment was collected or is no longer added.
     */
    private static class HandlerSendCreateQrcodeToHost extends Handler
    {
        private final WeakReference<TransactionTecbanWithdrawalQrCodeProcessingFragment> weakReference;

        HandlerSendCreateQrcodeToHost(TransactionTecbanWithdrawalQrCodeProcessingFragment Fragment)
        {
            weakReference = new WeakReference<>(Fragment);
        }

        @Override
        public void handleMessage(Message message)
        {
            TransactionTecbanWithdrawalQrCodeProcessingFragment transactionTecbanWithdrawalQrcodeProcessingFragment = weakReference.get();
            if (transactionTecbanWithdrawalQrcodeProcessingFragment != null && transactionTecbanWithdrawalQrcodeProcessingFragment.isAdded())
            {
                if (transactionTecbanWithdrawalQrcodeProcessingFragment.createTecbanWithdrawalQrcodeResponseData != null)
                {
                    // The host response decides whether the invalidate button is offered for this
                    // QR code.
                    if (transactionTecbanWithdrawalQrcodeProcessingFragment.createTecbanWithdrawalQrcodeResponseData.isCanInvalidateOperation())
                    {
                        transactionTecbanWithdrawalQrcodeProcessingFragment.btnInvalidateQrcode.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        transactionTecbanWithdrawalQrcodeProcessingFragment.btnInvalidateQrcode.setVisibility(View.GONE);
                    }

                    transactionTecbanWithdrawalQrcodeProcessingFragment.txtTitle.setText(transactionTecbanWithdrawalQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));
                    transactionTecbanWithdrawalQrcodeProcessingFragment.rlProcessing.setVisibility(View.GONE);
                    transactionTecbanWithdrawalQrcodeProcessingFragment.rlQrcode.setVisibility(View.VISIBLE);

                    // Polling starts only after the QR panel is visible, keeping the order create,
                    // show, then inquire.
                    transactionTecbanWithdrawalQrcodeProcessingFragment.sendQrcodeInquiryToHost();
                }
                else
                {
                    // A null response means the creation worker caught an exception, so the detail
                    // it wrote is shown.
                    transactionTecbanWithdrawalQrcodeProcessingFragment.showDeclinedView(transactionTecbanWithdrawalQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_creation), transactionTecbanWithdrawalQrcodeProcessingFragment.messageErrorAdditional);
                }
            }
        }
    }

    /**
     * Turns the inquiry outcome into the next screen. It checks only that the fragment is still
     * referenced, since the worker already skips posting when the fragment is detached.
     */
    private static class HandlerQrcodeInquiryToHost extends Handler
    {
        private final WeakReference<TransactionTecbanWithdrawalQrCodeProcessingFragment> weakReference;

        HandlerQrcodeInquiryToHost(TransactionTecbanWithdrawalQrCodeProcessingFragment Fragment)
        {
            weakReference = new WeakReference<>(Fragment);
        }

        @Override
        public void handleMessage(Message message)
        {
            TransactionTecbanWithdrawalQrCodeProcessingFragment transactionTecbanWithdrawalQrcodeProcessingFragment = weakReference.get();
            if (transactionTecbanWithdrawalQrcodeProcessingFragment != null)
            {
                // An open invalidation dialog is closed first, because the result replaces this
                // screen.
                if (transactionTecbanWithdrawalQrcodeProcessingFragment.alertDialogInvalidateQrcode != null)
                {
                    transactionTecbanWithdrawalQrcodeProcessingFragment.alertDialogInvalidateQrcode.dismiss();
                }

                if (transactionTecbanWithdrawalQrcodeProcessingFragment.inquiryTecbanQrcodeResponseData != null)
                {
                    TerminalHelper.beep(transactionTecbanWithdrawalQrcodeProcessingFragment.context);
                    transactionTecbanWithdrawalQrcodeProcessingFragment.showConfirmationView();
                }
                else
                {
                    // Without a response, the attempts flag picks between the attempts-reached
                    // message and the generic inquiry error. When the flag is set no catch ran, so
                    // the detail passed is null.
                    transactionTecbanWithdrawalQrcodeProcessingFragment.showDeclinedView(transactionTecbanWithdrawalQrcodeProcessingFragment.getString(transactionTecbanWithdrawalQrcodeProcessingFragment.isInquiryAttemptsReached ?
                            R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry_attempts_reached :
                            R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry), transactionTecbanWithdrawalQrcodeProcessingFragment.messageErrorAdditional);
                }
            }
        }
    }

    /**
     * Chooses the final screen after an invalidation attempt. The local messageErrorAdditional
     * starts null, so the shared detail is shown only when the invalidation itself failed.
     */
    private static class HandlerSendQrcodeInvalidationToHost extends Handler
    {
        private final WeakReference<TransactionTecbanWithdrawalQrCodeProcessingFragment> weakReference;

        HandlerSendQrcodeInvalidationToHost(TransactionTecbanWithdrawalQrCodeProcessingFragment Fragment)
        {
            weakReference = new WeakReference<>(Fragment);
        }

        @Override
        public void handleMessage(Message message)
        {
            TransactionTecbanWithdrawalQrCodeProcessingFragment transactionTecbanWithdrawalQrcodeProcessingFragment = weakReference.get();
            if (transactionTecbanWithdrawalQrcodeProcessingFragment != null)
            {
                String messageError;
                String messageErrorAdditional = null;

                // Three outcomes: invalidated before the attempts ran out shows the invalidated
                // screen. Invalidated after they ran out shows the attempts-reached message with
                // no detail. A failed invalidation shows the not-performed message with the
                // worker's detail.
                if (transactionTecbanWithdrawalQrcodeProcessingFragment.isInvalidationPerformed)
                {
                    if (!transactionTecbanWithdrawalQrcodeProcessingFragment.isInquiryAttemptsReached)
                    {
                        transactionTecbanWithdrawalQrcodeProcessingFragment.showQrcodeInvalidatedScreen();
                        return;
                    }
                    else
                    {
                        messageError = transactionTecbanWithdrawalQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry_attempts_reached);
                    }
                }
                else
                {
                    messageError = transactionTecbanWithdrawalQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidation_not_performed);
                    messageErrorAdditional = transactionTecbanWithdrawalQrcodeProcessingFragment.messageErrorAdditional;
                }

                transactionTecbanWithdrawalQrcodeProcessingFragment.showDeclinedView(messageError, messageErrorAdditional);
            }
        }
    }
}
