/*
 * Shows a coupon in a reusable AlertDialog with its code, optional password, usage text and expiry
 * date. Tapping the code or the copy button puts the code on the clipboard. The constructor
 * inflates the view and wires its listeners once, and each showDialog call fills the texts and
 * stores the response as view tags that the click handlers read back. The order button chooses
 * between three paths: a login- and network-checked request through getUnionId,
 * CommonUtil.openJdWeb, or CouponWebViewActivity.
 */
package com.syvovia.myweb.storm.view;

import android.annotation.SuppressLint;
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
import com.syvovia.myweb.storm.model.DrawCouponResponse;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;

@SuppressLint("InflateParams")
public class DrawCouponDialog {
	private Context mContext;
	private AlertDialog mDialog;
	private View view;
	private TextView usedes,
			 		 couponNO,
			 		 copyNo,
			 		 toMyCoupon,
			 		 toOrder,
			 		 cpwd;
	
	private TextView endtime;
	private View ll_couponNo;
	
	private RequestQueue mQueue;
	
	/**
	 * Shows error messages from getUnionId; confirming only dismisses it.
	 */
	private SimpleDialog dialog;
	
	
	public DrawCouponDialog(Context context){
		this.mContext = context;
		mQueue = CommonUtil.getSharedQueue(mContext);
		mDialog = new AlertDialog.Builder(mContext).create();
		// Only the cancel view dismisses the dialog, since touches outside it are ignored.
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
		// Rounded background for the copy button with a 3 dp corner radius, converted to pixels
		// through dip2px.
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtil.dip2px(context, 3.0F));
		gd.setColor(Color.parseColor("#ff4400"));
		copyNo.setBackgroundDrawable(gd);
		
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
				// The response stored by showDialog with setTag.
				DrawCouponResponse drawCouponResponse = (DrawCouponResponse) v.getTag();
				// isbc == 1 takes precedence over iskpl "1"; any other response opens
				// CouponWebViewActivity with the code, password and link as extras.
				if (drawCouponResponse.isbc == 1) {
					// When isNoLogin returns true, the click ends here with no request.
					if(CommonUtil.isNoLogin(mContext))
						return;
					// An isNetworkAvailable result of 0 counts as offline and shows the network
					// error instead of making the request.
					if (CommonUtil.isNetworkAvailable(mContext) == 0) {
						com.syvovia.myweb.util.T.showShortNetError(mContext);
					} else {
						getUnionId(drawCouponResponse);
					}
				} else if ("1".equals(drawCouponResponse.iskpl)) {
					if(CommonUtil.isNoLogin(mContext))
						return;
					if (CommonUtil.isNetworkAvailable(mContext) == 0) {
						com.syvovia.myweb.util.T.showShortNetError(mContext);
					} else {
						CommonUtil.openJdWeb(mQueue, mContext, drawCouponResponse.link);
					}
				} else {
					Intent intent = new Intent(mContext, CouponWebViewActivity.class);
					intent.putExtra("couponNo", drawCouponResponse.ccode);
					intent.putExtra("couponPwd", drawCouponResponse.cpwd);
					intent.putExtra("url", drawCouponResponse.link);
					mContext.startActivity(intent);
				}
			}
		});
		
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
	 * The tag holds the coupon code set in showDialog; the text is placed on the clipboard and a
	 * short toast confirms it.
	 */
	private void copyCouponNo(View v) {
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText((String)v.getTag());
		com.syvovia.myweb.util.T.showShort(mContext, "\u590d\u5236\u6210\u529f");
	}
	
	public void showDialog(DrawCouponResponse drawCouponResponse){

		// A non-null tmall picks one of two button labels by whether it equals 1 and hides the
		// coupon-number row; a null tmall uses a third label and shows the row.
		if (drawCouponResponse.tmall != null) {
			toOrder.setText((drawCouponResponse.tmall == 1) ? "\u53bb\u5929\u732b\u4e0b\u5355" : "\u53bb\u6dd8\u5b9d\u4e0b\u5355" );
			ll_couponNo.setVisibility(View.GONE);
		} else {
			toOrder.setText("\u53bb\u5546\u57ce\u4e0b\u5355" );
			ll_couponNo.setVisibility(View.VISIBLE);
		}
		
		// The password row appears only when cpwd is not the empty string.
		if (!"".equals(drawCouponResponse.cpwd)) {
			cpwd.setText("\u4f18\u60e0\u5238\u5bc6\u7801\uff1a"+drawCouponResponse.cpwd);
			cpwd.setVisibility(View.VISIBLE);
		} else {
			cpwd.setVisibility(View.GONE);
		}
		
		couponNO.setText(drawCouponResponse.ccode);
		couponNO.setTag(drawCouponResponse.ccode);
		copyNo.setTag(drawCouponResponse.ccode);
		toOrder.setTag(drawCouponResponse);
		usedes.setText(drawCouponResponse.usedes);
		endtime.setText("\u4f18\u60e0\u5238\u6709\u6548\u671f\u81f3\uff1a"+drawCouponResponse.etime);
		
		// show() runs the dialog's own creation first, so setting the content view afterwards
		// keeps the custom view from being replaced by the default layout.
		mDialog.show();
		mDialog.setContentView(view);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		// Example: a 1080-pixel-wide screen gives a dialog 900 pixels wide.
		params.width = ScreenUtils.getScreenWidth(mContext)*5/6;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Dim the background behind the dialog
		params.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Requests the coupon link after CommonUtil.replaceUidInUrl has processed it. A numeric
	 * response and a valid long tbpid are needed before openTaokeDetail is called; otherwise a
	 * message is shown, and a failed request shows a toast.
	 */
	private void getUnionId(final DrawCouponResponse drawCouponResponse) {
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(drawCouponResponse.link), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("\u6570\u636e\u8bbf\u95ee\u5f02\u5e38\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5").show();
					return;
				}
				if (response != null && response.length() > 0) {
					if (CommonUtil.isValidLong(drawCouponResponse.tbpid)) {
						BcUtil.openTaokeDetail(mContext, response, drawCouponResponse.pid, drawCouponResponse.tbpid,
								Integer.valueOf(1).equals(drawCouponResponse.tmall) ? 2 : 1);
					} else {
						dialog.setMsg("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5728\u7ebf\u5ba2\u670d\uff01").show();
					}
				} else {
					com.syvovia.myweb.util.T.showShortNetError(mContext);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				com.syvovia.myweb.util.T.showShort(mContext, "\u7cfb\u7edf\u5f02\u5e38,\u8bf7\u7a0d\u5019\u518d\u8bd5!");
			}
		});
		mQueue.add(stringRequest);
	}
	
	
}
