package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;

import java.io.Serializable;

/**
 * Plain holder with no validation; every field keeps its Java default (0, false or null) until its
 * setter runs. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * adding or renaming a field stops earlier serialized instances from reading back.
 */
public class GetCardBalanceRequestData implements Serializable
{
	/**
	 * Defaults to 0 when never set, which cannot be told apart from an explicit 0.
	 */
	private int					acquirerMasterKeyIndex;
	private String				additionalInfo;
	private String				applicationName;
	private String				arqc;
	private int					binGeneralTableVersion;
	/**
	 * Under Java serialization, enum fields are written by constant name. Renaming a CaptureType,
	 * PaymentMethod, PinValidationType or Brand constant stops older serialized data from reading
	 * back.
	 */
	private CaptureType		captureType;
	private int					cardGroupTableVersion;
	private String				cardNumber;
	private int					cardSequenceNumber;
	private String				customerName;
	private String				cvv2;
	/**
	 * Held as one String; its content and encoding are not checked here.
	 */
	private String				emvTags;
	private String				ksn;
	/**
	 * Stored apart from ksn; nothing here keeps this flag in step with whether ksn is set.
	 */
	private boolean			ksnCaptured;
	/**
	 * This is an int, while other requests carry the long nsuRalvelio; values above 2,147,483,647
	 * do not fit here.
	 */
	private int					nsuTransaction;
	private PaymentMethod	paymentMethod;
	/**
	 * pin, cvv2 and the track fields are not transient, so default serialization writes them out
	 * with everything else.
	 */
	private String				pin;
	/**
	 * Like ksnCaptured, this is set independently of pin itself.
	 */
	private boolean			pinCaptured;
	private PinValidationType pinValidationType;
	private Brand				privateLabelCardBrand;
	private String				processingCode;
	private String				proprietaryCardGroupIdentifier;
	private String				selectedAid;
	/**
	 * Integer rather than int, so an unset service code stays null and is distinguishable from 0.
	 * Unboxing it while null throws NullPointerException.
	 */
	private Integer			serviceCode;
	private String				track1;
	private String				track2;
	private String				track3;

	public GetCardBalanceRequestData()
	{
	}// end of method GetCardBalanceRequestData

	public int getAcquirerMasterKeyIndex()
	{
		return this.acquirerMasterKeyIndex;
	}// end of method getAcquirerMasterKeyIndex

	public String getAdditionalInfo()
	{
		return this.additionalInfo;
	}// end of method getAdditionalInfo

	public String getApplicationName()
	{
		return this.applicationName;
	}// end of method getApplicationName

	public String getArqc()
	{
		return this.arqc;
	}// end of method getArqc

	public int getBinGeneralTableVersion()
	{
		return this.binGeneralTableVersion;
	}// end of method getBinGeneralTableVersion

	public CaptureType getCaptureType()
	{
		return this.captureType;
	}// end of method getCaptureType

	public int getCardGroupTableVersion()
	{
		return this.cardGroupTableVersion;
	}// end of method getCardGroupTableVersion

	public String getCardNumber()
	{
		return this.cardNumber;
	}// end of method getCardNumber

	public int getCardSequenceNumber()
	{
		return this.cardSequenceNumber;
	}// end of method getCardSequenceNumber

	public String getCustomerName()
	{
		return this.customerName;
	}// end of method getCustomerName

	public String getCvv2()
	{
		return this.cvv2;
	}// end of method getCvv2

	public String getEmvTags()
	{
		return this.emvTags;
	}// end of method getEmvTags

	public String getKsn()
	{
		return this.ksn;
	}// end of method getKsn

	public int getNsuTransaction()
	{
		return this.nsuTransaction;
	}// end of method getNsuTransaction

	public PaymentMethod getPaymentMethod()
	{
		return this.paymentMethod;
	}// end of method getPaymentMethod

	public String getPin()
	{
		return this.pin;
	}// end of method getPin

	public PinValidationType getPinValidationType()
	{
		return this.pinValidationType;
	}// end of method getPinValidationType

	public Brand getPrivateLabelCardBrand()
	{
		return this.privateLabelCardBrand;
	}// end of method getPrivateLabelCardBrand

	public String getProcessingCode()
	{
		return this.processingCode;
	}// end of method getProcessingCode

	public String getProprietaryCardGroupIdentifier()
	{
		return this.proprietaryCardGroupIdentifier;
	}// end of method getProprietaryCardGroupIdentifier

	public String getSelectedAid()
	{
		return this.selectedAid;
	}// end of method getSelectedAid

