/*
 * Fills a calendar grid with the days of a month for sign-in tracking. A null entry in days is a
 * blank cell; any other entry shows the day number and a smile_on or smile_off icon depending on
 * whether signDays contains it. The cell for today is colored differently; today is the day where
 * the shown year and month equal the server date and the number equals serverDay. updateData swaps
 * the shown month and sign list but not days, and does not call notifyDataSetChanged, so the grid
 * redraws only when the caller does that.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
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
	private List<Integer> days;
	private LayoutInflater mLayoutInflater;
	private List<Integer> signDays;
	private int firstDayInWeek;
	private int width;

	private int height;
	private int serverYear;
	private int serverMonth;
	private int serverDay;
	private int year;
	private int month;
	private int color1;
	private int color2;
	private int color3;
	private int color4;

	public SignDateAdapter(Context mContext, List<Integer> days,
			List<Integer> signDays, int firstDayInWeek, int serverYear,
			int serverMonth, int serverDay, int year, int month) {
		this.days = days;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.firstDayInWeek = firstDayInWeek;
		this.signDays = signDays;
		// Seven square cells share the screen width minus CommonUtil.dip2px(mContext, 26): for
		// 1080 px and a dip2px result of 78, each cell is (1080 - 78) / 7 = 143 px after integer
		// division.
		width = (ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(
				mContext, 26)) / 7;
		height = width;
		this.serverYear = serverYear;
		this.serverMonth = serverMonth;
		this.serverDay = serverDay;
		this.year = year;
		this.month = month;
		color1 = Color.parseColor("#F86201");
		color2 = Color.parseColor("#E2A668");
		color3 = Color.parseColor("#9c9c9c");
		color4 = Color.parseColor("#FEF7EF");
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer i = days.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_sign_gv_item, null);
			holder.emoji = convertView.findViewById(R.id.emoji);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.rl = convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
			AbsListView.LayoutParams flp = new AbsListView.LayoutParams(width,
					height);
			convertView.setLayoutParams(flp);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE, so a blank cell still takes its grid slot and later days
		// stay in their weekday columns.
		if (i == null) {
			holder.rl.setVisibility(View.INVISIBLE);
		} else {
			// A null sign list shows every day as not signed.
			if (signDays == null) {
				holder.emoji.setBackgroundResource(R.drawable.smile_off);
			} else if (signDays.contains(i)) {
				holder.emoji.setBackgroundResource(R.drawable.smile_on);
			} else {
				holder.emoji.setBackgroundResource(R.drawable.smile_off);
			}
			// i is unboxed for the comparison with serverDay; it is non-null on this branch.
			if (year == serverYear && month == serverMonth
					&& i == serverDay) {
				// 当天
				holder.day.setTextColor(color1);
				holder.rl.setBackgroundColor(color2);
			} else {
				holder.day.setTextColor(color3);
				holder.rl.setBackgroundColor(color4);
			}
			holder.day.setText(i + "");
			holder.rl.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private View emoji;
		private TextView day;
		private View rl;
	}

	public void updateData(int year, int month, List<Integer> signDays) {
		this.year = year;
		this.month = month;
		this.signDays = signDays;
	}

}
