/*
 * Shows brand products in a list, each row with a square product image, name, styled price and
 * store logo, and routes a tap on a row to the product's target. getView binds each row and stores
 * the product on the row's tap area, so one shared no-double-click listener can read it back. A
 * tap opens the target through toTarget at once, or first shows a confirm dialog whose confirm
 * button calls toTarget. toTarget either opens the link in WebViewActivity, or may run a Taobao
 * login and then call getUnionId, which fetches the link with Volley and opens the item through
 * BcUtil2. The request parameters, the shared request queue and two dialogs are kept as fields and
 * reused by every row.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class BrandSearchResultAdapter2 extends BaseAdapter {

    private Context mContext;
    /**
     * Side of the square product image in pixels, computed once in the constructor from the screen
     * width.
     */
    private int imgSize;
    private LayoutInflater mLayoutInflater;
    private List<BrandProd> prods;
    private HandlerCouponUtil handlerCouponUtil;
    /**
     * Holds the user id and code, which are put again before each coupon request so the current
     * values are sent.
     */
    private HashMap<String, Object> requestParams;
    private RequestQueue mQueue;
    //用于支持对话框
    private SimpleDialog simpleDialog;
    /**
     * Plain message dialog for errors in getUnionId; its confirm button only dismisses it.
     */
    private SimpleDialog dialog;


    public BrandSearchResultAdapter2(Context mContext, List<BrandProd> prods) {
        this.mContext = mContext;
        this.prods = prods;
        // Half of the screen width less a 10dp margin, with integer division; e.g. 1080 px wide at
        // density 3 gives (1080 - 30) / 2 = 525.
        imgSize = (ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 10)) / 2;
        mLayoutInflater = LayoutInflater.from(mContext);
        requestParams = new HashMap<String, Object>();
        requestParams.put("userid", AppApplication.uid);
        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
        mQueue = CommonUtil.getSharedQueue(mContext);

        // On confirm, continues to toTarget with the product set by setProd, so setProd must be
        // called before the dialog is shown.
        simpleDialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (simpleDialog.getProd() != null) {
                    toTarget(simpleDialog.getProd());
                }
                simpleDialog.dismissDialog();
            }
        });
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
        // A null list counts as empty.
        if (prods == null) {
            return 0;
        } else {
            return prods.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return prods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when none is passed in, and the click listener is attached only at that point.
        ViewHolder viewHolder = null;
        final BrandProd curProd = prods.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_brand_search_result,
                    null);

            viewHolder.rl_total = view.findViewById(R.id.rl_total);

            viewHolder.prodIv = (ImageView) view.findViewById(R.id.prodIv);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.prodIv
                    .getLayoutParams();
            // Width and height are both set to imgSize, so the image is square.
            params.width = params.height = imgSize;
            viewHolder.prodIv.setLayoutParams(params);

            viewHolder.storeIcon = (ImageView) view.findViewById(R.id.storeIcon);
            viewHolder.prodnameTv = (TextView) view.findViewById(R.id.prodnameTv);
            viewHolder.npriceTv = (TextView) view.findViewById(R.id.npriceTv);

            viewHolder.rl_total.setOnClickListener(noDoubleClickListener);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ImageUtil.myDefaultImageLoader(curProd.picture, viewHolder.prodIv);
        viewHolder.prodnameTv.setText(curProd.prodname);
        // E.g. nprice "29.9" gives "￥29.9": the sign at index 0 is 13dp, indices 1 to 5 are 18dp,
        // and the whole string is bold.
        String pricestr = "￥" + curProd.nprice;
        SpannableString pricestrStyle = new SpannableString(pricestr);
        pricestrStyle.setSpan(new AbsoluteSizeSpan(13, true), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pricestrStyle.setSpan(new AbsoluteSizeSpan(18, true), 1,
                pricestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pricestrStyle.setSpan(new StyleSpan(Typeface.BOLD), 0,
                pricestrStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.npriceTv.setText(pricestrStyle);
        ImageUtil.myDefaultImageLoader(curProd.logourl, viewHolder.storeIcon);

        // Set on every bind, because a recycled row would otherwise still carry the previous
        // product.
        viewHolder.rl_total.setTag(curProd);

        return view;
    }

    private class ViewHolder {
        //        覆盖区域整体响应此点击
        private View rl_total;
        //        商品图
        private ImageView prodIv;
        //        店铺小图标
        private ImageView storeIcon;
        //        商品描述
        private TextView prodnameTv;
        //        价格
        private TextView npriceTv;
    }

    /**
     * Takes a different route for each value of isbc, "0" or "1"; any other value does nothing.
     */
    private void toTarget(final BrandProd curProd) {
        if ("0".equals(curProd.isbc)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // The link gets the uid replaced and "&opsys=apk" appended.
            intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link)
                    + "&opsys=apk");
            if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
                intent.putExtra("custominfo", curProd.custominfo);
            }
            // When not logged in, the intent is stored in AppApplication.intent and not started.
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = intent;
            } else {
                mContext.startActivity(intent);
            }
        } else if ("1".equals(curProd.isbc)) {
            // Unlike the "0" route, nothing is stored when not logged in.
            if (CommonUtil.isNoLogin(mContext)) {
                return;
            }
            // 授权标记为"1"时先走淘宝登录，成功后再获取unionId
            if (AppApplication.authenflag != null) {
                if ("1".equals(AppApplication.authenflag)) {
                    // The cast requires mContext to be an Activity.
                    new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                        @Override
                        public void onSuccess() {
                            getUnionId(curProd);
                        }
                    }).showTaobaoLogin();
                } else {
                    getUnionId(curProd);
                }
            } else if ("1".equals(curProd.authenflag)) {
                new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
                    @Override
                    public void onSuccess() {
                        getUnionId(curProd);
                    }
                }).showTaobaoLogin();
            } else {
                getUnionId(curProd);
            }
        }
    }

    /**
     * Created when the adapter is built, so it is ready before getView attaches it.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                // The view's tag must be a String link; links containing "cno-" go to the coupon
                // flow, and any other link opens in WebViewActivity.
                case R.id.ll_couponmoney:
                    String linkstr = (String) v.getTag();
                    if (linkstr.contains("cno-")) {// 走领券流程
                        if (CommonUtil.isNoLogin(mContext)) {
                            return;
                        }
                        if (handlerCouponUtil == null) {
                            // Created lazily on the first coupon tap and reused afterwards.
                            handlerCouponUtil = new HandlerCouponUtil(mContext);
                        }
                        requestParams.put("userid", AppApplication.uid);
                        requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
                        handlerCouponUtil.getItemDetailFromServer(
                                requestParams, getCouponid(linkstr));
                    } else {
                        Intent intent = new Intent(mContext,
                                WebViewActivity.class);
                        intent.putExtra("url", linkstr);
                        if (CommonUtil.isNoLogin(mContext)) {
                            AppApplication.intent = intent;
                        } else {
                            mContext.startActivity(intent);
                        }

                    }
                    break;
                case R.id.rl_total:
                    BrandProd curProd = (BrandProd) v.getTag();
                    // "0" opens the target at once, "1" asks for confirmation first, and any other
                    // value does nothing.
                    if ("0".equals(curProd.issale)) {
                        toTarget(curProd);
                    } else if ("1".equals(curProd.issale)) {
                        simpleDialog.setProd(curProd);
                        simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 请求商品链接获取unionId，成功后打开淘宝详情
     */
    private void getUnionId(final BrandProd prod) {
        // A GET on the uid-replaced link; the response body is the value passed to BcUtil2 as the
        // url.
        StringRequest req = new StringRequest(CommonUtil.replaceUidInUrl(prod.link), new Response.Listener<String>() {
            @Override
            public void onResponse(final String url) {
                // A non-numeric body shows a retry message in the error dialog.
                if (!CommonUtil.isNumber(url)) {
                    dialog.setMsg("数据访问异常，请点击重试").show();
                    return;
                }
                if (url != null && url.length() > 0) {
                    // The Taobao detail opens only when itemid is a valid long; otherwise an error
                    // dialog is shown.
                    if (CommonUtil.isValidLong(prod.itemid)) {
                        BcUtil2.showDetailOpenTaobao(mContext, url, prod.pid, prod.itemid);
                    } else {
                        dialog.setMsg("数据异常，请联系在线客服！").show();
                    }
                } else {
                    com.syvovia.myweb.util.T.showShortNetError(mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, such as a timeout or an HTTP failure, shows a short toast.
                com.syvovia.myweb.util.T.showShort(mContext,
                        "系统异常,请稍候再试!");
            }
        });
        mQueue.add(req);
    }

    private String getCouponid(String url) {
        // The id is the text between the last "cno-" and the last "/". For example, ".../cno-123/"
        // gives "123". If the last "/" comes before the id, the id runs to the end of the link.
        int firstindex = url.lastIndexOf("cno-") + 4;
        int endindex = url.lastIndexOf("/");
        if (endindex < firstindex) endindex = url.length();
        return url.substring(firstindex, endindex);
    }

}