	public Integer getServiceCode()
	{
		return this.serviceCode;
	}// end of method getServiceCode

	public String getTrack1()
	{
		return this.track1;
	}// end of method getTrack1

	public String getTrack2()
	{
		return this.track2;
	}// end of method getTrack2

	public String getTrack3()
	{
		return this.track3;
	}// end of method getTrack3

	/**
	 * Under JavaBeans naming, the boolean property is ksnCaptured, read through this is-prefixed
	 * getter. Renaming either side changes the property name that bean-based mappers see.
	 */
	public boolean isKsnCaptured()
	{
		return this.ksnCaptured;
	}// end of method isKsnCaptured

	public boolean isPinCaptured()
	{
		return this.pinCaptured;
	}// end of method isPinCaptured

	public void setAcquirerMasterKeyIndex(final int acquirerMasterKeyIndex)
	{
		this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
	}// end of method setAcquirerMasterKeyIndex

	public void setAdditionalInfo(final String additionalInfo)
	{
		this.additionalInfo = additionalInfo;
	}// end of method setAdditionalInfo

	public void setApplicationName(final String applicationName)
	{
		this.applicationName = applicationName;
	}// end of method setApplicationName

	public void setArqc(final String arqc)
	{
		this.arqc = arqc;
	}// end of method setArqc

	public void setBinGeneralTableVersion(final int binGeneralTableVersion)
	{
		this.binGeneralTableVersion = binGeneralTableVersion;
	}// end of method setBinGeneralTableVersion

	public void setCaptureType(final CaptureType captureType)
	{
		this.captureType = captureType;
	}// end of method setCaptureType

	public void setCardGroupTableVersion(final int cardGroupTableVersion)
	{
		this.cardGroupTableVersion = cardGroupTableVersion;
	}// end of method setCardGroupTableVersion

	public void setCardNumber(final String cardNumber)
	{
		this.cardNumber = cardNumber;
	}// end of method setCardNumber

	public void setCardSequenceNumber(final int cardSequenceNumber)
	{
		this.cardSequenceNumber = cardSequenceNumber;
	}// end of method setCardSequenceNumber

	public void setCustomerName(final String customerName)
	{
		this.customerName = customerName;
	}// end of method setCustomerName

	public void setCvv2(final String cvv2)
	{
		this.cvv2 = cvv2;
	}// end of method setCvv2

	public void setEmvTags(final String emvTags)
	{
		this.emvTags = emvTags;
	}// end of method setEmvTags

	public void setKsn(final String ksn)
	{
		this.ksn = ksn;
	}// end of method setKsn

	public void setKsnCaptured(final boolean ksnCaptured)
	{
		this.ksnCaptured = ksnCaptured;
	}// end of method setKsnCaptured

	public void setNsuTransaction(final int nsuTransaction)
	{
		this.nsuTransaction = nsuTransaction;
	}// end of method setNsuTransaction

	public void setPaymentMethod(final PaymentMethod paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}// end of method setPaymentMethod

	public void setPin(final String pin)
	{
		this.pin = pin;
	}// end of method setPin

	public void setPinCaptured(final boolean pinCaptured)
	{
		this.pinCaptured = pinCaptured;
	}// end of method setPinCaptured

	public void setPinValidationType(final PinValidationType pinValidationType)
	{
		this.pinValidationType = pinValidationType;
	}// end of method setPinValidationType

	public void setPrivateLabelCardBrand(final Brand privateLabelCardBrand)
	{
		this.privateLabelCardBrand = privateLabelCardBrand;
	}// end of method setPrivateLabelCardBrand

	public void setProcessingCode(final String processingCode)
	{
		this.processingCode = processingCode;
	}// end of method setProcessingCode

	public void setProprietaryCardGroupIdentifier(final String proprietaryCardGroupIdentifier)
	{
		this.proprietaryCardGroupIdentifier = proprietaryCardGroupIdentifier;
	}// end of method setProprietaryCardGroupIdentifier

	public void setSelectedAid(final String selectedAid)
	{
		this.selectedAid = selectedAid;
	}// end of method setSelectedAid

	public void setServiceCode(final Integer serviceCode)
	{
		this.serviceCode = serviceCode;
	}// end of method setServiceCode

	public void setTrack1(final String track1)
	{
		this.track1 = track1;
	}// end of method setTrack1

	public void setTrack2(final String track2)
	{
		this.track2 = track2;
	}// end of method setTrack2

	public void setTrack3(final String track3)
	{
		this.track3 = track3;
	}// end of method setTrack3
}// end of class GetCardBalanceRequestData
