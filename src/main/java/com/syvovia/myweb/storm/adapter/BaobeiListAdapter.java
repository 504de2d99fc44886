/*
 * Binds a list of Baobei items into product rows and routes a tap on a row to a detail screen.
 * getView inflates one of two layouts, chosen by isOneItem, and fills in the image, title,
 * location, a styled current price, a struck-through original price and the rebate. It stores the
 * item on the row's clickable area, where the shared NoDoubleClickListener reads it. Routing
 * depends on isbc, fixed at construction: 0 opens a brand or web screen, and any other value uses
 * fanliflag, either opening a web page or, for logged-in users, calling getUnionId. getUnionId's
 * numeric response feeds BcUtil.openTaokeDetail, and the one SimpleDialog reports its failures.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.storm.model.Baobei;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.List;

public class BaobeiListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Baobei> baobeis;
    protected LayoutInflater mLayoutInflater;
    protected RequestQueue mQueue;
    /**
     * Applies to every row: 0 sends clicks to the brand or web screens; any other value sends them
     * through the fanliflag and getUnionId path.
     */
    protected int isbc;
    /**
     * Passed unchanged to BcUtil.openTaokeDetail.
     */
    protected String pid;
    /**
     * Selects between the single-item and two-item row layouts.
     */
    private boolean isOneItem;
    /**
     * A single dialog reused for both error messages in getUnionId.
     */
    private SimpleDialog dialog;

    public BaobeiListAdapter(Context context, List<Baobei> datas,int isbc,String pid,boolean isOneItem) {
        this.mContext = context;
        baobeis = datas;
        mLayoutInflater = LayoutInflater.from(context) ;
        mQueue = CommonUtil.getSharedQueue(context);
        this.isbc = isbc;
        this.pid = pid;
        this.isOneItem = isOneItem;
        // The confirm callback reads the dialog field, which is already assigned by the time a
        // user can press confirm.
        dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismissDialog();
            }
        });
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return baobeis == null ? 0 : baobeis.size();
    }

    @Override
    public Object getItem(int position) {
        return baobeis.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Baobei baobei = baobeis.get(position);
        ViewHolder holder;
        // Views are looked up and the listener attached only when a row is inflated; recycled rows
        // reuse the holder stored in the view's tag.
        if(convertView==null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(isOneItem?R.layout.activity_baobeilist_lv_item_one:
                R.layout.activity_baobeilist_lv_item_two, null);
            holder.prodImg = (ImageView)convertView.findViewById(R.id.prodImg);
            holder.prodName = (TextView) convertView.findViewById(R.id.prodName);
            holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
            // Rounded red badge background with a 3dp radius converted to pixels, built once per
            // inflated row.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#C91511"));
            gd.setCornerRadius(CommonUtil.dip2px(mContext, 3));
            holder.storeName.setBackgroundDrawable(gd);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.currentPrice);
            holder.orginalPrice = (TextView) convertView.findViewById(R.id.orginalPrice);
            holder.rebateText = (TextView) convertView.findViewById(R.id.rebateText);
            holder.rl_total = convertView.findViewById(R.id.rl_total);
            // One listener instance serves all rows and finds the item through the Baobei tag that
            // each bind sets on rl_total.
            holder.rl_total.setOnClickListener(noDoubleClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ImageUtil.myDefaultImageLoader(baobei.picUrl, holder.prodImg);
        holder.rl_total.setTag(baobei);
        // A usertype of 1 shows the store badge and puts a fixed label in front of the title; any
        // other value hides the badge.
        if(baobei.usertype==1) {
            holder.storeName.setVisibility(View.VISIBLE);
            holder.prodName.setText("天猫   "+baobei.title);
        } else {
            holder.storeName.setVisibility(View.GONE);
            holder.prodName.setText(baobei.title);
        }
        holder.address.setText(baobei.provcity);
        // The currency sign and the number get different sizes: for price 29.9 the text is
        // "￥29.9", character 0 is drawn at 13dp and characters 1 to 5 at 18dp, all in bold.
        String price = "￥"+baobei.price;
        SpannableString priceStr = new SpannableString(price);
        priceStr.setSpan(new AbsoluteSizeSpan(13, true), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new AbsoluteSizeSpan(18, true), 1, price.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.BOLD),0,
                priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new StyleSpan(Typeface.BOLD),0,
                price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.currentPrice.setText(priceStr);
        holder.orginalPrice.setText(baobei.oprice);
        // setFlags replaces the paint's flags, leaving only strike-through and anti-aliasing.
        holder.orginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        holder.rebateText.setText(baobei.rebate);
        return convertView;
    }

    class ViewHolder {
        private ImageView prodImg;
        private TextView prodName, storeName, address, currentPrice, orginalPrice, rebateText;
        private View rl_total;
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // With no network, every click path stops here after a short error toast.
            if(CommonUtil.isNetworkAvailable(mContext)==0) {
                T.showShortNetError(mContext);
                return ;
            }
            final Baobei baobei = (Baobei)view.getTag();
            // With isbc 0, a positive hdid opens the brand screen with the id as a string;
            // otherwise the item URL opens in the web view, with custominfo added only when it is
            // non-empty.
            if(isbc==0) {
                Intent intent = new Intent();
                if(baobei.hdid > 0) {
                    intent.setClass(mContext, BrandActivity.class);
                    intent.putExtra("id", baobei.hdid+"");
                } else {
                    intent.setClass(mContext, WebViewActivity.class);
                    if(baobei.custominfo!=null && baobei.custominfo.length()>0){
                        intent.putExtra("custominfo", baobei.custominfo);
                    }
                    intent.putExtra("url", CommonUtil.replaceUidInUrl(baobei.itemUrl));
                }
                // There is no islogin override here: a logged-out user always gets the intent
                // stored instead of started.
                if(CommonUtil.isNoLogin(mContext)) {
                    AppApplication.intent = intent;
                } else {
                    mContext.startActivity(intent);
                }
            } else {
                if("0".equals(baobei.fanliflag)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebViewActivity.class);
                    // The uid is appended with a leading "&", so for example "...?id=5" becomes
                    // "...?id=5&uid=" followed by AppApplication.uid; fanliflag "0" is passed on
                    // to the web screen.
                    intent.putExtra("url", baobei.itemUrl + "&uid=" + AppApplication.uid);
                    intent.putExtra("fanliflag","0");
                    if(baobei.custominfo!=null && baobei.custominfo.length()>0){
                        intent.putExtra("custominfo", baobei.custominfo);
                    }
                    if(CommonUtil.isNoLogin(mContext)) {
                        AppApplication.intent = intent;
                    } else {
                        mContext.startActivity(intent);
                    }
                } else {
                    // On this path a logged-out user gets no action, and no intent is stored.
                    if(!CommonUtil.isNoLogin(mContext)) {
                        getUnionId(baobei);
                    }
                }
            }
        }
    };
    /**
     * Requests itemUrl, after CommonUtil.replaceUidInUrl, and expects a numeric body. That body is
     * handed with the item and pid to BcUtil.openTaokeDetail, and each failure gets its own
     * message.
     */
    private void getUnionId(final Baobei baobei) {
        StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(baobei.itemUrl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-numeric body counts as a failure and shows the retry message
                        // before any other check runs.
                        if(!CommonUtil.isNumber(response)){
                            dialog.setMsg("数据访问异常，请点击重试").show();
                            return ;
                        }
                        if(response!=null&&response.length()>0)
                        {
                            // numIid must pass CommonUtil.isValidLong for the detail page to open;
                            // otherwise the dialog shows a data-error message.
                            if(CommonUtil.isValidLong(baobei.numIid)) {
                                BcUtil.openTaokeDetail(mContext, response,baobei,pid);
                            } else {
                                dialog.setMsg("数据异常，请联系在线客服！").show();
                            }
                        } else {
                            // An empty body falls through to the network error toast.
                            T.showShortNetError(mContext);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure shows only a generic "try again later" toast; nothing is
                // opened.
                T.showShort(mContext, "系统异常,请稍候再试!");
            }
        });
        mQueue.add(stringRequest);
    }
}
