/*
 * Scan panel shown on the lock screen: a tip text with the configured scan count, a checkbox to
 * stop showing tips and an animated tip image. The checkbox stores the tips_enable flag through
 * AppLauncher; at inflation a cleared flag hides the checkbox and text and skips the animation, so
 * a change shows only on the next inflation. setLockManager forwards the lock controller to the
 * fingerprint child view, which must be called after inflation. The animation listener methods do
 * nothing.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenex.night.AppLauncher;
import com.garbenex.night.LockController;

/**
 * @class TipsView
 * @description class to show the fingerprint view
 */
public class TipsView extends LinearLayout implements View.OnClickListener,
				Animation.AnimationListener{

	private Context context;
	private ImageView tip2Image;
	private String tipsEnableKey;
	private LockController lockManager;
	private CheckBox dontShowTipsBox;

	/**
	 * @param context
	 * @param attrs
	 * @description constructor to create tips view
	 */
	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Key of the flag in AppLauncher's store; true or unset means tips are shown.
		tipsEnableKey = "tips_enable";
		this.context = context;
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Only the checkbox is handled: checked stores false, so tips are hidden from the next
	 * inflation on.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.dont_show_tips:
			if (dontShowTipsBox.isChecked())
				AppLauncher.putBoolean(context, tipsEnableKey, false);
			else
				AppLauncher.putBoolean(context, tipsEnableKey, true);
			break;
		}
		
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		TextView tipsText = (TextView) findViewById(R.id.friendlytips);
		// The scan count is read once here, so a later change appears only in a newly inflated
		// panel.
		tipsText.setText(context.getResources().getString(R.string.pressunlock,
				SettingsActivity.getScanTime(context)));
		dontShowTipsBox = (CheckBox) findViewById(R.id.dont_show_tips);
		dontShowTipsBox.setOnClickListener(this);
		// With tips disabled, only the text and checkbox are hidden before returning.
		if (!AppLauncher.getBoolean(context, tipsEnableKey, true)) {
			dontShowTipsBox.setVisibility(View.GONE);
			tipsText.setVisibility(View.GONE);
			return;
		} else {
			tip2Image = (ImageView) findViewById(R.id.tip2);
			tip2Image.setVisibility(View.VISIBLE);
			// The cast below requires this resource to be an animation drawable; start begins its
			// frame animation.
			tip2Image.setImageResource(R.drawable.tips2);
			((AnimationDrawable) tip2Image.getDrawable()).start();
		}
		return;
	}

	/**
	 * @param lockmanager
	 * @description method to set the lock
	 */
	public void setLockManager(LockController lockmanager) {
		// Forwards the controller to the fingerprint view found by id, so this must follow
		// inflation.
		lockManager = lockmanager;
		((fgfgfgtview) findViewById(R.id.fingerprint)).setLockManager(lockManager);
	}

}
