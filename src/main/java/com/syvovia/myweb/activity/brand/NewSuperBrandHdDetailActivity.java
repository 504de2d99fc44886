/*
 * Shows one brand promotion page. initView reads the intent extras into the request parameters and
 * binds the views. initData checks the network and sends a GET to newSuperBrandHdDetail.jhtml, and
 * a successful reply fills the header, the product list, the countdown and the share helper. The
 * parsed reply is kept in brandResponse, which both initBrandInfo and getTime read, so they only
 * work after a reply has been parsed. The error view's refresh button reruns initData, and
 * onActivityResult hands results on to the Umeng sign-on handler used by sharing.
 */
package com.syvovia.myweb.activity.brand;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.NewSuperBrandHdDetailAdapter;
import com.syvovia.myweb.model.BrandDetailResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.CircleImageView;
import com.syvovia.myweb.view.TimerTextView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class NewSuperBrandHdDetailActivity extends BaseActivity implements View.OnClickListener {
    private View neterrorView, centerRefresh, rl_total, shareV;
    private ProgressBar progressbar_loading;

    private RecyclerView lRecyclerView;
    private NewSuperBrandHdDetailAdapter prodAdapter;
    private CircleImageView brandIconIv;
    private TextView titleTv, cashstrTv;
    private TimerTextView timeTv;
    private ImageView topIv;
    /**
     * Last parsed server reply; null until the first response arrives, and the only source of data
     * for initBrandInfo and getTime.
     */
    private BrandDetailResponse brandResponse;
    private String adid, fromPage, shareUrl, id;

    private ShareUtils shareUtils;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_super_brand_hd_detail);

        Intent intent = getIntent();
        String prodid = intent.getStringExtra("prodid");
        adid = intent.getStringExtra("adid");
        fromPage = intent.getStringExtra("fromPage");
        id = intent.getStringExtra("id");

        requestParams = new HashMap<String, String>();
        // A missing or empty prodid is sent as "0" so that parameter is always present; uid, id
        // and code go in exactly as read.
        requestParams.put("prodid", (TextUtils.isEmpty(prodid) ? "0" : prodid));
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("id", id);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        // The ad-tracking pair is added only for a non-null adid other than "0"; an empty adid
        // still passes this test.
        if (adid != null && !"0".equals(adid)) {
            requestParams.put("fromPage", fromPage);
            requestParams.put("adcontentid", adid);
        }
        titleTv = (TextView) findViewById(R.id.title);
        rl_total = findViewById(R.id.rl_total);
        topIv = (ImageView) findViewById(R.id.topIv);
        brandIconIv = (CircleImageView) findViewById(R.id.brandIconIv);
        progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
        neterrorView = findViewById(R.id.neterror);
        centerRefresh = neterrorView.findViewById(R.id.centerRefresh);

        //商品列表
        lRecyclerView = (RecyclerView) findViewById(R.id.lRecyclerView);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setNestedScrollingEnabled(false);
        prodAdapter = new NewSuperBrandHdDetailAdapter(this);
        lRecyclerView.setAdapter(prodAdapter);

        timeTv = (TimerTextView) findViewById(R.id.timeTv);
        cashstrTv = (TextView) findViewById(R.id.cashstrTv);
        shareV = findViewById(R.id.shareV);
        shareV.setOnClickListener(this);
        // The share link is built once here from the id extra, so it stays fixed for the life of
        // the activity.
        shareUrl = "https://m.shop.example:6443/mweb/html/gfanli/hdDetails0813.html?hdid_" + id;
        centerRefresh.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without a network only a toast appears: no request is sent and the loading and error
        // views keep their current state.
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
        } else {
            CommonUtil.hideView(neterrorView);
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("newSuperBrandHdDetail.jhtml", requestParams), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                brandResponse = GsonTools.changeGsonToBean(response, BrandDetailResponse.class);
                // A reply whose result is not "success" leaves the header and list unchanged, but
                // the loading and error views below are still hidden.
                if ("success".equals(brandResponse.result)) {
                    initBrandInfo();

                    prodAdapter.setDataList(brandResponse.prods);
                }
                CommonUtil.hideView(progressbar_loading);
                CommonUtil.hideView(neterrorView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error the error view is shown, which brings up the centerRefresh
                // button wired in initView.
                neterrorView.setVisibility(View.VISIBLE);
                CommonUtil.hideView(progressbar_loading);
            }
        });
        mQueue.add(stringRequest);
    }

    private void initBrandInfo() {
        titleTv.setText(brandResponse.brand.brandname);
        ImageUtil.myDefaultImageLoader(brandResponse.brandhd.mtoppic, topIv);
        ImageUtil.myDefaultImageLoader(brandResponse.brand.brandlogo, brandIconIv);
        cashstrTv.setText(brandResponse.brandhd.cashstr);
        // The countdown is chosen from the server time in the reply, not the device clock. When
        // compareDate(server, start) gives 1, the end time is checked next; otherwise the timer
        // gets the start-minus-server span and the end-minus-start span.
        if (CommonUtil.compareDate(brandResponse.sysDateStr, brandResponse.brandhd.starttimestr) == 1) {
            // If compareDate(server, end) also gives 1, the timer shows its end text; otherwise it
            // gets no first span, only end minus server time, and starts running.
            if (CommonUtil.compareDate(brandResponse.sysDateStr, brandResponse.brandhd.endtimestr) == 1) {
                timeTv.setHdEndText();
            } else {
                timeTv.setTimes(null, getTime(true, false));
                timeTv.beginRun();
            }
        } else {
            timeTv.setTimes(getTime(false, true), getTime(false, false));
            timeTv.beginRun();
        }
        // The helper is created only on the first successful reply, so a later refresh keeps the
        // first reply's share text, picture and title.
        if (shareUtils == null) {
            shareUtils = new ShareUtils(context, brandResponse.brandhd.sharecontent,
                    brandResponse.brandhd.sharepic, shareUrl, brandResponse.brandhd.sharetitle, null);
        }
    }

    /**
     * Returns {days, hours, minutes, seconds} for one of three spans. With toEnd, it is end
     * minus server time. With toStart, it is start minus server time. With neither, it is end minus
     * start. All strings must match "yyyy/MM/dd HH:mm:ss"; on a parse failure it returns null.
     */
    private long[] getTime(boolean toEnd, boolean toStart) {
        long[] times = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置时间格式
        try {
            long fromDate, toDate;
            if (toEnd) {
                fromDate = sdf.parse(brandResponse.brandhd.endtimestr).getTime();
                toDate = sdf.parse(brandResponse.sysDateStr).getTime();
            } else {
                if (toStart) {
                    fromDate = sdf.parse(brandResponse.brandhd.starttimestr).getTime();
                    toDate = sdf.parse(brandResponse.sysDateStr).getTime();
                } else {
                    fromDate = sdf.parse(brandResponse.brandhd.endtimestr).getTime();
                    toDate = sdf.parse(brandResponse.brandhd.starttimestr).getTime();
                }
            }
            // The span is split by integer division into whole units, each minus the larger units
            // already taken. Example: 90,061,000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1
            // and s 90061-86400-3600-60=1. A negative span gives parts that are zero or negative,
            // because Java division truncates toward zero.
            long millis = fromDate - toDate;// 相差的毫秒数
            long day = millis / (24L * 60 * 60 * 1000);
            long hour = millis / (60 * 60 * 1000) - day * 24;
            long min = ((millis / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (millis / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            times = new long[]{day, hour, min, s};
        } catch (ParseException e) {
            // On a parse failure times stays null and is returned as null to the timer.
            e.printStackTrace();
        }
        return times;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.centerRefresh:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(context);
                } else {
                    // The spinner is shown before initData runs; initData checks the network again
                    // and only sends the request if that check also passes.
                    neterrorView.setVisibility(View.GONE);
                    progressbar_loading.setVisibility(View.VISIBLE);
                    initData();
                }
                break;
            case R.id.shareV:
                // Before any successful reply shareUtils is null, so tapping share does nothing.
                if (shareUtils != null) {
                    shareUtils.toShare(rl_total);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the Umeng SSO handler registered for this requestCode, so an
        // authorization started from the share panel can finish; if no handler is found, nothing
        // is forwarded.
        if (shareUtils != null && shareUtils.getMController() != null) {
            UMSsoHandler ssoHandler = shareUtils.getMController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
