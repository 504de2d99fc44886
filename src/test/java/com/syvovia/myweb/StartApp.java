/*
 * Runs the app's start path in one Robolectric test, with native graphics and a fixed 360 by 640
 * dp screen, so the home screen can be drawn to a real bitmap. Time on the launch screen is moved
 * by idling the main looper in virtual time. While Main fills its home tab, the test polls in real
 * time.
 */
package com.syvovia.myweb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syvovia.myweb.activity.LaunchAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (README: mvn -q test -Dtest=StartApp): starts the backend replacement, launches the app through its
 * launcher intent, follows the start-up ad to Main, prints the texts the home tab shows and writes a PNG of it to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // Reading the field forces Harness to initialise, so its backend is set up before the
        // launcher intent is resolved.
        Harness.BACKEND.getClass();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LaunchAdActivity launch = Robolectric.buildActivity(LaunchAdActivity.class, launcher).setup().get();
        // 1600 ms of looper time lets the launch screen's delayed steps run before the test checks
        // for an ad or a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Either a started activity or a tag on adpage counts as ready.
        Harness.until(() -> shadowOf(launch).peekNextStartedActivity() != null || launch.findViewById(R.id.adpage).getTag() != null);
        // Six more seconds of looper time let the ad run out, so the next activity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(launch).getNextStartedActivity();
        android.app.Activity main = Robolectric.buildActivity(next.getComponent().getClassName().equals(com.syvovia.myweb.activity.Main.class.getName())
                ? com.syvovia.myweb.activity.Main.class : null, next).setup().get();
        // The loop idles every 20 ms for at most ten seconds of wall-clock time and stops early
        // once the decor view shows 20 texts or the thread is interrupted; the run goes on either
        // way.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Harness.texts(main.getWindow().getDecorView()).size() < 20) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        for (String t : Harness.texts(main.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/start.png");
        // mkdirs creates target/screens when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
