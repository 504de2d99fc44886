/*
 * Builds a coupon-number entry dialog entirely in code: a close icon, a title, a bordered input
 * and an orange confirm button, stacked in a rounded white vertical panel. The view tree is built
 * once in the constructor and reused by every show call, which records the order id and list
 * position and then sizes the window. Confirm reads the trimmed input, shows a short toast when it
 * is empty, and otherwise hands the code, order id, position, dialog, queue and success listener
 * to CommonUtil.userCoupon.
 */
package com.syvovia.myweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.syvovia.myweb.R;
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

public class UseBgCouponDialog {
	private Context mContext;
	private AlertDialog mDialog;
	private RequestQueue mQueue;
	private LinearLayout linearLayout;
	/**
	 * position and oid hold the values from the latest show call and are read when confirm is
	 * tapped.
	 */
	private int position;
	private String oid;

	public void setUseCouponSuccessInterface(UseCouponSuccessInterface useCouponSuccessInterface) {
		this.useCouponSuccessInterface = useCouponSuccessInterface;
	}

	/**
	 * This listener is read when confirm is tapped, so it must be set before the user confirms,
	 * not necessarily before show.
	 */
	private UseCouponSuccessInterface useCouponSuccessInterface;

	public UseBgCouponDialog(Context context) {
		// All instances share one Volley request queue bound to the application context.
		mQueue = CommonUtil.getSharedQueue(context);
		// The same dialog and panel serve every show call. Dismissing only hides them, so text
		// typed into the input stays for the next show.
		mDialog = new AlertDialog.Builder(context).create();
		mContext = context;
		init();
	}

	private void init() {
		linearLayout = new LinearLayout(mContext);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The background is later replaced by a rounded drawable. Only the padding set here lasts.
		linearLayout.setBackgroundColor(Color.WHITE);
		int padding = CommonUtil.dip2px(mContext, 10);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView imageView = new ImageView(mContext);
		LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(mContext, 22), CommonUtil.dip2px(mContext, 22));
		// Right gravity pins the close icon to the right edge, overriding the panel's
		// centre-horizontal gravity for this child.
		params.gravity = Gravity.RIGHT;
		imageView.setLayoutParams(params);
		int iv_close_padding = CommonUtil.dip2px(mContext, 5);
		imageView.setPadding(iv_close_padding, iv_close_padding, iv_close_padding, iv_close_padding);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.orderdetailclose);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView tv_title = new TextView(mContext);
		tv_title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv_title.setTextColor(Color.parseColor("#333333"));
		tv_title.setText("请输入优惠券号");
		tv_title.setGravity(Gravity.CENTER);
		final EditText editText = new EditText(mContext);
		// The input is full width and 40dp high.
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 40)));
		editText.setHint("复制券号到输入框点击确定即可");
		editText.setTextColor(Color.parseColor("#333333"));
		editText.setHintTextColor(Color.parseColor("#A9A9A9"));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#9a9a9a"));
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 2));
		editText.setBackgroundDrawable(gd);
		TextView tv_confirm = new TextView(mContext);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 35));
		params2.setMargins(0, CommonUtil.dip2px(mContext, 12), 0, 0);
		tv_confirm.setLayoutParams(params2);
		tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_confirm.setTextColor(Color.WHITE);
		tv_confirm.setGravity(Gravity.CENTER);
		tv_confirm.setText("确定");
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input such as "   " trims to empty and triggers the prompt
				// instead of a request.
				String c_id = editText.getText().toString().trim();
				if (c_id.length() == 0) {
					T.showShort(mContext, "请输入券号");
					return;
				}
				CommonUtil.userCoupon(useCouponSuccessInterface, mDialog, mQueue, mContext, c_id,oid,position);
			}
		});
		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(Color.parseColor("#FC501E"));
		gd2.setCornerRadius(CommonUtil.dip2px(mContext, 3));
		tv_confirm.setBackgroundDrawable(gd2);
		linearLayout.addView(imageView);
		linearLayout.addView(tv_title);
		linearLayout.addView(editText);
		linearLayout.addView(tv_confirm);
		GradientDrawable gd3 = new GradientDrawable();
		gd3.setColor(Color.WHITE);
		gd3.setCornerRadius(CommonUtil.dip2px(mContext, 8));
		linearLayout.setBackgroundDrawable(gd3);
	}

	public void show(String oid,int position) {
		this.position =position;
		this.oid=oid;
		// AlertDialog installs its own layout when it is first shown. The content is set after
		// show so that this panel replaces that layout.
		mDialog.show();
		mDialog.setContentView(linearLayout);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		// Multiplying before dividing keeps integer precision: a 1080 px screen gives 4320 / 5 =
		// 864. Computing 4 / 5 first would give zero.
		params.width = ScreenUtils.getScreenWidth(mContext) * 4 / 5;
		params.height = LayoutParams.WRAP_CONTENT;
		// Assigning flags replaces every existing window flag with dim-behind alone, at
		// half-strength dimming.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(params);
	}


	/**
	 * Callback that gets the list position and an order model. It is passed to
	 * CommonUtil.userCoupon along with the dialog.
	 */
	public interface UseCouponSuccessInterface {
		void onRefresh(int position,MyOrder2 mo);
	}
}
