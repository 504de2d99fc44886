/*
 * A list adapter that shows products as fixed-height rows, each with a picture, name and styled
 * prices, all sized from the screen width. Tapping a row's container first passes a login check,
 * then asks the server (varvifyBuy.do) whether the purchase may go ahead. On "success" it opens
 * the product target; otherwise it shows one reusable dialog with the server's message, and that
 * dialog's go button carries the product as its tag. toTarget branches on the product's isbc and
 * iskpl flags: the first fetches a numeric id before opening the detail, the second hands the link
 * to CommonUtil.openJdWeb, and the rest launch WebViewActivity. All requests use one shared Volley
 * queue, and one click listener serves the row, go and close views.
 */
package com.syvovia.myweb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class ReverseListViewAdapter extends BaseAdapter {
    private List<BrandProd> prods;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int screenWidth;
    /**
     * Row height is two fifths of the screen width plus 10dp; for example, 1080px wide at density
     * 3 gives 432 + 30 = 462px.
     */
    private int itemHeight;
    private RequestQueue mQueue;
    /**
     * Built once and applied to every newly inflated row, so all rows share the same width and
     * height.
     */
    private AbsListView.LayoutParams itemLp;
    /**
     * Message dialog whose confirm callback only dismisses it; getUnionId uses it to report bad
     * responses.
     */
    private SimpleDialog dialog;


    /**
     * Built once by initToSeeDialog and reused for every refused purchase; dialogView, tip and go
     * are its inner views.
     */
    private AlertDialog toSeeDialog;
    private View dialogView;
    private TextView tip;
    private View go;

    public ReverseListViewAdapter(Context context, List<BrandProd> prods) {
        this.mContext = context;
        this.prods = prods;
        this.mLayoutInflater = LayoutInflater.from(context);
        mQueue = CommonUtil.getSharedQueue(context);
        screenWidth = ScreenUtils.getScreenWidth(mContext);
        itemHeight = screenWidth * 2 / 5 + CommonUtil.dip2px(mContext, 10);
        itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);
        // The callback reads the dialog field, which is assigned by the time any confirm click can
        // run.
        dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });

        // Must run in the constructor so tip, go and dialogView exist before any varvifyBuy
        // response writes to them.
        initToSeeDialog();
    }

    private void initToSeeDialog() {
        toSeeDialog = new AlertDialog.Builder(mContext).create();
        // Inflated without a parent and attached later through setContentView in the varvifyBuy
        // response.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_freebuy_tosee, null);
        dialogView.findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
        go = dialogView.findViewById(R.id.go);
        go.setOnClickListener(noDoubleClickListener);
        tip = (TextView) dialogView.findViewById(R.id.tip);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initToSeeDialog and getView register it.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_total:
                    // Stops when isNoLogin reports true; otherwise the product comes from the tag
                    // that getView put on the row container.
                    if (CommonUtil.isNoLogin(mContext)) return;
                    varvifyBuy((BrandProd) v.getTag());
                    break;
                case R.id.go:
                    // go's tag is set in the varvifyBuy response just before the dialog is shown.
                    toTarget((BrandProd) v.getTag());
                    if (toSeeDialog.isShowing()) toSeeDialog.dismiss();
                    break;
                case R.id.close:
                    toSeeDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return prods == null ? 0 : prods.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandProd prod = prods.get(position);
        ViewHolder holder = null;
        // A new row is inflated and wired only when there is no recycled view; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_reverse_lv_item2, null);
            convertView.setLayoutParams(itemLp);
            holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
            holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
            holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
            holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
            holder.oprice = (TextView) convertView.findViewById(R.id.oprice);
            holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
            holder.fan = (TextView) convertView.findViewById(R.id.fan);
            holder.ll_total = convertView.findViewById(R.id.ll_total);
            holder.ll_total.setOnClickListener(noDoubleClickListener);

            holder.fan = (TextView) convertView.findViewById(R.id.fan);
            // The rounded orange background is created once per inflated row, not on every bind.
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(CommonUtil.dip2px(mContext, 3));
            gd.setColor(Color.parseColor("#ff5000"));
            holder.fan.setBackgroundDrawable(gd);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bound value is set again here, because recycled rows still hold the previous
        // product's content.
        ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
        holder.prodname.setText(prod.prodname);

        // Example: nprice "9.9" gives "￥9.9"; index 0 (the symbol) is 14dp, indexes 1 to 4 are
        // 21dp, and the whole string is bold.
        String nprice = "￥" + prod.nprice;
        SpannableString sp1 = new SpannableString(nprice);
        sp1.setSpan(new AbsoluteSizeSpan(14, true),
                0,
                1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new AbsoluteSizeSpan(21, true),
                1,
                nprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new StyleSpan(Typeface.BOLD), 0, nprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nprice.setText(sp1);

        holder.oprice.setText("￥" + prod.oprice);

        // setFlags replaces the paint's flags outright, leaving only strike-through and
        // anti-alias.
        holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        holder.fanli.setText(prod.way);

        String mprice = prod.mprice;
        SpannableString sp2 = new SpannableString(mprice);
        sp2.setSpan(new StyleSpan(Typeface.BOLD), 0, mprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mprice.setText(sp2);
        // The tag is refreshed on every bind, so a click on a recycled row refers to the product
        // now shown there.
        holder.ll_total.setTag(prod);
        return convertView;
    }

    private class ViewHolder {
        private TextView prodname, nprice, oprice, mprice, fanli, fan;
        private ImageView prodImg;
        private View ll_total;
    }


    /**
     * 获取uid
     *
     * @param brandProd
     */
    private void getUnionId(final BrandProd brandProd) {
        // Requests the product link after CommonUtil.replaceUidInUrl has processed it; the
        // response body is expected to be a number.
        StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-numeric body shows a retry message and stops; only numeric bodies
                        // reach the checks below.
                        if (!CommonUtil.isNumber(response)) {
                            dialog.setMsg("数据访问异常，请点击重试").show();
                            return;
                        }

                        if (response != null && response.length() > 0) {
                            // The numeric response, pid and itemid go to BcUtil2 only when itemid
                            // is a valid long; otherwise a contact-support message is shown.
                            if (CommonUtil.isValidLong(brandProd.itemid)) {
                                BcUtil2.showDetailOpenTaobao(mContext, response, brandProd.pid, brandProd.itemid);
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
                // Network or server failures show a short generic error toast.
                T.showShort(mContext, "系统异常,请稍候再试!");
            }
        });
        mQueue.add(request);
    }

    private void toTarget(BrandProd prod) {
        // isbc is checked first, so a product with both isbc and iskpl set to "1" takes this
        // branch.
        if ("1".equals(prod.isbc)) {
            if (CommonUtil.isNoLogin(mContext)) return;
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            getUnionId(prod);
        } else if ("1".equals(prod.iskpl)) {
            //京东
            if (CommonUtil.isNoLogin(mContext)) return;
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                T.showShortNetError(mContext);
                return;
            }
            CommonUtil.openJdWeb(mQueue, mContext, prod.link);
        } else {
            Intent it = new Intent();
            it.setClass(mContext, WebViewActivity.class);
            it.putExtra("url", CommonUtil.replaceUidInUrl(prod.link));
            // custominfo is added only when it is non-empty.
            if (prod.custominfo != null && prod.custominfo.length() > 0) {
                it.putExtra("custominfo", prod.custominfo);
            }
            // Without login the prepared intent is stored in AppApplication.intent instead of
            // being started.
            if (CommonUtil.isNoLogin(mContext)) {
                AppApplication.intent = it;
                return;
            }
            mContext.startActivity(it);
        }
    }

    /**
     * Gson fills result and msg from the JSON fields of the same names.
     */
    private class VarvifyBuyResponse {
        private String result;
        private String msg;
    }

    /**
     * @param brandProd
     */
    private void varvifyBuy(final BrandProd brandProd) {
        // The query carries the current uid and a code computed from AppApplication.safe.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", AppApplication.uid);
        params.put("code", CommonUtil.getCode(AppApplication.safe));
        StringRequest request = new StringRequest(CommonUtil.getGetUrl("varvifyBuy.do", params),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // A null parse result shows the generic error and does not open the
                        // target.
                        VarvifyBuyResponse data = GsonTools.changeGsonToBean(response, VarvifyBuyResponse.class);
                        if (data == null) {
                            T.showShort(mContext, "系统异常,请稍候再试!");
                            return;
                        }
                        if ("success".equals(data.result)) {
                            toTarget(brandProd);
                        } else {
                            // Any result other than "success" shows the server's msg, and the
                            // product is stored on go for a later tap.
                            tip.setText(data.msg);
                            go.setTag(brandProd);
                            toSeeDialog.show();
                            // setContentView is called after show(). The window then gets the
                            // screen width minus 40dp (1080 - 120 = 960px at density 3) and half
                            // dimming.
                            toSeeDialog.setContentView(dialogView);
                            WindowManager.LayoutParams attr = toSeeDialog.getWindow().getAttributes();
                            attr.width = ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 40);
                            attr.dimAmount = 0.5f;
                            toSeeDialog.getWindow().setAttributes(attr);
                        }
                    }
                }, new Response.ErrorListener() {
            // Request failures show the same generic toast, and no dialog is opened.
            public void onErrorResponse(VolleyError error) {
                T.showShort(mContext, "系统异常,请稍候再试!");
            }
        });

        mQueue.add(request);
    }
}
