/*
 * Search screen shared by several entry points: the fromWhich extra picks which history key, hint,
 * request parameters and result screen are used. initView reads that extra and fills
 * requestParams; initData then loads the saved history list through getLongHistory and wires
 * listeners. For the store and homepage sources, typing starts a network suggestion request via
 * search, and clearing the field reloads local history. The other sources search only on button or
 * item click. isShowLocalHistory is shared between the text watcher and the asynchronous response
 * so that a late reply cannot overwrite the history list.
 */
package com.syvovia.myweb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandSearchResultActivity;
import com.syvovia.myweb.activity.zkbl.ZkblSearchResultListActivity;
import com.syvovia.myweb.adapter.LVSearchAdapter;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.model.Result;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.T;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地搜索历史记录和网络查询返回的结果集列表
 */
public class SeachOrHistoryListActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Keyword input; setting its text from code also fires the text watcher registered in
     * setListener.
     */
    private EditText search;

    /**
     * Triggers a search with the trimmed keyword typed so far.
     */
    private TextView searchBtn;

    /**
     * Shows either saved history or network suggestions, both fed from mStores or resultList
     * through one adapter.
     */
    private ListView search_result;

    /**
     * History entries from the last split of the stored comma-separated string.
     */
    private String[] histories;

    // 表示该界面是从哪儿启动的
    private String fromWhich;

    /**
     * Created once in getLongHistory; later refreshes only call notifyDataSetChanged on the same
     * lists, so those lists must be cleared and refilled, never replaced.
     */
    private LVSearchAdapter mLvSearchAdapter;

    // 绑定商城适配器集合
    private List<Store> mStores;

    // 搜索返回的结果集信息
    private CommonResponse commonResponse;

    // 搜索返回结果集列表信息
    private Result result;

    // 返回的结果集列表(包括本地和网络)
    private List<String[]> resultList;

    // 清空历史
    private TextView clear_history;

    // 没有搜索结果
    private TextView no_result;

    /**
     * Shown together with the list whenever it has entries.
     */
    private View down_line;

    // 取消按钮
    private View cancel;

    /**
     * Preferences file "network_url", holding one history string per source under keys like
     * "StoreFragment_history".
     */
    private SharedPreferences sp;

    /**
     * Reused for every web-page launch, so extras set by one call are overwritten by the next.
     */
    private Intent intent;

    // 标记当前会列出的是本地历史纪录还是网络查询的关键字集合
    private boolean isShowLocalHistory = true;

    @Override
    protected void initView() {
        // Created here so the same map is reused by every later search call; the keyword entry is
        // overwritten each time.
        requestParams = new HashMap<String, Object>();
        setContentView(R.layout.store_search_result);
        // The launcher must supply fromWhich, because every branch in this class calls equals on
        // it.
        fromWhich = getIntent().getStringExtra("fromWhich");
        if(fromWhich.equals("StoreFragment")) {
            requestParams.put("convertUrlFlag", 1);
            requestParams.put("uid", AppApplication.uid);
            requestParams.put("attr", 1);
        } else if(fromWhich.equals("HomepageFragment")) {
            // The callback name makes the suggestion service wrap its JSON in a call, which search
            // later strips off.
            requestParams.put("code", "utf-8");
            requestParams.put("callback", "ShowTBSuggest");
        }
        intent = new Intent(this, StoreWebActivity.class);
        searchBtn = (TextView)findViewById(R.id.searchBtn);
        search = (EditText)findViewById(R.id.search);
        search_result = (ListView)findViewById(R.id.search_result);
        // 拦截列表的滑动事件
        search_result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming move events stops the list from scrolling by drag; taps still reach
                // the item click listener because only ACTION_MOVE returns true.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            }
        });
        no_result = (TextView)findViewById(R.id.no_result);// 没有搜索结果
        clear_history = (TextView)findViewById(R.id.clear_history);// 清空历史
        down_line = findViewById(R.id.down_line);// 底部横线
        Drawable drawable = getResources().getDrawable(R.drawable.store_search);
        // Sizes the search icon to an 18dp square so it fits beside the text.
        drawable.setBounds(0, CommonUtil.dip2px(context, 0),CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
        search.setCompoundDrawables(drawable, null, null, null);
        cancel = findViewById(R.id.cancel);
    }

    @Override
    protected void initData() {
        mStores = new ArrayList<Store>();
        resultList = new ArrayList<String[]>();
        sp = getSharedPreferences("network_url",Context.MODE_PRIVATE);
        // Must run after the lists are created and before setListener, since the adapter is built
        // inside getLongHistory.
        getLongHistory();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        search.setFocusable(true);
        search.requestFocus();
        // Puts the cursor at the end of any existing text before showing the keyboard.
        search.setSelection(search.getText().toString().length());
        CommonUtil.showInputMethod(context, search);
    }

    /**
     * 从SharedPreferences里拿到历史记录的长字符串并设置数据，页面底部的显示横线
     */
    private void getLongHistory() {
        // Both lists are cleared for every source, so switching from suggestions back to history
        // never mixes the two.
        mStores.clear();
        resultList.clear();
        String longHistory = null;
        if (fromWhich.equals("StoreFragment")) {// 绑定商城搜索
            longHistory = sp.getString("StoreFragment_history", "");
            search.setHint(getResources().getString(R.string.store_search_hint));
        } else if (fromWhich.equals("HomepageFragment")) {// 淘宝返利搜索
            longHistory = sp.getString("HomepageFragment_history", "");
            search.setHint(getResources().getString(R.string.tbfl_search_hint));
        } else if (fromWhich.equals("ZkblActivity")) {// 折扣比比搜索
            longHistory = sp.getString("ZkblActivity_history", "");
            search.setHint(getResources().getString(R.string.zkbl_hint));
        } else if (fromWhich.equals("baoyou")) {// 9块9包邮搜索
            longHistory = sp.getString("baoyou_history", "");
            search.setHint("输入关键字筛选商品");
        } else if (fromWhich.equals("cgf")) {// 超高返搜索
            longHistory = sp.getString("cgf_history", "");
            search.setHint("输入关键字筛选商品");
        } else if (fromWhich.equals("qhj")) {// 抢好价搜索
            longHistory = sp.getString("qhj_history", "");
            search.setHint("输入关键字筛选商品");
        } else if (fromWhich.equals("BrandMainActivity")) {// 品牌搜索
            longHistory = sp.getString("BrandMainActivity_history", "");
            search.setHint("输入商品名称关键字查找");
        }
        // An empty stored string means no history; the list keeps its current visibility and the
        // adapter still gets refreshed.
        if (!longHistory.equals("")) {
            // Entries are separated by commas, so "a,b" gives two rows, a then b.
            histories = longHistory.split(",");
            for (int i = 0; i < histories.length; i++) {
                if (fromWhich.equals("StoreFragment")) {// 绑定商城
                    // History rows for the store source are bare Store objects carrying only a
                    // site name.
                    Store store = new Store();
                    store.setSiteName(histories[i]);
                    mStores.add(store);
                } else if (fromWhich.equals("HomepageFragment")
                        || fromWhich.equals("ZkblActivity")
                        || fromWhich.equals("baoyou")
                        || fromWhich.equals("cgf")
                        || fromWhich.equals("qhj")
                        || fromWhich.equals("BrandMainActivity")) {// 淘宝返利、折扣比比、9块9包邮等
                    // Second slot stays null; rows for these sources are two-element arrays, the
                    // same shape the suggestion service returns.
                    String[] strings = {histories[i],null};
                    resultList.add(strings);
                }
            }
            search_result.setVisibility(View.VISIBLE);
        }
        // The adapter is bound to whichever list matches the source; passing null for the other
        // list selects the mode.
        if (mLvSearchAdapter == null) {
            if (fromWhich.equals("StoreFragment")) {
                mLvSearchAdapter = new LVSearchAdapter(this, mStores, null);
            } else if (fromWhich.equals("HomepageFragment")
                    || fromWhich.equals("ZkblActivity")
                    || fromWhich.equals("baoyou")
                    || fromWhich.equals("cgf")
                    || fromWhich.equals("qhj")
                    || fromWhich.equals("BrandMainActivity")) {
                mLvSearchAdapter = new LVSearchAdapter(this, null, resultList);
            }
            search_result.setAdapter(mLvSearchAdapter);
        } else {
            // On later calls, any earlier no-result message is hidden before the refreshed history
            // is shown.
            no_result.setVisibility(View.GONE);
            mLvSearchAdapter.notifyDataSetChanged();
        }
        // Clear-history and the bottom line show only if the list used by this source is
        // non-empty; for example, the store source with zero stores hides them, while a source
        // outside both groups always passes both clauses and shows them.
        if ((mStores.size() != 0 || !fromWhich.equals("StoreFragment"))
                && (resultList.size() != 0 || !(fromWhich.equals("HomepageFragment")
                || fromWhich.equals("ZkblActivity")
                || fromWhich.equals("baoyou")
                || fromWhich.equals("cgf")
                || fromWhich.equals("qhj")
                || fromWhich.equals("BrandMainActivity")))) {
            down_line.setVisibility(View.VISIBLE);
            clear_history.setVisibility(View.VISIBLE);
        } else {
            clear_history.setVisibility(View.GONE);
            down_line.setVisibility(View.GONE);
        }
    }

    /**
     * 为控件设置监听器
     */
    private void setListener() {
        // Three click targets share onClick, which switches on the view id.
        search.setOnClickListener(this);
        clear_history.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String keyword = s.toString().trim();
                // Trimmed, so input of only spaces counts as empty.
                if (keyword.equals("") || keyword.length() == 0) {
                    cancel.setVisibility(View.INVISIBLE);
                    // 只有通过网络查询，并且当前会显示网络返回的关键字集合才会执行
                    if(!fromWhich.equals("ZkblActivity")
                            && !fromWhich.equals("baoyou")
                            && !fromWhich.equals("cgf")
                            && !fromWhich.equals("qhj")
                            && !fromWhich.equals("BrandMainActivity")) {
                        // Setting the flag before reloading makes any suggestion reply still in
                        // flight be ignored when it arrives.
                        isShowLocalHistory = true;
                        getLongHistory();
                    }
                } else {
                    cancel.setVisibility(View.VISIBLE);
                    // 只有通过网络查询，并且当前会显示网络返回的关键字集合才会执行
                    if(!fromWhich.equals("ZkblActivity")
                            && !fromWhich.equals("baoyou")
                            && !fromWhich.equals("cgf")
                            && !fromWhich.equals("qhj")
                            && !fromWhich.equals("BrandMainActivity")) {
                        // Cleared before the request so the reply from search is allowed to
                        // replace the list.
                        isShowLocalHistory = false;
                        search(keyword);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (fromWhich.equals("HomepageFragment")) {// 淘宝返利
                    // The picked keyword is saved to history before navigating; the global s8flag
                    // decides between the web search page and the native list.
                    SPUtils.saveHistory(sp, "HomepageFragment_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    if("1".equals(AppApplication.s8flag)) {
                        toTbWebView(intent, resultList.get(position)[0]);
                    } else {
                        toBaobeiList(resultList.get(position)[0]);
                    }
                } else if (fromWhich.equals("StoreFragment")) {// 绑定商城
                    SPUtils.saveHistory(sp, "StoreFragment_history",mStores.get(position).getSiteName());
                    // A store with null cashback is handled as a plain keyword, such as a history
                    // row: the list is emptied and the name is put in the field, which makes the
                    // text watcher run a network search for it.
                    if (mStores.get(position).cashback == null) {
                        CharSequence name = mStores.get(position).getSiteName();
                        mStores.clear();
                        mLvSearchAdapter.notifyDataSetChanged();
                        search.setText(name);
                        // Moves the cursor past the inserted name so further typing appends.
                        search.setSelection(name.length());
                        return;
                    }
                    Store store = mStores.get(position);
                    // For store id 215, a logged-out user stops here; if the named app package is
                    // installed, the link opens through CommonUtil.openJdWeb and the web view is
                    // skipped.
                    if(store.id == 215) {// 京东
                        if (CommonUtil.isNoLogin(context))
                            return;
                        if(CommonUtil.checkApkExist(context, "com.jingdong.app.mall")) {
                            CommonUtil.openJdWeb(mQueue, context, store.redUrl);
                            return;
                        }
                    }
                    // Rebate label is text, amount and unit joined; for example "up to" + "5" +
                    // "%" gives "up to5%".
                    String moneyString = store.getCashtxt()+ store.getCashback() + store.getUnit();
                    // Stores without a redirect URL are saved to history but open nothing.
                    if(!TextUtils.isEmpty(store.redUrl))
                        toWebViewActivity(intent, store.redUrl, moneyString,store.siteName, store.logoname, store.id);
                } else if (fromWhich.equals("ZkblActivity")) {// 折扣比比搜索
                    SPUtils.saveHistory(sp, "ZkblActivity_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    toZkblSearchResult(resultList.get(position)[0]);
                } else if (fromWhich.equals("baoyou")) { // 9块9包邮
                    SPUtils.saveHistory(sp, "baoyou_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    toByOrCgfSearchResult(resultList.get(position)[0]);
                } else if(fromWhich.equals("cgf")) {// 超高返
                    SPUtils.saveHistory(sp, "cgf_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    toByOrCgfSearchResult(resultList.get(position)[0]);
                } else if(fromWhich.equals("qhj")) {// 抢好价
                    SPUtils.saveHistory(sp, "qhj_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    toByOrCgfSearchResult(resultList.get(position)[0]);
                } else if(fromWhich.equals("BrandMainActivity")) {// 品牌
                    SPUtils.saveHistory(sp, "BrandMainActivity_history",resultList.get(position)[0]);
                    search.setText(resultList.get(position)[0]);
                    toBrandMainSearchResult(resultList.get(position)[0]);
                }
            }
        });
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Removes only the key for the current source, then clears the bound list so the
            // adapter shows nothing.
            case R.id.clear_history: // 清空历史记录，之后同样清空输入框
                SharedPreferences sharedPreferences = getSharedPreferences("network_url",Context.MODE_PRIVATE);
                if (fromWhich.equals("StoreFragment")) {
                    sharedPreferences.edit().remove("StoreFragment_history").commit();
                    mStores.clear();
                } else if (fromWhich.equals("HomepageFragment")) {
                    sharedPreferences.edit().remove("HomepageFragment_history").commit();
                    resultList.clear();
                } else if (fromWhich.equals("ZkblActivity")) {
                    sharedPreferences.edit().remove("ZkblActivity_history").commit();
                    resultList.clear();
                } else if (fromWhich.equals("BrandMainActivity")) {
                    sharedPreferences.edit().remove("BrandMainActivity_history").commit();
                    resultList.clear();
                } else if (fromWhich.equals("baoyou")) {
                    sharedPreferences.edit().remove("baoyou_history").commit();
                    resultList.clear();
                } else if(fromWhich.equals("cgf")) {
                    sharedPreferences.edit().remove("cgf_history").commit();
                    resultList.clear();
                } else if(fromWhich.equals("qhj")) {
                    sharedPreferences.edit().remove("qhj_history").commit();
                    resultList.clear();
                }
                clear_history.setVisibility(View.GONE);
                mLvSearchAdapter.notifyDataSetChanged();
            // Clear-history has no break and falls into this case, so the field is also emptied;
            // that fires the text watcher, which reloads history for the store and homepage
            // sources.
            case R.id.cancel:
                search.setText("");
                break;
            case R.id.searchBtn:
                // Trimmed keyword; only a non-empty one is saved and searched.
                String kw = search.getText().toString().trim();
                if (!kw.equals("")) {
                    if (fromWhich.equals("StoreFragment")) {
                        // Store searches are recorded only; no screen is opened from the button
                        // for this source.
                        SPUtils.saveHistory(sp, "StoreFragment_history", kw);
                    } else if (fromWhich.equals("HomepageFragment")) {
                        SPUtils.saveHistory(sp, "HomepageFragment_history", kw);
                        if("1".equals(AppApplication.s8flag)) {
                            toTbWebView(intent, kw);
                        } else {
                            toBaobeiList(kw);
                        }
                    } else if (fromWhich.equals("ZkblActivity")) {
                        SPUtils.saveHistory(sp, "ZkblActivity_history", kw);
                        toZkblSearchResult(kw);
                    } else if (fromWhich.equals("baoyou")) {
                        SPUtils.saveHistory(sp, "baoyou_history", kw);
                        toByOrCgfSearchResult(kw);
                    } else if(fromWhich.equals("cgf")) {
                        SPUtils.saveHistory(sp, "cgf_history", kw);
                        toByOrCgfSearchResult(kw);
                    } else if(fromWhich.equals("qhj")) {
                        SPUtils.saveHistory(sp, "qhj_history", kw);
                        toByOrCgfSearchResult(kw);
                    } else if(fromWhich.equals("BrandMainActivity")) {
                        SPUtils.saveHistory(sp, "BrandMainActivity_history", kw);
                        toBrandMainSearchResult(kw);
                    }
                } else {
                    // The homepage source gets a prompt asking for an item title; all others get a
                    // generic keyword prompt.
                    if(fromWhich.equals("HomepageFragment")) {
                        T.showShort(context, "请先输入宝贝标题！");
                    } else {
                        T.showShort(context, "请先输入搜索关键字！");
                    }
                }
                break;
        }
    }

    /**
     * 根据关键字获取搜索结果并显示
     */
    private synchronized void search(String keyWord) {
        try {
            // Hidden while suggestions are shown, because the clear button applies only to
            // history.
            clear_history.setVisibility(View.GONE);
            // Encoded as UTF-8 before being put in the parameter map; for example a space becomes
            // "+".
            String encodeKeyWord = URLEncoder.encode(keyWord,"utf-8");
            String url = null;
            // Sources other than store and homepage leave url null; the text watcher never calls
            // this method for the listed sources.
            if(fromWhich.equals("StoreFragment")) {
                requestParams.put("key", encodeKeyWord);
                url = CommonUtil.getGetUrl("getSCByKey.do", requestParams);
            } else if(fromWhich.equals("HomepageFragment")) {
                requestParams.put("q", encodeKeyWord);
                url = CommonUtil.getTaobaoGetUrl(ConstanValue.TB_SUGGEST_URL, requestParams);
            }
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            // If the field was cleared after the request was sent, the history
                            // list is already showing, so the reply is dropped.
                            if(isShowLocalHistory) {
                                return;
                            }
                            if (fromWhich.equals("StoreFragment")) {
                                commonResponse = GsonTools.changeGsonToBean(json, CommonResponse.class);
                                mStores.clear();
                                // A reply with no stores swaps the list for the no-result message.
                                if (commonResponse.storeList != null && commonResponse.storeList.size() != 0) {
                                    no_result.setVisibility(View.GONE);
                                    mStores.addAll(commonResponse.storeList);
                                    search_result.setVisibility(View.VISIBLE);
                                    down_line.setVisibility(View.VISIBLE);
                                } else {
                                    search_result.setVisibility(View.GONE);
                                    clear_history.setVisibility(View.GONE);
                                    no_result.setVisibility(View.VISIBLE);
                                    down_line.setVisibility(View.GONE);
                                }
                            } else if (fromWhich.equals("HomepageFragment")) {
                                // 返回内容为JSONP格式，取括号内的JSON
                                result = GsonTools.changeGsonToBean(json.substring(json.indexOf("(")+1, json.lastIndexOf(")")), Result.class);
                                resultList.clear();
                                if (result.result != null && result.result.size() != 0) {
                                    no_result.setVisibility(View.GONE);
                                    // Each suggestion is a string array whose first element is the
                                    // keyword used on click.
                                    resultList.addAll(result.result);
                                    search_result.setVisibility(View.VISIBLE);
                                    down_line.setVisibility(View.VISIBLE);
                                } else {
                                    search_result.setVisibility(View.GONE);
                                    clear_history.setVisibility(View.GONE);
                                    down_line.setVisibility(View.GONE);
                                }
                            }
                            // Needed because the adapter holds these same list objects and is not
                            // told of in-place changes otherwise.
                            mLvSearchAdapter.notifyDataSetChanged();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
                    });
            // Volley runs the request off the main thread and delivers the listener callbacks
            // later, so results can arrive after the user types again.
            mQueue.add(request);
        } catch (Exception e) {
            // Covers failures from URL encoding or building the request; nothing is shown to the
            // user.
            e.printStackTrace();
        }
    }

    // 淘宝系(淘宝返利)搜索界面
    private void toTbWebView(Intent intent,String keywords) {
        // type is fixed at 2 and the current global uid is attached before building the GET URL
        // for tbSearch.do.
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("kw",keywords);
        maps.put("type", 2);
        maps.put("uid", AppApplication.uid);
        String url = CommonUtil.getGetUrl("tbSearch.do",maps);
        // Fixed rebate label, site name, logo and id for this page, passed through the shared web
        // launcher.
        toWebViewActivity(intent,url,"最高返2~50%","淘宝网","https://ui.shop.example/opt/siteimg/bigstore/tabaofanli.png",615);
    }

    // 打开webView
    private void toWebViewActivity(Intent intent, String url,String moneyString, String siteName,String logoName,int id) {
        intent.putExtra("tip","使用商城客户端下单，将不能获得返利");
        // The uid inside the URL is replaced through CommonUtil before launch, so a URL built
        // earlier gets the current user.
        intent.putExtra("url", CommonUtil.replaceUidInUrl(url));
        intent.putExtra("rebateTitle",moneyString);
        intent.putExtra("siteName", siteName);
        intent.putExtra("biglogname",logoName);
        intent.putExtra("id", id);
        // A logged-out user is not sent to the page; the prepared intent is kept in
        // AppApplication.intent.
        if(CommonUtil.isNoLogin(context)) {
            AppApplication.intent = intent;
        } else {
            startActivity(intent);
        }
    }

    /**
     * 折扣比比搜索结果
     */
    public void toZkblSearchResult(String kw) {
        // The result screen reads the keyword from the "key" extra.
        Intent intent = new Intent(this, ZkblSearchResultListActivity.class);
        intent.putExtra("key", kw);
        startActivity(intent);
    }

    /**
     * 品牌-根据关键字查询品牌
     */
    public void toBrandMainSearchResult(String searchKey) {
        // The brand result screen receives the keyword as "searchContent".
        Intent intent = new Intent(this, BrandSearchResultActivity.class);
        intent.putExtra("searchContent", searchKey);
        startActivity(intent);
    }

    // 首页官方淘宝(淘宝返利)搜索关键字
    private void toBaobeiList(String kw) {
        Intent intent = new Intent(this, BaobeiListActivity.class);
        intent.putExtra("searchContent", kw);
        // Request code 66 is matched in onActivityResult to read back an edited keyword.
        startActivityForResult(intent, 66);
    }

    /**
     * 9块9包邮、超高返、抢好价搜索结果
     */
    public void toByOrCgfSearchResult(String kw) {
        Intent intent = new Intent(this, ByOrCgfOrQhjSearchResultListActivity.class);
        intent.putExtra("kw", kw);
        // Stays empty for any source other than the three cases below.
        String isjiu = "";
        switch (fromWhich) {
            case "baoyou":
                isjiu = "5";
                break;
            case "cgf":
                isjiu = "4";
                break;
            case "qhj":
                isjiu = "12";
                break;
        }
        // The result screen is told which list to filter through this code string.
        intent.putExtra("isjiu", isjiu);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from toBaobeiList are handled; a returned keyword is put into the field,
        // which also fires the text watcher and starts a suggestion search.
        if(requestCode == 66) {
            if(data != null && data.getStringExtra("searchContent") != null) {
                search.setText(data.getStringExtra("searchContent"));
            }
        }
    }

}
