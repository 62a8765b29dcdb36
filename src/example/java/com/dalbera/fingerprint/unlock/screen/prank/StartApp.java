/*
 * Drives one start of the app in Robolectric and captures the resulting screen. The steps run in a
 * fixed order. First the activity is set up, and the service is created from the start request the
 * shadow application recorded. Then the test waits in real time and looper time until the splash
 * hides, and runs eight more seconds of looper time. Last, it dumps the view tree as text and
 * draws it into a PNG.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: launches ee as the launcher would, creates the
 * LockScreenService it asks for, waits out the splash, then prints the screen's views and saves a
 * picture of it to target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ee.class);
        ee activity = Robolectric.buildActivity(ee.class, launch).setup().get();

        // Robolectric only records startService; the host creates the service it names.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);

        // The splash task sleeps 5 s on a background thread, then hides the splash.
        View splash = activity.findViewById(R.id.splash);
        // Each pass gives the real thread 100 ms of wall time and moves the paused main looper 100
        // ms, so work that thread posted back runs. At most 100 passes cap the wait at about 10 s.
        for (int i = 0; i < 100 && splash.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Delayed main-thread work posted within these eight seconds runs before the screen is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        View decor = activity.getWindow().getDecorView();
        print(decor, "");

        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY specs and laying out at the origin gives the decor the display's
        // pixel size, which matches the bitmap it is drawn into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved the screen to target/start.png");
    }

    /**
     * Depth-first dump. An invisible or gone view is skipped along with its whole subtree. Every
     * other view prints its indent, simple class name, resource entry name (or - for a
     * non-positive id) and, for a TextView, its quoted text. Each level adds two spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
