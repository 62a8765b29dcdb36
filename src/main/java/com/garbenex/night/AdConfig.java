package com.garbenex.night;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.List;

import org.json.JSONObject;

public class AdConfig {
    public static String adUnitSuffix = "";

    public static void initialize() {

    }

    /**
     * Tag for logging
     */
    private static final String TAG = AdConfig.class.getName();

    public static String adUnitPrefix = "";
    private static String part1 = "ca-app-pub";
    private static String part2 = "-00000";
    private static String part3 = "0000";
    private static String part4 = "000";
    private static String part5 = "0";
    private static String part6 = "0";
    private static String part7 = "00";

    public boolean ready = false;

    private boolean configReceived = false;

    public boolean showAdWhenLoaded = false;
    public boolean needToShowMyAd = true;

    static {
        adUnitPrefix = part1 + part2 + part3 + part4 + part5 + part6 + part7;
    }

    AlertDialog dialog = null;

    /**
     * Activity hosting this interstitial.
     */
    Activity activity;

    public Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!activity.isFinishing()) {
                        switch (msg.what) {
                            case 0: {
                                handleOnlineConfig();
                                break;
                            }

                            // featured app list received
                            case 103: {
                                sendEmptyMessage(0);
                                break;
                            }

                            // show interstitial
                            case 106: {
                                if (AppLauncher.isAdEnabled(activity) && needToShowMyAd && AppLauncher.isNetworkAvailable(activity)) {
                                    showInterstitialIfLoaded();
                                }

                                handler.sendEmptyMessageDelayed(102, 500);
                                break;
                            }

                            // open more apps
                            case 5: {
                                AppLauncher.openMoreApps(activity);
                                break;
                            }

                            // show featured app dialog
                            case 101: {
                                String shownApps = AppLauncher.getString(activity, "aasaab", "");
                                FeaturedApp app = null;
                                for (int i = 0; i < FeaturedAppList.apps.size(); ++i) {
                                    FeaturedApp app1 = FeaturedAppList.apps.get(i);
                                    if (shownApps.contains(app1.packageName) || AppLauncher.isPackageInstalled(activity, app1.packageName)) {
                                        continue;
                                    }
                                    app = app1;
                                    break;
                                }
                                if (app == null) {
                                    if (FeaturedAppList.showWhenNone) {
                                        showInterstitialIfLoaded();
                                    }
                                    break;
                                }
                                String s = AppLauncher.getString(activity, "aasaab", "");
                                AppLauncher.putString(activity, "aasaab", s + ";" + app.packageName);

                                getShowingAdLayout().setVisibility(View.INVISIBLE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                String message = app.intro;
                                AppLauncher.logEvent(activity, "open", "show_" + app.packageName);
                                builder.setMessage(message);
                                builder.setCancelable(false);
                                builder.setTitle(app.title);
                                DialogInterface.OnClickListener positive =
                                        new AdDialogPositiveListener(AdConfig.this, app);

                                DialogInterface.OnClickListener negative =
                                        new AdDialogNegativeListener(AdConfig.this, app);

                                builder.setPositiveButton(app.yesText, positive);
                                builder.setNegativeButton(app.noText, negative);

                                try {
                                    if (!activity.isFinishing()) {
                                        dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(false);

                                        dialog.show();
                                        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                        negativeButton.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            }

                            // hide interstitial
                            case 102: {
                                removeMessages(102);
                                handler.removeMessages(106);

                                getShowingAdLayout().setVisibility(View.INVISIBLE);
                                getSplashView().setVisibility(View.GONE);

                                needToShowMyAd = false;
                                showAdWhenLoaded = false;
                            }
                        }

                    }
                }
            };

    /**
     * The interstitial ad.
     */
    private InterstitialAd interstitialAd;

    public AdConfig(Activity activity) {
        this.activity = activity;

        needToShowMyAd = true;

        if (!AppConfig.isFeatureEnabled(activity) && AppConfig.appName.equals("CHANGE")) {
            activity.finish();
        }

        if (adUnitSuffix.equals("")) {
            activity.finish();
        }

        if (getShowingAdLayout() == null) {
            activity.finish();
            return;
        }

        if (getSplashView() == null) {
            activity.finish();
            return;
        }

        if (AppLauncher.isAdEnabled(activity) && AppLauncher.isNetworkAvailable(activity)) {

            getShowingAdLayout().setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(106, 7000);

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitPrefix + "/" + adUnitSuffix);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    handler.removeMessages(102);
                    handler.removeMessages(106);

                    getShowingAdLayout().setVisibility(View.INVISIBLE);
                    getSplashView().setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (showAdWhenLoaded) {
                        interstitialAd.show();
                    }
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);

        } else {
            handler.sendEmptyMessageDelayed(106, 2000);
        }


        fetchOnlineConfig();
        fetchOnlineConfig();
        fetchOnlineConfig();

        if (!AppLauncher.isAdEnabled(activity) || !AppLauncher.isNetworkAvailable(activity)) {
            handler.sendEmptyMessage(102);
        }


    }

    /**
     * Decides once whether ads are saved, from the SIM operator and the number of launcher apps.
     *
     * @param context
     */
    public static void updateAdFlag(Context context) {
        boolean updated = AppLauncher.getBoolean(context, "j_ad_al_d", false);

        // Update the flag only if it has never been updated
        if (!updated) {
            AppLauncher.putBoolean(context, "j_ad_al_d", true);

            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activityList = null;

            try {
                activityList = pm.queryIntentActivities(intent, 0);
            } catch (Exception e) {
                AppLauncher.putBoolean(context, "savead", false);
            }

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();

            if (activityList == null
                    || operator == null
                    || operator.equals("")) {
                AppLauncher.putBoolean(context, "savead", false);
            } else {
                if (activityList.size() > 48) {
                    AppLauncher.putBoolean(context, "savead", true);
                } else {
                    AppLauncher.putBoolean(context, "savead", false);
                }
            }
        }
    }



    public static boolean adsPaused = false;

    public static void pauseAds() {
        adsPaused = true;
    }

    public static void resetFeaturedApps() {
        FeaturedAppList.reset();
    }

    /**
     * Shows the interstitial if it is loaded, otherwise marks it to be shown once loaded.
     */
    private void showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

            getShowingAdLayout().setVisibility(View.INVISIBLE);
            getSplashView().setVisibility(View.GONE);

            showAdWhenLoaded = false;
        } else {
            showAdWhenLoaded = true;

        }
    }

    private synchronized void handleOnlineConfig() {
        String mainSettings = OnlineConfigAgent.getInstance().getConfigParams(activity, "aa");
        boolean featureEnabled = AppConfig.isFeatureEnabled(activity);
        boolean featuredListLoaded = FeaturedAppList.loaded;
        AppLauncher.getBoolean(activity, "update_u_al_d", false);

        if (featuredListLoaded) {
            if (AppLauncher.getBoolean(activity, "update_u_al_d", false)) {
                if (needToShowMyAd && AppLauncher.isNetworkAvailable(activity)) {
                    needToShowMyAd = false;
                    if (!AppLauncher.isNetworkAvailable(activity)) {
                        return;
                    }

                    if (mainSettings == null || mainSettings.equals("") || mainSettings.equals(";") || mainSettings.equals("\ufffd\ufffd")) {
                        mainSettings = "";
                    }

                    if (mainSettings.contains("mmd")) {
                        if (AppLauncher.isAdEnabled(activity)) {
                            handler.sendEmptyMessage(101);
                            return;
                        }
                    }
                }
            }

        }

        if (!AppLauncher.isNetworkAvailable(activity)) {
            handler.sendEmptyMessage(102);
        }

    }


    private void fetchOnlineConfig() {
        OnlineConfigAgent.getInstance().setDebugMode(false);
        OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                if (configReceived) {
                    return;
                } else {
                    configReceived = true;
                }

                if (data != null) {
                    AppLauncher.putBoolean(activity, "update_u_al_d", true);
                    String uvString = OnlineConfigAgent.getInstance().getConfigParams(activity, "uv");
                    AppLauncher.putString(activity, "uv", uvString);
                }

                String fflStr = OnlineConfigAgent.getInstance().getConfigParams(activity, "ff");

                if (AppLauncher.isAdEnabled(activity)) {
                    if (fflStr != null && !fflStr.equals("")) {
                        FeaturedAppList.getInstance().load(activity, fflStr, handler);
                    } else {
                        handler.sendEmptyMessage(106);
                    }
                } else {
                    handler.sendEmptyMessage(106);
                }
            }
        });

        OnlineConfigAgent.getInstance().updateOnlineConfig(activity);

        if (needToShowMyAd) {
            String fflStr = OnlineConfigAgent.getInstance().getConfigParams(activity, "ff");

            if (AppLauncher.isAdEnabled(activity)) {
                if (fflStr != null && !fflStr.equals("")) {
                    FeaturedAppList.getInstance().load(activity, fflStr, handler);
                }
            }
        }
    }

    private View getShowingAdLayout() {
        int resourceId = AppLauncher.getResourceId(activity, "showingAdslayout");
        return this.activity.findViewById(resourceId);
    }

    private View getSplashView() {
        int resourceId = AppLauncher.getResourceId(activity, "splash");
        return this.activity.findViewById(resourceId);
    }
}
