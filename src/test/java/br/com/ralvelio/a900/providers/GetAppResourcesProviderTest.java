package br.com.ralvelio.a900.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import br.com.ralvelio.a900.enums.AppResourceType;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.vo.AppResourceData;
import br.com.ralvelio.a900.vo.request.GetAppResourcesRequestData;
import br.com.ralvelio.a900.vo.response.GetAppResourcesResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.sw.SwitchStub;

/** White-label resources over the switch's TMS port (SwitchTMSAndroidSocketClient). */
@RunWith(RobolectricTestRunner.class)
public class GetAppResourcesProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SwitchStub host = new SwitchStub(context);

    @Before
    public void startHost() throws Throwable {
        host.start();
        host.pointClients(context);
        RalvelioSdk.getInstance().init(context, Environment.PRODUCTION);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void newResourcesComeOnceThenNothingNew() throws Exception {
        GetAppResourcesRequestData request = new GetAppResourcesRequestData();
        request.setApplicationId("com.br.callanix.pax");

        GetAppResourcesResponseData response = GetAppResourcesProvider.getInstance().getAppResources(context, request);
        assertEquals(1, response.getResourceList().size());
        AppResourceData strings = response.getResourceList().get(0);
        assertEquals(AppResourceType.STRINGS, strings.getResourceType());
        assertEquals("Processando...", strings.getKeyValueContent().get("ralvelio_a920_sdk_message_processing"));

        HashMap<Integer, Integer> current = new HashMap<>();
        current.put(strings.getResourceId(), strings.getResourceVersion());
        request.setCurrentTerminalResources(current);
        request.setIdWhiteLabel(response.getIdWhiteLabel());
        response = GetAppResourcesProvider.getInstance().getAppResources(context, request);
        assertNull(response.getResourceList());
    }
}
