/*
 * Robolectric tests for the settings screen. Each test drives a preference through its click or
 * dialog, then checks where the result landed: the default preferences, system settings, the
 * started intents, or the lock screen window that LockScreenService adds. The helpers share the
 * controller and activity kept in fields, so open() or an explicit build must run before click,
 * choose or button. The dialog helpers always act on the latest AlertDialog. Every action ends
 * with a main looper idle so that posted work has run before the asserts.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.preference.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import com.garbenex.night.AppLauncher;
import com.garbenex.night.lib.PolicyActivity;
import java.io.*;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<SettingsActivity> ctl;
    SettingsActivity a;
    /**
     * Counts created MediaPlayer instances through the listener that the sound test sets. It keeps
     * counting across that test's rounds.
     */
    int players;

    void open() {
        // setup() runs create, start, post-create, resume and visible, so the preference list is
        // ready to click.
        a = (ctl = Robolectric.buildActivity(SettingsActivity.class)).setup().get();
    }

    void idle(long ms) {
        // Moves the main looper's clock ahead by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(String key) {
        // Clicks the preference as the screen would, then idles so any dialog or activity start it
        // posts has happened.
        a.findPreference(key).performClick(a.getPreferenceScreen());
        idle(0);
    }

    SharedPreferences p() {
        // This is the file that default preferences use (package name plus _preferences), so the
        // test reads the same values as the app's preference screen.
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    int pi(String key) {
        // -1 marks a missing key, so a stored 0 can be told apart from an unset one.
        return p().getInt(key, -1);
    }

    AlertDialog d() {
        // Null until some AlertDialog has been shown in the current test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void choose(int i) {
        // Clicks list row i with id i and no row view, as a single-choice dialog's list would
        // report it.
        d().getListView().performItemClick(null, i, i);
        idle(0);
    }

    void button(int which) {
        d().getButton(which).performClick();
        idle(0);
    }

    Intent next() {
        // Pops the oldest started activity intent, so each call consumes one and later calls see
        // later starts. Gives null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    List<View> windows() {
        // Every view added through the WindowManager, in the order added; the lock screen arrives
        // here rather than as an activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    View lock(String extra) {
        // Counting windows first lets the method return only the view this start adds. It gives
        // null when the service adds no window, which the enable-screen test relies on.
        int n = windows().size();
        // The extra named by the caller is set to true, for example topreview or tolock;
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(LockScreenService.class, new Intent().putExtra(extra, true)).create().startCommand(0, 1);
        idle(0);
        return windows().size() > n ? windows().get(n) : null;
    }

    Bitmap lockBackground() {
        // The cast holds only when the background is a bitmap; the plain color case in the system
        // wallpaper test reads a ColorDrawable instead.
        return ((BitmapDrawable) lock("topreview").findViewById(R.id.wallpaperbg).getBackground()).getBitmap();
    }

    View content(Activity act) {
        return ((ViewGroup) shadowOf(act).getContentView()).getChildAt(0);
    }

    @Test
    public void openShowsPreferencesScanSummaryAndBanner() {
        p().edit().putInt("ky_scan_time", 4).commit();
        // Built with create only, so the banner can be checked before start and resume have run.
        a = (ctl = Robolectric.buildActivity(SettingsActivity.class)).create().get();
        View banner = a.findViewById(R.id.bannerad);
        assertEquals(View.GONE, banner.getVisibility());
        ctl.start().resume().visible();
        idle(0);
        ListAdapter items = a.getListView().getAdapter();
        // 15 preferences are expected, each with a non-empty title.
        assertEquals(15, items.getCount());
        for (int i = 0; i < 15; i++) assertTrue(((Preference) items.getItem(i)).getTitle().length() > 0);
        // The summary is built from the stored count: 4 gives "Hold for 4 scans to unlock".
        assertEquals("Hold for 4 scans to unlock", a.findPreference("ky_scan_time").getSummary());
        // The banner turns visible only after resume and an idle that runs posted work.
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void galleryBackgroundIsStoredAndShownOnLock() throws IOException {
        // Choice 2 is the gallery; storing it first checks that the dialog marks the saved choice.
        p().edit().putInt("key_select_photo", 2).commit();
        open();
        click("key_select_photo");
        assertEquals(2, d().getListView().getCheckedItemPosition());
        // Choosing the gallery row starts an ACTION_PICK, which the test answers by hand below.
        choose(2);
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 8 by 8 red PNG in a temp file serves as the picked image; sameAs later compares size,
        // config and pixels.
        Bitmap png = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        File f = File.createTempFile("wallpaper", ".png");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(f);
        // Delivering RESULT_OK with the file Uri must store the Uri string and keep choice 2.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(uri.toString(), p().getString("key_gallery_select_photo", ""));
        assertEquals(2, pi("key_select_photo"));
        assertTrue(lockBackground().sameAs(png));
    }

    @Test
    @Config(shadows = LockScreenTest.SystemWallpaper.class)
    public void backgroundAppWallpapersSystemAndMoreApps() {
        // Starts from a gallery choice with a stored Uri, so choosing row 0 can be seen to clear
        // both.
        p().edit().putString("key_gallery_select_photo", "file:///x.png").putInt("key_select_photo", 2).commit();
        open();
        click("key_select_photo");
        // Row 1 opens WallpaperChooser. next() consumes that intent, so the market intent checked
        // later is the next one in the queue.
        choose(1);
        assertEquals(WallpaperChooser.class.getName(), next().getComponent().getClassName());
        click("key_select_photo");
        // Row 0 sets the gallery Uri to empty, the app wallpaper to 0 and the choice to 0. The
        // preview then shows a plain color background, not a bitmap.
        choose(0);
        assertEquals("", p().getString("key_gallery_select_photo", null));
        assertEquals(0, pi("key_app_select_photo"));
        assertEquals(0, pi("key_select_photo"));
        assertEquals(0xFF123456, ((ColorDrawable) lock("topreview").findViewById(R.id.wallpaperbg).getBackground()).getColor());
        click("key_select_photo");
        // Row 3 only opens the publisher search; the stored choice stays 0.
        choose(3);
        assertEquals("market://search?q=pub:LosAngeles Night", next().getDataString());
        assertEquals(0, pi("key_select_photo"));
    }

    @Test
    public void wallpaperChooserStoresPickAndLockShowsIt() {
        WallpaperChooser c = Robolectric.setupActivity(WallpaperChooser.class);
        ViewGroup list = (ViewGroup) content(c);
        // The chooser's list is expected to hold 10 entries.
        assertEquals(10, list.getChildCount());
        // Child index 2 maps to stored wallpaper 3 with choice 1, and the preview must show
        // R.drawable.wallpaper3. The chooser finishes itself after the pick.
        list.getChildAt(2).performClick();
        assertEquals(3, pi("key_app_select_photo"));
        assertEquals(1, pi("key_select_photo"));
        assertEquals("", p().getString("key_gallery_select_photo", null));
        assertTrue(c.isFinishing());
        assertTrue(lockBackground().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper3)));
    }

    @Test
    public void scanCountOkStoresCancelAndBackRestore() {
        p().edit().putInt("ky_scan_time", 2).commit();
        open();
        click("ky_scan_time");
        // bar and value are looked up once, from the first showing, and reused on every reopening
        // in the loop below.
        SeekBar bar = d().findViewById(R.id.sb);
        TextView value = d().findViewById(R.id.slide_value);
        // Progress is the count minus one: a stored 2 shows progress 1 and label 2. Progress 4
        // saved with OK stores 5.
        assertEquals(1, bar.getProgress());
        assertEquals("2", value.getText().toString());
        bar.setProgress(4);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, pi("ky_scan_time"));
        assertEquals("Hold for 5 scans to unlock", a.findPreference("ky_scan_time").getSummary());
        // Round 0 leaves with Cancel and round 1 with back. In both rounds progress 8 (count 9)
        // must be dropped, keeping the stored 5 and setting the label back to 5.
        for (int back = 0; back < 2; back++) {
            click("ky_scan_time");
            bar.setProgress(8);
            if (back == 0) button(DialogInterface.BUTTON_NEGATIVE);
            else d().onBackPressed();
            idle(0);
            assertEquals(5, pi("ky_scan_time"));
            assertEquals("5", value.getText().toString());
        }
    }

    @Test
    public void timeFormatFollowsAndWritesSystem() {
        ContentResolver cr = app.getContentResolver();
        // time_12_24 is the system clock-format setting; row 1 is expected for 24 and row 0 writes
        // 12.
        Settings.System.putString(cr, "time_12_24", "24");
        open();
        click("key_time_format");
        assertEquals(1, d().getListView().getCheckedItemPosition());
        choose(0);
        assertEquals("12", Settings.System.getString(cr, "time_12_24"));
        // Picking a row also closes the dialog.
        assertFalse(d().isShowing());
    }

    @Test
    public void rateSharePrivacySystemLockAndMoreApps() {
        open();
        AppLauncher.initAppInfo(a);
        click("key_rate");
        // Rate must both log an event under the AnalyticsLogger tag and show a dialog with the
        // give_stars message.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").toString().contains("event: clickrate_inactivity"));
        assertTrue(d().isShowing());
        assertEquals(app.getString(R.string.give_stars), shadowOf(d()).getMessage());
        click("key_share");
        // Share starts a chooser, so the share intent itself is read from EXTRA_INTENT. Its text
        // must hold the store link for this package followed by a space.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + app.getPackageName() + " "));
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        click("key_privacy");
        Intent pol = next();
        assertEquals(PolicyActivity.class.getName(), pol.getComponent().getClassName());
        // The started intent is replayed into a real PolicyActivity to check that it shows the
        // privacy_policy text.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, pol).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), ((TextView) content(policy)).getText().toString());
        click("key_disable_sys_lock");
        assertEquals("android.settings.SECURITY_SETTINGS", next().getAction());
        // moreapp lives in the onlineconfig preferences, the file the OnlineConfigAgent stub fills
        // and reads. Writing it directly gives the value a fetched config would, and a plain name
        // leads to a publisher search.
        app.getSharedPreferences("onlineconfig", 0).edit().putString("moreapp", "Maker").commit();
        click("key_moreapps");
        assertEquals("market://search?q=pub:Maker", next().getDataString());
    }

    @Test
    public void openLockPreviewsThenRateDialogAfter2sAndOnResume() {
        open();
        click("key_open_lock");
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), svc.getComponent().getClassName());
        assertTrue(svc.getBooleanExtra("topreview", false));
        // Previewing schedules the rate dialog 2000 ms later: at 1990 ms no dialog exists yet, and
        // 10 ms later it does.
        idle(1990);
        assertNull(d());
        idle(10);
        // Trace: i=0 sees the delayed dialog and i=1 the one the first resume shows. At i=2, d()
        // still returns that dismissed dialog, because the second resume shows none.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2, d().isShowing());
            d().dismiss();
            ctl.pause().resume();
        }
    }

    /**
     * Opens the EditTextPreference dialog, types the text and confirms with OK.
     */
    void edit(String key, String text) {
        click(key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void slidingTextOperatorAndDisplayOperatorReachLock() {
        open();
        edit("key_edit_sliding_text", "Scan me");
        // An empty sliding text must keep the earlier "Scan me", while an empty operator below
        // does replace "Op" with empty.
        edit("key_edit_sliding_text", "");
        assertEquals("Scan me", AppLauncher.getString(app, "slidingText", null));
        edit("key_edit_mobile_operator", "Op");
        edit("key_edit_mobile_operator", "");
        assertEquals("", AppLauncher.getString(app, "operator", null));
        // One click turns the operator display off from its default of on. The preview then hides
        // the operator view as INVISIBLE and shows the saved sliding text.
        click("key_enable_display_operator");
        assertFalse(AppLauncher.getBoolean(app, "key_enable_display_operator", true));
        View v = lock("topreview");
        assertEquals(View.INVISIBLE, v.findViewById(R.id.mobile_operator).getVisibility());
        assertEquals("Scan me", ((TextView) v.findViewById(R.id.slidetextv)).getText().toString());
    }

    @Test
    public void enableLockSoundAndVibrationAreReadByServiceAndScanner() {
        // Any data source gets an empty MediaInfo so players can prepare under Robolectric, and
        // each new player increments players.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mp, s) -> players++);
        open();
        // Round false: the three clicks switch screen lock, sound and vibration off, so the test
        // relies on all three starting on. tolock then adds no window and the preview is used
        // instead. Round true switches them back on, so the lock window appears, a player is made
        // and the vibrator runs for 30 ms.
        for (boolean on : new boolean[]{false, true}) {
            for (String k : "key_enable_screen enable_lock_sound key_vibration".split(" ")) click(k);
            View v = lock("tolock");
            assertEquals(on, v != null);
            v = on ? v : lock("topreview");
            // swipe right to the scanner and hold a finger on it
            ((LockScreenView) v).onPageScrolled(0, 0.3f, 0);
            idle(0);
            // Touch down at (1,1), with down time and event time 0, on the fingerprint view.
            v.findViewById(R.id.fingerprint).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            idle(0);
            assertEquals(on, players > 0);
            assertEquals(on ? 30 : 0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        }
    }
}
