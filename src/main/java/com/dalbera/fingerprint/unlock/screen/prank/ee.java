/*
 * Hosts the app's main screen. It starts LockScreenService, shows a banner and two interstitial
 * ads, covers the UI with a splash view for a few seconds, and routes button taps to actions. A
 * tap stores an action code in pendingAction. If the click interstitial is loaded it is shown
 * first and its close callback calls runPendingAction; otherwise the action runs at once. The
 * scan-count dialog writes the chosen count to shared preferences, which onResume reads back into
 * scanCount. Back shows the exit interstitial when ads are enabled, and its close callback shows a
 * leaving layout and finishes one second later.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garbenex.night.AdConfig;
import com.garbenex.night.AnalyticsLogger;
import com.garbenex.night.AppLauncher;

public class ee extends Activity {

    private static final String TAG = ee.class.getName();
    /**
     * Set in onCreate and compared there with the running package name; being static, it is shared
     * by every instance.
     */
    public static String expectedPackage;
    private AdConfig adConfig;
    private boolean pendingPreview = false;
    Handler handler = new Handler();
    InterstitialAd interstitialAd;
    /**
     * Counts closes of the click interstitial. onAdClosed reloads that ad only while this is below
     * 2, so at most two such ads follow taps and later taps run their action directly.
     */
    int adCloseCount = 0;
    /**
     * Action code from onClick, read by runPendingAction: 1 preview, 2 settings, 3 to 5 store
     * pages, 6 wallpaper chooser. The initial -1 matches no case, so nothing runs.
     */
    int pendingAction = -1;
    /**
     * Count shown in the scan-count dialog; loaded in onResume and kept at 1 or more by the
     * slider.
     */
    int scanCount;
    InterstitialAd exitAd;
    private AdView bannerView;

    /**
     * Runs the action chosen by the last tap. It is called either directly from onClick or from
     * the click interstitial's onAdClosed, so when an ad is shown the action always follows its
     * close.
     */
    final void runPendingAction() {
        Intent intent;
        switch (pendingAction) {
            case 1:
                // Start the lock screen service in preview mode, then show it after a short delay
                intent = new Intent(this, LockScreenService.class);
                intent.putExtra("topreview", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
                // Makes onResume also offer the rate dialog once and clear the flag.
                pendingPreview = true;
                // Offers the rate dialog 2000 ms after the preview service is started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {

                        AppLauncher.showRateDialog(ee.this);

                    }
                }, 2000);
                break;
            case 2:
                intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case 3:
                // Codes 3 to 5 each open a store page for a fixed package through AppLauncher.
                AppLauncher.openMarketPage(this, "com.sampledev.sim.card.unlocker"  );
                break;
            case 4:
                AppLauncher.openMarketPage(this, "com.sampledev.tasergun"  );
                break;

            case 5:
                 AppLauncher.openMarketPage(this, "com.sampledev.freemusic"  );
                 break;

            case 6:
                intent = new Intent();
                intent.setClass(this, WallpaperChooser.class);
                startActivity(intent);
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // The exit ad is shown only when ads are enabled and it has loaded; otherwise Back behaves
        // as usual. The ad's close callback finishes the activity after a delay.
        if (AppLauncher.isAdEnabled(this) && exitAd.isLoaded()) {
            exitAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared click handler for the screen's buttons. Every button except the scan-count one only
     * stores an action code. That code then runs after the click interstitial closes, or at once
     * when no ad is loaded.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview:
                pendingAction = 1;
                break;

            case R.id.btn_setscancount:
                // Builds the dialog from a layout that holds a value label and a seek bar.
                View scanCountView = LayoutInflater.from(ee.this).inflate(R.layout.slide_count_v, null);
                final TextView countText = (TextView) scanCountView.findViewById(R.id.slide_value);
                final SeekBar seekBar = (SeekBar) scanCountView.findViewById(R.id.sb);
                ((TextView) scanCountView.findViewById(R.id.slide_value)).setText("" + scanCount);
                // Seek bar progress is zero-based while counts start at 1, so a count of 3 maps to
                // progress 2.
                seekBar.setProgress(scanCount - 1);
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {

                            public final void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public final void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Maps progress back to a count, clamped to at least 1; progress 4
                                // gives 5. The label follows the bar live, but nothing is saved
                                // until OK is pressed.
                                scanCount = progress + 1 > 0 ? progress + 1 : 1;
                                countText.setText("" + scanCount);
                            }
                        }
                );
                new AlertDialog.Builder(this)
                        .setTitle(R.string.scan_count)
                        .setView(scanCountView)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // onResume reads the same file and key, with a
                                        // default of 1.
                                        SharedPreferences.Editor editor = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit();
                                        editor.putInt("ky_scan_time", scanCount);
                                        editor.commit();
                                    }
                                })
                        .setNegativeButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel and dismissing the dialog both drop the slider's
                                    // value by reloading the saved count through
                                    // SettingsActivity.getScanTime.
                                    public final void onClick(DialogInterface dialog, int which) {
                                        scanCount = SettingsActivity.getScanTime(ee.this);
                                        seekBar.setProgress(scanCount - 1);
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    public final void onCancel(DialogInterface dialog) {
                                        scanCount = SettingsActivity.getScanTime(ee.this);
                                        seekBar.setProgress(scanCount - 1);
                                    }
                        })
                        .create().show();
                // Returns before the ad check, so opening this dialog never shows the
                // interstitial.
                return;

            case R.id.btn_settings:
                pendingAction = 2;
                break;

            case R.id.btn_wallpaper:
                pendingAction = 6;
                break;

            case R.id.ic_blowfire:
                pendingAction = 3;
                break;

            case R.id.ic_crack_screen:
                pendingAction = 4;
                break;

            case R.id.ic_liedetector:
                pendingAction = 5;
                break;

        }

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            runPendingAction();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        expectedPackage = "com.sampledev.fingerprint.unlock.screen.prank";
        AdConfig.adUnitSuffix = "0000000000";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enterll);
        AppLauncher.initAppInfo(this);
        adConfig = new AdConfig(this);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.bannerad);
        bannerView = new AdView(this);
        // Ad unit ids are built from AdConfig.adUnitPrefix plus a fixed suffix.
        bannerView.setAdUnitId(AdConfig.adUnitPrefix + "/BANNER_AD_UNIT_ID");
        bannerView.setAdSize(AdSize.SMART_BANNER);
        layout.addView(bannerView);
        // The banner container becomes visible only once an ad has loaded.
        bannerView.setAdListener(
                new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        super.onAdLoaded();
                        layout.setVisibility(View.VISIBLE);
                    }
                });
        AdRequest bannerRequest = new AdRequest.Builder().build();
        bannerView.loadAd(bannerRequest);

        // Starts the lock screen service, without the preview extra, on every creation.
        Intent previewIntent = new Intent(this, LockScreenService.class);
        previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(previewIntent);
        // Quit when running under a different package name
        if (!getPackageName().equals(expectedPackage)) {
            // finish() only marks the activity to close; onCreate keeps going and still sets up
            // both interstitials and the splash task.
            finish();
        }
        // Two separate interstitials share one ad unit: this one gates tap actions and exitAd
        // gates Back.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdConfig.adUnitPrefix + "/INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public final void onAdLoaded() {
                super.onAdLoaded();

            }

            // The first close raises adCloseCount to 1 and reloads. The second raises it to 2 and
            // does not reload, so later taps find no loaded ad. The pending action runs after
            // every close.
            public final void onAdClosed() {
                super.onAdClosed();
                adCloseCount++;
                if (adCloseCount < 2) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
                runPendingAction();
            }
        });
        exitAd = new InterstitialAd(this);
        exitAd.setAdUnitId(AdConfig.adUnitPrefix + "/INTERSTITIAL_AD_UNIT_ID");
        AdRequest exitRequest = new AdRequest.Builder().build();
        exitAd.loadAd(exitRequest);
        exitAd.setAdListener(new AdListener() {
            public final void onAdLoaded() {
                super.onAdLoaded();
            }

            // Loads the next exit ad, shows the leaving layout, then finishes the activity after
            // 1000 ms.
            public final void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                exitAd.loadAd(adRequest);
                findViewById(R.id.leavinglayout).setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        finish();
                    }
                }, 1000);
            }
        });
        // Shows the splash view for about five seconds, hiding the screen behind it.
        new SplashTask().execute(new Void[0]);
    }

    /**
     * Destroys the banner and removes the listed message codes from AdConfig's handler, so none of
     * them are delivered after the activity is gone.
     */
    protected void onDestroy() {
        bannerView.destroy();
        for (int what : new int[]{0, 5, 101, 102, 103, 105, 8, 106}) {
            adConfig.handler.removeMessages(what);
        }
        AdConfig.resetFeaturedApps();
        super.onDestroy();
    }

    protected void onPause() {
        bannerView.pause();
        super.onPause();
        AdConfig.pauseAds();
        AnalyticsLogger.logPause(this);
    }

    protected void onResume() {
        super.onResume();
        bannerView.resume();
        // Clears the paused flag on ads when the screen comes back.
        this.adConfig.adsPaused = false;
        AnalyticsLogger.logResume(this);
        // Reads the same preferences file and key that the dialog writes, so the next dialog
        // starts its slider at the saved value.
        scanCount = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getInt("ky_scan_time", 1);
        if (pendingPreview) {
            AppLauncher.showRateDialog(this);
            pendingPreview = false;
        }
        // One animation instance is started on every promo icon still shown; icons whose package
        // is already installed are hidden instead.
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        if (AppLauncher.isPackageInstalled(this, "com.sampledev.sim.card.unlocker") ) {
            findViewById(R.id.ic_blowfire).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ic_blowfire).startAnimation(shakeAnimation);
        }

        if (AppLauncher.isPackageInstalled(this, "com.sampledev.tasergun")) {
            findViewById(R.id.ic_crack_screen).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ic_crack_screen).startAnimation(shakeAnimation);
        }

        if (AppLauncher.isPackageInstalled(this, "com.sampledev.freemusic") ) {
            findViewById(R.id.ic_liedetector).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ic_liedetector).startAnimation(shakeAnimation);
        }
    }

    /**
     * Background task whose only work is a five-second sleep. The splash view stays visible from
     * onPreExecute until onPostExecute runs on the UI thread.
     */
    final class SplashTask extends AsyncTask{
        private SplashTask() {
        }

        private Void simulateLoading() {
            try {
                // An interrupt ends the wait early, and the splash is still hidden in
                // onPostExecute.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected final Object doInBackground(Object[] params) {
            return simulateLoading();
        }

        protected final void onPreExecute() {
            findViewById(R.id.splash).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected final void onPostExecute(Object result) {
            findViewById(R.id.splash).setVisibility(View.GONE);
        }
    }
}
