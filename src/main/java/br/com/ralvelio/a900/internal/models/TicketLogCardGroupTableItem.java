/*
 * Pairs an operation identifier with a list of step identifiers, both held as plain strings rather
 * than the step objects used by TicketLogTransactionOperation. Every value stays null until its
 * setter runs.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;
import java.util.List;

public class TicketLogCardGroupTableItem implements Serializable {
    private List<String> additionalSteps;
    private String operationIdentifier;

    public List<String> getAdditionalSteps() {
        return additionalSteps;
    }

    public String getOperationIdentifier() {
        return operationIdentifier;
    }

    public void setAdditionalSteps(List<String> additionalSteps) {
        this.additionalSteps = additionalSteps;
    }

    public void setOperationIdentifier(String operationIdentifier) {
        this.operationIdentifier = operationIdentifier;
    }
}
