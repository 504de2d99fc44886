/*
 * Hosts a five-tab bottom bar of fragments and sends incoming intents on to other screens.
 * initView first handles a launch-ad intent, then builds the fragments and a FragmentTabAdapter
 * bound to the RadioGroup; initData passes the starting intent to fromMsgToActivity, and
 * onNewIntent does the same for later intents after picking a tab from their extras. Site links
 * and short links load into an off-screen WebView whose client reads an openappflag query value,
 * while VIEW intents with a target parameter and push payloads in an "extraMap" JSON extra map to
 * activities directly. Screens that need a login are stored in AppApplication.intent instead of
 * started when the user is not logged in.
 */
package com.syvovia.myweb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity2;
import com.syvovia.myweb.activity.reservefor.ReserveForNewDetailActivity;
import com.syvovia.myweb.activity.video.BrandVideoActivity;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.adapter.FragmentTabAdapter;
import com.syvovia.myweb.fragment.BackHandledFragment;
import com.syvovia.myweb.fragment.BlFragment;
import com.syvovia.myweb.fragment.CjqFragment2;
import com.syvovia.myweb.fragment.HomepageFragment2;
import com.syvovia.myweb.fragment.MyFragment2;
import com.syvovia.myweb.fragment.StoreRebateWrapperFragment;
import com.syvovia.myweb.inteface.BackHandledInterface;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.util.AppManager;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Main extends BaseActivity implements BackHandledInterface, View.OnClickListener {

    /**
     * Bottom bar whose children, by index 0 to 4, match the order of fragments; onActivityResult
     * and onNewIntent switch tabs by clicking a child at a fixed index.
     */
    private RadioGroup rgs;
    /**
     * List order sets the tab index used everywhere else: 0 home, 1 super coupon, 2 discover, 3
     * rebate, 4 mine.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTabAdapter tabAdapter;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    private View bottomBar;

    /**
     * Set by the visible fragment through setSelectedFragment and given the first chance to
     * consume a back press.
     */
    private BackHandledFragment mBackHandedFragment;
    /**
     * Created on the first site link and reused for later ones; it is never attached to the layout
     * and only exists so its client can see the URLs it loads.
     */
    private WebView webView;
    /**
     * Becomes true once a loaded link's openappflag has opened a screen, so the two client
     * callbacks and any redirects open at most one screen per link; reset before each new link.
     */
    private boolean hasHandler = false;

    class LaunchResponse{
        public String reuslt;
        public String startupad;
        public Ad ad;

    }

    @Override
    protected void initView() {
        // Runs before setContentView because it only starts an activity or stores an intent and
        // needs no views.
        handlerLanuchAd();
        setContentView(R.layout.main);
        final View content = findViewById(R.id.content);
        bottomBar = findViewById(R.id.bottomBar);
        // Usable height below the status bar; the tab listener sizes the content area from it.
        mheight = ScreenUtils.getScreenHeight(context)
                - ScreenUtils.getStatusBarHeight(context);
        fragments.add(new HomepageFragment2());//首页
        fragments.add(new CjqFragment2());//超级券
        fragments.add(new BlFragment());//发现
        fragments.add(new StoreRebateWrapperFragment());//返利
        fragments.add(new MyFragment2());//我的
        rgs = (RadioGroup) findViewById(R.id.bottomBar);
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.content,
                rgs);
        tabAdapter
                .setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

                    @Override
                    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                         int checkedId, int index) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content
                                .getLayoutParams();
                        // The home tab gets the full height, other tabs lose 43 dp; for example
                        // with mheight 1800 and dip2px giving 129 px, index 2 gets 1671.
                        layoutParams.height = index == 0 ? mheight : mheight
                                - CommonUtil.dip2px(context, 43);
                        content.setLayoutParams(layoutParams);

                    }
                });

    }

    private void handlerLanuchAd(){
        Intent it=getIntent();
        // Only intents flagged by the launch-ad screen are handled, and they must carry a
        // Serializable Ad under "ad".
        if(it!=null&&it.getBooleanExtra("fromLaunchAdToWebView",false)){
            Intent intent1=new Intent(context, WebViewActivity.class);
            Ad ad=(Ad) it.getSerializableExtra("ad");
            intent1.putExtra("url", ad.source);
            // An islogin of "0" means no login is needed; otherwise the page opens only if the
            // user is logged in, and is kept in AppApplication.intent when not.
            if("0".equals(ad.islogin)||!CommonUtil.isNoLogin(context)){
                startActivity(intent1);
            }else{
                AppApplication.intent=intent1;
            }
        }
    }

    @Override
    protected void initData() {
        fromMsgToActivity(getIntent());
    }

    private void fromMsgToActivity(Intent intent){
        Uri uri=intent.getData();
        // Recognised site links go through the WebView so their openappflag can be read; anything
        // else is treated as a VIEW link or a push payload.
        if(uri != null && isSiteLink(uri)){
            if(webView==null){
                webView = new WebView(this);
                CommonUtil.initWebView(webView);
                webView.setWebViewClient(new MyWebViewClient());
            }
            // Reset before loading so the new link's flag is handled even if a previous link
            // already set it.
            hasHandler = false;
            webView.loadUrl(uri.toString());
        }else{
            //处理跳转
            this.fromOutsideLinkToActivity(intent);
        }
    }

    private boolean isSiteLink(Uri uri) {
        String link = uri.toString();
        // Four fixed prefixes, two plain http hosts and two https hosts on ports 6443 and 9443.
        if (link.startsWith("http://m.rebate.example/") || link.startsWith("http://www.rebate.example/u/")
                || link.startsWith("https://m.rebate.example:6443/") || link.startsWith("https://www.rebate.example:9443/u/")) {
            return true;
        }
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && "dwz.cn".equals(uri.getHost())
                && link.startsWith(scheme + "://dwz.cn");
    }

    private void fromOutsideLinkToActivity(Intent intent) {
        // VIEW intents carry a target query parameter; other intents are treated as push
        // notifications.
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri=intent.getData();
            if(uri!=null){
                String target= uri.getQueryParameter("target");
                // The null check is needed because a switch on a null String throws; unknown
                // target values start nothing.
                if(target!=null){
                    Intent targetIntent=new Intent();
                    switch (target){
                        case "zkblItemDetail":
                            String blid=uri.getQueryParameter("blid");
                            targetIntent.setClass(this,ZkblItemDetailActivity.class);
                            targetIntent.putExtra("id",blid);
                            startActivity(targetIntent);
                            break;
                        case "xr":
                            targetIntent.setClass(this,ReserveForNewActivity2.class);
                            startActivity(targetIntent);
                            break;
                    }
                }
            }
        }else{
            gotoActivity(intent);
        }
    }

    /**
     * 根据推送数据处理页面跳转
     */
    private void gotoActivity(Intent intent) {
        // The push payload is a JSON string; without it there is nothing to route.
        String extraMap=intent.getStringExtra("extraMap");
        if(extraMap==null){
            return;
        }
        PushModle pushModle = GsonTools.changeGsonToBean(extraMap,
                PushModle.class);
        String identity=pushModle.identity;
        String gotourl=pushModle.gotourl;
        // The gotourl GET is sent first, and routing by identity still goes on after it, so one
        // push can do both.
        if(gotourl!=null&&gotourl.length()>0){
            gotoUrl(context,CommonUtil.replaceUidInUrl(gotourl));
        }
        // A push with only a gotourl stops here after sending its request.
        if(identity == null||"".equals(identity)){
            return;
        }
        boolean hasAd=false;
        String adid=pushModle.adid;
        String fromPage=null;
        // An adid of "0" or a missing one means no ad; otherwise adid and fromPage go only to the
        // item, product and brand screens below.
        if(adid!=null&&!adid.equals("0")){
            hasAd=true;
            fromPage=pushModle.fromPage;
        }
        Intent intent2 = new Intent();
        if(identity.equals("zkblItemDetail")){
            intent2.setClass(context, ZkblItemDetailActivity.class);
            intent2.putExtra("id",  pushModle.id);
            if(hasAd){
                intent2.putExtra("adid", adid);
                intent2.putExtra("fromPage", fromPage);
            }
        }else if(identity.equals("cjfList")){
            intent2.setClass(context, ByOrCgfActivity.class);
            intent2.putExtra("baoyou",false);
        }else if(identity.equals("9.9List")){
            intent2.setClass(context, ByOrCgfActivity.class);
            intent2.putExtra("baoyou",true);
        }else if(identity.equals("storeList")){
            // Main receives the flag; onNewIntent reads it and clicks tab 3.
            intent2.setClass(context, Main.class);
            intent2.putExtra("fromPushToStoreList", true);
        }else if(identity.equals("main")){
            intent2.setClass(context, Main.class);
            // Read back in onNewIntent, which clicks tab 0.
            intent2.putExtra("fromPushToMain", true);
        }else if(identity.equals("prodDetail")){
            intent2.setClass(context, ProdDetailActivity.class);
            intent2.putExtra("pid", pushModle.pid);
            if(hasAd){
                intent2.putExtra("adid", adid);
                intent2.putExtra("fromPage", fromPage);
            }
        }else if(identity.equals("freeBuy")){
            intent2.setClass(context, FreeBuyActivity.class);
        }else if(identity.equals("superbrand")){
            intent2.setClass(context, BrandActivity.class);
            intent2.putExtra("id",pushModle.id);
            if(hasAd){
                intent2.putExtra("adid", adid);
                intent2.putExtra("fromPage", fromPage);
            }
        }else if(identity.equals("openWeb")){
            intent2.setClass(context, WebViewActivity.class);
            // activityid is passed as a string and only when positive.
            if(pushModle.activityid != null && pushModle.activityid > 0){
                intent2.putExtra("activityid", pushModle.activityid + "");
            }
            intent2.putExtra("url", CommonUtil.replaceUidInUrl(pushModle.url));
        }else if(identity.equals("xrzerodetail")){
            intent2.putExtra("id",  pushModle.id);
            intent2.setClass(context, ReserveForNewDetailActivity.class);
        }else if(identity.equals("coupon")){
            // onNewIntent maps this "from" value to tab 2.
            intent2.putExtra("from", "MyCouponActivity2");
            intent2.setClass(context, Main.class);
        }else{
            // Unknown identities fall back to Main with no extras.
            intent2.setClass(context, Main.class);
        }
        // Same login rule as the launch ad: "0" starts now, otherwise it waits in
        // AppApplication.intent unless the user is logged in.
        if("0".equals(pushModle.islogin)||!CommonUtil.isNoLogin(context)){
            context.startActivity(intent2);
        }else{
            AppApplication.intent=intent2;
        }
    }

    /**
     * Sends a GET through the inherited mQueue; both listeners are empty, so the response and any
     * error are dropped.
     */
    private void gotoUrl(Context context,String url){
        // 发起get
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 获取radioGroup
     */
    public RadioGroup getRadioGroup() {
        return rgs;
    }

    /**
     * Screen height minus the status bar, set in initView.
     */
    private int mheight;

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press; otherwise one
        // back-stack entry is popped and the exit check runs on the same press.
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            }

            // Example: exitTime 0 and a press at 10000 ms shows the toast and stores 10000; a
            // press at 11000 is 1000 ms later and exits, while one at 12000 shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 1500) {
                T.showShort(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivity();
                System.exit(0);
                MobclickAgent.onKillProcess(Main.this);
                android.os.Process.killProcess(android.os.Process.myPid());
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ad view is handled, and only when its tag holds an Ad; the page then opens
        // under the same login rule as push links.
        if(v.getId()==R.id.adpage){
            Object tag=v.getTag();
            if(tag!=null&&tag instanceof Ad){
                Intent intent=new Intent(context,WebViewActivity.class);
                Ad ad=(Ad)tag;
                intent.putExtra("url", ad.source);
                if("0".equals(ad.islogin)||!CommonUtil.isNoLogin(context)){
                    startActivity(intent);
                }else{
                    AppApplication.intent=intent;
                }
            }
        }
    }

    public View getBottomBar(){
        return bottomBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录返回(请求码59)且已登录时切换到"我的"，否则交给当前fragment处理
        if(requestCode==59&& AppApplication.isLogin){
            rgs.getChildAt(4).performClick();
        }else{
            tabAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent==null){
            return;
        }
        //点击推送且点击是店铺返利
        if(intent.getBooleanExtra("fromPushToStoreList",false)){
            rgs.getChildAt(3).performClick();
            return;
        }
        //点击推送且点击是首页
        if(intent.getBooleanExtra("fromPushToMain",false)){
            rgs.getChildAt(0).performClick();
            return;
        }
        // Registration and binding screens lead to tab 4, coupons to tab 2, shopping screens to
        // tab 0; unlike the push flags these do not return, so the intent still goes through
        // fromMsgToActivity.
        String from=intent.getStringExtra("from");
        if(from!=null){
            if(from.equals("BindPhoneOrNameSuccessActivity")||from.equals("AddOrEditCashcardActivity")||from.equals("RegisterActivity")){
                rgs.getChildAt(4).performClick();
            }else if(from.equals("MyCouponActivity2")){
                rgs.getChildAt(2).performClick();
            }else if(from.equals("MoreActivityToShopping")||from.equals("RegisterActivityForReverse")){
                rgs.getChildAt(0).performClick();
            }
        }
        fromMsgToActivity(intent);
    }

    /**
     * Filled by Gson from the extraMap JSON by field name; activityid is an Integer so a missing
     * value stays null.
     */
    private class PushModle{
        private String identity;
        private String pid;
        private String islogin;
        private String id;
        private String url;
        private Integer activityid;
        //gotourl需先发起一次GET请求
        private String gotourl;
        private String adid;
        private String fromPage;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String openFlag = CommonUtil.getUrlSearch(url,"openappflag");
            // Both callbacks check the flag; once the first one opens a screen, hasHandler keeps
            // the other from opening it again.
            if (null != openFlag&&!hasHandler) {
                this.handlerUrl(openFlag);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String openFlag = CommonUtil.getUrlSearch(url,"openappflag");
            if (null != openFlag&&!hasHandler) {
                this.handlerUrl(openFlag);
                // Returning true stops the WebView from loading a URL whose flag has been handled.
                return true;
            }

            return false;
        }

        private void handlerUrl(String openFlag){
            // Exact values are tested first, then substrings in fixed order, so a flag containing
            // both "pp" and "pd" opens the brand screen.
            if("xr".equals(openFlag)){
                startActivity(new Intent(context, ReserveForNewActivity2.class));
            } else if("pt".equals(openFlag)) {
                startActivity(new Intent(context, FreeBuyActivity.class));
            } else if("pl".equals(openFlag)) {
                startActivity(new Intent(context, BrandSuperDiscountActivity.class));
            } else if(openFlag.indexOf("pp") != -1){
                Intent intent = new Intent(context, BrandActivity.class);
                // The id is the text after the first comma: "pp,123" gives "123"; with no comma
                // indexOf is -1 and the whole flag becomes the id.
                intent.putExtra("id", openFlag.substring(openFlag.indexOf(",") + 1));
                startActivity(intent);
            } else if(openFlag.indexOf("pd") != -1){
                Intent intent = new Intent(context, ProdDetailActivity.class);
                intent.putExtra("pid", openFlag.substring(openFlag.indexOf(",") + 1));
                startActivity(intent);
            } else if(openFlag.indexOf("nd") != -1){
                Intent intent = new Intent(context, ReserveForNewDetailActivity.class);
                intent.putExtra("id", openFlag.substring(openFlag.indexOf(",") + 1));
                startActivity(intent);
            } else if(openFlag.indexOf("av") != -1){
                Intent intent = new Intent(context, VideoProdDetailActivity.class);
                intent.putExtra("pid", openFlag.substring(openFlag.indexOf(",") + 1));
                startActivity(intent);
            } else if(openFlag.indexOf("pv") != -1){
                Intent intent = new Intent(context, BrandVideoActivity.class);
                intent.putExtra("id", openFlag.substring(openFlag.indexOf(",") + 1));
                startActivity(intent);
            }
            else if(openFlag.indexOf("coupon") != -1){
                // Starts Main with the coupon marker, which onNewIntent turns into a click on tab
                // 2.
                Intent intent = new Intent(context, Main.class);
                intent.putExtra("from", "MyCouponActivity2");
                startActivity(intent);
            }

            // Set even when no branch matched, so an unknown flag also blocks further handling
            // until the next link is loaded.
            hasHandler = true;
        }
    }

}
