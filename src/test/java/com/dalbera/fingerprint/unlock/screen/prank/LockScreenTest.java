/*
 * Robolectric tests that drive LockScreenService from outside. They send screen, battery, wifi and
 * phone-state broadcasts, call start commands with boolean extras and edit preferences. They then
 * read the lock view, the window manager's view list, and the vibrator, keyguard and media player
 * shadows. Nothing is drawn, so time moves only through idle on the paused main looper, and
 * ViewPager scrolls and the scan line animation are stepped by hand. Settings the lock reads when
 * it inflates are changed before relock, which puts up a fresh view.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import static android.telephony.TelephonyManager.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.media.MediaPlayer;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.view.animation.*;
import android.widget.*;
import com.garbenex.night.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.SystemWallpaper.class)
public class LockScreenTest {
    // Robolectric's own WallpaperManager shadow cannot load on SDK 35 (NoClassDefFoundError).
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        @Implementation
        protected Drawable getDrawable() { return new ColorDrawable(0xFF123456); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    /**
     * Every MediaPlayer created during a test, recorded by the create listener so playing() can
     * inspect them.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private LockScreenService service;

    @Before
    public void setUp() {
        // The monitors are JVM-wide singletons and outlive each test's application.
        BatteryStatusMonitor.getInstance().registered = false;
        WifiMonitor.getInstance().registered = false;
        PhoneStateMonitor.getInstance().listening = false;
        // Every data source reports a 5000 ms duration and no preparation delay, so players can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // The service is created but not started; tests reach it through broadcasts and direct
        // onStartCommand calls.
        service = Robolectric.buildService(LockScreenService.class).create().get();
    }

    private SharedPreferences.Editor prefs() {
        // The same file and mode WallpaperChooser writes. It holds the wallpaper, scan count,
        // sound, vibration and key_enable_screen settings.
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit();
    }

    /**
     * A separate file for the operator, slidingText and several enable switches. SlidingText reads
     * slidingText through AppLauncher, so AppLauncher's values come from here.
     */
    private SharedPreferences.Editor launcher() { return app.getSharedPreferences("__", 0).edit(); }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * 40 frames of 16 ms, 640 ms in all, each followed by computeScroll, so the pager's scroller
     * advances although nothing is drawn.
     */
    private static void frames(View pager) { for (int i = 0; i < 40; i++) { idle(16); pager.computeScroll(); } }

    /**
     * idle(0) delivers the broadcast to the registered receivers.
     */
    private void send(Intent intent) { app.sendBroadcast(intent); idle(0); }

    private void wake() { send(new Intent(Intent.ACTION_SCREEN_ON)); }

    /**
     * Returns the service's current view, which is the same object when a lock is already shown.
     */
    private LockScreenView lock() { send(new Intent(Intent.ACTION_SCREEN_OFF)); return service.lockScreenView; }

    private void start(String extra) { service.onStartCommand(new Intent().putExtra(extra, true), 0, 1); idle(0); }

    private void call(int state) { shadowOf(tm).setCallState(state); send(new Intent(ACTION_PHONE_STATE_CHANGED)); }

    /**
     * A ringing call takes the shown lock off, the idle state ends the call, and screen off then
     * inflates a new view, so settings changed before this take effect.
     */
    private LockScreenView relock() { call(CALL_STATE_RINGING); call(CALL_STATE_IDLE); return lock(); }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private <T extends View> T find(int id) { return service.lockScreenView.findViewById(id); }

    private int vis(int id) { return find(id).getVisibility(); }

    private String text(int id) { return ((TextView) find(id)).getText().toString(); }

    private int shown(int id) { return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId(); }

    private Drawable background() { return find(R.id.wallpaperbg).getBackground(); }

    /**
     * The cast fails for the system ColorDrawable, so the fallback case reads background()
     * directly.
     */
    private int wallpaper() { return shadowOf(((BitmapDrawable) background()).getBitmap()).getCreatedFromResId(); }

    private int highlight() {
        SpannableString s = new SpannableString(service.lockScreenView.slidingText.getText());
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        return spans.length == 0 ? -1 : s.getSpanStart(spans[0]);
    }

    /**
     * 300 ms covers two 150 ms ticks of SlidingText: a running highlight moves on, while a stopped
     * one keeps the same start.
     */
    private boolean sliding() { int before = highlight(); idle(300); return highlight() != before; }

    private boolean keyguardOn() { return shadowOf(keyguard.newKeyguardLock("t")).isEnabled(); }

    private long vibrated() { return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds(); }

    /**
     * Scale 100 makes level a percentage, so level 80 shows 80%.
     */
    private Intent battery(int status, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * state decides whether wifi counts as connected, and level sets the signal: in these tests 1f
     * shows wifi_3 and 0f shows wifi_1.
     */
    private void wifi(NetworkInfo.State state, float level) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        ShadowWifiManager.setSignalLevelInPercent(level); // the host's calculateSignalLevel ignores the RSSI
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    }

    private boolean playing(int raw) {
        for (MediaPlayer p : players)
            if (shadowOf(p).getSourceResId() == raw && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    private View press() {
        View fp = find(R.id.fingerprint);
        fp.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(0);
        return fp;
    }

    private void release(View fp, int ticks) {
        // Holds until half-way through the ticks-th second: 1 tick releases at 500 ms, 2 at 1500
        // ms and 3 at 2500 ms, never on a whole-second boundary.
        idle((ticks - 1) * 1000 + 500);
        // The host draws no frames, so the scan line's animation is stepped once by hand.
        find(R.id.scanline_view).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        fp.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
    }

    @Test
    public void screenOffShowsTheLockScreenAndScreenOnWakesIt() {
        assertTrue(windows().isEmpty());
        LockScreenView view = lock();
        assertEquals(Collections.singletonList(view), windows());
        // Screen on starts the text and leaves the keyguard lock enabled.
        assertFalse(sliding());
        wake();
        assertTrue(sliding());
        assertTrue(keyguardOn());
        // Dragging the first page by 0.3 opens the scanner.
        view.onPageScrolled(0, 0.3f, 100);
        // A second screen off while the lock is shown keeps the same view, but resets it to the
        // pager on page 1 and stops the text again.
        assertSame(view, lock());
        assertEquals(GONE, vis(R.id.scanview));
        assertEquals(VISIBLE, vis(R.id.pager));
        assertEquals(1, ((ViewPager) find(R.id.pager)).getCurrentItem());
        assertFalse(sliding());
        // With restricted input mode reported, waking disables the keyguard lock; with
        // key_enable_screen off, waking leaves it enabled.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        wake();
        assertTrue(sliding());
        assertFalse(keyguardOn());
        prefs().putBoolean("key_enable_screen", false).commit();
        wake();
        assertTrue(keyguardOn());
    }

    @Test
    public void mainPageShowsStatusSlidingTextAndTheTipOnFirstLockOnly() {
        // The operator and text come from the launcher file. The battery state is sticky, so the
        // lock reads it as it comes up.
        launcher().putString("operator", "Op X").putString("slidingText", "Slide to scan").commit();
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80));
        wifi(NetworkInfo.State.CONNECTED, 1f);
        lock();
        wake();
        assertEquals("80%", text(R.id.bat_value));
        assertEquals(R.drawable.bat_4, shown(R.id.bat));
        assertEquals(VISIBLE, vis(R.id.wifi));
        assertEquals(R.drawable.wifi_3, shown(R.id.wifi));
        assertEquals("Op X", text(R.id.mobile_operator));
        assertEquals("Slide to scan", text(R.id.slidetextv));
        assertTrue(sliding());
        // With no key_app_select_photo stored, the first bundled wallpaper is used.
        assertEquals(R.drawable.wallpaper1, wallpaper());
        // The tip shows, animated, on the first lock only; a relocked view hides it.
        assertEquals(VISIBLE, vis(R.id.tips1));
        assertNotNull(find(R.id.tips1).getAnimation());
        relock();
        assertEquals(GONE, vis(R.id.tips1));
    }

    @Test
    public void batteryIconFollowsChargingAndLevelThresholds() {
        lock();
        // Each row is status, level and expected icon. The rows straddle the boundaries 76/75,
        // 51/50 and 26/25, so bat_4 is above 75, bat_3 is 51 to 75, bat_2 is 26 to 50 and bat_1 is
        // 25 or less. Charging shows bat_charging even at 10.
        int[][] cases = {{BatteryManager.BATTERY_STATUS_CHARGING, 10, R.drawable.bat_charging},
                {3, 76, R.drawable.bat_4}, {3, 75, R.drawable.bat_3}, {3, 51, R.drawable.bat_3},
                {3, 50, R.drawable.bat_2}, {3, 26, R.drawable.bat_2}, {3, 25, R.drawable.bat_1}};
        for (int[] c : cases) {
            send(battery(c[0], c[1]));
            assertEquals(c[1] + "%", text(R.id.bat_value));
            assertEquals(c[2], shown(R.id.bat));
        }
    }

    @Test
    public void statusBarTracksWifiAndFallsBackToOrHidesTheOperator() {
        // With no operator in the launcher file, the network operator name is shown.
        shadowOf(tm).setNetworkOperatorName("Net Op");
        lock();
        assertEquals("Net Op", text(R.id.mobile_operator));
        wifi(NetworkInfo.State.CONNECTED, 0f);
        assertEquals(VISIBLE, vis(R.id.wifi));
        assertEquals(R.drawable.wifi_1, shown(R.id.wifi));
        wifi(NetworkInfo.State.DISCONNECTED, 1f);
        assertEquals(INVISIBLE, vis(R.id.wifi));
        launcher().putBoolean("key_enable_display_operator", false).commit();
        relock();
        assertEquals(INVISIBLE, vis(R.id.mobile_operator));
    }

    @Test
    public void wallpaperIsTheGalleryPhotoElseBundledElseSystem() throws Exception {
        // A stored 10 shows wallpaper10, following WallpaperChooser's one-based numbering; a
        // stored 0 falls back to the system wallpaper.
        prefs().putInt("key_app_select_photo", 10).commit();
        lock();
        assertEquals(R.drawable.wallpaper10, wallpaper());
        prefs().putInt("key_app_select_photo", 0).commit();
        relock();
        assertEquals(0xFF123456, ((ColorDrawable) background()).getColor());
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        // A gallery URI to a missing file fails to load, so bundled wallpaper 10 is shown instead;
        // a readable 7 by 3 PNG then wins, checked by its width.
        prefs().putInt("key_app_select_photo", 10).putString("key_gallery_select_photo", Uri.fromFile(new File(photo + ".none")).toString()).commit();
        relock();
        assertEquals(R.drawable.wallpaper10, wallpaper());
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
        prefs().putString("key_gallery_select_photo", Uri.fromFile(photo).toString()).commit();
        relock();
        assertEquals(7, ((BitmapDrawable) background()).getBitmap().getWidth());
    }

    @Test
    public void swipeOpensTheScannerWithTipsAndBackReturns() {
        prefs().putInt("ky_scan_time", 3).commit();
        lock();
        ViewPager pager = find(R.id.pager);
        pager.setCurrentItem(0); // the window is laid out at the screen's size: swipe towards the blank page
        frames(pager);
        assertEquals(VISIBLE, vis(R.id.scanview));
        assertEquals(GONE, vis(R.id.pager));
        assertEquals(app.getString(R.string.pressunlock, 3), text(R.id.friendlytips));
        assertTrue(((AnimationDrawable) ((ImageView) find(R.id.tip2)).getDrawable()).isRunning());
        find(R.id.dont_show_tips).performClick();
        find(R.id.back).performClick();
        frames(pager);
        assertEquals(GONE, vis(R.id.scanview));
        assertEquals(VISIBLE, vis(R.id.pager));
        assertEquals(1, pager.getCurrentItem());
        // With key_enable_finger_lock off, the scanner's tips are all gone, and scrolling off the
        // main page removes the window outright instead of opening the scanner.
        launcher().putBoolean("key_enable_finger_lock", false).commit();
        relock();
        for (int id : new int[] {R.id.friendlytips, R.id.dont_show_tips, R.id.tip2})
            assertEquals(GONE, vis(id));
        service.lockScreenView.onPageScrolled(0, 0.3f, 100);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void holdingForTheStoredCountUnlocks() {
        prefs().putInt("ky_scan_time", 2).commit();
        LockScreenView view = lock();
        view.onPageScrolled(0, 0.3f, 100);
        idle(0);
        View fp = press();
        // Pressing shows the scan line, vibrates for 30 ms and plays scanone.
        assertEquals(VISIBLE, vis(R.id.scanline_view));
        assertEquals(30, vibrated());
        assertTrue(playing(R.raw.scanone));
        // A 1500 ms hold matches the stored count of 2: phoneunlocked shows, access plays, and the
        // window goes 1000 ms later.
        release(fp, 2);
        assertEquals(app.getString(R.string.phoneunlocked), text(R.id.warn));
        assertTrue(playing(R.raw.access));
        idle(1000);
        assertTrue(windows().isEmpty());
        prefs().putInt("ky_scan_time", 3).commit();
        // The next lock is a new view, which reads the new count of 3.
        assertNotSame(view, lock());
        assertEquals(app.getString(R.string.pressunlock, 3), text(R.id.friendlytips));
    }

    @Test
    public void anyOtherScanCountIsDeniedAndTheLockStays() {
        prefs().putInt("ky_scan_time", 2).putBoolean("key_vibration", false).putBoolean("enable_lock_sound", false).commit();
        lock().onPageScrolled(0, 0.3f, 100);
        idle(0);
        // Releasing at 500 ms or 2500 ms misses a count of 2. Each time phonelocked shows, the
        // normal warn text returns a second later, and the window stays. With vibration and sound
        // off, nothing vibrates and no player is created.
        for (int ticks : new int[] {1, 3}) {
            release(press(), ticks);
            assertEquals(app.getString(R.string.phonelocked), text(R.id.warn));
            idle(1000);
            assertEquals(app.getString(R.string.warn), text(R.id.warn));
            assertEquals(VISIBLE, vis(R.id.warn));
            assertEquals(1, windows().size());
        }
        assertEquals(0, vibrated());
        assertTrue(players.isEmpty());
        release(press(), 2);
        idle(1000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void removingTheTaskAndThenDestroyingRestartsTheService() {
        // Each of the two calls asks for the service to start again, so two start requests are
        // queued.
        service.onTaskRemoved(new Intent());
        service.onDestroy();
        for (int i = 0; i < 2; i++) {
            assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void callTakesTheLockScreenOff() {
        lock();
        // With key_enable_home_lock off, a ringing call leaves the lock up. Removing the key
        // restores the default: the idle state then keeps the lock, and the next ringing call
        // takes it off.
        launcher().putBoolean("key_enable_home_lock", false).commit();
        call(CALL_STATE_RINGING);
        assertEquals(1, windows().size());
        launcher().remove("key_enable_home_lock").commit();
        call(CALL_STATE_IDLE);
        assertEquals(1, windows().size());
        call(CALL_STATE_RINGING);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void callSuppressesEveryLockWhileTheSettingYieldsOnlyToPreview() {
        // During a call, neither screen off nor a preview start puts a window up; once the call is
        // idle, tolock shows the lock.
        shadowOf(tm).setCallState(CALL_STATE_OFFHOOK);
        lock();
        start("topreview");
        assertTrue(windows().isEmpty());
        shadowOf(tm).setCallState(CALL_STATE_IDLE);
        start("tolock");
        assertEquals(1, windows().size());
        // With key_enable_screen off, screen off and tolock no longer lock, but topreview still
        // shows the lock.
        prefs().putBoolean("key_enable_screen", false).commit();
        relock();
        start("tolock");
        assertTrue(windows().isEmpty());
        start("topreview");
        assertEquals(1, windows().size());
    }
}
