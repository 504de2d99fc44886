/*
 * Binds a list of Store items into grid cells for a RecyclerView, showing each store's big logo
 * and, when cashtxt is present, a rebate line, and decides where a tap goes. The constructor
 * prepares the inflater, the shared request queue and fixed, centered logo layout params that
 * every bind reuses. On tap, the last cell of category "-1" opens the search/history screen, two
 * specific store ids may hand off to an installed external app, and any other store with a
 * redirect URL opens StoreWebActivity, or is parked in AppApplication.intent when
 * CommonUtil.isNoLogin is true.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商家列表
 */
public class StoreBaseAdapter extends ListBaseAdapter<Store> {

    private LayoutInflater mLayoutInflater;
    private RequestQueue mQueue;
    private RelativeLayout.LayoutParams small_lp;
    private RelativeLayout.LayoutParams big_lp;
    private Context mContext;
    /**
     * Category id from the caller; the value "-1" makes the last cell act as the entry to the
     * search/history screen instead of a store.
     */
    private String cateId = null;

    public StoreBaseAdapter(Context context, String cateId) {
        mContext = context;
        this.cateId = cateId;
        // All instances of this adapter share one Volley queue. Here it is only handed to
        // CommonUtil.openJdWeb on click.
        mQueue = CommonUtil.getSharedQueue(mContext);
        mLayoutInflater = LayoutInflater.from(mContext);
        // Both param sets wrap content and are centered horizontally, then get fixed sizes
        // converted from dp by CommonUtil.dip2px: big is 70 dp wide by 40 dp high, small is 30 dp
        // wide by 40 dp high.
        big_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        small_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        small_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        big_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        big_lp.height = CommonUtil.dip2px(mContext, 40);
        big_lp.width = CommonUtil.dip2px(mContext, 70);

        small_lp.height = CommonUtil.dip2px(mContext, 40);
        small_lp.width = CommonUtil.dip2px(mContext, 30);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(
                R.layout.gridview_store_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Store item = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Every bound cell shares the same big_lp instance, so each logo is drawn in the same
        // 70x40 dp centered box whatever the image's own size.
        viewHolder.mStoreImageView
                .setLayoutParams(big_lp);
        //请求图片地址
        ImageUtil.myDefaultImageLoader(item.biglogname,
                viewHolder.mStoreImageView);

        // The label concatenates text, amount and unit, e.g. cashtxt "最高返", cashback "5" and unit
        // "%" read "最高返5%". With empty cashtxt it is made INVISIBLE rather than GONE, so its space
        // in the cell stays reserved.
        if(!TextUtils.isEmpty(item.cashtxt)){
            viewHolder.tiptopRebate.setVisibility(View.VISIBLE);
            viewHolder.tiptopRebate.setText(item.cashtxt+item.cashback+item.unit);
        }else{
            viewHolder.tiptopRebate.setVisibility(View.INVISIBLE);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. With cateId "-1" the final entry is
                // a link rather than a store: with 10 items, tapping position 9 opens
                // SeachOrHistoryListActivity tagged fromWhich=StoreFragment.
                if (position == getDataList().size() - 1 && cateId.equals("-1")) {
                    Intent intent = new Intent(mContext, SeachOrHistoryListActivity.class);
                    intent.putExtra("fromWhich", "StoreFragment");
                    mContext.startActivity(intent);
                } else {
                    Store store = getDataList().get(position);
                    // Open the JD app directly when it is installed
                    if (store.id == 215) {
                        // Store id 215: a tap while not logged in ends here. If the package
                        // com.jingdong.app.mall is installed, the redirect URL goes to
                        // CommonUtil.openJdWeb with the shared queue; otherwise control falls
                        // through to the in-app web page.
                        if (CommonUtil.isNoLogin(mContext)) {
                            return;
                        }
                        if (CommonUtil.checkApkExist(mContext, "com.jingdong.app.mall")) {
                            CommonUtil.openJdWeb(mQueue, mContext, store.redUrl);
                            return;
                        }
                    }
                    // Open the Pinduoduo app directly when it is installed
                    if (store.id == 156787943) {
                        // Store id 156787943 follows the same login check, then builds a deep link
                        // only if com.xunmeng.pinduoduo is installed.
                        if (CommonUtil.isNoLogin(mContext)) {
                            return;
                        }
                        if (CommonUtil.checkApkExist(mContext, "com.xunmeng.pinduoduo")) {
                            String pddUrl = null;
                            String encodeScheme = null;
                            String rediRUrl = null;
                            try {
                                // The scheme URL and redirect URL are URL-encoded so their own ?
                                // and & characters do not split the outer query of the deep link,
                                // which carries the app key, this package name, the back URL and
                                // the h5 fallback.
                                encodeScheme = URLEncoder.encode(ConstanValue.SCHEME_URL, "UTF-8");
                                rediRUrl = URLEncoder.encode(store.redUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // If UTF-8 encoding threw, encodeScheme stays null and the tap falls
                            // through to the in-app web page instead of launching a half-built
                            // link.
                            if (encodeScheme != null) {
                                pddUrl = "pddopen://?appKey=" + ConstanValue.PDD_KEY + "&packageId="
                                        + ConstanValue.PACKAGE_NAME + "&backUrl=" + encodeScheme
                                        + "&h5Url=" + rediRUrl;
                                Intent pdd = new Intent(Intent.ACTION_VIEW, Uri.parse(pddUrl));
                                mContext.startActivity(pdd);
                                return;
                            }
                        }
                    }

                    // Title uses the same text+amount+unit concatenation as the cell label.
                    String title = store.getCashtxt() + store.getCashback()
                            + store.getUnit();
                    // Stores without a redirect URL do nothing on tap. The URL is passed through
                    // CommonUtil.replaceUidInUrl, and the extras carry the logo (logoname, under
                    // the key biglogname), site name, id and a tip that orders placed in that
                    // site's own client earn no rebate.
                    if (!TextUtils.isEmpty(store.redUrl)) {
                        Intent intent = new Intent(mContext, StoreWebActivity.class);
                        String url = CommonUtil.replaceUidInUrl(store.redUrl);
                        intent.putExtra("url", url);
                        intent.putExtra("rebateTitle", title);
                        intent.putExtra("siteName", store.siteName);
                        intent.putExtra("biglogname", store.logoname);
                        intent.putExtra("tip", "使用" + store.siteName + "客户端下单，无返利");
                        intent.putExtra("id", store.id);
                        // When logged in the page opens at once; otherwise the prepared intent is
                        // stored in the static AppApplication.intent and not started here.
                        if (!CommonUtil.isNoLogin(mContext)) {

                            mContext.startActivity(intent);
                        } else {
                            AppApplication.intent = intent;
                        }
                    }
                }
            }
        });

    }

    /**
     * Holds the logo and rebate views looked up once per inflated cell, so later binds skip
     * findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStoreImageView;
        private TextView tiptopRebate;

        public ViewHolder(View itemView) {
            super(itemView);
            mStoreImageView = (ImageView) itemView
                    .findViewById(R.id.store_image_view);
            tiptopRebate = (TextView) itemView.findViewById(R.id.tiptop_rebate);
        }
    }

}
