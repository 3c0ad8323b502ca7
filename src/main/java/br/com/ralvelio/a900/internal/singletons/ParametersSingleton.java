/*
 * Keeps the general, payment-method and transaction parameters in memory and stores each one as a
 * JSON string, via Gson, under a fixed key in SharedPreferencesSingleton. Each getter reads and
 * parses its stored JSON only while its field is null, then returns the cached object on later
 * calls. Each setter replaces the field and then writes the JSON or removes the key. Because the
 * getters and setters share these fields, a value passed to a setter is what the next getter
 * returns, without reading storage again.
 */
package br.com.ralvelio.a900.internal.singletons;

import android.content.Context;

import br.com.ralvelio.a900.internal.models.GeneralParameters;
import br.com.ralvelio.a900.internal.models.PaymentMethodParameters;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParametersSingleton {
	
	private static final String GENERAL_PARAMETERS_KEY = "ralvelio_a900_general_parameters";
	private static final String PAYMENT_METHOD_PARAMETERS_KEY = "ralvelio_a900_payment_method_parameters";
	private static final String TRANSACTION_PARAMETERS_KEY = "ralvelio_a900_transaction_parameters";
	
	/**
	 * Created on the first getInstance call and then reused, so all callers share the same three
	 * cached fields.
	 */
	private static ParametersSingleton instance;
	
	private GeneralParameters generalParameters;
	private PaymentMethodParameters paymentMethodParameters;
	private List<TransactionParameters> transactionParameters;

	private ParametersSingleton() {
	}
	
	public static ParametersSingleton getInstance() {
		if(instance == null) {
			instance = new ParametersSingleton();
		}
		return instance;
	}
	
	public GeneralParameters getGeneralParameters(Context context) {
		
		// A null field means nothing has been loaded yet, or it was cleared. If the stored string
		// is also null, this returns null and reads storage again on the next call.
		if(generalParameters == null) {
			String generalParametersJson = SharedPreferencesSingleton.getInstance().getString(context, GENERAL_PARAMETERS_KEY);
			if(generalParametersJson != null) {
				generalParameters = new Gson().fromJson(generalParametersJson, GeneralParameters.class);
			}
		}
		
		return generalParameters;
	}
	
	public PaymentMethodParameters getPaymentMethodParameters(Context context) {
		
		if(paymentMethodParameters == null) {
			String paymentMethodParametersJson = SharedPreferencesSingleton.getInstance().getString(context, PAYMENT_METHOD_PARAMETERS_KEY);
			if(paymentMethodParametersJson != null) {
				paymentMethodParameters = new Gson().fromJson(paymentMethodParametersJson, PaymentMethodParameters.class);
			}
		}
		
		return paymentMethodParameters;
	}
	
	public List<TransactionParameters> getTransactionParameters(Context context) {
		
		if(transactionParameters == null) {
			String transactionParametersListJson = SharedPreferencesSingleton.getInstance().getString(context, TRANSACTION_PARAMETERS_KEY);
			if(transactionParametersListJson != null) {
				// Generic element types are erased at runtime, so Gson needs this TypeToken to
				// build TransactionParameters objects instead of generic maps.
				Type listType = new TypeToken<ArrayList<TransactionParameters>>(){}.getType();
				transactionParameters = new Gson().fromJson(transactionParametersListJson, listType);
			}
		}
		
		return transactionParameters;
	}
	
	public void setGeneralParameters(Context context, GeneralParameters generalParameters) {
		
		// The cache is set first, so passing null clears both the in-memory value and the stored
		// key.
		this.generalParameters = generalParameters;
		
		SharedPreferencesSingleton spSingleton = SharedPreferencesSingleton.getInstance();
		
		if(generalParameters != null) {
			String generalParametersJson = new Gson().toJson(generalParameters);
			// This key is removed before it is written again. The other two setters write over
			// their keys directly.
			spSingleton.remove(context, GENERAL_PARAMETERS_KEY);
			spSingleton.putString(context, GENERAL_PARAMETERS_KEY, generalParametersJson);
		}
		else {
			spSingleton.remove(context, GENERAL_PARAMETERS_KEY);
		}
	}
	
	public void setPaymentMethodParameters(Context context, PaymentMethodParameters paymentMethodParameters) {
		
		this.paymentMethodParameters = paymentMethodParameters;
		
		SharedPreferencesSingleton spSingleton = SharedPreferencesSingleton.getInstance();
		
		if(paymentMethodParameters != null) {
			
			String paymentMethodParametersJson = new Gson().toJson(paymentMethodParameters);
			spSingleton.putString(context, PAYMENT_METHOD_PARAMETERS_KEY, paymentMethodParametersJson);
		}
		else {
			spSingleton.remove(context, PAYMENT_METHOD_PARAMETERS_KEY);
		}
	}
	
	public void setTransactionParameters(Context context, List<TransactionParameters> transactionParameters) {
		
		this.transactionParameters = transactionParameters;
		
		SharedPreferencesSingleton spSingleton = SharedPreferencesSingleton.getInstance();
		
		if(transactionParameters != null) {
			Type listType = new TypeToken<ArrayList<TransactionParameters>>(){}.getType();
			String transactionParametersListJson = new Gson().toJson(transactionParameters, listType);
			spSingleton.putString(context, TRANSACTION_PARAMETERS_KEY, transactionParametersListJson);
		}
		else {
			spSingleton.remove(context, TRANSACTION_PARAMETERS_KEY);
		}
	}
}
