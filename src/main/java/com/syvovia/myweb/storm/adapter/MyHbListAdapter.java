/*
 * Binds a list of MyHb entries to list rows whose sizes and margins are scaled from a
 * 750-unit-wide design to the actual screen width. The constructor computes the scale and
 * background size once. getView applies the scaled layout params only when it inflates a row,
 * since they never change; it then fills the texts on every bind. Amounts get size spans, and each
 * label prefix is set in bold with a StyleSpan. The order number and use time appear only when an
 * order number is present.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.MyHb;
import com.syvovia.myweb.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MyHbListAdapter extends BaseAdapter {

	private List<MyHb> hbs = new ArrayList<MyHb>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Pixel size of each row's background, derived once from the screen width so all rows share
	 * it.
	 */
	private int bgW, bgH;
	private float scale;

	public MyHbListAdapter(Context context, List<MyHb> hbs) {
		this.hbs = hbs;
		mLayoutInflater = LayoutInflater.from(context);

		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Design units are converted by screenWidth / 750. On a 1080-pixel-wide screen scale is
		// 1.44, so bgW = (int)(678 × 1.44) = 976 and bgH = (int)(258 × 1.44) = 371, truncated
		// toward zero.
		scale = screenWidth / 750f;
		bgW = (int) (678 * scale);
		bgH = (int) (258 * scale);
	}

	@Override
	public int getCount() {
		return hbs == null ? 0 : hbs.size();
	}

	@Override
	public Object getItem(int position) {
		return hbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MyHb hb = hbs.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_myaccount_myhblist_lv_item, null);
			holder.rulename = (TextView) convertView
					.findViewById(R.id.rulename);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.orderno = (TextView) convertView.findViewById(R.id.orderno);
			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.usetime = (TextView) convertView.findViewById(R.id.usetime);
			holder.rl_bg = convertView.findViewById(R.id.rl_bg);
			holder.ll_money = convertView.findViewById(R.id.ll_money);
			holder.ll_detail = convertView.findViewById(R.id.ll_detail);
			holder.giftstatus = convertView.findViewById(R.id.giftstatus);

			// These casts require rl_bg, endtime, name and orderno to sit in a LinearLayout, and
			// ll_detail, giftstatus and ll_money to sit in a RelativeLayout. A different parent in
			// the layout file throws ClassCastException here.
			LinearLayout.LayoutParams rl_bg_LP = (LinearLayout.LayoutParams) holder.rl_bg
					.getLayoutParams();
			rl_bg_LP.width = bgW;
			rl_bg_LP.height = bgH;
			holder.rl_bg.setLayoutParams(rl_bg_LP);

			RelativeLayout.LayoutParams ll_detail_LP = (RelativeLayout.LayoutParams) holder.ll_detail
					.getLayoutParams();
			// Every margin and size below is a design-unit value multiplied by scale. For example,
			// at scale 1.44 the 254-unit left margin becomes 365 pixels.
			ll_detail_LP.leftMargin = (int) (254 * scale);
			ll_detail_LP.topMargin = (int) (25 * scale);
			ll_detail_LP.rightMargin = (int) (28 * scale);
			ll_detail_LP.bottomMargin = (int) (15 * scale);
			holder.ll_detail.setLayoutParams(ll_detail_LP);

			RelativeLayout.LayoutParams giftstatus_LP = (RelativeLayout.LayoutParams) holder.giftstatus
					.getLayoutParams();
			giftstatus_LP.width = (int) (77 * scale);
			giftstatus_LP.height = (int) (70 * scale);
			holder.giftstatus.setLayoutParams(giftstatus_LP);

			LinearLayout.LayoutParams endtime_LP = (LinearLayout.LayoutParams) holder.endtime
					.getLayoutParams();
			endtime_LP.rightMargin = (int) (25 * scale);
			holder.endtime.setLayoutParams(endtime_LP);

			LinearLayout.LayoutParams name_LP = (LinearLayout.LayoutParams) holder.name
					.getLayoutParams();
			name_LP.topMargin = (int) (10 * scale);
			name_LP.bottomMargin = (int) (12 * scale);
			holder.name.setLayoutParams(name_LP);

			LinearLayout.LayoutParams orderno_LP = (LinearLayout.LayoutParams) holder.orderno
					.getLayoutParams();
			orderno_LP.bottomMargin = (int) (10 * scale);
			holder.orderno.setLayoutParams(orderno_LP);

			RelativeLayout.LayoutParams ll_money_LP = (RelativeLayout.LayoutParams) holder.ll_money
					.getLayoutParams();
			ll_money_LP.leftMargin = (int) (23 * scale);
			ll_money_LP.width = (int) (200 * scale);
			ll_money_LP.topMargin = (int) (67 * scale);
			ll_money_LP.bottomMargin = (int) (67 * scale);
			holder.ll_money.setLayoutParams(ll_money_LP);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.rulename.setText(hb.rulename);
		String moneyStr = hb.money;

		// Only "0", "1" and "2" choose a status drawable (hb0, hb1, hb2). Any other value leaves
		// the background unchanged.
		switch (hb.giftstatus) {
		case "0":
			holder.giftstatus.setBackgroundResource(R.drawable.hb0);
			break;
		case "1":
			holder.giftstatus.setBackgroundResource(R.drawable.hb1);
			break;
		case "2":
			holder.giftstatus.setBackgroundResource(R.drawable.hb2);
			break;

		default:
			break;
		}

		// With gifttype "0" the unit goes in front of the amount and only its first character is
		// enlarged to 22sp. Any other gifttype appends the unit and shrinks it instead.
		if ("0".equals(hb.gifttype)) {
			moneyStr = hb.unit + moneyStr;
			SpannableString moneySpan = new SpannableString(moneyStr);
			moneySpan.setSpan(new AbsoluteSizeSpan(22, true), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.money.setText(moneySpan);
		} else {
			moneyStr += hb.unit;
			SpannableString moneySpan = new SpannableString(moneyStr);
			// The small span runs from the end of the amount to the end of the text. For money "5"
			// and unit "元" the text is "5元", and 11sp covers indices 1–2.
			moneySpan.setSpan(new AbsoluteSizeSpan(11, true), hb.money.length(),
					moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.money.setText(moneySpan);
		}
		String endtimeStr = "有效期：" + hb.endtime;
		SpannableString endtimeSpan = new SpannableString(endtimeStr);
		// The bold range is the length of the fixed label prefix, which is 4 characters for
		// "有效期：". The ranges below (5, 5 and 6) likewise match "激活条件：", "使用时期：" and "使用订单号：", so
		// changing a label means changing its end index.
		endtimeSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.endtime.setText(endtimeSpan);

		String nameStr = "激活条件：" + hb.name;
		SpannableString nameSpan = new SpannableString(nameStr);
		nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.name.setText(nameSpan);

		// A null or empty order number hides both the order number and the use time. Both are made
		// visible again explicitly in the other branch, because recycled rows may have had them
		// hidden.
		if (hb.orderno == null || "".equals(hb.orderno)) {
			holder.orderno.setVisibility(View.GONE);
			holder.usetime.setVisibility(View.GONE);
		} else {
			holder.orderno.setVisibility(View.VISIBLE);
			holder.usetime.setVisibility(View.VISIBLE);

			String ordernoStr = "使用订单号：" + hb.orderno;
			SpannableString ordernoSpan = new SpannableString(ordernoStr);
			ordernoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 6,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.orderno.setText(ordernoSpan);

			String usetimeStr = "使用时期：" + hb.usetime;
			SpannableString usetimeSpan = new SpannableString(usetimeStr);
			usetimeSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.usetime.setText(usetimeSpan);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView rulename;
		private TextView money;
		private TextView orderno;
		private TextView endtime;
		private TextView name;
		private View rl_bg;
		private View ll_detail;
		private View ll_money;
		private View giftstatus;
		private TextView usetime; // 红包使用时期
	}
}
