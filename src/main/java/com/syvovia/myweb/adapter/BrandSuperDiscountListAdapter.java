/*
 * Binds the brand rows of a RecyclerView, each with a logo, the days left, a cash text and a row
 * of product tiles built from the brand's product list. Tile images are square, a third of the
 * screen width less a 40dp margin. A tap on a tile or on the row opens a detail screen chosen by
 * the brand's hascoupon flag; a tile also passes its product id. When not logged in, the intent is
 * stored in AppApplication.intent and not started. Row data comes from mDataList in
 * ListBaseAdapter.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.brand.GaofanliSubjectnewActivity;
import com.syvovia.myweb.activity.brand.NewSuperBrandHdDetailActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;

public class BrandSuperDiscountListAdapter extends ListBaseAdapter<BrandSuperDiscountActivity.SuperBrand> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private int prodItemH;
    private int prodItemW;
    private LinearLayout.LayoutParams prodViewLp;

    public BrandSuperDiscountListAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        // E.g. 1080 px wide at density 3: 40dp is 120 px, and (1080 - 120) / 3 = 320 px for each
        // side.
        prodItemH = (ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, (10 * 4))) / 3;
        prodItemW = prodItemH;
        // One params object is shared by every tile: fixed width, height wrapping its content.
        prodViewLp = new LinearLayout.LayoutParams(prodItemW, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false uses the parent's layout params without attaching the view, as
        // RecyclerView expects.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_brand_super_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BrandSuperDiscountActivity.SuperBrand superBrand = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        ImageUtil.myDefaultImageLoader(superBrand.brandlogo, viewHolder.storeIconIv);
        viewHolder.finallyDayTv.setText("仅剩" + superBrand.finallyDay + "天");
        viewHolder.cashstrTv.setText(superBrand.cashstr);

        // A recycled holder still holds the previous brand's tiles, so they are removed before the
        // tiles are rebuilt.
        viewHolder.ll_bradprodList.removeAllViews();
        for (final BrandProd prod : superBrand.bradprodList) {
            // Inflated with no parent, so the tile gets no layout params from the XML and its
            // params are set explicitly below.
            View prodView = mLayoutInflater.inflate(R.layout.item_brand_super_discount_prod,null);
            prodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("prodid", prod.id);
                    // A hascoupon of "1" opens NewSuperBrandHdDetailActivity; any other value
                    // opens GaofanliSubjectnewActivity.
                    if ("1".equals(superBrand.hascoupon)) {
                        intent.setClass(mContext, NewSuperBrandHdDetailActivity.class);
                    } else {
                        intent.setClass(mContext, GaofanliSubjectnewActivity.class);
                    }
                    // The brand id goes with the product id, so the detail screen gets both.
                    intent.putExtra("id", superBrand.id);
                    if (CommonUtil.isNoLogin(mContext)) {
                        AppApplication.intent = intent;
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
            prodView.setLayoutParams(prodViewLp);
            //图片item的大小，宽=高
            ImageView prodImgIv = (ImageView) prodView.findViewById(R.id.prodImg);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) prodImgIv.getLayoutParams();
            lp.width = prodItemW;
            lp.height = prodItemH;
            prodImgIv.setLayoutParams(lp);

            TextView prodNameTv = (TextView) prodView.findViewById(R.id.prodNameTv);
            TextView quanhouTv = (TextView) prodView.findViewById(R.id.quanhouTv);
            TextView finalPriceTv = (TextView) prodView.findViewById(R.id.finalPriceTv);
            TextView fanTipTv = (TextView) prodView.findViewById(R.id.fanTipTv);
            TextView fanPriceTv = (TextView) prodView.findViewById(R.id.fanPriceTv);

            ImageUtil.myDefaultImageLoader(prod.picture, prodImgIv);
            prodNameTv.setText(prod.prodname);
            // E.g. "¥19.9": the sign is 13dp and the digits 18dp, all bold.
            String priceStr = "¥" + prod.nprice;
            SpannableString pricestrStyle = new SpannableString(priceStr);
            pricestrStyle.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pricestrStyle.setSpan(new AbsoluteSizeSpan(18, true), 1, priceStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pricestrStyle.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    pricestrStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pricestrStyle.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalPriceTv.setText(pricestrStyle);
            // "1" or "2" shows only quanhouTv, "3" shows only the rebate tip and price, and any
            // other value hides all three.
            switch (prod.newhascoupon) {
                case "1":
                case "2":
                    quanhouTv.setVisibility(View.VISIBLE);
                    fanTipTv.setVisibility(View.GONE);
                    fanPriceTv.setVisibility(View.GONE);
                    break;
                case "3":
                    quanhouTv.setVisibility(View.GONE);
                    fanTipTv.setVisibility(View.VISIBLE);
                    fanPriceTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    quanhouTv.setVisibility(View.GONE);
                    fanTipTv.setVisibility(View.GONE);
                    fanPriceTv.setVisibility(View.GONE);
                    break;
            }
            viewHolder.ll_bradprodList.addView(prodView);
        }
        // Set again on every bind so the listener refers to this position's brand; unlike a tile
        // tap, no prodid is sent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("1".equals(superBrand.hascoupon)) {
                    intent.setClass(mContext, NewSuperBrandHdDetailActivity.class);
                } else {
                    intent.setClass(mContext, GaofanliSubjectnewActivity.class);
                }
                intent.putExtra("id", superBrand.id);
                if (CommonUtil.isNoLogin(mContext)) {
                    AppApplication.intent = intent;
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the row's fixed views once per holder; the product tiles are not cached because
     * they are rebuilt on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView storeIconIv;
        private TextView cashstrTv;
        private TextView finallyDayTv;
        private LinearLayout ll_bradprodList;

        public ViewHolder(View itemView) {
            super(itemView);
            storeIconIv = (ImageView) itemView.findViewById(R.id.storeIconIv);
            cashstrTv = (TextView) itemView.findViewById(R.id.cashstrTv);
            finallyDayTv = (TextView) itemView.findViewById(R.id.finallyDayTv);
            ll_bradprodList = (LinearLayout) itemView.findViewById(R.id.ll_bradprodList);
        }
    }

}
