/*
 * Fills a month calendar grid for signing in. Each cell shows a day number and an on or off smile
 * icon, depending on whether signDays contains that day; null entries in days are blank padding
 * cells. The cell matching the server's year, month and day gets highlight colours. updateData
 * replaces the year, month and sign list without notifying the grid, so cells change only when the
 * caller triggers a rebind.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;

import java.util.List;

public class SignDateAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<Integer> days;
	private List<Integer> signDays;
	private int width;
	private int height;
	private int firstDayInWeek;
	private int serverYear;
	private int serverMonth;
	private int serverDay;
	private int year;
	private int month;

	private int color1, color2, color3, color4;

	public SignDateAdapter(Context context, List<Integer> days,
			List<Integer> signDays, int firstDayInWeek, int serverYear,
			int serverMonth, int serverDay, int year, int month) {
		super();
		this.days = days;
		mLayoutInflater = LayoutInflater.from(context);
		this.firstDayInWeek = firstDayInWeek;
		this.signDays = signDays;
		// Screen width minus 26dp, split over seven columns, with square cells. If dip2px(26) is
		// 78, a 1080-pixel screen gives 1002 / 7 = 143 pixels after integer division.
		this.width = (ScreenUtils.getScreenWidth(context) - CommonUtil.dip2px(
				context, 26)) / 7;
		this.height = width;

		this.serverYear = serverYear;
		this.serverMonth = serverMonth;
		this.serverDay = serverDay;

		this.year = year;
		this.month = month;

		this.color1 = Color.parseColor("#F86201");
		this.color2 = Color.parseColor("#E2A668");
		this.color3 = Color.parseColor("#9c9c9c");
		this.color4 = Color.parseColor("#FEF7EF");
	}

	@Override
	public int getCount() {
		return days == null ? 0 : days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer day = days.get(position);

		ViewHolder viewHolder = null;

		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_sign_gv_item, null);

			viewHolder.emoji = convertView.findViewById(R.id.emoji);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.rl = convertView.findViewById(R.id.rl);
			
			convertView.setTag(viewHolder);
			
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE, so a padding cell keeps its slot and later days stay in
		// their weekday columns.
		if (day == null) {
			viewHolder.rl.setVisibility(View.INVISIBLE);
		} else {
			// 月份没有签到的数据,说明当月未签。
			if (null == signDays) {
				viewHolder.emoji.setBackgroundResource(R.drawable.smile_off);
			} else {
				if (signDays.contains(day)) {
					viewHolder.emoji.setBackgroundResource(R.drawable.smile_on);
				} else {
					viewHolder.emoji.setBackgroundResource(R.drawable.smile_off);
				}
			}

			// Highlights only when the displayed month is the server's month. day is unboxed here,
			// and it is non-null in this branch.
			if ((year == serverYear) && (month == serverMonth)
					&& day == serverDay) {
				viewHolder.day.setTextColor(color1);
				viewHolder.rl.setBackgroundColor(color2);
			} else {
				viewHolder.day.setTextColor(color3);
				viewHolder.rl.setBackgroundColor(color4);
			}

			viewHolder.day.setText(day + "");
			viewHolder.rl.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new data shows only after the caller calls it.
	 */
	public void updateData(int year, int month, List<Integer> signDays) {
		this.year = year;
		this.month = month;
		this.signDays = signDays;
	}

	final class ViewHolder {
		private View emoji;
		private TextView day;
		private View rl;
	}
}
