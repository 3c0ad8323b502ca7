/*
 * Groups a list of transaction operations under a BIN string and a card group identifier, with two
 * integer version numbers kept alongside; the class only stores what its setters receive and
 * derives nothing.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;
import java.util.List;

public class TicketLogCardGroupTable implements Serializable {
    private String bin;
    private int binGeneralTableVersion;
    private String cardGroupIdentifier;
    /**
     * getOperations returns this same list reference, not a copy, so edits made through it change
     * this table; it stays null until setOperations is called.
     */
    private List<TicketLogTransactionOperation> operations;
    private int version;

    public String getBin() {
        return bin;
    }

    public int getBinGeneralTableVersion() {
        return binGeneralTableVersion;
    }

    public String getCardGroupIdentifier() {
        return cardGroupIdentifier;
    }

    public List<TicketLogTransactionOperation> getOperations() {
        return operations;
    }

    public int getVersion() {
        return version;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setBinGeneralTableVersion(int binGeneralTableVersion) {
        this.binGeneralTableVersion = binGeneralTableVersion;
    }

    public void setCardGroupIdentifier(String cardGroupIdentifier) {
        this.cardGroupIdentifier = cardGroupIdentifier;
    }

    public void setOperations(List<TicketLogTransactionOperation> operations) {
        this.operations = operations;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
