package com.garbenex.night;

import android.content.DialogInterface;

/**
 * Positive button listener of the featured app dialog.
 */

final class AdDialogPositiveListener implements DialogInterface.OnClickListener {
    final AdConfig adConfig;
    final FeaturedApp featuredApp;

    AdDialogPositiveListener(AdConfig adConfig, FeaturedApp featuredApp) {
        this.adConfig = adConfig;
        this.featuredApp = featuredApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adConfig.dialog.dismiss();

        // hide interstitial
        adConfig.handler.sendEmptyMessage(102);

        AppLauncher.logEvent(adConfig.activity, "open", "click_" + featuredApp.packageName);
        AppLauncher.openMarketPage(adConfig.activity, featuredApp.packageName);
    }
}
