/*
 * Robolectric tests of the ad rules: whether ads are allowed for a given SIM and launcher count,
 * how the featured app list is filtered from config JSON, what AdConfig does with an activity
 * lacking the ad layouts, and where openMoreApps leads. The public static helpers set device state
 * (SIM, launchers, network, installed packages) and are shared with other tests. enableAds gives
 * the smallest input that turns ads on. The ad decision is kept in the __ preferences, so that
 * file is cleared before a new input can count.
 */
package com.garbenex.night;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What updateAdFlag reads: the SIM operator and the launcher activities (the app's own ee is one). */
    public static void adInput(String sim, int launchers) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
        // Registers launchers minus one empty entries for the launcher query; for example, 49
        // registers 48.
        shadowOf(app().getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                new ArrayList<>(Collections.nCopies(launchers - 1, new ResolveInfo())));
    }

    public static void enableAds() {
        // 49 is the smallest accepted count: with a SIM, the flag test shows that 48 fails and 49
        // passes.
        adInput("31026", 49);
        network(true);
    }

    /** Robolectric's default active network is an available mobile one. */
    public static void network(boolean on) {
        // on gives a connected Wi-Fi network; off leaves no active network at all.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static String app(String pkg) {
        // Builds one featured-app entry in the lenient JSON that org.json accepts, with unquoted
        // keys and single-quoted values.
        return "{title:'T',intro:'I',pkg:'" + pkg + "',yes:'Y',no:'N'}";
    }

    @Test
    public void adFlagNeedsSimAndMoreThan48LaunchersAndIsDecidedOnce() {
        // Trace: no SIM gives false, and that result is kept, so a SIM with 60 launchers still
        // gives false until __ is cleared. Then 48 launchers give false and 49 give true, and that
        // true outlives a later empty SIM with one launcher.
        adInput("", 60);
        assertFalse(AppLauncher.isAdEnabled(app()));
        adInput("31026", 60);
        assertFalse(AppLauncher.isAdEnabled(app()));
        app().getSharedPreferences("__", 0).edit().clear().commit();
        adInput("31026", 48);
        assertFalse(AppLauncher.isAdEnabled(app()));
        app().getSharedPreferences("__", 0).edit().clear().commit();
        adInput("31026", 49);
        assertTrue(AppLauncher.isAdEnabled(app()));
        adInput("", 1);
        assertTrue(AppLauncher.isAdEnabled(app()));
    }

    @Test
    public void featuredListSkipsInstalledAndRepeatedAppsAndSurvivesBadJson() {
        enableAds();
        install("com.b");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<Integer> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));
        // app1 is installed and app2 repeats com.a, so both are skipped; app3 is absent and app5
        // lacks fields. Only com.a and com.c are expected, so com.d from app6 is left out as well.
        // showwhennone:1 sets showWhenNone.
        FeaturedAppList.load(activity, "{showwhennone:1,app0:" + app("com.a") + ",app1:" + app("com.b") + ",app2:"
                + app("com.a") + ",app4:" + app("com.c") + ",app5:{title:'T'},app6:" + app("com.d") + "}", handler);
        List<String> pkgs = new ArrayList<>();
        FeaturedAppList.apps.forEach(a -> pkgs.add(a.packageName));
        assertEquals(Arrays.asList("com.a", "com.c"), pkgs);
        assertTrue(FeaturedAppList.showWhenNone && FeaturedAppList.loaded);
        // loaded is cleared by hand so the next load runs again. Bad JSON must leave an empty list
        // yet still mark the list loaded.
        FeaturedAppList.loaded = false;
        FeaturedAppList.load(activity, "not json", handler);
        assertTrue(FeaturedAppList.apps.isEmpty() && FeaturedAppList.loaded);
        // Each load sends message 103 to the handler, and both arrive only when the main looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(103, 103), sent);
    }

    @Test
    public void anActivityWithoutTheAdLayoutsIsOnlyFinished() {
        enableAds();
        // A plain Activity has none of the ad layouts; with ads on, it must be finished whether or
        // not a network is up.
        for (boolean on : new boolean[] {true, false}) {
            network(on);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new AdConfig(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void openMoreAppsFollowsTheConfiguredName() {
        install("com.x");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String developer = "market://search?q=pub:" + AppConfig.appName;
        // Pairs of moreapp value and expected market link. An installed package falls back to the
        // developer search on AppConfig.appName, and an uninstalled package opens its details
        // page. Any other name searches that publisher, and empty falls back to the developer.
        String[] cases = {"com.x", developer, "com.y", "market://details?id=com.y", "Pub", "market://search?q=pub:Pub", "", developer};
        for (int i = 0; i < cases.length; i += 2) {
            app().getSharedPreferences("onlineconfig", 0).edit().putString("moreapp", cases[i]).commit();
            AppLauncher.openMoreApps(activity);
            assertEquals(cases[i + 1], shadowOf(app()).getNextStartedActivity().getDataString());
        }
    }
}
