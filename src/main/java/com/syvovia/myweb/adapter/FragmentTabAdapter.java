package com.syvovia.myweb.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.fragment.MyFragment2;

import java.util.List;

/**
 * Bottom tabs: when button i of the RadioGroup is checked, fragment i of the list is shown in the
 * container and the one shown before is hidden. A tab's fragment is added the first time it is
 * shown and kept afterwards; on a switch the fragment left gets onPause and the one shown
 * onResume, so each page refreshes as it comes to the front.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final FragmentActivity activity;
    private final List<Fragment> fragments;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private int currentTab;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.activity = activity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;

        // The first tab shows at start.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragmentContentId, fragments.get(0))
                .commit();
        rgs.check(rgs.getChildAt(0).getId());
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                // 未登录时点"我的"先登录，Main 收到登录返回(请求码59)后再切过去
                if (fragments.get(i) instanceof MyFragment2 && !AppApplication.isLogin && i != currentTab) {
                    rgs.check(rgs.getChildAt(currentTab).getId());
                    activity.startActivityForResult(new Intent(activity, LoginActivity.class), 59);
                    return;
                }
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
                return;
            }
        }
    }

    private void showTab(int index) {
        if (index == currentTab || index >= fragments.size()) {
            return;
        }
        Fragment old = fragments.get(currentTab);
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (old.isResumed()) {
            old.onPause();
        }
        ft.hide(old);
        if (fragment.isAdded()) {
            if (fragment.isResumed()) {
                fragment.onResume();
            }
            ft.show(fragment);
        } else {
            ft.add(fragmentContentId, fragment);
        }
        ft.commitNow();
        currentTab = index;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
        onRgsExtraCheckedChangedListener = listener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
