/*
 * Carries a flat set of terminal parameters as boolean flags plus one long amount, filled through
 * setters and read through is/get accessors. The class holds no logic: no flag depends on another,
 * nothing is validated, and every value stays false or 0 until its setter runs. Being Serializable
 * without a serialVersionUID, its field list defines its default serialized form.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

/**
 * Adding, removing, renaming or retyping a field changes the computed serialVersionUID, so objects
 * serialized before such a change fail to deserialize after it.
 */
public class GeneralParameters implements Serializable {

	/**
	 * Every boolean here starts false on construction, so a flag that no setter touched reads as
	 * false.
	 */
	private boolean alwaysResolveDns;
	private boolean billPaymentAllowed;
	private boolean binProductParameters;
	private boolean contactlessAllowed;
	/**
	 * The only field that is not boolean. It is a long, so it is not limited to int range, and it
	 * starts at 0.
	 */
	private long contactlessMaximumAmountWithoutPassword;
	/**
	 * Independent of contactlessAllowed and of the amount above; setting one does not change the
	 * others.
	 */
	private boolean contactlessWithoutPasswordAllowed;
	private boolean desconnectPerTranscation;
	private boolean detectEmvChipOnMainMenu;
	private boolean detectMagneticStripeOnMainMenu;
	private boolean emvChipAllowed;
	private boolean emvChipAndMagneticRequestsLast4CardDigits;
	private boolean emvChipTransactionRequestsCVV2;
	private boolean encryptCard;
	/**
	 * Independent of magneticStripeAllowed. Both can be set to any combination, and nothing here
	 * checks how they relate.
	 */
	private boolean magneticFallbackAllowed;
	private boolean magneticStripeAllowed;
	private boolean magneticStripeAllowedForEmvChipCard;
	private boolean magneticStripeRequestsPin;
	private boolean magneticTransactionRequestsCVV2;
	private boolean manualEntryAllowed;
	private boolean manualEntryTransactionRequestsCVV2;
	/**
	 * Independent of manualEntryAllowed; no combination of the two is rejected.
	 */
	private boolean manualFallbackAllowed;
	private boolean nonexistentOrUnreadableCVVAllowed;
	private boolean preAuthorizationAllowed;
	private boolean qrcodeTransactionAllowed;
	private boolean requestCardOnCancellation;
	private boolean requestPasswordOnCancellation;
	private boolean requestTransactionConfirmation;
	private boolean sendExtraData;
	private boolean touchScreenAllowed;
	private boolean transactionAdviceAllowed;
	private boolean virtualKeyboardXuiAllowed;
	private boolean waitForTransactionConfirmationResult;

	/**
	 * Returns the stored flag unchanged, which is false until setContactlessAllowed runs.
	 */
	public boolean isContactlessAllowed() {
		return contactlessAllowed;
	}

	/**
	 * Returns the stored value with no default substituted; it is 0 when the setter was never
	 * called.
	 */
	public long getContactlessMaximumAmountWithoutPassword() {
		return contactlessMaximumAmountWithoutPassword;
	}

	public boolean isContactlessWithoutPasswordAllowed() {
		return contactlessWithoutPasswordAllowed;
	}

	/**
	 * Uses the is prefix of a boolean getter and returns the encryptCard flag as stored.
	 */
	public boolean isEncryptCard() {
		return encryptCard;
	}

	public boolean isMagneticFallbackAllowed() {
		return magneticFallbackAllowed;
	}

	public boolean isMagneticStripeAllowed() {
		return magneticStripeAllowed;
	}

	/**
	 * Reads a flag of its own, kept apart from isMagneticStripeAllowed; one can be true while the
	 * other is false.
	 */
	public boolean isMagneticStripeAllowedForEmvChipCard() {
		return magneticStripeAllowedForEmvChipCard;
	}

	public boolean isMagneticStripeRequestsPin() {
		return magneticStripeRequestsPin;
	}

	public boolean isMagneticTransactionRequestsCVV2() {
		return magneticTransactionRequestsCVV2;
	}

	public boolean isManualEntryAllowed() {
		return manualEntryAllowed;
	}

	public boolean isManualFallbackAllowed() {
		return manualFallbackAllowed;
	}

	public boolean isQrcodeTransactionAllowed() {
		return qrcodeTransactionAllowed;
	}

	public boolean isRequestPasswordOnCancellation() {
		return requestPasswordOnCancellation;
	}

	/**
	 * Kept apart from isWaitForTransactionConfirmationResult; each reads its own field.
	 */
	public boolean isRequestTransactionConfirmation() {
		return requestTransactionConfirmation;
	}

	public boolean isSendExtraData() {
		return sendExtraData;
	}

	public boolean isTransactionAdviceAllowed() {
		return transactionAdviceAllowed;
	}

	public boolean isWaitForTransactionConfirmationResult() {
		return waitForTransactionConfirmationResult;
	}

	/**
	 * Each setter only assigns its field and does not read or adjust any related flag.
	 */
	public void setAlwaysResolveDns(boolean alwaysResolveDns) {
		this.alwaysResolveDns = alwaysResolveDns;
	}

	public void setBillPaymentAllowed(boolean billPaymentAllowed) {
		this.billPaymentAllowed = billPaymentAllowed;
	}

	public void setBinProductParameters(boolean binProductParameters) {
		this.binProductParameters = binProductParameters;
	}

	public void setContactlessAllowed(boolean contactlessAllowed) {
		this.contactlessAllowed = contactlessAllowed;
	}

