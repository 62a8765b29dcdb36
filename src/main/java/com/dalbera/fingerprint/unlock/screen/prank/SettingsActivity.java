/*
 * Preference screen for the lock settings, reading and writing the package's default preferences
 * file that the lock screen also reads. Static getters expose these settings to other classes;
 * some go through AppLauncher's store rather than this file. onPreferenceTreeClick dispatches each
 * click by comparing the clicked preference with findPreference results, and some clicks open
 * managed dialogs built in onCreateDialog: id 1 picks the background, 2 sets the scan count, 3
 * sets the clock format. onResume reloads scanCount and selectedBackground, which those dialogs
 * read and edit. The banner ad follows the activity's lifecycle: created in onCreate, paused,
 * resumed and destroyed with it.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garbenex.night.AdConfig;
import com.garbenex.night.AppLauncher;
import com.garbenex.night.AnalyticsLogger;

/**
 * @class SettingsActivity
 * @description class to run settings for screen lock
 */
public class SettingsActivity extends PreferenceActivity {

	protected static final String className = SettingsActivity.class.getName();
	
	private AdView adView;
	/**
	 * Working copy of ky_scan_time: the seek bar edits it freely and it is only written back when
	 * the user presses OK.
	 */
	private int scanCount;
	/**
	 * Checked item for the background dialog, loaded from key_select_photo.
	 */
	private int selectedBackground;
	/**
	 * Set when the lock preview is opened. The next onResume offers the rate dialog once and
	 * clears it.
	 */
	private boolean openLockPending;
	/**
	 * Created in the constructor on the thread that builds the activity, the main thread, so
	 * posted runnables run on the UI thread.
	 */
	Handler handler;
	private static final CharSequence privacyKey = "key_privacy";

	/**
	 * @Description constructor to create settings activity
	 */
	public SettingsActivity() {
		openLockPending = false;
		handler = new Handler();
	}

