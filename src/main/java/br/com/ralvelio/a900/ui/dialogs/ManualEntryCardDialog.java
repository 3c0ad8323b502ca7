package br.com.ralvelio.a900.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog that captures a card typed by the operator: card number, expiration date (MM/AA) and CVV, or only the
 * CVV of a card already read on the magnetic stripe.
 */
public class ManualEntryCardDialog {

    private final FragmentActivity activity;
    private final ManualEntryCardDialogListener listener;
    private final boolean isCvvOnly;
    private final boolean isFallback;
    private final boolean isCvvNotRequested;
    private final String pan;

    /**
     * @param activity          The {@link FragmentActivity} that shows the dialog.
     * @param listener          The {@link ManualEntryCardDialogListener} that receives the typed data.
     * @param isCvvOnly         <code>true</code> to request only the CVV of the card already read (magnetic stripe).
     * @param isFallback        <code>true</code> when the manual entry is a fallback of a failed card reading.
     * @param isCvvNotRequested <code>true</code> when the CVV is not requested (operations over an existing sale).
     * @param pan               The card number already read, shown when only the CVV is requested, or <code>null</code>.
     */
    public ManualEntryCardDialog(FragmentActivity activity, ManualEntryCardDialogListener listener, boolean isCvvOnly, boolean isFallback,
                                 boolean isCvvNotRequested, String pan) {
        this.activity = activity;
        this.listener = listener;
        this.isCvvOnly = isCvvOnly;
        this.isFallback = isFallback;
        this.isCvvNotRequested = isCvvNotRequested;
        this.pan = pan;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText edtCardNumber = buildField(layout, "Número do cartão", 19);
        final EditText edtExpirationDate = buildField(layout, "Validade (MMAA)", 4);
        final EditText edtCvv = buildField(layout, "CVV", 4);

        if (isCvvOnly) {
            edtCardNumber.setVisibility(View.GONE);
            edtExpirationDate.setVisibility(View.GONE);
        }
        if (isCvvNotRequested) {
            edtCvv.setVisibility(View.GONE);
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(isCvvOnly ? "Código de segurança" : "Digitar cartão")
                .setMessage(pan != null ? "Cartão " + pan : null)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.handleCancel(dialogInterface);
                    }
                })
                .create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String cvv = isCvvNotRequested ? null : edtCvv.getText().toString();

                if (!isCvvNotRequested && cvv.length() < 3) {
                    Toast.makeText(activity, "CVV inválido", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isCvvOnly) {
                    listener.handleMagstripeTransaction(dialog, cvv, isFallback);
                    return;
                }

                final String cardNumber = edtCardNumber.getText().toString();
                final Date expirationDate;
                try {
                    final SimpleDateFormat format = new SimpleDateFormat("MMyy");
                    format.setLenient(false);
                    expirationDate = format.parse(edtExpirationDate.getText().toString());
                } catch (ParseException e) {
                    Toast.makeText(activity, "Validade inválida", Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.handleManualTransaction(dialog, cardNumber, cvv, expirationDate, isFallback);
            }
        });
    }

    private EditText buildField(LinearLayout layout, String hint, int maxLength) {
        final EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        layout.addView(editText);
        return editText;
    }

    /**
     * Receives the data typed on the {@link ManualEntryCardDialog}.
     */
    public interface ManualEntryCardDialogListener {

        void handleCancel(DialogInterface dialog);

        void handleMagstripeTransaction(DialogInterface dialog, String cvv, boolean isFallback);

        void handleManualTransaction(DialogInterface dialog, String cardNumber, String cvv, Date expirationDate, boolean isFallback);
    }
}
