/*
 * Binds a list of MyCoupon records to ListView rows. Each row's amount text depends on the coupon
 * type, and its backgrounds and badges depend on the adapter-wide isOverdue flag and each coupon's
 * userflag. Tapping a row reads the coupon stored in the row's tag and requests its detail through
 * the shared Volley queue; a successful reply goes to the hosting MyCouponActivity2. The
 * requestParams map is built once with the user id and code, then reused, with the per-coupon keys
 * overwritten on each tap.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;
import com.syvovia.myweb.model.MyCoupon;
import com.syvovia.myweb.model.MyCouponDetail;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCouponListAdapter2 extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced by the constructor argument, so it can be null: getCount treats null as an empty
	 * list, but getItem and getView index it directly.
	 */
	private List<MyCoupon> coupons = new ArrayList<MyCoupon>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Applies to every row, so one adapter instance shows either expired or non-expired coupons.
	 */
	private boolean isOverdue;
	private RequestQueue mQueue;
	
	/**
	 * Base query parameters; userid and code are read from AppApplication once, at construction,
	 * and the map keeps those values.
	 */
	private HashMap<String, Object> requestParams;

	public MyCouponListAdapter2(Context context, List<MyCoupon> coupons, boolean isOverdue) {
		mContext = context;
		this.coupons = coupons;
		mLayoutInflater = LayoutInflater.from(context);
		this.isOverdue = isOverdue;
		mQueue = CommonUtil.getSharedQueue(mContext);
		
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
	}
	
	@Override
	public int getCount() {
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the coupon.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Fetched before the recycling check so that the tag set below always refers to the coupon
		// being bound now.
		MyCoupon coupon = coupons.get(position);
		// A new row is inflated, its child views are cached in a ViewHolder stored as the row's
		// tag, and one click listener is attached; a recycled row reuses all three.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_mycoupon_lv_item2, null);
			holder.ll_item = convertView.findViewById(R.id.ll_item);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.storename = (TextView) convertView.findViewById(R.id.storename);
			holder.userflagImg = convertView.findViewById(R.id.userflagImg);
			holder.rl_money = convertView.findViewById(R.id.rl_money);
			holder.overdueImg = convertView.findViewById(R.id.overdueImg);
			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.oid = (TextView) convertView.findViewById(R.id.oid);
			holder.couponmoney = (TextView) convertView.findViewById(R.id.couponmoney);
			holder.limitmoney = (TextView) convertView.findViewById(R.id.limitmoney);
			convertView.setTag(holder);
			
			//设置监听器
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is created once per row view, so it reads the coupon from the
					// tag that every bind refreshes instead of capturing the coupon from the first
					// bind.
					MyCoupon coupon = (MyCoupon) v.getTag();
					getItemDetailFromServer(coupon);
				}
			});
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.ll_item.setTag(coupon);
		
		ImageUtil.myDefaultImageLoader(coupon.logoname, holder.logo);
		
		holder.storename.setText(coupon.sitename);
		holder.endtime.setText("有效期至：" + coupon.endtime);
		holder.oid.setText("交易编号：" + coupon.oid);
		holder.limitmoney.setText("满" + coupon.limitmoney + "使用");
		
		String couponmoney = null;
		// ctype must be non-null. Types other than a, b and j set no text, so a recycled row keeps
		// the amount of the coupon it showed before.
		if (coupon.ctype.equals("a")) {
			// Type a puts the unit first: unit "$" and couponmoney "20" give "$20", with index 0
			// to unit length at 12dp and index 1 to the end at 24dp.
			couponmoney = coupon.unit + coupon.couponmoney;
			SpannableString ss = new SpannableString(couponmoney);
			ss.setSpan(new AbsoluteSizeSpan(12, true), 0, coupon.unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(24, true), 1, couponmoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(ss);
		} else if (coupon.ctype.equals("b")) {
			// Types b and j append a fixed suffix: the amount, index 0 to couponmoney.length(), is
			// 24dp and the suffix after it is 12dp.
			couponmoney = coupon.couponmoney + "贝壳";
			SpannableString ss = new SpannableString(couponmoney);
			ss.setSpan(new AbsoluteSizeSpan(24, true), 0, coupon.couponmoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(12, true), coupon.couponmoney.length(), couponmoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(ss);
		} else if (coupon.ctype.equals("j")) {
			couponmoney = coupon.couponmoney + "集分宝";
			SpannableString ss = new SpannableString(couponmoney);
			ss.setSpan(new AbsoluteSizeSpan(24, true), 0, coupon.couponmoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(12, true), coupon.couponmoney.length(), couponmoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(ss);
		}

		//已过期
		if (isOverdue) {
			holder.rl_money.setBackgroundResource(R.drawable.coupon_bg_gray);
			holder.overdueImg.setVisibility(View.VISIBLE);
			holder.userflagImg.setVisibility(View.VISIBLE);
			// In the expired list, userflag 0 hides the badge and 1 and 2 choose the expired-style
			// badges; any other value leaves the badge visible with whatever background it already
			// had.
			switch (coupon.userflag) {
			case 0:
				holder.userflagImg.setVisibility(View.GONE);
				break;
			case 1:
				holder.userflagImg.setBackgroundResource(R.drawable.past_weishiyong);
				break;
			case 2:
				holder.userflagImg.setBackgroundResource(R.drawable.past_yishiyong);
				break;
				
			default:
				break;
			}
		} 
		//未过期
		else {
			holder.rl_money.setBackgroundResource(R.drawable.coupon_bg_red);
			holder.overdueImg.setVisibility(View.GONE);
			holder.userflagImg.setVisibility(View.VISIBLE);
			
			switch (coupon.userflag) {
			case 0:
				holder.userflagImg.setVisibility(View.GONE);
				break;
			case 1:
				holder.userflagImg.setBackgroundResource(R.drawable.weishiyong);
				break;
			// A used coupon that has not expired still gets the gray money background and the
			// expired-style used badge.
			case 2:
				holder.rl_money.setBackgroundResource(R.drawable.coupon_bg_gray);
				holder.userflagImg.setBackgroundResource(R.drawable.past_yishiyong);
				break;
				
			default:
				break;
			}
		}
		
		return convertView;
	}
	
	private void getItemDetailFromServer(MyCoupon coupon) {
		// With no network connection nothing is sent; only a short error toast is shown.
		if (!CommonUtil.isNetworkAvailable(mContext)) {
			T.showShortNetError(mContext);
			return;
		}
		
		// These overwrite the previous tap's values in the shared map, so each request carries
		// userid, code and the current coupon's order id and coupon id.
		requestParams.put("tqorderid", coupon.oid);
		requestParams.put("couponid", coupon.cid);

		// CommonUtil builds the GET URL from the endpoint name and the parameters; the listeners
		// below run when Volley delivers the reply.
		StringRequest myRequest = new StringRequest(CommonUtil.getGetUrl("selectmCouponOrder.do", requestParams),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				MyCouponDetailResponse response = GsonTools.changeGsonToBean(
						s, MyCouponDetailResponse.class);
				
				// A missing result and a network error both produce the same generic failure
				// toast; any result other than "success" is shown to the user as the message.
				if (response.result != null) {
					// On success the context is cast to MyCouponActivity2, so the adapter must be
					// created with that activity as its context or this cast throws.
					if ("success".equals(response.result)) {
						((MyCouponActivity2) mContext).showDetail(response);
					} else {
						T.showShort(mContext, response.result);
					}
				} else {
					T.showShort(mContext, "数据获取失败，请稍后再试!");
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(mContext, "数据获取失败，请稍后再试!");
			}
		});
		
		mQueue.add(myRequest);
	}
	
	/**
	 * Gson target for the detail reply; only result is read here, and the whole object is passed
	 * on to showDetail.
	 */
	public class MyCouponDetailResponse implements Serializable  {
		private static final long serialVersionUID = 1L;
		
		public String result;
		public String goshopUrl;
		public int gotbflag;
		public String iskpl;
		public String pid;
		public String tbpid;
		public int isbc;
		public int tmall;
		public MyCouponDetail mCouponOrder;
	}
	
	/**
	 * 优化，避免重复查找控件
	 *
	 */
	private class ViewHolder {
		public View ll_item, rl_money;
		public TextView couponmoney, storename, endtime, limitmoney, oid;
		public ImageView logo;
		public View userflagImg, overdueImg;
	}
}
