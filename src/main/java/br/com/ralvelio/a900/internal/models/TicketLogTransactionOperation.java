/*
 * Describes one transaction operation by identifier, label and processing code, and carries two
 * lists of TicketLogTransactionStep, additional steps and linked steps, which are kept apart and
 * never merged here.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;
import java.util.List;

public class TicketLogTransactionOperation implements Serializable {
    /**
     * Both step lists are stored and returned by reference with no copying, so edits made through
     * a getter alter this operation; either list is null until its setter runs.
     */
    private List<TicketLogTransactionStep> additionalSteps;
    private String identifier;
    private String label;
    private List<TicketLogTransactionStep> linkedSteps;
    private String processingCode;

    public List<TicketLogTransactionStep> getAdditionalSteps() {
        return additionalSteps;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public List<TicketLogTransactionStep> getLinkedSteps() {
        return linkedSteps;
    }

    public String getProcessingCode() {
        return processingCode;
    }

    public void setAdditionalSteps(List<TicketLogTransactionStep> additionalSteps) {
        this.additionalSteps = additionalSteps;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLinkedSteps(List<TicketLogTransactionStep> linkedSteps) {
        this.linkedSteps = linkedSteps;
    }

    public void setProcessingCode(String processingCode) {
        this.processingCode = processingCode;
    }
}
