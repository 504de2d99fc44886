/*
 * Shows stores in a grid, each with its logo and, when cashtxt is set, a rebate line. For category
 * "-1", an empty Store is appended to the given list at construction, and the last cell is drawn
 * as a "搜索更多商城" entry with a fixed icon. Two layout-param objects, built once, size the logo:
 * 70x40dp for stores and 30x40dp for that entry.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 条目信息适配器
 *
 */
public class GridAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Store> mStores = new ArrayList<Store>();
    private String cateId;

    private RelativeLayout.LayoutParams big_lp;
    private RelativeLayout.LayoutParams small_lp;

    public GridAdapter(Context context, List<Store> mStores, String cateId) {
        mContext = context;
        // The list is kept by reference, so the placeholder Store added below goes into the
        // caller's list.
        this.mStores = mStores;
        this.cateId = cateId;
        mLayoutInflater = LayoutInflater.from(mContext);
        //搜索更多商城
        if (cateId.equals("-1")) {
            mStores.add(new Store());
        }

        big_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        small_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        small_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        big_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        big_lp.height = CommonUtil.dip2px(mContext, 40);
        big_lp.width = CommonUtil.dip2px(mContext, 70);
        small_lp.height = CommonUtil.dip2px(mContext, 40);
        small_lp.width = CommonUtil.dip2px(mContext, 30);
    }

    @Override
    public int getCount() {
        return mStores.size();
    }

    @Override
    public Object getItem(int position) {
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A new row is inflated only when there is no view to reuse; reused rows get their holder
        // back from the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gridview_store_item, null);
            mViewHolder.mStoreImageView = (ImageView) convertView.findViewById(R.id.store_image_view);
            mViewHolder.tiptopRebate = (TextView) convertView.findViewById(R.id.tiptop_rebate);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        //搜索更多商城
        if (cateId.equals("-1") && position == getCount() - 1) {
            mViewHolder.mStoreImageView.setLayoutParams(small_lp);
            mViewHolder.mStoreImageView.setImageResource(R.drawable.store_more);
            mViewHolder.tiptopRebate.setText("搜索更多商城");
        } else {
            // Layout params are set in both branches because a recycled row may still carry the
            // other size.
            mViewHolder.mStoreImageView.setLayoutParams(big_lp);
            ImageUtil.myDefaultImageLoader(mStores.get(position).biglogname, mViewHolder.mStoreImageView);
            if (!TextUtils.isEmpty(mStores.get(position).cashtxt)) {
                // The rebate line joins cashtxt, cashback and unit; for example, "up to ", "5" and
                // "%" give "up to 5%". INVISIBLE rather than GONE keeps the row height the same.
                mViewHolder.tiptopRebate.setText(mStores.get(position).cashtxt + mStores.get(position).cashback + mStores.get(position).unit);
                mViewHolder.tiptopRebate.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.tiptopRebate.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView mStoreImageView;
        private TextView tiptopRebate;
    }
}
