/*
 * Shows a four-tab pager of HbFragment lists and a dialog for submitting a redeem code. initView
 * binds the views. initData then builds the titles and fragments, hands both to the adapter and
 * links the tab strip to the pager. One click listener serves the convert button and the dialog's
 * close, cancel and confirm buttons. Confirm sends the trimmed code in a GET request, and when the
 * reply's result is success the first tab's fragment is reloaded and brought to the front.
 */
package com.syvovia.myweb.activity.hb;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.ContentFrameAdapter;
import com.syvovia.myweb.fragment.HbFragment;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHbListActivity extends BaseActivity implements View.OnClickListener {
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private ContentFrameAdapter mContentAdapter;
    private TabLayout tabLayout;
    private ViewPager viewpager;
    private TextView convert;
    /**
     * Index of the first entry in the parallel title and fragment lists built by initData; the
     * redeem success path reloads and selects this page.
     */
    private static final int ITEM_ALL = 0;
    /**
     * These three are created once by initConverDialog on the first convert click and then reused;
     * they stay null until that click.
     */
    private View dialogView;
    private EditText codeEdittext;
    private AlertDialog convertDialog;

    @Override

    protected void initView() {
        // A fresh parameter map for this screen; convertToServer writes the same three keys on
        // each call, so each request overwrites the previous values.
        requestParams = new HashMap<>();
        setContentView(R.layout.activity_myaccount_myhb);
        convert = ( TextView) findViewById(R.id.convert);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    @Override

    protected void initData() {
        convert.setOnClickListener(this);
        mTitleList = new ArrayList<>();
        // Titles and fragments are matched by position, so title i labels fragment i and the two
        // lists must be edited together.
        mTitleList.add("全部");
        mTitleList.add("待激活");
        mTitleList.add("已发放");
        mTitleList.add("已过期");
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new HbFragment(-1));
        mFragmentList.add(new HbFragment(0));
        mFragmentList.add(new HbFragment(1));
        mFragmentList.add(new HbFragment(2));
        mContentAdapter = new ContentFrameAdapter(getSupportFragmentManager());
        mContentAdapter.setContentList(mFragmentList);
        mContentAdapter.setTitleList(mTitleList);
        viewpager.setAdapter(mContentAdapter);
        // With four pages, a limit of 4 covers all three pages beside the current one, so the
        // pager keeps every fragment attached instead of tearing down distant ones.
        viewpager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override

    public void onClick(View v) {
        // Close, cancel and confirm are wired only inside initConverDialog, so convertDialog and
        // codeEdittext are already set when those ids arrive here.
        switch (v.getId()) {
            case R.id.convert:
                showConvertHbDialog();
                break;
            case R.id.close:
            case R.id.cancel:
                convertDialog.dismiss();
                break;
            case R.id.confirm:
                String code = codeEdittext.getText().toString().trim();
                // An empty or all-space code only shows a toast and leaves the dialog open; no
                // request is sent.
                if (TextUtils.isEmpty(code)) {
                    T.showShort(context, "请输入兑换码");
                    break;
                }
                convertToServer(code);
                break;
        }
    }

    private void showConvertHbDialog() {
        // The dialog is built once and reused, so text typed earlier stays in the field unless a
        // successful redeem cleared it.
        if (convertDialog == null) {
            initConverDialog();
        }
        codeEdittext.requestFocus();
        codeEdittext.setFocusable(true);
        // The dialog is shown before its content is set because AlertDialog installs its own
        // layout when first shown, which would replace a view set earlier.
        convertDialog.show();
        convertDialog.setContentView(dialogView);
        Window window = convertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 566/750 of the screen width; for example a 1080 px screen gives 1080 * 566
        // / 750 = 815.04, which the cast cuts to 815 px.
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 566f / 750);
        lp.dimAmount = 0.5f;
        // FLAG_DIM_BEHIND is what makes the 0.5 dimAmount darken the screen behind the dialog.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        convertDialog.getWindow().setAttributes(lp);
    }

    private void initConverDialog() {
        convertDialog = new AlertDialog.Builder(context).create();
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_hb_convert, null); // 得到加载view
        dialogView.findViewById(R.id.close).setOnClickListener(this);
        // Backgrounds are drawn in code: an 8 dp rounded white panel, a 5 dp outlined cancel
        // button, a 5 dp orange-filled confirm button and a 4 dp grey-filled input field.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(CommonUtil.dip2px(context, 8));
        drawable.setColor(Color.WHITE);
        dialogView.setBackgroundDrawable(drawable);
        View cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        int radius =CommonUtil.dip2px(context, 5);
        GradientDrawable cancelDrawable= new GradientDrawable();;
        cancelDrawable.setCornerRadius(radius);
        cancelDrawable.setStroke(CommonUtil.dip2px(context, 1),Color.parseColor("#E1E6E9"));
        cancel.setBackgroundDrawable(cancelDrawable);
        View confirm = dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        GradientDrawable confirmDrawable = new GradientDrawable();
        confirmDrawable.setCornerRadius(radius);
        confirmDrawable.setColor(Color.parseColor("#ff8201"));
        confirm.setBackgroundDrawable(confirmDrawable);

        codeEdittext = (EditText) dialogView.findViewById(R.id.codeEdittext);
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(CommonUtil.dip2px(context, 4));
        drawable2.setColor(Color.parseColor("#ECECEC"));
        codeEdittext.setBackgroundDrawable(drawable2);

    }

    private void convertToServer(String code) {
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        requestParams.put("redeemCode", code);
        // The parameters are encoded into a GET URL, and the request goes onto mQueue, so the
        // listener below runs later, once the reply arrives.
        String url = CommonUtil.getGetUrl("redeemHongbao.do", requestParams);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override

                    public void onResponse(String response) {

                        try {
                            JSONObject jo = new JSONObject(response);
                            // A reply with no result key, or one that is not valid JSON, leaves
                            // the dialog open and shows nothing.
                            if (jo.has("result")) {
                                if ("success".equals(jo.getString("result"))) {
                                    // Only the first tab is reloaded; the other tabs keep the data
                                    // they already hold.
                                    HbFragment fragment = (HbFragment) mFragmentList.get(ITEM_ALL);
                                    fragment.getDataFromServer(true);
                                    codeEdittext.setText("");
                                    convertDialog.dismiss();
                                    viewpager.setCurrentItem(ITEM_ALL);
                                    T.showShort(context, "兑换成功");
                                } else {
                                    // Any result other than success shows the server's msg when
                                    // present, and otherwise a generic failure toast.
                                    if (jo.has("msg") && jo.getString("msg") != null) {
                                        T.showShort(context, jo.getString("msg"));
                                    } else {
                                        T.showShort(context, "兑换失败");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(stringRequest);
    }
}
