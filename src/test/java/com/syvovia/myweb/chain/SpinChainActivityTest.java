/*
 * Tests the link converter. Text containing pasted links is submitted on SpinChainActivity, which
 * starts SpinChainResultActivity with the converted links joined by newlines in a "shortlink"
 * extra. forwardOf follows a short link over real HTTP to check where it leads, and then the
 * result screen is launched with the same intent to check what it shows and what it copies. An
 * empty input is checked to be refused without starting any screen.
 */
package com.syvovia.myweb.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.chain.SpinChainActivity;
import com.syvovia.myweb.activity.chain.SpinChainResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpinChainActivityTest {

    /** Each pasted link comes back as the user's short link on the result screen, which copies them. */
    @Test
    public void linksComeBackShortAndCopy() throws java.io.IOException {
        Harness.loggedIn("chain_user", "secret1");
        SpinChainActivity a = Harness.launch(SpinChainActivity.class);
        ((EditText) a.findViewById(R.id.content_tv)).setText("好物 https://item.taobao.com/item.htm?id=1 和 https://item.jd.com/2.html 快来");
        // The conversion answers after a request, so the started intent is not there at once.
        a.findViewById(R.id.rl_btn_chain).performClick();
        ShadowActivity shadow = shadowOf(a);
        // Peeking waits without consuming the intent, so the get on the next line still returns
        // it.
        Harness.until(() -> shadow.peekNextStartedActivity() != null);
        Intent result = shadow.getNextStartedActivity();
        // Two pasted links give two lines, in input order, so links[1] belongs to the second link.
        String[] links = result.getStringExtra("shortlink").split("\n");
        assertEquals(2, links.length);
        assertEquals(true, links[1].startsWith(Harness.BACKEND.BASE + "s.do?k="));
        // the short link leads through the user's tracked link on to the linked item
        assertEquals("https://item.jd.com/2.html", forwardOf(forwardOf(links[1])));

        SpinChainResultActivity r = Harness.launch(SpinChainResultActivity.class, result);
        // The result screen shows the whole newline-joined extra unchanged.
        assertEquals(result.getStringExtra("shortlink"), ((TextView) r.findViewById(R.id.url_tv)).getText().toString());
        r.findViewById(R.id.copy_tv).performClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // The clipboard must hold the same text that the screen showed.
        ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result.getStringExtra("shortlink"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Where a forwarding page sends the browser. */
    private static String forwardOf(String link) throws java.io.IOException {
        // Makes a real HTTP request to the link and reads the whole page as UTF-8.
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return page.substring(page.indexOf("url=") + 4, page.indexOf('"', page.indexOf("url=")));
        }
    }

    /** An empty link is refused before any request ("链接不能为空!"). */
    @Test
    public void emptyLinkIsRefused() {
        Harness.loggedIn("chain_empty", "secret1");
        SpinChainActivity a = Harness.launch(SpinChainActivity.class);
        // The field is left empty on purpose.
        a.findViewById(R.id.rl_btn_chain).performClick();
        assertEquals("链接不能为空!", ShadowToast.getTextOfLatestToast());
        // A null result shows that no screen was started, so the empty input never reached a
        // request.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
