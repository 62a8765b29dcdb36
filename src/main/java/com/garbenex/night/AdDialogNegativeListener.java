package com.garbenex.night;

import android.content.DialogInterface;

final class AdDialogNegativeListener implements DialogInterface.OnClickListener {
    final AdConfig adConfig;
    final FeaturedApp featuredApp;

    AdDialogNegativeListener(AdConfig adConfig, FeaturedApp featuredApp) {
        this.adConfig = adConfig;
        this.featuredApp = featuredApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adConfig.dialog.dismiss();

        AppLauncher.logEvent(adConfig.activity, "open", "cancel_" + featuredApp.packageName);
        // hide interstitial
        adConfig.handler.sendEmptyMessage(102);
    }
}
