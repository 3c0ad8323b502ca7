/*
 * Checked exception that carries a message and a string error code. Depending on the constructor,
 * it also holds issuer EMV data, a host-communication flag, an acquirer response code and a card
 * brand. The message-only constructor sets the code to the string form of
 * ErrorCode.INTERNAL_ERROR's value. Fields a constructor does not take stay null, or false for the
 * flag.
 */
package br.com.ralvelio.a900.internal.exceptions;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.ErrorCode;

public class ValidationException extends Exception {

	private String errorCode;
	private String issuerEmvData;
	private boolean isHostCommunicationSuccess;
	private String acquirerResponseCode;
	private Brand brand;
	
	public ValidationException(String errorMessage) {
		super(errorMessage);
		
		this.errorCode = String.valueOf(ErrorCode.INTERNAL_ERROR.getValue());
	}
	
	public ValidationException(String errorCode, String errorMessage, String issuerEmvData) {
		super(errorMessage);
		
		this.errorCode = errorCode;
		this.issuerEmvData = issuerEmvData;
	}	
	
	public ValidationException(String errorCode, String errorMessage, 
			String issuerEmvData, boolean isHostCommunicationSuccess, String acquirerResponseCode,
			Brand brand) {
		super(errorMessage);
		
		this.errorCode = errorCode;
		this.issuerEmvData = issuerEmvData;
		this.isHostCommunicationSuccess = isHostCommunicationSuccess;
		this.acquirerResponseCode = acquirerResponseCode;
		this.brand = brand;
	}		
	
	public String getAcquirerResponseCode() {
		return acquirerResponseCode;
	}

	public Brand getBrand() {
		return brand;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getIssuerEmvData() {
		return issuerEmvData;
	}

	public boolean isHostCommunicationSuccess() {
		return isHostCommunicationSuccess;
	}
	
}
