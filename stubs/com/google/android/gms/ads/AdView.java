/*
 * Stand-in for Google Mobile Ads (not rebuilt here): a banner that fetches nothing. A load
 * shows a plain "Ad" label and reports onAdLoaded on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is checked here, unlike the real AdView, which throws IllegalStateException when
     * loadAd comes before the ad size and unit id are set.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                if (getChildCount() == 0) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setGravity(Gravity.CENTER);
                    label.setBackgroundColor(Color.LTGRAY);
                    label.setTextColor(Color.BLACK);
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 100));
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
