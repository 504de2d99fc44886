package com.syvovia.myweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.activity.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Helpers of the cash tests: a user of the backend, the My tab, the screens it opens, the dialog shown. */
final class Cash {

    private Cash() {
    }

    /** A logged-in user with a bound phone and real name; returns the uid. */
    static String user(String name) {
        String uid = Harness.loggedIn(name, "pw123456");
        Harness.BACKEND.money.identity(uid, "139" + uid.substring(uid.length() - 4) + "0000", "张三");
        return uid;
    }

    /** Main's My tab, once the user's overview has loaded; then a tap on the row with this id; returns the screen it opens. */
    static Intent tapOnMyTab(int row) {
        Activity main = Harness.launch(Main.class);
        RadioGroup tabs = main.findViewById(R.id.bottomBar);
        tabs.getChildAt(4).performClick();
        Harness.until(() -> AppApplication.userInfo != null && AppApplication.uid.equals(AppApplication.userInfo.id));
        main.findViewById(row).performClick();
        Intent[] next = new Intent[1];
        Harness.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen an intent names, as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started, waiting for the backend's answer. */
    static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        Harness.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the row that shows this text in an open list, the popup lists included. */
    static void pick(String text) {
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Cash.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        for (View root : ReflectionHelpers.<List<View>>getField(windows, "mViews")) {
            if (pick(root, text)) {
                return;
            }
        }
        throw new AssertionError("no list shows " + text);
    }

    private static boolean pick(View v, String text) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                    return list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pick(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** All the texts of the latest dialog, or "" when none is showing. */
    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
