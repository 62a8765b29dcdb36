/*
 * Builds in code a scrolling vertical list with one 240-pixel-high image for each entry of
 * LockScreenView.wallpaperResIds. Tapping an image writes that choice into the preferences file
 * the lock screen reads, commits it and closes the activity.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Lists the bundled wallpapers; picking one makes it the lock screen background.
 */
public class WallpaperChooser extends Activity {

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < LockScreenView.wallpaperResIds.length; i++) {
			// LockScreenView shows entry n-1 for a stored key_app_select_photo of n.
			final int number = i + 1;
			ImageView image = new ImageView(this);
			image.setImageResource(LockScreenView.wallpaperResIds[i]);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(8, 8, 8, 8);
			image.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					// Uses the same file name and MODE_MULTI_PROCESS as the lock screen's reads.
					// The gallery URI is cleared because a stored gallery photo takes precedence
					// over the bundled image.
					SharedPreferences.Editor editor = getSharedPreferences(getPackageName() + "_preferences",
							MODE_MULTI_PROCESS).edit();
					editor.putInt("key_app_select_photo", number);
					editor.putInt("key_select_photo", 1);
					editor.putString("key_gallery_select_photo", "");
					// commit() writes synchronously, so the choice is stored before finish().
					editor.commit();
					finish();
				}
			});
			list.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
	}
}
