/*
 * Binds a mixed list of section titles (Strings) and products (Prod) into a two-type RecyclerView,
 * and sends taps on a product card or its coupon label to the right screen or request. Each card
 * and coupon label carries its Prod as a view tag set in onBindViewHolder, and one shared
 * NoDoubleClickListener reads it back. For fans-flagged products with custominfo, a lazily built
 * tip dialog shows that text first, and its confirm button calls getUnionId. Other taps go to
 * handlerTotalClick or handlerTickIconClick. getUnionId fetches a numeric id over the shared
 * Volley queue and hands it to BcUtil2; failures show the shared SimpleDialog or a toast.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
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

/**
 * Every entry of the inherited mDataList must be either a String title or a Prod, because binding
 * casts each entry by its view type.
 */
public class GoodProdsAdapter extends ListBaseAdapter<Object> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared queue from CommonUtil, used for the getUnionId requests and for opening JD links.
     */
    private RequestQueue mQueue;

    /**
     * Single message dialog reused for every getUnionId problem; its confirm button only closes
     * it.
     */
    private SimpleDialog dialog;
    private HashMap<String, Object> requestParams;
    private HandlerCouponUtil handlerCouponUtil;

    public GoodProdsAdapter(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mQueue = CommonUtil.getSharedQueue(mContext);

        // The map is reused for every coupon detail request. uid and code are refreshed before
        // each request.
        requestParams = new HashMap<String, Object>();
        requestParams.put("userid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

        // The listener reads the dialog field that this statement assigns, which works because
        // onConfirm can only run after the dialog is built and shown.
        dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for a String title; any other value gets a product
        // card.
        if (viewType == 1) {
            return new TitleViewHolder(mLayoutInflater.inflate(R.layout.item_goodprods_titleimg, parent, false));
        }
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_prod_double, parent, false));
    }


    @Override
    public int getItemViewType(int position) {
        // For example, the list ["9", prod, prod, "19"] gives the types 1, 2, 2, 1.
        if (mDataList.get(position) instanceof String) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder item, final int position) {
        if (item instanceof ViewHolder) {
            // The Prod tags set below let the shared click listener find the card's current
            // product after the holder is recycled, with no position lookup.
            final Prod curProd = (Prod) mDataList.get(position);
            ViewHolder vHolder = (ViewHolder) item;

            ImageUtil.myDefaultImageLoader(curProd.pic, vHolder.prodIv);
            // Both branches set visibility because recycled holders keep whatever the previous
            // product showed; null or any value other than "1" hides the badge.
            if ("1".equals(curProd.newprod)) {
                vHolder.newTv.setVisibility(View.VISIBLE);
            } else {
                vHolder.newTv.setVisibility(View.GONE);
            }
            vHolder.couponTv.setText(curProd.couponmoney + "元券");
            vHolder.prodNameTv.setText(curProd.tbpname);
            ImageUtil.myDefaultImageLoader(curProd.logourl, vHolder.storeIcon);
            // For price "9.9", the text is "¥9.9": index 0..1 (the "¥") is 13dp, index 1..4 (the
            // digits) is 18dp, and the whole string is bold; the true flag makes the sizes dip.
            String mfinalPrice = "¥" + curProd.price;
            SpannableString sb = new SpannableString(mfinalPrice);
            sb.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(18, true), 1, mfinalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mfinalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vHolder.finalPriceTv.setText(sb);

            vHolder.oPriceTv.setText("¥" + curProd.oprice);
            vHolder.couponTv.setTag(curProd);
            // A null or empty salenum hides the count; "120" shows as "已售120件".
            if (TextUtils.isEmpty(curProd.salenum)) {
                vHolder.saleNumTv.setVisibility(View.GONE);
            } else {
                vHolder.saleNumTv.setText("已售" + curProd.salenum + "件");
                vHolder.saleNumTv.setVisibility(View.VISIBLE);
            }
            vHolder.rl_total.setTag(curProd);
        } else {
            // Only "9", "19" and "29" pick a header image; any other title leaves the image view
            // as it was.
            String title = (String) mDataList.get(position);
            TitleViewHolder holder = (TitleViewHolder) item;
            switch (title) {
                case "9":
                    holder.titleIv.setImageResource(R.drawable.goodprod_99);
                    break;
                case "19":
                    holder.titleIv.setImageResource(R.drawable.goodprod_199);
                    break;
                case "29":
                    holder.titleIv.setImageResource(R.drawable.goodprod_299);
                    break;
                default:
                    break;
            }

        }


    }


    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Both cases read the Prod back from the view's tag, which onBindViewHolder set.
            switch (v.getId()) {
                case R.id.rl_total:
                    final Prod prod = (Prod) v.getTag();
                    // Video products open their detail screen by prod.id before any fans-flag or
                    // login check.
                    if ("1".equals(prod.isvideo)) {//种草，跳转到视频详情页
                        Intent intent = new Intent(mContext, VideoProdDetailActivity.class);
                        intent.putExtra("pid", prod.id);
                        mContext.startActivity(intent);
                    } else {//非种草，跳商品链接
                        // For fans-flagged products, confirming the tip dialog or skipping it (no
                        // custominfo) calls getUnionId with isCoupon true. That makes the request
                        // URL end in "&sc=bc" and opens couponlink rather than the product detail.
                        if ("1".equals(prod.fansflag)) {
                            if (prod.custominfo != null && prod.custominfo.length() > 0) {
                                // The tip dialog is built on first use and reused; showTipDialog
                                // needs the tip and confirm views that initTipDialog creates.
                                if (tipDialog == null) {
                                    initTipDialog();
                                }
                                showTipDialog(prod);
                            } else {
                                getUnionId((Prod) v.getTag(), true);
                            }
                        } else {
                            handlerTotalClick(prod);
                        }
                    }
                    break;
                case R.id.couponTv:
                    final Prod couponProd = (Prod) v.getTag();
                    // Same fans-flag handling as a card tap; other products take the coupon path
                    // instead of handlerTotalClick.
                    if ("1".equals(couponProd.fansflag)) {
                        if (couponProd.custominfo != null && couponProd.custominfo.length() > 0) {
                            if (tipDialog == null) {
                                initTipDialog();
                            }
                            showTipDialog(couponProd);
                        } else {
                            getUnionId(couponProd, true);
                        }
                    } else {
                        handlerTickIconClick(couponProd);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Inner, not static, so the constructor can use mContext and the adapter's shared click
     * listener.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View rl_total;

        private ImageView prodIv;

        private TextView newTv;

        private ImageView storeIcon;

        private TextView prodNameTv;

        private TextView finalPriceTv;

        private TextView oPriceTv;

        private TextView couponTv;

        private TextView saleNumTv;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_total = itemView.findViewById(R.id.rl_total);

            prodIv = (ImageView) itemView.findViewById(R.id.prodIv);
            // The image height is half the screen width minus dip2px(mContext, 8); if that returns
            // 24 on a 1080-pixel-wide screen, the height is 540 - 24 = 516.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prodIv.getLayoutParams();
            params.height = ScreenUtils.getScreenWidth(mContext) / 2 - CommonUtil.dip2px(mContext, 8);
            couponTv = (TextView) itemView.findViewById(R.id.couponTv);
            oPriceTv = (TextView) itemView.findViewById(R.id.oPriceTv);
            // Strikes through the original price.
            oPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Listeners are attached once per holder, not on each bind; the tag decides which
            // product a tap acts on.
            couponTv.setOnClickListener(noDoubleClickListener);
            prodIv.setLayoutParams(params);

            newTv = (TextView) itemView.findViewById(R.id.newTv);

            storeIcon = (ImageView) itemView.findViewById(R.id.storeIcon);

            prodNameTv = (TextView) itemView.findViewById(R.id.prodNameTv);

            finalPriceTv = (TextView) itemView.findViewById(R.id.finalPriceTv);
            saleNumTv = (TextView) itemView.findViewById(R.id.saleNumTv);
            rl_total.setOnClickListener(noDoubleClickListener);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView titleIv;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleIv = (ImageView) itemView.findViewById(R.id.titleIv);
        }
    }

    private void getUnionId(final Prod prod, final boolean isCoupon) {
        // isCoupon appends "&sc=bc" to clink before CommonUtil.replaceUidInUrl; for example, a
        // clink of ".../id?p=1" becomes ".../id?p=1&sc=bc".
        StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(isCoupon ? prod.clink + "&sc=bc" : prod.clink), new Response.Listener<String>() {
            @Override
            public void onResponse(String unionId) {
                // The response body itself is the id; a non-numeric body stops here with the retry
                // message.
                if (!CommonUtil.isNumber(unionId)) {
                    dialog.setMsg("数据访问异常，请点击重试").show();
                    return;
                }
                if (unionId != null && unionId.length() > 0) {
                    // With a coupon, the coupon link opens with the id. Without one, the product
                    // detail opens, but only if tbpid parses as a long.
                    if (isCoupon) {
                        BcUtil2.showUrlOpenTaobao(mContext, prod.couponlink, prod.pid, unionId);
                    } else {
                        if (CommonUtil.isValidLong(prod.tbpid)) {
                            BcUtil2.showDetailOpenTaobao(mContext, unionId, prod.pid, prod.tbpid);
                        } else {
                            dialog.setMsg("数据异常，请联系在线客服！").show();
                        }
                    }
                } else {
                    T.showShortNetError(mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors (network, timeout, server status) all end here with one toast.
                T.showShort(mContext, "系统异常,请稍候再试!");
            }
        });

        // The request runs asynchronously; Volley delivers both listeners on the main thread.
        mQueue.add(request);
    }

    /**
     * Returns the text between the last "cno-" and the last "/". For example, ".../cno-12345/"
     * gives "12345". Without a "/" after the id, the id runs to the end of the URL.
     */
    private String getCouponid(String url) {
        // When there is no "cno-", lastIndexOf gives -1 and start becomes 3, so
        // handlerTickIconClick checks contains("cno-") before calling.
        int start = url.lastIndexOf("cno-") + 4;
        int end = url.lastIndexOf("/");
        if (end < start) end = url.length();
        return url.substring(start, end);
    }

    /**
     * Built by initTipDialog on the first fans-flag tap and null before it; the same dialog and
     * views serve every later product.
     */
    private android.app.AlertDialog tipDialog;
    private View tipDialogView;
    private TextView tip;
    private TextView confirm;

    /**
     * Gives the panel a grey background with 12dp corners and the confirm button an orange one
     * with 20dp corners. Cancel only dismisses; confirm reads the Prod that showTipDialog put in
     * its tag, requests the coupon id, then dismisses.
     */
    private void initTipDialog() {
        //提示框
        tipDialog = new android.app.AlertDialog.Builder(mContext).create();
        tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);
        int cornerRadius = CommonUtil.dip2px(mContext, 12);
        int bgColor = Color.parseColor("#f0f0f0");  //对话框背景色
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(bgColor);
        gd.setCornerRadius(cornerRadius);
        tipDialogView.setBackgroundDrawable(gd);

        tip = (TextView) tipDialogView.findViewById(R.id.tip);
        cornerRadius = CommonUtil.dip2px(mContext, 20);
        bgColor = Color.parseColor("#FF7200");  // 购买按钮背景色
        gd = new GradientDrawable();//创建drawable
        gd.setColor(bgColor);
        gd.setCornerRadius(cornerRadius);
        confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
        confirm.setBackgroundDrawable(gd);

        tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUnionId((Prod) v.getTag(), true);
                tipDialog.dismiss();
            }
        });
    }

    private void showTipDialog(Prod prod) {
        // The tag must be set before showing, since confirm reads it; each show overwrites the
        // previous product.
        confirm.setTag(prod);
        tip.setText(prod.custominfo);
        tipDialog.show();
        // Set after show() so the custom view replaces the content the AlertDialog installs when
        // first shown; the window attributes are likewise changed after the window exists.
        tipDialog.setContentView(tipDialogView);
        tipDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // The width is 585/750 of the screen width; for 1080 pixels that is 842.4, truncated to
        // 842.
        layoutParams.width = (int) (screenWidth * 585.0f / 750.0f);
        layoutParams.dimAmount = 0.5f;//背景昏暗度 0.0--1.0
        tipDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * zflag=1----直接购买
     * isbc----自营
     * iskpl----京东
     * hdid----品牌
     * 其他----H5
     */
    private void handlerTotalClick(final Prod curProd) {
        // The checks run in order, so a product matching several flags takes the first: zflag,
        // then isbc, iskpl, hdid, else the web view. In the intent branches a logged-out user's
        // intent is stored in AppApplication.intent instead of started; the isbc and iskpl
        // branches just return.
        if ("1".equals(curProd.zflag)) {
            Intent intent = new Intent();
            intent.setClass(mContext, FreeBuyDetailActivity3.class);
            intent.putExtra("notFromList", "notFromList");
            intent.putExtra("id", curProd.id + "");
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        } else if (curProd.isbc == 1) {
            if (CommonUtil.isNoLogin(mContext)) return;
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            // The app-wide authenflag, once set, overrides the product's own. "1" means a Taobao
            // login runs first and getUnionId follows on its success; mContext must then be an
            // Activity for the cast.
            if (AppApplication.authenflag != null) {//已经检验过淘宝授权
                if ("1".equals(AppApplication.authenflag)) {
                    TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(curProd, false);
                        }
                    });
                    taoBaoAuthenAndLogin.showTaobaoLogin();
                } else {
                    getUnionId(curProd, false);
                }
            } else {
                if ("1".equals(curProd.authenflag)) {
                    TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(curProd, false);
                        }
                    });
                    taoBaoAuthenAndLogin.showTaobaoLogin();
                } else {
                    getUnionId(curProd, false);
                }
            }
        } else if ("1".equals(curProd.iskpl)) {
            if (CommonUtil.isNoLogin(mContext)) return;
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            // JD products open through CommonUtil with the shared queue rather than a local
            // intent.
            CommonUtil.openJdWeb(mQueue, mContext, curProd.clink);
        } else if (curProd.hdid > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, BrandActivity.class);
            intent.putExtra("id", curProd.hdid + "");
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, WebViewActivity.class);
            intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.clink));
            // custominfo is passed to the web view only when it is non-empty.
            if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
                intent.putExtra("custominfo", curProd.custominfo);
            }
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 券链接含cno-----获取优惠券详情
     * 其他----H5
     */
    private void handlerTickIconClick(Prod prod) {
        String url = prod.couponlink;
        // couponlink must be non-null here. For ".../cno-12345/", getCouponid gives "12345" as the
        // coupon id sent to the server.
        if (url.contains("cno-")) {
            if (CommonUtil.isNoLogin(mContext)) return;
            // Created on first use, then reused for later coupon taps.
            if (handlerCouponUtil == null) {
                handlerCouponUtil = new HandlerCouponUtil(mContext);
            }
            // uid and code are read again because the user may have logged in or changed since the
            // constructor filled the map.
            requestParams.put("userid", AppApplication.uid);
            requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
            handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(url));
        } else {
            // Unlike handlerTotalClick, the coupon link opens as it is, without replaceUidInUrl.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", url);
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        }
    }

}
