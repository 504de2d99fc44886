/*
 * Loads one coupon's detail from the server, fills a reusable detail dialog with it, and lets the
 * user claim the coupon, open the merchant page or copy the coupon number. The constructor
 * inflates the layout once and keeps its views in fields, so every later call refills the same
 * views. getItemDetailFromServer fetches the data and hands it to showDetail, which stores the
 * coupon id and detail as tags on the main button. onClick reads those tags back to either start
 * WebViewActivity or call showDrawCouponResultDialog. Each network step first checks connectivity
 * and reports failures with short toasts.
 */
package com.syvovia.myweb.util;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.GetCouponListAdapter2;
import com.syvovia.myweb.model.DrawCouponResponse;
import com.syvovia.myweb.model.NewCouponDetail;
import com.syvovia.myweb.view.DrawCouponDialog;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;

/**
 * Shows the coupon detail dialog and handles its three clickable views: close, the main button and
 * the copy-number label. One instance keeps a single reusable dialog; all share one Volley queue.
 */
public class HandlerCouponUtil implements View.OnClickListener {

	private Context mcontext;
	protected RequestQueue mQueue;
	/**
	 * Created on the first successful claim and reused for later ones.
	 */
	private DrawCouponDialog drawCouponDialog;
	private SimpleDialog simpleDialog;
	private View dialogView;
	private AlertDialog mDialog;
	private View ll_howtouse;
	private TextView couponname;
	private TextView couponRange;
	private ImageView logo;
	private TextView endtime, remain, getlimit;
	private TextView freenos;
	/**
	 * Its plain tag holds the coupon number set by showDetail, which copyCouponNo puts on the
	 * clipboard.
	 */
	private TextView copyNo;
	private View ll_freenos;
	private TextView useCondition;
	private TextView t5;
	/**
	 * Carries the coupon id and detail as keyed tags so onClick knows which coupon the dialog is
	 * showing.
	 */
	private TextView button;
	private View close;

	public HandlerCouponUtil(Context mcontext) {
		super();
		this.mcontext = mcontext;
		mQueue = CommonUtil.getSharedQueue(mcontext);
		// Must run before any showDetail call, since showDetail writes into the view fields set
		// here.
		initDialog();
	}

	private void initDialog() {

		dialogView = LayoutInflater.from(mcontext).inflate(
				R.layout.coupon_detail, null);
		close = dialogView.findViewById(R.id.close);
		close.setOnClickListener(this);
		couponname = (TextView) dialogView.findViewById(R.id.couponname);
		couponRange = (TextView) dialogView.findViewById(R.id.couponRange);
		logo = (ImageView) dialogView.findViewById(R.id.logo);
		endtime = (TextView) dialogView.findViewById(R.id.endtime);
		remain = (TextView) dialogView.findViewById(R.id.remain);
		getlimit = (TextView) dialogView.findViewById(R.id.getlimit);
		freenos = (TextView) dialogView.findViewById(R.id.freenos);

		copyNo = (TextView) dialogView.findViewById(R.id.copyNo);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#EB5405"));
		drawable.setCornerRadius(CommonUtil.dip2px(mcontext, 3));
		copyNo.setBackgroundDrawable(drawable);
		copyNo.setOnClickListener(HandlerCouponUtil.this);

		ll_freenos = dialogView.findViewById(R.id.ll_freenos);
		useCondition = (TextView) dialogView.findViewById(R.id.useCondition);
		button = (TextView) dialogView.findViewById(R.id.button);
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(Color.parseColor("#EB5405"));
		drawable2.setCornerRadius(CommonUtil.dip2px(mcontext, 4));
		button.setBackgroundDrawable(drawable2);
		button.setOnClickListener(this);

		ll_howtouse = dialogView.findViewById(R.id.ll_howtouse);
		t5 = (TextView) dialogView.findViewById(R.id.t5);
		String content = "找到\"我的优惠券\"页面，点击优惠券进入\"详情页\"";
		SpannableString ss = new SpannableString(content);
		// Span offsets are fixed character positions in content: 2 to 9 colours the quoted 我的优惠券
		// with its quotes, 12 to 17 colours 点击优惠券 and 19 to 24 the quoted 详情页, so changing the
		// text means recounting them.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), 2, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), 12,
				17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), 19,
				24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		t5.setText(ss);

