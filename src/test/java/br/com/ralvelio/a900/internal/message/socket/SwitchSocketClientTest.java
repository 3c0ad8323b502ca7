/*
 * Drives SwitchSocketClient against two loopback ports, each selected through the switch port
 * preference. A port with no listener must give SocketConnectionException. A port that accepts the
 * connection but never replies must give SocketConnectionTimeoutException. The packet sent is a
 * real ALEPackage of a closed type 40 message.
 */
package br.com.ralvelio.a900.internal.message.socket;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SwitchSocketClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreachableOrSilentHostFails() throws Exception {
        ProtoMessage request = new ProtoMessage(context);
        request.setTerminalSerialNumber("1170012345");
        request.setNsuTransaction(1);
        request.closeMessage(40);
        byte[] packet = new ALEPackage(context).getPackageToSend(request.getMessage(), 0);

        // nobody listening on the switch port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Binding to port 0 takes a free ephemeral port, and closing it at once leaves that port
        // with no listener.
        closed.close();
        // The client's port is taken from this preference, stored through the shared singleton, so
        // each case points it at its own socket.
        SharedPreferencesSingleton.getInstance().putInt(context, "ralvelio_a900_switch_port", closed.getLocalPort());
        assertThrows(SocketConnectionException.class, () -> SwitchSocketClient.getInstance().sendMessage(context, packet, 2000));

        // a host that takes the request and never answers: a timeout, given in seconds when small (60 = one minute)
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The TCP stack completes the connection into the backlog of 1 even though accept is
            // never called. So the connect succeeds and only the wait for a reply runs out.
            // try-with-resources closes the socket after the check.
            SharedPreferencesSingleton.getInstance().putInt(context, "ralvelio_a900_switch_port", silent.getLocalPort());
            // A timeout of 1 is read as one second, which keeps the test short.
            assertThrows(SocketConnectionTimeoutException.class, () -> SwitchSocketClient.getInstance().sendMessage(context, packet, 1));
        }
    }
}
