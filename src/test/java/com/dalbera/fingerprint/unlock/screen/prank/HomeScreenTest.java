/*
 * Robolectric tests for ee. Each test builds it through an ActivityController and moves the paused
 * main looper by exact amounts, so the moment delayed work happens can be pinned down. The tests
 * then check views, queued intents, dialogs, preferences and AnalyticsLogger lines. The shadow
 * application queues started services and activities, and each helper call pops one. A test that
 * ignores a start must still consume it to keep later checks aligned. FeaturedAppList and the
 * onlineconfig.url property are shared static state and are reset around every test.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import static com.garbenex.night.AdRulesTest.app;
import static com.garbenex.night.AdRulesTest.enableAds;
import static com.garbenex.night.AdRulesTest.install;
import static com.garbenex.night.AdRulesTest.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbenex.night.AdConfig;
import com.garbenex.night.AnalyticsLogger;
import com.garbenex.night.AppLauncher;
import com.garbenex.night.FeaturedAppList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The package name the app is expected to run under, used in its preferences file name and its
     * market links.
     */
    private static final String PKG = "com.sampledev.fingerprint.unlock.screen.prank";
    private ActivityController<ee> controller;
    private ee activity;

    @Before
    public void setUp() {
        // FeaturedAppList holds static state, so each test starts from a reset list.
        FeaturedAppList.reset();
        FeaturedAppList.showWhenNone = false;
        // The splash task sleeps 5 real seconds; only the splash test lets it run.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
    }

    @After
    public void tearDown() {
        // This also covers the featured-app test failing before it clears the property itself.
        System.clearProperty("onlineconfig.url");
    }

    /**
     * setup() runs create through visible. The service start ee requests on the way is popped, so
     * tests see only starts that come later.
     */
    private void open() {
        controller = Robolectric.buildActivity(ee.class).setup();
        activity = controller.get();
        shadowOf(app()).getNextStartedService();
    }

    /**
     * Advances the paused looper clock by ms and runs whatever falls due; idle(0) runs only what
     * is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Pops the next started activity, so two calls return two different starts, or null.
     */
    private Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    private SharedPreferences scanPrefs() {
        return app().getSharedPreferences(PKG + "_preferences", 0);
    }

    /**
     * Returns messages under AnalyticsLogger's tag that start with prefix; an empty prefix keeps
     * all of them.
     */
    private List<String> logs(String prefix) {
        List<String> out = new ArrayList<>();
        ShadowLog.getLogsForTag("AnalyticsLogger").forEach(l -> { if (l.msg.startsWith(prefix)) out.add(l.msg); });
        return out;
    }

    @Test
    public void openShowsSplashForFiveSecondsAsksForLockServiceAndBanner() throws Exception {
        enableAds();
        install("com.sampledev.tasergun");
        // Unlike in setUp, the splash task runs on a real thread here, so its five-second sleep
        // passes in wall time.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        long start = System.currentTimeMillis();
        controller = Robolectric.buildActivity(ee.class).create();
        activity = controller.get();
        // After create alone the banner is still hidden; it shows only once the activity has
        // resumed.
        assertEquals(View.GONE, shown(R.id.bannerad));
        controller.start().resume().visible();
        assertFalse(activity.isFinishing());
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, shown(R.id.bannerad));
        // With the package installed above, the icon that opens that package's market page in the
        // buttons test is expected to be hidden.
        assertEquals(View.GONE, shown(R.id.ic_crack_screen));
        assertNotNull(activity.findViewById(R.id.ic_blowfire).getAnimation());
        assertNotNull(activity.findViewById(R.id.ic_liedetector).getAnimation());
        // Polls up to 500 times at 20 ms, about 10 s of real time. Each idle(0) runs what the
        // background thread posted back to the main looper.
        for (int i = 0; i < 500 && shown(R.id.splash) == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.GONE, shown(R.id.splash));
        // 4900 ms allows 100 ms of slack against the five-second sleep.
        assertTrue(System.currentTimeMillis() - start >= 4900);
    }

    @Test
    public void previewStartsLockServiceThenAsksForRating() {
        enableAds();
        open();
        activity.findViewById(R.id.btn_preview).performClick();
        // The click only posts the service start; the start happens on the next looper turn.
        assertNull(shadowOf(app()).getNextStartedService());
        idle(0);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("topreview", false));
        // The rating prompt falls due exactly 2000 ms after the preview starts: there is nothing
        // at 1900 ms and a showing dialog at 2000 ms.
        idle(1900);
        assertNull(dialog());
        idle(100);
        AlertDialog rate = dialog();
        assertTrue(rate.isShowing());
        assertEquals(app().getString(R.string.support), title());
        // The first pause and resume shows a new dialog and the second does not, so the prompt is
        // re-shown only once after leaving the screen.
        controller.pause().resume();
        assertNotSame(rate, rate = dialog());
        controller.pause().resume();
        assertSame(rate, dialog());
    }

    @Test
    public void rateDialogStarsOpenMarketThanksStopsAsking() {
        open();
        network(false);
        // Without a network, showRateDialog refuses and returns false.
        assertFalse(AppLauncher.showRateDialog(activity));
        network(true);
        assertTrue(AppLauncher.showRateDialog(activity));
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the app's own market page and stops later prompts.
        assertEquals("market://details?id=" + PKG, started().getDataString());
        assertFalse(AppLauncher.showRateDialog(activity));
        // Clearing donotshowag re-arms the prompt. The negative button then starts nothing but
        // also stops further prompts.
        AppLauncher.putBoolean(activity, "donotshowag", false);
        assertTrue(AppLauncher.showRateDialog(activity));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started());
        assertFalse(AppLauncher.showRateDialog(activity));
    }

    private TextView scanDialog(String expected) {
        activity.findViewById(R.id.btn_setscancount).performClick();
        TextView count = dialog().findViewById(R.id.slide_value);
        assertEquals(expected, count.getText().toString());
        return count;
    }

    @Test
    public void scanCountDialogStoresOnOkAndRestoresOnCancelOrBack() {
        scanPrefs().edit().putInt("ky_scan_time", 4).commit();
        open();
        TextView count = scanDialog("4");
        SeekBar bar = dialog().findViewById(R.id.sb);
        // The shown count is progress + 1. A stored 4 opens at progress 3, max 9 gives counts 1 to
        // 10, and progress 6 shows 7, which OK stores.
        assertEquals(3, bar.getProgress());
        assertEquals(9, bar.getMax());
        bar.setProgress(6);
        assertEquals("7", count.getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, scanPrefs().getInt("ky_scan_time", 0));
        // Cancel after moving to 2, and back after moving to 1, both leave 7 stored, and the next
        // open shows 7 again.
        scanDialog("7");
        ((SeekBar) dialog().findViewById(R.id.sb)).setProgress(1);
        press(AlertDialog.BUTTON_NEGATIVE);
        scanDialog("7");
        ((SeekBar) dialog().findViewById(R.id.sb)).setProgress(0);
        dialog().onBackPressed();
        idle(0);
        scanDialog("7");
        assertEquals(7, scanPrefs().getInt("ky_scan_time", 0));
    }

    @Test
    public void buttonsOpenSettingsWallpaperAndPromoMarketPages() {
        open();
        // The two arrays pair by index. Explicit intents are compared by class name, market links
        // by data string.
        int[] ids = {R.id.btn_settings, R.id.btn_wallpaper, R.id.ic_blowfire, R.id.ic_crack_screen, R.id.ic_liedetector};
        String[] opened = {SettingsActivity.class.getName(), WallpaperChooser.class.getName(),
                "market://details?id=com.sampledev.sim.card.unlocker", "market://details?id=com.sampledev.tasergun",
                "market://details?id=com.sampledev.freemusic"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            idle(0);
            Intent intent = started();
            assertEquals(opened[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
    }

    @Test
    public void interstitialRunsTheActionOnCloseAtMostTwice() {
        open();
        // On clicks 0 and 1 nothing starts at once, and the start appears only after idle(0)
        // closes the interstitial. On click 2 the start happens immediately and nothing follows,
        // so at most two interstitials are shown.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_settings).performClick();
            assertEquals(i == 2, started() != null);
            idle(0);
            assertEquals(i < 2, started() != null);
        }
    }

    @Test
    public void backShowsExitAdThenLeavingLayoutAndClosesASecondLater() {
        enableAds();
        open();
        // The leaving layout appears on the next looper turn, and the activity finishes exactly
        // 1000 ms later: not at 999 ms, yes at 1000 ms.
        activity.onBackPressed();
        idle(0);
        assertEquals(View.VISIBLE, shown(R.id.leavinglayout));
        idle(999);
        assertFalse(activity.isFinishing());
        idle(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAdsTheLoadingLayoutWaitsForTheInterstitialAtSevenSeconds() {
        enableAds();
        long created = SystemClock.uptimeMillis();
        open();
        assertEquals(View.VISIBLE, shown(R.id.showingAdslayout));
        assertEquals(View.VISIBLE, shown(R.id.splash));
        // setup() itself moves the clock on while it draws; the ad is due 7 s after onCreate.
        idle(created + 6999 - SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, shown(R.id.showingAdslayout));
        idle(1);
        assertEquals(View.INVISIBLE, shown(R.id.showingAdslayout));
        assertEquals(View.GONE, shown(R.id.splash));
    }

    @Test
    public void withoutAdsLayoutAndSplashHideAtOnceAndBackCloses() {
        open();
        // Without enableAds, the loading layout and the splash are already hidden after setup, and
        // back finishes at once without showing the leaving layout.
        assertEquals(View.INVISIBLE, shown(R.id.showingAdslayout));
        assertEquals(View.GONE, shown(R.id.splash));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, shown(R.id.leavinglayout));
    }

    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private void reopen() {
        controller.pause().stop().destroy();
        open();
    }

    @Test
    public void featuredAppDialogFromOnlineConfigOffersEachAppOnce() throws Exception {
        enableAds();
        install("com.f1");
        // Three featured apps, com.f0 to com.f2, with com.f1 installed above. The list goes under
        // the key ff in a JSON file, and the system property gives that file's address as a file
        // URI.
        JSONObject list = new JSONObject().put("showwhennone", 1);
        for (int i = 0; i < 3; i++) {
            list.put("app" + i, new JSONObject().put("title", "T" + i).put("intro", "I" + i).put("pkg", "com.f" + i)
                    .put("yes", "Yes").put("no", "No"));
        }
        File config = File.createTempFile("config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), new JSONObject().put("aa", "x;mmd").put("uv", "7").put("ff", list.toString())
                .toString().getBytes("UTF-8"));
        System.setProperty("onlineconfig.url", config.toURI().toString());
        open();
        // Polls up to 250 times at 20 ms, about 5 s of real time, for the config load and its
        // dialog.
        for (int i = 0; i < 250 && dialog() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Cleared once the first dialog is up, so the later opens in this test work from what the
        // first load kept.
        System.clearProperty("onlineconfig.url");
        assertEquals("T0", title());
        assertEquals("I0", shadowOf(dialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, shown(R.id.showingAdslayout));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.f0", started().getDataString());
        reopen();
        // The second open offers T2 because com.f0 was already offered and com.f1 is installed.
        assertEquals("T2", title());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started());
        reopen();
        // The third open has nothing left to offer. The latest dialog is the dismissed one, and
        // the loading layout stays hidden.
        assertFalse(dialog().isShowing());
        assertEquals(View.INVISIBLE, shown(R.id.showingAdslayout));
        assertEquals(Arrays.asList("open: show_com.f0_7", "open: click_com.f0_7", "open: show_com.f2_7", "open: cancel_com.f2_7"),
                logs("open: "));
    }

    @Test
    public void analyticsWritesEachEventToTheLogAndPauseFlagFollowsTheScreen() {
        open();
        controller.pause();
        assertTrue(AdConfig.adsPaused);
        controller.resume();
        assertFalse(AdConfig.adsPaused);
        AnalyticsLogger.logEvent(activity, "share");
        AppLauncher.logEvent(activity, "open", "x");
        // containsAll ignores order and any other lines under the tag.
        assertTrue(logs("").containsAll(Arrays.asList("resume: ee", "pause: ee", "event: share", "open: x_null")));
    }
}
