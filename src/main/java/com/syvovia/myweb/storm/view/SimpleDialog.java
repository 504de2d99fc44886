/*
 * Builds a small confirmation dialog entirely in code: a rounded white vertical panel with an
 * optional close row, a message, a divider and a confirm button. Callers set the text through the
 * chainable setMsg and setConfirmText and then call show. show opens the AlertDialog, swaps in
 * this panel and sizes the window. A tap on confirm only calls the listener and does not close the
 * dialog, so the caller closes it with dismissDialog. The prod field lets the caller attach the
 * clicked product and read it back inside onConfirm.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;

public class SimpleDialog {

	private Context mContext;
	private AlertDialog alertDialog;
	private LinearLayout linearLayout;
	private TextView msg;
	private TextView confirm;
	private OnConfirmListener confirmListener;
	private RelativeLayout rl_cancle;
	private View cancle;
	/**
	 * Holds the product the dialog refers to; the dialog never reads it, it only carries it for
	 * the caller.
	 */
	private BrandProd prod;//标记点击的商品
	
	public void setProd(BrandProd prod) {
		this.prod = prod;
	}
	
	public BrandProd getProd() {
		return prod;
	}
	
	/**
	 * 点击确认按钮的接口
	 */
	public interface OnConfirmListener{
		public void onConfirm();
	}
	

	/**
	 * The listener is called without a null check when confirm is tapped, so it must not be null.
	 */
	public SimpleDialog(Context context,OnConfirmListener confirmListener){
		this.confirmListener = confirmListener;
		mContext = context;
		init();
	}
	
	/**
	 * 初始化视图
	 */
	private void init() {
		// Created here but not shown; the panel is only attached in show().
		alertDialog = new AlertDialog.Builder(mContext).create();
		linearLayout = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		// This plain colour is later replaced by the rounded drawable set at the end of init.
		linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		
		int size = CommonUtil.dip2px(mContext, 20);
		
		//取消的view
		rl_cancle = new RelativeLayout(mContext);
		// The close row is 40dp tall. It holds a 20dp close icon that sits 12dp from the right
		// edge and is centred vertically.
		LinearLayout.LayoutParams rlCancleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 40));
		rl_cancle.setLayoutParams(rlCancleLp);
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(size, size);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlLp.rightMargin = CommonUtil.dip2px(mContext, 12);
		cancle = new View(mContext);
		cancle.setBackgroundResource(R.drawable.store_web_cross);
		cancle.setLayoutParams(rlLp);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only dismisses the dialog; the confirm listener is not called.
				alertDialog.dismiss();
			}
		});
		
		// A 1dp grey divider pinned to the bottom of the close row.
		View lineView = new View(mContext);
		RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 1));
		lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.parseColor("#cbcbcb"));
		
		rl_cancle.addView(cancle);
		rl_cancle.addView(lineView);

		
		//设置是否显示取消的消息框
		setRlCancleVisible(false);
		
		msg = new TextView(mContext);
		LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = CommonUtil.dip2px(mContext,15);
		msgLp.setMargins(margin, margin, margin, margin);
		msg.setLayoutParams(msgLp);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		msg.setTextColor(Color.parseColor("#333333"));
		msg.setGravity(Gravity.CENTER);
		
		View lineView2 = new View(mContext);
		LinearLayout.LayoutParams lineViewLp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 1));
		lineView2.setLayoutParams(lineViewLp2);
		lineView2.setBackgroundColor(Color.parseColor("#cbcbcb"));
        
        
		confirm = new TextView(mContext);
		LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int pading = CommonUtil.dip2px(mContext, 10);
		confirm.setPadding(pading, pading, pading, pading);
		confirm.setLayoutParams(confirmLp);
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		confirm.setTextColor(Color.parseColor("#0074FF"));
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确定");
		// Confirm fills the width with 10dp padding and hands control to the listener.
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击确定按钮监听
				confirmListener.onConfirm();
			}
		});
		
		// The order of these calls sets the top-to-bottom order: close row, message, divider,
		// confirm.
		linearLayout.addView(rl_cancle);
		linearLayout.addView(msg);
		linearLayout.addView(lineView2);
		linearLayout.addView(confirm);
		
		GradientDrawable gd3 = new GradientDrawable();
		gd3.setColor(Color.parseColor("#ffffff"));
		gd3.setCornerRadius(CommonUtil.dip2px(mContext, 8));
		linearLayout.setBackgroundDrawable(gd3);
	}
	
	/**
	 * 设置是否显示取消的消息框
	 */
	public void setRlCancleVisible(boolean isVisible){
		// GONE rather than INVISIBLE, so the message moves up to the top when the row is hidden.
		rl_cancle.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 设置提示消息内容,返回对象本身
	 */
	public SimpleDialog setMsg(String str){
		// Returns this so that setMsg and setConfirmText can be chained before show().
		msg.setText(str);
		return this;
	}
	
	/**
	 * 设置确认按钮的内容
	 */
	public SimpleDialog setConfirmText(String str){
		confirm.setText(str);
		return this;
	}
	
	/**
	 * Exposes the confirm view so callers can restyle it beyond setConfirmText.
	 */
	public TextView getConfirmView(){
		return confirm;
	}
	
	public TextView getMsgView(){
		return msg;
	}
	
	/**
	 * setContentView is called after show() because AlertDialog installs its own layout when first
	 * shown, which would overwrite content set earlier.
	 */
	public void show(){
		alertDialog.show();
		//Window对象，指整个界面。getAttributes()设置了新的属性
		alertDialog.setContentView(linearLayout);
		
		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
		// The window takes four fifths of the screen width, e.g. 1080 px gives 864 px; the height
		// wraps the panel.
		params.width = ScreenUtils.getScreenWidth(mContext) * 4 / 5;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.dimAmount = 0.5f;
		alertDialog.getWindow().setAttributes(params);
		
	}
	
	/**
	 * 销毁Dialog
	 */
	public void dismissDialog() {
		// Dismisses without calling the listener; a later show() can reopen the same panel.
		alertDialog.dismiss();
	}
}
