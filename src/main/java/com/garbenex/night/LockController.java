/*
 * Puts one view full screen over everything through the WindowManager and removes it again.
 * attachView must run before show, because show adds whichever view is stored and unlock removes
 * that same one. The ready flag guards both directions: repeated show calls add the view only
 * once, and unlock with nothing shown does nothing. onPhoneStateChanged removes the view whenever
 * the call state is ringing or off-hook.
 */
package com.garbenex.night;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.dalbera.fingerprint.unlock.screen.prank.LockScreenView;

/**
 * Puts the lock screen over everything and takes it off again.
 */
public class LockController {
    private Context context;
    private WindowManager windowManager;
    private View view;

    /**
     * True while the attached view is on screen. Cleared by unlock(), so the next lock inflates
     * afresh and picks up changed settings.
     */
    public boolean ready = false;

    public LockScreenView lockScreenView;

    public LockController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void attachView(View view) {
        this.view = view;
        // The id is looked up by name at run time. The cast throws if that view is not a
        // LockScreenView, and the field is null if the view is absent.
        lockScreenView = (LockScreenView) view.findViewById(AppLauncher.getResourceId(context, "lockscreenview"));
    }

    /**
     * Adds the attached view full screen over the system lock, once.
     */
    public void show() {
        if (ready) {
            return;
        }
        // Fills the screen in an overlay window type that shows over the keyguard and is laid out
        // in screen coordinates. The translucent format lets transparent parts of the view show
        // through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // WindowManager rejects adding the same view twice, which the ready check prevents.
        windowManager.addView(view, params);
        ready = true;
    }

    public void unlock() {
        if (ready) {
            windowManager.removeView(view);
            ready = false;
        }
    }

    /**
     * Takes the lock screen off while a call rings or is active.
     */
    public void onPhoneStateChanged() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            unlock();
        }
    }
}
