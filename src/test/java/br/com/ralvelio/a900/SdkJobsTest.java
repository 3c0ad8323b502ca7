/*
 * Drives the SDK's public providers end to end under Robolectric, against a local SwitchStub host
 * started for each test, with the SDK initialised for PRODUCTION and no session set. Most jobs
 * report through a callback; the helper methods install one that stores the result in an
 * AtomicReference and then pump the main looper until it is set. Tests cover terminal identity,
 * terminal validation, table loading and its errors, the reset on validation code 1,
 * pending-transaction resolution, the last transaction, data reset, app update and app resources.
 */
package br.com.ralvelio.a900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.callbacks.ResolvePendingTransactionCallback;
import br.com.ralvelio.a900.callbacks.TerminalValidationCallback;
import br.com.ralvelio.a900.enums.AppResourceType;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.TerminalTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.TerminalTableDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.providers.ApplicationDataResetProvider;
import br.com.ralvelio.a900.providers.ApplicationUpdateProvider;
import br.com.ralvelio.a900.providers.GetAppResourcesProvider;
import br.com.ralvelio.a900.providers.GetLastTransactionProvider;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.providers.ResolvePendingTransactionProvider;
import br.com.ralvelio.a900.providers.TerminalValidationProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.AppResourceData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.GetAppResourcesRequestData;
import br.com.ralvelio.a900.vo.response.GetAppResourcesResponseData;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.sw.SwitchStub;

