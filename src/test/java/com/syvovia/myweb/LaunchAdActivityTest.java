/*
 * Robolectric tests of the start-up ad screen. Each test launches it through Harness and advances
 * the main looper by 1.6 s of fake time so the screen's delayed work runs. Harness.until then
 * waits for the outcome. One test checks that a loaded ad shows its skip button and that a tap
 * starts Main carrying the ad. The other two check that with no network, or with no ad in the
 * shared backend's catalogue, the screen finishes and starts Main with nothing bound.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.syvovia.myweb.activity.LaunchAdActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdActivityTest {

    /** The start-up ad shows with its skip button; a tap goes on to Main, which opens the ad's page. */
    @Test
    public void adShowsAndTapOpensItsPage() {
        LaunchAdActivity a = Harness.launch(LaunchAdActivity.class);
        // Runs every main-looper task due within 1600 ms of fake time, so work the screen posts
        // with a delay has fired before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // A non-null tag on the ad view is the sign used here that an ad has been bound to it.
        Harness.until(() -> a.findViewById(R.id.adpage).getTag() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.skip).getVisibility());
        a.findViewById(R.id.adpage).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromLaunchAdToWebView", false));
        assertEquals(ConstanValue.URL + "mweb/html/hd/startup.html", ((Ad) main.getSerializableExtra("ad")).source);
    }

    private static void goesStraightToMain(LaunchAdActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Harness.until(() -> a.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A tag still null proves no ad was bound before the screen moved on.
        assertEquals(null, a.findViewById(R.id.adpage).getTag());
    }

    /** With no network the start goes straight on to Main. */
    @Test
    public void noNetworkGoesStraightOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the connectivity check reports offline before any ad is
        // fetched.
        shadowOf(cm).setActiveNetworkInfo(null);
        goesStraightToMain(Harness.launch(LaunchAdActivity.class));
    }

    /** When the backend has no start-up ad the start goes straight on to Main. */
    @Test
    public void noAdGoesStraightOn() {
        // Harness.BACKEND is shared by all tests, so the removed entry is kept to be put back.
        JsonElement ad = Harness.BACKEND.catalogue.remove("startupAd");
        try {
            goesStraightToMain(Harness.launch(LaunchAdActivity.class));
        } finally {
            // Restoring in finally keeps the start-up ad for later tests even when the assertions
            // above fail.
            Harness.BACKEND.catalogue.add("startupAd", ad);
        }
    }
}
