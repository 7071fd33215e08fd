/*
 * Sets up, for each test, the Android pieces MainActivityTest relies on, and drives time for it.
 * The constructor's order matters: the gateway's port must be known before the data copy is
 * written, the static lists and counters are reset before any activity runs, and the binder is
 * registered before the first launch binds. run and runUntil then move the main looper and real
 * time forward together, so that the service's worker thread and the network can make progress.
 */
package com.xyz.khalid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.PlayBilling;
import com.xyz.khalid.core.OpenVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import vpnlib.VpnGateway;

/**
 * Android's part, which a device does and Robolectric does not: OpenVpnService created and its
 * binder handed to bindService, the app's started intents delivered to it, VPN consent given, and
 * the main looper run. It starts the gateway stand-in on gatewayPort (0: a free one) and points
 * the Firebase stand-in at a copy of the sample data that names that port.
 */
final class AndroidHost implements Closeable {
    final Application app = RuntimeEnvironment.getApplication();
    final VpnGateway gateway;
    final OpenVpnService service;

    AndroidHost(int gatewayPort) throws IOException {
        gateway = new VpnGateway(gatewayPort);
        Path data = Files.createTempFile("firebase", ".json");
        // The sample data names port 18443, and the copy names the port the gateway really took,
        // which differs when 0 asks for a free one.
        Files.writeString(data, Files.readString(Path.of("stubs/firebase-sample.json"))
                .replace(":18443", ":" + gateway.getPort()));
        data.toFile().deleteOnExit();
        System.setProperty("firebase.data", data.toString());
        // The DataManager lists are static, so entries from an earlier test would otherwise
        // remain.
        clearServers();
        MainActivity.refreshAttempts = 0;
        PlayBilling.recordPurchase(null, 0);
        // With null as the prepare result, VpnService.prepare reports the permission as already
        // granted.
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.buildService(OpenVpnService.class).create().get();
        // An Intent without an action gets LocalBinder from onBind, which is the binder
        // VPNConnector casts to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
    }

    static void clearServers() {
        for (List<String> list : List.of(DataManager.Server_IPS, DataManager.Server_NameS,
                DataManager.Server_Reward, DataManager.FlagIds, DataManager.Server_PAID)) {
            list.clear();
        }
    }

    /** MainActivity as the launcher starts it. */
    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Runs the main looper for millis, real time passing too, delivering started services. */
    void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            // Robolectric lists bindService intents (which carry no extras) among the started ones.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getExtras() != null) {
                    service.onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor moves only the looper's clock; the sleep gives the worker thread and the
            // sockets real time as well.
            Thread.sleep(100);
        }
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 100 ms make the 10 s bound, and done is checked before each round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            run(100);
        }
    }

    @Override
    public void close() throws IOException {
        // Ends the worker's connection first, then shuts the gateway.
        service.stopVPN();
        gateway.close();
    }
}
