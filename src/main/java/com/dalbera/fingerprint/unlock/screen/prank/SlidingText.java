/*
 * Shows a string taken from settings or from the layout and sweeps a white highlight of up to
 * three letters across it, one letter per 150 ms tick, wrapping back to the start. The constructor
 * fixes the text. updateRunnable repaints from that copy and reposts itself on the shared handler
 * until stopped is set, which detaching does.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbenex.night.AppLauncher;

/**
 * Lock screen hint text with a highlight that moves along it.
 */
public class SlidingText extends TextView {
    private static final int HIGHLIGHT_LENGTH = 3;
    private static final long TICK = 150;

    private String text;
    private int highlightStart = 0;
    public boolean stopped = false;
    public Handler handler = new Handler();

    /**
     * Moves the highlight one letter on and posts itself again while not stopped.
     */
    public Runnable updateRunnable = new Runnable() {
        public final void run() {
            // Dropping any pending copy first keeps a single chain of ticks when run is posted
            // again while a delayed run is still queued.
            handler.removeCallbacks(this);
            if (text.length() > 0) {
                SpannableString spannable = new SpannableString(text);
                // The end is clipped to the text. For a 5-letter text with highlightStart 4, end
                // is min(7, 5) = 5, so only one letter is lit.
                int end = Math.min(highlightStart + HIGHLIGHT_LENGTH, text.length());
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), highlightStart, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannable);
                // In that 5-letter text the start wraps from 4 to (4 + 1) % 5 = 0.
                highlightStart = (highlightStart + 1) % text.length();
            }
            if (!stopped) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public SlidingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text set in settings, else the layout's own.
        text = AppLauncher.getString(context, "slidingText", getText().toString());
        setText(text);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A lock shown as the screen goes dark is already stopped; screen on starts it.
        if (!stopped) {
            handler.post(updateRunnable);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopped = true;
        // Setting stopped alone would still let an already queued run repaint once; removing the
        // callback ends the ticks at once.
        handler.removeCallbacks(updateRunnable);
    }
}
