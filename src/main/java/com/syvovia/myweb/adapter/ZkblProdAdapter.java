/*
 * Binds ZkblProd items from ListBaseAdapter's mDataList into RecyclerView rows that open a detail
 * screen on tap. onCreateViewHolder inflates zkbl_lv_item, and the ViewHolder looks up the eight
 * child views once. onBindViewHolder fills them and installs a fresh click listener that captures
 * that position's product. The listener builds an intent carrying the product id and parks it in
 * AppApplication.intent when the user is not logged in.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.model.ZkblProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

public class ZkblProdAdapter extends ListBaseAdapter<ZkblProd>{
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ZkblProdAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params from XML
        // while leaving attachment to RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.zkbl_lv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mDataList is inherited from ListBaseAdapter; position must lie within its size.
        final ZkblProd prod = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.prodImg);
        viewHolder.storeName.setText(prod.ustorename);
        viewHolder.price.setText(prod.uprodprice);
        viewHolder.prodName.setText(prod.uprodname);
        viewHolder.date.setText(prod.approvetime);
        viewHolder.review.setText(prod.comments);
        viewHolder.bads.setText(prod.bads);
        viewHolder.good.setText(prod.good);

        // A new listener replaces the old one on each bind, so the captured prod always matches
        // the item now shown in a recycled row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ZkblItemDetailActivity.class);
                intent.putExtra("id", prod.id);

                // Without login the intent is stored in AppApplication.intent and the detail
                // screen is not opened here.
                if(CommonUtil.isNoLogin(mContext)) {
                    AppApplication.intent = intent;
                    return;
                }
                mContext.startActivity(intent);
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView prodImg;
        private TextView storeName;
        private TextView date;
        private TextView prodName;
        private TextView price;
        private TextView review;
        private TextView bads;
        private TextView good;

        /**
         * Child views are looked up once per holder, so each bind only sets values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            prodImg = (ImageView) itemView.findViewById(R.id.prodImg);
            storeName = (TextView) itemView.findViewById(R.id.storeName);
            date = (TextView) itemView.findViewById(R.id.date);
            prodName = (TextView) itemView.findViewById(R.id.prodName);
            price = (TextView) itemView.findViewById(R.id.price);
            review = (TextView) itemView.findViewById(R.id.review);
            bads = (TextView) itemView.findViewById(R.id.bads);
            good = (TextView) itemView.findViewById(R.id.good);
        }
    }
}
