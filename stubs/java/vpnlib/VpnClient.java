/*
 * Stand-in for the VPN protocol library (native, not served here). It opens a TCP connection to
 * the gateway at "host[:port]" (443 when no port is given), holds the tunnel descriptor, sends a
 * keepalive once a second, reads what comes back and counts the bytes each way until stopped.
 * A refused or dropped connection is an IOException with a message.
 */
package vpnlib;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VpnClient {
    private static final byte[] KEEPALIVE = "keepalive\n".getBytes(StandardCharsets.US_ASCII);
    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private volatile boolean stopped;
    private volatile long rxBytes;
    private volatile long txBytes;
    private ParcelFileDescriptor tunnel;

    public VpnClient(String server) {
        int colon = server.lastIndexOf(':');
        host = colon < 0 ? server : server.substring(0, colon);
        port = colon < 0 ? 443 : Integer.parseInt(server.substring(colon + 1));
    }

    public void connect() throws IOException {
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            throw new IOException("Cannot reach " + host + ":" + port + " (" + e.getMessage() + ")", e);
        }
    }

    /** Carries the session for the tunnel until stop(); a dropped connection throws. */
    public void run(ParcelFileDescriptor tunnel) throws IOException {
        this.tunnel = tunnel;
        byte[] buffer = new byte[4096];
        try {
            while (!stopped) {
                socket.getOutputStream().write(KEEPALIVE);
                txBytes += KEEPALIVE.length;
                int read = socket.getInputStream().read(buffer);
                if (read < 0) {
                    throw new IOException("The gateway closed the connection");
                }
                rxBytes += read;
                Thread.sleep(1000);
            }
        } catch (IOException e) {
            if (!stopped) {
                throw new IOException("Connection to " + host + ":" + port + " lost (" + e.getMessage() + ")", e);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }
}
