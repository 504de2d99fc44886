/*
 * Backs a search list in one of two modes, chosen by whether the store list is null. Store rows
 * show the site name and rebate text. Otherwise each String[] row shows a name from index 0 and an
 * item count from index 1. getCount, getItem and getView all use the same null test, so they
 * always agree on the mode.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.Store;

import java.util.ArrayList;
import java.util.List;

public class LVSearchAdapter extends BaseAdapter {
	private List<Store> mStores = new ArrayList<Store>();
	/**
	 * Read only when mStores is null; each array needs at least two entries.
	 */
	private List<String[]> result;
	private LayoutInflater mLayoutInflater;

	public LVSearchAdapter(Context mContext, List<Store> mStores,List<String[]> result) {
		super();
		this.mStores = mStores;
        this.result=result;
		mLayoutInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		// A non-null store list wins even when empty, so an empty mStores gives zero rows and
		// result is never read.
		return mStores != null ? this.mStores.size() : this.result.size();
	}

	@Override
	public Object getItem(int position) {
		return mStores != null ? this.mStores.get(position) : this.result
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.search_lv_item, null);
			holder.storm_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.rebate = (TextView) convertView.findViewById(R.id.store_rebate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Empty or null fields are set to "" rather than skipped, so a recycled row never shows
		// the previous row's text.
		if (this.mStores != null) {
        if(!TextUtils.isEmpty(mStores.get(position).getSiteName())){
        	holder.storm_name.setText(mStores.get(position).getSiteName());
        }else{
        	holder.storm_name.setText("");
        }
       if(!TextUtils.isEmpty(mStores.get(position).getCashtxt())){
    	   holder.rebate.setText(mStores.get(position).getCashtxt()
					+ mStores.get(position).getCashback()
					+ mStores.get(position).getUnit());
       }else{
    	   holder.rebate.setText("");
       }
		} else {
			if(!TextUtils.isEmpty(this.result.get(position)[0])){
				holder.storm_name.setText(this.result.get(position)[0]);
			}else{
				holder.storm_name.setText("");
			}
			if(!TextUtils.isEmpty(this.result.get(position)[1])){
			// The count sits between a fixed prefix and suffix; e.g. "120" is shown with the
			// prefix, then 120, then the suffix.
			holder.rebate.setText("约" + this.result.get(position)[1] + "件宝贝");
			}else{
				holder.rebate.setText("");
			}

		}
		return convertView;
	}

	private class ViewHolder {
		private TextView storm_name;
		private TextView rebate;
	}

}
