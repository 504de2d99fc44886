/*
 * Binds order records into the rows of a ListView through BaseAdapter, reading from a list
 * supplied by the caller. getView inflates and wires a row only when no recycled view is passed
 * in. Its detail and action listeners are attached once at that point, and they read the order id,
 * the order and the position back from view tags that every getView call refreshes. The field
 * filling follows the same rules as the RecyclerView adapter: a short layout for temp "1",
 * otherwise a composed reward line and a styled action button. A coupon success from the shared
 * dialog replaces the order in the caller's list and redraws the list.
 */
package com.syvovia.myweb.adapter;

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
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.view.UseBgCouponDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter2 extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with its argument, so the adapter holds the
	 * caller's own list; changes made there appear after notifyDataSetChanged.
	 */
	private List<MyOrder2> orders = new ArrayList<MyOrder2>();

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	// 使用比购券对话框
	private UseBgCouponDialog bgCouponDialog;
	// "奖"字样的图标
	private Drawable rewardDrawable;

	// "券"字样的图标
	private Drawable couponDrawable;

	public MyOrderListAdapter2(Context context, List<MyOrder2> orders) {
		this.mContext = context;
		this.orders = orders;
		this.mLayoutInflater = LayoutInflater.from(context);

		// One dialog serves all rows, and the position it reports to onRefresh indexes orders
		// directly.
		this.bgCouponDialog = new UseBgCouponDialog(mContext);
		bgCouponDialog
				.setUseCouponSuccessInterface(new UseBgCouponDialog.UseCouponSuccessInterface() {

					@Override
					public void onRefresh(int position, MyOrder2 item) {
						// This writes into the caller's list, so the caller also sees the replaced
						// order.
						orders.set(position, item);
						MyOrderListAdapter2.this.notifyDataSetChanged();
					}
				});

		// "奖"图标，10dp见方
		rewardDrawable = context.getResources().getDrawable(R.drawable.jiang);
		// ImageSpan sizes its icon from the drawable's bounds; both drawables are created once and
		// shared by every row's spans.
		rewardDrawable.setBounds(0, 0, CommonUtil.dip2px(context, 10),
				CommonUtil.dip2px(context, 10));

		// "券"图标，10dp见方
		couponDrawable = context.getResources().getDrawable(R.drawable.quan);
		couponDrawable.setBounds(0, 0, CommonUtil.dip2px(context, 10),
				CommonUtil.dip2px(context, 10));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so constructing with null shows no rows instead of failing
		// here.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when items are
		// inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyOrder2 order = orders.get(position);
		ViewHolder hodler;
		// Only a fresh row is inflated and wired; a recycled row gets its holder back from the
		// view tag. This is why the listeners below read their data from tags instead of capturing
		// order.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_myaccount_myorderlist_lv_item2, null);
			hodler.ll_total = convertView.findViewById(R.id.ll_total);
			// 进入订单详情，订单id取自tag
			hodler.ll_total.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 进入订单详情
					Intent orderdetailsIntent = new Intent(mContext, MyOrderDetailActivity2.class);
					// The tag is set from order.id on every getView call, so a recycled row opens
					// the order it currently shows.
					orderdetailsIntent.putExtra("orderid", (String)v.getTag());
					mContext.startActivity(orderdetailsIntent);
				}
			});
			// 店铺名
			hodler.storename = (TextView) convertView.findViewById(R.id.storename);
			// 订单状态
			hodler.status = (TextView) convertView.findViewById(R.id.status);
			// 订单号
			hodler.orderno = (TextView) convertView.findViewById(R.id.orderno);
			// 返利字样
			hodler.cashstr = (TextView) convertView.findViewById(R.id.cashstr);
			// 跟单日期
			hodler.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
			// 预计审核/确认/取消日期
			hodler.suretime = (TextView) convertView.findViewById(R.id.suretime);
			// 使用比购券/申请复查按钮
			hodler.usecoupon = (TextView) convertView.findViewById(R.id.usecoupon);
			// 商家图片
			hodler.img = (ImageView) convertView.findViewById(R.id.img);
			// 超高返，返本活动标志
			hodler.issuper = (TextView) convertView.findViewById(R.id.issuper);
			// 商品名称
			hodler.productname = (TextView) convertView.findViewById(R.id.productname);
			// 多图标识符
			hodler.morepic = convertView.findViewById(R.id.morepic);
			// 使用比购券或申请复查，订单和位置取自tag
			hodler.usecoupon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The order and position come from the tags set at the end of the full branch.
					MyOrder2 unline = (MyOrder2) v.getTag();
					// The dialog opens for cflag 1 unless the order is cancelled with fhflag "0".
					// That case, and any other order with fhflag "0", goes to the review screen;
					// for example, status 2, cflag 1 and fhflag "0" opens review.
					if (unline.cflag == 1 && !(unline.status == 2 && "0".equals(unline.fhflag))) {
						bgCouponDialog.show(unline.id, (Integer) v.getTag(R.id.position));
					}else {
						if ("0".equals(unline.fhflag)) {
							// 提出复查活动
							Intent orderfuchaIntent = new Intent(mContext,
									RequireReviewActivity.class);
							orderfuchaIntent.putExtra("orderid", unline.id);
							mContext.startActivity(orderfuchaIntent);
						}
					}
				}
			});
			// The holder lives in the row view's own tag, apart from the tags on ll_total and
			// usecoupon that carry click data.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// This is refreshed on every call, including for temp orders, so the detail click always
		// uses the current order.
		hodler.ll_total.setTag(order.id);
		// 商家logo
		if (order.imageflag != 0) {
			ImageUtil.myImageLoader(order.imageurl, hodler.img,
					R.drawable.order_default, R.drawable.order_default);
		} else {
			hodler.img.setImageResource(R.drawable.order_default);
		}

		// 店铺名称
		hodler.storename.setText(order.showshop == 0 ? order.storename
				: (order.storename + "(" + order.shopname + ")"));

		// 是否显示多张图片标识符布局
		hodler.morepic.setVisibility(order.imageflag == 2 ? View.VISIBLE
				: View.GONE);

		// 订单号
		hodler.orderno.setText("订单号：" + order.orderno);

		// 进行一次判断是否是超高返订单
		if (order.issuper == 1) {
			hodler.issuper.setVisibility(View.VISIBLE);
			hodler.issuper.setText("超高返");
		} else if (order.issuper == 2) {
			hodler.issuper.setVisibility(View.VISIBLE);
			hodler.issuper.setText("返本活动");
		} else {
			hodler.issuper.setVisibility(View.GONE);
		}

		// 订单状态名称
		hodler.status.setText(order.statusstr);
		// This is reset to 2 each time because a recycled row may still carry the single-line
		// limit from a temp order.
		hodler.productname.setMaxLines(2);

		// temp为1的订单只显示下单日期、商品名和返利说明
		if (order.temp != null && "1".equals(order.temp)) {
			hodler.usecoupon.setVisibility(View.GONE);
			hodler.suretime.setText("下单日期：" + order.ordertime);
			// 隐藏跟单日期
			hodler.ordertime.setVisibility(View.GONE);

			hodler.usecoupon.setVisibility(View.GONE);

			// 商品名
			hodler.productname.setVisibility(View.VISIBLE);
			hodler.productname.setText(order.productname);

			// 设置返利字样
			if (order.statusinfo != null && !"".equals(order.statusinfo)) {
				hodler.cashstr.setVisibility(View.VISIBLE);
				hodler.cashstr.setText("返利：" + order.statusinfo);

				// 显示返利时商品名只占一行
				hodler.productname.setMaxLines(1);
			} else {
				hodler.cashstr.setVisibility(View.GONE);
			}
		} else {
			hodler.usecoupon.setVisibility(View.VISIBLE);
			hodler.cashstr.setVisibility(View.VISIBLE);
			// 显示跟单日期
			hodler.ordertime.setVisibility(View.VISIBLE);
			// 商品名
			hodler.productname.setVisibility(View.GONE);
			// 返利字样：集分宝、贝壳、券、奖
			String cashStr = "";
			// Parts are added in a fixed order, each only when its value is not exactly "0" or its
			// flag is set, and are joined by "+"; e.g. jfb "0", credits "20", cflag 0 and hdflag 1
			// with hdjl "2" and hdunit "元" give "20贝壳+2元奖".
			if (!"0".equals(order.jfb)) {
				cashStr = order.jfb + "集分宝";
			}
			if (!"0".equals(order.credits)) {
				if ("".equals(cashStr)) {
					cashStr = cashStr + order.credits + "贝壳";
				} else {
					cashStr = cashStr + "+" + order.credits + "贝壳";
				}
			}
			if (order.cflag == 2) {
				if ("".equals(cashStr)) {
					cashStr = order.cmoney + order.cunit + "券";
				} else {
					cashStr = cashStr + "+" + order.cmoney + order.cunit + "券";
				}
			}
			if (order.hdflag == 1) {
				if ("".equals(cashStr)) {
					cashStr = order.hdjl + order.hdunit + "奖";
				} else {
					cashStr = cashStr + "+" + order.hdjl + order.hdunit + "奖";
				}
			}
	   
			// 没有其他返利时，现金为0则显示无
			if ("".equals(cashStr)) {
				if ("0".equals(order.cashstr)) {
					cashStr = "无";
				} else {
					cashStr = order.cashstr + "元";
				}
			} else {
				if (!"0".equals(order.cashstr)) {
					cashStr = order.cashstr + "元+" + cashStr;
				}
			}

			// 用图标替换"券"和"奖"字样
			String strcashstr = "返利：" + cashStr;
			SpannableString spannableString = new SpannableString(strcashstr);
			if (order.cflag == 2) {
				// The icon replaces the first 券 in the shown text, one character wide; the 奖 span
				// below works the same way.
				spannableString.setSpan(new ImageSpan(couponDrawable, ImageSpan.ALIGN_BASELINE), strcashstr.indexOf("券"), strcashstr.indexOf("券")
								+ 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			if (order.hdflag == 1) {
				spannableString.setSpan(new ImageSpan(rewardDrawable, ImageSpan.ALIGN_BASELINE), strcashstr.indexOf("奖"),
						strcashstr.indexOf("奖") + 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			hodler.cashstr.setText(spannableString);

			hodler.ordertime.setText("跟单日期：" + order.ordertime);

			// 用于存放各种背景的GradientDrawable
			final GradientDrawable drawable = new GradientDrawable();
			// 设置矩形圆角半径
			drawable.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			// cflag:0无;1可用比购券;2已用比购券
			switch (order.cflag) {
			// cflag sets up the button first; for a cancelled order (status 2), the switch below
			// can override its visibility, text, color and enabled state.
			case 0:
				hodler.usecoupon.setVisibility(View.GONE);
				break;
			case 1:
				hodler.usecoupon.setVisibility(View.VISIBLE);
				// 设置矩形边框宽度、颜色(颜色为自定义)
				drawable.setStroke(CommonUtil.dip2px(mContext, 1),
						Color.parseColor("#ff4d00"));
				hodler.usecoupon.setEnabled(true);
				hodler.usecoupon.setText("使用比购券");
				// 可用比购券为橘黄色字（自定义）
				hodler.usecoupon.setTextColor(Color.parseColor("#ff4d00"));
				break;
			case 2:
				hodler.usecoupon.setVisibility(View.VISIBLE);
				// 设置矩形边框宽度、颜色(颜色为自定义)
				drawable.setStroke(CommonUtil.dip2px(mContext, 1),
						Color.parseColor("#cccccc"));
				hodler.usecoupon.setEnabled(false);
				hodler.usecoupon.setText("已用比购券");
				// 已用比购券为灰色字（自定义）
				hodler.usecoupon.setTextColor(Color.parseColor("#cccccc"));
				break;
			}

			/*
			 * status:0预计审核,1确认,2取消
			 * fhflag:""不可申请 0待申请 1正在复查 2复查通过 3复查否决
			 */
			switch (order.status) {
			case 0:
				// 预计审核
				hodler.suretime.setText("预计审核：" + order.willapprovedtime);
				break;
			case 1:
				// 确认时间
				hodler.suretime.setText("确认日期：" + order.suretime);
				break;
			case 2:
				// 取消时间
				hodler.suretime.setText("取消日期：" + order.suretime);

				// For cancelled orders fhflag decides: empty hides the button whatever cflag says,
				// "0" gives an orange, enabled review request, and the other values give a grey,
				// disabled label.
				if ("".equals(order.fhflag)) {
					hodler.usecoupon.setVisibility(View.GONE);
				} else {
					hodler.usecoupon.setVisibility(View.VISIBLE);
					if ("0".equals(order.fhflag)) {
						drawable.setStroke(CommonUtil.dip2px(mContext, 1),
								Color.parseColor("#ff4d00"));
						hodler.usecoupon.setTextColor(Color
								.parseColor("#ff4d00"));
						hodler.usecoupon.setEnabled(true);
						hodler.usecoupon.setText("申请复查");
					} else {
						if ("1".equals(order.fhflag)) {
							hodler.usecoupon.setText("正在复查");
						} else if ("2".equals(order.fhflag)) {
							hodler.usecoupon.setText("复查通过");
						} else if ("3".equals(order.fhflag)) {
							hodler.usecoupon.setText("复查否决");
						}
						// 设置矩形边框宽度、颜色(颜色为自定义)
						drawable.setStroke(CommonUtil.dip2px(mContext, 1),
								Color.parseColor("#cccccc"));
						// 复查已申请，按钮不可点击
						hodler.usecoupon.setTextColor(Color
								.parseColor("#cccccc"));
						hodler.usecoupon.setEnabled(false);
					}
				}
				break;
			}
			
			// 点击时取用的订单和位置
			hodler.usecoupon.setTag(order);
			hodler.usecoupon.setTag(R.id.position, position);
			// 设置背景
			hodler.usecoupon.setBackgroundDrawable(drawable);
		}
		
		return convertView;
	}

	/**
	 * A plain holder for the row views, stored in the row's tag; ll_total is the clickable area
	 * that opens the detail screen.
	 */
	private class ViewHolder {
		private View ll_total;
		// 店铺名
		private TextView storename;
		// 订单状态
		private TextView status;
		// 订单号
		private TextView orderno;
		// 返利字样
		private TextView cashstr;
		// 跟单日期
		private TextView ordertime;
		// 预计审核/确认/取消日期，使用比购券/申请复查按钮
		private TextView suretime, usecoupon;
		// 商家图片
		private ImageView img;
		// 超高返，返本活动标志
		private TextView issuper;
		// 商品名称
		private TextView productname;
		// 多图标识符
		private View morepic;
	}
}
