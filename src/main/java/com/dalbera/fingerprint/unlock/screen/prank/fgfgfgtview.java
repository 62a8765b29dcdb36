/*
 * Fakes a fingerprint scan on a custom layout. While a finger is held on it, a scan line sweeps
 * over the locker image and a handler counts one tick per second, with optional vibration and a
 * scan sound. On release the animation is cleared, and its end callback posts cycleEndTask, which
 * compares the ticks with the scan count from settings. An exact match plays the access sound and
 * blinks the unlocked text; otherwise the denied sound plays and the locked text blinks. After the
 * blinks, resultTask either unlocks through the LockController or resets the view.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenex.night.LockController;

public class fgfgfgtview extends RelativeLayout implements Animation.AnimationListener {

    private static final String TAG = fgfgfgtview.class.getName();
    private ImageView lockerView;
    private Context context;

    private TextView statusText;
    private boolean soundEnabled;
    private ImageView scanLineView;
    /**
     * True between press and release; a tick vibrates only while it is set.
     */
    private boolean touching = false;
    private MediaPlayer scanSound;

    private MediaPlayer deniedSound;
    /**
     * Created on the thread that builds the view, so ticks and blink steps run on that thread's
     * looper alongside the view code.
     */
    private ScanHandler feedbackHandler = new ScanHandler();

    private boolean vibrateEnabled;
    private MediaPlayer accessSound;
    /**
     * Ticks counted since the last press. The first tick is sent at press time, so holding for
     * just under one second gives 1.
     */
    int cycleCount = 0;
    // The result of the last finished scan; resultTask reads it after the blinks, when a new press
    // may already have reset cycleCount.
    private boolean scanMatched;
    private Runnable cycleEndTask = new Runnable() {
                final public void run() {
                    // A scan matches only when the count equals the setting exactly. With a scan
                    // count of 3, ticks arrive at 0, 1000 and 2000 ms. A release between 2000 and
                    // 3000 ms matches; an earlier or later release is denied.
                    scanMatched = cycleCount == scanLimit;
                    if (scanMatched) {
                        if (soundEnabled) {
                            accessSound.start();
                        }
                        // Starts the five-step blink of message kind 1 at step 0.
                        feedbackHandler.sendMessage(feedbackHandler.obtainMessage(1, 0, 0));
                    } else {
                        if (soundEnabled) {
                            deniedSound.start();
                        }
                        feedbackHandler.sendMessage(feedbackHandler.obtainMessage(2, 0, 0));
                    }
                }
            };

    /**
     * On a match, unlocks through the controller; otherwise restores the fingerprint image and
     * leaves the warning text showing.
     */
    private Runnable resultTask = new Runnable() {
                final public void run() {
                    if (scanMatched) {
                        lockManager.unlock();
                        return;
                    }
                    lockerView.setImageResource(R.drawable.fp);
                    statusText.setText(R.string.warn);
                    statusText.setVisibility(View.VISIBLE);
                }
            };
    private LockController lockManager;
    /**
     * Fraction of the locker height that the scan line sweeps over, centred on the image.
     */
    private float scanRatio = 0.95F;
    private Vibrator vibrator;
    private TranslateAnimation scanAnimation;
    /**
     * Counts reversals of the repeating scan animation; reset on each press.
     */
    private int repeatCount;
    /**
     * Ticks needed for a match, read from settings on inflate and again on each attach.
     */
    private int scanLimit;
    /**
     * Releases a failing player. Returning false makes MediaPlayer also call the completion
     * listener, which releases it again inside its own try block.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                final public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
                final public void onCompletion(MediaPlayer mp) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    public fgfgfgtview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void prepareScanSound() {
        // Creates the scan sound only when none exists, and wires both release listeners to it.
        if (scanSound == null) {
            scanSound = MediaPlayer.create(context, R.raw.scanone);
            scanSound.setOnErrorListener(errorListener);
            scanSound.setOnCompletionListener(completionListener);
        }
    }

    /**
     * Clears the field after release, so the next prepareScanSound creates a fresh player.
     */
    private void releaseScanSound() {
        if (scanSound != null) {
            try {
                scanSound.release();
                scanSound = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs when the scan animation ends. Posting moves the result check onto the message queue.
     */
    public void onAnimationEnd(Animation animation) {
        post(cycleEndTask);
    }

    public void onAnimationRepeat(Animation animation) {
        repeatCount++;
    }

    public void onAnimationStart(Animation animation) {
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Expects this view's grandparent to be a LinearLayout that holds the status text; the
        // cast fails with any other layout.
        statusText = (TextView) ((LinearLayout) getParent().getParent()).findViewById(R.id.warn);
        statusText.setText(R.string.warn);
        // Settings are read again here, so a view reattached after a change uses the new sound and
        // scan count.
        soundEnabled = SettingsActivity.isLockSoundEnabled(context);
        scanLimit = SettingsActivity.getScanTime(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLongClickable(true);
        scanLineView = (ImageView) findViewById(R.id.scanline_view);
        lockerView = (ImageView) findViewById(R.id.locker);
        scanLimit = SettingsActivity.getScanTime(context);
        vibrateEnabled = SettingsActivity.isVibrationEnabled(context);
        soundEnabled = SettingsActivity.isLockSoundEnabled(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scanAnimation == null) {
            // Example: a locker 400 px tall gives fromY = 200 × 0.05 = 10 and toY = 200 × 1.95 −
            // line height = 390 − line height. The line therefore stays within the central 95% of
            // the image. The animation is built once, on the first layout pass.
            float fromY = findViewById(R.id.locker).getHeight() / 2.0F * (1.0F - scanRatio);
            float toY = findViewById(R.id.locker).getHeight() / 2.0F * (scanRatio + 1.0F) - scanLineView.getHeight();
            scanAnimation = new TranslateAnimation(0.0F, 0.0F, fromY, toY);
            scanAnimation.setDuration(500);
            // 500 ms down, 500 ms up, without end. Its end therefore comes only when the animation
            // is cleared.
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setInterpolator(new LinearInterpolator());
            scanAnimation.setAnimationListener(this);
        }
    }

    /**
     * A press resets the counters, recreates the sound players when sound is on, starts the scan
     * line and sends the first tick at once. Release or cancel stops the ticks and clears the
     * animation, which leads to the result check.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scanLineView != null) {
                    cycleCount = 0;
                    repeatCount = 0;
                    // Players left from the previous scan are released before new ones are made.
                    if (deniedSound != null) {
                        try {
                            deniedSound.release();
                            deniedSound = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    releaseScanSound();
                    if (accessSound != null) {
                        try {
                            accessSound.release();
                            accessSound = null;
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    if (soundEnabled) {
                        if (deniedSound == null) {
                            deniedSound = MediaPlayer.create(context, R.raw.denied);
                            deniedSound.setOnErrorListener(errorListener);
                            deniedSound.setOnCompletionListener(completionListener);
                        }
                        if (accessSound == null) {
                            accessSound = MediaPlayer.create(context, R.raw.access);
                            accessSound.setOnErrorListener(errorListener);
                            accessSound.setOnCompletionListener(completionListener);
                        }
                        prepareScanSound();
                    }
                    scanLineView.setVisibility(View.VISIBLE);
                    scanLineView.startAnimation(scanAnimation);
                    touching = true;
                    // The first tick is sent without delay; each tick then schedules the next one
                    // 1000 ms later.
                    feedbackHandler.sendEmptyMessage(0);
                    lockerView.setImageResource(R.drawable.fp);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scanLineView != null) {
                    releaseScanSound();
                    scanLineView.setVisibility(View.INVISIBLE);
                    scanLineView.clearAnimation();
                    // Removing pending ticks fixes cycleCount at its value at release, before
                    // cycleEndTask reads it.
                    feedbackHandler.removeMessages(0);
                    touching = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Must be set before a matching scan finishes, because resultTask calls unlock on it.
     */
    public void setLockManager(LockController lockManager) {
        this.lockManager = lockManager;
    }

    /**
     * Drives the scan from messages: what 0 is the one-second tick, and what 1 and 2 are the
     * unlocked and locked blink sequences, each stepping arg1 from 0 to 4.
     */
    final class ScanHandler extends Handler{
        private ScanHandler() {
        }

        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (vibrateEnabled && touching) {
                        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(30);
                    }
                    cycleCount++;
                    if (soundEnabled) {
                        // Recreating the player on each tick restarts the scan sound from the
                        // beginning.
                        releaseScanSound();
                        prepareScanSound();
                        scanSound.start();
                    }
                    feedbackHandler.sendEmptyMessageDelayed(0, 1000);
                    break;

                case 1:
                    switch (msg.arg1) {
                        // Steps alternate between visible for 200 ms and hidden for 100 ms. Steps
                        // run at 0, 200, 300, 500 and 600 ms, and resultTask runs at 800 ms.
                        case 0:
                            statusText.setText(R.string.phoneunlocked);
                            statusText.setVisibility(View.VISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(1, 1, 0), 200);
                            break;

                        case 1:
                            statusText.setVisibility(View.INVISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(1, 2, 0), 100);
                            break;

                        case 2:
                            statusText.setText(R.string.phoneunlocked);
                            statusText.setVisibility(View.VISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(1, 3, 0), 200);
                            break;

                        case 3:
                            statusText.setVisibility(View.INVISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(1, 4, 0), 100);
                            break;

                        case 4:
                            statusText.setText(R.string.phoneunlocked);
                            statusText.setVisibility(View.VISIBLE);
                            postDelayed(resultTask, 200);
                            break;
                    }
                    break;

                case 2:
                    switch (msg.arg1) {
                        // Same timing as the unlock blink, but with the locked text.
                        case 0:
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.phonelocked);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(2, 1, 0), 200);
                            break;

                        case 1:
                            statusText.setVisibility(View.INVISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(2, 2, 0), 100);
                            break;

                        case 2:
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.phonelocked);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(2, 3, 0), 200);
                            break;

                        case 3:
                            statusText.setVisibility(View.INVISIBLE);
                            feedbackHandler.sendMessageDelayed(feedbackHandler.obtainMessage(2, 4, 0), 100);
                            break;

                        case 4:
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.phonelocked);
                            postDelayed(resultTask, 200);
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
