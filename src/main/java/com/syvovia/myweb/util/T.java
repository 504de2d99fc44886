/*
 * Static helpers that show Android toasts, all gated by the public isShow switch: when it is false
 * every method returns without showing anything. Otherwise each builds a toast from text or a
 * string resource id. The CharSequence and int short variants, the CharSequence long variant and
 * the two fixed error messages center the toast; the int long variant and both show overloads keep
 * the platform's default position.
 */
package com.syvovia.myweb.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class T {

    /**
     * Throwing keeps the class static-only, so even a reflective call to this private constructor
     * fails.
     */
    private T() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Toast 是否显示
     */
    public static boolean isShow = true;

    /**
     * Short Toast
     */
    public static void showShort(Context context, CharSequence message) {
        if (isShow){
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows a fixed message saying the network is unavailable and asking the user to check network
     * settings.
     */
    public static void showShortNetError(Context context) {
        if (isShow){
            Toast toast = Toast.makeText(context, "当前网络不可用，请检查网络设置！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows a fixed message saying the data was abnormal and asking the user to retry later.
     */
    public static void showShortServerError(Context context) {
        if (isShow){
            Toast toast = Toast.makeText(context, "数据异常，请稍后重试~", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Short Toast
     */
    public static void showShort(Context context, int message) {
        if (isShow){
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Long Toast
     */
    public static void showLong(Context context, CharSequence message) {
        if (isShow){
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Long Toast
     */
    public static void showLong(Context context, int message) {
        // Unlike the other short and long variants, this one sets no gravity, so the toast appears
        // at the default position.
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * show Toast
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow)
            Toast.makeText(context, message, duration).show();
    }

    /**
     * show Toast
     */
    public static void show(Context context, int message, int duration) {
        // duration goes straight to Toast.makeText, so pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        if (isShow)
            Toast.makeText(context, message, duration).show();
    }
}
