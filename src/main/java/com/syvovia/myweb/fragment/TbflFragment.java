/*
 * Builds a search-and-rebate screen inside the host activity: a search box with live suggestions
 * or saved history, three step labels, and a bottom row of up to three promoted stores fetched
 * from the server. onCreateView wires the views, listeners and labels, then requests the store
 * row, whose reply also sets the global s8flag that decides where a search goes. Typing fetches
 * suggestions, while an empty box shows comma-separated local history; both fill the same
 * resultList and adapter. Keyboard show and hide arrive as scroll-view size changes and are
 * relayed through mHandler to toggle the host's bottom bar.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaobeiListActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.TbflSearchAdapter;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.model.Result;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.TbflScrollView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TbflFragment extends BackHandledFragment implements View.OnClickListener, TbflSearchAdapter.TbflSearchInterface, TbflScrollView.OnSizeChangedListener{

    private Context context;
    private View view;
    private TbflScrollView scrollView;
    private View topRefresh, bottomBar;
    private EditText search_edittext;
    private TextView searchBtn, sou1TextView, sou2TextView, sou3TextView, rebate1, rebate2, rebate3;
    private TextView[] textviews;
    private ImageView rebate_img1, rebate_img2, rebate_img3, tbfl1111;
    private ImageView[] rebate_imgviews;
    private View rl_rebate1, rl_rebate2, rl_rebate3, rl_detail, rl_search, ll_detail;
    private View search_cancel, ll_above;
    private ListViewForScrollView listView;
    /**
     * Shared rows for the dropdown adapter; each entry is a String array whose index 0 is the text
     * shown, and a non-empty list always ends with one sentinel row.
     */
    private List<String[]> resultList;
    /**
     * str_clear ends a suggestion list and str_null ends a history list; their content is never
     * searched, because taps on the last row are ignored.
     */
    private String[] histories, str_null, str_clear;
    private TbflSearchAdapter adapter;
    private boolean hideBottomBar, clickRefresh;
    private boolean isShowLocalHistory;//是否显示本地历史
    /**
     * Promoted stores from the last successful reply, read by index when a rebate row is tapped;
     * null until that reply arrives.
     */
    private List<Store> stores;
    /**
     * One StoreWebActivity intent reused for every store and search launch, so each launch
     * overwrites the extras of the one before.
     */
    private Intent intent;
    private SharedPreferences sp;
    /**
     * Reused by every request builder, which clears it first so parameters from an earlier request
     * never leak into the next URL.
     */
    private HashMap<String, Object> requestParams;
    private RequestQueue mQueue;
    private Result result;
    private ObjectAnimator topRefreshanimator;
    private View showDetail, ll_bottom;
    private boolean fristTime = true;//刚刚进网页的首次键盘弹出

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.tbfl_fragment, null);
        requestParams = new HashMap<>();
        resultList = new ArrayList<>();
        // initView must run before setListener and fitData because both use the views it looks up,
        // and the sentinel arrays are created before any list can be filled.
        mQueue = Volley.newRequestQueue(context);
        str_clear = new String[]{"随便写"};
        str_null = new String[]{null};
        initView();
        setListener();
        fitData();
        setBottom();
        return view;
    }

    /**
     * Offline, it only reports an error when the user pressed refresh. Online, a user refresh
     * spins topRefresh endlessly at 500 ms per turn until a reply or an error stops it, and then
     * the store row is requested.
     */
    private synchronized void setBottom() {
        if (!CommonUtil.isNetworkAvailable(context)) {
            if (clickRefresh) {
                clickRefresh = false;
                T.showShortNetError(context);
            }
        }else {
            if (clickRefresh) {
                topRefreshanimator = ObjectAnimator.ofFloat(topRefresh,"rotation",0.0F,360.0F);
                topRefreshanimator.setDuration(500);
                topRefreshanimator.setRepeatCount(ValueAnimator.INFINITE);
                topRefreshanimator.start();
            }
            getBottomInfo();
        }
    }

    private void getBottomInfo() {
        // Request parameters are uid, convertUrlFlag=1 and attr=1, turned into a GET URL by
        // CommonUtil.getGetUrl.
        requestParams.clear();
        requestParams.put("uid", AppApplication.uid);
        requestParams.put("convertUrlFlag", 1);
        requestParams.put("attr", 1);
        StringRequest request = new StringRequest(CommonUtil.getGetUrl("getTbTipStore.do", requestParams), //获取底部推广商家信息
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The toast and the clickRefresh reset happen only for a user refresh, so
                        // the automatic load at creation stays silent.
                        if (clickRefresh) {
                            T.showShort(context, "刷新完毕");
                            clickRefresh = false;
                        }
                        clearAnimator(topRefreshanimator);
                        //解析json
                        CommonResponse commonResponse = GsonTools.changeGsonToBean(response, CommonResponse.class);
                        // Stored globally because the search button and list taps read it to
                        // choose between the web search and BaobeiListActivity.
                        AppApplication.s8flag = commonResponse.s8flag;
                        // With the flag set to "1", the detail block is swapped for a banner
                        // image, and rl_detail is pulled up 7 dp so the banner sits closer to the
                        // content above.
                        if (commonResponse.tao1111 != null && "1".equals(commonResponse.tao1111)) {
                            ll_detail.setVisibility(View.GONE);
                            tbfl1111.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_detail.getLayoutParams();
                            params.topMargin = -CommonUtil.dip2px(context, 7);
                            rl_detail.setLayoutParams(params);
                            ImageUtil.myImageLoader(commonResponse.tao1111pic, tbfl1111, R.drawable.tbfl1111, R.drawable.tbfl1111);
                            tbfl1111.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    final String url = commonResponse.tao1111url;
                                    if (url != null) {
                                        // URLs that contain either marker need a logged-in user
                                        // and are resolved through CommonUtil.getUnionid; any
                                        // other URL opens directly in WebViewActivity.
                                        if (url.contains("00iRjLx") || url.contains("dwkdjLx")) {
                                            if (CommonUtil.isNoLogin(context)) {
                                                return;
                                            }
                                            CommonUtil.getUnionid(mQueue, context, url);
                                        }else {
                                            Intent intent = new Intent(context, WebViewActivity.class);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    }

                                }
                            });
                        }else {
                            ll_above.setBackgroundColor(Color.WHITE);
                            ll_detail.setVisibility(View.VISIBLE);
                            tbfl1111.setVisibility(View.GONE);
                        }

                        stores = commonResponse.storeList;
                        // Without a store list, the method returns before ll_bottom is made
                        // visible, so the row stays in its layout state.
                        if (stores == null) {
                            return;
                        }
                        ll_bottom.setVisibility(View.VISIBLE);
                        // Fills min(stores.size(), 3) rows; for example, two stores fill rows 1
                        // and 2 and leave row 3 as it was. Each label joins cashtxt, cashback and
                        // unit with no separator.
                        for (int i = 0; i < stores.size() && i < textviews.length; i++) {
                            ImageUtil.myDefaultImageLoader(stores.get(i).biglogname, rebate_imgviews[i]);
                            textviews[i].setText(stores.get(i).cashtxt + stores.get(i).cashback + stores.get(i).unit);
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner stops on failure too, and the failure toast appears only for
                        // a user refresh.
                        clearAnimator(topRefreshanimator);
                        if (clickRefresh) {
                            T.showShort(context, "刷新失败");
                            clickRefresh = false;
                        }
                    }
                });
        mQueue.add(request);
    }

    /**
     * Null-tolerant because the animator exists only after a user refresh. It cancels this
     * animator and then calls the library's static clearAllAnimations, which reaches beyond this
     * one animator.
     */
    private void clearAnimator(ValueAnimator animator) {
        if (animator == null) {
            return;
        }
        animator.cancel();
        ValueAnimator.clearAllAnimations();
    }

    private void initView() {

        // The cast requires the host to be Main, since the fragment hides and shows that
        // activity's bottom bar.
        bottomBar = ((Main) getActivity()).getBottomBar();
        intent = new Intent(getActivity(), StoreWebActivity.class);
        // The "network_url" preferences hold the "tbfl_history" key that history saving, loading
        // and clearing all share.
        sp = context.getSharedPreferences("network_url", Context.MODE_PRIVATE);
        scrollView = (TbflScrollView) view.findViewById(R.id.scrollView);
        scrollView.setOnSizeChangedListener(this);
        topRefresh = view.findViewById(R.id.topRefresh);
        search_edittext = (EditText) view.findViewById(R.id.search_edittext);
        String text = getResources().getString(R.string.tbfl_search_hint);
        SpannableString ss = new SpannableString(text);//定义hint的值
        // Applying the 14 sp span over the whole hint makes the hint size independent of the text
        // size set for typed input.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        search_edittext.setHint(ss);
        searchBtn = (TextView) view.findViewById(R.id.searchBtn);
        sou1TextView = (TextView) view.findViewById(R.id.sou1);
        sou2TextView = (TextView) view.findViewById(R.id.sou2);
        sou3TextView = (TextView) view.findViewById(R.id.sou3);
        rebate1 = (TextView) view.findViewById(R.id.rebate1);
        rebate2 = (TextView) view.findViewById(R.id.rebate2);
        rebate3 = (TextView) view.findViewById(R.id.rebate3);
        rebate_img1 = (ImageView) view.findViewById(R.id.rebate_img1);
        rebate_img2 = (ImageView) view.findViewById(R.id.rebate_img2);
        rebate_img3 = (ImageView) view.findViewById(R.id.rebate_img3);
        rl_rebate1 = view.findViewById(R.id.rl_rebate1);
        rl_rebate2 = view.findViewById(R.id.rl_rebate2);
        rl_rebate3 = view.findViewById(R.id.rl_rebate3);
        search_cancel = view.findViewById(R.id.search_cancel);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        rl_search = view.findViewById(R.id.rl_search);
        showDetail = view.findViewById(R.id.showDetail);
        ll_above = view.findViewById(R.id.ll_above);
        rl_detail = view.findViewById(R.id.rl_detail);
        ll_detail = view.findViewById(R.id.ll_detail);
        tbfl1111 = (ImageView) view.findViewById(R.id.tbfl1111);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tbfl1111.getLayoutParams();
        // The banner height is two thirds of the screen width; for example, a 1080 px wide screen
        // gives 720 px.
        params.height = (int) (ScreenUtils.getScreenWidth(context) * 0.6666667f);
        tbfl1111.setLayoutParams(params);

        listView = (ListViewForScrollView) view.findViewById(R.id.list);
        textviews = new TextView[]{rebate1, rebate2, rebate3};
        rebate_imgviews = new ImageView[]{rebate_img1, rebate_img2, rebate_img3};

    }

    private void fitData() {

        TextView tbfl_tip4 = (TextView) view.findViewById(R.id.tbfl_tip4);
        tbfl_tip4.getPaint().setFakeBoldText(true);
        String seachHotText = "搜①  在淘宝复制宝贝标题";
        SpannableString spannableString = new SpannableString(seachHotText);
        // In each step label, index 0 is bold at 16 sp, index 1 (the circled digit) is 13 sp, and
        // the span from index 2 to the stated end is 16 sp.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 1, 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 2, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sou1TextView.setText(spannableString);

        String seachHotText2 = "买②  到这里搜索，购买拿返利";
        SpannableString spannableString2 = new SpannableString(seachHotText2);
        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new AbsoluteSizeSpan(13, true), 1, 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new AbsoluteSizeSpan(16, true), 2, 14, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sou2TextView.setText(spannableString2);

        String seachHotText3 = "返③  确认收货后，返利到账";
        SpannableString spannableString3 = new SpannableString(seachHotText3);
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new AbsoluteSizeSpan(13, true), 1, 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new AbsoluteSizeSpan(16, true), 2, 13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sou3TextView.setText(spannableString3);

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move events are consumed before the list handles them, so drags do not scroll
                // the list inside the scroll view, while down and up events pass through and item
                // clicks still work.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is always the sentinel, so tapping it does nothing here.
                if (position == resultList.size() - 1) {
                    return;
                }
                SPUtils.saveHistory(sp, "tbfl_history", resultList.get(position)[0]);
                CharSequence text = resultList.get(position)[0];
                // setText runs the TextWatcher at once, which sets isShowLocalHistory to false for
                // any non-blank entry and starts a suggestion request; the check below therefore
                // sees that new value.
                search_edittext.setText(text);
                search_edittext.setSelection(text.length());
                if (!isShowLocalHistory) {
                    if ("1".equals(AppApplication.s8flag)) {
                        toTbWebView(intent, text.toString());
                    }else {
                        toBaobeiList(text.toString());
                    }
                }
            }
        });
    }

    private void toBaobeiList(String content) {

        Intent intent = new Intent(context, BaobeiListActivity.class);
        intent.putExtra("searchContent", content);
        // Request code 66 marks results that come back from BaobeiListActivity.
        startActivityForResult(intent, 66);
    }

    private void setListener() {
        topRefresh.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        search_cancel.setOnClickListener(this);
        rl_rebate1.setOnClickListener(this);
        rl_rebate2.setOnClickListener(this);
        rl_rebate3.setOnClickListener(this);
        showDetail.setOnClickListener(this);

        search_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String word = s.toString().trim();
                // Non-blank text clears the history mode and fetches suggestions; blank text shows
                // saved history instead, with the cancel button hidden.
                if (word.length() > 0) {
                    search_cancel.setVisibility(View.VISIBLE);
                    isShowLocalHistory = false;
                    getSearchResult(word);
                }else {
                    search_cancel.setVisibility(View.GONE);
                    isShowLocalHistory = true;
                    getLongHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        search_edittext.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, done and go all just close the dropdown and keyboard, and return true so
                // the editor action counts as handled; running a search needs the search button or
                // a list tap.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case  R.id.topRefresh:
            // The flag must be set before setBottom, since it turns on the spinner and the result
            // toasts.
            clickRefresh = true;
            setBottom();
            break;
        case R.id.searchBtn:

            String keyword = search_edittext.getText().toString().trim();
            if (keyword.length() == 0) {
                T.showShort(context, "请先输入宝贝标题！");
                return;
            }
            // The keyword is saved to history before the route is chosen, so it is kept whichever
            // screen opens.
            SPUtils.saveHistory(sp, "tbfl_history", keyword);
            if ("1".equals(AppApplication.s8flag)) {
                toTbWebView(intent, keyword);
            }else {
                toBaobeiList(keyword);
            }
            break;
        case R.id.search_cancel:
            search_edittext.setText("");
            search_cancel.setVisibility(View.GONE);
            break;
        case R.id.rl_rebate1:

            // The rebate rows read stores by fixed index. A tap is ignored until the store list has
            // loaded with at least that many entries.
            if (stores == null || stores.size() < 1) break;
            toWebViewActivity(intent, stores.get(0).redUrl, stores.get(0).cashtxt + stores.get(0).cashback + stores.get(0).unit, stores.get(0).siteName, stores.get(0).logoname, stores.get(0).id);
            break;
        case R.id.rl_rebate2:
            if (stores == null || stores.size() < 2) break;
            toWebViewActivity(intent, stores.get(1).redUrl, stores.get(1).cashtxt + stores.get(1).cashback + stores.get(1).unit, stores.get(1).siteName, stores.get(1).logoname, stores.get(1).id);
            break;
        case R.id.rl_rebate3:
            if (stores == null || stores.size() < 3) break;
            toWebViewActivity(intent, stores.get(2).redUrl, stores.get(2).cashtxt + stores.get(2).cashback + stores.get(2).unit, stores.get(2).siteName, stores.get(2).logoname, stores.get(2).id);
            break;
        case R.id.showDetail:

            // Opens WebViewActivity with no url extra.
            context.startActivity(new Intent(context, WebViewActivity.class));
            break;

        }
    }

    /**
     * Builds the search URL from kw, type=2 and uid, then reuses the store launch path with a
     * fixed title, site name, logo and store id 615.
     */
    private void toTbWebView(Intent intent, String keyword) {
        requestParams.clear();
        requestParams.put("kw", keyword);
        requestParams.put("type", 2);
        requestParams.put("uid", AppApplication.uid);
        toWebViewActivity(intent, CommonUtil.getGetUrl("tbSearch.do", requestParams), "最高返2~50%", "淘宝网", "https://ui.example/opt/siteimg/bigstore/tabaofanli.png", 615);
    }

    /**
     * The URL passes through CommonUtil.replaceUidInUrl. When no user is logged in, the filled
     * intent is parked in AppApplication.intent and nothing is started.
     */
    private void toWebViewActivity(Intent intent, String url, String rebateTitle, String siteName, String biglogname, int id) {
        intent.putExtra("tip", "使用商城客户端下单，将不能获得返利");
        intent.putExtra("url", CommonUtil.replaceUidInUrl(url));
        intent.putExtra("rebateTitle", rebateTitle);
        intent.putExtra("siteName", siteName);
        intent.putExtra("biglogname", biglogname);
        intent.putExtra("id", id);
        if (CommonUtil.isNoLogin(context)) {
            AppApplication.intent = intent;
            return;
        }
        startActivity(intent);
    }

    private void getSearchResult(final String seachText) {
        try {
            requestParams.clear();
            requestParams.put("code", "utf-8");
            requestParams.put("callback", "ShowTBSuggest");
            // The keyword is URL-encoded here; an encoding failure is caught by the outer catch,
            // which only prints the stack trace, so no request is made.
            requestParams.put("q", URLEncoder.encode(seachText, "utf-8"));
            StringRequest request = new StringRequest(CommonUtil.getTaobaoGetUrl("https://suggest.taobao.com/sug", requestParams),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Stale replies are dropped: if the box has been cleared into history
                            // mode, or its trimmed text no longer equals the word this request was
                            // made for, the reply would overwrite newer rows.
                            if (isShowLocalHistory || !seachText.equals(search_edittext.getText().toString().trim())) {
                                return;
                            }
                            // The callback parameter makes the reply arrive wrapped in a function
                            // call, so only the text between the first "(" and the last ")" is
                            // parsed as JSON. For example, ShowTBSuggest({...}) yields {...}.
                            int start = response.indexOf("(");
                            int end = response.lastIndexOf(")");
                            if (start >= 0 && end > start) {
                                response = response.substring(start + 1, end);
                            }
                            result = GsonTools.changeGsonToBean(response, Result.class);
                            resultList.clear();
                            if (result != null && result.result != null && result.result.size() > 0) {
                                // At most five suggestions are kept, then the sentinel is added;
                                // for example, eight suggestions become six rows, and row 5 is
                                // ignored on tap. An empty or unparsable reply leaves the list
                                // empty, with no sentinel.
                                if (result.result.size() > 5) {
                                    resultList.addAll(result.result.subList(0, 5));
                                }else {
                                    resultList.addAll(result.result);
                                }
                                resultList.add(str_clear);
                            }
                            // The adapter is created on first use by either suggestions or
                            // history, and both then share it over the same list.
                            if (adapter == null) {
                                adapter = new TbflSearchAdapter(context, resultList, TbflFragment.this);
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            mQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearHistory() {
        context.getSharedPreferences("network_url", Context.MODE_PRIVATE).edit().remove("tbfl_history").commit();
        resultList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        CommonUtil.hideInputMethod(context, search_edittext);
        listView.setVisibility(View.GONE);
    }

    private void getLongHistory() {
        resultList.clear();
        // History is one comma-separated string, and each piece becomes a one-element row; for
        // example, "a,b" gives [a], [b] and then the null sentinel. An empty string gives no rows
        // and no sentinel.
        String history = sp.getString("tbfl_history", "");
        if (!history.equals("")) {
            histories = history.split(",");
            for (int i = 0; i < histories.length; i++) {
                resultList.add(new String[]{histories[i]});
            }
            resultList.add(str_null);
        }
        if (adapter == null) {
            adapter = new TbflSearchAdapter(context, resultList, this);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in every case, so the back press is not reported as consumed even after
        // the keyboard is closed.
        if (CommonUtil.isInputMethodOpen(context)) {
            close();
        }
        return false;
    }

    @Override
    public void onPause() {
        // Each of pause, stop and destroy stops the refresh spinner, so it cannot keep running
        // while the screen is away.
        clearAnimator(topRefreshanimator);
        super.onPause();
    }

    @Override
    public void onStop() {
        clearAnimator(topRefreshanimator);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue halts its dispatchers, so requests still waiting are not processed
        // after the views are gone.
        mQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        clearAnimator(topRefreshanimator);
        super.onDestroy();
    }

    /**
     * Created on the thread that builds the fragment, so visibility changes run there; arg1
     * carries 1 for keyboard shown and 2 for keyboard hidden.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.arg1) {
            case 1:
                hideBottomBar = true;
                bottomBar.setVisibility(View.GONE);
                // When the keyboard opens over an empty box, the saved history is shown at once.
                if (search_edittext.getText().toString().trim().length() == 0) {
                    isShowLocalHistory = true;
                    getLongHistory();
                }
                break;
            case 2:
                hideBottomBar = false;
                bottomBar.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    @Override
    public void sizeChanged(int w, int h, int oldw, int oldh) {
        Message msg = new Message();
        // A shorter height is treated as the keyboard opening. The view scrolls so the search row
        // sits 10 dp below the top, and the list is placed 5 dp below that row. Equal or greater
        // height counts as the keyboard closing.
        if (h < oldh) {//小--键盘弹出
            fristTime = false;
            scrollView.scrollTo(0, rl_search.getTop() - CommonUtil.dip2px(context, 10));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.topMargin = rl_search.getBottom() + CommonUtil.dip2px(context, 5);
            listView.setLayoutParams(params);
            listView.setVisibility(View.VISIBLE);
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }else {
            // On close, the bottom bar returns, the dropdown hides and the scroll resets to the
            // top.
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
            listView.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
        }
    }
}
