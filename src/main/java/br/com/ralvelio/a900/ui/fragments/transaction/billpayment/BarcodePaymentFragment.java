/*
 * Takes a 44-digit bar code, typed or scanned with ZXing, and checks it against the bill kind
 * chosen on the previous screen (BILL_TYPE in the arguments). On success it writes BILL_DATA into
 * the arguments bundle, shows the typeable line and reveals the continue button, which passes that
 * same bundle on to BarcodePaymentDetails. setPaymentType must run before setupViews, because the
 * title text comes from it. validBarcode relies on paymentType, tvbarcode and btnContinue being
 * set first.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.SlipType;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BarcodePaymentFragment extends RalvelioFragment  {

    private TextView title;
    private Button btnOpenScanner;
    private EditText etBarcode;
    private TextView tvbarcode;
    private Button btnContinue;
    private Bundle bundle;
    private FragmentManager fragmentManager;
    private String titleText;
    private SlipType paymentType;

    /**
     * Keeps the arguments object itself in bundle, so putBillData later writes straight into it.
     * Enum constants stay unique even after serialization, so == picks the kind. With any other
     * BILL_TYPE, titleText and paymentType stay null.
     */
    private void setPaymentType() {
        bundle = getArguments();
        if (bundle.getSerializable("BILL_TYPE") == SlipType.STANDART_SLIP) {
            titleText = getString(R.string.ralvelio_a920_sdk_boleto_barcode_fragment_text_title_slip);
            paymentType = SlipType.STANDART_SLIP;

        } else if (bundle.getSerializable("BILL_TYPE") == SlipType.BILL_SLIP){
            titleText = getString(R.string.ralvelio_a920_sdk_boleto_barcode_fragment_text_title_bill_slip);
            paymentType = SlipType.BILL_SLIP;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPaymentType();
        setupViews();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_barcode_payment, container, false);
    }

    private void setupViews() {
        // The activity's page header gets the generic bar-code title, and et_title inside this
        // screen gets the kind-specific text.
        TextView titlePage = getActivity().findViewById(R.id.txtTitle);
        titlePage.setText(getString(R.string.ralvelio_a920_sdk_boleto_barcode_fragment_text_title));
        View view  = getView();

        title = view.findViewById(R.id.et_title);
        title.setText(this.titleText);

        tvbarcode = view.findViewById(R.id.tv_barcode);
        btnOpenScanner = view.findViewById(R.id.btn_read_barcode);
        btnOpenScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBoletoScanner();
            }
        });
        etBarcode = view.findViewById(R.id.et_barcode_number);
        configBarcodeWatcher();
        btnContinue = getView().findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBarcodeDetails();
            }
        });
    }

    private void configBarcodeWatcher() {
        etBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs only at exactly 44 characters; shorter or longer input leaves
                // the last message and button state unchanged.
                if (editable.length() == 44) {
                    validBarcode(editable.toString());
                }
            }
        });
    }

    /**
     * Rules: a standard slip must not start with 8, and a utility bill must. A wrong kind shows
     * its own message and returns. With an unknown paymentType it returns silently. Any other
     * failure, a length other than 44 or a failed check digit, falls through to the generic
     * invalid message.
     */
    private void validBarcode(String barcode) {
        if (barcode.length() == 44) {
            if (paymentType == SlipType.STANDART_SLIP) {
                if (barcode.startsWith("8")) {
                    displayError("Este é um boleto de conta de consumo, por favor escolha a opção: Água, Luz, Gás e Telefone.");
                    return;
                }
                if (CodigoBarrasFebraban.validarDigitoVerificadorGeral(barcode)) {
                    // Bank-slip layout: characters 5–8 hold the due factor and 9–18 hold the value
                    // in hundredths. For example, a value field of 0000052860 becomes 52860, shown
                    // later as 528.60.
                    putBillData(Long.parseLong(barcode.substring(9, 19)), dueDate(barcode.substring(5, 9)), CodigoBarrasFebraban.montarLinhaDigitavel(barcode));
                    barcode = CodigoBarrasFebraban.montarLinhaDigitavel(barcode);
                    setBarcodeValid(barcode);
                    return;
                }
            } else if (paymentType == SlipType.BILL_SLIP) {
                if (!barcode.startsWith("8")) {
                    displayError("Este é um boleto de contas, por favor escolha a opção: Boleto de contas.");
                    return;
                }
                if (CodigoBarrasConvenio.validarDigitoVerificadorGeralCodigoBarras(barcode)) {
                    // A utility code's value is the 11 digits at positions 4–14. The code is cut
                    // into four 11-character blocks to build its typeable line, and no due date is
                    // recorded.
                    long amount = Long.parseLong(barcode.substring(4, 15));
                    barcode = CodigoBarrasConvenio.montarLinhaDigitavelConvenios(barcode.substring(0,11), barcode.substring(11,22), barcode.substring(22,33), barcode.substring(33, 44));
                    putBillData(amount, 0, barcode);
                    setBarcodeValid(barcode);
                    return;
                }
            } else {
                return;
            }
        }
        displayError("Código de barras inválido");
    }

    private void setBarcodeValid(String barcode) {
        tvbarcode.setText(barcode);
        btnContinue.setVisibility(View.VISIBLE);
    }

    /** The bill of the bar code accepted, for the payment: its value, due date and typeable line. */
    private void putBillData(long amount, int dueDate, String typeableLine) {
        // Replaces any BILL_DATA already in the bundle, such as the sample put there by
        // BillPaymentBillTypeFragment. Because bundle is the arguments object, the new data
        // travels on to the next screens.
        bundle.putSerializable("BILL_DATA", new BillData(amount, 0, 0, 0, amount, typeableLine, dueDate));
    }

    /** A bank slip's due factor (days since 1997-10-07) as yyyyMMdd; 0 where the bar code carries none. */
    private static int dueDate(String dueFactor) {
        Calendar dueDate = new GregorianCalendar(1997, Calendar.OCTOBER, 7);
        // The factor is parsed before the 0000 check, so a non-numeric factor throws
        // NumberFormatException. Worked example: factor 1000 is 1997-10-07 plus 1000 days, which
        // is 2000-07-03, returned as 20000703. Locale.US keeps the digits ASCII so parseInt can
        // read them.
        dueDate.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dueFactor));
        return dueFactor.equals("0000") ? 0 : Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(dueDate.getTime()));
    }

    /**
     * The message takes the place of the bar code text, and the continue button is hidden.
     */
    private void displayError(String message) {
        tvbarcode.setText(message);
        setBarcodeInvalid();
    }

    private void setBarcodeInvalid() {
        btnContinue.setVisibility(View.GONE);
    }

    /**
     * Uses the manager captured in onActivityCreated, so this needs that callback to have run,
     * which it has by the time a button can be tapped.
     */
    private void goToBarcodeDetails() {
        Fragment barcodeDetails = new BarcodePaymentDetails();
        barcodeDetails.setArguments(bundle);
        replaceFragmentWithAnimation(fragmentManager, barcodeDetails);
    }

    private void openBoletoScanner() {
        // Empties the typed field before the scan activity starts. The scanned result comes back
        // through onActivityResult into tvbarcode, not into this field.
        etBarcode.setText("");
        IntentIntegrator.forSupportFragment(this).initiateScan();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentManager = getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scan, and those go on
        // to super. Null contents means the scan was cancelled. Otherwise the raw text is shown
        // first, and validBarcode then replaces it with the typeable line or an error.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if(result.getContents() == null) {
                Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                tvbarcode.setText(result.getContents());
                validBarcode(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