	/**
	 * Accepts any long, including negative values, because no range check is made.
	 */
	public void setContactlessMaximumAmountWithoutPassword(long contactlessMaximumAmountWithoutPassword) {
		this.contactlessMaximumAmountWithoutPassword = contactlessMaximumAmountWithoutPassword;
	}

	public void setContactlessWithoutPasswordAllowed(boolean contactlessWithoutPasswordAllowed) {
		this.contactlessWithoutPasswordAllowed = contactlessWithoutPasswordAllowed;
	}

	public void setDesconnectPerTranscation(boolean desconnectPerTranscation) {
		this.desconnectPerTranscation = desconnectPerTranscation;
	}

	public void setDetectEmvChipOnMainMenu(boolean detectEmvChipOnMainMenu) {
		this.detectEmvChipOnMainMenu = detectEmvChipOnMainMenu;
	}

	public void setDetectMagneticStripeOnMainMenu(boolean detectMagneticStripeOnMainMenu) {
		this.detectMagneticStripeOnMainMenu = detectMagneticStripeOnMainMenu;
	}

	public void setEmvChipAllowed(boolean emvChipAllowed) {
		this.emvChipAllowed = emvChipAllowed;
	}

	public void setEmvChipAndMagneticRequestsLast4CardDigits(boolean emvChipAndMagneticRequestsLast4CardDigits) {
		this.emvChipAndMagneticRequestsLast4CardDigits = emvChipAndMagneticRequestsLast4CardDigits;
	}

	public void setEmvChipTransactionRequestsCVV2(boolean emvChipTransactionRequestsCVV2) {
		this.emvChipTransactionRequestsCVV2 = emvChipTransactionRequestsCVV2;
	}

	public void setEncryptCard(boolean encryptCard) {
		this.encryptCard = encryptCard;
	}

	/**
	 * Setting this true does not set magneticStripeAllowed, and a caller can leave that one false.
	 */
	public void setMagneticFallbackAllowed(boolean magneticFallbackAllowed) {
		this.magneticFallbackAllowed = magneticFallbackAllowed;
	}

	public void setMagneticStripeAllowed(boolean magneticStripeAllowed) {
		this.magneticStripeAllowed = magneticStripeAllowed;
	}

	public void setMagneticStripeAllowedForEmvChipCard(boolean magneticStripeAllowedForEmvChipCard) {
		this.magneticStripeAllowedForEmvChipCard = magneticStripeAllowedForEmvChipCard;
	}

	public void setMagneticStripeRequestsPin(boolean magneticStripeRequestsPin) {
		this.magneticStripeRequestsPin = magneticStripeRequestsPin;
	}

	public void setMagneticTransactionRequestsCVV2(boolean magneticTransactionRequestsCVV2) {
		this.magneticTransactionRequestsCVV2 = magneticTransactionRequestsCVV2;
	}

	public void setManualEntryAllowed(boolean manualEntryAllowed) {
		this.manualEntryAllowed = manualEntryAllowed;
	}

	public void setManualEntryTransactionRequestsCVV2(boolean manualEntryTransactionRequestsCVV2) {
		this.manualEntryTransactionRequestsCVV2 = manualEntryTransactionRequestsCVV2;
	}

	/**
	 * Setting this true does not set manualEntryAllowed; the two fields are written separately.
	 */
	public void setManualFallbackAllowed(boolean manualFallbackAllowed) {
		this.manualFallbackAllowed = manualFallbackAllowed;
	}

	public void setNonexistentOrUnreadableCVVAllowed(boolean nonexistentOrUnreadableCVVAllowed) {
		this.nonexistentOrUnreadableCVVAllowed = nonexistentOrUnreadableCVVAllowed;
	}

	public void setPreAuthorizationAllowed(boolean preAuthorizationAllowed) {
		this.preAuthorizationAllowed = preAuthorizationAllowed;
	}

	public void setQrcodeTransactionAllowed(boolean qrcodeTransactionAllowed) {
		this.qrcodeTransactionAllowed = qrcodeTransactionAllowed;
	}

	public void setRequestCardOnCancellation(boolean requestCardOnCancellation) {
		this.requestCardOnCancellation = requestCardOnCancellation;
	}

	public void setRequestPasswordOnCancellation(boolean requestPasswordOnCancellation) {
		this.requestPasswordOnCancellation = requestPasswordOnCancellation;
	}

	/**
	 * Writes only requestTransactionConfirmation; waitForTransactionConfirmationResult keeps its
	 * own value.
	 */
	public void setRequestTransactionConfirmation(boolean requestTransactionConfirmation) {
		this.requestTransactionConfirmation = requestTransactionConfirmation;
	}

	public void setSendExtraData(boolean sendExtraData) {
		this.sendExtraData = sendExtraData;
	}

	public void setTouchScreenAllowed(boolean touchScreenAllowed) {
		this.touchScreenAllowed = touchScreenAllowed;
	}

	public void setTransactionAdviceAllowed(boolean transactionAdviceAllowed) {
		this.transactionAdviceAllowed = transactionAdviceAllowed;
	}

	public void setVirtualKeyboardXuiAllowed(boolean virtualKeyboardXuiAllowed) {
		this.virtualKeyboardXuiAllowed = virtualKeyboardXuiAllowed;
	}

	public void setWaitForTransactionConfirmationResult(boolean waitForTransactionConfirmationResult) {
		this.waitForTransactionConfirmationResult = waitForTransactionConfirmationResult;
	}
}
