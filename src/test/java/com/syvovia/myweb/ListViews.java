package com.syvovia.myweb;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.adapter.ListBaseAdapter;
import com.syvovia.myweb.model.Prod;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the list screens: what a product list shows, and the user's scroll to its end. */
public final class ListViews {

    private ListViews() {
    }

    /** The items a recycler list shows (inside its LRecyclerViewAdapter, if wrapped). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> items(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        return ((ListBaseAdapter<T>) (a instanceof LRecyclerViewAdapter ? ((LRecyclerViewAdapter) a).getInnerAdapter() : a)).getDataList();
    }

    /** The product names a recycler list shows, in order. */
    public static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (Object p : items(rv)) {
            out.add(((Prod) p).tbpname);
        }
        return out;
    }

    /** Lays a screen out at a phone's size. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Lays the list out and scrolls it to its end, as a user's fling does. */
    public static void scrollToEnd(View root, RecyclerView rv) {
        layout(root);
        rv.scrollBy(0, 1000000);
    }

    /** A finger pulling the view down from its top by 1000 px and letting go. */
    public static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_MOVE, 1100}, {MotionEvent.ACTION_UP, 1100}};
        for (int[] m : moves) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
    }

    /** The texts a view tree shows, one a line. */
    public static String texts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps the "查看更多" footer of a pull list. */
    public static void tapMore(ListView lv) {
        ListAdapter a = lv.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0).performClick();
    }
}
