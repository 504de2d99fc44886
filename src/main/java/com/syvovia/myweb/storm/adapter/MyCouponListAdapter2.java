/*
 * Binds a list of MyCoupon entries to coupon rows and, when a row is tapped, fetches that coupon's
 * detail from the server. getView reuses rows through a ViewHolder and stores the bound coupon as
 * the row's tag; the click listener reads that tag and passes it to getItemDetailFromServer. That
 * method adds the coupon's ids to one request map shared by every row and sends a Volley GET. On
 * success it hands the parsed MyCouponDetailResponse to the hosting MyCouponActivity2, and any
 * other outcome shows a toast.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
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
import com.syvovia.myweb.storm.model.MyCoupon;
import com.syvovia.myweb.storm.model.MyCouponDetail;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCouponListAdapter2 extends BaseAdapter {

	private List<MyCoupon> coupons = new ArrayList<MyCoupon>();
	private boolean isOverdue; // 是否是过期优惠券
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	/**
	 * Built once in the constructor with the user id and a code. Each tap writes tqorderid and
	 * couponid into this same map, so every request carries only the last tapped coupon's ids.
	 */
	private HashMap<String, Object> requestParams;

	public MyCouponListAdapter2(Context context, List<MyCoupon> coupons,
			boolean isOverdue) {
		mContext = context;
		this.coupons = coupons;
		mLayoutInflater = LayoutInflater.from(context);
		this.isOverdue = isOverdue;
		mQueue = CommonUtil.getSharedQueue(context);
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MyCoupon coupon = coupons.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_mycoupon_lv_item2, null);
			holder.ll_item = convertView.findViewById(R.id.ll_item);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.storename = (TextView) convertView
					.findViewById(R.id.storename);
			holder.userflagImg = convertView.findViewById(R.id.userflagImg);
			holder.rl_money = convertView.findViewById(R.id.rl_money);
			holder.overdueImg = convertView.findViewById(R.id.overdueImg);

			// isOverdue is fixed for the adapter's lifetime, so the money background and the
			// overdue marker only need setting when a row is inflated, not on each bind.
			if (isOverdue) {
				holder.rl_money
						.setBackgroundResource(R.drawable.coupon_bg_gray);
				holder.overdueImg.setVisibility(View.VISIBLE);
			} else {
				holder.rl_money.setBackgroundResource(R.drawable.coupon_bg_red);
				holder.overdueImg.setVisibility(View.GONE);
			}

			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.oid = (TextView) convertView.findViewById(R.id.oid);
			holder.couponmoney = (TextView) convertView
					.findViewById(R.id.couponmoney);
			holder.limitmoney = (TextView) convertView
					.findViewById(R.id.limitmoney);

			convertView.setTag(holder);

			// One listener is created per inflated row and kept when the row is recycled. It reads
			// the coupon from the view's tag at click time rather than capturing the coupon, so a
			// reused row reports the coupon it currently shows.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getItemDetailFromServer((MyCoupon) v.getTag());
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be refreshed on every bind; otherwise a recycled row would still carry the coupon
		// it showed before.
		holder.ll_item.setTag(coupon);
		ImageUtil.myDefaultImageLoader(coupon.logoname, holder.logo);
		holder.storename.setText(coupon.sitename);
		holder.endtime.setText("有效期至：" + coupon.endtime);
		holder.oid.setText("交易编号：" + coupon.oid);
		holder.limitmoney.setText("满" + coupon.limitmoney + "使用");

		// Only ctype values "a", "b" and "j" set couponmoney. With any other value the view keeps
		// whatever text it already had.
		if (coupon.ctype.equals("a")) {
			// Unit first, then amount. For unit "¥" and couponmoney "10" the text is "¥10": the
			// 12sp span covers the unit (0–1) and the 24sp span starts at index 1 and covers "10".
			String str = coupon.unit + coupon.couponmoney;
			SpannableString couponmoneySpan = new SpannableString(str);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true), 0,
					coupon.unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), 1,
					str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		} else if (coupon.ctype.equals("b")) {
			// Amount first at 24sp, then the fixed suffix at 12sp. For "20" the text is "20贝壳",
			// with 24sp on 0–2 and 12sp on 2–4.
			String str = coupon.couponmoney + "贝壳";
			SpannableString couponmoneySpan = new SpannableString(str);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		} else if (coupon.ctype.equals("j")) {
			String str = coupon.couponmoney + "集分宝";
			SpannableString couponmoneySpan = new SpannableString(str);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
					coupon.couponmoney.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			couponmoneySpan.setSpan(new AbsoluteSizeSpan(12, true),
					coupon.couponmoney.length(), str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.couponmoney.setText(couponmoneySpan);
		}
		// userflag 0 hides the flag image. Value 1 selects the weishiyong drawable and any other
		// value selects yishiyong, each in its past_ form when the list is overdue.
		if (coupon.userflag == 0) {
			holder.userflagImg.setVisibility(View.GONE);
		} else {
			holder.userflagImg.setVisibility(View.VISIBLE);
			if (isOverdue) {
				if (coupon.userflag == 1) {
					holder.userflagImg
							.setBackgroundResource(R.drawable.past_weishiyong);
				} else {
					holder.userflagImg
							.setBackgroundResource(R.drawable.past_yishiyong);
				}
			} else {
				if (coupon.userflag == 1) {
					holder.userflagImg
							.setBackgroundResource(R.drawable.weishiyong);
				} else {
					holder.userflagImg
							.setBackgroundResource(R.drawable.yishiyong);
				}
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public View ll_item;
		public ImageView logo;
		public TextView storename;
		public View userflagImg;
		public View rl_money;
		public View overdueImg;
		public TextView endtime;
		public TextView oid;
		public TextView couponmoney;
		public TextView limitmoney;
	}

	public class MyCouponDetailResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		public String result;
		public String goshopUrl; // 跳转URL
		public MyCouponDetail mCouponOrder;
		public int tmall;
		public String iskpl;
		public String tbpid;
		public String pid;
		public int gotbflag;
		public int isbc;
	}

	private void getItemDetailFromServer(MyCoupon item) {
		// A result of 0 from the network check shows a network-error toast and sends no request.
		if (CommonUtil.isNetworkAvailable(mContext) == 0) {
			T.showShortNetError(mContext);
		} else {
			requestParams.put("tqorderid", item.oid);
			requestParams.put("couponid", item.cid);

			StringRequest stringRequest = new StringRequest(
					CommonUtil.getGetUrl(
							"selectmCouponOrder.do",
							requestParams),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The JSON is parsed into the inner response class. Its result field
							// decides the outcome: null gives a generic failure toast, "success"
							// opens the detail, and any other string is shown to the user as is.
							MyCouponDetailResponse res = GsonTools
									.changeGsonToBean(response,
											MyCouponDetailResponse.class);

							String result = res.result;
							if (result != null) {
								// The adapter's context must be a MyCouponActivity2, or this cast
								// throws when a detail arrives.
								if ("success".equals(result)) {
									((MyCouponActivity2) mContext)
											.showDetail(res);
								} else {
									T.showShort(mContext, result);
								}
							} else {
								T.showShort(mContext, "数据获取失败，请稍后再试!");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP failure shows the same generic failure toast as a
							// response without a result.
							T.showShort(mContext, "数据获取失败，请稍后再试!");
						}
					});
			mQueue.add(stringRequest);
		}
	}
}
