/*
 * Shows the sale amount and lets the operator pick a credit payment method for the pinsafe sale
 * flow. Only one installment and installments without interest are offered, and the with-interest
 * and pre-authorization rows are hidden. Each option first checks whether the payment method
 * parameters permit it, then checks the amount against that method's configured minimum and
 * maximum, and only then writes its choice into the arguments bundle and replaces this screen with
 * the next one. The same bundle received as arguments is modified and handed on, so values set
 * here reach later screens together with the amount. Both the hardware back key and the activity's
 * back control pop the back stack.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;

public class TransactionPinsafePaymentMethodFragment extends RalvelioFragment{
	
	/**
	 * Arguments received from the previous screen; it carries AMOUNT and is reused as the
	 * arguments of whichever fragment is opened next.
	 */
	private Bundle bundle;
	private FragmentManager fragmentManager;
	private final static String TAG = "PinbankPaxA920";
	
	/**
	 * Sale amount read from AMOUNT once the view is built; both click handlers compare it against
	 * the configured limits.
	 */
	private double amount;
	
	/**
	 * Shows a modal message whose single OK button only dismisses it; used to reject amounts
	 * outside the configured limits.
	 */
	private void showAlertDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert));
        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        }).show();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_payment_method, container, false);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		//--------------------------------------------------------------------------
		
		View view = getView();
		fragmentManager = getFragmentManager();
		bundle = getArguments();
		
		Activity activity = getActivity();
		
		//--------------------------------------------------------------------------
		
		if(view == null || fragmentManager == null || bundle == null || activity == null){
			// If any of these is null the screen cannot be wired, so only a short error toast is
			// shown and no option gets a listener.
			Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//--------------------------------------------------------------------------

        view.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_translucent_background_color));

        // The root view must be focusable and hold focus for the key listener below to receive the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN means a single press pops once, since the key-up event
                // of the same press is ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    fragmentManager.popBackStack();
                    return true;
                }
                return false;
            }
        });
		
		TextView txtTitle = (TextView)activity.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_payment_method));
		
		// Routes the activity's own back control to the same back-stack pop as the hardware key.
		getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener(){
            @Override
            public void handle(){
                fragmentManager.popBackStack();
            }
        });
		
		//--------------------------------------------------------------------------
		
		amount = bundle.getDouble("AMOUNT");
		
		TextView txtAmount = (TextView)view.findViewById(R.id.txtAmount);
		txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
		
		//--------------------------------------------------------------------------
		
		LinearLayout llOneInstallment = (LinearLayout)view.findViewById(R.id.llOneInstallment);
		llOneInstallment.setBackground(ButtonPrimary.buildDrawable(activity));
		llOneInstallment.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// When no payment method parameters are available the option is allowed; it is
				// refused only when parameters exist and forbid one-installment credit.
				if(ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditOneInstallmentAllowed()){
					Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Limits are looked up by mapping the payment method value onto the matching
				// transaction feature.
				TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.CREDIT_ONE_INSTALLMENT.value));
				
				// A limit of zero means no limit on that side; for example, with maximum 1000.00
				// and amount 1500.00 the maximum alert is shown, while with maximum 0 this check
				// is skipped and only the minimum is tested.
				if(transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                    return;
                }else if(transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                    return;
                }
				
				//--------------------------------------------------------------------------
				
				Fragment fragment;
				
				// One installment is fixed here, together with the payment method and the QR code
				// type the next screens read from the bundle.
				bundle.putShort("INSTALLMENTS", (short)1);
				bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_ONE_INSTALLMENT);
				bundle.putSerializable("QRCODE_TYPE", QrcodeType.COMPRA);

				// When extra data must be sent, the extra data layout goes into the bundle and the
				// extra data screen comes first; otherwise the QR code processing screen opens
				// directly.
				if (ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData()){
					ExtraData extraData = ExtraDataHelper.getExtraData(getContext());
					bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);

					fragment = new TransactionPinsafeExtraDataFragment();
				}else {
					fragment = new TransactionQrcodeProcessingFragment();
				}
				
				fragment.setArguments(bundle);
				
				//--------------------------------------------------------------------------
				
				replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
				
			}
		});
		
		LinearLayout llInstallmentNoInterest = (LinearLayout)view.findViewById(R.id.llInstallmentNoInterest);
		llInstallmentNoInterest.setBackground(ButtonPrimary.buildDrawable(activity));
		llInstallmentNoInterest.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// Same rule as the one-installment option: only an explicit prohibition in
				// available parameters blocks this choice.
				if(ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null  && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithoutInterestAllowed()){
					Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
					return;
				}
				
				TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST.value));
				
				if(transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                    return;
                }else if(transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                    return;
                }
				
				//--------------------------------------------------------------------------
				
				Fragment fragment = new TransactionPinsafeInstallmentsFragment();
				
				// No INSTALLMENTS value is written on this path, unlike the one-installment
				// option; only the payment method is added before the installments fragment is
				// opened.
				bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST);
				
				fragment.setArguments(bundle);
				
				//--------------------------------------------------------------------------
				
				replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
				
			}
		});
		
		LinearLayout llInstallmentWithInterest = (LinearLayout)view.findViewById(R.id.llInstallmentWithInterest);
		// Installments with interest and pre-authorization are not offered on this screen, so
		// their rows are hidden.
		llInstallmentWithInterest.setVisibility(View.GONE);
		
		//--------------------------------------------------------------------------
		
		LinearLayout llPreAuthorization = (LinearLayout)view.findViewById(R.id.llPreAuthorization);
		llPreAuthorization.setVisibility(View.GONE);
		
	}
	
}
