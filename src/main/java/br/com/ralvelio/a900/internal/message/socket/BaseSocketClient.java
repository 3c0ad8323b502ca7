/*
 * Sends one message over a new TCP socket per call, and sendMessage also reads back one
 * length-prefixed reply before closing. connect takes the host and port from preferences when they
 * are set, and otherwise from resources chosen by the stored environment. It resolves the host
 * once, caches the address in hostIpAddress, then writes the whole message. Subclasses supply the
 * setting prefix, the four resource ids and getPackageLength, which turns the 4-byte little-endian
 * header value into the total number of bytes to read. Read timeouts become
 * SocketConnectionTimeoutException, and other I/O failures become SocketConnectionException with
 * code 208.
 */
package br.com.ralvelio.a900.internal.message.socket;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

//
// Conexão com um dos hosts do switch: uma mensagem por conexão.
// Host e porta vêm dos recursos ralvelio_a900_<setting>_host_<ambiente> / _port_<ambiente>
// (res/values/ralvelio_switch.xml), ou das preferências <setting>_host / <setting>_port, se gravadas.
//
abstract class BaseSocketClient
{
    /**
     * Code placed in every SocketConnectionException raised by this class.
     */
    private static final int CONNECTION_ERROR_CODE = 208;

    /**
     * Filled on the first connect and reused after that, so a host or environment change made
     * later is not picked up while this stays non-null.
     */
    public String hostIpAddress;

    private final String setting;
    private final int hostProductionId;
    private final int portProductionId;
    private final int hostTestId;
    private final int portTestId;

    /**
     * setting is the prefix for the preference keys setting + "_host" and setting + "_port". The
     * ids are resource ids, looked up only inside connect.
     */
    BaseSocketClient(String setting, int hostProductionId, int portProductionId, int hostTestId, int portTestId)
    {
        this.setting = setting;
        this.hostProductionId = hostProductionId;
        this.portProductionId = portProductionId;
        this.hostTestId = hostTestId;
        this.portTestId = portTestId;
    }

    //
    // Tamanho total do pacote a partir do cabeçalho de 4 bytes (little-endian) recebido
    //
    abstract int getPackageLength(int headerLength);

    public byte[] sendMessage(Context context, byte[] message, int timeout) throws SocketConnectionException, SocketConnectionTimeoutException
    {
        Socket socket = connect(context, message, timeout);

        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[4];
            input.readFully(header);

            // Assembled low byte first, so the header {0x10, 0x00, 0x00, 0x00} gives 16.
            int headerLength = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | (header[3] & 0xFF) << 24;
            int packageLength = getPackageLength(headerLength);
            // A length below 4, including a negative one, cannot even hold the header already
            // read. It becomes an IOException so the catch below reports it as a connection error.
            if (packageLength < 4)
                throw new IOException("invalid package length " + headerLength);

            byte[] received = new byte[packageLength];
            // The reply keeps the 4 header bytes at its start. readFully then blocks until the
            // remaining packageLength - 4 bytes arrive, or until the timeout or end of stream
            // throws.
            System.arraycopy(header, 0, received, 0, 4);
            input.readFully(received, 4, packageLength - 4);

            return received;
        } catch (SocketTimeoutException e) {
            throw new SocketConnectionTimeoutException(e);
        } catch (IOException e) {
            throw new SocketConnectionException(CONNECTION_ERROR_CODE, context.getString(R.string.ralvelio_a920_sdk_internal_error_error_connecting_to_host), e);
        } finally {
            // Runs on success and on every failure, so each call opens and closes its own socket.
            close(socket);
        }
    }

    public void sendMessageWithoutResponse(Context context, byte[] message, int timeout) throws SocketConnectionException
    {
        // The socket is closed right after the write, and nothing is read back.
        close(connect(context, message, timeout));
    }

    private Socket connect(Context context, byte[] message, int timeout) throws SocketConnectionException
    {
        // Valores pequenos são segundos (alguns processadores informam 60)
        int timeoutMs = timeout < 1000 ? timeout * 1000 : timeout;
        Socket socket = new Socket();

        try {
            SharedPreferencesSingleton preferences = SharedPreferencesSingleton.getInstance();
            // Only Environment.TEST selects the test resource ids; any other environment value
            // selects production.
            boolean test = Environment.fromValue(preferences.getInt(context, "ralvelio_a900_environment", 0)) == Environment.TEST;

            String host = preferences.getString(context, setting + "_host");
            // Only a null preference falls back to the resource string.
            if (host == null)
                host = context.getString(test ? hostTestId : hostProductionId);

            int port = preferences.getInt(context, setting + "_port", 0);
            // A zero or negative port, including the default 0 when the key is absent, falls back
            // to the resource integer.
            if (port <= 0)
                port = context.getResources().getInteger(test ? portTestId : portProductionId);

            if (hostIpAddress == null)
                hostIpAddress = InetAddress.getByName(host).getHostAddress();

            // The same timeoutMs bounds the connect and, through setSoTimeout, every later read. A
            // timeout of 60 gives 60000 ms for both, while 5000 stays 5000.
            socket.connect(new InetSocketAddress(hostIpAddress, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);

            OutputStream output = socket.getOutputStream();
            output.write(message);
            output.flush();

            return socket;
        } catch (IOException e) {
            // Closed here because the caller never receives the socket when connect fails.
            close(socket);
            throw new SocketConnectionException(CONNECTION_ERROR_CODE, context.getString(R.string.ralvelio_a920_sdk_internal_error_error_connecting_to_host), e);
        }
    }

    private void close(Socket socket)
    {
        try {
            // Close errors are swallowed so they do not replace the result or exception already on
            // its way out.
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
