/*
 * Runs one VPN connection at a time. onStartCommand ends any current connection, makes a VpnClient
 * for the chosen profile and runs connect on a new thread, which moves the state from connecting
 * through setting up to connected and then hands the tunnel to the client. The field client marks
 * the current connection, and advance and end act only while their VpnClient is still that one, so
 * a worker from an older start cannot change a newer connection. State changes are posted to the
 * main thread for every registered VPNConnector.
 */
package com.xyz.khalid.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import vpnlib.VpnClient;

/**
 * Connects to the server of the profile that the start intent names ("app.openconnect.UUID") on
 * a worker thread, and announces each state change to the bound VPNConnectors.
 */
public class OpenVpnService extends VpnService {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_SETTING_UP = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    public Date startTime;
    final List<VPNConnector> connectors = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that getConnectionState sees the latest value from any thread without taking the
     * lock.
     */
    private volatile int connectionState = STATE_DISCONNECTED;
    private VpnClient client;
    private ParcelFileDescriptor tunnel;
    private String pendingMessage;
    private AlertDialog activeDialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with VpnService's SERVICE_INTERFACE action and gets the platform
        // binder; every other bind, such as VPNConnector's, gets LocalBinder.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or an unknown UUID leaves profile null. The worker still starts, then
        // ends at once with "No server was chosen", so the failure reaches the UI as a message.
        VpnProfile profile = ProfileManager.get(intent == null ? null : intent.getStringExtra("app.openconnect.UUID"));
        stopVPN();
        VpnClient vpn = new VpnClient(profile == null ? "" : profile.server);
        // Set under the lock that advance and end hold. The thread starts only afterwards, so it
        // finds vpn current unless a stop or a new start comes in between.
        synchronized (this) {
            client = vpn;
            setState(STATE_CONNECTING);
        }
        new Thread(() -> connect(vpn, profile), "vpn").start();
        return START_NOT_STICKY;
    }

    private void connect(VpnClient vpn, VpnProfile profile) {
        try {
            if (profile == null) {
                throw new IOException("No server was chosen");
            }
            vpn.connect();
            // False when stopVPN or a newer start replaced vpn during connect; this worker then
            // simply returns.
            if (!advance(vpn, STATE_SETTING_UP, null)) {
                return;
            }
            ParcelFileDescriptor fd = new Builder()
                    .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .establish();
            if (fd == null) {
                throw new IOException("The VPN permission was not granted");
            }
            if (advance(vpn, STATE_CONNECTED, fd)) {
                vpn.run(fd);
            } else {
                // The connection was ended while the tunnel was being built, so the descriptor is
                // closed rather than kept.
                fd.close();
            }
        } catch (IOException e) {
            // Any IOException from the checks, setup or run ends this connection, and its message
            // waits for startActiveDialog.
            end(vpn, e.getMessage());
        }
    }

    /** Moves the connection of vpn on to state; false when it was ended meanwhile. */
    private synchronized boolean advance(VpnClient vpn, int state, ParcelFileDescriptor fd) {
        if (client != vpn) {
            return false;
        }
        if (fd != null) {
            tunnel = fd;
            // startTime is set only once the tunnel exists, so elapsed time counts from the
            // connected state.
            startTime = new Date(System.currentTimeMillis());
        }
        setState(state);
        return true;
    }

    /** Ends the connection of vpn, if it is still the current one; a message tells of a failure. */
    private synchronized void end(VpnClient vpn, String message) {
        // A null vpn, as with stopVPN when nothing runs, or a replaced one does nothing, so a late
        // failure of an old worker leaves the current connection alone.
        if (vpn == null || client != vpn) {
            return;
        }
        vpn.stop();
        client = null;
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
        // null when the stop came from stopVPN, so no dialog follows.
        pendingMessage = message;
        setState(STATE_DISCONNECTED);
    }

    public void stopVPN() {
        end(client, null);
    }

    private void setState(int state) {
        connectionState = state;
        // Listeners run later on the main thread and read the service then, so they may see a
        // newer state than this one. Iterating the copy-on-write list lets connectors be added or
        // removed meanwhile.
        mainHandler.post(() -> {
            for (VPNConnector connector : connectors) {
                connector.onUpdate(this);
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    synchronized VpnStats getStats() {
        // Counts come from the current client, or are zeros when there is none.
        return client == null ? new VpnStats(0, 0) : new VpnStats(client.getRxBytes(), client.getTxBytes());
    }

    /** Shows the message of a failed connection, if one is pending, as a dialog on activity. */
    public synchronized void startActiveDialog(Activity activity) {
        // A message stays pending while another dialog still shows, and is cleared once shown, so
        // each failure appears at most once.
        if (pendingMessage != null && (activeDialog == null || !activeDialog.isShowing())) {
            activeDialog = new AlertDialog.Builder(activity)
                    .setTitle("Connection failed")
                    .setMessage(pendingMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            pendingMessage = null;
        }
    }

    public synchronized void stopActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    /** Rates (mbit true) in bits with powers of 1000, totals in bytes with powers of 1024. */
    public static String humanReadableByteCount(long bytes, boolean mbit) {
        String[] units = mbit ? new String[]{"bit", "kbit", "Mbit", "Gbit"} : new String[]{"B", "KB", "MB", "GB"};
        int base = mbit ? 1000 : 1024;
        double value = mbit ? bytes * 8.0 : bytes;
        int unit = 0;
        // Divides until the value is below the base or the largest unit is reached. 1536 bytes
        // gives "1.5 KB"; with mbit, 125000 bytes are 1000000 bits and give "1.0 Mbit".
        while (value >= base && unit < units.length - 1) {
            value /= base;
            unit++;
        }
        // Below the base, the whole number is printed, for example "500 B".
        return unit == 0 ? (long) value + " " + units[0] : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The time since startMillis as mm:ss, or h:mm:ss from an hour on. */
    public static String formatElapsedTime(long startMillis) {
        long seconds = Math.max(0, (System.currentTimeMillis() - startMillis) / 1000);
        // A start in the future clamps to 0. 125 s gives "02:05" and 3725 s gives "1:02:05".
        return seconds < 3600 ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
