/*
 * Tests the invite screen reached from the sign-in record screen. The invite link, built from the
 * uid, must show on screen and become the target URL of the share that goes out. sharePanel() taps
 * share and returns the grid from the latest popup window.
 */
package com.syvovia.myweb.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.activity.sign.SignRecordActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    /**
     * Taps share, then takes the gv_share grid from the popup window that the tap opened most
     * recently.
     */
    private static GridView sharePanel(InviteFriendsActivity a) {
        a.findViewById(R.id.share).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
    }

    /** From the sign-in record: the user's invite link shows and goes out through the share panel. */
    @Test
    public void inviteLinkIsShared() {
        String uid = Harness.loggedIn("inviter", "secret1");
        SignRecordActivity record = Harness.launch(SignRecordActivity.class);
        record.findViewById(R.id.rl_invite).performClick();
        // Launches the invite screen from the intent the record screen recorded.
        InviteFriendsActivity a = Harness.launch(InviteFriendsActivity.class, shadowOf(record).getNextStartedActivity());
        String link = Harness.BACKEND.BASE + "mweb/html/invite.html?uid=" + uid;
        assertEquals(link, ((TextView) a.findViewById(R.id.inviteLink)).getText().toString());
        // Clicks the third share item (position 2, id 2), passing no item view.
        sharePanel(a).performItemClick(null, 2, 2);
        assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());
        // UMSocialService.lastShare holds the content of the last share sent.
        assertEquals(link, UMSocialService.lastShare.content.getTargetUrl());
    }
}
