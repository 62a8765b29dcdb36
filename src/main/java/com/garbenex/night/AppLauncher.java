package com.garbenex.night;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garbenex.night.lib.PolicyActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class AppLauncher {
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("__", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            defaultValue = preferences.getString(key, defaultValue);
        }
        return defaultValue;

    }

    /**
     * Tag for logging.
     */
    private static final String TAG = AppLauncher.class.getName();

    /**
     * Name of current application.
     */
    public static String shareSubject = "YOUR-APP-NAME";

    /**
     * Package name of current application
     */
    public static String packageName = "YOUR-PACKAGE-NAME";

    /**
     * Init app info
     */
    public static void initAppInfo(Activity context) {
        Resources resources = context.getResources();
        shareSubject = resources.getString(ResourceIds.StringIds.app_name);
        AppLauncher.packageName = context.getPackageName();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("__", Context.MODE_PRIVATE).edit();
    }

    public static void openPolicy(Context activity) {


        Intent policyIntent = new Intent(activity, PolicyActivity.class);
        activity.startActivity(policyIntent);
    }

    /**
     * Wrapper to update admob flag and ad display flag
     *
     * @param context
     * @return
     */
    public static boolean isAdEnabled(Context context) {
        AdConfig.updateAdFlag(context);

        return getBoolean(context, "savead", true);
    }

    public static boolean isPackageInstalled(Context activity, String packageName) {
        boolean installAppFlg = true;
        PackageManager packageManager = activity.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installAppFlg = false;
        }

        return (installAppFlg);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("__", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            defaultValue = preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    public static void openMoreApps(Activity context) {
        String name = OnlineConfigAgent.getInstance().getConfigParams(context, "moreapp");
        if (name == null || name.equals("")) {
            name = "default";
        }

        if (name.startsWith("com.")) {
            boolean installed = isPackageInstalled(context, name);

            if (installed) {
                openDeveloperPage(context);
            } else {
                openMarketPage(context, name);
            }
        } else {
            if (name.equals("default")) {
                openDeveloperPage(context);
            } else {
                try {
                    Uri uri = Uri.parse("market://search?q=pub:" + name);
                    Intent show = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(show);
                } catch (ActivityNotFoundException e) {

                } catch (NullPointerException e) {
                }
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        try {
            Uri uri = Uri.parse("market://search?q=pub:" + AppConfig.appName);
            Intent show = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(show);
        } catch (ActivityNotFoundException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Logs an event.
     */
    public static void logEvent(Context context, String group, String item) {
        String suffix = "_" + getString(context, "uv", "null");

        AnalyticsLogger.log(context, group, item + suffix);
    }

    /**
     * Opens application page in Android market.
     */
    public static void openRatePage(Context context) {
        try {
            putBoolean(context, "donotshowag", true);

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Open application page in Android market
     *
     * @param context application context
     * @param appPkg  package name of application
     */
    public static void openMarketPage(Context context, String appPkg) {
        try {
            String market = "market://details?id=" + appPkg;
            Intent myAppIntent = new Intent(Intent.ACTION_VIEW);
            myAppIntent.setData(Uri.parse(market));

            context.startActivity(myAppIntent);
        } catch (ActivityNotFoundException e) {
        } catch (NullPointerException e) {
        }
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean showRateDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }

        boolean forceHide = getBoolean(activity, "donotshowag", false);

        boolean networkOpened = isNetworkAvailable(activity);

        if (forceHide || !networkOpened) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceIds.StringIds.support);
        builder.setMessage(ResourceIds.StringIds.give_stars);
        DialogInterface.OnClickListener positive =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppLauncher.putBoolean(activity, "donotshowag", true);
                        AppLauncher.openRatePage(activity);
                    }
                };

        DialogInterface.OnClickListener negative =

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLauncher.putBoolean(activity, "donotshowag", true);

                        dialog.dismiss();
                    }
                };

        builder.setPositiveButton(ResourceIds.StringIds.stars, positive);
        builder.setNegativeButton(ResourceIds.StringIds.thanks, negative);

        try {
            if (!activity.isFinishing()) {
                AlertDialog rateDialog = builder.create();
                rateDialog.setCanceledOnTouchOutside(false);
                rateDialog.show();
                Drawable drawable = rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getBackground();
                drawable.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null) {
            return (nInfo.isAvailable());
        }
        return false;
    }


}
