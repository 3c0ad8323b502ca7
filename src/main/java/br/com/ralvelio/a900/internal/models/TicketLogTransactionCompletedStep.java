/*
 * Records the result of one step: its identifier, the value captured for it, a short field number
 * with a string value, and two flags. Each field is set on its own, and nothing ties them
 * together.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class TicketLogTransactionCompletedStep implements Serializable {
    private boolean hasAdditionalTextDisplay;
    private short isoField;
    private String isoValue;
    private String stepIdentifier;
    /**
     * Typed as Object, so a reader must check or cast the runtime type, and whatever is stored
     * here must itself be Serializable for the whole object to serialize.
     */
    private Object value;
    private boolean valueEntered;

    public short getIsoField() {
        return isoField;
    }

    public String getIsoValue() {
        return isoValue;
    }

    public String getStepIdentifier() {
        return stepIdentifier;
    }

    public Object getValue() {
        return value;
    }

    public boolean hasAdditionalTextDisplay() {
        return hasAdditionalTextDisplay;
    }

    public boolean isValueEntered() {
        return valueEntered;
    }

    public void setHasAdditionalTextDisplay(boolean hasAdditionalTextDisplay) {
        this.hasAdditionalTextDisplay = hasAdditionalTextDisplay;
    }

    public void setIsoField(short isoField) {
        this.isoField = isoField;
    }

    public void setIsoValue(String isoValue) {
        this.isoValue = isoValue;
    }

    public void setStepIdentifier(String stepIdentifier) {
        this.stepIdentifier = stepIdentifier;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValueEntered(boolean valueEntered) {
        this.valueEntered = valueEntered;
    }
}
