/*
 * Runs as a sticky background service that watches screen on/off and phone-state broadcasts and
 * drives a LockController that shows the app's own lock screen. When the screen turns off it shows
 * the lock view unless a call is active or the preference disables it. When the screen turns on it
 * suppresses or restores the system keyguard through a KeyguardLock created once in onCreate. The
 * receiver, keyguard lock and controller are all set up in onCreate before any broadcast is
 * handled, and both onDestroy and onTaskRemoved start the service again.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;

import com.garbenex.night.LockController;

// Listen to screen on/off events
public class LockScreenService extends Service {
    private static final String TAG = LockScreenService.class.getName();

    /**
     * Static, so it is shared by every instance of the service; it is assigned in onCreate, and
     * updateKeyguardLock skips it while it is null.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;
    private ScreenStateReceiver screenReceiver;
    private TelephonyManager telephonyManager;
    private LockController lockManager;
    private boolean startupPending = false;
    LockScreenView lockScreenView;

    /**
     * The null check plus the reset let onDestroy and onTaskRemoved both call this without
     * unregistering the same receiver twice.
     */
    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    // Determine if we should display the lock screen
    // Do not display it when call state is not idle
    private void showLockScreen(boolean preview) {
        int callState = telephonyManager.getCallState();

        // A ringing or off-hook call suppresses the lock screen, even for a preview.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        // A preview is shown even when the user has disabled the lock screen in settings.
        if (!isScreenLockEnabled() && !preview) {
            return;
        }

        // The view is inflated lazily and inflated again whenever the controller reports it is not
        // ready, so the controller has an attached view before show is called.
        if (lockScreenView == null || !lockManager.ready) {
            View mainView = View.inflate(this, R.layout.mainview, null/*root*/);
            lockManager.attachView(mainView);
            lockScreenView = (LockScreenView) mainView.findViewById(R.id.lockscreenview);
            lockScreenView.setLockManager(lockManager);
        }
        lockManager.show();
    }

    private boolean isScreenLockEnabled() {
        // Reads the app's default preferences file; with no stored value the lock is treated as
        // enabled.
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_MULTI_PROCESS);
        return settings.getBoolean("key_enable_screen", true);
    }

    private void updateKeyguardLock() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean enabled = isScreenLockEnabled();

        // Remove the lock
        if (enabled) {
            // Acts only while the system keyguard is in restricted input mode; otherwise the
            // keyguard state is left untouched.
            if (keyguardManager.inKeyguardRestrictedInputMode() && keyguardLock != null)
                keyguardLock.disableKeyguard();
        }
        else {
            // Restore
            if (keyguardManager.inKeyguardRestrictedInputMode() && keyguardLock != null)
                keyguardLock.reenableKeyguard();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startupPending = true;

        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        registerReceiver(screenReceiver, filter);

        // Cache the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        keyguardLock = keyguardManager.newKeyguardLock("LockScreen");
        lockManager = new LockController(getApplicationContext());
        // Applies the current preference to the system keyguard right away instead of waiting for
        // the first screen-on broadcast.
        updateKeyguardLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the presence of the extras matters, not their values, and if both are present the
        // call is treated as a preview. The null check matters because a sticky restart can
        // deliver a null intent.
        if (intent != null && (intent.hasExtra("tolock") || intent.hasExtra("topreview"))) {
            showLockScreen(intent.hasExtra("topreview"));
        }
        return START_STICKY; // Return START_STICKY to make service running in back
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        unregisterScreenReceiver();
        startService(new Intent(this, LockScreenService.class));
    }

    final class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (startupPending) {
                    startupPending = false;
                }
                // Reapplies the preference on every screen-on, so a setting changed while the
                // screen was off takes effect here.
                updateKeyguardLock();

                // Resume the sliding text animation
                // The controller's view can still be null, so the animation is resumed only when a
                // view exists.
                if (lockManager.lockScreenView != null) {
                    SlidingText text = lockManager.lockScreenView.slidingText;
                    text.stopped = false;
                    text.handler.post(text.updateRunnable);
                }
            }
            else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // Phone-state changes reach the controller only when the home lock setting is on.
                boolean homeLockEnabled = SettingsActivity.isHomeLockEnabled(getApplicationContext());

                if (homeLockEnabled)
                    lockManager.onPhoneStateChanged();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Passes false, so unlike a preview this path respects the enable preference as
                // well as the call state.
                showLockScreen(false);

                // Stop the sliding text animation
                if (lockManager.lockScreenView != null) {
                    LockScreenView view = lockManager.lockScreenView;
                    SlidingText text = view.slidingText;
                    text.stopped = true;
                    text.handler.removeCallbacks(text.updateRunnable);
                    view.onScreenOff();
                }
            }
        }
    }
}
