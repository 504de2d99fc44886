/*
 * Shows ZkblProd rows in a ListView and opens a detail screen for the tapped row. getView inflates
 * zkbl_lv_item only when no view is recycled, keeps the children in a ViewHolder stored as the
 * default tag, and rebinds all eight fields on every call. The adapter itself is the click
 * listener. The product is stored under the zkbl_item tag key, leaving the default tag for the
 * holder, and onClick reads it back to build the intent.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class ZkblListViewAdapter extends android.widget.BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<ZkblProd> prods;

	/**
	 * The list is held by reference, so changes made to it show once the list view refreshes.
	 */
	public ZkblListViewAdapter(Context context, List<ZkblProd> prods) {
		mContext = context;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (prods == null) {
			return 0;
		}
		return prods.size();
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
		ViewHolder viewHolder = null;
		final ZkblProd prod = prods.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.zkbl_lv_item, null);
			viewHolder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			viewHolder.storeName = (TextView) convertView.findViewById(R.id.storeName);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.prodName = (TextView) convertView.findViewById(R.id.prodName);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.review = (TextView) convertView.findViewById(R.id.review);
			viewHolder.bads = (TextView) convertView.findViewById(R.id.bads);
			viewHolder.good = (TextView) convertView.findViewById(R.id.good);
			convertView.setTag(viewHolder);
			// The listener is set once per new view; which product it opens depends on the keyed
			// tag refreshed below.
			convertView.setOnClickListener(this);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, recycled or not, or a recycled row would open the product it showed
		// before.
		convertView.setTag(R.id.zkbl_item, prod);
		ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.prodImg);
		viewHolder.storeName.setText(prod.ustorename);
		viewHolder.price.setText(prod.uprodprice);
		viewHolder.prodName.setText(prod.uprodname);
		viewHolder.date.setText(prod.approvetime);
		viewHolder.review.setText(prod.comments);
		viewHolder.bads.setText(prod.bads);
		viewHolder.good.setText(prod.good);
		
		return convertView;
	}
	
	class ViewHolder {
		private ImageView prodImg;
		private TextView storeName;
		private TextView date;
		private TextView prodName;
		private TextView price;
		private TextView review;
		private TextView bads;
		private TextView good;
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		ZkblProd prod = (ZkblProd) v.getTag(R.id.zkbl_item);
		intent.setClass(mContext, ZkblItemDetailActivity.class);
		// Only the product id travels to the detail screen.
		intent.putExtra("id", prod.id);
		
		// Without login the intent is stored in AppApplication.intent instead of being started.
		if(CommonUtil.isNoLogin(mContext)) {
			AppApplication.intent = intent;
			return;
		}
		mContext.startActivity(intent);
	}

}
