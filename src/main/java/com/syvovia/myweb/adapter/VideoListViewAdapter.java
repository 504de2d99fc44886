/*
 * Feeds a ListView with BrandProd rows and turns taps on them into navigation. getView inflates a
 * row only when none is recycled, keeps its children in a ViewHolder and sizes it to the screen.
 * It then rebinds the text, price spans, a sale-state button and a coupon badge on every call. The
 * info area, image area and coupon badge each carry the current BrandProd as their tag, and one
 * shared NoDoubleClickListener reads that tag to choose a route. The routes are toTarget, a
 * confirmation dialog, a video switch in the host activity, or a coupon lookup; toTarget in turn
 * picks one of three routes, one of which goes through a Volley request in getUnionId.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.video.BrandVideoActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class VideoListViewAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<BrandProd> prods;
    /**
     * Shared parameter map handed to HandlerCouponUtil; the same map object is updated in place
     * before each coupon request rather than rebuilt.
     */
    private HashMap<String, Object> requestParams;
    /**
     * Created lazily on the first coupon tap that passes the login check, then reused for later
     * taps.
     */
    private HandlerCouponUtil handlerCouponUtil;
    /**
     * Queue from CommonUtil.getSharedQueue, used by getUnionId and by the iskpl route in toTarget.
     */
    private RequestQueue mQueue;
    /**
     * Message-only dialog whose confirm just dismisses it; getUnionId uses it for its error texts.
     */
    private SimpleDialog dialog;
    /**
     * Carries a BrandProd set with setProd before show(); on confirm that product is routed
     * through toTarget, so this dialog gates items whose sale has not started.
     */
    private SimpleDialog simpleDialog;

    //列表项高度
    private int itemHeight;
    //屏幕宽度
    private int screenWidth;
    //列表项布局参数
    private AbsListView.LayoutParams itemLp;

    /**
     * requestParams is built once here, and the uid and code are refreshed before every coupon
     * request.
     */
    public VideoListViewAdapter(Context context, List<BrandProd> prods) {
        mContext = context;
        this.prods = prods;
        mLayoutInflater = LayoutInflater.from(context);
        requestParams = new HashMap<String, Object>();
        requestParams.put("userid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

        mQueue = CommonUtil.getSharedQueue(context);

        screenWidth = ScreenUtils.getScreenWidth(context);
        // Row height is half the screen width plus 10dp; e.g. a 1080 px wide screen where 10dp
        // converts to 30 px gives 540 + 30 = 570 px.
        itemHeight = screenWidth / 2 + CommonUtil.dip2px(context, 10);

        // One LayoutParams instance is shared by every inflated row, giving each the full screen
        // width and itemHeight.
        itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);

        // The listener reads the simpleDialog field when a click arrives, by which time the
        // assignment has completed.
        simpleDialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                // A null product means setProd was never called, so confirming only closes the
                // dialog.
                if(simpleDialog.getProd() != null) {
                    toTarget(simpleDialog.getProd());
                }
                simpleDialog.dismissDialog();
            }
        });
        // Configured once here; setRlCancleVisible is chained on the dialog that setConfirmText
        // returns.
        simpleDialog.setConfirmText("我知道了").setRlCancleVisible(true);
        dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (prods == null) {
            return 0;
        }
        return prods.size();
    }

    @Override
    public Object getItem(int position) {
        return prods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Fetched before the recycle check because everything after the if/else rebinds from this
        // product.
        final BrandProd prod = prods.get(position);
        // Inflation, child lookups, click listeners and the fixed shapes happen only for new
        // views; recycled views reuse the holder stored as their tag.
        if (convertView == null) {
            viewHolder =  new ViewHolder();
            // Inflated with a null parent, so the XML root's layout params are not applied;
            // setLayoutParams with itemLp supplies the size instead.
            convertView = mLayoutInflater.inflate(R.layout.activity_video_lv_item, null);
            convertView.setLayoutParams(itemLp);
            viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.coverImg);
            viewHolder.rl_info = convertView.findViewById(R.id.rl_info);
            // Listeners are attached once per view and find their product through the tag reset on
            // each bind, so a recycled row acts on the item it now shows.
            viewHolder.rl_info.setOnClickListener(noDoubleClickListener);
            viewHolder.storename = (TextView)convertView.findViewById(R.id.storename);
            viewHolder.prodname = (TextView) convertView.findViewById(R.id.prodname);
            viewHolder.nprice = (TextView) convertView.findViewById(R.id.nprice);
            viewHolder.mprice = (TextView) convertView.findViewById(R.id.mprice);
            viewHolder.oprice = (TextView) convertView.findViewById(R.id.oprice);
            viewHolder.fan = (TextView) convertView.findViewById(R.id.fan);
            // The fan label's rounded solid background never depends on the data, so it is built
            // only at inflation.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(CommonUtil.dip2px(mContext, 2));
            gd.setColor(Color.parseColor("#FF5000"));
            viewHolder.fan.setBackgroundDrawable(gd);
            viewHolder.button = (TextView) convertView.findViewById(R.id.button);
            viewHolder.coupon = (TextView) convertView.findViewById(R.id.coupon);
            viewHolder.coupon.setOnClickListener(noDoubleClickListener);
            viewHolder.fanli = (TextView) convertView.findViewById(R.id.fanli);
            viewHolder.timedesc = (TextView) convertView.findViewById(R.id.timedesc);
            viewHolder.playBtn = convertView.findViewById(R.id.playBtn);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.playBtn.getLayoutParams();
            // The play button is forced to a 36dp square whatever size the layout file gives it.
            lp.width = lp.height = CommonUtil.dip2px(mContext, 36);
            viewHolder.playBtn.setLayoutParams(lp);
            viewHolder.rl_img  = convertView.findViewById(R.id.rl_img);
            viewHolder.rl_img.setOnClickListener(noDoubleClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only an isvedio of exactly "1" shows the play icon; the same test gates the video switch
        // in the click listener.
        if ("1".equals(prod.isvedio)) {
            viewHolder.playBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playBtn.setVisibility(View.GONE);
        }
        ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.coverImg);
        // Tags must be reset on every bind, or a recycled row would act on the product it showed
        // before.
        viewHolder.rl_img.setTag(prod);
        viewHolder.rl_info.setTag(prod);
        viewHolder.storename.setText(prod.storename);
        viewHolder.prodname.setText(prod.prodname);

        // The price text starts with the currency sign, so span 0..1 covers the sign and 1..length
        // the digits; e.g. nprice "29.9" gives "￥29.9", sign at 13dp and "29.9" at 18dp.
        String nprice = "￥" + prod.nprice;
        SpannableString ss1 = new SpannableString(nprice);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        ss1.setSpan(ass, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(18, true);
        ss1.setSpan(ass2, 1, nprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
        // 整个价格文字设置为粗体
        ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, nprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.nprice.setText(ss1);
        viewHolder.fanli.setText(prod.way);

        viewHolder.oprice.setText(prod.oprice);
        // setFlags replaces every paint flag with strike-through plus anti-alias, so any other
        // flag on that paint is dropped.
        viewHolder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        String mprice = prod.mprice;
        SpannableString spannableString = new SpannableString(mprice);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mprice.setText(spannableString);

        viewHolder.button.setTag(prod);
        GradientDrawable gdButton = new GradientDrawable();
        String buttonText = "";
        // These starting values stay in effect when issale is none of "0", "1" or "2".
        int buttonColor = Color.parseColor("#ff8201");
        // issale drives label, colour, enabled state and time text: "0" is on sale with no time
        // text, "1" has not started and shows saledesc, "2" is sold out with the button disabled.
        switch (prod.issale) {
            case "0" :
                buttonColor = Color.parseColor("#ff8201");
                buttonText = "立即抢购";

                viewHolder.button.setEnabled(true);
                viewHolder.timedesc.setText("");
                break;
            case "1" :
                buttonColor = Color.parseColor("#26a96d");
                buttonText = "即将开始";

                viewHolder.button.setEnabled(true);
                viewHolder.timedesc.setText(prod.saledesc);
                break;
            case "2" :
                buttonColor = Color.GRAY;
                buttonText = "售完";

                viewHolder.button.setEnabled(false);
                viewHolder.timedesc.setText(prod.saledesc);
                break;
        }

        // A new drawable is built on each bind with the chosen colour and 5dp corners.
        gdButton.setColor(buttonColor);
        gdButton.setCornerRadius(CommonUtil.dip2px(mContext, 5));
        viewHolder.button.setText(buttonText);
        viewHolder.button.setBackgroundDrawable(gdButton);

        viewHolder.coupon.setTag(prod);
        GradientDrawable gdCoupon = new GradientDrawable();

        // Default badge text comes from couponmoney, e.g. "5" gives "5元券"; it is replaced below
        // when no coupons remain.
        String couponText = prod.couponmoney + "元券";
        // “xx元券” 字体颜色
        int couponColor = Color.parseColor("#ff8201");
        gdCoupon.setCornerRadius(CommonUtil.dip2px(mContext, 5));
        gdCoupon.setColor(Color.WHITE);
        viewHolder.coupon.setBackgroundDrawable(gdCoupon);

        // 判断是否可以领券
        if ("1".equals(prod.hascoupon)) {
            viewHolder.coupon.setVisibility(View.VISIBLE);

            // couponremain is parsed as a double: any value above zero, e.g. "0.5", keeps the
            // badge tappable, while "0" switches it to the grey, disabled state.
            if(Double.parseDouble(prod.couponremain) > 0) {
                viewHolder.coupon.setEnabled(true);
            } else {
                couponText = "券已抢完";
                couponColor = Color.GRAY;
                viewHolder.coupon.setEnabled(false);
            }
        } else {
            // INVISIBLE keeps the badge's space in the layout, so rows line up whether or not a
            // coupon exists.
            viewHolder.coupon.setVisibility(View.INVISIBLE);
        }

        // Stroke and text share couponColor, so the 1dp border turns grey together with the text
        // when coupons run out.
        gdCoupon.setStroke(CommonUtil.dip2px(mContext, 1), couponColor);
        viewHolder.coupon.setBackgroundDrawable(gdCoupon);
        viewHolder.coupon.setText(couponText);
        viewHolder.coupon.setTextColor(couponColor);
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverImg;
        private TextView prodname;
        private TextView nprice;
        private TextView mprice;
        private TextView oprice;
        private TextView fan;
        private TextView button;
        private TextView storename;
        private TextView coupon;
        private TextView fanli;
        private TextView timedesc;
        private View playBtn;
        private View rl_info;
        private View rl_img;

    }

    /**
     * One instance serves every row; the product comes from the tag that getView set on the tapped
     * view.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {

            // Each of the three view ids handled below had its tag set to a BrandProd in getView.
            BrandProd prod = (BrandProd) v.getTag();
            switch (v.getId()) {
                case R.id.rl_info:
                    // Info taps go straight to toTarget only when on sale; not-started items first
                    // show simpleDialog, whose confirm calls toTarget with the stored product, and
                    // sold-out items do nothing.
                    if("0".equals(prod.issale)) {
                        toTarget(prod);
                    } else if("1".equals(prod.issale)) {
                        simpleDialog.setProd(prod);
                        simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
                    }
                    break;
                case R.id.rl_img:

                    // The cast requires the adapter's Context to be a BrandVideoActivity; any
                    // other host fails here on an image tap for a video item.
                    if("1".equals(prod.isvedio)) {
                        ((BrandVideoActivity)mContext).changeVideoUrl(prod.gotourl, prod.avlink);
                    }
                    break;
                case R.id.coupon:
                    String tag = prod.couponlink;
                    // Links containing "cno-" carry a coupon id that is looked up through
                    // HandlerCouponUtil; any other link opens in WebViewActivity.
                    if(tag.contains("cno-")) {
                        if (CommonUtil.isNoLogin(mContext)) {
                            return;
                        }
                        if (handlerCouponUtil == null) {
                            handlerCouponUtil = new HandlerCouponUtil(mContext);
                        }
                        // uid and code are re-read so the request carries the current values, not
                        // those captured in the constructor.
                        requestParams.put("userid", AppApplication.uid);
                        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
                        handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(tag));
                    } else {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", tag);

                        // Without login the intent is parked in AppApplication.intent and not
                        // started here.
                        if (CommonUtil.isNoLogin(mContext)) {
                            AppApplication.intent = intent;
                            return;
                        }
                        mContext.startActivity(intent);
                    }
                    break;
            }

        }
    };


    /**
     * Routes are tried in order: isbc "1" fetches an id via getUnionId, else iskpl "1" passes the
     * link to CommonUtil with the shared queue, else the link opens in WebViewActivity. The two
     * network routes check login and then connectivity; the web route builds its intent first so
     * it can be parked for a user who is not logged in.
     */
    private void toTarget(BrandProd prod) {
        if ("1".equals(prod.isbc)) {
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            getUnionId(prod);
        } else if ("1".equals(prod.iskpl)) {
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            CommonUtil.openJdWeb(mQueue, mContext, prod.link);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, WebViewActivity.class);
            String link = prod.link;
            link = CommonUtil.replaceUidInUrl(link);
            intent.putExtra("url", link);
            // custominfo is attached only when it is present and non-empty.
            if (null != prod.custominfo && prod.custominfo.length() > 0) {
                intent.putExtra("custominfo", prod.custominfo);
            }
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
                return;
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * 请求商品链接获取用户id，成功后打开淘宝商品详情
     */
    private void getUnionId(final BrandProd prod) {
        // The uid placeholder in prod.link is replaced before the GET; the flow continues only if
        // the response body is numeric.
        String forwardUrl = prod.link;
        StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(forwardUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body that isNumber rejects shows the error dialog and ends the flow.
                if (!CommonUtil.isNumber(response)) {
                    dialog.setMsg("数据访问异常，请点击重试").show();
                    return;
                }
                if (response != null && response.length() != 0) {
                    // itemid must parse as a long before the response, pid and itemid are handed
                    // to BcUtil2 to open the detail.
                    if (CommonUtil.isValidLong(prod.itemid)) {
                        BcUtil2.showDetailOpenTaobao(mContext, response, prod.pid, prod.itemid);
                    } else {
                        dialog.setMsg("数据异常，请联系在线客服！").show();
                    }
                } else {
                    T.showShortNetError(mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(mContext,"系统异常,请稍候再试!");
            }
        });
        // Queued on the shared queue; the result arrives later through the listeners above.
        mQueue.add(stringRequest);
    }

    /*
     * 根据优惠券链接url获取优惠券id
     */
    private String getCouponid(String url) {
        // The coupon id is the text between the last "cno-" and the last "/". For example,
        // ".../cno-12345/" gives "12345". Without a "/" after "cno-", the id runs to the end.
        int start = url.lastIndexOf("cno-") + 4;
        int end = url.lastIndexOf("/");
        if (end < start) {
            end = url.length();
        }
        return url.substring(start, end);
    }
}
