/*
 * Shows the detail page for one zero-price product. initData requests the detail by the intent's
 * id, and a successful response is stored in mDetailResponse and mProd and then drawn by fitData.
 * fitData fills the header, the countdown, the buy and share buttons, the paged grid of friends
 * and the bottom product list. The params map is shared by the detail request and the friend-page
 * request, and paging state is reset on each successful detail load. Buying goes through toTarget.
 * Returning from the login or register screens while logged in reloads everything through
 * clickRefresh.
 */
package com.syvovia.myweb.activity.freebuy;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.FreeBuyBottomProdsAdapter;
import com.syvovia.myweb.adapter.FreeBuyFriendsAdapter;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.FreeBuyTimerTextView;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;
import com.umeng.socialize.sso.UMSsoHandler;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;

/**0元购商品详情  好友拼单列表 分页加载
 */
public class FreeBuyDetailActivity3 extends BaseActivity implements IXListViewLoadMore {

    /**
     * Product id taken from the intent. It is sent as "id" in the detail request and as "prodid"
     * in the friend-page request.
     */
    private String id;
    /**
     * When this is non-null, pressing buy while logged out opens the register screen with this
     * code instead of the login screen.
     */
    private String redeemCode;
    /**
     * One query map shared by every request. Keys that are put into it stay there, so each detail
     * request after a load-more also carries "prodid" and the last "page". The "uid" and "code"
     * values are rewritten on every detail request.
     */
    private HashMap<String, Object> params;

    private ScrollView scrollview;
    private ImageView picture;
    private TextView issale;// 即将开抢时显示
    private FreeBuyTimerTextView time;
    private TextView prodname;
    private TextView nprice;
    private TextView mprice;
    private TextView desc;
    private TextView desc1;
    private TextView desc2;
    private TextView fan;
    private ImageView topRefresh;
    private TextView buy;
    private TextView share;
    private View progressbar_loading;
    private View errorview;
    private TextView tosee;// 点击查看如何正确使用

    private ImageView howToUse;
    private View ll_rule;// 玩法
    private View centerRefresh;

    /**
     * Set only from a successful detail response. fitData and toTarget check it for null before
     * use.
     */
    private BrandProd mProd;

    private int lightRed;

    private ShareUtils shareUtils;
    private PopupWindow toSeePopupWindow;

    /**
     * Backing list handed to FreeBuyFriendsAdapter. fitData clears and refills it, and
     * loadMoreFriends appends to it. Both then notify the same adapter instead of replacing the
     * list.
     */
    private List<Friend> frList;
    private FreeBuyFriendsAdapter adapter;
    private XMultiColumnListView friendLv;

    private ListViewForScrollView brandLv;
    private List<BrandProd> brandProds;
    private FreeBuyBottomProdsAdapter bottomProdsAdapter;// 热销精品

    private View ll_brand;// 热销精品 外层布局
    private TextView noFriendTip;// 暂无好友拼单的提示
    private TextView salenum;// 已经被抢购的数量
    private View empty;
    private SimpleDialog dialog;
    private View ll_total;


