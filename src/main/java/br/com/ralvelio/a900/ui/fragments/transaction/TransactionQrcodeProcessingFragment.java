/*
 * Runs one QR code payment or void against the host and shows it on the terminal screen.
 * onActivityCreated reads the arguments, binds the views and calls sendCreateQrcodeToHost. Each
 * host step (create, inquiry, invalidation) and the receipt print runs on its own worker thread
 * and ends by messaging a Handler, which then picks the next step: create leads to inquiry, a paid
 * inquiry leads to printing, and printing leads to the approved screen. Any failure goes to a
 * declined screen. The workers and the handlers share state through the request/response fields,
 * messageErrorAdditional, retPrint and the invalidation flags. The back button starts an
 * invalidation that runs alongside the pending inquiry.
 */
package br.com.ralvelio.a900.ui.fragments.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.processors.CreatePinsafeQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InquiryPinsafeQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InvalidatePinsafeQrcodeProcessor;
import br.com.ralvelio.a900.printer.pinsafe.PinsafeSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.pinsafe.VoidPinsafeSalePrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InquiryPinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InvalidatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.CreatePinsafeQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.InquiryPinsafeQrcodeResponseData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;

/**
 * Screen fragment for the whole QR code flow; its layout has three panels (processing, QR code,
 * printing) and the code shows only one of them at a time.
 */
public class TransactionQrcodeProcessingFragment extends RalvelioFragment {

  private static final String TAG = "QrcodeSdkPaxA920";

  /**
   * Sale amount as a decimal currency value from the arguments; it is turned into a long only when
   * the create request is built.
   */
  private double amount;
  private short installments;
  private String extraData;
  private String originalTransactionNsu;
  /**
   * Set on the UI thread by btnBack and read by the inquiry worker, so a late inquiry result
   * without a payment does not move the screen on.
   */
  private boolean isInvalidationRequested;
  /**
   * Set by the invalidation worker only when the invalidation processor returns without throwing;
   * HandlerSendQrcodeInvalidationToHost reads it.
   */
  private boolean isInvalidationPerformed;
  private Context context;
  private ImageView imgQrcode;
  /**
   * Result of the last print: 0 means success. It starts at -1, and a print call that throws
   * leaves it there, so HandlerPrintReceipt treats that case as a printer error.
   */
  private int retPrint = -1;
  private QrcodeType qrcodeType;
  private PaymentMethod paymentMethod;
  private TextView txtPrinting;
  private TextView txtTitle;
  private TextView txtProcessingDetail;
  /**
   * Error detail written by the worker threads and passed to the declined screen as
   * DESCRIPTION_DETAIL. It stays null when no error text was built.
   */
  private String messageErrorAdditional;
  private RelativeLayout rlProcessing;
  private RelativeLayout rlPrinting;
  private RelativeLayout rlQrcode;
  private FragmentManager fragmentManager;
  /**
   * The back key shows the invalidated screen only while this is true; each host step and the
   * print clear it.
   */
  private boolean canAbortOperation = true;
  private TransactionData transactionData;
  /**
   * Create request, built on the create worker. It is reused later for the inquiry, the receipts,
   * the result screens and the choice between sale and void screens.
   */
  private CreatePinsafeQrcodeRequestData createPinsafeQrcodeRequestData;
  /**
   * Stays null when creation fails, which is how HandlerSendCreateQrcodeToHost tells success from
   * failure.
   */
  private CreatePinsafeQrcodeResponseData createQrcodeResponseData;
  private InquiryPinsafeQrcodeRequestData inquiryPinsafeQrcodeRequestData;
  /**
   * Non-null only after the host confirmed payment. The inquiry, invalidation and print steps all
   * branch on this field.
   */
  private InquiryPinsafeQrcodeResponseData inquiryPinsafeQrcodeResponseData;
  /**
   * Each handler takes a weak reference to the fragment and uses the no-argument Handler
   * constructor, so it delivers on the looper of the thread that builds the fragment.
   */
  private final HandlerSendCreateQrcodeToHost handlerSendCreateQrcodeToHost =
      new HandlerSendCreateQrcodeToHost(this);
  private HandlerQrcodeInquiryToHost handlerQrcodeInquiryToHost = new HandlerQrcodeInquiryToHost(this);
  private final HandlerSendQrcodeInvalidationToHost handlerSendQrcodeInvalidationToHost =
    new HandlerSendQrcodeInvalidationToHost(this);
  private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

