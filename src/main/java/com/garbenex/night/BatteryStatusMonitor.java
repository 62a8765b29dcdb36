package com.garbenex.night;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryStatusMonitor {
    private static BatteryStatusMonitor instance;

    public boolean registered = false;
    int status = -1;
    int level = -1;
    int scale = -1;

    public BatteryListener listener;

    public interface BatteryListener {
        void onBatteryChanged(int status, int level);
    }

    public BatteryStatusMonitor() {
    }

    public static synchronized BatteryStatusMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryStatusMonitor();
        }
        return instance;
    }


    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                BatteryStatusMonitor.this.status = status;
                BatteryStatusMonitor.this.level = level;
                BatteryStatusMonitor.this.scale = scale;
                if (BatteryStatusMonitor.this.listener != null) {
                    BatteryStatusMonitor.this.listener
                            .onBatteryChanged(status, level);
                }
            }
        }
    };
}
