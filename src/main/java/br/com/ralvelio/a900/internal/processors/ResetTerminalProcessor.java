/*
 * Returns the terminal to an unconfigured state. execute clears the cached host IP address on two
 * socket client singletons, deletes every row in eight local tables through their database
 * helpers, and clears the shared preferences. The steps run one after another, so an exception in
 * one step leaves the later tables and the preferences untouched.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;

import br.com.ralvelio.a900.internal.dataaccess.helpers.BinGeneralTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.CardGroupTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EmvTagsDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EncryptionKeyDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ExtraDataDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.TerminalTableDbHelper;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.message.socket.SwitchTMSAndroidSocketClient;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

public class ResetTerminalProcessor {

    private Context context;

    public ResetTerminalProcessor(Context context) {
        this.context = context;
    }

    /**
     * Nulling hostIpAddress on both singletons drops their cached host addresses, which are shared
     * by every processor using those clients.
     */
    public void execute() throws Exception {
        SwitchSocketClient.getInstance().hostIpAddress = null;
        SwitchTMSAndroidSocketClient.getInstance().hostIpAddress = null;

        // Deletes the stored last transaction and then the session, so processors that require a
        // session fail until one is created again.
        LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);
        lastTransactionDbHelper.deleteAll();

        SessionDbHelper sessionDbHelper = new SessionDbHelper(context);
        sessionDbHelper.deleteAll();

        TerminalTableDbHelper terminalTableDbHelper = new TerminalTableDbHelper(context);
        terminalTableDbHelper.deleteAll();

        CardGroupTableDbHelper cardGroupTableDbHelper = new CardGroupTableDbHelper(context);
        cardGroupTableDbHelper.deleteAll();

        BinGeneralTableDbHelper binGeneralTableDbHelper = new BinGeneralTableDbHelper(context);
        binGeneralTableDbHelper.deleteAll();

        EncryptionKeyDbHelper encryptionKeyDbHelper = new EncryptionKeyDbHelper(context);
        encryptionKeyDbHelper.deleteAll();

        EmvTagsDbHelper emvTagsDbHelper = new EmvTagsDbHelper(context);
        emvTagsDbHelper.deleteAll();

        ExtraDataDbHelper extraDataDbHelper = new ExtraDataDbHelper(context);
        extraDataDbHelper.deleteAll();

        // Shared preferences are cleared last, after all tables have been emptied.
        SharedPreferencesSingleton.getInstance().clear(context);
    }
}
