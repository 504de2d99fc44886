/*
 * Shows ZkblProd items as list rows and opens ZkblItemDetailActivity with the tapped item's id.
 * getView inflates a row once, keeps its child views in a ViewHolder under the default tag, and on
 * every bind stores the current product under the R.id.zkbl_item tag key. The adapter itself is
 * the row click listener and reads that keyed tag back. When CommonUtil.isNoLogin is true, the
 * intent is kept in AppApplication.intent instead of being started.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.storm.model.ZkblProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

public class ZkblListViewAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<ZkblProd> prods;
	private LayoutInflater mLayoutInflater;

	public ZkblListViewAdapter(Context mContext, List<ZkblProd> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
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
		final ZkblProd prod = prods.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.zkbl_lv_item, null);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.prodName = (TextView) convertView.findViewById(R.id.prodName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.review = (TextView) convertView.findViewById(R.id.review);
			holder.bads = (TextView) convertView.findViewById(R.id.bads);
			holder.good = (TextView) convertView.findViewById(R.id.good);
			convertView.setTag(holder);
			// Attached once per inflated row. Because the product is rebound on each call, a
			// recycled row opens the item it currently shows.
			convertView.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses a keyed tag so the ViewHolder held in the default tag is not overwritten.
		convertView.setTag(R.id.zkbl_item, prod);
		ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
		holder.storeName.setText(prod.ustorename);
		holder.price.setText(prod.uprodprice);
		holder.prodName.setText(prod.uprodname);
		holder.date.setText(prod.approvetime);
		holder.review.setText(prod.comments);
		holder.bads.setText(prod.bads);
		holder.good.setText(prod.good);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Reads the product stored by getView's most recent bind of this row.
		ZkblProd prod = (ZkblProd) v.getTag(R.id.zkbl_item);
		intent.setClass(mContext, ZkblItemDetailActivity.class);
		intent.putExtra("id", prod.id);
		if (CommonUtil.isNoLogin(mContext)) {
			AppApplication.intent = intent;
		} else {
			mContext.startActivity(intent);
		}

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

}
