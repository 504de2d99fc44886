/*
 * Binds ZkblProd items from ListBaseAdapter's mDataList into RecyclerView rows inflated from
 * item_bl, loading the picture and copying five text fields into each row. A tap on a row builds
 * an Intent for ZkblItemDetailActivity carrying the product id. That Intent is started at once,
 * or, when the user is not logged in, stored in AppApplication.intent instead.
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

public class BlProdAdapter extends ListBaseAdapter<ZkblProd>{
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public BlProdAdapter(Context context){
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Passing the parent with attachToRoot false applies its layout params while leaving
		// attachment to RecyclerView.
		return new ViewHolder(mLayoutInflater.inflate(R.layout.item_bl, parent,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Declared final so the click listener created below can capture this bind's item.
		final ZkblProd zkblProd = mDataList.get(position);
		
		ViewHolder viewHolder = (ViewHolder) holder;
		ImageUtil.myDefaultImageLoader(zkblProd.picture, viewHolder.prodIv);

		viewHolder.storeNameTv.setText(zkblProd.ustorename);
		viewHolder.priceTv.setText(zkblProd.uprodprice);
		viewHolder.prodNameTv.setText(zkblProd.uprodname);
		viewHolder.timeTv.setText(zkblProd.approvetime);
		
		viewHolder.goodTv.setText(zkblProd.good);
		
		// A new listener is set on each bind, replacing the one left from the holder's previous
		// item.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ZkblItemDetailActivity.class);
				intent.putExtra("id", zkblProd.id);

				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
				} else {
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView prodIv;
		private TextView prodNameTv,priceTv,storeNameTv,timeTv,goodTv;
		/**
		 * Views are looked up once per holder, so each bind only sets their contents.
		 */
		public ViewHolder(View view) {
			super(view);
			
			prodIv=(ImageView)view.findViewById(R.id.prodIv);
			prodNameTv=(TextView)view.findViewById(R.id.prodNameTv);
			priceTv=(TextView)view.findViewById(R.id.priceTv);
			storeNameTv=(TextView)view.findViewById(R.id.storeNameTv);
			timeTv=(TextView)view.findViewById(R.id.timeTv);
			goodTv=(TextView)view.findViewById(R.id.goodTv);
		}
	}

}
