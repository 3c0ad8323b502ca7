/*
 * Holds process-wide SDK state in a singleton created on first use: device access objects,
 * terminal serial number, key and acquirer indexes, AID and CAPK tables, environment and session.
 * init fetches these values from device helpers and persists them to shared preferences. The
 * getters then return a cached field or, while it is still empty, reload it from preferences or
 * the database. Most getters require initialization, and either the in-memory flag or the
 * persisted flag satisfies this, so a restarted process that ran init earlier still passes the
 * check.
 */
package br.com.ralvelio.a900.root;

import android.content.Context;
import android.util.Log;

import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.helpers.MasterKeyHelper;
import br.com.ralvelio.a900.helpers.TableLoadHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.TerminalTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.TerminalTableDbHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.TerminalTableHelper;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.ppcompandroid.DeviceFuncoes;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RalvelioSdk
{
    static {
        // The native library is loaded when the class is initialized, before any instance exists,
        // so a missing library makes the first use of this class fail with UnsatisfiedLinkError.
        System.loadLibrary("PPCompAndroid");
    }

    private static RalvelioSdk instance;

    /**
     * In-memory initialization flag; isInitiated also accepts the persisted copy that init writes.
     */
    private boolean initiated;
    /**
     * Zero also means "not loaded", so getAcquirerIdIndex reads preferences again on every call
     * while the value is 0.
     */
    private int acquirerIdIndex;
    private String serialNumber;
    private List<Integer> terminalLogicalKeysIndexes;
    private List<Integer> terminalAcquirerIndexes;
    private String tablesVersion;
    private List<TabelaAID> aidTables;
    private List<TabelaCAPK> capkTables;
    private String applicationLabelVersion;

    private Environment environment;
    private IDAL idal;
    private AcessoFuncoesPinpad device;
    private SessionEntity session;

    private RalvelioSdk() { }

    /**
     * The first call creates the instance, and later calls return the same one.
     */
    public static RalvelioSdk getInstance()
    {
        if (RalvelioSdk.instance == null)
        {
            RalvelioSdk.instance = new RalvelioSdk();
        }

        return RalvelioSdk.instance;
    }

    /**
     * Returns true from the field without reading preferences. With a null context, only the field
     * counts.
     */
    private boolean isInitiated(Context context) {
        if (this.initiated) {
            return true;
        }

        if (context != null) {
            return SharedPreferencesSingleton.getInstance().getBoolean(context, "ralvelio_a920_sdk_initiated", false);
        }

        return false;
    }

    /**
     * Builds both table lists in one pass over every stored terminal table entity: rows of table
     * index 1 go to AID, rows of index 4 go to CAPK, other indexes are ignored, and null row lists
     * are skipped. Both fields are replaced together, so a call triggered by getAidTables also
     * refreshes capkTables.
     */
    private void reloadTableObjects(Context context)
    {
        List<String> aidTableRows = new ArrayList<String>();
        List<String> capkTableRows = new ArrayList<String>();
        TerminalTableDbHelper terminalTableHelper = new TerminalTableDbHelper(context);

        for (TerminalTableEntity entity : terminalTableHelper.selectAll())
        {
            if (entity.getTableIndex() == 1)
            {
                List<String> rows = TerminalTableHelper.getRowsFromTableData(entity.getContent());

                if (rows != null)
                {
                    aidTableRows.addAll(rows);
                }
            }
            else if (entity.getTableIndex() == 4)
            {
                List<String> rows = TerminalTableHelper.getRowsFromTableData(entity.getContent());

                if (rows != null)
                {
                    capkTableRows.addAll(rows);
                }
            }
        }

        this.aidTables = TableLoadHelper.readAidTableData(context, aidTableRows);
        this.capkTables = TableLoadHelper.readCapkTableData(capkTableRows);
    }

    /**
     * Unlike most getters, this one has no initialization check. A stored 0 and a missing key both
     * yield 0.
     */
    public int getAcquirerIdIndex(Context context)
    {
        if (this.acquirerIdIndex == 0)
        {
            this.acquirerIdIndex = SharedPreferencesSingleton.getInstance().getInt(context, "ralvelio_a900_acquirer_id_index", 0);
        }

        return this.acquirerIdIndex;
    }

    /**
     * Loads from the database only while the field is null; a list given to setAidTables is
     * returned until then.
     */
    public List<TabelaAID> getAidTables(Context context)
    {
        if (this.aidTables == null)
        {
            reloadTableObjects(context);
        }

        return this.aidTables;
    }

    public int getAppVersion(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            // Fixed integer version code, returned only after initialization.
            return 141;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public String getAppVersionName(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            // Builds multi-line text from fixed version text, the serial number and the logical
            // key indexes with the list brackets removed, so [1, 2] becomes "1, 2".
            String appVersionName = "SDK Version: 1.4.1.0 (141)\n\nSerial Number: " + getSerialNumber(context) + "\n\nBC: 1.55";
            String chaves = getTerminalLogicalKeysIndexes(context).toString().replace("[", "").replace("]", "");
            appVersionName += "\n\nChaves do Terminal: " + chaves;

            // Tests the field rather than calling getSession, so the key line appears only when a
            // session is already in memory. getSession on its own would load one from the
            // database.
            if (this.session != null)
            {
                appVersionName += "\n\nChave Utilizada: " + this.getSession(context).getAcquirerMasterKeyIndex();
            }

            return appVersionName;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public String getAppVersionNameReceipt(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            // Uses the same in-memory session check, so the receipt text includes the key index
            // only after a session has been set or loaded.
            if (this.session != null)
            {
                String appVersionName = "SDK: 1.4.1.0 | BC: 1.55 | ALI: " + this.getSession(context).getAcquirerMasterKeyIndex();
                return appVersionName;
            }

            String appVersionName = "SDK: 1.4.1.0 | BC: 1.55";
            return appVersionName;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public String getApplicationLabelVersion(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            // The label version is stored by the three-argument init. Once it is cached, this
            // method stops reading preferences.
            if (this.applicationLabelVersion == null)
            {
                this.applicationLabelVersion = SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_application_label_version");
            }

            return this.applicationLabelVersion;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public List<TabelaCAPK> getCapkTables(Context context)
    {
        if (this.capkTables == null)
        {
            reloadTableObjects(context);
        }

        return this.capkTables;
    }

    public AcessoFuncoesPinpad getDevice()
    {
        // Created without an initialization check; init also replaces it with a new DeviceFuncoes.
        if (this.device == null)
        {
            this.device = new DeviceFuncoes();
        }

        return this.device;
    }

    public Environment getEnvironment(Context context)
    {
        if (this.environment == null)
        {
            // A missing preference gives 0, which is passed to Environment.fromValue.
            this.environment = Environment.fromValue(SharedPreferencesSingleton.getInstance().getInt(context, "ralvelio_a900_environment", 0));
        }

        return this.environment;
    }

    public IDAL getIdal(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            if (this.idal == null)
            {
                // Unlike in init, any failure here is swallowed, so this method can return null
                // even after initialization.
                try
                {
                    this.idal = NeptuneLiteUser.getInstance().getDal(context);
                }
                catch (Throwable t)
                {
                    // No neptune...
                }
            }

            return this.idal;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public String getSerialNumber(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            if (this.serialNumber == null)
            {
                this.serialNumber = SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_serial_number");
            }

            return this.serialNumber;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public SessionEntity getSession(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            // The session is read from the database once and then kept in memory; setSession can
            // replace it.
            if (this.session == null)
            {
                SessionDbHelper sessionHelper = new SessionDbHelper(context);
                this.session = sessionHelper.selectSession();
            }

            return this.session;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public String getTablesVersion(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            if (this.tablesVersion == null)
            {
                this.tablesVersion = SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_tables_version");
            }

            return this.tablesVersion;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public List<Integer> getTerminalAcquirerIndexes(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            if (this.terminalAcquirerIndexes == null)
            {
                // Rebuilds the list from the text that init stored with List.toString, such as
                // "[1, 2]".
                this.terminalAcquirerIndexes = ConversionHelper.stringToIntList(SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_terminal_acquirer_indexes"));
            }

            return this.terminalAcquirerIndexes;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    public List<Integer> getTerminalLogicalKeysIndexes(Context context) throws RalvelioSdkException
    {
        if (this.isInitiated(context))
        {
            if (this.terminalLogicalKeysIndexes == null)
            {
                this.terminalLogicalKeysIndexes = ConversionHelper.stringToIntList(SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_terminal_logical_keys_indexes"));
            }

            return this.terminalLogicalKeysIndexes;
        }

        throw new RalvelioSdkException("Please, call init method before use the SDK.");
    }

    /**
     * Marks the SDK as initiated, gets the device access objects, reads the serial number and key
     * indexes from helper classes, and persists them so later processes can reuse them.
     */
    public void init(Context context, Environment environment) throws RalvelioSdkException
    {
        this.initiated = true;

        try
        {
            this.idal = NeptuneLiteUser.getInstance().getDal(context);
        }
        catch (Throwable t)
        {
            // Any Throwable from NeptuneLiteUser, including errors, is wrapped as the cause of a
            // checked RalvelioSdkException.
            throw new RalvelioSdkException("Unable to get Neptune object.", t);
        }

        this.device = new DeviceFuncoes();
        this.serialNumber = TerminalHelper.getSerialNumber(context);
        this.terminalLogicalKeysIndexes = MasterKeyHelper.getTerminalLogicalKeysIndexes(context);
        this.terminalAcquirerIndexes = MasterKeyHelper.getTerminalAcquirerIndexes(context);
        // Today's date as yyyyMMdd followed by "01", a ten-character value that changes on each
        // day init runs; the formatter uses the default time zone.
        this.tablesVersion = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "01";
        this.environment = environment;

        // Preferences are written only after every helper call above has returned, so an exception
        // there leaves the values stored by an earlier run.
        SharedPreferencesSingleton.getInstance().putString(context, "ralvelio_a900_serial_number", this.serialNumber);
        SharedPreferencesSingleton.getInstance().putString(context, "ralvelio_a900_tables_version", this.tablesVersion);
        SharedPreferencesSingleton.getInstance().putBoolean(context, "ralvelio_a920_sdk_initiated", this.initiated);
        SharedPreferencesSingleton.getInstance().putInt(context, "ralvelio_a900_environment", this.environment.getValue());

        // Stored as List.toString text, which the index getters parse back on a later start.
        String chavesTerminal = terminalLogicalKeysIndexes.toString();
        SharedPreferencesSingleton.getInstance().putString(context, "ralvelio_a900_terminal_logical_keys_indexes", chavesTerminal);

        String aquisTerminal = terminalAcquirerIndexes.toString();
        SharedPreferencesSingleton.getInstance().putString(context, "ralvelio_a900_terminal_acquirer_indexes", aquisTerminal);

        Log.i("TablesDate - Load App", this.tablesVersion);
    }

    /**
     * Runs the two-argument init first, then stores and caches the label version that
     * getApplicationLabelVersion returns.
     */
    public void init(Context context, Environment environment, String applicationLabelVersion) throws  RalvelioSdkException
    {
        this.init(context, environment);

        SharedPreferencesSingleton.getInstance().putString(context, "ralvelio_a900_application_label_version", applicationLabelVersion);

        this.applicationLabelVersion = applicationLabelVersion;
    }

    /**
     * Persists the value immediately, unlike the table and session setters, which change memory
     * only.
     */
    public void setAcquirerIdIndex(Context context, int acquirerIdIndex)
    {
        this.acquirerIdIndex = acquirerIdIndex;

        SharedPreferencesSingleton.getInstance().putInt(context, "ralvelio_a900_acquirer_id_index", this.acquirerIdIndex);
    }

    /**
     * Memory only. getAidTables returns this list until it is set to null, then reloads from the
     * database.
     */
    public void setAidTables(List<TabelaAID> aidTables)
    {
        this.aidTables = aidTables;
    }

    public void setCapkTables(List<TabelaCAPK> capkTables)
    {
        this.capkTables = capkTables;
    }

    /**
     * Memory only. A null argument makes the next getSession reload from the database.
     */
    public void setSession(SessionEntity session)
    {
        this.session = session;
    }
}
