/*
 * Collects a numeric extra data value through an on-screen digit keypad and passes it on to the
 * Pix processing screen. The digit and backspace controls all route to one click handler, which
 * appends or removes characters in the entered text and mirrors it on the display, capped by a
 * maximum length. The cap and the title come from the ExtraData layout in the arguments, with a
 * length of 10 used when the layout is missing or gives no positive size. Continue stores the
 * entered text under EXTRA_DATA in the received bundle and replaces this screen with the
 * processing one.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.pix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class TransactionPixExtraDataFragment extends RalvelioFragment implements View.OnClickListener{

	private Bundle bundle;
	private FragmentManager fragmentManager;
	private final static String TAG = "PinbankPaxA920";
	/**
	 * Digits entered so far; reset to empty each time the view is set up and may still be empty
	 * when Continue is pressed.
	 */
	private String strExtraData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_extra_data, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		fragmentManager = getFragmentManager();
		bundle = getArguments();
		// If any of these is null nothing is wired, so only an error toast is shown and the keypad
		// stays inactive.
		if(view == null || fragmentManager == null || getActivity() == null || bundle == null){
			Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
			return;
		}
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					fragmentManager.popBackStack();
					return true;
				}
				return false;
			}
		});
		getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener(){
            @Override
            public void handle(){
                fragmentManager.popBackStack();
            }
        });
		strExtraData = "";
		Button btnContinue = view.findViewById(R.id.btnContinue);
		txtExtraData = view.findViewById(R.id.txtExtraData);
		TextView txtLabelExtraData = view.findViewById(R.id.txtLabelExtraData);
		btnOne = view.findViewById(R.id.btnOne);
		btnOne.setOnClickListener(this);
		btnTwo = (Button)view.findViewById(R.id.btnTwo);
		btnTwo.setOnClickListener(this);
		btnThree = (Button)view.findViewById(R.id.btnThree);
		btnThree.setOnClickListener(this);
		btnFour = (Button)view.findViewById(R.id.btnFour);
		btnFour.setOnClickListener(this);
		btnFive = (Button)view.findViewById(R.id.btnFive);
		btnFive.setOnClickListener(this);
		btnSix = (Button)view.findViewById(R.id.btnSix);
		btnSix.setOnClickListener(this);
		btnSeven = (Button)view.findViewById(R.id.btnSeven);
		btnSeven.setOnClickListener(this);
		btnEight = (Button)view.findViewById(R.id.btnEight);
		btnEight.setOnClickListener(this);
		btnNine = (Button)view.findViewById(R.id.btnNine);
		btnNine.setOnClickListener(this);
		btnZero = (Button)view.findViewById(R.id.btnZero);
		btnZero.setOnClickListener(this);
		llBackspace = (LinearLayout)view.findViewById(R.id.llBackspace);
		llBackspace.setOnClickListener(this);
		final Activity activity = getActivity();
		btnContinue.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				Fragment fragment = new TransactionPixProcessingFragment();
				// The current text is stored as is, even when empty, with no minimum length check
				// before moving on.
				bundle.putString("EXTRA_DATA", strExtraData);
				fragment.setArguments(bundle);
				replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
			}
		});
		TextView txtTitle = activity.findViewById(R.id.txtTitle);
		ExtraData extraData = (ExtraData)bundle.getSerializable("EXTRA_DATA_LAYOUT");
		// Without a layout the default title and a 10-digit limit are used, and the label keeps
		// its text from the layout file.
		if(extraData == null){
			extraDataMaxLength = 10;
			txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_extra_data));
		}else{
			txtTitle.setText(extraData.getTitle());
			txtLabelExtraData.setText(extraData.getSubtitle());
			// A field size of zero or less would block every digit in numberClicked, so the limit
			// falls back to 10.
			if(extraData.getFieldSize() > 0){
				extraDataMaxLength = extraData.getFieldSize();
			}else {
				extraDataMaxLength = 10;
			}
		}
	}
	
	@Override
	public void onClick(View view){
		// Controls are matched by identity against the stored references, so each digit key maps
		// to its value and any other view is ignored.
		if(view == btnOne){
			numberClicked(1);
		}else if(view == btnTwo){
			numberClicked(2);
		}else if(view == btnThree){
			numberClicked(3);
		}else if(view == btnFour){
			numberClicked(4);
		}else if(view == btnFive){
			numberClicked(5);
		}else if(view == btnSix){
			numberClicked(6);
		}else if(view == btnSeven){
			numberClicked(7);
		}else if(view == btnEight){
			numberClicked(8);
		}else if(view == btnNine){
			numberClicked(9);
		}else if(view == btnZero){
			numberClicked(0);
		}else if(view == llBackspace){
			backSpaceClicked();
		}
	}
	
	public void backSpaceClicked(){
		// On empty text backspace leaves it empty instead of calling substring with a negative
		// end; for "123" it gives "12".
		strExtraData = (strExtraData.length() < 1 ? "" : strExtraData.substring(0, strExtraData.length() -1));
		txtExtraData.setText(strExtraData);
	}
	
	public void numberClicked(int number){
		// A digit is accepted only while the result stays within the limit: with a limit of 3,
		// "12" becomes "123", and a further digit is dropped without feedback.
		if(strExtraData.length() + 1 <= extraDataMaxLength){
			strExtraData += number;
			txtExtraData.setText(strExtraData);
		}
	}
	
	/**
	 * View references kept so the shared click handler can tell which control was pressed.
	 */
	private Button btnOne;
	private Button btnTwo;
	private Button btnThree;
	private Button btnFour;
	private Button btnFive;
	private Button btnSix;
	private Button btnSeven;
	private Button btnEight;
	private Button btnNine;
	private Button btnZero;
	private LinearLayout llBackspace;
	private TextView txtExtraData;
	
	/**
	 * Maximum number of digits accepted, set from the layout's field size, or 10 when the layout
	 * is absent or its size is not positive.
	 */
	private int extraDataMaxLength;
	
}
