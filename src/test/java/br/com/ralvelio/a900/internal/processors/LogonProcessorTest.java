package br.com.ralvelio.a900.internal.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.models.GeneralParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.vo.response.LogonResponseData;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.sw.SwitchStub;

/** Terminal validation (message 40) and logon (message 1) against the switch stand-in, over SwitchSocketClient. */
@RunWith(RobolectricTestRunner.class)
public class LogonProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SwitchStub host = new SwitchStub(context);
    private final RalvelioSdk sdk = RalvelioSdk.getInstance();

    @Before
    public void startHost() throws Throwable {
        host.start();
        host.pointClients(context);
        sdk.init(context, Environment.TEST);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private LogonProcessor logon(int merchantId, String merchantName, int channelId, String channelName) throws Throwable {
        return new LogonProcessor(context, sdk.getSerialNumber(context), sdk.getAppVersion(context),
                sdk.getTerminalLogicalKeysIndexes(context), merchantId, merchantName, channelId, channelName, null);
    }

    @Test
    public void terminalValidationThenLogonStoresSessionParametersAndTables() throws Throwable {
        List<MerchantResponseData> merchants = new GetMerchantsProcessor(context, sdk.getSerialNumber(context), sdk.getAppVersion(context)).execute();
        MerchantResponseData merchant = merchants.get(0);

        LogonResponseData logon = logon(merchant.getMerchantId(), merchant.getMerchantName(), merchant.getChannelId(), merchant.getChannelName()).execute();

        // AID and CAPK rows of the acquirer, under the acquirer index the host named (field 29)
        assertEquals(21, logon.getAcquirerId());
        assertEquals(11, logon.getAidRows().size());
        assertEquals(11, logon.getCapkRows().size());
        for (String row : logon.getAidRows())
            assertEquals("21", row.substring(4, 6));

        SessionEntity session = new SessionDbHelper(context).selectSession();
        assertEquals(merchant.getMerchantId(), session.getMerchantId());
        assertEquals(merchant.getChannelName(), session.getChannelName());
        assertEquals("SAO PAULO", session.getCity());
        // no field 26: the master key index is the one of the acquirer's PIN key (field 110)
        assertEquals(21, session.getAcquirerMasterKeyIndex());

        GeneralParameters general = ParametersSingleton.getInstance().getGeneralParameters(context);
        assertTrue(general.isRequestTransactionConfirmation());
        assertTrue(general.isQrcodeTransactionAllowed());
        assertFalse(general.isEncryptCard());
        assertTrue(ParametersSingleton.getInstance().getPaymentMethodParameters(context).isDebitAllowed());
        assertEquals(6, ParametersSingleton.getInstance().getTransactionParameters(context).size());
    }

    @Test
    public void hostRefusalBecomesValidationErrorWithTheHostCode() throws Exception {
        // an unknown merchant: the host's code and its description
        ValidationException unknown = assertThrows(ValidationException.class, () -> logon(4242, "OUTRA LOJA", 7, "OUTRO CANAL").execute());
        assertEquals("9", unknown.getErrorCode());
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_or_terminal), unknown.getMessage());

        // a display message from the host (field 65) is shown as it comes
        host.answer(1, 51, "TERMINAL BLOQUEADO");
        ValidationException blocked = assertThrows(ValidationException.class,
                () -> logon(1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL").execute());
        assertEquals("51", blocked.getErrorCode());
        assertEquals("TERMINAL BLOQUEADO", blocked.getMessage());
    }
}
