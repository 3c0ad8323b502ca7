package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

/**
 * Plain holder with no validation; fields keep their Java defaults until set. No serialVersionUID
 * is declared, so the JVM derives one from the class shape, and field changes stop earlier
 * serialized instances from reading back.
 */
public class SendAdviceRequestData implements Serializable
{
	private int				acquirerMasterKeyIndex;
	private long			amount;
	/**
	 * Under Java serialization, enum constants are written by name, so renaming a CaptureType or
	 * PaymentMethod constant breaks older serialized data.
	 */
	private CaptureType	captureType;
	/**
	 * Stored as given text; no date format or length is checked.
	 */
	private String			cardExpirationDate;
	private String			emvTags;
	/**
	 * The card number is spread over three separate fields, and nothing here checks that
	 * encryptedPartCardNumber, last4DigitsCard and maskedCardNumber describe the same card.
	 */
	private String			encryptedPartCardNumber;
	/**
	 * Named installmentsNumber, unlike installments in CreatePixQrcodeRequestData, so the two
	 * carry different property names.
	 */
	private int				installmentsNumber;
	private String			last4DigitsCard;
	private String			maskedCardNumber;
	private long			nsuRalvelio;
	/**
	 * This is an int, while nsuRalvelio is a long; values above 2,147,483,647 fit only the latter.
	 */
	private int				nsuTransaction;
	private PaymentMethod paymentMethod;
	private long			transactionTimestamp;

	public SendAdviceRequestData()
	{
	}// end of method SendAdviceRequestData

	public int getAcquirerMasterKeyIndex()
	{
		return this.acquirerMasterKeyIndex;
	}// end of method getAcquirerMasterKeyIndex

	public long getAmount()
	{
		return this.amount;
	}// end of method getAmount

	public CaptureType getCaptureType()
	{
		return this.captureType;
	}// end of method getCaptureType

	public String getCardExpirationDate()
	{
		return this.cardExpirationDate;
	}// end of method getCardExpirationDate

	public String getEmvTags()
	{
		return this.emvTags;
	}// end of method getEmvTags

	public String getEncryptedPartCardNumber()
	{
		return this.encryptedPartCardNumber;
	}// end of method getEncryptedPartCardNumber

	public int getInstallmentsNumber()
	{
		return this.installmentsNumber;
	}// end of method getInstallmentsNumber

	public String getLast4DigitsCard()
	{
		return this.last4DigitsCard;
	}// end of method getLast4DigitsCard

	public String getMaskedCardNumber()
	{
		return this.maskedCardNumber;
	}// end of method getMaskedCardNumber

	public long getNsuRalvelio()
	{
		return this.nsuRalvelio;
	}// end of method getNsuRalvelio

	public int getNsuTransaction()
	{
		return this.nsuTransaction;
	}// end of method getNsuTransaction

	public PaymentMethod getPaymentMethod()
	{
		return this.paymentMethod;
	}// end of method getPaymentMethod

	public long getTransactionTimestamp()
	{
		return this.transactionTimestamp;
	}// end of method getTransactionTimestamp

	public void setAcquirerMasterKeyIndex(final int acquirerMasterKeyIndex)
	{
		this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
	}// end of method setAcquirerMasterKeyIndex

	public void setAmount(final long amount)
	{
		this.amount = amount;
	}// end of method setAmount

	public void setCaptureType(final CaptureType captureType)
	{
		this.captureType = captureType;
	}// end of method setCaptureType

	public void setCardExpirationDate(final String cardExpirationDate)
	{
		this.cardExpirationDate = cardExpirationDate;
	}// end of method setCardExpirationDate

	public void setEmvTags(final String emvTags)
	{
		this.emvTags = emvTags;
	}// end of method setEmvTags

	public void setEncryptedPartCardNumber(final String encryptedPartCardNumber)
	{
		this.encryptedPartCardNumber = encryptedPartCardNumber;
	}// end of method setEncryptedPartCardNumber

	public void setInstallmentsNumber(final int installmentsNumber)
	{
		this.installmentsNumber = installmentsNumber;
	}// end of method setInstallmentsNumber

	public void setLast4DigitsCard(final String last4DigitsCard)
	{
		this.last4DigitsCard = last4DigitsCard;
	}// end of method setLast4DigitsCard

	public void setMaskedCardNumber(final String maskedCardNumber)
	{
		this.maskedCardNumber = maskedCardNumber;
	}// end of method setMaskedCardNumber

	public void setNsuRalvelio(final long nsuRalvelio)
	{
		this.nsuRalvelio = nsuRalvelio;
	}// end of method setNsuRalvelio

	public void setNsuTransaction(final int nsuTransaction)
	{
		this.nsuTransaction = nsuTransaction;
	}// end of method setNsuTransaction

	public void setPaymentMethod(final PaymentMethod paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}// end of method setPaymentMethod

	public void setTransactionTimestamp(final long transactionTimestamp)
	{
		this.transactionTimestamp = transactionTimestamp;
	}// end of method setTransactionTimestamp
}// end of class SendAdviceRequestData
