/*
 * Shows CashAndJfbHistory records in a list, with note, optime, cashback and exp in the four text
 * fields of each row. Rows whose actionidtype is "HDFX" show an arrow, and tapping them opens
 * MyOrderDetailActivity2 with actionid as "orderid".
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.model.CashAndJfbHistory;

import java.util.List;

public class CashAndJfbListViewAdapter extends BaseAdapter {
	
	private List<CashAndJfbHistory> histories;
	
	private Context mContext;
	
	private LayoutInflater mLayoutInflater;
	
	public CashAndJfbListViewAdapter(Context mContext, List<CashAndJfbHistory> histories){
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.histories = histories;
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter; getItem and getView index it directly.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashAndJfbHistory h = histories.get(position);
		
		ViewHolder holder;
		
		View v;
		
		if(convertView == null){
			holder = new ViewHolder();
			
			v = mLayoutInflater.inflate(R.layout.activity_cashandjfb_lv_item, null);
			
			holder.topLeft = (TextView) v.findViewById(R.id.topLeft);
			holder.bottomLeft = (TextView) v.findViewById(R.id.bottomLeft);

			holder.topRight = (TextView) v.findViewById(R.id.topRight);
			holder.bottomRight = (TextView) v.findViewById(R.id.bottomRight);
			
			holder.arrow = v.findViewById(R.id.arrow);
			holder.ll_total = v.findViewById(R.id.ll_total);
			
			// Attached once per inflated row; it reads the record from the tag set during binding,
			// so recycled rows open the current record. Taps on other types, or with a null
			// actionid, do nothing.
			holder.ll_total.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final CashAndJfbHistory h = (CashAndJfbHistory) v.getTag();
					if ("HDFX".equals(h.actionidtype) && h.actionid != null) {
						Intent intent = new Intent(mContext, MyOrderDetailActivity2.class);
						intent.putExtra("orderid", h.actionid);
						mContext.startActivity(intent);
					}
				}
			});
			
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
		}
		
		// Must be set on every bind for the shared listener above to see this position's record.
		holder.ll_total.setTag(h);
		holder.topLeft.setText(h.note);
		holder.bottomLeft.setText(h.optime);
		
		holder.topRight.setText(h.cashback);
		holder.bottomRight.setText(h.exp);
		
		// The arrow follows the same type check as the click handler, marking the rows that can
		// open an order.
		if ("HDFX".equals(h.actionidtype)) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	private class ViewHolder{
		
		private TextView topLeft;
		private TextView bottomLeft;
		private TextView topRight;
		private TextView bottomRight;
		private View arrow;
		private View ll_total;
	}

}
