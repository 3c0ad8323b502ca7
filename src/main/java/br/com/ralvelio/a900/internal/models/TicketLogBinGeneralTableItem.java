/*
 * Models one item of a bin general table: its identifier, index, data type, label, parameters, the
 * identifiers of linked steps, a response ISO field number and the allowed value lengths. It is a
 * serializable bean in which each content field has a separate length field beside it, and the
 * class never checks that the two agree.
 */
package br.com.ralvelio.a900.internal.models;

import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;

import java.io.Serializable;
import java.util.List;

public class TicketLogBinGeneralTableItem implements Serializable {

	private TicketLogTransactionDataType dataType;
	private String identifier;
	private int index;
	private String label;
	/**
	 * The Short fields are boxed, so null means not set; unboxing a null one into a short, as in
	 * short n = getLabelLength(), throws NullPointerException.
	 */
	private Short labelLength;
	/**
	 * The list is stored and returned by reference with no copy, so changes a caller makes to it
	 * later are seen by this item; linkedStepsLength is not updated to match.
	 */
	private List<String> linkedStepsIdentifiers;
	private Short linkedStepsLength;
	private String parameters;
	private Short parametersContentLength;
	private Short responseIsoField;
	private Short valueMaximumLength;
	private Short valueMinimumLength;

	public TicketLogTransactionDataType getDataType() {
		return dataType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getLabel() {
		return label;
	}

	public Short getLabelLength() {
		return labelLength;
	}

	public List<String> getLinkedStepsIdentifiers() {
		return linkedStepsIdentifiers;
	}

	public Short getLinkedStepsLength() {
		return linkedStepsLength;
	}

	public String getParameters() {
		return parameters;
	}

	public Short getParametersContentLength() {
		return parametersContentLength;
	}

	public Short getResponseIsoField() {
		return responseIsoField;
	}

	public Short getValueMaximumLength() {
		return valueMaximumLength;
	}

	public Short getValueMinimumLength() {
		return valueMinimumLength;
	}

	public void setDataType(TicketLogTransactionDataType dataType) {
		this.dataType = dataType;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabelLength(Short labelLength) {
		this.labelLength = labelLength;
	}

	public void setLinkedStepsIdentifiers(List<String> linkedStepsIdentifiers) {
		this.linkedStepsIdentifiers = linkedStepsIdentifiers;
	}

	public void setLinkedStepsLength(Short linkedStepsLength) {
		this.linkedStepsLength = linkedStepsLength;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setParametersContentLength(Short parametersContentLength) {
		this.parametersContentLength = parametersContentLength;
	}

	public void setResponseIsoField(Short responseIsoField) {
		this.responseIsoField = responseIsoField;
	}

	public void setValueMaximumLength(Short valueMaximumLength) {
		this.valueMaximumLength = valueMaximumLength;
	}

	public void setValueMinimumLength(Short valueMinimumLength) {
		this.valueMinimumLength = valueMinimumLength;
	}
}
