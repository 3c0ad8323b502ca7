/*
 * Asks for the void password in a non-cancelable dialog that shows the sale amount, and closes
 * through one of two listener calls: handleSuccess with a non-empty password, or handleCancel. The
 * positive button's handler is attached after show so it can refuse an empty entry without the
 * dialog closing.
 */
package br.com.ralvelio.a900.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.vo.TransactionData;

/**
 * Dialog that asks the merchant's cancellation password before a sale is voided.
 */
public class SaleVoidPasswordDialog {

    private final Activity activity;
    private final TransactionData saleData;
    private final SaleVoidPasswordDialogListener listener;

    /**
     * @param activity The {@link Activity} that shows the dialog.
     * @param saleData The {@link TransactionData} of the sale to be voided.
     * @param listener The {@link SaleVoidPasswordDialogListener} that receives the password.
     */
    public SaleVoidPasswordDialog(Activity activity, TransactionData saleData, SaleVoidPasswordDialogListener listener) {
        this.activity = activity;
        this.saleData = saleData;
        this.listener = listener;
    }

    public void show() {
        final EditText edtPassword = new EditText(activity);
        edtPassword.setHint("Senha");
        // Numeric keyboard with masked digits; the entry is checked only for being empty, not for
        // length or value.
        edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // setCancelable(false) stops the back key and outside touches from closing the dialog
        // without a listener call, so it ends only through its two buttons.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Senha de cancelamento")
                .setMessage("Cancelar venda de " + FormatHelper.getBrazilianCurrencyFormat(saleData.getAmount()))
                .setView(edtPassword)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        listener.handleCancel();
                    }
                })
                .create();
        dialog.show();

        // getButton is called after show because AlertDialog creates its buttons then. Passing
        // null to setPositiveButton and setting this handler replaces the default
        // dismiss-on-click, which lets the empty-password Toast keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String password = edtPassword.getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(activity, "Informe a senha", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                listener.handleSuccess(password);
            }
        });
    }

    /**
     * Receives the result of the {@link SaleVoidPasswordDialog}.
     */
    public interface SaleVoidPasswordDialogListener {

        void handleCancel();

        void handleSuccess(String cancellationPassword);
    }
}
