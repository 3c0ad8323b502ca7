/*
 * Lets the user pick e-mail or SMS and type a destination for a transaction receipt, under a title
 * chosen from the transaction status. Switching radio buttons clears the field and swaps its hint
 * and keyboard. The Send button validates the destination for the chosen method and hands method
 * and destination to the listener, leaving the dialog open for the listener to close. Cancel, and
 * the back key since the dialog is cancelable by default, close it with no listener call.
 */
package br.com.ralvelio.a900.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.ralvelio.a900.enums.ReceiptSendingMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.internal.helpers.ValidationHelper;

/**
 * Dialog that asks how (e-mail or SMS) and where the customer receipt of a transaction must be sent.
 */
public class SendReceiptDialog {

    private final FragmentActivity activity;
    private final SendReceiptDialogListener listener;
    private final TransactionStatusInquiryResponse status;

    /**
     * @param activity The {@link FragmentActivity} that shows the dialog.
     * @param listener The {@link SendReceiptDialogListener} that receives the sending method and destination.
     * @param status   The {@link TransactionStatusInquiryResponse} of the transaction whose receipt is sent.
     */
    public SendReceiptDialog(FragmentActivity activity, SendReceiptDialogListener listener, TransactionStatusInquiryResponse status) {
        this.activity = activity;
        this.listener = listener;
        this.status = status;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        final RadioGroup rgMethod = new RadioGroup(activity);
        final RadioButton rbEmail = new RadioButton(activity);
        rbEmail.setText("E-mail");
        rgMethod.addView(rbEmail);
        final RadioButton rbSms = new RadioButton(activity);
        rbSms.setText("SMS");
        rgMethod.addView(rbSms);
        layout.addView(rgMethod);

        final EditText edtDestination = new EditText(activity);
        layout.addView(edtDestination);

        // Registered before rbEmail.setChecked(true) so that the initial check runs it and sets
        // the e-mail hint and input type; in the other order the field would start with neither.
        rgMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final boolean email = checkedId == rbEmail.getId();
                // Clearing the field on each switch stops an e-mail typed earlier from being
                // validated as a phone number, or the reverse.
                edtDestination.setText("");
                edtDestination.setHint(email ? "E-mail" : "Celular com DDD");
                edtDestination.setInputType(email ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
            }
        });
        rbEmail.setChecked(true);

        // CANCELLED and PENDING_CAPTURE get their own titles; any other status, including null,
        // falls back to the generic one.
        final String title = status == TransactionStatusInquiryResponse.CANCELLED ? "Enviar comprovante de cancelamento"
                : status == TransactionStatusInquiryResponse.PENDING_CAPTURE ? "Enviar comprovante de confirmação" : "Enviar comprovante";

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("Enviar", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();

        // Replaces the default handler after show, so a failed check shows a Toast and keeps the
        // dialog open; on success the dialog is passed to the listener still showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String destination = edtDestination.getText().toString().trim();

                if (rbEmail.isChecked()) {
                    if (!ValidationHelper.isValidEmailAddress(destination)) {
                        Toast.makeText(activity, "E-mail inválido", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.handleDialogClose(dialog, ReceiptSendingMethod.EMAIL, destination);
                } else {
                    // Keeps only digits, so formatting is ignored: "(12) 3456-7890" becomes
                    // 1234567890, 10 digits, and is accepted, while an 8-digit entry such as
                    // 34567890 is rejected; only 10 or 11 digits pass.
                    final String digits = destination.replaceAll("[^\\d]", "");
                    if (digits.length() < 10 || digits.length() > 11) {
                        Toast.makeText(activity, "Celular inválido", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.handleDialogClose(dialog, ReceiptSendingMethod.SMS, PhoneNumberHelper.getRawPhoneNumber(digits));
                }
            }
        });
    }

    /**
     * Receives the receipt sending method and destination chosen on the {@link SendReceiptDialog}.
     */
    public interface SendReceiptDialogListener {

        void handleDialogClose(DialogInterface dialog, ReceiptSendingMethod method, String destination);
    }
}
