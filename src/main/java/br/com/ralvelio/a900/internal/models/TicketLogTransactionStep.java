/*
 * Describes one input step of a transaction: its data type, identifier, label, a short field
 * number, a free-form parameters string, and minimum and maximum value lengths. Steps can form a
 * tree, where linkedSteps holds the children and parentLinkedStep points back up, with isLinked as
 * a separate flag.
 */
package br.com.ralvelio.a900.internal.models;

import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;

import java.io.Serializable;
import java.util.List;

public class TicketLogTransactionStep implements Serializable {
    private TicketLogTransactionDataType dataType;
    private String identifier;
    /**
     * Not computed from parentLinkedStep, so a step can have a parent while this still reads
     * false; callers must set both.
     */
    private boolean isLinked;
    private short isoField;
    private String label;
    /**
     * setLinkedSteps does not set each child's parentLinkedStep, and setParentLinkedStep does not
     * add this step to the parent's list, so both directions must be set by hand. Standard
     * serialization follows these references and keeps the parent-child cycle intact.
     */
    private List<TicketLogTransactionStep> linkedSteps;
    private String parameters;
    private TicketLogTransactionStep parentLinkedStep;
    /**
     * No check keeps the minimum at or below the maximum, and both lengths start at 0.
     */
    private short valueMaximumLength;
    private short valueMinimumLength;

    public TicketLogTransactionDataType getDataType() {
        return dataType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public short getIsoField() {
        return isoField;
    }

    public String getLabel() {
        return label;
    }

    public List<TicketLogTransactionStep> getLinkedSteps() {
        return linkedSteps;
    }

    public String getParameters() {
        return parameters;
    }

    public TicketLogTransactionStep getParentLinkedStep() {
        return parentLinkedStep;
    }

    public short getValueMaximumLength() {
        return valueMaximumLength;
    }

    public short getValueMinimumLength() {
        return valueMinimumLength;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public void setDataType(TicketLogTransactionDataType dataType) {
        this.dataType = dataType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIsoField(short isoField) {
        this.isoField = isoField;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    public void setLinkedSteps(List<TicketLogTransactionStep> linkedSteps) {
        this.linkedSteps = linkedSteps;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setParentLinkedStep(TicketLogTransactionStep parentLinkedStep) {
        this.parentLinkedStep = parentLinkedStep;
    }

    public void setValueMaximumLength(short valueMaximumLength) {
        this.valueMaximumLength = valueMaximumLength;
    }

    public void setValueMinimumLength(short valueMinimumLength) {
        this.valueMinimumLength = valueMinimumLength;
    }
}