    /**
     * Built once in initToSeeDialog. Its content view, dialogView, is installed again each time it
     * is shown from the tosee click.
     */
    private AlertDialog toSeeDialog;
    private DetailResponse mDetailResponse;
    private View dialogView;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the nested product list never holds focus when the page comes
        // back.
        brandLv.setFocusable(false);// （内容本身非焦点，注意亦可在xml中实现）
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_freebuy_detail3);

        id = getIntent().getStringExtra("id");
        redeemCode = getIntent().getStringExtra("redeemCode");
        params = new HashMap<>();
        params.put("id", id);


        frList = new ArrayList<>();
        brandProds = new ArrayList<>();
        lightRed = Color.parseColor("#e93b41");

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        picture = (ImageView) findViewById(R.id.picture);
        issale = (TextView) findViewById(R.id.issale);
        prodname = (TextView) findViewById(R.id.prodname);
        share = (TextView) findViewById(R.id.share);
        nprice = (TextView) findViewById(R.id.nprice);
        mprice = (TextView) findViewById(R.id.mprice);
        tosee = (TextView) findViewById(R.id.tosee);
        share = (TextView) findViewById(R.id.share);
        buy = (TextView) findViewById(R.id.buy);
        desc = (TextView) findViewById(R.id.desc);
        noFriendTip = (TextView) findViewById(R.id.noFriendTip);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        fan = (TextView) findViewById(R.id.fan);
        progressbar_loading = findViewById(R.id.progressbar_loading);
        errorview = findViewById(R.id.errorview);
        topRefresh = (ImageView) findViewById(R.id.topRefresh);
        howToUse = (ImageView) findViewById(R.id.howToUse);
        ll_rule = findViewById(R.id.ll_rule);
        centerRefresh = findViewById(R.id.centerRefresh);
        friendLv = (XMultiColumnListView) findViewById(R.id.friendLv);
        brandLv = (ListViewForScrollView) findViewById(R.id.brandLv);
        ll_brand = findViewById(R.id.ll_brand);
        empty = findViewById(R.id.empty);// 替代默认进度条
        time = (FreeBuyTimerTextView) findViewById(R.id.time);
        salenum = (TextView) findViewById(R.id.salenum);
        ll_total = findViewById(R.id.ll_total);
        // One reusable message dialog. getUnionId sets the text and shows it, and confirming only
        // dismisses it, so the same instance can be shown again.
        dialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();// 手动关闭一次性对话框，实现复用
            }
        });

        // 按屏幕宽度计算图片高度
        RelativeLayout.LayoutParams lpPicture = (RelativeLayout.LayoutParams) picture.getLayoutParams();
        // Keeps a 718:386 ratio for the width left after 10dp margins on each side. Example: a
        // 1080px-wide screen at density 3 leaves 1020px, and 386 * 1020 / 718 = 548px tall.
        lpPicture.height = 386 * (ScreenUtils.getScreenWidth(this) - CommonUtil.dip2px(this, 10f * 2)) / 718;
        picture.setLayoutParams(lpPicture);

        setListener();

        initToSeeDialog();
    }

    /**
     * Builds the dialog and inflates its layout once. Its close and go buttons feed the shared
     * noDoubleClickListener, which tells them apart by id.
     */
    private void initToSeeDialog() {
        toSeeDialog = new AlertDialog.Builder(context).create();
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_freebuy_tosee, null);

        dialogView.findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
        dialogView.findViewById(R.id.go).setOnClickListener(noDoubleClickListener);
    }

    /**
     * Builds a popup that shows one image stretched to fill it. A touch on one rectangle of that
     * image opens the product through toTarget. The rectangle is given in units of a 566-wide
     * reference image.
     */
    private void initToSeePopwin() {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.freebuy_tosee);
        iv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = ScreenUtils.getScreenWidth(context) - CommonUtil.dip2px(this, 51f)
                - CommonUtil.dip2px(this, 30f + 5f);
        // The width is the screen width minus 86dp. The height keeps a 566:286 ratio. Example:
        // 1080px at density 3 gives 1080 - 258 = 822 wide, and 822 * 286 / 566 = 415px tall.
        int height = width * 286 / 566;
        toSeePopupWindow = new PopupWindow(iv, width, height);
        CommonUtil.initPopwindow(toSeePopupWindow);
        toSeePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ScreenUtils.setBackgroundAlpha(FreeBuyDetailActivity3.this, 1f);// 弹窗消失，屏幕透明度恢复正常
            }
        });
        // Integer scale from the 566-wide reference to the popup width. With a width of 822, unit
        // is 1, and the active area becomes x 193..369 and y 189..249. The listener returns true
        // for every event, so the image consumes all touches.
        final int unit = width / 566;
        iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x >= unit * 193 && x <= unit * 369 && y >= unit * 189 && y <= unit * 249) {
                        toTarget();
                        toSeePopupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }


    private void setListener() {
        buy.setOnClickListener(noDoubleClickListener);
        share.setOnClickListener(noDoubleClickListener);
        tosee.setOnClickListener(noDoubleClickListener);
        topRefresh.setOnClickListener(noDoubleClickListener);
        centerRefresh.setOnClickListener(noDoubleClickListener);

        // Enables pull-up loading from the start. fitData later turns it off or back on, depending
        // on how many friends the detail reports.
        friendLv.setPullLoadEnable(this);// 上拉加载更多
    }

    /**
     * Loads the whole detail. With refresh true, the failure toast differs and a success scrolls
     * back to the top. Without network it only hides the spinner and shows a toast. Both the
     * success and the error paths hide the spinner and the top placeholder view.
     */
    private void getDataFromServer(final boolean refresh) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            CommonUtil.hideView(progressbar_loading);
            T.showShortNetError(context);
            return;
        }

        // These two values are read again on every call, because login can change between a first
        // load and a refresh.
        params.put("uid", AppApplication.uid);
        params.put("code", CommonUtil.getCode(AppApplication.safe));

        StringRequest sr = new StringRequest(CommonUtil.getGetUrl(
                "getZeroShopDetailNew.do", params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DetailResponse detailResponse = GsonTools.changeGsonToBean(response, DetailResponse.class);
                        if ("success".equals(detailResponse.result)) {
                            mDetailResponse = detailResponse;
                            mProd = detailResponse.prod;

                            // The share listener sends a logged-out user to the login screen with
                            // request code 70. onActivityResult turns that code into a reload once
                            // the user is logged in.
                            if (shareUtils == null) {// 分享工具只创建一次
                                shareUtils = new ShareUtils(context, mProd.sharecontent,
                                        mProd.sharepicture, mProd.shareurl, mProd.sharetitle, null);
                                shareUtils.setOnShareListener(new ShareUtils.OnShareListener() {
                                    @Override
                                    public void onShare() {
                                        if (!AppApplication.isLogin) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            startActivityForResult(intent, 70);
                                        }
                                    }
                                });
                            }

                            // The detail response already carries the first page of friends, so
                            // paging restarts at page 2. totalpage stays 1 unless fitData finds
                            // six or more friends.
                            page = 2;
                            totalpage = 1;

                            fitData();

                            if (refresh) {
                                scrollview.scrollTo(0, 0);
                            }
                            CommonUtil.hideView(errorview);
                        } else {
                            // A non-"success" result is shown as a toast when it is not null. The
                            // error view is shown while earlier content stays on screen.
                            if (detailResponse.result != null)
                                T.showShort(context, detailResponse.result);
                            errorview.setVisibility(View.VISIBLE);
                        }
                        CommonUtil.hideView(progressbar_loading);
                        empty.setVisibility(View.GONE);// 顶部的空view

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure from Volley lands here. The page stays as it was, and
                // the error view is shown.
                if (refresh) {
                    T.showShort(context, "刷新失败");
                } else {
                    T.showShort(context, "获取数据失败，请稍候再试");
                }
                CommonUtil.hideView(progressbar_loading);
                errorview.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);// 顶部的空view

            }
        });
        mQueue.add(sr);
    }

    @Override
    protected void initData() {
        // Gives the tosee label a 5dp rounded background with a 1dp grey outline.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(CommonUtil.dip2px(this, 5));
        gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#999999"));
        tosee.setBackgroundDrawable(gd);

        // 按屏幕宽度计算图片高度
        LinearLayout.LayoutParams lpHowToUse = (LinearLayout.LayoutParams) howToUse.getLayoutParams();
        // Keeps a 691:178 ratio after 15dp margins on each side. Example: 1080px at density 3
        // leaves 990px, and 178 * 990 / 691 = 255px tall.
        lpHowToUse.height = 178 * (ScreenUtils.getScreenWidth(this) - CommonUtil.dip2px(this, 15f * 2)) / 691;
        howToUse.setLayoutParams(lpHowToUse);

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setCornerRadius(CommonUtil.dip2px(this, 2));
        gd1.setColor(lightRed);
        fan.setBackgroundDrawable(gd1);


        // Without network, this shows the error view and makes no request. The refresh buttons on
        // that view call clickRefresh to try again.
        if (!CommonUtil.isNetworkAvailable(context)) {
            CommonUtil.hideView(progressbar_loading);
            errorview.setVisibility(View.VISIBLE);
            return;
        }
        getDataFromServer(false);
    }

    /**
     * Draws everything from mProd and mDetailResponse. It is called only after a "success"
     * response, so both are set from the same response.
     */
    private void fitData() {
        if (mProd == null) {
            T.showShort(this, "数据异常请稍候再试~");
            return;
        }
        ImageUtil.myDefaultImageLoader(mProd.picture, picture);
        prodname.setText(mProd.prodname);

        ImageUtil.myDefaultImageLoader(ConstanValue.FREEBUY_PROCESS_IMG, howToUse);

        // issale values as this code uses them: "2" is upcoming, "1" is on sale, and "0" ends the
        // countdown. The upcoming label shows only for "2".
        if ("2".equals(mProd.issale)) {
            issale.setVisibility(View.VISIBLE);
        } else {
            issale.setVisibility(View.GONE);
        }
        countdown();// issale确定之后在调用

        // Only the first character, the currency sign, gets a 13dp size. The price digits keep the
        // view's own size. Example: a price of 9.9 shows as "￥9.9" with only "￥" made smaller.
        SpannableString sb = new SpannableString("￥" + mProd.nprice);
        sb.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nprice.setText(sb);
        mprice.setText(mProd.mprice);

        // Only when desflag is "1" are the three text views filled. The desc view takes desc1 and
        // hides when it is empty, desc1 takes desc, and desc2 takes desc2. With any other flag the
        // views keep their earlier text.
        if ("1".equals(mProd.desflag)) {// 介绍标记
            if (mProd.desc1 != null && mProd.desc1.length() > 0) {
                desc.setText(mProd.desc1);
                desc.setVisibility(View. VISIBLE);
            } else {
                desc.setVisibility(View. GONE);
            }
            desc1.setText(mProd.desc);
            desc2.setText(mProd.desc2);
        }


        String shareText = "1".equals(mDetailResponse.isinvited) ? "继续分享" : "立即分享\n（获取抢购资格）";
        SpannableString shareString = new SpannableString(shareText);
        // Enlarges the first four characters to 18dp. Both possible texts are long enough, and in
        // the longer one this covers only the part before the line break.
        shareString.setSpan(new AbsoluteSizeSpan(18, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        share.setText(shareString);
        // On sale, share is enabled, and buy is enabled when isPermission is "1" or the user is
        // logged out. Logged-out users are enabled so that pressing buy can lead to login.
        // Upcoming or ended disables both buttons, and the label changes only for upcoming.
        if ("1".equals(mProd.issale)) {
            buy.setText("立即购买");
            share.setEnabled(true);
            if ("1".equals(mDetailResponse.isPermission))
                buy.setEnabled(true);
            else
                buy.setEnabled(false);
            if (!AppApplication.isLogin)
                buy.setEnabled(true);// 未登录类似于游客状态，点击立即购买之后，根据是否登陆弹出不同类型的登陆窗

        } else {
            if ("2".equals(mProd.issale))
                buy.setText("即将开抢");
            else
                buy.setText("立即购买");
            buy.setEnabled(false);
            share.setEnabled(false);
        }

        salenum.setText(mProd.salenum);

        frList.clear();
        int totalRow = mDetailResponse.totalRow;
        // With no reported friends, the grid is hidden and the tip is shown. Any earlier items are
        // already cleared from frList.
        if (totalRow > 0) {
            frList.addAll(mDetailResponse.friends);
            if (adapter == null) {
                adapter = new FreeBuyFriendsAdapter(this, frList);
                friendLv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            noFriendTip.setVisibility(View.GONE);
            friendLv.setVisibility(View.VISIBLE);

            // 调整多列listview的高度，兼容scrollview嵌套
            View view = adapter.getView(0, null, friendLv);
            view.measure(0, 0);
            ViewGroup.LayoutParams lp = friendLv.getLayoutParams();
            // Under six friends, the grid shows every row, 1dp shorter, and paging is turned off.
            // Example: three friends with 60px rows give 180px minus 1dp.
            if (totalRow < 6) {
                lp.height = view.getMeasuredHeight() * totalRow - CommonUtil.dip2px(this, 1); // 不加载了
                friendLv.disablePullLoad();
                friendLv.getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                // With six or more friends, the grid is four rows tall and scrolls inside itself.
                // Pull-up loading is turned back on.
                lp.height = view.getMeasuredHeight() * 4;

                friendLv.setPullLoadEnable(this);// 上拉加载更多

                // On touch down, the parent ScrollView is told not to intercept, so drags scroll
                // the grid. On touch up it may intercept again. The event is passed to the grid's
                // own onTouchEvent and then marked handled.
                friendLv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // 不允许父控件拦截
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                // 允许父控件拦截
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            default:
                                break;
                        }
                        v.onTouchEvent(event);
                        return true;
                    }
                });
                // Five friends per page, rounded up. Example: totalRow 12 gives quotient 2 and
                // remainder 2, so totalpage is 3.
                int remainder = totalRow % 5;
                int quotient = totalRow / 5;
                totalpage = remainder != 0 ? quotient + 1 : quotient;
            }
            friendLv.setLayoutParams(lp);
        } else {
            noFriendTip.setVisibility(View.VISIBLE);
            friendLv.setVisibility(View.GONE);
        }


        // The bottom section shows only when prodlist has items. The adapter is still created on
        // the first call, bound to the shared brandProds list.
        brandProds.clear();
        if (mDetailResponse.prodlist != null && mDetailResponse.prodlist.size() > 0) {
            brandProds.addAll(mDetailResponse.prodlist);
            ll_brand.setVisibility(View.VISIBLE);// 热销精品有数据才显示
        } else {
            ll_brand.setVisibility(View.GONE);
        }
        if (bottomProdsAdapter == null) {
            bottomProdsAdapter = new FreeBuyBottomProdsAdapter(context, brandProds);
            brandLv.setAdapter(bottomProdsAdapter);
        } else {
            bottomProdsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the product's purchase target. When isbc is "1", login and network are required, and
     * an authorization login may come first, before getUnionId. Otherwise, an iskpl of "1" opens
     * the link through CommonUtil.openJdWeb, and any other value opens the link in
     * WebViewActivity.
     */
    private void toTarget() {
        if (mProd == null) {
            T.showShort(this, "数据异常请稍候再试~");
            return;
        }
        if ("1".equals(mProd.isbc)) {// 跳转淘宝
            if (CommonUtil.isNoLogin(this))
                return;
            if (!CommonUtil.isNetworkAvailable(context)) {
                T.showShortNetError(this);
                return;
            }

            // The app-wide authenflag wins whenever it is set, and the product's own flag is read
            // only when the app-wide one is null. A value of "1" means getUnionId runs only after
            // the authorization login succeeds.
            if (AppApplication.authenflag != null) {
                if ("1".equals(AppApplication.authenflag)) {
                    new TaoBaoAuthenAndLogin(this, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(mProd);
                        }
                    }).showTaobaoLogin();
                } else {
                    getUnionId(mProd);
                }
            } else {
                if ("1".equals(mProd.authenflag)) {
                    new TaoBaoAuthenAndLogin(this, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(mProd);
                        }
                    }).showTaobaoLogin();
                } else {
                    getUnionId(mProd);
                }
            }
        } else {// 跳转html5
            if ("1".equals(mProd.iskpl)) {// 京东跳转
                if (CommonUtil.isNoLogin(this))
                    return;
                if (!CommonUtil.isNetworkAvailable(context)) {
                    T.showShortNetError(this);
                    return;
                }
                CommonUtil.openJdWeb(mQueue, this, mProd.link);
            } else {
                // The uid in the link is replaced and "&opsys=apk" is appended. This assumes the
                // link already has a query string.
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", CommonUtil.replaceUidInUrl(mProd.link) + "&opsys=apk");

                // When a login is needed, the intent is parked in AppApplication.intent instead of
                // being started here.
                if (CommonUtil.isNoLogin(this)) {
                    AppApplication.intent = intent;
                    return;
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Requests the product link with the uid filled in and expects a numeric body. That number,
     * with pid and itemid, goes to BcUtil2.showDetailOpenTaobao. A non-numeric body or an invalid
     * itemid shows the reusable message dialog, and a Volley failure shows a toast.
     */
    private void getUnionId(final BrandProd prod) {
        StringRequest sr = new StringRequest(CommonUtil.replaceUidInUrl(prod.link), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!CommonUtil.isNumber(response)) {
                    dialog.setMsg("数据访问异常，请点击重试").show();
                    return;
                }
                if (response == null || response.length() <= 0) {
                    T.showShortNetError(context);
                } else {
                    if (CommonUtil.isValidLong(prod.itemid)) {
                        BcUtil2.showDetailOpenTaobao(context, response, prod.pid, prod.itemid);

                        // The tosee dialog's go button can lead here, so the dialog is closed once
                        // the detail opens.
                        if (toSeeDialog.isShowing())
                            toSeeDialog.dismiss();
                    } else {
                        dialog.setMsg("数据异常，请联系在线客服！").show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(context, "系统异常,请稍候再试!");
            }
        });
        mQueue.add(sr);
    }


    /**
     * One click handler for the page buttons and the two dialog buttons, matched by view id. The
     * NoDoubleClickListener base is what calls onNoDoubleClick.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.topRefresh:
                case R.id.centerRefresh:
                    clickRefresh();
                    break;
                case R.id.close:
                    toSeeDialog.dismiss();
                    break;
                case R.id.go:
                    toTarget();
                    break;
                case R.id.share:
                    if (shareUtils != null) {
                        shareUtils.toShare(ll_total);
                    }
                    break;
                case R.id.tosee:
                    // show() comes before setContentView, because an AlertDialog sets up its own
                    // content when first shown and would replace a view set earlier. The window
                    // size is then changed after the window exists.
                    toSeeDialog.show();
                    toSeeDialog.setContentView(dialogView);
                    android.view.WindowManager.LayoutParams p = toSeeDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                    p.width = ScreenUtils.getScreenWidth(context) - CommonUtil.dip2px(context, 40); // dialog宽度为屏幕宽度减去40dp
                    p.dimAmount = 0.5f;
                    toSeeDialog.getWindow().setAttributes(p); // 设置生效
                    break;
                case R.id.buy:
                    // A logged-out user goes to register (code 72) when a redeemCode came with the
                    // intent, and to login (code 70) otherwise. onActivityResult reloads the page
                    // after either one returns while logged in.
                    if (!AppApplication.isLogin) {
                        if (redeemCode != null) {
                            Intent intent = new Intent(context, RegisterActivity.class);
                            intent.putExtra("redeemCode", redeemCode);
                            startActivityForResult(intent, 72);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, 70);
                        }
                        return;
                    } else {
                        toTarget();
                    }
                    break;
            }
        }
    };

    /**
     * Forwards every result to the share SDK's SSO handler for that request code, when one is
     * registered. Login and register results then trigger a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享需要的回调
        if (shareUtils != null) {
            if (shareUtils.getMController() != null) {
                UMSsoHandler ssoHandler = shareUtils.getMController().getConfig()
                        .getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }

        if (requestCode == 70 || requestCode == 72) {
            if (AppApplication.isLogin)
                clickRefresh();
        }


    }

    // 上拉加载更多详情内好友拼单列表
    private int page = 2;//初始页码
    /**
     * page is the next friend page to request. It starts at 2 because the detail response holds
     * page 1. Both values are reset on each successful detail load.
     */
    private int totalpage = 1;//总页数

    /**
     * Called by the grid's pull-up. Without network, or past the last page, the loading footer is
     * stopped after one second instead of right away. Past the last page, pull loading is also
     * turned off.
     */
    @Override
    public void onLoadMore() {
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            friendLv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    friendLv.stopLoadMore();

                }
            }, 1000L);
            return;
        }

        // Example: with totalpage 3, the pages fetched are 2 and 3. The next pull sees page 4 > 3
        // and stops.
        if (page > totalpage) {
            friendLv.disablePullLoad();
            friendLv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    friendLv.stopLoadMore();

                }
            }, 1000L);
            return;
        }

        loadMoreFriends();
    }

    /**
     * Appends the next page of friends to frList. This assumes fitData has already created the
     * adapter, which happens whenever totalRow > 0 and so whenever paging is enabled.
     */
    private void loadMoreFriends() {
        params.put("prodid", id);
        params.put("page", page);
        StringRequest sr = new StringRequest(CommonUtil.getGetUrl(
                "scrollLoadFriendList.do",
                params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FriendResponse friendResponse = GsonTools.changeGsonToBean(response, FriendResponse.class);
                        if ("success".equals(friendResponse.result)) {
                            // page advances only on success. A failed or rejected page leaves page
                            // unchanged, so the next pull asks for the same page again.
                            page++;

                            frList.addAll(friendResponse.friendlist);
                            adapter.notifyDataSetChanged();

                        } else if (friendResponse.msg != null) {
                            T.showShort(context, friendResponse.msg);
                        }
                        friendLv.stopLoadMore();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                friendLv.stopLoadMore();
            }
        });
        mQueue.add(sr);
    }

    /**
     * Gson target for one friend page. Only result, friendlist and msg are read.
     */
    private class FriendResponse {
        private String result;
        private List<Friend> friendlist;
        private String msg;
    }

    /**
     * Gson target for the detail reply. The friends list is the first page, totalRow is the total
     * friend count used for sizing and paging, and sysdate is the server clock.
     */
    private class DetailResponse {
        private String result;
        private BrandProd prod;
        private String isPermission;// 是否有抢购权限，1表示有
        private String isinvited;// 1表示已经有好友邀请，0表示无
        private List<Friend> friends;
        private int totalRow;
        private List<BrandProd> prodlist;
        /**
         * Server time in the same "yyyy/MM/dd HH:mm:ss" form as the product times. getTime
         * measures every countdown from it, not from the device clock.
         */
        private String sysdate;

        @Override
        public String toString() {
            return "DetailResponse [result=" + result + ", prod=" + prod
                    + ", isPermission=" + isPermission + ", isinvited="
                    + isinvited + ", friends=" + friends + ", totalRow="
                    + totalRow + ", prodlist=" + prodlist + ", sysdate="
                    + sysdate + "]";
        }

    }

    /**
     * One friend row as received from the server and shown by FreeBuyFriendsAdapter.
     */
    public class Friend implements Serializable {
        private static final long serialVersionUID = 1L;

        public String headimg;// 头像
        public String username;// 用户昵称
        public String progress;// 进度百分比

        @Override
        public String toString() {
            return "Friend [headimg=" + headimg + ", username=" + username
                    + ", progress=" + progress + "]";
        }


    }

    /**
     * Stops the running countdown before reloading. A successful reload reaches countdown again
     * through fitData and starts a new timer.
     */
    public void clickRefresh() {
        time.stopRun();
        progressbar_loading.setVisibility(View.VISIBLE);
        getDataFromServer(true);
    }

    // 根据抢购状态设置倒计时
    private void countdown() {
        // "0" (ended) shows the end text. "2" (upcoming) counts down to the start and reloads
        // through the refresh callback. Any other value ("1", on sale) counts down to the end time.
        if ("0".equals(mProd.issale)) {
            time.setTimeEndText();
        } else if ("2".equals(mProd.issale)) {
            // For upcoming sales, the timer gets the time left until the start and the length of
            // the sale from start to end.
            time.setTimes(getTime(mProd.starttime, mProd.endtime, false, true), getTime(mProd.starttime, mProd.endtime, false, false));
            time.setImg(false);
            time.setRefresh(new FreeBuyTimerTextView.Refresh() {
                @Override
                public void onRefresh() {
                    clickRefresh();
                }
            });
            time.beginRun();
        } else {
            time.setImg(true);
            // While on sale, the timer gets only the time left until the end. The start slot is
            // null.
            time.setTimes(null, getTime(mProd.starttime, mProd.endtime, true, false));
            time.beginRun();
        }
    }

    /**
     * Returns {days, hours, minutes, seconds} for one of three spans. With toEnd, the span is end
     * minus server time. With toStart, it is start minus server time. With neither, it is end
     * minus start. It returns null if any of the three strings fails to parse.
     */
    private long[] getTime(String start, String end, boolean toEnd, boolean toStart) {
        try {
            long serverTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(mDetailResponse.sysdate).getTime();
            long beginTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(start).getTime();
            long endTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(end).getTime();
            // toEnd gives end minus server time. toStart gives start minus server time.
            if (toEnd) {
                endTime -= serverTime;
            } else if (toStart) {
                endTime = beginTime - serverTime;
            } else {
                endTime = endTime - beginTime;
            }
            // Splits the millisecond span into units. Example: 90061000 ms gives 90061 s, so days
            // 1, hours 25 - 24 = 1, minutes 1501 - 1440 - 60 = 1, and seconds 90061 - 86400 - 3600
            // - 60 = 1.
            long days = endTime / (1000 * 60 * 60 * 24);
            long hours = (endTime / (1000 * 60 * 60)) - (days * 24);
            long minutes = (endTime / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
            long seconds = (endTime / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
            return new long[]{days, hours, minutes, seconds};
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}
