/*
 * Shows BrandProd items as RecyclerView rows with an image, store name, a styled price and the
 * mprice text, and sends a tapped row to a destination picked from the product's flags. A tap on
 * an item whose issale is "0" calls handlerTotalClick at once. An issale of "1" first shows
 * simpleDialog holding the product, and that dialog's confirm calls handlerTotalClick with the
 * stored product. handlerTotalClick either starts an activity, parks the intent in
 * AppApplication.intent when CommonUtil.isNoLogin reports no login, or queues a Volley request
 * through getUnionId, whose numeric reply is handed to BcUtil2. The dialogs, queue and
 * requestParams map live as long as the adapter and are shared by all rows.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;

public class GaofanliSubjectnewAdapter extends ListBaseAdapter<BrandProd>{
    /**
     * Handed to HandlerCouponUtil.getItemDetailFromServer together with a coupon id. The same map
     * instance is overwritten in place, not rebuilt.
     */
    private HashMap<String, Object> requestParams;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * simpleDialog carries a product set through setProd for its confirm handler. dialog only
     * shows a message, and its confirm just dismisses it.
     */
    private SimpleDialog simpleDialog;
    private HandlerCouponUtil handlerCouponUtil;
    private SimpleDialog dialog;
    /**
     * These four fields are built together by initTipDialog and read by showTipDialog.
     */
    private AlertDialog tipDialog;
    private View tipDialogView;
    private TextView tip;
    private TextView confirm;
    public GaofanliSubjectnewAdapter(Context mContext){
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        mQueue = CommonUtil.getSharedQueue(mContext);
        // The user id and code are read here and again before each coupon request.
        requestParams = new HashMap<String, Object>();
        requestParams.put("userid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        // The handler reads the field dialog when confirm is pressed, and by then the assignment
        // has finished.
        dialog=new SimpleDialog(mContext,new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });
        simpleDialog=new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // getProd is null when the dialog was shown without setProd, and then confirm only
                // dismisses.
                if(simpleDialog.getProd()!=null){
                    handlerTotalClick(simpleDialog.getProd());
                }
                simpleDialog.dismissDialog();
            }
        });
        // The setters return the dialog, which lets them be chained. Only this dialog gets the
        // cancel row shown.
        simpleDialog.setConfirmText("我知道了").setRlCancleVisible(true);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row uses item_mustbuy whatever viewType is.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_mustbuy, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final BrandProd prod=mDataList.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        ImageUtil.myDefaultImageLoader(prod.picture,holder.prodIv);
        holder.storeNameTv.setText( prod.storename);
        // With nprice "29.9", str is "¥29.9". Index 0 to 1 is drawn at 14dp and 1 to 5 at 19dp,
        // since true makes AbsoluteSizeSpan use dip units. A null nprice gives "¥null".
        String  str = "¥" + prod.nprice;
        SpannableString spanstr = new SpannableString(str);
        spanstr.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(new AbsoluteSizeSpan(19, true), 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceTv.setText(spanstr);
        holder.prodNameTv.setText(prod.prodname);
        // mprice is shown exactly as received, with no currency sign or formatting.
        holder.fanPriceTv.setText(prod.mprice);
        // A new listener is set on each bind so that it captures this row's prod. An issale other
        // than "0" or "1", including null, makes the tap do nothing.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if("0".equals(prod.issale)){
                    handlerTotalClick(prod);
                }else if("1".equals(prod.issale)){
                    simpleDialog.setProd(prod);
                    simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
                }
            }
        });


    }
    /**
     * The URL is curProd.link, with "&sc=bc" appended when isDaoshou is true, passed through
     * CommonUtil.replaceUidInUrl. For example "…?id=5" becomes "…?id=5&sc=bc". The reply body is
     * treated as the union id and must pass CommonUtil.isNumber. With isDaoshou it opens
     * couponlink through BcUtil2.showUrlOpenTaobao. Otherwise itemid must pass
     * CommonUtil.isValidLong before showDetailOpenTaobao is called.
     */
    private void getUnionId(final BrandProd curProd,final boolean isDaoshou){
        StringRequest sr=new StringRequest(CommonUtil.replaceUidInUrl(isDaoshou?curProd.link+"&sc=bc":curProd.link),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String unionId) {
                        // A non-numeric reply shows a retry message in dialog and stops there.
                        if(!CommonUtil.isNumber(unionId)){
                            dialog.setMsg("数据访问异常，请点击重试").show();
                            return;
                        }
                        // This is reached only after isNumber has accepted the reply. An empty
                        // string that got through goes to the network-error branch.
                        if(unionId!=null&&unionId.length()>0){
                            if(isDaoshou){
                                BcUtil2.showUrlOpenTaobao(mContext,curProd.couponlink,curProd.pid,unionId);
                            }else{
                                if (CommonUtil.isValidLong(curProd.itemid)) {
                                    BcUtil2.showDetailOpenTaobao(mContext,unionId,curProd.pid,curProd.itemid);
                                } else {
                                    dialog.setMsg("数据异常，请联系在线客服！").show();
                                }
                            }
                        }else{
                            T.showShortNetError(mContext);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, such as a timeout or an HTTP error status, ends in one
                // generic toast, and the request is not retried.
                T.showShort(mContext, "系统异常,请稍候再试!");
            }
        });
        // The request goes on the queue from CommonUtil.getSharedQueue. Volley delivers the
        // listeners on the main thread, so they can show dialogs.
        mQueue.add(sr);
    }
    /**
     * Returns the text between the last "cno-" and the last "/". Example: "a/cno-88/x" gives "88".
     * The link must contain "cno-"; without a "/" after it, the id runs to the end of the link.
     */
    private String getCouponid(String link) {
        int start = link.lastIndexOf("cno-") + 4;
        int end = link.lastIndexOf("/");
        if (end < start) end = link.length();
        return link.substring(start, end);
    }
    /**
     * Builds the tip dialog with a 12dp-rounded light grey body and a 20dp-rounded orange confirm
     * button. It must run before showTipDialog, which dereferences tip and confirm.
     */
    private void initTipDialog() {
        tipDialog = new AlertDialog.Builder(mContext).create();
        tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);
        int radius = CommonUtil.dip2px(mContext, 12);
        int color = Color.parseColor("#f0f0f0");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        tipDialogView.setBackgroundDrawable(drawable);
        tip = (TextView) tipDialogView.findViewById(R.id.tip);

         color = Color.parseColor("#FF7200");
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(color);
        drawable2.setCornerRadius(CommonUtil.dip2px(mContext, 20));
        confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
        confirm.setBackgroundDrawable(drawable2);
        tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The BrandProd comes from the tag set by showTipDialog. The request is only
                // queued here, and its reply arrives after the dialog is gone.
                getUnionId((BrandProd) v.getTag(), true);
                tipDialog.dismiss();
            }
        });
    }
    /**
     * The latest prod is stored in confirm's tag, so one dialog can serve any row.
     */
    private void showTipDialog( BrandProd prod) {
        confirm.setTag(prod);
        tip.setText(prod.custominfo);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown. Setting the content afterwards replaces that layout with tipDialogView.
        tipDialog.show();
        tipDialog.setContentView(tipDialogView);
        tipDialog.setCanceledOnTouchOutside(false);
        Window window = tipDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 585/750 of the screen. On a 1080px screen that is 1080*585/750 = 842.4,
        // truncated to 842. dimAmount 0.5 darkens the screen behind the dialog by half.
        lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * 585.0f / 750);
        lp.dimAmount = 0.5f;
        tipDialog.getWindow().setAttributes(lp);
    }
    /**
     * The flags are tested in a fixed order: zflag "1", isbc "1", iskpl "1", hdid > 0, then the
     * web page. The first match wins, so an item with both zflag and isbc set to "1" opens
     * FreeBuyDetailActivity3.
     */
    private void handlerTotalClick( BrandProd curProd){
        if ("1".equals(curProd.zflag)) {
            Intent intent = new Intent();
            intent.setClass(mContext, FreeBuyDetailActivity3.class);
            intent.putExtra("notFromList", "notFromList");
            // The id goes out as a String extra, so 42 becomes "42".
            intent.putExtra("id", curProd.id + "");
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
                return;
            }
            mContext.startActivity(intent);
        } else if ("1".equals(curProd.isbc)) {
            // Without login the isbc and iskpl branches return without saving an intent, unlike
            // the branches that build one.
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            // A non-null AppApplication.authenflag overrides the product's own authenflag. A value
            // of "1" runs getUnionId only from the login onSuccess callback, and any other value
            // sends the request at once.
            if(AppApplication.authenflag!=null){
                if ("1".equals(AppApplication.authenflag)) {
                    // mContext must be an Activity here, or the cast throws ClassCastException.
                    TaoBaoAuthenAndLogin tbl=new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(curProd,false);
                        }
                    });
                    tbl.showTaobaoLogin();
                }else{
                    getUnionId(curProd,false);
                }
            }else{
                if ("1".equals(curProd.authenflag)) {
                    TaoBaoAuthenAndLogin tbl=new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(curProd,false);
                        }
                    });
                    tbl.showTaobaoLogin();
                }else{
                    getUnionId(curProd,false);
                }
            }

        } else if ("1".equals(curProd.iskpl)) {
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            // The queue and the raw link are passed on to CommonUtil.openJdWeb, with no uid
            // replacement done here.
            CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
        } else if (curProd.hdid > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, BrandActivity.class);
            intent.putExtra("id", curProd.hdid + "");
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
                return;
            }
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, WebViewActivity.class);
            // Only this fallback passes the link through replaceUidInUrl before opening it.
            // custominfo is added only when it is non-null and non-empty.
            String link=CommonUtil.replaceUidInUrl(curProd.link);
            intent.putExtra("url",link);
            if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
                intent.putExtra("custominfo", curProd.custominfo);
            }
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
                return;
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * A couponlink containing "cno-" has its coupon id pulled out by getCouponid and looked up
     * through HandlerCouponUtil. Any other link opens in WebViewActivity. couponlink must be
     * non-null, because contains would throw on null.
     */
    private void handlerTickIconClick(Prod prod) {
        String url = prod.couponlink;
        if (url.contains("cno-")) {
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }

            // Created on first use and reused for later taps.
            if (handlerCouponUtil == null) {
                handlerCouponUtil = new HandlerCouponUtil(mContext);
            }
            String couponid = getCouponid(url);
            requestParams.put("userid", AppApplication.uid);
            requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
            handlerCouponUtil.getItemDetailFromServer(requestParams, couponid);
        } else {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", url);
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
                return;
            }
            mContext.startActivity(intent);
        }

    }
    /**
     * The constructor hides the description, sales count and coupon row and shows the fan row.
     * onBindViewHolder never changes these visibilities, so recycled rows keep the same layout.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView storeNameTv;
        private ImageView prodIv;
        private TextView prodNameTv;
        private TextView prodescTv;
        private TextView priceTv;
        private TextView couponMoneyTv;
        private TextView saleNumTv;
        private TextView daoshoujiaTv;
        private TextView fanTipTv;
        private TextView fanPriceTv;
        private View ll_fan;
        private View ll_coupon;

        public ViewHolder(View view) {
            super(view);
            prodIv = (ImageView) view.findViewById(R.id.prodIv);
            prodNameTv = (TextView) view.findViewById(R.id.prodNameTv);
            priceTv = (TextView) view.findViewById(R.id.priceTv);
            storeNameTv = (TextView) view.findViewById(R.id.storeNameTv);
            prodescTv = (TextView) view.findViewById(R.id.prodescTv);
            prodescTv.setVisibility(View.GONE);
            daoshoujiaTv = (TextView) view.findViewById(R.id.daoshoujiaTv);
            couponMoneyTv = (TextView) view.findViewById(R.id.couponMoneyTv);
            saleNumTv = (TextView) view.findViewById(R.id.saleNumTv);
            saleNumTv.setVisibility(View.GONE);
            ll_fan = view.findViewById(R.id.ll_fan);
            ll_fan.setVisibility(View.VISIBLE);
            ll_coupon = view.findViewById(R.id.ll_coupon);
            ll_coupon.setVisibility(View.GONE);

            fanTipTv = (TextView) view.findViewById(R.id.fanTipTv);
            fanPriceTv = (TextView) view.findViewById(R.id.fanPriceTv);

        }
    }
}
