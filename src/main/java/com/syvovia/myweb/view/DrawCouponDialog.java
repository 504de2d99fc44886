/*
 * A coupon dialog built once from dialog_drawcoupon and refilled by showDialog for each coupon.
 * showDialog stores the coupon code as the tag of the copy views and the whole response as the tag
 * of the order button, and the click handlers read those tags back. The order button takes one of
 * three routes: a union id request followed by opening Taobao, a JD web link through the shared
 * queue, or CouponWebViewActivity. Failures in the union id path are reported through a
 * SimpleDialog whose confirm button only dismisses it.
 */
package com.syvovia.myweb.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.CouponWebViewActivity;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;
import com.syvovia.myweb.model.DrawCouponResponse;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

public class DrawCouponDialog {

	private View view;
	private AlertDialog mDialog;
	private Context mContext;
	private TextView usedes;
	private TextView couponNO;
	private TextView copyNo;
	private TextView toOrder;
	private TextView toMyCoupon;
	private RequestQueue mQueue;
	private TextView endtime;
	private TextView cpwd;
	private View ll_couponNo;
	/**
	 * Reused for every error message. setMsg replaces its text each time.
	 */
	private SimpleDialog dialog;

	public DrawCouponDialog(Context context) {
		mContext = context;
		// All dialogs share one Volley queue, used both for the union id request and for the JD
		// web link.
		mQueue = CommonUtil.getSharedQueue(mContext);
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCanceledOnTouchOutside(false);
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_drawcoupon, null);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		usedes = (TextView) view.findViewById(R.id.usedes);
		couponNO = (TextView) view.findViewById(R.id.couponNO);
		copyNo = (TextView) view.findViewById(R.id.copyNo);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(CommonUtil.dip2px(context, 3));
		gradientDrawable.setColor(Color.parseColor("#ff4400"));
		// Gives the copy button a filled orange background with rounded corners of 3 dp.
		copyNo.setBackgroundDrawable(gradientDrawable);
		toMyCoupon = (TextView) view.findViewById(R.id.toMyCoupon);
		toOrder = (TextView) view.findViewById(R.id.toOrder);
		endtime = (TextView) view.findViewById(R.id.endtime);
		ll_couponNo = view.findViewById(R.id.ll_couponNo);
		cpwd = (TextView) view.findViewById(R.id.cpwd);
		toMyCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, MyCouponActivity2.class));
			}
		});
		toOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Depends on showDialog having stored the response as this view's tag before the
				// first click.
				final DrawCouponResponse response = (DrawCouponResponse) v.getTag();
				// With isbc equal to 1 the union id path is taken. Otherwise iskpl "1" opens the
				// JD link, and any other value opens the coupon web page, passing code, password
				// and link as extras. The first two routes do nothing when isNoLogin is true and
				// stop with a network toast when offline.
				if (response.isbc == 1) {
					if (!CommonUtil.isNoLogin(mContext)) {
						if (!CommonUtil.isNetworkAvailable(mContext)) {
							T.showShortNetError(mContext);
							return;
						}
						getUnionId(response);
					}
				} else {
					if ("1".equals(response.iskpl)) {
						if (!CommonUtil.isNoLogin(mContext)) {
							if (!CommonUtil.isNetworkAvailable(mContext)) {
								T.showShortNetError(mContext);
								return;
							}
							CommonUtil.openJdWeb(mQueue, mContext, response.link);
						}
					} else {
						Intent intent = new Intent(mContext, CouponWebViewActivity.class);
						intent.putExtra("couponNo", response.ccode);
						intent.putExtra("couponPwd", response.cpwd);
						intent.putExtra("url", response.link);
						mContext.startActivity(intent);
					}
				}
			}
		});
		// Both the copy button and the code text copy the same ccode tag.
		copyNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyCouponNo(v);

			}
		});
		couponNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyCouponNo(v);

			}
		});
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	/**
	 * Reads the code from the clicked view's tag, so that tag must be a String.
	 */
	private void copyCouponNo(View v) {
		ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.setText((String) v.getTag());
		T.showShort(mContext, "复制成功");
	}

	public void showDialog(DrawCouponResponse couponResponse) {
		// A non-null tmall marks a Taobao-side coupon: 1 labels the button for Tmall and any other
		// value for Taobao, and the coupon number row is hidden. A null tmall shows the mall label
		// and the row.
		if (couponResponse.tmall != null) {
			toOrder.setText(couponResponse.tmall == 1 ? "去天猫下单" : "去淘宝下单");
			ll_couponNo.setVisibility(View.GONE);
		} else {
			toOrder.setText("去商城下单");
			ll_couponNo.setVisibility(View.VISIBLE);
		}
		// An empty password hides the password line.
		if (!"".equals(couponResponse.cpwd)) {
			cpwd.setText("优惠券密码：" + couponResponse.cpwd);
			cpwd.setVisibility(View.VISIBLE);
		} else
			cpwd.setVisibility(View.GONE);
		couponNO.setText(couponResponse.ccode);
		couponNO.setTag(couponResponse.ccode);
		copyNo.setTag(couponResponse.ccode);
		toOrder.setTag(couponResponse);
		usedes.setText(couponResponse.usedes);
		endtime.setText("优惠券有效期至：" + couponResponse.etime);
		mDialog.show();
		// Called after show so it replaces the layout AlertDialog installs on first show.
		mDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		// The dialog takes five sixths of the screen width, for example 900 px on a 1080 px
		// screen.
		layoutParams.width = ScreenUtils.getScreenWidth(mContext) * 5 / 6;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Requests the coupon link with the uid put in by replaceUidInUrl, and expects a numeric body.
	 * A number goes to BcUtil2 together with pid and tbpid, but only when tbpid is a valid long. A
	 * non-numeric body offers a retry message, and a Volley error shows a toast.
	 */
	private void getUnionId(final DrawCouponResponse response) {
		StringRequest unionIdRequest = new StringRequest(CommonUtil.replaceUidInUrl(response.link), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				if (!CommonUtil.isNumber(s)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (s != null && s.length() > 0) {
					if (CommonUtil.isValidLong(response.tbpid)) {
						BcUtil2.showDetailOpenTaobao(mContext, s, response.pid, response.tbpid);
					} else {
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				} else {
					T.showShortNetError(mContext);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(unionIdRequest);
	}
}