/** The SDK's non-screen jobs from their public calls, against the switch, PAX and pinpad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * Every helper, provider and database call in these tests is given this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; tests change its replies with answer, or stop it
     * early to make the host unreachable.
     */
    private SwitchStub host;

    /** What a callback reported: the error (null on success) and the message or result. */
    private static class Outcome {
        /**
         * Null when onSuccess ran, in which case value holds the success result; otherwise value
         * holds the error message.
         */
        final Error error;
        final Object value;

        Outcome(Error error, Object value) {
            this.error = error;
            this.value = value;
        }
    }

    @Before
    public void setUp() throws Throwable {
        // The host is running and the clients are pointed at it before the SDK is initialised.
        host = new SwitchStub(context);
        host.start();
        host.pointClients(context);
        RalvelioSdk.getInstance().init(context, Environment.PRODUCTION);
        // Each test begins with no session in the SDK.
        RalvelioSdk.getInstance().setSession(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Polls up to 1000 times, idling the main looper so posted callbacks run and sleeping 20 ms
     * between checks, which gives the callback about 20 seconds before the assertion fails with
     * "callback not called".
     */
    private static Outcome await(AtomicReference<Outcome> outcome) throws InterruptedException {
        for (int i = 0; i < 1000 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("callback not called", outcome.get());
        return outcome.get();
    }

    /**
     * The callback is set before the job starts, because the result arrives only through it.
     */
    private Outcome validateTerminal() throws Throwable {
        AtomicReference<Outcome> outcome = new AtomicReference<>();
        TerminalValidationProvider provider = TerminalValidationProvider.getInstance();
        provider.setCallback(new TerminalValidationCallback() {
            @Override
            public void onSuccess(List<MerchantResponseData> merchants) {
                outcome.set(new Outcome(null, merchants));
            }

            @Override
            public void onError(Error error, String message) {
                outcome.set(new Outcome(error, message));
            }
        });
        provider.startTerminalValidation(context);
        return await(outcome);
    }

    private Outcome loadTables() throws Throwable {
        AtomicReference<Outcome> outcome = new AtomicReference<>();
        LoadTablesProvider provider = LoadTablesProvider.getInstance();
        provider.setCallback(new LoadTablesCallback() {
            @Override
            public void onSuccess() {
                outcome.set(new Outcome(null, null));
            }

            @Override
            public void onError(Error error, String message) {
                outcome.set(new Outcome(error, message));
            }
        });
        // Logs on with merchant 1001 "COMERCIO EXEMPLO" and channel 1 "LOJA PRINCIPAL", the same
        // pair the host lists in terminalValidationListsTheMerchants.
        provider.startLoadTables(context, 1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL", "");
        return await(outcome);
    }

    private Outcome resolvePending(TransactionData transaction) throws Throwable {
        AtomicReference<Outcome> outcome = new AtomicReference<>();
        ResolvePendingTransactionProvider provider = ResolvePendingTransactionProvider.getInstance();
        provider.setCallback(new ResolvePendingTransactionCallback() {
            @Override
            public void onSuccess(TransactionData transactionData) {
                outcome.set(new Outcome(null, transactionData));
            }

            @Override
            public void onError(Error error, String message) {
                outcome.set(new Outcome(error, message));
            }
        });
        provider.startResolvePendingTransaction(context, transaction);
        return await(outcome);
    }

    /**
     * Builds the expected text for a host code: its mapped description, a space, the
     * additional-code label, then the code number.
     */
    private String hostMessage(int code) {
        return HostErrorDescriptionHelper.hostErrorCodeToString(context, code) + " "
                + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + code;
    }

    @Test
    public void initReadsTheTerminal() throws Throwable {
        // These are read back right after the init in setUp, and the key indexes must come in the
        // order 21, 16, 24.
        assertEquals("1852031548", RalvelioSdk.getInstance().getSerialNumber(context));
        assertEquals(Arrays.asList(21, 16, 24), RalvelioSdk.getInstance().getTerminalLogicalKeysIndexes(context));
        assertEquals(Environment.PRODUCTION, RalvelioSdk.getInstance().getEnvironment(context));
    }

    @Test
    public void terminalValidationListsTheMerchants() throws Throwable {
        Outcome outcome = validateTerminal();

        assertNull(outcome.error);
        @SuppressWarnings("unchecked")
        List<MerchantResponseData> merchants = (List<MerchantResponseData>) outcome.value;
        // The host answers with exactly one merchant entry.
        assertEquals(1, merchants.size());
        assertEquals(1001, merchants.get(0).getMerchantId());
        assertEquals("COMERCIO EXEMPLO", merchants.get(0).getMerchantName());
        assertEquals(1, merchants.get(0).getChannelId());
        assertEquals("LOJA PRINCIPAL", merchants.get(0).getChannelName());
    }

    @Test
    public void loadTablesLogsOnStoresTheTablesAndLoadsThePinpad() throws Throwable {
        Outcome outcome = loadTables();

        assertNull((String) outcome.value, outcome.error);
        // The host must have received exactly one message, a logon request, so the session and
        // tables checked below all follow from that one exchange.
        assertEquals(Arrays.asList(ProtoMessageCode.LOGON_REQUEST), host.getReceivedMessageCodes());
        SessionEntity session = new SessionDbHelper(context).selectSession();
        assertEquals(1001, session.getMerchantId());
        assertEquals("12345678000199", session.getCpfCnpj());
        assertEquals(21, session.getAcquirerId());
        // Acquirer id and master key index are both 21, the acquirer used in selectByAcquirerId
        // below.
        assertEquals(21, session.getAcquirerMasterKeyIndex());
        assertEquals(1001, RalvelioSdk.getInstance().getSession(context).getMerchantId());
        assertEquals(21, RalvelioSdk.getInstance().getAcquirerIdIndex(context));
        List<TerminalTableEntity> tables = new TerminalTableDbHelper(context).selectByAcquirerId(21);
        // Tables 1 and 4 must both be stored for acquirer 21 with non-empty content.
        assertTrue(tables.stream().anyMatch(table -> table.getTableIndex() == 1 && !table.getContent().isEmpty()));
        assertTrue(tables.stream().anyMatch(table -> table.getTableIndex() == 4 && !table.getContent().isEmpty()));
        assertFalse(RalvelioSdk.getInstance().getAidTables(context).isEmpty());
        assertFalse(RalvelioSdk.getInstance().getCapkTables(context).isEmpty());
    }

    @Test
    public void loadTablesReportsHostAndConnectionErrors() throws Throwable {
        // The host replies to logon with code 9 and no message text, and the SDK reports only that
        // code's description, without the additional-code suffix.
        host.answer(ProtoMessageCode.LOGON_REQUEST, 9, null);
        Outcome refused = loadTables();
        assertEquals(Error.ERROR_LOADING_TABLES, refused.error);
        assertEquals(HostErrorDescriptionHelper.hostErrorCodeToString(context, 9), refused.value);

        // With the host stopped, the connection fails and the error text ends with additional code
        // 208.
        host.stop();
        Outcome unreachable = loadTables();
        assertEquals(Error.ERROR_LOADING_TABLES, unreachable.error);
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_connecting_to_host) + " "
                + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + "208", unreachable.value);
    }

    @Test
    public void validationCodeOneResetsTheTerminal() throws Throwable {
        // A first successful logon stores a session, so the later checks can see whether it
        // survives.
        assertNull(loadTables().error);
        // a terminal-side validation error (998) keeps the terminal as it is
        AtomicReference<Outcome> invalid = new AtomicReference<>();
        LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
            @Override
            public void onSuccess() {
                invalid.set(new Outcome(null, null));
            }

            @Override
            public void onError(Error error, String message) {
                invalid.set(new Outcome(error, message));
            }
        });
        // The empty merchant name is the only difference from loadTables(), so the error message
        // identifies that check.
        LoadTablesProvider.getInstance().startLoadTables(context, 1001, "", 1, "LOJA PRINCIPAL", "");
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_merchant_name), await(invalid).value);
        assertNotNull(new SessionDbHelper(context).selectSession());

        // Host code 1 with a message text: the SDK passes that text on as the error message and
        // wipes the session, the tables and the initiated flag.
        host.answer(ProtoMessageCode.LOGON_REQUEST, 1, "TERMINAL DESABILITADO");

        Outcome outcome = loadTables();

        assertEquals(Error.ERROR_LOADING_TABLES, outcome.error);
        assertEquals("TERMINAL DESABILITADO", outcome.value);
        assertNull(new SessionDbHelper(context).selectSession());
        assertNull(new TerminalTableDbHelper(context).selectAll());
        // The flag is read with a default of false, so both a removed key and a stored false pass.
        assertFalse(SharedPreferencesSingleton.getInstance().getBoolean(context, "ralvelio_a920_sdk_initiated", false));
    }

    @Test
    public void resolvePendingTransaction() throws Throwable {
        assertNull(loadTables().error);
        TransactionData pending = new TransactionData();
        pending.setNsuTerminal(12);
        pending.setTerminalTimestamp(20250115103000L);
        pending.setAmount(5000);
        pending.setStatus(TransactionStatusInquiryResponse.PENDING);

        // the host does not know it (37): the transaction was undone
        Outcome undone = resolvePending(pending);
        assertNull(undone.error);
        assertEquals(TransactionStatusInquiryResponse.UNDONE, ((TransactionData) undone.value).getStatus());
        // The transaction passed in still holds PENDING; UNDONE appears only on the returned
        // object.
        assertEquals(TransactionStatusInquiryResponse.PENDING, pending.getStatus());

        // Code 5 on the status request becomes ERROR_RESOLVING_PENDING_TRANSACTION with the
        // description plus the additional-code suffix, unlike the logon error with code 9, which
        // has no suffix.
        host.answer(ProtoMessageCode.GET_TRANSACTION_STATUS_REQUEST, 5, null);
        Outcome failed = resolvePending(pending);
        assertEquals(Error.ERROR_RESOLVING_PENDING_TRANSACTION, failed.error);
        assertEquals(hostMessage(5), failed.value);
    }

    @Test
    public void lastTransactionComesFromTheTerminalDb() throws Throwable {
        assertNull(loadTables().error);
        // Right after logon no last transaction is stored, and the provider returns null rather
        // than an empty object.
        assertNull(GetLastTransactionProvider.getInstance().getLastTransaction(context));
        LastTransactionEntity entity = new LastTransactionEntity();
        entity.setId(1);
        entity.setNsuRalvelio(100123);
        entity.setAuthorizationCode("A1B2C3");
        entity.setAmount(2590);
        entity.setPaymentMethod(PaymentMethod.DEBIT);
        entity.setStatus(TransactionStatusInquiryResponse.APPROVED);
        new LastTransactionDbHelper(context).insert(entity);

        TransactionData last = GetLastTransactionProvider.getInstance().getLastTransaction(context);

        assertEquals(100123, last.getNsuRalvelio());
        assertEquals("A1B2C3", last.getAuthorizationCode());
        assertEquals(2590, last.getAmount());
        assertEquals(PaymentMethod.DEBIT, last.getPaymentMethod());
        assertEquals(TransactionStatusInquiryResponse.APPROVED, last.getStatus());
    }

    @Test
    public void dataResetWipesTheTerminal() throws Throwable {
        assertNull(loadTables().error);

        // The reset is synchronous: the checks run straight after the call, with no callback or
        // looper idling.
        ApplicationDataResetProvider.getInstance().resetTerminalData(context);

        assertNull(new SessionDbHelper(context).selectSession());
        assertNull(new TerminalTableDbHelper(context).selectAll());
        // The stored serial number key is removed, so reading it returns null.
        assertNull(SharedPreferencesSingleton.getInstance().getString(context, "ralvelio_a900_serial_number"));
    }

    @Test
    public void updateInstallsThroughTheDevice() throws Exception {
        ShadowLog.clear();
        // The update is given the path of an empty temporary .apk, and the test then looks only
        // for an "Install result: 0" log entry.
        java.io.File apk = java.io.File.createTempFile("app-release", ".apk");
        apk.deleteOnExit();

        ApplicationUpdateProvider.getInstance().update(context, apk.getPath());

        assertTrue(ShadowLog.getLogsForTag("PinbankPaxA920").stream().anyMatch(log -> log.msg.equals("Install result: 0")));
    }

    @Test
    public void appResourcesComeFromTheTms() throws Throwable {
        GetAppResourcesRequestData request = new GetAppResourcesRequestData();
        request.setApplicationId("com.br.callanix.pax");

        // A synchronous call: the response comes back directly rather than through a callback.
        GetAppResourcesResponseData response = GetAppResourcesProvider.getInstance().getAppResources(context, request);

        assertEquals(1, response.getIdWhiteLabel());
        AppResourceData resource = response.getResourceList().get(0);
        assertEquals(AppResourceType.STRINGS, resource.getResourceType());
        assertEquals("Processando...", resource.getKeyValueContent().get("ralvelio_a920_sdk_message_processing"));

        // An empty application id must raise a ValidationException whose message starts with the
        // refusal text; the return in the catch is the only way to pass, and the AssertionError
        // below is reached only when nothing was thrown.
        request.setApplicationId("");
        try {
            GetAppResourcesProvider.getInstance().getAppResources(context, request);
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("TERMINAL OU APLICACAO INVALIDA"));
            return;
        }
        throw new AssertionError("no error");
    }
}
