package br.com.ralvelio.a900.internal.message.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.sw.SwitchStub;

@RunWith(RobolectricTestRunner.class)
public class SwitchSocketClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SwitchStub host = new SwitchStub(context);

    @Before
    public void startHost() throws Exception {
        host.start();
        host.pointClients(context);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private byte[] merchantsRequest() throws Exception {
        ProtoMessage request = new ProtoMessage(context);
        request.setTerminalType(1);
        request.setTerminalSerialNumber("1170012345");
        request.setSoftwareVersion(141);
        request.setTransactionTimestamp(20240131120000L);
        request.setNsuTransaction(1);
        request.setLastMerchantLoggedTerminal("0;0;0");
        request.closeMessage(40);
        return request.getMessage();
    }

    @Test
    public void requestGoesToTheSwitchAndItsAnswerComesBack() throws Exception {
        ALEPackage alePackage = new ALEPackage(context);
        byte[] answer = SwitchSocketClient.getInstance().sendMessage(context, alePackage.getPackageToSend(merchantsRequest(), 0), 20000);

        ProtoMessage response = new ProtoMessage(context);
        assertTrue(response.openMessage(alePackage.getReceivedPackage(answer), true));
        assertEquals(41, response.getMessageType());
        assertEquals(0, response.getResponseCode());
        assertTrue(response.getGenericData().length > 0);
    }

    @Test
    public void unreachableOrSilentHostFails() throws Exception {
        byte[] packet = new ALEPackage(context).getPackageToSend(merchantsRequest(), 0);

        host.stop();
        assertThrows(SocketConnectionException.class, () -> SwitchSocketClient.getInstance().sendMessage(context, packet, 2000));

        // a host that takes the request and never answers: a timeout, given in seconds when small (60 = one minute)
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SharedPreferencesSingleton.getInstance().putInt(context, "ralvelio_a900_switch_port", silent.getLocalPort());
            assertThrows(SocketConnectionTimeoutException.class, () -> SwitchSocketClient.getInstance().sendMessage(context, packet, 1));
        }
    }
}