		// 首次布局时按屏幕宽度调整logo尺寸
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The listener stays registered, so this flag makes only the first layout pass
					// resize the logo; later passes do nothing.
					boolean firstLayout = true;

					@Override
					public void onGlobalLayout() {
						if (firstLayout) {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo
									.getLayoutParams();
							// Width is a third of the screen and height half of that; on a
							// 1080-pixel-wide screen this gives 360 by 180, side padding 90 and
							// top padding 180*18/140 = 23 after integer division.
							layoutParams.width = ScreenUtils
									.getScreenWidth(mcontext) / 3;
							layoutParams.height = layoutParams.width / 2;
							logo.setLayoutParams(layoutParams);
							logo.setPadding(layoutParams.width / 4,
									(layoutParams.height * 18) / 140,
									layoutParams.width / 4, 0);
							firstLayout = false;
						}
					}
				});

		mDialog = new AlertDialog.Builder(mcontext).create();
		mDialog.setCanceledOnTouchOutside(false);
	}

	private void showDrawCouponResultDialog(final String couponid) {
		if (!CommonUtil.isNetworkAvailable(mcontext)) {
			T.showShortNetError(mcontext);
			return;
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("couponid", couponid);
		hashMap.put("userid", AppApplication.uid);
		// The request carries the coupon id, the user id from AppApplication and a code derived
		// from AppApplication.safe.
		hashMap.put("code", CommonUtil.getCode(AppApplication.safe));
		String url = CommonUtil.getGetUrl("gainCoupon.do", hashMap);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DrawCouponResponse resultMsg = GsonTools
								.changeGsonToBean(response,
										DrawCouponResponse.class);
						String result = resultMsg.msg;

						// msg decides the outcome: "success" swaps the detail dialog for the claim
						// result dialog, any other text is shown as-is in a confirm dialog, and a
						// missing msg gives a generic failure toast.
						if (result != null) {
							if ("success".equals(result)) {
								mDialog.dismiss();
								if (drawCouponDialog == null)
									drawCouponDialog = new DrawCouponDialog(
											mcontext);
								drawCouponDialog.showDialog(resultMsg);
							} else {
								if (simpleDialog == null) {
									// Built once; its button only dismisses it, and later failures
									// reuse it with a new message.
									simpleDialog = new SimpleDialog(mcontext,
											new SimpleDialog.OnConfirmListener() {

												@Override
												public void onConfirm() {
													simpleDialog.dismissDialog();
												}
											});
									simpleDialog.setConfirmText("确定");
								}
								simpleDialog.setMsg(result).show();
							}
						} else {
							T.showShort(mcontext, "数据获取失败，请稍后再试!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mcontext, "数据获取失败，请稍后再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	private void showDetail(NewCouponDetail coupondetail, String couponid) {
		// Coupon type "n" means a code-only coupon: the button leads to the merchant, the number
		// row is shown and the number is stored on copyNo; any other type offers the free claim
		// and hides the row.
		boolean onlyCode="n".equals(coupondetail.coupontype);
		if(onlyCode==true){
			button.setText("去商家下单");
			ll_freenos.setVisibility(View.VISIBLE);
			copyNo.setTag(coupondetail.freenos);
		}else{
			button.setText("免费领取");
			ll_freenos.setVisibility(View.GONE);
		}
		ImageUtil.myDefaultImageLoader(coupondetail.logourl, logo);
		couponname.setText(coupondetail.couponname);
		couponRange.setText(coupondetail.usedes);

		int color = Color.parseColor("#E95407");

		// "有效期至：" is five characters, so the first span starts at 5 and ends before "(", colouring
		// the end time; the second colours the day count between "还剩" and "天)".
		String endtimestr = "有效期至：" + coupondetail.endtime + "(还剩"
				+ coupondetail.days + "天)";
		SpannableString ss = new SpannableString(endtimestr);
		ss.setSpan(new ForegroundColorSpan(color), 5,
				endtimestr.indexOf("("),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color),
				endtimestr.indexOf("还剩") + 2,
				endtimestr.indexOf("天)"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		endtime.setText(ss);
		
		// Issued count is total minus remaining; with amount 100 and remain 30 the text shows 30
		// remaining and 70 issued, and the two spans colour exactly those numbers.
		int giveout = coupondetail.amount-coupondetail.remain;
		String remainstr = "剩余数量：" + coupondetail.remain + "张 "
				+ "已发放：" + giveout + "张";
		SpannableString ss1 = new SpannableString(remainstr);
		ss1.setSpan(new ForegroundColorSpan(color),
				remainstr.indexOf("量：") + 2,
				remainstr.indexOf("张 "),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(color),
				remainstr.indexOf("放：") + 2,
				remainstr.lastIndexOf("张"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		remain.setText(ss1);
		getlimit.setText("领取限制：" + coupondetail.getlimit);
		if (onlyCode) {
			freenos.setText("优惠券号：" + coupondetail.freenos);
		}
		useCondition.setText(coupondetail.explain);
		// storeflag 0 hides the how-to-use section and also keeps the window at wrap-content
		// height below.
		ll_howtouse.setVisibility(coupondetail.storeflag == 0 ? View.GONE
				: View.VISIBLE);
		button.setTag(R.id.couponid, couponid);
		button.setTag(R.id.coupondetail, coupondetail);
		// AlertDialog installs its own layout when first shown, so the custom view is set after
		// show() to replace it.
		mDialog.show();
		mDialog.setContentView(dialogView);

		// Width is screen width less 20dp; height wraps the content when storeflag is 0, otherwise
		// it is three quarters of the screen height, for example 1440 on a 1920-pixel screen.
		WindowManager.LayoutParams layoutParams = mDialog.getWindow()
				.getAttributes();
		layoutParams.width = ScreenUtils.getScreenWidth(mcontext)
				- CommonUtil.dip2px(mcontext, 20);
		layoutParams.height = (coupondetail.storeflag == 0 ? WindowManager.LayoutParams.WRAP_CONTENT
				: ScreenUtils.getScreenHeight(mcontext) * 3 / 4);
		layoutParams.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * The caller's map is modified in place: couponid is added to it before the query URL is
	 * built.
	 */
	public void getItemDetailFromServer(HashMap<String, Object> hashMap,
			final String couponid) {
		if (!CommonUtil.isNetworkAvailable(mcontext)) {
			T.showShortNetError(mcontext);
			return;
		}
		hashMap.put("couponid", couponid);
		String url = CommonUtil.getGetUrl("getCouponDetail.do", hashMap);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GetCouponListAdapter2.CouponDetailResponse resultMsg =  GsonTools
										.changeGsonToBean(response,
												GetCouponListAdapter2.CouponDetailResponse.class);
						// "success" opens the detail dialog; any other non-null text is toasted
						// directly, and null gives the generic failure toast.
						String result = resultMsg.result;
						if (result != null) {
							if ("success".equals(result)) {
								showDetail(resultMsg.couponJson, couponid);
							} else {
								T.showShort(mcontext, result);
							}
						} else {
							T.showShort(mcontext, "数据获取失败，请稍后再试!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mcontext, "数据获取失败，请稍后再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			mDialog.dismiss();
			break;
		case R.id.button:
			NewCouponDetail coupondetail = (NewCouponDetail) v.getTag(R.id.coupondetail);
			// Code-only coupons open the store URL in WebViewActivity; all others go through the
			// claim request with the stored coupon id.
			if("n".equals(coupondetail.coupontype)){
				Intent intent = new Intent(mcontext, WebViewActivity.class);
				intent.putExtra("url", coupondetail.storeurl);
				mcontext.startActivity(intent);
			}else{
				String couponid = (String) v.getTag(R.id.couponid);
				showDrawCouponResultDialog(couponid);
			}
			break;
		case R.id.copyNo:
			copyCouponNo(v);
			break;

		default:
			break;
		}
		
	}
	private void copyCouponNo(View v) {
		// 这里的复制只做了单文本部分，html等未做
		ClipboardManager manager = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
		String couponno =(String) v.getTag();
		manager.setText(couponno);
		T.showShort(mcontext, "复制成功");
	}

}
