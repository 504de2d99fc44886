/*
 * A coupon entry dialog built in code: a close icon, a title, a bordered text field and an orange
 * confirm button inside a rounded white panel. show(oid, position) stores the order id and list
 * position and opens the dialog at four fifths of the screen width. Confirm trims the input: if it
 * is empty a short toast appears; otherwise the code, order id, position, dialog, queue and
 * success callback go to CommonUtil.userCoupon. The success callback is read at click time, so set
 * it before the user can confirm.
 */
package com.syvovia.myweb.storm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

public class UseBgCouponDialog {
	private Context mContext;
	private AlertDialog mDialog;
	private RequestQueue mQueue;
	/**
	 * position and oid are set by each show() call and read when confirm is tapped, so a reused
	 * dialog sends the values from its latest show().
	 */
	private int position;
	private String oid;

	private LinearLayout linearLayout;
	private UseCouponSuccessInterface useCouponSuccessInterface;

	public void setUseCouponSuccessInterface(
			UseCouponSuccessInterface useCouponSuccessInterface) {
		this.useCouponSuccessInterface = useCouponSuccessInterface;
	}

	public UseBgCouponDialog(Context context) {
		// All instances share one Volley request queue, used only by the coupon request.
		mQueue = CommonUtil.getSharedQueue(context);
		// The dialog is created once per instance and reused across show() calls.
		mDialog = new AlertDialog.Builder(context).create();
		mContext = context;
		init();
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		linearLayout = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		int padding = CommonUtil.dip2px(mContext, 10);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView closeView = new ImageView(mContext);
		// A 22dp square with 5dp padding on each side leaves 12dp for the close icon, which FIT_XY
		// stretches to fill.
		LinearLayout.LayoutParams closeViewLp = new LinearLayout.LayoutParams(
				CommonUtil.dip2px(mContext, 22),CommonUtil.dip2px(mContext, 22));
		closeViewLp.gravity=Gravity.RIGHT;
		closeView.setLayoutParams(closeViewLp);
		int closepadding = CommonUtil.dip2px(mContext, 5);
		closeView.setPadding(closepadding, closepadding, closepadding, closepadding);
		closeView.setScaleType(ImageView.ScaleType.FIT_XY);
		closeView.setImageResource(R.drawable.orderdetailclose);
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only dismisses the dialog; nothing is sent and the callback is not
				// called.
				mDialog.dismiss();
			}
		});
		
		TextView title = new TextView(mContext);
		LinearLayout.LayoutParams confirmLp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(confirmLp1);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(Color.parseColor("#333333"));
		title.setText("请输入优惠券号");
		title.setGravity(Gravity.CENTER);
		
		// final so that the confirm listener can read the text when tapped.
		final EditText editText=new EditText(mContext);
		LinearLayout.LayoutParams confirmLp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 40));
		editText.setLayoutParams(confirmLp2);
		
		editText.setHint("复制券号到输入框点击确定即可");
		editText.setTextColor(Color.parseColor("#333333"));
		editText.setHintTextColor(Color.parseColor("#A9A9A9"));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		// A 1dp grey border with 2dp corners outlines the input field.
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(CommonUtil.dip2px(mContext,1),
				Color.parseColor("#9a9a9a"));
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 2));

		editText.setBackgroundDrawable(gd);

		TextView confirm = new TextView(mContext);
		// The confirm button is 35dp tall and spans the width, 12dp below the field.
		LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 35));
		int margin=CommonUtil.dip2px(mContext, 12);
		confirmLp.setMargins(0, margin, 0, 0);
		confirm.setLayoutParams(confirmLp);
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		confirm.setTextColor(Color.WHITE);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it gets the toast and not
				// a request.
				String cpNo=editText.getText().toString().trim();
				if(cpNo.length()==0){
					T.showShort(mContext, "请输入券号");
				}else{
					// The dialog and queue are passed along so that userCoupon can use them.
					CommonUtil.userCoupon(useCouponSuccessInterface,mDialog,mQueue, mContext, cpNo, oid, position);
				}
			}
		});

		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(Color.parseColor("#FC501E"));
		gd2.setCornerRadius(CommonUtil.dip2px(mContext, 3));
		confirm.setBackgroundDrawable(gd2);
		
		
		// The order of these calls sets the top-to-bottom layout: close icon, title, field,
		// confirm.
		linearLayout.addView(closeView);
		linearLayout.addView(title);
		linearLayout.addView(editText);
		linearLayout.addView(confirm);

		GradientDrawable gd3 = new GradientDrawable();
		gd3.setColor(Color.parseColor("#ffffff"));
		gd3.setCornerRadius(CommonUtil.dip2px(mContext, 8));
		// Replaces the plain white colour set at the start of init with rounded 8dp corners.
		linearLayout.setBackgroundDrawable(gd3);
	}
	
	/**
	 * Stores the order data before showing the dialog, so confirm always has current values.
	 */
	public void show(String oid, int position){
		this.position=position;
		this.oid=oid;
		mDialog.show();
		// Window对象，指整个界面。getAttributes()设置了新的属性
		mDialog.setContentView(linearLayout);

		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes();
		params.width = ScreenUtils.getScreenWidth(mContext) * 4 / 5;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Assigns the flags field rather than adding to it, so FLAG_DIM_BEHIND becomes the only
		// flag in these params; with dimAmount 0.5 the screen behind is dimmed halfway.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(params);
	}
	
	// 接口
	public interface UseCouponSuccessInterface {
		/**
		 * Receives the position given to show() and an order object; the call itself comes from
		 * CommonUtil.userCoupon.
		 */
		public void onRefresh(int position,MyOrder2 myOrder);
	}
}
