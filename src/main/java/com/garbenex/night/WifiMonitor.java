/*
 * Keeps one shared instance whose receiver forwards every broadcast it gets to a single listener,
 * whatever the action or extras. Registering the receiver and keeping registered in step are left
 * to callers.
 */
package com.garbenex.night;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class WifiMonitor {
    private static WifiMonitor instance;

    public boolean registered = false;

    public WifiListener listener;

    public interface WifiListener {
        void onWifiStateChanged();
    }

    /**
     * Lazy creation is synchronized, so even concurrent first calls yield one instance.
     */
    public static synchronized WifiMonitor getInstance() {
        if (instance == null) {
            instance = new WifiMonitor();
        }
        return instance;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiMonitor.this.listener != null) {
                WifiMonitor.this.listener.onWifiStateChanged();
            }
        }
    };
}
