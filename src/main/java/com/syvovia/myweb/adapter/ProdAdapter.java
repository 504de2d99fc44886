/*
 * Binds a list of Prod records into RecyclerView rows laid out as one or two columns, and turns
 * taps on a row or its coupon label into navigation or network lookups. Binding stores each Prod
 * as the tag of the tappable views, and one shared click listener reads it back to choose a route:
 * video detail, a tip dialog, a coupon lookup, or handlerTotalClick, which picks a detail, brand,
 * web or login-gated screen. getUnionId fetches a numeric reply over the shared Volley queue and
 * hands it to BcUtil2 to open the product. The column count is read both when holders are built
 * and when they are bound, and it decides which layout and which price views exist.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * Rows come from mDataList in ListBaseAdapter; mContext must be an Activity whenever a login step
 * is taken, because handlerTotalClick casts it.
 */
public class ProdAdapter extends ListBaseAdapter<Prod> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * 1 selects the single-column layout; getItemViewType maps every other value to the two-column
     * layout.
     */
    private int spanCount = 2;
    /**
     * Shared queue from CommonUtil, used by getUnionId and also passed to CommonUtil.openJdWeb.
     */
    private   RequestQueue mQueue;

    public ProdAdapter(Context context) {
        mContext = context;
        init();
    }

    /**
     * Runs once from the constructor, so the inflater, queue, request parameters and error dialog
     * all exist before the first bind or click.
     */
    private void init() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mQueue = CommonUtil.getSharedQueue(mContext);

        // Built once per adapter and reused for every coupon lookup; userid and code are refreshed before each lookup.
        requestParams = new HashMap<>();
        requestParams.put("userid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        // The confirm button only closes the dialog; getUnionId reuses this single dialog for each
        // error by resetting its text with setMsg. The listener reads the dialog field when
        // clicked, by which time the assignment has completed.
        dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });
    }

    /**
     * Also read by the ViewHolder constructor and onBindViewHolder, so a holder's layout and its
     * binding agree only while the value stays what it was when that holder was built.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the single-column layout; every other type gets the two-column layout.
        if (viewType == 1) return new ViewHolder(mLayoutInflater.inflate(R.layout.item_prod_single, parent, false));
        else return new ViewHolder(mLayoutInflater.inflate(R.layout.item_prod_double, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Derived only from spanCount, not from the item, so all rows share one view type at a
        // time.
        if (spanCount == 1) return 1;
        else return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The row and, in two columns, the coupon label receive this Prod as their tag so the
        // shared click listener can recover it.
        final Prod curProd = mDataList.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        ImageUtil.myDefaultImageLoader(curProd.pic, holder.prodIv);
        // Only the exact string "1" shows the badge; the else branch resets visibility for
        // recycled rows.
        if ("1".equals(curProd.newprod)) holder.newTv.setVisibility(View.VISIBLE);
        else holder.newTv.setVisibility(View.GONE);
        holder.prodNameTv.setText(curProd.tbpname);
        ImageUtil.myDefaultImageLoader(curProd.logourl, holder.storeIcon);
        // For price "9.9" the text is "¥9.9" of length 4: index 0 gets the 13 size and indices 1
        // to 4 get the 18 size.
        String finalPriceStr = "\u00A5" + curProd.price;
        SpannableString ss = new SpannableString(finalPriceStr);
        ss.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// "\u00A5"符号13号字体（绝对大小）
        ss.setSpan(new AbsoluteSizeSpan(18, true), 1, finalPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 价格数字18号字体（绝对大小）
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体加粗
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, finalPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//整体加粗
        holder.finalPriceTv.setText(ss);
        // The coupon, original-price, cashback and quanhouTv views are looked up only in the
        // two-column holder and are null otherwise, so this block must stay behind the same test.
        if (spanCount == 2) {
            // "1" and "2" show the coupon amount and the struck-through original price; "3" shows
            // the cashback instead; anything else hides all five views so a recycled row keeps
            // none of its earlier state.
            switch (curProd.newhascoupon) {
                case "1":
                case "2":
                    holder.quanhouTv.setVisibility(View.VISIBLE);
                    holder.oPriceTv.setVisibility(View.VISIBLE);
                    holder.fanTipTv.setVisibility(View.GONE);
                    holder.fanPriceTv.setVisibility(View.GONE);
                    holder.couponTv.setVisibility(View.VISIBLE);
                    holder.couponTv.setTag(curProd);
                    holder.couponTv.setText(curProd.couponmoney + "元券");
                    holder.oPriceTv.setText("\u00A5" + curProd.oprice);
                    break;
                case "3":
                    holder.quanhouTv.setVisibility(View.GONE);
                    holder.oPriceTv.setVisibility(View.GONE);
                    holder.fanTipTv.setVisibility(View.VISIBLE);
                    holder.fanPriceTv.setVisibility(View.VISIBLE);
                    holder.fanPriceTv.setText(curProd.cashback);
                    holder.couponTv.setVisibility(View.GONE);
                    break;
                default:
                    holder.quanhouTv.setVisibility(View.GONE);
                    holder.oPriceTv.setVisibility(View.GONE);
                    holder.fanTipTv.setVisibility(View.GONE);
                    holder.fanPriceTv.setVisibility(View.GONE);
                    holder.couponTv.setVisibility(View.GONE);
                    break;
            }
        }
        // Empty or "0" hides the count; otherwise one column reads "已售" and two columns "已抢", so
        // salenum "35" in two columns gives "已抢35件".
        if (TextUtils.isEmpty(curProd.salenum) || "0".equals(curProd.salenum)) {
            holder.saleNumTv.setVisibility(View.GONE);
        } else {
            holder.saleNumTv.setText("已" + (spanCount == 1 ? "售" : "抢") + curProd.salenum + "件");
            holder.saleNumTv.setVisibility(View.VISIBLE);
        }
        holder.rl_total.setTag(curProd);
    }


    /**
     * One instance serves every holder and dispatches on the clicked view's id.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.rl_total:
                    Prod curProd =  (Prod) v.getTag();
                    // Checked in order: video products go to VideoProdDetailActivity by id
                    // whatever fansflag says; products with fansflag "1" fetch the link at once
                    // when they carry no custominfo, or show it first and fetch only when the user
                    // confirms.
                    if ("1".equals(curProd.isvideo)) {
                        Intent intent = new Intent(mContext, VideoProdDetailActivity.class);
                        intent.putExtra("pid", curProd.id);
                        mContext.startActivity(intent);
                    } else if ("1".equals(curProd.fansflag)) { //必须关注才抢券
                        if (curProd.custominfo == null || curProd.custominfo.length() <= 0) {
                            getUnionId((Prod) v.getTag(), true);
                        } else {
                            if (tipDialog == null) initTipDialog();
                            showTipDialog(curProd);
                        }
                    } else { //直接跳
                        handlerTotalClick(curProd);
                    }
                    break;
                case R.id.couponTv:
                    curProd = (Prod) v.getTag();
                    // For products with fansflag "1" the coupon label only opens the tip dialog,
                    // and only when custominfo is non-empty; other products go through coupon-id
                    // parsing in handlerTickIconClick.
                    if ("1".equals(curProd.fansflag)) {
                        if(curProd.custominfo!=null&& curProd.custominfo.length()>0){
                            if (tipDialog == null) initTipDialog();
                            showTipDialog(curProd);
                        }
                    } else {
                        handlerTickIconClick(curProd);
                    }
                    break;
            }
        }
    };

    //获取Union
    private void getUnionId(final Prod prod, final boolean needBc) {
        StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(needBc ? prod.clink + "&sc=bc" : prod.clink),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body must pass CommonUtil.isNumber; any other reply shows the retry
                        // message and stops before any navigation.
                        if (!CommonUtil.isNumber(response)) {
                            dialog.setMsg("数据访问异常，请点击重试")
                                    .show();
                            return;
                        }
                        if (response != null && response.length() > 0) {
                            if (needBc) {
                                //通过链接跳转
                                BcUtil2.showUrlOpenTaobao(mContext, prod.couponlink, prod.pid, response);
                            } else {
                                //跳转到详情界面
                                if (CommonUtil.isValidLong(prod.tbpid)) { //校验商品真实ID的有效性
                                    // Reached only when tbpid passes isValidLong; otherwise the
                                    // customer-service message is shown and nothing opens.
                                    BcUtil2.showDetailOpenTaobao(mContext, response, prod.pid, prod.tbpid);
                                } else {
                                    dialog.setMsg("数据异常，请联系在线客服！")
                                            .show();
                                }
                            }
                        } else {
                            T.showShortNetError(mContext);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley failures only show a short toast; no retry is scheduled.
                        T.showShort(mContext, "系统异常,请稍候再试!");
                    }
                });
        mQueue.add(request);
    }

    //根据领券链接 解析出couponid
    private String getCouponid(String couponlink) {
        // Takes the text between the last "cno-" and the last "/". For "a/cno-123/",
        // lastIndexOf("cno-") + 4 = 6 and lastIndexOf("/") = 9, which gives "123". The last "/"
        // usually comes after the id; when no "/" follows it, the id runs to the end of the link.
        int start = couponlink.lastIndexOf("cno-") + 4;
        // Precondition: couponlink contains "cno-", which handlerTickIconClick checks before
        // calling.
        int end = couponlink.lastIndexOf("/");
        if (end < start) end = couponlink.length();
        return couponlink.substring(start, end);
    }

    /**
     * Created lazily by initTipDialog on first use and reused for every later product.
     */
    private AlertDialog tipDialog;
    private View tipDialogView;
    private TextView tip;
    private TextView confirm;

    private void initTipDialog() {
        // The panel gets a light grey background with 12dp corners and the confirm button an
        // orange one with 20dp corners, both built in code.
        tipDialog = new AlertDialog.Builder(mContext).create();
        tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);
        int cornerRadius = CommonUtil.dip2px(mContext, 12);
        int bgColor = Color.parseColor("#f0f0f0");
        GradientDrawable bg0 = new GradientDrawable();
        bg0.setColor(bgColor);
        bg0.setCornerRadius(cornerRadius);
        tipDialogView.setBackgroundDrawable(bg0);
        tip = (TextView) tipDialogView.findViewById(R.id.tip);
        bgColor = Color.parseColor("#FF7200");
        GradientDrawable bg2 = new GradientDrawable();
        bg2.setColor(bgColor);
        bg2.setCornerRadius(CommonUtil.dip2px(mContext, 20));
        confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
        confirm.setBackgroundDrawable(bg2);
        tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product comes from the tag set by showTipDialog, so confirm fetches for the
                // product whose text is on screen, with needBc true like a row tap without
                // custominfo.
                getUnionId((Prod) v.getTag(), true);
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Requires initTipDialog to have run, since tip, confirm and tipDialog are null before that;
     * both callers check tipDialog first.
     */
    private void showTipDialog(Prod prod) {
        confirm.setTag(prod);
        tip.setText(prod.custominfo);
        tipDialog.show();
        // Set after show() so the inflated view replaces the content AlertDialog builds when first
        // shown; the width and dim are likewise applied to the window after showing.
        tipDialog.setContentView(tipDialogView);
        tipDialog.setCanceledOnTouchOutside(false);
        Window window = tipDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 585/750 of the screen; on a 1080-pixel-wide screen that is 1080 * 585 / 750 =
        // 842.4, truncated to 842.
        params.width = (int) (ScreenUtils.getScreenWidth(mContext) * 585.0f / 750);
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    //***************************************************点击处理**********************************************************************
    private HashMap<String, Object> requestParams;
    /**
     * Created on the first coupon lookup and reused afterwards.
     */
    private HandlerCouponUtil handlerCouponUtil;
    private SimpleDialog dialog;

    /*此方法进行：商品整体点击操作*/
    private void handlerTotalClick(final Prod curProd) {
        // Each branch that starts an activity first checks isNoLogin; when it reports no login,
        // the intent is stored in AppApplication.intent instead of being started.
        if ("1".equals(curProd.zflag)) {
            Intent intent = new Intent();
            intent.setClass(mContext, FreeBuyDetailActivity3.class);
            intent.putExtra("notFromList", "notFromList");
            intent.putExtra("id",  "" +  curProd.id);
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        } else {
            // Branches on isbc first, then iskpl, then hdid; the isbc and iskpl paths need login
            // and a network connection and return early otherwise, without storing an intent.
            if (curProd.isbc == 1) {
                if (CommonUtil.isNoLogin(mContext)) return;
                if (!CommonUtil.isNetworkAvailable(mContext)) {
                    T.showShortNetError(mContext);
                    return;
                }
                // A non-null global authenflag overrides the product's own flag; whichever
                // applies, "1" routes through TaoBaoAuthenAndLogin and calls getUnionId only from
                // its onSuccess, while any other value fetches at once.
                if (AppApplication.authenflag != null) {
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
                CommonUtil.openJdWeb(mQueue,mContext, curProd.clink);
            } else {
                // A positive hdid opens BrandActivity with the id as a string; zero or negative
                // opens clink in WebViewActivity.
                if (curProd.hdid > 0) {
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
                    // custominfo is added only when non-empty, so WebViewActivity receives no such
                    // extra otherwise.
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
        }
    }

    /*此方法进行：点击领券，解析券ID获取详情或直接跳转领券链接*/
    private void handlerTickIconClick(Prod curProd) {
        String couponlink = curProd.couponlink;
        // Only links containing "cno-" yield a coupon id; others open as they are in
        // WebViewActivity, stored instead of started when not logged in.
        if (couponlink.contains("cno-")) {
            if (CommonUtil.isNoLogin(mContext)) return;
            if (handlerCouponUtil == null) handlerCouponUtil = new HandlerCouponUtil(mContext);
            requestParams.put("userid", AppApplication.uid);
            requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
            // For "a/cno-123/" this sends coupon id "123" with the refreshed parameters.
            handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
        } else {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", couponlink);
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * The two-column branch finds the coupon, original-price, cashback and quanhouTv views and
     * wires the coupon label's click; the single-column branch leaves them null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View rl_total;
        private ImageView prodIv, storeIcon;
        private TextView newTv, prodNameTv, quanhouTv, couponTv, oPriceTv, finalPriceTv, saleNumTv, fanTipTv, fanPriceTv;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_total = itemView.findViewById(R.id.rl_total);
            prodIv = (ImageView) itemView.findViewById(R.id.prodIv);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prodIv.getLayoutParams();
            if (spanCount == 2) {
                // Two columns make the image height half the screen width minus 8dp; on a
                // 1080-pixel screen at 3 pixels per dp that is 540 - 24 = 516 pixels. One column
                // uses a fixed 130dp square.
                params.height = ScreenUtils.getScreenWidth(mContext) / 2 - CommonUtil.dip2px(mContext, 8);
                couponTv = (TextView) itemView.findViewById(R.id.couponTv);
                oPriceTv = (TextView) itemView.findViewById(R.id.oPriceTv);
                // Strikes through the original price shown beside the coupon.
                oPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                fanTipTv = (TextView) itemView.findViewById(R.id.fanTipTv);
                fanPriceTv = (TextView) itemView.findViewById(R.id.fanPriceTv);
                quanhouTv = (TextView) itemView.findViewById(R.id.quanhouTv);
                couponTv.setOnClickListener(noDoubleClickListener);
            } else {
                params.height = params.width = CommonUtil.dip2px(mContext, 130);
            }
            prodIv.setLayoutParams(params);
            newTv = (TextView) itemView.findViewById(R.id.newTv);
            storeIcon = (ImageView) itemView.findViewById(R.id.storeIcon);
            prodNameTv = (TextView) itemView.findViewById(R.id.prodNameTv);
            finalPriceTv = (TextView) itemView.findViewById(R.id.finalPriceTv);
            saleNumTv = (TextView) itemView.findViewById(R.id.saleNumTv);
            // The row click is wired once here, not in onBindViewHolder; the current product
            // reaches the listener only through the tag set at bind time.
            rl_total.setOnClickListener(noDoubleClickListener);
        }
    }
}
