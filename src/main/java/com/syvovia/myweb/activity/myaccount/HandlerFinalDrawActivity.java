/*
 * Confirms a cash withdrawal (action 1) or a jfb withdrawal (any other action) by verifying an SMS
 * code. initView reads the account and amount extras and wires listeners, and initData builds a
 * summary of rows and dividers inside ll_info. innerButton asks the server to send a code and
 * starts a 60-second countdown driven by handler and runnable. nextStep submits the entered code
 * with the withdrawal details. getDataFromServer serves both steps, reusing the shared
 * requestParams map and the shared time counter. On a successful submission it opens a success
 * screen, finishes, and sends a broadcast.
 */
package com.syvovia.myweb.activity.myaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerFinalDrawActivity extends BaseActivity {
	private String usercardid;
	private TextView phoneTip;
	private TextView innerButton;
	private EditText innerEditText;
	private View nextStep;
	private int action;
	private String drawnum;
	private String realname;
	private String accountname;
	
	/**
	 * Fee and bonus amounts are read only for cash withdrawals; initData parses them only in that
	 * branch.
	 */
	private String charge;
	private String gift;
	
	private LinearLayout ll_info;
	private ProgressDialog progressDialog;
	//倒计时秒数
	private int time = 60;
	
	/**
	 * Runs on the thread that creates the activity, so the countdown updates innerButton on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Starting at 60, the first run shows 59 and each later run comes one second after the
			// last; after showing 0 the next run reaches -1 and re-enables the button, about 60
			// seconds after the click.
			time--;
			
			if (time < 0) {
				innerButton.setEnabled(true);
				innerButton.setText("获取验证码");
				innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
			}else {
				
				innerButton.setText("重新发送("+time+")");
				
				// Re-posting itself keeps the countdown going; removeCallbacks in resetInnerButton
				// or onDestroy stops the chain.
				handler.postDelayed(this, 1000);
			}
			
		}
	};
	private SimpleDialog simpleDialog;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_myaccount_handlerfinaldraw);
		
		requestParams = new HashMap<String, String>();

		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		phoneTip = (TextView) findViewById(R.id.phoneTip);
		innerButton = (TextView) findViewById(R.id.innerButton);
		nextStep = findViewById(R.id.nextStep);
		innerEditText = (EditText) findViewById(R.id.innerEditText);
		usercardid = getIntent().getStringExtra("usercardid");
		action = getIntent().getIntExtra("action", -1);
		drawnum = getIntent().getStringExtra("drawnum");
		realname = getIntent().getStringExtra("realname");
		accountname = getIntent().getStringExtra("accountname");
		
		String title ;
		if (action == 1) {
			charge = getIntent().getStringExtra("charge");
			gift = getIntent().getStringExtra("gift");
			title = "提现";
		}else {
			title = "提取集分宝";
		}
		
		setBackground(innerEditText, "#cccccc");
		
		((TextView)findViewById(R.id.title)).setText(title);
		
		setListener();
	}
	
	private void resetInnerButton() {
		// Cancels any pending tick before restoring the button, so a stale run cannot overwrite
		// the reset text or keep counting.
		handler.removeCallbacks(runnable);
		innerButton.setEnabled(true);
		innerButton.setText("获取验证码");
		innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
		time = 60;
	}
	
	private void setListener() {
		innerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtil.isNetworkAvailable(context)){
					T.showShortNetError(context);
					return;
				}
				// Resets the counter before starting so a second request after the countdown ends
				// begins again from 60.
				time = 60;
				getDataFromServer("getSafeCode.do");
				innerButton.setEnabled(false);
				innerButton.setTextColor(getResources().getColor(R.color.white));
				// post rather than postDelayed, so the first decrement and label change happen
				// right away.
				handler.post(runnable);
				
			}
		});
		
		nextStep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is created lazily and reused. A click while it is still showing does
				// not submit again; it only resets the code button.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("请稍候");
					//是否可以用back取消
					progressDialog.setCancelable(true);
					//是否可以用手指取消
					progressDialog.setCanceledOnTouchOutside(false);
				}else{
					if(progressDialog.isShowing()){
						resetInnerButton();
						return;
					}
				}
				
				progressDialog.show();
				getDataFromServer(action == 1?"applyCash.do":"applyJfb.do");
				//重置内部的控件
				resetInnerButton();
			}
		});
		
		//监听验证码的输入
		innerEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Submission is allowed only when the trimmed code is non-empty, so input made
				// only of spaces keeps nextStep disabled.
				String authCode = innerEditText.getText().toString().trim();
				if (authCode.length()>0) {
					nextStep.setEnabled(true);
				}else {
					nextStep.setEnabled(false);
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		
		phoneTip.setText("您已绑定手机："+AppApplication.userInfo.mobile);
		innerButton.setText("获取验证码");
		
		
		GradientDrawable drawable = new GradientDrawable();
    	drawable.setCornerRadius(CommonUtil.dip2px(this, 5));
	    //前面一个是边线的宽度，后面一个是边线的颜色
    	drawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#999999"));
    	drawable.setColor(Color.WHITE);
    	
    	ll_info.setBackgroundDrawable(drawable);
		
    	if (action == 1) {
    		addTextview("提现账户      "+accountname, 4);
    		addLine();
    		addTextview("提现金额      "+drawnum+" 元", 4);
    		addLine();
    		addTextview("提现红包      "+gift+" 元", 4);
    		addLine();
    		addTextview("手续费      "+charge+" 元", 3);
    		addLine();
    		// Expected arrival = amount + bonus - fee; for drawnum "100", gift "5" and charge "2"
    		// this shows 103.00. All three must be numeric text, since parseDouble throws on null
    		// or non-numeric input.
    		double arrival = Double.parseDouble(drawnum)+Double.parseDouble(gift)-Double.parseDouble(charge);
    		addTextview("预计到账      "+String.format("%.2f", arrival)+" 元", 4);
    		
		}else {
			addTextview("支付宝账户      "+accountname, 5);
			addLine();
			addTextview("真实姓名      "+realname, 4);
			addLine();
			addTextview("集分宝个数      "+drawnum+"个", 5);
		}
	}
	
	/**
	 * 给布局添加一个分割线
	 */
	private void addLine() {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, CommonUtil.dip2px(this, 1));
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.parseColor("#999999"));
		ll_info.addView(view);
	}
	
	/**
	 * 给布局添加一个TextView
	 * @param content
	 * @param index 有索引的文字改变颜色
	 */
	private void addTextview(String content,int index) {
		TextView view = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
		int dip2px = CommonUtil.dip2px(this, 12);
		view.setPadding(dip2px, dip2px, dip2px, dip2px);
		
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setTextColor(Color.parseColor("#333333"));
		//为文字部分改变颜色
		SpannableString spannableString = new SpannableString(content);
		ForegroundColorSpan spannable = new ForegroundColorSpan(Color.parseColor("#ff8201"));
		spannableString.setSpan(spannable, index, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		view.setText(spannableString);
		ll_info.addView(view);
	}
	
	/**
	 * Gives the view a white fill, 5 dp rounded corners and a 1 dp border in the given color.
	 */
	private void setBackground(View view ,String color) {
		int dip2px = CommonUtil.dip2px(this, 5);
		
		int fillColor = Color.parseColor("#ffffff");//内部填充颜色
	    int strokeColor = Color.parseColor(color);//边框颜色
	    
    	GradientDrawable gd = new GradientDrawable();//创建drawable
    	gd.setColor(fillColor);
    	gd.setCornerRadius(dip2px);
    	//前面一个是边线的宽度，后面一个是边线的颜色
    	gd.setStroke(CommonUtil.dip2px(this, 1), strokeColor);
    	
    	view.setBackgroundDrawable(gd);
		
	}
	
	/**
	 * methodName picks the step: "getSafeCode.do" requests a code, and "applyCash.do" or
	 * "applyJfb.do" submits the withdrawal.
	 */
	private void getDataFromServer(final String methodName) {
		if (!CommonUtil.isNetworkAvailable(context)) {

			T.showShortNetError(context);
			hideProgressDialog();
			return;
		}
		// Disabled while the request is in flight; each response path below decides whether to
		// enable it again.
		nextStep.setEnabled(false);
		// requestParams is shared between calls, so it is cleared first to drop keys such as
		// checkCode or dmoney left over from an earlier request.
		requestParams.clear();

		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		if ("getSafeCode.do".equals(methodName)) {
			
			// The code request names the same function the later submission uses, cash or jfb,
			// according to action.
			requestParams.put("functionName", action == 1 ?"applycashmobile":"applyjfbmobile");
			
		}else {
			//判断是提现还是提现集分宝
			
			requestParams.put("calltype", "apk");
			requestParams.put("usercardid", usercardid);
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
			
			if (action == 1) {
				requestParams.put("functionName", "applycashmobile");
				requestParams.put("dmoney", drawnum);
			}else {
				requestParams.put("functionName", "applyjfbmobile");
				requestParams.put("jfb", drawnum);
			}
			
		}
		
		// Sent as GET, with every parameter encoded into the URL built by getGetUrl.
		StringRequest mStringRequest = new StringRequest(Request.Method.GET,
				CommonUtil.getGetUrl(methodName, requestParams),

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing so the dialog closes on every successful HTTP
						// response, including error results and unparseable bodies.
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("result")) {

								if (jsonObject.getString("result").equals("success")) {
									
									if ("getSafeCode.do".equals(methodName)) {
										// The code was sent; the user still has to submit it.
										nextStep.setEnabled(innerEditText.getText().toString().trim().length() > 0);
										return;
									}
									
									AppApplication.clickMyItem = true;
									String tip = jsonObject.getString("data");
									
									Intent intent = new Intent(context, BindPhoneOrNameSuccessActivity.class);
									if (action == 1) {
										//提现时要把操作结果带上
										tip += "\n"+jsonObject.getString("msg");
									}
									intent.putExtra("tip", tip);
									String title = action == 1 ?"提现":"集分宝提取";
									intent.putExtra("layout_title", title);									
									startActivity(intent);
									// The success screen is started before finish, and the
									// broadcast is sent after it.
									finish();

									//发广播
									Intent intent2 = new Intent();
									intent2.setAction(DrawCashBeikeJfbActivity.CLOSE_BRAWCASHBEIKEJFB);
									// Receivers registered for the close action defined on
									// DrawCashBeikeJfbActivity get this intent with msg
									// "bindPhoneSuccess".
									intent2.putExtra("msg", "bindPhoneSuccess");
									// 发送一条默认的广播
									sendBroadcast(intent2);

								} else {
									
									// An error is shown only when data is present and non-empty:
									// as a toast for the code request, or in a reused confirm
									// dialog for a submission.
									if(jsonObject.has("data") && jsonObject.getString("data").length() > 0){
										String errorTip = jsonObject.getString("data");
										if (methodName.equals("getSafeCode.do")) {
											T.showShort(context, errorTip);
										} else {
											//提交申请报错
											
											if (simpleDialog == null) {

												simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
													
													@Override
													public void onConfirm() {
														simpleDialog.dismissDialog();
													}
												});	
											}
											simpleDialog.setMsg(errorTip).show();
										}
									}
									// Every failed result re-enables submission, whether or not a
									// message was shown.
									nextStep.setEnabled(true);
								}
							}

						} catch (JSONException e) {
							nextStep.setEnabled(true);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						nextStep.setEnabled(true);
						hideProgressDialog();
					}
				});
		mQueue.add(mStringRequest);
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so no pending tick runs against this activity's views after it is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
}