  /**
   * Receives the end of the create step. It either shows the QR code and starts the inquiry, or
   * shows the declined screen with the creation error.
   */
  private static class HandlerSendCreateQrcodeToHost extends Handler {

    private final WeakReference<TransactionQrcodeProcessingFragment> weakReference;

    HandlerSendCreateQrcodeToHost(final TransactionQrcodeProcessingFragment fragment) {

      this.weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {

      // The weak reference is empty once the fragment has been collected; the message is then
      // dropped with no UI change.
      TransactionQrcodeProcessingFragment transactionQrcodeProcessingFragment =
          this.weakReference.get();
      if (transactionQrcodeProcessingFragment != null) {

        // Success is judged only by whether the create worker stored a response; the message
        // itself carries no data.
        if (transactionQrcodeProcessingFragment.createQrcodeResponseData != null) {
          TextView txt = null;
          if (transactionQrcodeProcessingFragment.qrcodeType == QrcodeType.COMPRA) {
            txt = transactionQrcodeProcessingFragment.txtTitle;
            txt.setText(transactionQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_label_qrcode));
          } else {
            txt = transactionQrcodeProcessingFragment.txtTitle;
            txt.setText(transactionQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_label_qrcode_void));
          }

          // The worker has already posted the bitmap to imgQrcode, so only the panels need
          // switching here.
          transactionQrcodeProcessingFragment.rlProcessing.setVisibility(View.GONE);
          transactionQrcodeProcessingFragment.rlQrcode.setVisibility(View.VISIBLE);
          transactionQrcodeProcessingFragment.rlPrinting.setVisibility(View.GONE);

          // The inquiry is started only after a successful create, because it needs the QR code id
          // from the response.
          transactionQrcodeProcessingFragment.sendQrcodeInquiryToHost();
        } else {
          transactionQrcodeProcessingFragment
              .showDeclinedView(transactionQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_creation),
                          transactionQrcodeProcessingFragment.messageErrorAdditional);
        }
      }
    }
  }

  /**
   * Receives the end of the inquiry step. A stored response means the QR code was paid: it beeps
   * and prints. Otherwise it shows the declined screen with the inquiry error.
   */
  private static class HandlerQrcodeInquiryToHost extends Handler {

    private final WeakReference<TransactionQrcodeProcessingFragment> weakReference;

    HandlerQrcodeInquiryToHost(final TransactionQrcodeProcessingFragment fragment) {

      this.weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {

      TransactionQrcodeProcessingFragment transactionQrcodeProcessingFragment =
          this.weakReference.get();
      if (transactionQrcodeProcessingFragment != null) {

        if (transactionQrcodeProcessingFragment.inquiryPinsafeQrcodeResponseData != null) {
          TerminalHelper.beep(transactionQrcodeProcessingFragment.context);
          transactionQrcodeProcessingFragment.printReceipt();
        } else {
          transactionQrcodeProcessingFragment
              .showDeclinedView(transactionQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry),
                          transactionQrcodeProcessingFragment.messageErrorAdditional);
        }
      }
    }
  }

  /**
   * Receives the end of the invalidation step started by btnBack.
   */
  private static class HandlerSendQrcodeInvalidationToHost extends Handler {

    private final WeakReference<TransactionQrcodeProcessingFragment> weakReference;

    HandlerSendQrcodeInvalidationToHost(final TransactionQrcodeProcessingFragment fragment) {

      this.weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {
      TransactionQrcodeProcessingFragment transactionQrcodeProcessingFragment =
          this.weakReference.get();
      if (transactionQrcodeProcessingFragment != null) {
        // o QR Code foi pago durante o cancelamento: segue o pagamento
        if (transactionQrcodeProcessingFragment.inquiryPinsafeQrcodeResponseData != null) {
          return;
        }
        // When this flag is true the host accepted the invalidation, so the invalidated screen is
        // shown. When it is false, the error text built by the worker is shown instead.
        if (transactionQrcodeProcessingFragment.isInvalidationPerformed) {
          transactionQrcodeProcessingFragment.showQrcodeInvalidatedScreen();
        } else {
          transactionQrcodeProcessingFragment
              .showDeclinedView(transactionQrcodeProcessingFragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidation_not_performed),
                          transactionQrcodeProcessingFragment.messageErrorAdditional);
        }
      }
    }
  }

  /**
   * Receives the end of the print step. It always ends on the approved screen, because payment was
   * confirmed before printing began.
   */
  private static class HandlerPrintReceipt extends Handler {

    private final WeakReference<TransactionQrcodeProcessingFragment> weakReference;

    HandlerPrintReceipt(final TransactionQrcodeProcessingFragment fragment) {

      this.weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {

      final TransactionQrcodeProcessingFragment transactionQrcodeProcessingFragment =
          this.weakReference.get();

      if (transactionQrcodeProcessingFragment != null) {

        // Any non-zero code, including the initial -1 left when printing threw, shows a printer
        // error message in the error color first.
        if (transactionQrcodeProcessingFragment.retPrint != 0) {
          transactionQrcodeProcessingFragment.txtPrinting
              .setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(transactionQrcodeProcessingFragment.retPrint));
          transactionQrcodeProcessingFragment.txtPrinting
              .setTextColor(transactionQrcodeProcessingFragment.getResources()
                  .getColor(R.color.ralvelio_a920_sdk_printer_error));

          // Keeps the printer error on screen for 2000 ms before moving on. The handler it is
          // posted to belongs to the thread running handleMessage.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              transactionQrcodeProcessingFragment.showApprovedView();
            }
          }, 2000L);
        } else {
          transactionQrcodeProcessingFragment.showApprovedView();
        }
      }
    }
  }


  /**
   * Renders text as a square black-and-white QR code bitmap of at least 512x512, one pixel per
   * matrix cell. It returns null if ZXing cannot encode the text.
   */
  private Bitmap generateQrCode(final String myCodeText) {
    final int width = 512;
    final int height = 512;
    final QRCodeWriter writer = new QRCodeWriter();
    Bitmap bitmap = null;
    try {
      // ZXing scales the code and its quiet zone to fill at least the requested size, so the
      // bitmap is sized from the matrix it returns, not from the constants.
      final BitMatrix bitMatrix = writer.encode(myCodeText, BarcodeFormat.QR_CODE, width, height);
      final int new_width = bitMatrix.getWidth();
      final int new_height = bitMatrix.getHeight();
      // RGB_565 is enough for a two-color image and uses half the memory of ARGB_8888.
      bitmap = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
      for (int y = 0; y < new_width; y++) {
        for (int x = 0; x < new_height; x++) {
          bitmap.setPixel(y, x, bitMatrix.get(y, x) ? Color.BLACK : Color.WHITE);
        }
      }
    } catch (final WriterException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Runs on the UI thread after payment is confirmed. It switches to the printing panel and prints
   * the merchant receipt on a worker thread.
   */
  private void printReceipt() {

    // From here on the back key no longer cancels, since the payment is already done.
    this.canAbortOperation = false;

    this.rlProcessing.setVisibility(View.GONE);
    this.rlQrcode.setVisibility(View.GONE);
    this.rlPrinting.setVisibility(View.VISIBLE);

    TextView txt = null;

    txt = this.txtTitle;
    txt.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

    new Thread(new Runnable() {
      @Override
      public void run() {

        try {

          // Chooses between the sale and void receipts from the type stored in the create request,
          // not from the qrcodeType field.
          if (TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData.getQrcodeType() == QrcodeType.COMPRA) {

            TransactionQrcodeProcessingFragment.this.retPrint =
                PinsafeSalePrinterReceiptHelper.printMerchantReceipt(TransactionQrcodeProcessingFragment.this.context,
                                                  TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData,
                                                  TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeResponseData);

          } else {

            // For a void, the card number from the original sale data is copied into the inquiry
            // response, so the void receipt (and later the approved screen) can show it.
            TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeResponseData.setTruncatedCardNumber(TransactionQrcodeProcessingFragment.this.transactionData.getCardNumber());

            TransactionQrcodeProcessingFragment.this.retPrint =
                VoidPinsafeSalePrinterReceiptHelper.printMerchantReceipt(TransactionQrcodeProcessingFragment.this.context,
                                                  TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData,
                                                  TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeResponseData);

          }

        } catch (Throwable ex) {
          ex.printStackTrace();
          // A throw leaves retPrint unchanged, so the handler still reports a printer status error
          // before it goes on to the approved screen.
          TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
              TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
        } finally {
          // Sent in finally, so the flow always reaches HandlerPrintReceipt whether the print
          // succeeded or threw.
          TransactionQrcodeProcessingFragment.this.handlerPrintReceipt
              .sendMessage(TransactionQrcodeProcessingFragment.this.handlerPrintReceipt
          .obtainMessage());
        }
      }
    }).start();
  }

  /**
   * Builds the create request from the arguments and the stored session, then sends it to the host
   * on a worker thread. On success it renders the returned QR text into imgQrcode. Success or
   * failure, it ends by messaging handlerSendCreateQrcodeToHost.
   */
  private void sendCreateQrcodeToHost() {

    // Cleared as soon as creation starts, so the back key does not show the invalidated screen
    // while the host is busy.
    this.canAbortOperation = false;

    this.rlProcessing.setVisibility(View.VISIBLE);
    this.rlQrcode.setVisibility(View.GONE);
    this.rlPrinting.setVisibility(View.GONE);

    TextView txt = null;

    txt = this.txtTitle;
    txt.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

    txt = this.txtProcessingDetail;
    txt.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

    new Thread(new Runnable() {
      @Override
      public void run() {

        try {

          final SessionEntity session =
              RalvelioSdk.getInstance().getSession(TransactionQrcodeProcessingFragment.this.context);

          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData =
              new CreatePinsafeQrcodeRequestData();
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setAmount(ConversionHelper.currencyAmountToLong(TransactionQrcodeProcessingFragment.this.amount));
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setInstallmentsNumber(TransactionQrcodeProcessingFragment.this.installments);
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setPaymentMethod(TransactionQrcodeProcessingFragment.this.paymentMethod);
          // The session stores the currency code as text. A non-numeric value throws
          // NumberFormatException, which reaches the Throwable catch and becomes the internal
          // error message.
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setTransactionCurrency(Short.parseShort(session.getCurrencyCode()));
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setMerchantCity(session.getCity());
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setMerchantCountryCode(session.getCountryInitials());
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setMerchantName(session.getMerchantName());
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setOriginIdentifier(TransactionQrcodeProcessingFragment.this.getSdk()
                  .getSerialNumber(TransactionQrcodeProcessingFragment.this.context));
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setQrcodeType(TransactionQrcodeProcessingFragment.this.qrcodeType);
          TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData
              .setMerchantMcc(session.getMerchantCategoryCode());

          // Only a void request carries the NSU of the transaction being cancelled; a sale request
          // leaves it unset.
          if (TransactionQrcodeProcessingFragment.this.qrcodeType == QrcodeType.CANCELAMENTO) {
            TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData.setOriginalTransactionNsu(originalTransactionNsu);
          }

          final CreatePinsafeQrcodeProcessor createPinsafeQrcodeProcessor =
              new CreatePinsafeQrcodeProcessor(TransactionQrcodeProcessingFragment.this.context, TransactionQrcodeProcessingFragment.this.getSdk()
                  .getSerialNumber(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getAppVersion(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getTerminalLogicalKeysIndexes(TransactionQrcodeProcessingFragment.this.context),
                  TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData);
          // execute blocks this worker until the host answers; on failure it throws and leaves the
          // response field null.
          TransactionQrcodeProcessingFragment.this.createQrcodeResponseData =
              createPinsafeQrcodeProcessor.execute();

          final Bitmap qrBitmap =
              TransactionQrcodeProcessingFragment.this.generateQrCode(TransactionQrcodeProcessingFragment.this.createQrcodeResponseData
              .getQrcodeText());
          // View calls must run on the UI thread, so the bitmap is handed over with post instead
          // of being set from this worker.
          TransactionQrcodeProcessingFragment.this.imgQrcode.post(new Runnable() {
            @Override
            public void run() {
              TransactionQrcodeProcessingFragment.this.imgQrcode.setImageBitmap(qrBitmap);
            }
          });

        } catch (final ValidationException ex) {
          ex.printStackTrace();
          // Exceptions with a message show that message plus the error code. Without a message,
          // validation errors fall back to a generic text built around the error code alone.
          if (ex.getMessage() != null) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                ex.getMessage()
                    + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code)
                    + " " + ex.getErrorCode();
          } else {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code,
                              ex.getErrorCode());
          }
        } catch (final SocketConnectionException ex) {
          ex.printStackTrace();
          if (ex.getMessage() != null) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                ex.getMessage()
                    + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code)
                    + " " + ex.getErrorCode();
          } else {
            // Socket failures without a message are turned into text by the host error code helper
            // instead.
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                HostErrorDescriptionHelper.hostErrorCodeToString(TransactionQrcodeProcessingFragment.this.context, ex.getErrorCode());
          }
        } catch (final Throwable ex) {
          ex.printStackTrace();
          TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
              TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
        } finally {
          // Sent in finally, so every outcome reaches the handler, which then checks
          // createQrcodeResponseData.
          TransactionQrcodeProcessingFragment.this.handlerSendCreateQrcodeToHost
              .sendMessage(TransactionQrcodeProcessingFragment.this.handlerSendCreateQrcodeToHost.obtainMessage());
        }
      }
    }).start();
  }

  /**
   * Asks the host whether the QR code has been paid, on a worker thread. It passes the create
   * request and the expiry minutes from the create response to the processor, whose execute
   * returns only once it has a response or throws. It ends by messaging
   * handlerQrcodeInquiryToHost.
   */
  private void sendQrcodeInquiryToHost() {

    new Thread(new Runnable() {
      @Override
      public void run() {

        try {

          TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeRequestData =
              new InquiryPinsafeQrcodeRequestData();
          TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeRequestData
              .setQrcodeId(TransactionQrcodeProcessingFragment.this.createQrcodeResponseData.getQrcodeId());

          final InquiryPinsafeQrcodeProcessor inquiryPinsafeQrcodeProcessor =
              new InquiryPinsafeQrcodeProcessor(TransactionQrcodeProcessingFragment.this.context, TransactionQrcodeProcessingFragment.this.getSdk()
                  .getSerialNumber(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getAppVersion(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getTerminalLogicalKeysIndexes(TransactionQrcodeProcessingFragment.this.context),
                  TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeRequestData, TransactionQrcodeProcessingFragment.this.createPinsafeQrcodeRequestData, 
                  TransactionQrcodeProcessingFragment.this.createQrcodeResponseData.getQrcodeExpirationInMinutes());
          // Left null when execute throws, which the inquiry and invalidation handlers read as
          // "not paid".
          TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeResponseData =
              inquiryPinsafeQrcodeProcessor.execute();

        } catch (final ValidationException ex) {
          ex.printStackTrace();
          // Validation error code "2" is shown with the same inquiry timeout text as a socket
          // timeout.
          if (ex.getErrorCode().equalsIgnoreCase("2")) {
            // getString needs an attached fragment, and the user may have left the screen while
            // this long call was running, so every message is built only while the fragment is
            // added.
            if (TransactionQrcodeProcessingFragment.this.isAdded()) {
              TransactionQrcodeProcessingFragment.this.messageErrorAdditional = TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_internal_error_qrcode_timeout_inquiry);
            }
          } else {
            if (ex.getMessage() != null) {
              if (TransactionQrcodeProcessingFragment.this.isAdded()) {
                TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                    ex.getMessage() + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " "
                          + ex.getErrorCode();
              }
            } else {
              if (TransactionQrcodeProcessingFragment.this.isAdded()) {
                TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                    TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code,
                                  ex.getErrorCode());
              }
            }
          }
        } catch (final SocketConnectionException ex) {
          ex.printStackTrace();
          if (ex.getMessage() != null) {
            if (TransactionQrcodeProcessingFragment.this.isAdded()) {
              TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                  ex.getMessage() + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " "
                      + ex.getErrorCode();
            }
          } else {
            if (TransactionQrcodeProcessingFragment.this.isAdded()) {
              TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                  HostErrorDescriptionHelper.hostErrorCodeToString(TransactionQrcodeProcessingFragment.this.context,
                                ex.getErrorCode());
            }
          }
        } catch (final SocketConnectionTimeoutException ex) {
          ex.printStackTrace();
          if (TransactionQrcodeProcessingFragment.this.isAdded()) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional = TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_internal_error_qrcode_timeout_inquiry);
          }
        } catch (final Throwable ex) {
          ex.printStackTrace();
          if (TransactionQrcodeProcessingFragment.this.isAdded()) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
          }
        } finally {
          // The result is handed on if no invalidation was requested, or if payment arrived
          // anyway, and only while the fragment is still added. With an invalidation pending and
          // no payment, the invalidation handler reports the outcome instead.
          if ((TransactionQrcodeProcessingFragment.this.isInvalidationRequested == false || TransactionQrcodeProcessingFragment.this.inquiryPinsafeQrcodeResponseData != null) && TransactionQrcodeProcessingFragment.this.isAdded()) {
            TransactionQrcodeProcessingFragment.this.handlerQrcodeInquiryToHost.sendMessage(TransactionQrcodeProcessingFragment.this.handlerQrcodeInquiryToHost.obtainMessage());
          }
        }
      }
    }).start();
  }

  /**
   * Asks the host to cancel the displayed QR code on a worker thread and ends by messaging
   * handlerSendQrcodeInvalidationToHost. It can run while the inquiry is still waiting.
   */
  private void sendQrcodeInvalidationToHost() {

    this.rlProcessing.setVisibility(View.VISIBLE);
    this.rlQrcode.setVisibility(View.GONE);
    this.rlPrinting.setVisibility(View.GONE);

    TextView txt = null;

    txt = this.txtTitle;
    txt.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

    txt = this.txtProcessingDetail;
    txt.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

    this.canAbortOperation = false;

    new Thread(new Runnable() {
      @Override
      public void run() {

        try {

          final InvalidatePinsafeQrcodeRequestData invalidatePinsafeQrcodeRequestData =
              new InvalidatePinsafeQrcodeRequestData();
          // Uses the id from the create response, so this depends on creation having succeeded
          // before btnBack could be pressed.
          invalidatePinsafeQrcodeRequestData
              .setQrcodeId(TransactionQrcodeProcessingFragment.this.createQrcodeResponseData.getQrcodeId());

          final InvalidatePinsafeQrcodeProcessor invalidatePinsafeQrcodeProcessor =
              new InvalidatePinsafeQrcodeProcessor(TransactionQrcodeProcessingFragment.this.context, TransactionQrcodeProcessingFragment.this.getSdk()
                  .getSerialNumber(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getAppVersion(TransactionQrcodeProcessingFragment.this.context), TransactionQrcodeProcessingFragment.this.getSdk()
                  .getTerminalLogicalKeysIndexes(TransactionQrcodeProcessingFragment.this.context), invalidatePinsafeQrcodeRequestData);
          invalidatePinsafeQrcodeProcessor.execute();

          TransactionQrcodeProcessingFragment.this.isInvalidationPerformed = true;

        } catch (final ValidationException ex) {
          ex.printStackTrace();
          if (ex.getMessage() != null) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                ex.getMessage() + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " "
                    + ex.getErrorCode();
          } else {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
          }
        } catch (final SocketConnectionException ex) {
          ex.printStackTrace();
          if (ex.getMessage() != null) {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                ex.getMessage() + " " + TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " "
                    + ex.getErrorCode();
          } else {
            TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
                HostErrorDescriptionHelper.hostErrorCodeToString(TransactionQrcodeProcessingFragment.this.context, ex.getErrorCode());
          }
        } catch (final Throwable ex) {
          ex.printStackTrace();
          TransactionQrcodeProcessingFragment.this.messageErrorAdditional =
              TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
        } finally {
          TransactionQrcodeProcessingFragment.this.handlerSendQrcodeInvalidationToHost
              .sendMessage(TransactionQrcodeProcessingFragment.this.handlerSendQrcodeInvalidationToHost.obtainMessage());
        }
      }
    }).start();
  }

  /**
   * Opens the approved screen for a sale or a void and passes both the create request and the
   * inquiry response as serializable arguments.
   */
  private void showApprovedView() {

    Fragment fragment = new TransactionResultApprovedFragment();
    if(this.createPinsafeQrcodeRequestData.getQrcodeType() == QrcodeType.CANCELAMENTO) {

      fragment = new VoidTransactionResultApprovedFragment();
      // The void approved screen shows the card number from the original sale data; the same copy
      // is done before the void receipt is printed.
      this.inquiryPinsafeQrcodeResponseData.setTruncatedCardNumber(transactionData.getCardNumber());
    }

    final Bundle bundle = new Bundle();
    bundle.putSerializable("CREATE_PINSAFE_REQUEST_DATA", this.createPinsafeQrcodeRequestData);
    bundle.putSerializable("INQUIRY_PINSAFE_RESPONSE_DATA", this.inquiryPinsafeQrcodeResponseData);
    fragment.setArguments(bundle);

    // commitAllowingStateLoss lets the transaction go through even when this runs from a handler
    // callback after the activity saved its state.
    this.fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
  }

  /**
   * Shared failure path: it beeps and opens the sale or void declined screen with a main
   * description and an optional detail.
   */
  private void showDeclinedView(final String description, final String descriptionDetail) {

    TerminalHelper.beep(this.context);

    Fragment fragment = new TransactionResultDeclinedFragment();

    if(this.createPinsafeQrcodeRequestData.getQrcodeType() == QrcodeType.CANCELAMENTO)
      fragment = new VoidTransactionResultDeclinedFragment();

    final Bundle bundle = new Bundle();
    bundle.putString("DESCRIPTION", description);

    // A null detail is left out of the bundle entirely, rather than stored as a null string.
    if (descriptionDetail != null)
      bundle.putString("DESCRIPTION_DETAIL", descriptionDetail);

    fragment.setArguments(bundle);

    this.fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
  }

  /**
   * Uses the declined screen with only the "QR code invalidated" message and no detail.
   */
  private void showQrcodeInvalidatedScreen() {
    
    this.showDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), null);
  }

  /**
   * Entry point of the flow. It binds the views, wires the back key and btnBack, reads the
   * arguments, fills the amount panel for a sale, and then starts the create step. If the view,
   * fragment manager or activity is missing, it only shows a toast and sends nothing.
   */
  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    final View view = this.getView();

    this.fragmentManager = this.getFragmentManager();
    this.context = this.getContext();

    if (view != null && this.fragmentManager != null && this.getActivity() != null) {

      // The view must be focusable and focused to receive key events, which is how the hardware
      // back key is caught.
      view.setFocusableInTouchMode(true);
      view.requestFocus();
      view.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, final int keyCode, final KeyEvent event) {
          // Back key presses are always consumed, so the activity never handles back here; they
          // only show the invalidated screen while aborting is allowed.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if(TransactionQrcodeProcessingFragment.this.canAbortOperation)
              TransactionQrcodeProcessingFragment.this.showQrcodeInvalidatedScreen();

            return true;
          }

          return false;
        }
      });

      // btnBack is the cancel path once the QR code is shown: it marks the invalidation as
      // requested, switches to the processing panel and asks the host to invalidate.
      final Button btn = (Button)view.findViewById(R.id.btnBack);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

          // Must be set before the invalidation starts, so an inquiry that ends without payment
          // does not also report its own failure.
          TransactionQrcodeProcessingFragment.this.isInvalidationRequested = true;

          TransactionQrcodeProcessingFragment.this.rlProcessing.setVisibility(View.VISIBLE);
          TransactionQrcodeProcessingFragment.this.rlQrcode.setVisibility(View.GONE);
          TransactionQrcodeProcessingFragment.this.rlPrinting.setVisibility(View.GONE);

          TextView txt = null;

          txt = TransactionQrcodeProcessingFragment.this.txtTitle;
          txt.setText(TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_label_processing));

          txt = TransactionQrcodeProcessingFragment.this.txtProcessingDetail;
          txt.setText(TransactionQrcodeProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

          TransactionQrcodeProcessingFragment.this.sendQrcodeInvalidationToHost();
        }
      });

      // The title view belongs to the activity layout, not to this fragment's view, so it is
      // looked up through the activity.
      this.txtTitle = (TextView)this.getActivity().findViewById(R.id.txtTitle);
      this.rlProcessing = (RelativeLayout)view.findViewById(R.id.rlProcessing);
      this.rlPrinting = (RelativeLayout)view.findViewById(R.id.rlPrinting);
      this.rlQrcode = (RelativeLayout)view.findViewById(R.id.rlQrcode);
      final RelativeLayout rlAmount = (RelativeLayout)view.findViewById(R.id.rlAmount);
      this.txtProcessingDetail = (TextView)view.findViewById(R.id.txtProcessingDetail);
      this.txtPrinting = (TextView)view.findViewById(R.id.txtPrinting);
      final TextView txtAmount = (TextView)view.findViewById(R.id.txtAmount);
      final TextView txtPaymentType = (TextView)view.findViewById(R.id.txtPaymentType);

      this.imgQrcode = (ImageView)view.findViewById(R.id.imgQrcode);

      // Without arguments, every field keeps its default (qrcodeType null, amount 0) and the
      // create step still runs.
      final Bundle bundle = this.getArguments();

      if (bundle != null) {

        this.amount = bundle.getDouble("AMOUNT");
        this.paymentMethod = (PaymentMethod)bundle.getSerializable("PAYMENT_METHOD");
        this.installments = bundle.getShort("INSTALLMENTS");
        this.extraData = bundle.getString("EXTRA_DATA", null);
        this.qrcodeType = (QrcodeType)bundle.getSerializable("QRCODE_TYPE");
        this.originalTransactionNsu = bundle.getString("QRCODE_ORIGINAL_TRANSACTION_NSU", null);
        this.transactionData = (TransactionData)bundle.getSerializable("SALE_DATA");

        // Only a sale shows the amount and payment type; a void hides that panel.
        if(this.qrcodeType == QrcodeType.COMPRA) {

          rlAmount.setVisibility(View.VISIBLE);

          txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

          String paymentTypeString = "";
          // Debit always shows the single-installment debit label. For credit, installments 3
          // gives the installments label filled with 3, while 1 or 0 gives the single-installment
          // credit label.
          if (this.paymentMethod == PaymentMethod.DEBIT) {
            paymentTypeString = this.getString(R.string.ralvelio_a920_sdk_label_debit_in_one_installment);
          } else {
            if (this.installments > 1)
              paymentTypeString =
                  this.getString(R.string.ralvelio_a920_sdk_label_credit_in_installments, this.installments);
            else
              paymentTypeString = this.getString(R.string.ralvelio_a920_sdk_label_credit_in_one_installment);
          }

          txtPaymentType.setText(paymentTypeString);

        } else {

          rlAmount.setVisibility(View.GONE);
        }
      }

      // Started last, after every view field is bound, because the worker and the handlers use
      // these fields.
      this.sendCreateQrcodeToHost();

    } else {

      Toast.makeText(this.getActivity(), this.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_pinsafe_qrcode_processing, container, false);
  }

  /**
   * Only delegates to the superclass; the handlers hold the fragment weakly, so pending messages
   * do not keep it alive.
   */
  @Override
  public void onDestroyView() {

    super.onDestroyView();
  }
}
