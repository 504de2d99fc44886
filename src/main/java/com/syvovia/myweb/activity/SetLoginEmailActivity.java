/*
 * Binds a mobile number to a login using an SMS code, and optionally an image captcha. On start it
 * asks the server whether a captcha is needed (getVerifyCodeState), which decides whether the
 * captcha row shows and whether its fields are sent. The inner button requests the SMS code
 * (getCodeFromServer) and starts a countdown that the handler drives through runnable and time.
 * The main button posts the number and code (begin); on success it saves the user, broadcasts
 * FINISH_LOGINACTIVITY_ACTION and leaves. isShowVerifyCode, dt and time are shared by these paths,
 * and resetInnerButton is the common way to stop the countdown.
 */
package com.syvovia.myweb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLoginEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 关闭LoginActivity 时要发送的Action
	 */
	public static String FINISH_LOGINACTIVITY_ACTION = "FINISH_LOGINACTIVITY_ACTION";
	private EditText account;
	private View button;
	private View bindAccount;
	private View progressbar_loading;
	private TextView title;
	private SimpleDialog simpleDialog;
	private EditText innerEditText;
	private TextView innerButton;
	private EditText codeEditText;
	private ImageView codeImg;
	private View ll_code;
	/**
	 * 是否显示验证码
	 */
	private boolean isShowVerifyCode;
	/**
	 * Timestamp appended to the captcha image URL and sent as "dt" with the typed captcha, so it
	 * must change only when a new image is loaded.
	 */
	private long dt;
	/**
	 * Countdown seconds. The runnable decrements before showing it, so a value of 60 first
	 * displays 59.
	 */
	private int time = 60;
	/**
	 * Read from the launch intent, then forwarded to BindAccountActivity and submitted in begin().
	 */
	private String fromsite;
	private String openid;

	@Override
	protected void initView() {
		setContentView(R.layout.set_login_email);
		fromsite = getIntent().getStringExtra("fromsite");
		openid =getIntent().getStringExtra("openid");
		/**
		 * 注册onBroadCast
		 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FINISH_LOGINACTIVITY_ACTION);
		// Stays registered until onDestroy. begin() sends this same action on success, so every
		// registered instance, this one included, finishes.
		registerReceiver(myReceiver, intentFilter);
		requestParams = new HashMap<String, String>();
		title = (TextView) findViewById(R.id.title);
		account = (EditText) findViewById(R.id.account_input);
		button = findViewById(R.id.button);
		bindAccount = findViewById(R.id.bindAccount);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		ll_code = findViewById(R.id.ll_code);
		innerEditText = (EditText) findViewById(R.id.innerEditText);
		innerButton = (TextView) findViewById(R.id.innerButton);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		codeImg = (ImageView) findViewById(R.id.codeImg);
		
		// The dialog's confirm only dismisses it; callers set the message before each show().
		simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				simpleDialog.dismissDialog();
			}
		});
		// The request is asynchronous, and isShowVerifyCode stays false until it answers, so until
		// then the submit button needs only the number and the SMS code.
		getVerifyCodeState();
		// 给验证码部分的两个控件加背景
		setBackground(codeEditText, "#cccccc");
		setBackground(innerEditText, "#cccccc");
		setListener();
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		button.setOnClickListener(this);
		bindAccount.setOnClickListener(this);
		innerButton.setOnClickListener(this);
		codeImg.setOnClickListener(this);
		innerEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 设置确定按钮是否可以点击
	 */
	private void setButtonEnable() {
		// Called by all three text watchers. The button needs a non-blank trimmed number and SMS
		// code, plus the captcha text when the captcha row is shown.
		if (isShowVerifyCode) {
			if (getEdittextContent(account).length() > 0 && getEdittextContent(innerEditText).length() > 0 && getEdittextContent(codeEditText).length() > 0) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}
		} else {
			if (getEdittextContent(account).length() > 0 && getEdittextContent(innerEditText).length() > 0) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}
		}
	}

	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.login_email_title));
		title.setTextColor(Color.parseColor("#333333"));
	}

	/**
	 * 设置带圆角和边框控件的背景
	 * 
	 * @param view
	 *            要加背景的控件
	 * @param frameColor
	 *            边框颜色
	 */
	private void setBackground(View view, String frameColor) {
		// 圆角矩形
		int radius = CommonUtil.dip2px(this, 5);
		// 填充色 白色
		int color = Color.parseColor("#ffffff");

		// 创建shape
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		// 描边
		drawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor(frameColor));
		view.setBackgroundDrawable(drawable);
	}

	private String getEdittextContent(EditText editText) {
		return editText.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bindAccount:
				Intent i = new Intent(SetLoginEmailActivity.this, BindAccountActivity.class);
				i.putExtra("fromsite", fromsite);
				i.putExtra("sign", getIntent().getStringExtra("sign"));
				i.putExtra("openid", openid);
				i.putExtra("nick", getIntent().getStringExtra("nick"));
				startActivity(i);
				break;
			case R.id.button:
				// The only check on the number is its trimmed length. "13800000000" passes, and
				// any 11 characters would pass too.
				if (getEdittextContent(account).length() != 11) {
					simpleDialog.setMsg("手机号格式错误~").show();
					return;
				}
				if (!CommonUtil.isNetworkAvailable(this)) {
					T.showShortNetError(this);
				} else {
					progressbar_loading.setVisibility(View.VISIBLE);
					begin();
				}
				// Runs whenever the length check passes, even with no network, so the SMS
				// countdown stops and the inner button is usable again.
				resetInnerButton();
				break;
			case R.id.codeImg:
				// A fresh timestamp makes the URL different, so the loader fetches a new image,
				// and dt is kept in step with that image.
				dt = System.currentTimeMillis();
				ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL + dt, codeImg);
				break;
			case R.id.innerButton:
				if (!CommonUtil.isNetworkAvailable(this)) {
					T.showShortNetError(context);
					return;
				}
				if (isShowVerifyCode && getEdittextContent(codeEditText).length() == 0) {
					T.showShort(context, "请先输入图片验证码");
					return;
				}
				// The counter is restored before the runnable is posted. The first tick runs right
				// away and shows 59, and each failure path calls resetInnerButton to cancel the
				// ticks.
				time = 60;
				getCodeFromServer();
				innerButton.setEnabled(false);
				innerButton.setTextColor(getResources().getColor(R.color.white));
				handler.post(runnable);
				break;

		}

	}

	/**
	 * 获取验证码状态
	 */
	private void getVerifyCodeState() {
		StringRequest getVerifyCodeStateRequest = new StringRequest(Request.Method.GET, CommonUtil.getGetUrl("getVerifyCode.do", null),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only the string "1" under "result" turns the captcha on. A missing
							// key or any other value hides it, while a parse error or a network
							// error leaves the previous state.
							if (jsonObject.has("result") && jsonObject.getString("result").equals("1")) {
								isShowVerifyCode = true;
								ll_code.setVisibility(View.VISIBLE);
								dt = System.currentTimeMillis();
								ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL + dt, codeImg);
							} else {
								isShowVerifyCode = false;
								ll_code.setVisibility(View.GONE);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(getVerifyCodeStateRequest);
	}

	/**
	 * 请求验证码
	 */
	private void getCodeFromServer() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", getEdittextContent(account));
		map.put("functionName", "mobileregistersmscode");
		// Captcha fields are added only when the row is shown, and dt is the long from the last
		// image load.
		if (isShowVerifyCode) {
			map.put("checkMark", codeEditText.getText().toString().trim());
			map.put("dt", dt);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, CommonUtil.getGetUrl("getSafeCodeForRegist.do", map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// "1" means the SMS was requested. Any other value is shown as the
							// message. A network error resets the countdown.
							if (!result.equals("1")) {
								// When the server's message asks for the image captcha, the state
								// is fetched again, which shows the row and loads a new image.
								if (result.contains("输入图片验证码")) {
									getVerifyCodeState();
								}
								simpleDialog.setMsg(result).show();
								resetInnerButton();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						resetInnerButton();
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * 提交验证码
	 */
	private void begin() {
		button.setEnabled(false);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonUtil.getPostUrl("saveUsersetting.do"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// The success path saves credentials and binds the device before
							// broadcasting, and only then navigates and finishes this activity.
							if (result.equals("success")) {
								if ("taobao".equals(fromsite)) {
									AppApplication.authenflag = "0";
								}
								SPUtils.remove(context, "redeemcode");
									String uid = jsonObject.getString("uid");
									String safe = jsonObject.getString("safe");
									CommonUtil.saveUserInfo(context, uid, "", safe);
									CommonUtil.bindEquipment(context, mQueue, uid, CommonUtil.getCode(safe), true);
								// 关闭相关登录的activity
								Intent intent = new Intent();
								intent.setAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
								sendBroadcast(intent);
								CommonUtil.gotoAction(context);
								finish();
							} else {
								T.showShort(context, result);
								button.setEnabled(true);
							}
						} catch (JSONException e) {
							// A malformed reply re-enables the button. The finally block hides the
							// spinner for every response that reaches this listener.
							button.setEnabled(true);
						} finally {
							CommonUtil.hideView(progressbar_loading);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						CommonUtil.hideView(progressbar_loading);
						button.setEnabled(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the body, so the field values are read at send
				// time, not when begin() runs.
				Map<String, String> map = new HashMap<String, String>();
				map.put("a", "2");
				map.put("mobile", account.getText().toString().trim());
				map.put("calltype", "apk");
				map.put("sign",getIntent().getStringExtra("sign"));
				map.put("fromsite", getIntent().getStringExtra("fromsite"));
				map.put("nick",getIntent().getStringExtra("nick"));
				map.put("mobileregtype", "typmobile");
				map.put("checkCode", innerEditText.getText().toString().trim());
				map.put("fname", "mobileregistersmscode");
				map.put("openid", openid);
				map.putAll(CommonUtil.commonMapParams(context));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Created during construction on the main thread, so the runnable's view updates run there.
	 */
	Handler handler = new Handler();
	// 计数器
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The counter decrements first. Starting from 60 it shows 59 down to 0, then at -1
			// restores the button, about 60 seconds after the first tick.
			time--;
			if (time < 0) {
				innerButton.setEnabled(true);
				innerButton.setText("获取验证码");
				innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
			} else {
				innerButton.setText("重新发送(" + time + ")");
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 接收广播 关闭当前页面
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private void resetInnerButton() {
		// Pending ticks are removed first so a queued run cannot overwrite the restored label.
		handler.removeCallbacks(runnable);
		innerButton.setEnabled(true);
		innerButton.setText("获取验证码");
		innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
		time = 60;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only hides the spinner and consumes the event; the request keeps
			// running and the button stays disabled until its response arrives.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(myReceiver);
		// Stops pending ticks so the runnable cannot touch views after the activity is destroyed.
		handler.removeCallbacks(runnable);
	}
}
