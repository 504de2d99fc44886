/*
 * Opens VideoProdDetailActivity for pid 30 and checks the loaded title, price and cashback. It
 * then taps play and checks that the backend's play count for the video rises by exactly one.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syvovia.myweb.activity.video.VideoProdDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoProdDetailActivityTest {

    /** The video product shows its offer; play starts the video and counts the play at the server. */
    @Test
    public void videoDetailShowsOfferAndPlays() {
        VideoProdDetailActivity a = Harness.launch(VideoProdDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoProdDetailActivity.class).putExtra("pid", "30"));
        Harness.until(() -> ProdDetailActivityTest.text(a, R.id.tbpname).equals("运动相机（视频）"));
        assertEquals("￥15.9", ProdDetailActivityTest.text(a, R.id.price));
        assertEquals("0.8", ProdDetailActivityTest.text(a, R.id.cashback));
        // The count is read before the tap, so the check holds however often earlier tests played;
        // the video is counted under 500030, not under the pid given to the activity.
        int plays = Harness.BACKEND.home.plays("500030");
        a.findViewById(R.id.videoPlayImg).performClick();
        Harness.until(() -> Harness.BACKEND.home.plays("500030") == plays + 1);
    }
}
