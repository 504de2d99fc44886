/*
 * Shows a list of MyOrder2 records as rows in a list, reusing each inflated row through a
 * ViewHolder kept as the row's tag. Each bind picks one of two layouts for the same row. When temp
 * is not "1", it builds a rebate summary with inline icons and sets up the action button from
 * cflag and status. Otherwise it shows the product name, the order date and an optional statusinfo
 * line. Row taps open the order detail screen. Button taps open either the coupon dialog, whose
 * success callback replaces the order at its position and redraws, or the review request screen.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.activity.order.RequireReviewActivity;
import com.syvovia.myweb.storm.model.MyOrder2;
import com.syvovia.myweb.storm.view.UseBgCouponDialog;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter2 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced in the constructor by the caller's list itself, so the onRefresh callback writes
	 * straight into that list.
	 */
	private List<MyOrder2> orders = new ArrayList<MyOrder2>();
	private UseBgCouponDialog bgCouponDialog;

	/**
	 * Both icons are shared by every row and get their 10dp square bounds once in the constructor,
	 * because an ImageSpan draws its drawable at the drawable's bounds.
	 */
	private Drawable rewardDrawable;
	private Drawable couponDrawable;

	public MyOrderListAdapter2(Context mContext, List<MyOrder2> orders) {
		super();
		this.mContext = mContext;
		this.orders = orders;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		this.bgCouponDialog = new UseBgCouponDialog(mContext);
		// The position received here is the Integer that the button click passed to show(), taken
		// from the button's R.id.position tag.
		this.bgCouponDialog.setUseCouponSuccessInterface(new UseBgCouponDialog.UseCouponSuccessInterface() {

			@Override
			public void onRefresh(int position, MyOrder2 order) {
				orders.set(position, order);
				notifyDataSetChanged();
			}
		});

		this.rewardDrawable = mContext.getResources().getDrawable(R.drawable.jiang);
		rewardDrawable.setBounds(0, 0, CommonUtil.dip2px(mContext, 10), CommonUtil.dip2px(mContext, 10));
		this.couponDrawable = mContext.getResources().getDrawable(R.drawable.quan);
		couponDrawable.setBounds(0, 0, CommonUtil.dip2px(mContext, 10), CommonUtil.dip2px(mContext, 10));
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so nothing is bound.
		return this.orders == null ? 0 : this.orders.size();
	}

	@Override
	public Object getItem(int position) {
		return this.orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		MyOrder2 order = orders.get(position);
		// Listeners are attached only when a row is first inflated. They read the order from view
		// tags that are reset on every bind, so a recycled row acts on the order it currently
		// shows.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = this.mLayoutInflater.inflate(R.layout.activity_myaccount_myorderlist_lv_item2, null);
			mViewHolder.ll_total = convertView.findViewById(R.id.ll_total);
			mViewHolder.ll_total.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, MyOrderDetailActivity2.class);
					// The tag holds order.id, set on each bind just after the holder is obtained.
					mIntent.putExtra("orderid", (String) v.getTag());
					mContext.startActivity(mIntent);
				}
			});
			mViewHolder.storename = (TextView) convertView.findViewById(R.id.storename);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.status);
			mViewHolder.orderno = (TextView) convertView.findViewById(R.id.orderno);
			mViewHolder.cashstr = (TextView) convertView.findViewById(R.id.cashstr);
			mViewHolder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
			mViewHolder.suretime = (TextView) convertView.findViewById(R.id.suretime);
			mViewHolder.usecoupon = (TextView) convertView.findViewById(R.id.usecoupon);
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mViewHolder.issuper = (TextView) convertView.findViewById(R.id.issuper);
			mViewHolder.productname = (TextView) convertView.findViewById(R.id.productname);
			mViewHolder.morepic = convertView.findViewById(R.id.morepic);
			mViewHolder.usecoupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This tag is the order set on every bind of the coupon-row branch. The button
					// is hidden in the other branch. cflag is checked before fhflag, except for
					// cancelled orders (2), whose button shows the review state.
					MyOrder2 order = (MyOrder2) v.getTag();
					if (order.cflag == 1 && order.status != 2) {
						// The position tag is the boxed position stored on the same bind as the
						// order tag, so the dialog's refresh replaces the right list entry.
						bgCouponDialog.show(order.id, (Integer) v.getTag(R.id.position));
					} else if ("0".equals(order.fhflag)) {
						// use to require review
						Intent intent = new Intent(mContext, RequireReviewActivity.class);
						intent.putExtra("orderid", order.id);
						mContext.startActivity(intent);
					}
				}
			});

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.ll_total.setTag(order.id);
		// Any nonzero imageflag loads imageurl with the default picture as placeholder; a value of
		// 2 also shows the morepic marker below.
		if (order.imageflag != 0) {
			ImageUtil.myImageLoader(order.imageurl, mViewHolder.img, R.drawable.order_default,
					R.drawable.order_default);
		} else {
			mViewHolder.img.setImageResource(R.drawable.order_default);
		}

		// When showshop is 0 only the store name is shown. Otherwise the shop is appended, e.g.
		// storename "A" and shopname "B" give "A(B)".
		mViewHolder.storename.setText(order.showshop == 0 ? order.storename : new StringBuilder(String.valueOf(order.storename))
				.append("(").append(order.shopname).append(")").toString());
		mViewHolder.morepic.setVisibility(order.imageflag == 2 ? View.VISIBLE : View.GONE);
		mViewHolder.orderno.setText("订单号：" + order.orderno);
		if (order.issuper == 1) {
			mViewHolder.issuper.setVisibility(View.VISIBLE);
			mViewHolder.issuper.setText("超高返");
		} else if (order.issuper == 2) {
			mViewHolder.issuper.setVisibility(View.VISIBLE);
			mViewHolder.issuper.setText("返本活动");
		} else {
			mViewHolder.issuper.setVisibility(View.GONE);
		}
		mViewHolder.status.setText(order.statusstr);
		// Reset on every bind because the other layout lowers it to 1, and that row view may be
		// recycled.
		mViewHolder.productname.setMaxLines(2);
		if (order.temp == null || !"1".equals(order.temp)) {
			mViewHolder.usecoupon.setVisibility(View.VISIBLE);
			mViewHolder.cashstr.setVisibility(View.VISIBLE);
			mViewHolder.ordertime.setVisibility(View.VISIBLE);
			mViewHolder.productname.setVisibility(View.GONE);
			// Rebate parts are joined with "+" in this order: jfb, credits, coupon (only when
			// cflag is 2), reward (only when hdflag is 1). A field equal to "0" is skipped.
			// Example: jfb "5", credits "0", cflag 2 with cmoney "3" and cunit "元", hdflag 0 gives
			// "5集分宝+3元券".
			String str = "";
			if (!"0".equals(order.jfb)) {
				str = str + order.jfb + "集分宝";
			}
			if (!"0".equals(order.credits)) {
				if ("".equals(str)) {
					str = str + order.credits + "贝壳";
				} else {
					str = str + "+" + order.credits + "贝壳";
				}
			}

			if (order.cflag == 2) {
				if ("".equals(str)) {
					str = str + order.cmoney + order.cunit + "券";
				} else {
					str = str + "+" + order.cmoney + order.cunit + "券";
				}
			}

			if (order.hdflag == 1) {
				if ("".equals(str)) {
					str = str + order.hdjl + order.hdunit + "奖";
				} else {
					str = str + "+" + order.hdjl + order.hdunit + "奖";
				}
			}

			// A nonzero cashstr always goes first, so the example with cashstr "1.2" becomes
			// "1.2元+5集分宝+3元券". With no other parts, cashstr "0" gives "无".
			if ("".equals(str)) {
				if ("0".equals(order.cashstr)) {
					str = "无";
				} else {
					str = str + order.cashstr + "元";
				}
			} else {
				if (!"0".equals(order.cashstr)) {
					str = order.cashstr + "元+" + str;
				}
			}

			String cash = "返利：" + str;
			SpannableString ss = new SpannableString(cash);
			// The span covers the first "券" in the full text, including the "返利：" prefix, and
			// draws the coupon icon in its place. The reward icon is placed the same way on the
			// first "奖".
			if (order.cflag == 2) {
				ImageSpan span = new ImageSpan(couponDrawable, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, cash.indexOf("券"), cash.indexOf("券") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			if (order.hdflag == 1) {
				ImageSpan span = new ImageSpan(rewardDrawable, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, cash.indexOf("奖"), cash.indexOf("奖") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			mViewHolder.cashstr.setText(ss);
			mViewHolder.ordertime.setText("跟单日期：" + order.ordertime);

			// A fresh rounded background is built on each bind. Only the cases below add a stroke
			// colour, so other values keep a borderless shape.
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			switch (order.cflag) {
			case 0:
				mViewHolder.usecoupon.setVisibility(View.GONE);
				break;
			case 1:
				mViewHolder.usecoupon.setVisibility(View.VISIBLE);
				gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#ff4d00"));
				mViewHolder.usecoupon.setEnabled(true);
				mViewHolder.usecoupon.setText("使用比购券");
				mViewHolder.usecoupon.setTextColor(Color.parseColor("#ff4d00"));
				break;
			case 2:
				mViewHolder.usecoupon.setVisibility(View.VISIBLE);
				gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#cccccc"));
				mViewHolder.usecoupon.setEnabled(false);
				mViewHolder.usecoupon.setText("已用比购券");
				mViewHolder.usecoupon.setTextColor(Color.parseColor("#cccccc"));
				break;
			}

			// This runs after the cflag switch, so for a cancelled order (2) it overrides the
			// button's visibility, text, colour and enabled state. An empty fhflag hides the
			// button. "0" enables a review request. "1" to "3" show a greyed, disabled review
			// state.
			switch (order.status) {
			case 0:
				mViewHolder.suretime.setText("预计审核：" + order.willapprovedtime);
				break;
			case 1:
				mViewHolder.suretime.setText("确认日期：" + order.suretime);
				break;
			case 2:
				mViewHolder.suretime.setText("取消日期：" + order.suretime);
				if ("".equals(order.fhflag)) {
					mViewHolder.usecoupon.setVisibility(View.GONE);
				} else {
					mViewHolder.usecoupon.setVisibility(View.VISIBLE);
					if ("0".equals(order.fhflag)) {
						gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#ff4d00"));
						mViewHolder.usecoupon.setTextColor(Color.parseColor("#ff4d00"));
						mViewHolder.usecoupon.setEnabled(true);
						mViewHolder.usecoupon.setText("申请复查");
					} else {
						if ("1".equals(order.fhflag)) {
							mViewHolder.usecoupon.setText("正在复查");
						} else if ("2".equals(order.fhflag)) {
							mViewHolder.usecoupon.setText("复查通过");
						} else if ("3".equals(order.fhflag)) {
							mViewHolder.usecoupon.setText("复查否决");
						}
						gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#cccccc"));
						mViewHolder.usecoupon.setTextColor(Color.parseColor("#cccccc"));
						mViewHolder.usecoupon.setEnabled(false);
					}

				}
				break;
			default:
				break;
			}

			// Both tags are reset on every bind of this layout, because the click listener reads
			// them in place of the captured order.
			mViewHolder.usecoupon.setTag(order);
			mViewHolder.usecoupon.setTag(R.id.position, Integer.valueOf(position));
			mViewHolder.usecoupon.setBackgroundDrawable(gd);
		} else {
			// In this layout the button stays hidden, and suretime shows the order date instead of
			// a review or confirm date.
			mViewHolder.usecoupon.setVisibility(View.GONE);
			mViewHolder.suretime.setText("下单日期：" + order.ordertime);
			mViewHolder.ordertime.setVisibility(View.GONE);
			mViewHolder.usecoupon.setVisibility(View.GONE);
			mViewHolder.productname.setVisibility(View.VISIBLE);
			mViewHolder.productname.setText(order.productname);
			if (order.statusinfo != null && !"".equals(order.statusinfo)) {
				mViewHolder.cashstr.setVisibility(View.VISIBLE);
				mViewHolder.cashstr.setText("返利：" + order.statusinfo);
				// The product name drops to one line when the rebate line is shown.
				mViewHolder.productname.setMaxLines(1);
			} else {
				mViewHolder.cashstr.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row, so later binds skip findViewById.
	 */
	private class ViewHolder {
		private TextView storename;
		private TextView status;
		private TextView orderno;
		private TextView cashstr;
		private TextView ordertime;
		private TextView suretime;
		private TextView usecoupon;
		private TextView issuper;
		private TextView productname;
		private ImageView img;
		private View morepic;
		private View ll_total;
	}
}
