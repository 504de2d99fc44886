/*
 * Lists title strings in a popup, painting the selected row with white text on a gray frame and
 * every other row black on white. The new selection from setSeclection appears only when rows are
 * next drawn, since that method does not call notifyDataSetChanged.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;

public class HomePagePopwindowAdapter extends BaseAdapter {

	private String titles[];
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int clickTemp = -1;

	public HomePagePopwindowAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
	}

	// 标识选择的Item
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no colours or text
		// carry over from an earlier row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.homepage_popwindow_item, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		FrameLayout fl = (FrameLayout) view.findViewById(R.id.fl);

		if (clickTemp == position) {
			text.setTextColor(context.getResources().getColor(R.color.white));
			fl.setBackgroundResource(R.drawable.popwindow_frame_gray);
		} else {
			text.setTextColor(context.getResources().getColor(R.color.black));
			fl.setBackgroundResource(R.drawable.popwindow_frame_white);
		}
		text.setText(titles[position]);
		return view;
	}
}
