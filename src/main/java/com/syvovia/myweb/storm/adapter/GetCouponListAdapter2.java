/*
 * Binds a list of NewCoupon objects to list rows, showing logo, name, usage text, end time and an
 * amount whose parts get different text sizes depending on the coupon's ctype. Row views are
 * inflated once, and their widgets are cached in a ViewHolder stored as the view tag, then reused.
 * Each bind stores the coupon id on the row container's tag. One click listener per inflated row
 * reads that tag at tap time, so a recycled row requests the coupon it currently shows. The
 * request goes through one lazily created HandlerCouponUtil and one shared parameter map.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.NewCoupon;
import com.syvovia.myweb.storm.model.NewCouponDetail;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetCouponListAdapter2 extends BaseAdapter {
	private List<NewCoupon> coupons = new ArrayList<NewCoupon>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private HandlerCouponUtil handlerCouponUtil;
	/**
	 * Shared by every row click; its two keys are overwritten on each tap rather than added, so
	 * the map never grows.
	 */
	private HashMap<String, Object> requestParams;

	public GetCouponListAdapter2(Context mContext, List<NewCoupon> coupons) {
		this.mContext = mContext;
		this.coupons = coupons;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		// The user id and code are read here and again before each row click's request.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index the list directly and
		// need it non-null.
		return this.coupons == null ? 0 : this.coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return this.coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewCoupon coupon = this.coupons.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_getcouponlist_lv_item2, null);
			holder.ll_item = (convertView.findViewById(R.id.ll_item));
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.storename = (TextView) convertView
					.findViewById(R.id.storename);
			holder.couponRange = (TextView) convertView
					.findViewById(R.id.couponRange);
			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.couponmoney = (TextView) convertView
					.findViewById(R.id.couponmoney);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#FFEA02"));
			gd.setCornerRadius(CommonUtil.dip2px(mContext, 4f));
			holder.button.setBackgroundDrawable(gd);
			convertView.setTag(holder);
			// Attached only when a row is first inflated. It still fits every coupon later bound
			// into this row because it reads the id from the clicked view's tag instead of
			// capturing the coupon.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Created on the first tap of any row and reused for all later taps.
					if (handlerCouponUtil == null) {
						handlerCouponUtil = new HandlerCouponUtil(mContext);
					}
					requestParams.put("userid", AppApplication.uid);
					requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
					handlerCouponUtil.getItemDetailFromServer(requestParams,
							(String) v.getTag());
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, including reuse, so the listener above always sees the id of the
		// coupon now shown.
		holder.ll_item.setTag(coupon.id);
		ImageUtil.myDefaultImageLoader(coupon.logourl, holder.logo);
		holder.storename.setText(coupon.couponname);
		holder.couponRange.setText(coupon.usedes);
		holder.endtime.setText("有效期至：" + coupon.endtime);
		// Only ctype "a", "b" and "j" set the amount; any other type leaves whatever amount text
		// this recycled view last held.
		if (coupon.ctype.equals("a")) {
			String tempStr = coupon.unit + coupon.couponmoney;
			SpannableString couponmoneySpan = new SpannableString(tempStr);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true), 0,
					coupon.unit.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This span starts right after the unit, so it covers exactly the amount.
			// E.g. unit "¥", amount "50": 12sp on [0,1) and 24sp on [1,3).
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), coupon.unit.length(),
					tempStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		} else if (coupon.ctype.equals("b")) {
			// Here the amount comes first at 24sp and the fixed suffix follows at 12sp; e.g.
			// amount "30" gives 24sp on [0,2) and 12sp from index 2 to the end.
			String tempStr = coupon.couponmoney + "贝壳";
			SpannableString couponmoneySpan = new SpannableString(tempStr);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), tempStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		}else if(coupon.ctype.equals("j")){
			// Same layout as the "b" branch, with a different fixed suffix after the amount.
			String tempStr = coupon.couponmoney + "集分宝";
			SpannableString couponmoneySpan = new SpannableString(tempStr);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), tempStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		}
		return convertView;
	}

	/**
	 * Pairs a result string with a NewCouponDetail; nothing in this adapter builds or reads it.
	 */
	public class CouponDetailResponse {
		public String result;
		public NewCouponDetail couponJson;
	}

	private class ViewHolder {
		public ImageView logo;
		public TextView storename;
		public TextView couponRange;
		public TextView endtime;
		public TextView couponmoney;
		public TextView button;
		public View ll_item;
	}
}
