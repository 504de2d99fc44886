/*
 * Fills a ListView with NewCoupon entries: logo, name, usage text, end date, and an amount whose
 * format depends on ctype. Rows are recycled through a ViewHolder kept in each view's tag. A tap
 * on a row sends the coupon id stored in ll_item's tag, with userid and code read again from
 * AppApplication, to HandlerCouponUtil.getItemDetailFromServer. The constructor keeps a reference
 * to the caller's list rather than a copy, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.model.NewCoupon;
import com.syvovia.myweb.model.NewCouponDetail;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetCouponListAdapter2 extends android.widget.BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The empty list is replaced by the constructor argument, which may be null.
	 */
	private List<NewCoupon> coupons = new ArrayList<NewCoupon>();
	private HandlerCouponUtil handlerCouponUtil;
	private HashMap<String, Object> requestParams;

	public GetCouponListAdapter2(Context context, List<NewCoupon> data) {
		this.mContext = context;
		this.coupons = data;
		mLayoutInflater = LayoutInflater.from(context);
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

	}

	@Override
	public int getCount() {
		// With null data the count is 0, so the ListView requests no rows.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewCoupon coupon = coupons.get(position);
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row. A recycled convertView brings back
		// its holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_getcouponlist_lv_item2, null);
			holder.ll_item = convertView.findViewById(R.id.ll_item);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.storename = (TextView) convertView
					.findViewById(R.id.storename);
			holder.couponRange = (TextView) convertView
					.findViewById(R.id.couponRange);
			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.couponmoney = (TextView) convertView
					.findViewById(R.id.couponmoney);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			// The yellow background with 4dp corners is built once for each inflated row, not on
			// every bind.
			int color = Color.parseColor("#FFEA02");
			int radius = CommonUtil.dip2px(mContext, 4);
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(color);
			drawable.setCornerRadius(radius);
			holder.button.setBackgroundDrawable(drawable);
			convertView.setTag(holder);
			// The listener is attached once per inflated row. It reads the coupon id from the tag
			// at tap time, so rebinding does not need a new listener.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerCouponUtil == null) {
						handlerCouponUtil = new HandlerCouponUtil(mContext);
					}
					requestParams.put("userid", AppApplication.uid);
					requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
					handlerCouponUtil.getItemDetailFromServer(requestParams,
							(String) v.getTag());
				}
			});
		} else holder = (ViewHolder) convertView.getTag();
		// The tag is updated on every bind so a recycled row sends its current coupon's id.
		// coupon.id has to be a String for the cast in the listener.
		holder.ll_item.setTag(coupon.id);
		ImageUtil.myDefaultImageLoader(coupon.logourl, holder.logo);
		holder.storename.setText(coupon.couponname);
		holder.couponRange.setText(coupon.usedes);
		holder.endtime.setText("有效期至：" + coupon.endtime);

		// ctype must be non-null. "a" puts unit before the amount, while "b" and "j" put a fixed
		// suffix after it.
		if (coupon.ctype.equals("a")) {
			// With a one-character unit and couponmoney "10", index 0 to 1 is drawn at 12dp and 1
			// to 3 at 24dp.
			String moneyText = "" + coupon.unit + coupon.couponmoney;
			SpannableString moneySpan = new SpannableString(moneyText);
			moneySpan.setSpan(new AbsoluteSizeSpan(12, true), 0,
					coupon.unit.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneySpan.setSpan(new AbsoluteSizeSpan(24, true), coupon.unit.length(), moneyText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(moneySpan);
		} else if (coupon.ctype.equals("b")) {
			// With couponmoney "50", the text is drawn at 24dp over 0 to 2 and the two-character
			// suffix at 12dp over 2 to 4.
			String moneyText =  coupon.couponmoney + "贝壳";
			SpannableString moneySpan = new SpannableString(moneyText);
			moneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), moneyText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(moneySpan);
		} else if (coupon.ctype.equals("j")) {
			// Same layout as the "b" case with a three-character suffix, so "50" gives 24dp over 0
			// to 2 and 12dp over 2 to 5.
			String moneyText =  coupon.couponmoney + "集分宝";
			SpannableString moneySpan = new SpannableString(moneyText);
			moneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), moneyText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(moneySpan);
		}
		return convertView;
	}

	/**
	 * A public holder pairing a result string with a NewCouponDetail.
	 */
	public class CouponDetailResponse {
		public String result;
		public NewCouponDetail couponJson;
	}

	/**
	 * Caches one row's views so getView does not call findViewById again for recycled rows.
	 */
	private class ViewHolder {
		public ImageView logo;
		public TextView storename, couponRange, endtime,
				couponmoney, button;
		public View ll_item;
	}

}
