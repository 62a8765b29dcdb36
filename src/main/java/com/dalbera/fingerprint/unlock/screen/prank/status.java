/*
 * Displays a small status bar inside the lock screen layout, with a battery icon and percentage, a
 * Wi-Fi signal icon and the mobile operator name. When attached to a window it makes itself the
 * listener of three shared singleton monitors. It registers their receivers or signal listener
 * once, guarded by each monitor's flag, and undoes both on detach. Monitor callbacks only post
 * messages; the handler then runs the matching update method, which writes to the child views
 * found in onFinishInflate.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenex.night.AppLauncher;
import com.garbenex.night.BatteryStatusMonitor;
import com.garbenex.night.PhoneStateMonitor;
import com.garbenex.night.WifiMonitor;

public class status extends RelativeLayout implements
        BatteryStatusMonitor.BatteryListener,
        WifiMonitor.WifiListener,
        PhoneStateMonitor.PhoneStateListener {
    private static final String TAG = status.class.getName();

    private BatteryStatusMonitor batteryMonitor = BatteryStatusMonitor.getInstance();
    private PhoneStateMonitor phoneStateMonitor = PhoneStateMonitor.getInstance();
    private WifiMonitor wifiMonitor = WifiMonitor.getInstance();
    private ImageView batteryIcon;
    private ImageView wifiIcon;
    private TextView batteryText;
    private TextView operatorText;
    /**
     * Indexed by calculateSignalLevel with 3 levels, which yields 0 to 2, so the array must keep
     * exactly three entries.
     */
    final int[] wifiIcons = {R.drawable.wifi_1, R.drawable.wifi_2, R.drawable.wifi_3};
    private Context context;

    private static final int MSG_BATTERY = 100;
    private static final int MSG_OPERATOR = 101;
    private static final int MSG_WIFI = 102;

    /**
     * Created without a Looper argument, so it delivers on the thread that constructs the view,
     * which is where the view updates run.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BATTERY:
                    updateBatteryStatus(msg.arg1, msg.arg2);
                    break;
                case MSG_OPERATOR:
                    updateOperatorName();
                    break;
                case MSG_WIFI:
                    updateWifiIcon();
                    break;
                default:
                    break;
            }
        }
    };

    public status(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Both start at -1 so the first real reading always differs and is drawn.
     */
    int batteryStatus = -1, batteryLevel = -1;

    private void updateBatteryStatus(int status, int level) {
        if (batteryStatus != status || batteryLevel != level) {
            batteryLevel = level;
            batteryStatus = status;
            int resId = R.drawable.bat_1;

            // Charging overrides the level. Otherwise level 60, for example, gives bat_3, while
            // exactly 25 fails every test and keeps bat_1.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                resId = R.drawable.bat_charging;
            else if (level > 75)
                resId = R.drawable.bat_4;
            else if (level > 50)
                resId = R.drawable.bat_3;
            else if (level > 25)
                resId = R.drawable.bat_2;

            batteryText.setText(level + "%");
            batteryIcon.setImageResource(resId);
        }
    }

    private void updateWifiIcon() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // When no Wi-Fi network info exists, the icon is left as it was.
        if (wifiInfo != null) {
            if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifiIcon.setVisibility(View.VISIBLE);
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();

                // With no BSSID the icon stays visible but keeps its previous image.
                if (info.getBSSID() != null) {
                    int strength = WifiManager.calculateSignalLevel(info.getRssi(), 3);

                    wifiIcon.setImageResource(wifiIcons[strength]);
                }
            }
            else {
                wifiIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Display the operator name
     * If none available in preference then get from device
     */
    private void updateOperatorName() {
        if (SettingsActivity.isDisplayOperatorEnabled(context)) {
            operatorText.setVisibility(View.VISIBLE);

            // A non-empty operator name stored in the app's settings takes precedence over the
            // network's own name.
            String name = AppLauncher.getString(context, "operator", "");

            // Falls back to the name reported by the network, or to empty text if the monitor has
            // no telephony manager yet.
            if (name.equals(""))
                operatorText.setText(phoneStateMonitor.telephonyManager != null
                        ? phoneStateMonitor.telephonyManager.getNetworkOperatorName() : "");
            else
                operatorText.setText(name);
        }
        else {
            operatorText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are replaced, not added, so the most recently attached view receives all
        // callbacks.
        phoneStateMonitor.listener = this;
        batteryMonitor.listener = this;

        // Start listening for signal strength changes
        if (!phoneStateMonitor.listening) {
            // The telephony manager is stored on the shared monitor, so onDetachedFromWindow and
            // updateOperatorName can reach it later.
            phoneStateMonitor.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateMonitor.telephonyManager.listen(phoneStateMonitor.signalListener,
                    android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            phoneStateMonitor.listening = true;
        }

        // The registered flags live on the singletons, so a second attached view does not register
        // the same receiver again.
        if (!batteryMonitor.registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryMonitor.receiver, filter);
            batteryMonitor.registered = true;
        }

        if (!wifiMonitor.registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiMonitor.receiver, filter);
            wifiMonitor.registered = true;
        }
        wifiMonitor.listener = this;

        // Wi-Fi and operator are drawn immediately; the battery display waits for the battery
        // monitor's callback.
        updateWifiIcon();
        updateOperatorName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Each monitor is torn down only if its flag is set, and the flag is cleared so the next
        // attach registers it again.
        if (batteryMonitor.registered) {
            context.unregisterReceiver(batteryMonitor.receiver);
            batteryMonitor.listener = null;
            batteryMonitor.registered = false;
        }

        if (phoneStateMonitor.listening) {
            phoneStateMonitor.telephonyManager.listen(phoneStateMonitor.signalListener,
                    android.telephony.PhoneStateListener.LISTEN_NONE);
            phoneStateMonitor.listener = null;
            phoneStateMonitor.listening = false;
        }

        if (wifiMonitor.registered) {
            context.unregisterReceiver(wifiMonitor.receiver);
            wifiMonitor.listener = null;
            wifiMonitor.registered = false;
        }
    }

    /**
     * Child lookups happen here, after inflation; the update methods dereference these fields, so
     * they rely on this having run first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        batteryIcon = (ImageView) findViewById(R.id.bat);
        batteryText = (TextView) findViewById(R.id.bat_value);
        wifiIcon = (ImageView) findViewById(R.id.wifi);
        operatorText = (TextView) findViewById(R.id.mobile_operator);
    }

    @Override
    public final void onWifiStateChanged() {
        // Every Wi-Fi event queues a refresh; unlike the other callbacks, pending messages are not
        // dropped first.
        handler.sendEmptyMessage(MSG_WIFI);
    }

    @Override
    public final void onBatteryChanged(int status, int level) {
        // Remove all pending messages
        handler.removeMessages(MSG_BATTERY);
        // Status travels in arg1 and level in arg2; removing pending messages first means only the
        // latest reading waits to be drawn.
        handler.obtainMessage(MSG_BATTERY, status, level).sendToTarget();
    }

    @Override
    public final void onSignalStrengthChanged(SignalStrength signalStrength) {
        if (signalStrength != null) {
            // The strength value rides along as the message object but the handler does not read
            // it; each change just triggers an operator-name refresh.
            handler.removeMessages(MSG_OPERATOR);
            handler.obtainMessage(MSG_OPERATOR, signalStrength).sendToTarget();
        }
    }
}
