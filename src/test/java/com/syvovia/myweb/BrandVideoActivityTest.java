/*
 * Robolectric test that opens the brand video page for brand id "31" and checks that tapping a
 * product's image counts one play of its video in the backend.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvovia.myweb.activity.video.BrandVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandVideoActivityTest {

    /** The brand video page (Main's pv link) lists the brand's video products; a tap plays that product's video. */
    @Test
    public void productTapSwitchesTheVideo() {
        BrandVideoActivity a = Harness.launch(BrandVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandVideoActivity.class).putExtra("id", "31"));
        Harness.until(() -> ProdDetailActivityTest.text(a, R.id.title).equals("轻氧运动"));
        ListView videos = a.findViewById(R.id.lv_video);
        // populateItems makes the ListView build its rows without a full layout pass, so
        // getChildCount and getChildAt see the two products.
        shadowOf(videos).populateItems();
        assertEquals(2, videos.getChildCount());
        // The play count for "500102" is read before the tap, so the wait checks an increase of
        // exactly one.
        int plays = Harness.BACKEND.home.plays("500102");
        videos.getChildAt(1).findViewById(R.id.rl_img).performClick();
        Harness.until(() -> Harness.BACKEND.home.plays("500102") == plays + 1);
    }
}
