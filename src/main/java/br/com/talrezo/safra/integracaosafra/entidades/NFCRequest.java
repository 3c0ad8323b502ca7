/*
 * Holds a message to show the user and the Mifare block list, both marked with Gson's @Expose,
 * read and replaced through plain getters and setters.
 */
package br.com.talrezo.safra.integracaosafra.entidades;

import com.google.gson.annotations.Expose;

import java.util.List;

public class NFCRequest {

    @Expose
    private String messageToUser;

    @Expose
    private List<MifareBlockData> blocks;

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getBlocks.
     */
    public NFCRequest(String messageToUser, List<MifareBlockData> blocks){
        this.messageToUser = messageToUser;
        this.blocks = blocks;

    }
    public String getMessageToUser() {
        return messageToUser;
    }

    public void setMessageToUser(String messageToUser) {
        this.messageToUser = messageToUser;
    }

    public List<MifareBlockData> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<MifareBlockData> blocks) {
        this.blocks = blocks;
    }
}
