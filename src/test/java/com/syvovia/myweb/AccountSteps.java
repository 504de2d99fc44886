package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovia.myweb.activity.myaccount.AccountSecurityActivity;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Steps the profile and security tests share. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** A new user, logged in (with a bound phone and a confirmed e-mail where given), whose profile the My tab has loaded. */
    static String user(String name, String mobile, String email) {
        String uid = Harness.loggedIn(name, "secret1");
        Harness.BACKEND.security.bindContacts(uid, mobile, email);
        profile();
        return uid;
    }

    /** Loads the profile (pcUserSetting.do) into AppApplication.userInfo, as the My tab does before it opens the account. */
    static void profile() {
        Map<String, String> p = new HashMap<>();
        p.put("uid", AppApplication.uid);
        p.put("code", CommonUtil.getCode(AppApplication.safe));
        try (InputStream in = new URL(CommonUtil.getGetUrl("pcUserSetting.do", p)).openStream()) {
            AppApplication.userInfo = GsonTools.changeGsonToBean(new String(in.readAllBytes(), StandardCharsets.UTF_8), UserInfo.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The security overview (My tab -> account -> 账户安全) once its rows have come. */
    static AccountSecurityActivity overview() {
        AccountSecurityActivity a = Harness.launch(AccountSecurityActivity.class);
        Harness.until(() -> a.findViewById(R.id.fl_item).getVisibility() == View.VISIBLE);
        return a;
    }

    static String title(Activity a, int row) {
        return text(a.findViewById(row), R.id.item_title);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen this one starts (waiting for it), launched with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Harness.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Harness.launch(screen, i);
    }

    /** Asks for a code (获取验证码 / 发送邮件验证码) and types the one the SMS or mail gateway delivered to this address. */
    static void code(Activity a, String to) {
        String before = Harness.BACKEND.lastCode(to);
        a.findViewById(R.id.innerButton).performClick();
        Harness.until(() -> Harness.BACKEND.lastCode(to) != null && !Harness.BACKEND.lastCode(to).equals(before));
        type(a, R.id.innerEditText, Harness.BACKEND.lastCode(to));
    }

    /** Picks a photo for this row: picture dialog, gallery, then the crop's result. */
    static void photo(Activity a, View row) {
        row.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }
}
