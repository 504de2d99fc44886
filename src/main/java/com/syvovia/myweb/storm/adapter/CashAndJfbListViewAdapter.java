/*
 * Binds cash and points history records to list rows showing note, time, cashback and exp, with an
 * arrow and a tappable order link only for records whose actionidtype is "HDFX". getView inflates
 * a row and wires its click listener once, then on every bind stores the current record as the
 * row's tag. The listener reads that tag to open MyOrderDetailActivity2 with the record's
 * actionid.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.storm.model.CashAndJfbHistory;

import java.util.List;

/** 现金Or积分币的ListView Adapter */
public class CashAndJfbListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<CashAndJfbHistory> histories;

	public CashAndJfbListViewAdapter(Context mContext, List<CashAndJfbHistory> histories) {
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.histories = histories;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list shows no rows.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {

		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids change whenever the list contents shift.
		return position;
	}

	/**
	 * Rows are inflated with a null parent, which is what this lint suppression covers.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CashAndJfbHistory history = histories.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_cashandjfb_lv_item, null);

			holder.topLeft = (TextView) convertView.findViewById(R.id.topLeft);
			holder.bottomLeft = (TextView) convertView.findViewById(R.id.bottomLeft);
			holder.topRight = (TextView) convertView.findViewById(R.id.topRight);
			holder.bottomRight = (TextView) convertView.findViewById(R.id.bottomRight);
			holder.arrow = convertView.findViewById(R.id.arrow);
			holder.ll_total = convertView.findViewById(R.id.ll_total);

			// 点击跳转到订单详细页面
			holder.ll_total.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CashAndJfbHistory history = (CashAndJfbHistory) v.getTag();
					// Taps on non-HDFX records, or on HDFX records with a null actionid, do
					// nothing.
					if ("HDFX".equals(history.actionidtype)) {
						if (history.actionid != null) {
							Intent intent = new Intent(mContext, MyOrderDetailActivity2.class);
							intent.putExtra("orderid", history.actionid);
							mContext.startActivity(intent);
						}
					}
				}

			});

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is reset on every bind so it always matches the text shown in the row.
		holder.ll_total.setTag(history);

		holder.topLeft.setText(history.note);
		holder.bottomLeft.setText(history.optime);
		holder.topRight.setText(history.cashback);
		holder.bottomRight.setText(history.exp);
		// Visibility is set in both branches so a recycled row does not keep the previous record's
		// arrow.
		if ("HDFX".equals(history.actionidtype)) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView topLeft, bottomLeft, topRight, bottomRight;
		private View arrow, ll_total;
	}

}
