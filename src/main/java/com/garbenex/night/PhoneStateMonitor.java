/*
 * Keeps one shared instance that relays signal-strength callbacks from a platform
 * PhoneStateListener to a single app-level listener. Nothing here registers signalListener with
 * telephonyManager; registering it and keeping the listening flag in step are left to callers.
 */
package com.garbenex.night;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class PhoneStateMonitor {
    private static PhoneStateMonitor instance;

    public TelephonyManager telephonyManager;
    public boolean listening = false;

    public PhoneStateListener listener;

    public interface PhoneStateListener {
        void onSignalStrengthChanged(SignalStrength signalStrength);
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized PhoneStateMonitor getInstance() {
        if (instance == null) {
            instance = new PhoneStateMonitor();
        }
        return instance;
    }

    public android.telephony.PhoneStateListener signalListener = new android.telephony.PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Updates that arrive with no listener set are dropped.
            if (PhoneStateMonitor.this.listener != null) {
                PhoneStateMonitor.this.listener.onSignalStrengthChanged(signalStrength);
            }
        }
    };
}
