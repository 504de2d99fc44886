/*
 * Binds a list of Ad records into RecyclerView cards and turns a tap on a card into navigation.
 * Each card shows a picture, an optional store name, a title and a description. toTarger chooses
 * what a tap does from the ad's fields. It may request a unionid, open a brand discount screen,
 * send a click-count request and then open a brand screen, open a free-buy screen, open a JD web
 * page, or open a new-user reserve screen, a product detail screen or a web view. Most branches
 * start their intent only when islogin is "0" or CommonUtil.isNoLogin returns false; otherwise the
 * intent is stored in the static AppApplication.intent.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity2;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HotAdsAdapter extends ListBaseAdapter<Ad> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private RequestQueue mQueue;

    public HotAdsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // All adapters share one Volley queue, used for the unionid, JD-web and click-count
        // requests.
        mQueue = CommonUtil.getSharedQueue(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_bl_hotads, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad is final so the click listener captures the item bound at this position; the
        // listener is replaced on every bind, so a recycled view never keeps an earlier ad's
        // target.
        final Ad ad = mDataList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        ImageUtil.myDefaultImageLoader(ad.picture, vh.prodIv);
        // INVISIBLE rather than GONE keeps the store name's space, so title and description sit in
        // the same place whether or not a row has a store name.
        if (TextUtils.isEmpty(ad.storename)) {
            vh.storenameTv.setVisibility(View.INVISIBLE);
        } else {
            vh.storenameTv.setText(ad.storename);
            vh.storenameTv.setVisibility(View.VISIBLE);
        }
        vh.textTitleTv.setText(ad.textTitle);
        vh.textDescTv.setText(ad.textDesc);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTarger(ad);
            }
        });
    }

    /**
     * The checks run in a fixed order: source markers, then brandflag, then isbc with hdid, then
     * zeroflag, iszero and iskpl, then the source path. For example, an ad with brandflag "1" and
     * hdid 5 opens the discount screen and is never counted. ad.source is read before any other
     * check, so it must be non-null.
     */
    private void toTarger(Ad ad) {
        Intent intent = new Intent();
        if(ad.source.contains("00iRjLx")||ad.source.contains("dwkdjLx")) {
            // When this gate fails, the tap does nothing at all; unlike the other branches, no
            // intent is stored.
            if("0".equals(ad.islogin) || !CommonUtil.isNoLogin(mContext)) {
                CommonUtil.getUnionid(mQueue, mContext, ad.source);
            }
        }else {
            if (ad.brandflag != null && "1".equals(ad.brandflag)) {
                intent.setClass(mContext, BrandSuperDiscountActivity.class);
                intent.putExtra("supercateid", ad.supercateid);
                if ("0".equals(ad.islogin) || !CommonUtil.isNoLogin(mContext)) {
                    mContext.startActivity(intent);
                } else {
                    AppApplication.intent = intent;
                }
            } else if (ad.isbc == 0 && ad.hdid > 0) {
                countClickBrand(ad);
            } else {
                // zeroflag "1" and iszero "1" both lead to FreeBuyActivity, and both are checked
                // before iskpl.
                if ("1".equals(ad.zeroflag)) {
                    intent.setClass(mContext, FreeBuyActivity.class);
                } else if ("1".equals(ad.iszero)) {
                    intent.setClass(mContext, FreeBuyActivity.class);
                } else if ("1".equals(ad.iskpl)) {
                    // This branch returns before the shared gate below, so no intent is stored for
                    // later; the tap is dropped when CommonUtil.isNoLogin returns true or there is
                    // no network.
                    if (CommonUtil.isNoLogin(mContext)) return;
                    if (!CommonUtil.isNetworkAvailable(mContext)) {
                        T.showShortNetError(mContext);
                        return;
                    }
                    CommonUtil.openJdWeb(mQueue, mContext, ad.source);
                    return;
                } else {
                    // xinrenzero.html is tested before particulars.html, so a source containing
                    // both opens ReserveForNewActivity2.
                    if (ad.source.indexOf("xinrenzero.html") > -1) {
                        intent.setClass(mContext, ReserveForNewActivity2.class);
                    } else if (ad.source.contains("particulars.html")) {
                        try {
                            // The source is URL-decoded before pid is read, so an encoded query
                            // string still yields the pid; if decoding throws, the tap is ignored.
                            String source = URLDecoder.decode(ad.source, "utf-8");
                            intent.setClass(mContext, ProdDetailActivity.class);
                            intent.putExtra("pid", CommonUtil.getUrlSearch(source, "pid"));
                        } catch (UnsupportedEncodingException e) {
                            return;
                        }
                    } else {
                        intent.setClass(mContext, WebViewActivity.class);
                        intent.putExtra("url", CommonUtil.replaceUidInUrl(ad.source));
                        // activityid is passed as a string, so 7 becomes "7"; a null or
                        // non-positive id leaves the extra unset.
                        if (ad.activityid != null && ad.activityid > 0) {
                            intent.putExtra("activityid", ad.activityid + "");
                        }
                    }
                }
                // This single gate covers every intent built in the else branches above.
                if ("0".equals(ad.islogin) || !CommonUtil.isNoLogin(mContext)) {
                    mContext.startActivity(intent);
                } else {
                    AppApplication.intent = intent;
                }
            }
        }
    }

    //统计点击品牌量
    private void countClickBrand(final Ad ad) {
        // ad.source itself is the request URL and the response body is ignored. Both listeners
        // build the same BrandActivity intent, so the brand screen opens whether the request
        // succeeds or fails.
        StringRequest request = new StringRequest(ad.source, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Intent intent = new Intent(mContext, BrandActivity.class);
                intent.putExtra("id", "" + ad.hdid);
                if ("0".equals(ad.islogin) || !CommonUtil.isNoLogin(mContext)) {
                    mContext.startActivity(intent);
                } else {
                    AppApplication.intent = intent;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(mContext, BrandActivity.class);
                intent.putExtra("id", "" + ad.hdid);
                if ("0".equals(ad.islogin) || !CommonUtil.isNoLogin(mContext)) {
                    mContext.startActivity(intent);
                } else {
                    AppApplication.intent = intent;
                }
            }
        });
        mQueue.add(request);
    }

    /**
     * Looks up the four views once per inflated item so that binding does no further findViewById
     * calls.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView prodIv;
        private TextView storenameTv, textTitleTv, textDescTv;

        public ViewHolder(View itemView) {
            super(itemView);
            prodIv = (ImageView) itemView.findViewById(R.id.prodIv);
            storenameTv = (TextView) itemView.findViewById(R.id.storenameTv);
            textTitleTv = (TextView) itemView.findViewById(R.id.textTitleTv);
            textDescTv = (TextView) itemView.findViewById(R.id.textDescTv);
        }
    }
}
