/*
 * Shows a fixed array of titles as a popup list, drawing the row at selectedPosition with white
 * text on a gray frame and every other row black on white. Each getView call inflates a new row,
 * and convertView is not used.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;

/**
 * 首页的popwindow条目
 *
 */
public class HomePagePopwindowAdapter extends android.widget.BaseAdapter {
	private Context context;
	private String[] titles;
	/**
	 * -1 matches no row, so nothing is highlighted until setSeclection is called; a new value
	 * shows only when the rows are next drawn.
	 */
	private int selectedPosition = -1;

	public void setSeclection(int position) {
		selectedPosition = position;
	}

	public HomePagePopwindowAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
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
		View view = LayoutInflater.from(context).inflate(
				R.layout.homepage_popwindow_item, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		FrameLayout fl=(FrameLayout) view.findViewById(R.id.fl);
		// Both branches set the text color and frame so that each row gets the right style on
		// every draw.
		if (selectedPosition == position) {
			text.setTextColor(context.getResources().getColor(R.color.white));
			fl.setBackgroundResource(R.drawable.popwindow_frame_gray);
		} else {
			text.setTextColor(context.getResources().getColor(R.color.black));
			fl.setBackgroundResource(R.drawable.popwindow_frame_white);
		}
		// position indexes titles directly; getCount keeps it inside the array.
		text.setText(titles[position]);
		return view;
	}
}