	/**
	 * @param Context
	 * @description method to return scan time
	 */
	public static int getScanTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName()
				+ "_preferences", MODE_MULTI_PROCESS);
		// Defaults to 1 scan when the value was never set.
		return pref.getInt("ky_scan_time", 1);
	}
	
	/**
	 * @description method to load background index
	 */	
	private void loadBackgroundIndex() {
		SharedPreferences sharedpref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_MULTI_PROCESS);
		// Stored values are 0 after the first dialog option and 2 after a gallery pick, with 1 as
		// default; it becomes the checked row when the dialog is created.
		selectedBackground = sharedpref.getInt("key_select_photo", 1);
	}
	
	/**
	 * @description method to set summary
	 */
	private void updateScanTimeSummary() {
		// Formats the count shown under the scan-time preference from the scanCount field, so that
		// field must be loaded first.
		findPreference("ky_scan_time").setSummary(
				getResources().getString(R.string.unlock_times,
						scanCount));
	}

	/**
	 * @param Context
	 * @description method to return if finger is locked
	 */
	public static boolean isFingerLockEnabled(Context context) {
		// Defaults to enabled when no value is stored.
		return AppLauncher.getBoolean(context, "key_enable_finger_lock", true);
	}

	/**
	 * @description method to return preferences editor
	 */
	private SharedPreferences.Editor getPreferencesEditor() {
		return getSharedPreferences(getPackageName() + "_preferences", MODE_MULTI_PROCESS).edit();
	}

	/**
	 * @param Context
	 * @description method to return is home is locked
	 */
	public static boolean isHomeLockEnabled(Context context) {
		return AppLauncher.getBoolean(context, "key_enable_home_lock", true);
	}

	/**
	 * @param Context
	 * @description method to return is operator is display
	 */
	public static boolean isDisplayOperatorEnabled(Context context) {
		return AppLauncher.getBoolean(context, "key_enable_display_operator", true);
	}
	
	/**
	 * @param Context
	 * @description method to return if lock sound is enabled
	 */
	public static boolean isLockSoundEnabled(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				MODE_MULTI_PROCESS).getBoolean("enable_lock_sound", true);
	}
	
	/**
	 * @param Context
	 * @description method to return is vibration is set or not
	 */
	public static boolean isVibrationEnabled(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				MODE_MULTI_PROCESS).getBoolean("key_vibration", true);
	}

	/**
	 * Any non-null result intent, whatever the request or result code, is treated as a gallery
	 * pick: its data string becomes the gallery photo the lock screen loads, and item 2 is marked
	 * as selected. The only startActivityForResult here is the gallery pick with code 1.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putInt("key_select_photo", 2);
			editor.putString("key_gallery_select_photo", intent.getDataString());
			editor.commit();
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.setting);
		addPreferencesFromResource(R.xml.preference_settings);
		// The banner container is made visible only by SettingsAdListener once an ad loads.
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.bannerad);
		adView = new AdView(this);
		adView.setAdUnitId(AdConfig.adUnitPrefix + "/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		adContainer.addView(adView);
		adView.setAdListener(new SettingsAdListener(this, adContainer));
		AdRequest adrequest = new AdRequest.Builder().build();
		adView.loadAd(adrequest);
	}

	/**
	 * The platform calls this once per id and then reuses the dialog for later showDialog calls,
	 * so initial values such as the checked background row come from the state at first creation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.choose_bg).setSingleChoiceItems(R.array.select_background_items,
							selectedBackground, new DialogInterface.OnClickListener() {

								public final void onClick(DialogInterface dialoginterface, int k) {
									// Row 3 opens the more-apps page instead of selecting a
									// background and is never stored; every row then closes the
									// dialog at the end.
									if (k == 3) {
										AppLauncher.openMoreApps(SettingsActivity.this);
									} else {
										selectedBackground = k;
										SharedPreferences.Editor editor = getPreferencesEditor();
										switch (k) {
										default:
											break;

										// Clears the gallery photo and stores app photo 0, which
										// LockScreenView turns into index -1 and the system
										// wallpaper.
										case 0:
											editor.putString("key_gallery_select_photo", "");
											editor.putInt("key_app_select_photo", 0);
											editor.putInt("key_select_photo", k);
											editor.commit();
											loadBackgroundIndex();
											break;

										case 1:
											Intent intent = new Intent();
											intent.setClass(SettingsActivity.this, WallpaperChooser.class);
											startActivity(intent);
											break;

										// The picked image comes back through onActivityResult.
										case 2:
											Intent intent1 = new Intent(Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent1, 1);
											break;
										}
									}
									dialoginterface.dismiss();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								public final void onClick(DialogInterface dialoginterface, int k) {
								}
							}).create();
			break;

		case 2:
			View seekViewLayout = LayoutInflater.from(this).inflate(R.layout.slide_count_v, null);
			final TextView valueView = (TextView) seekViewLayout.findViewById(R.id.slide_value);
			final SeekBar bar = (SeekBar) seekViewLayout.findViewById(R.id.sb);
			((TextView) seekViewLayout.findViewById(R.id.slide_value)).setText("" + scanCount);
			// the seek bar progress is the scan count minus one
			bar.setProgress(scanCount - 1);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public final void onProgressChanged(SeekBar seekbar, int k, boolean flag) {
							// Maps progress back to a count: progress 0 gives 1 scan, progress 4
							// gives 5; the check keeps the count at least 1.
							scanCount = k + 1;
							if (scanCount <= 0)
								scanCount = 1;
							valueView.setText("" + scanCount);
						}

						public final void onStartTrackingTouch(SeekBar seekbar) {
						}

						public final void onStopTrackingTouch(SeekBar seekbar) {
						}
					});
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.scan_count).setView(seekViewLayout)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface, int k) {
							SharedPreferences.Editor editor = getPreferencesEditor();
							// Only OK persists the count and refreshes the summary.
							editor.putInt("ky_scan_time", scanCount);
							editor.commit();
							updateScanTimeSummary();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface, int k) {
							// Cancel and back both restore the stored count and move the bar to
							// match, because this dialog instance is shown again next time.
							scanCount = getScanTime(SettingsActivity.this);
							bar.setProgress(scanCount - 1);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public final void onCancel(DialogInterface dialoginterface) {
							scanCount = getScanTime(SettingsActivity.this);
							bar.setProgress(scanCount - 1);
						}
					}).create();
			break;

		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.time_style_title)
					.setSingleChoiceItems(R.array.time_style, !DateFormat.is24HourFormat(this) ? 0
							: 1, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface, int k) {
							// Writes the device-wide clock format, which needs the WRITE_SETTINGS
							// permission: row 1 writes "24", any other row "12".
							Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24,
									k != 1 ? "12" : "24");
							dialoginterface.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface, int k) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * The ad view is destroyed before the activity finishes tearing down.
	 */
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	protected void onPause() {
		adView.pause();
		super.onPause();
		AnalyticsLogger.logPause(this);
	}

	/**
	 * Whatever branch runs, the click is also passed on to the superclass at the end.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferencescreen, Preference preference) {
		if (preference == findPreference("key_select_photo")) {
			showDialog(1);
		} else if (preference == findPreference("key_time_format")) {
			showDialog(3);
		} else if (preference == findPreference("key_rate")) {
			AnalyticsLogger.logEvent(this, "clickrate_inactivity");
			AppLauncher.showRateDialog(this);
		} else if (preference == findPreference("key_share")) {
			// Any failure to start the share chooser is swallowed.
			try {
				AnalyticsLogger.logEvent(this, "share");
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, AppLauncher.shareSubject);
				// Share text is a fixed message followed by a store listing built from
				// AppLauncher.packageName.
				String sAux = "\nTry this application, and you will love it!!\n\n";
				sAux = sAux + "https://play.google.com/store/apps/details?id="
						+ AppLauncher.packageName + " \n\n";
				intent.putExtra(Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(intent, "choose one"));
			} catch (Exception _ex) {
			}
		} else {
			if (preference == findPreference("key_open_lock")) {
				// The topreview extra asks the lock screen service for a preview of the lock
				// screen.
				Intent intent1 = new Intent(this, LockScreenService.class);
				intent1.putExtra("topreview", true);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent1);
				openLockPending = true;
				// The rate dialog is offered 2 seconds after the service starts, and again on the
				// next onResume while openLockPending is set.
				handler.postDelayed(new Runnable() {
					public final void run() {
						AppLauncher.showRateDialog(SettingsActivity.this);
					}
				}, 2000L);
			} else if (preference == findPreference("key_moreapps")) {
				AppLauncher.openMoreApps(this);
			} else if (preference == findPreference(privacyKey)) {
				AppLauncher.openPolicy(this);
			} else if (preference == findPreference("key_disable_sys_lock")) {
				// Opening the system security settings lets the user turn off the system lock; a
				// failure to start them is swallowed.
				try {
					Intent intent2 = new Intent(Settings.ACTION_SECURITY_SETTINGS);
					startActivity(intent2);
				} catch (Exception _ex) {
				}
			} else if (preference == findPreference("key_edit_sliding_text")) {
				// The listener is attached on click, before the edit dialog is confirmed, so it
				// sees that change; it reads the typed text from the edit field and ignores empty
				// text.
				preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public final boolean onPreferenceChange(Preference preference1, Object obj) {
						String s1 = ((EditTextPreference) preference1).getEditText().getText().toString();
						if (s1 != null && !s1.equals(""))
							AppLauncher.putString(SettingsActivity.this, "slidingText", s1);
						return true;
					}
				});
			} else if (preference == findPreference("key_edit_mobile_operator")) {
				preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					// Unlike the sliding text, the operator text is stored even when empty.
					public final boolean onPreferenceChange(Preference preference1, Object obj) {
						String s1 = ((EditTextPreference) preference1).getEditText().getText().toString();
						if (s1 != null)
							AppLauncher.putString(SettingsActivity.this, "operator", s1);
						return true;
					}
				});
			} else if (preference == findPreference("key_enable_display_operator")) {
				// Mirrors the checkbox into AppLauncher's store, which isDisplayOperatorEnabled
				// reads.
				if (((CheckBoxPreference) preference).isChecked())
					AppLauncher.putBoolean(getApplicationContext(), "key_enable_display_operator",
							true);
				else
					AppLauncher.putBoolean(getApplicationContext(), "key_enable_display_operator",
							false);
					
			} else if (preference == findPreference("ky_scan_time")) {
				showDialog(2);
			}
		}
		return super.onPreferenceTreeClick(preferencescreen, preference);
	}

	protected void onResume() {
		// State is reloaded on every resume because other screens may have changed the stored
		// values meanwhile.
		super.onResume();
		adView.resume();
		SharedPreferences sharedpref = getSharedPreferences(getPackageName() + "_preferences",
				MODE_MULTI_PROCESS);
		loadBackgroundIndex();
		scanCount = sharedpref.getInt("ky_scan_time", 1);
		AnalyticsLogger.logResume(this);
		updateScanTimeSummary();
		if (openLockPending) {
			AppLauncher.showRateDialog(this);
			openLockPending = false;
		}
	}
}
