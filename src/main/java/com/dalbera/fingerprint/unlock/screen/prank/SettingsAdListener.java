/*
 * Ad listener that makes the banner container visible once an ad has loaded, leaving it as the
 * layout sets it until then.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

final class SettingsAdListener extends AdListener {

	final SettingsActivity settingsActivity;
	final LinearLayout layout;

	SettingsAdListener(SettingsActivity settingsactivity, LinearLayout linearlayout) {
		super();
		settingsActivity = settingsactivity;
		layout = linearlayout;
	}

	public final void onAdLoaded() {
		super.onAdLoaded();
		layout.setVisibility(View.VISIBLE);
	}
}
