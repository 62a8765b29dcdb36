package com.garbenex.night;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

public final class AppConfig {
    public static String appName = "LosAngeles Night";

    public static boolean isFeatureEnabled(Context context) {
        String ddStr = OnlineConfigAgent.getInstance().getConfigParams(context,"dd");
        return ddStr != null && !ddStr.equals("") && ddStr.equals("true");
    }
}
