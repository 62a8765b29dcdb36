package com.garbenex.night;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global list of featured apps.
 */
public class FeaturedAppList {
    /**
     * Tag for logging.
     */
    private static final String TAG = FeaturedAppList.class.getName();

    public static ArrayList<FeaturedApp> apps = new ArrayList<FeaturedApp>();

    public static boolean showWhenNone = false;
    public static boolean loaded = false;

    /**
     * Singleton instance.
     */
    private static FeaturedAppList instance;

    /**
     * Public access to the singleton instance.
     */
    public static FeaturedAppList getInstance() {
        if (instance == null) {
            instance = new FeaturedAppList();
        }

        return instance;
    }


    public static void load(Activity context, String featuredListStr, Handler handler) {
        if (!AppLauncher.isNetworkAvailable(context)) {
            return;
        }

        //Clear old information
        apps.clear();

        if (featuredListStr == null || featuredListStr.equals("") ||
                featuredListStr.equals(";") || featuredListStr.equals("\ufffd\ufffd")) {
        } else {
            List<FeaturedApp> tempList = new ArrayList<FeaturedApp>();

            JSONObject obj = null;
            try {
                obj = new JSONObject(featuredListStr);

                int showWhenNone = obj.getInt("showwhennone");
                if (showWhenNone == 1) {
                    FeaturedAppList.showWhenNone = true;
                } else {
                    FeaturedAppList.showWhenNone = false;
                }

                //Featured app list
                for (int i = 0; i < 10; i++) {
                    String headKey = "app" + i;

                    if (obj.has(headKey)) {
                        JSONObject objApp = (JSONObject) obj.get(headKey);
                        String title = (String) objApp.get("title");
                        String intro = (String) objApp.get("intro");
                        String pkg = (String) objApp.get("pkg");
                        String yesText = (String) objApp.get("yes");
                        String noText = (String) objApp.get("no");

                        if (!AppLauncher.isPackageInstalled(context, pkg)) {

                            boolean exist = false;
                            for (FeaturedApp fa : tempList) {
                                if (fa.packageName.equals(pkg)) {
                                    exist = true;
                                }
                            }

                            if (!exist) {
                                tempList.add(new FeaturedApp(intro, title, pkg, yesText, noText));
                            }

                        }
                    }
                }  //end loading featured app list
            } catch (JSONException e) {
            }

            apps.addAll(tempList);
        }

        FeaturedAppList.loaded = true;

        // featured app list received
        handler.sendEmptyMessage(103);
    }

    public static void reset() {
        loaded = false;
        apps.clear();
        instance = null;
    }
}
