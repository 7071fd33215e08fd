/*
 * Binding starts in the constructor. Once the LocalBinder arrives, the connector adds itself to
 * the service's connectors so that setState reaches it, and starts the tick. The tick reschedules
 * itself each second on the main handler until unbind or a disconnection removes it. Each
 * constructed connector needs one unbind call.
 */
package com.xyz.khalid.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Binds to OpenVpnService and calls onUpdate on the main thread: when bound, on each state change
 * and once a second with fresh traffic figures, until unbind.
 */
public abstract class VPNConnector {
    public OpenVpnService service;
    /** The traffic totals now, and their change over the last second. */
    public VpnStats newStats = new VpnStats(0, 0);
    public VpnStats deltaStats = new VpnStats(0, 0);
    private final Context context;
    private final boolean isActivity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            VpnStats now = service.getStats();
            // The change since the previous tick: received totals of 1000 then 1500 give a delta
            // of 500. The first tick's delta is the whole total, because newStats starts at zero.
            deltaStats = new VpnStats(now.rxBytes - newStats.rxBytes, now.txBytes - newStats.txBytes);
            newStats = now;
            onUpdate(service);
            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.connectors.add(VPNConnector.this);
            if (isActivity) {
                // When isActivity is true, context must be an Activity; that screen then shows any
                // failure message left pending while it was away.
                service.startActiveDialog((Activity) context);
            }
            // The first tick runs at once, so onUpdate follows binding without a second's wait.
            tick.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacks(tick);
            service = null;
        }
    };

    public VPNConnector(Context context, boolean isActivity) {
        this.context = context;
        this.isActivity = isActivity;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        handler.removeCallbacks(tick);
        if (service != null) {
            service.connectors.remove(this);
            service = null;
        }
        // Pairs with the constructor's bindService and runs every time, so call unbind once per
        // connector.
        context.unbindService(connection);
    }
}
