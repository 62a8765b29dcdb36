/*
 * Small working replacement for the online-config SDK (no registry serves it). The parameters
 * are a JSON object read from the address in the system property "onlineconfig.url" (file: or
 * http:), kept in the app's preferences and handed to the listener on the main thread. Unset or
 * unreadable: nothing is delivered.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class OnlineConfigAgent {
    private static final String TAG = "OnlineConfigAgent";
    private static final String PREFS = "onlineconfig";
    private static OnlineConfigAgent instance;

    private UmengOnlineConfigureListener listener;

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void updateOnlineConfig(Context context) {
        final String address = System.getProperty("onlineconfig.url");
        if (address == null || address.equals("")) {
            return;
        }
        final SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(address).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    final JSONObject data = new JSONObject(out.toString("UTF-8"));
                    SharedPreferences.Editor editor = preferences.edit();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        editor.putString(key, data.getString(key));
                    }
                    editor.commit();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onDataReceived(data);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "online config not read from " + address, e);
                }
            }
        }).start();
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
