/*
 * Robolectric tests of the account screen. They cover the avatar taken through the app's camera
 * file provider, then cropped and uploaded, a sex picked on its own screen and saved on leaving
 * it, and a birthday set with wheels. AccountSteps.user sets up a logged-in account.
 * AccountSteps.profile replaces the cached user, so values read after it come from the account,
 * not the old cache.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.syvovia.myweb.activity.myaccount.EditSexActivity;
import com.syvovia.myweb.activity.myaccount.MyAccountActivity;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /** A photo taken with the camera (into the app's content:// address), cropped, is uploaded; its new URL comes back and the picture shows. */
    @Test
    public void avatarUploadsAndShows() throws IOException {
        AccountSteps.user("avatar_user", null, null);
        // External storage is marked mounted so that the camera path is offered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyAccountActivity a = Harness.launch(MyAccountActivity.class);
        a.findViewById(R.id.rl_change_myhead).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(out.toString().startsWith("content://com.syvovia.myweb.fileprovider/pictures/"));
        // The file behind the content URI is its last path segment in the external pictures
        // directory; writing 3 bytes there stands for the camera's shot.
        File shot = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        Files.write(shot.toPath(), new byte[3]);
        try (Cursor served = a.getContentResolver().query(out, null, null, null, null)) {
            served.moveToFirst();
            // A size of 3 read back through the resolver shows the provider maps the URI to that
            // file.
            assertEquals(3, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The camera returns no data; the photo is in the file, so the screen goes on to crop that
        // same URI.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(out, crop.getData());
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The crop returns a 40 x 40 bitmap in the "data" extra, and that bitmap is what gets
        // uploaded.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The upload is asynchronous; headimage changes from "" once the new URL comes back.
        Harness.until(() -> !"".equals(AppApplication.userInfo.headimage));
        String url = AppApplication.userInfo.headimage;
        assertTrue(url.startsWith(ConstanValue.URL));
        // A width of 40 shows the cropped bitmap itself is displayed.
        assertEquals(40, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.headicon)).getDrawable()).getBitmap().getWidth());
        AccountSteps.profile();
        assertEquals(url, AppApplication.userInfo.headimage);
        a.onBackPressed();
        // Leaving hands back result code 666 with the saved picture's path.
        assertEquals(666, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getStringExtra("headImgFilePath").isEmpty());
    }

    /** A new sex is saved on leaving the sex screen; the row, the cached user and the account change; the sex screen opens on it again. */
    @Test
    public void sexSavedOnLeaving() {
        AccountSteps.user("sex_user", null, null);
        MyAccountActivity a = Harness.launch(MyAccountActivity.class);
        AccountSteps.profile(); // the cached user is replaced, as the security screen's e-mail row does
        a.findViewById(R.id.my_sex).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditSexActivity s = Harness.launch(EditSexActivity.class, edit);
        s.findViewById(R.id.female).performClick();
        s.onBackPressed();
        // The save runs on back and is asynchronous, so the test waits until the sex screen
        // finishes.
        Harness.until(s::isFinishing);
        assertEquals("女", AppApplication.userInfo.sex);
        // Both activities were launched separately, so the sex screen's result is handed to the
        // account screen by hand.
        shadowOf(a).receiveResult(edit, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("女", AccountSteps.text(a.findViewById(R.id.my_sex), R.id.item_text));
        AccountSteps.profile();
        assertEquals("女", AppApplication.userInfo.sex);
        a.findViewById(R.id.my_sex).performClick();
        // Reopening passes the saved sex back in, with 1 for 女.
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("sex", -1));
    }

    /** The date picked in the birthday dialog is saved as y-M-d; the row and the account change. */
    @Test
    public void birthdaySaved() {
        AccountSteps.user("birthday_user", null, null);
        MyAccountActivity a = Harness.launch(MyAccountActivity.class);
        a.findViewById(R.id.my_brithdate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wv_year)).setCurrentItem(90);
        ((WheelView) d.findViewById(R.id.wv_month)).setCurrentItem(4);
        ((WheelView) d.findViewById(R.id.wv_day)).setCurrentItem(11);
        // The wheels are zero-based: year item 90 is 1990, month item 4 is May and day item 11 is
        // the 12th, giving 1990-5-12.
        d.findViewById(R.id.confirm).performClick();
        // Saved as y-M-d without zero padding, e.g. 1990-5-12 rather than 1990-05-12.
        Harness.until(() -> "1990-5-12".equals(AccountSteps.text(a.findViewById(R.id.my_brithdate), R.id.item_text)));
        AccountSteps.profile();
        assertEquals("1990-5-12", AppApplication.userInfo.birthday);
    }
}
