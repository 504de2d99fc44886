/*
 * A phone-or-email sign-up screen. Phone mode needs an SMS code, requested through innerButton,
 * which then counts down for 60 seconds; that request may also need an image captcha, and whether
 * it does is asked from the server at startup. Text watchers, the agree checkbox and the tab
 * clicks keep the submit button enabled only when the fields the current mode needs are filled.
 * Submitting checks the email format and the password length, then POSTs a form built at send
 * time. On success it saves the login, binds the device, broadcasts a finish action and routes by
 * the "from" extra; handler, runnable and time are shared by the countdown code, and dt is shared
 * by the captcha image and the SMS request.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择去注册界面  非h5中
 * 
 * @see BaseActivity
 */
public class RegisterActivity2 extends BaseActivity implements OnClickListener {
	/** 页面的标题 */
	private TextView title;
	/** 开始输入手机号或者邮箱的地方 */
	private EditText editText1;
	/** 开始输入密码的地方 */
	private EditText editText2;
	/** 清除密码按钮 */
	private View canclepwd;
	/** 同意不同意 */
	private CheckBox agree;
	/** 立即注册 */
	private TextView button;
	/** 开始输入图形验证码的地方 */
	private EditText codeEditText;

	/** 同意协议的勾选图标 */
	private ImageView img;
	/** 图片验证码 */
	private ImageView codeImg;
	/** 请求图片验证码时的时间戳 */
	private long dt;
	/** progressBar */
	private View progressbar_loading;

	/** 去登录---切换界面 */
	private TextView tologin;

	/** 联系客服 */
	private TextView contact;

	/** 来源页面 */
	private String from;
	/** 用户协议 */
	private TextView protocol;
	/** 短信验证码输入框 */
	private EditText innerEditText;
	/** 获取验证码的按钮 */
	private TextView  innerButton;
	/** 手机选项下划线 */
	private View rb_phone_line;
	/** 邮箱选项下划线 */
	private View rb_email_line;
	/** 手机注册选项 */
	private View rb_phone;
	/** 邮箱注册选项 */
	private View rb_email;
	/** 手机特有的button 验证码获取 */
	private View ll_button;
	/** 注册时候的验证码节点 */
	private View ll_code;
	/**  密码 */
	private View ll_pwd;
	/** 手机状态 */
	private boolean  phoneFlag;
	/** 邮箱状态 */
	private boolean  emailFlag;
	/** 兑换码 */
	private String  redeemCode;
	
	/** 重新发送验证码的倒计时秒数 */
	private int time = 60;

	/**
	 * Posts the countdown runnable on the thread that creates the activity, so the runnable may
	 * touch innerButton directly.
	 */
	Handler handler = new Handler();

	/**
	 * One tick per second: it decrements before it checks. After time is set to 60 and the
	 * runnable is posted, the first run shows 59 and the run after 0 sets -1 and re-enables the
	 * button, which is about 60 seconds later. Only resetInnerButton and onDestroy stop it early.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			time--;
			if (time < 0) {
				innerButton.setEnabled(true);
				innerButton.setText("获取验证码");
				innerButton.setTextColor(getResources().getColor(
						R.color.my_withdraw_bg));
			} else {
				innerButton.setText("重新发送("+time+")");
				handler.postDelayed(this, 1000);
			}
		}
	};
	private SimpleDialog simpleDialog;
	private CheckBox seepwd;
	/**
	 * Set only by the getVerifyCodeState response; it stays false if that request fails. It
	 * decides whether the SMS request and the enable check need codeEditText.
	 */
	private boolean isShowVerifyCode;//是否显示图片验证码

	@Override
	protected void initView() {
		setContentView(R.layout.register2);
		// Read here but not used by the form; registerOrLogin takes the redeem code from SPUtils
		// under "redeemcode" instead.
		redeemCode = getIntent().getStringExtra("redeemCode");
		requestParams = new HashMap<>();

		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		seepwd = (CheckBox) findViewById(R.id.seepwd);
		canclepwd = findViewById(R.id.canclepwd);
		button = (TextView) findViewById(R.id.button);
		agree = (CheckBox) findViewById(R.id.agree);
		protocol = (TextView) findViewById(R.id.protocol);
		contact = (TextView) findViewById(R.id.contact);
		title = (TextView) findViewById(R.id.title);
		img = (ImageView) findViewById(R.id.img);
		codeImg=(ImageView) findViewById(R.id.codeImg);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		tologin=(TextView) findViewById(R.id.tologin);
		innerEditText=(EditText) findViewById(R.id.innerEditText);
		innerButton=(TextView) findViewById(R.id.innerButton);
		rb_phone_line=findViewById(R.id.rb_phone_line);
		rb_email_line=findViewById(R.id.rb_email_line);
		rb_phone=findViewById(R.id.rb_phone);
		rb_email=findViewById(R.id.rb_email);
		
		ll_button=findViewById(R.id.ll_button);
		ll_code=findViewById(R.id.ll_code);
		ll_pwd=findViewById(R.id.ll_pwd);
		
		contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		contact.setTextColor(getResources().getColor(R.color.register_login_text3));
		
		from = getIntent().getStringExtra("from");
		
		// ll_pwd gets the border rather than editText2, so the password row's border also encloses
		// the show and clear controls placed in it.
		setBackground(editText1, "#cccccc");
		setBackground(ll_pwd, "#cccccc");
		setBackground(innerEditText, "#cccccc");
		setBackground(codeEditText, "#cccccc");

		// Listeners must be attached before the default tab is selected, because the selection
		// inside setListener clears the fields and relies on the watchers firing.
		setListener();
		
		// Runs last; until its response arrives the captcha row keeps its layout visibility and
		// isShowVerifyCode is false.
		getVerifyCodeState();
	}

	private void setListener() {
		contact.setOnClickListener(this);
		tologin.setOnClickListener(this);
		canclepwd.setOnClickListener(this);
		protocol.setOnClickListener(this);
		button.setOnClickListener(this);
		img.setOnClickListener(this);
		innerButton.setOnClickListener(this);
		codeImg.setOnClickListener(this);
		
		// 观测改变
		editText1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeButtonEnabled();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changeButtonEnabled();
				// Shows the clear-password control only while the password has characters; a space
				// alone still counts, because s is not trimmed here.
				if (s.length() == 0){
					canclepwd.setVisibility(View.GONE);
				} else {
					canclepwd.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		innerEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeButtonEnabled();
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
				changeButtonEnabled();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 清除密码框
		canclepwd.setOnClickListener(this);
		seepwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editText2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor back to the end of the password after the transformation is
				// swapped.
				editText2.setSelection(editText2.getText().toString().length());
			}
		});
		// 同意协议
		agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only turns the button on when account and password are already filled, and in
				// phone mode it checks the SMS code but not the captcha field. If account or
				// password is empty, the button state is left unchanged.
				if(isChecked){
					img.setImageResource(R.drawable.register_agreement_checked);
					if (getEdittextContent(editText1).length() > 0
							&& getEdittextContent(editText2).length() > 0){
						if(phoneFlag){
							if(getEdittextContent(innerEditText).length() > 0){
								button.setEnabled(true);
							} else {
								button.setEnabled(false);
							}
						} else {
							button.setEnabled(true);
						}
					}
				} else {
					img.setImageResource(R.drawable.register_agreement_unchecked);
					button.setEnabled(false);
				}
			}
		});
		
		// Checked before the phone tab is selected, so the tab handler sees the agreement
		// accepted. Its enable check still fails because the fields were just cleared.
		agree.setChecked(true);
		rb_phone.setOnClickListener(this);
		rb_email.setOnClickListener(this);
		// Both flags start false, so this click always takes the switch branch and puts the screen
		// into phone mode with empty fields.
		rb_phone.performClick();
	}

	/**
	 * Builds a white rounded rectangle with a 5dp radius and a 1dp stroke. Color.parseColor throws
	 * IllegalArgumentException if the stroke string is not a valid colour.
	 */
	private void setBackground(View target, String StrokeColor) {
		final int roundRadius = CommonUtil.dip2px(this, 5);
		int fillColor = Color.parseColor("#ffffff");
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor(StrokeColor));
		target.setBackgroundDrawable(gd);
	}

	/**
	 * 状态变化
	 */
	private void changeButtonEnabled() {
		// Central enable rule. Account, password and agreement are always needed; phone mode adds
		// the SMS code, plus the captcha when isShowVerifyCode is set. Email mode needs nothing
		// more. For example, in phone mode with the captcha shown, filled account and password,
		// and an empty SMS code, the button is disabled.
		if (getEdittextContent(editText1).length() > 0
				&& getEdittextContent(editText2).length() > 0
				&& agree.isChecked()){
			if(phoneFlag){  //手机
				if(isShowVerifyCode){
					if (getEdittextContent(innerEditText).length() > 0
							&& getEdittextContent(codeEditText).length() > 0) {
						button.setEnabled(true);
					} else {
						button.setEnabled(false);
					}
				} else{
					if (getEdittextContent(innerEditText).length() > 0) {
						button.setEnabled(true);
					} else {
						button.setEnabled(false);
					}
				}
				
			} else {
				button.setEnabled(true);
			}
		} else {
			button.setEnabled(false);
		}
	}
	

	/**
	 * Trimmed text, so input made only of spaces counts as empty in every length check.
	 */
	private String getEdittextContent(EditText editText) {
		return editText.getText().toString().trim();
	}
	

	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.register_title));
		button.setText(getResources().getString(R.string.register_now));
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img:
			agree.toggle();
			break;

		// 立即注册的按钮
		case R.id.button:
			// Email mode only: a format rejected by CommonUtil.isValidEmail opens DialogActivity
			// and stops. Phone numbers get no format check here.
			if(emailFlag && !CommonUtil.isValidEmail(getEdittextContent(editText1))){
				Intent dialogIntent=new Intent(this,DialogActivity.class);
				dialogIntent.putExtra("msg","帐号格式不正确");
				startActivity(dialogIntent);
				return;
			}
			// Length is checked on the trimmed password. "abc12" (5) falls to the dialog, and 6 to
			// 20 characters proceed.
			if (getEdittextContent(editText2).length() >= 6 && getEdittextContent(editText2).length() <= 20) {
				// A result of 0 from isNetworkAvailable is treated as no network.
				if (CommonUtil.isNetworkAvailable(this) == 0) {
					T.showShortNetError(this);
					return;
				}
				progressbar_loading.setVisibility(View.VISIBLE);
				registerOrLogin("saveUsersetting.do");
				// In phone mode a running SMS countdown is stopped once the form is sent.
				if(phoneFlag){
					resetInnerButton();
				}
			} else {
				if(simpleDialog == null){
					simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							simpleDialog.dismissDialog();
						}
					});
				}
				simpleDialog.setMsg("输入的密码不合规范，请输入6-20位的密码").show();
			}
			break;
		case R.id.innerButton:
			if (CommonUtil.isNetworkAvailable(context) == 0) {
				T.showShortNetError(context);
				return;
			}
			// When the captcha is required, no SMS request is sent until something is typed in
			// codeEditText.
			if(isShowVerifyCode && getEdittextContent(codeEditText).length() == 0){
				T.showShort(context, "请先输入图片验证码");
				return;
			}
			// Resetting time before posting makes each tap restart the full 60-second countdown.
			// The button is disabled first, so a second tap can't post a second runnable.
			time=60;
			getCodeFromServer();
			innerButton.setEnabled(false);
			innerButton.setTextColor(getResources().getColor(R.color.white));
			handler.post(runnable);
			break;

		case R.id.codeImg:
			// A new timestamp both defeats image caching and is the dt later sent with checkMark,
			// so the typed code is paired with the last image loaded.
			dt=System.currentTimeMillis();
			ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL+dt, codeImg);
			break;
		case R.id.contact:
			Intent resetPaayIntent=new Intent(this,DialogActivity.class);
			resetPaayIntent.putExtra("msg","拨打客服电话？");
			startActivity(resetPaayIntent);
			break;
		// 删除密码
		case R.id.canclepwd:
			editText2.setText("");
			break;
		case R.id.rb_phone:
			// The input type is set on every tap, but the fields and flags change only when
			// actually switching tabs; a repeat tap keeps the typed text.
			editText1.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!phoneFlag){
				rb_phone_line.setVisibility(View.VISIBLE); 
				rb_email_line.setVisibility(View.INVISIBLE);
				
				ll_button.setVisibility(View.VISIBLE);

				phoneFlag=true;
				emailFlag=false;
				editText1.setHint("请输入手机号");
				editText1.setText("");
				editText2.setText("");
				// Account and password were just emptied, so this condition is false and the
				// button ends disabled.
				if (getEdittextContent(editText1).length() > 0
						&& getEdittextContent(editText2).length() > 0
						&& getEdittextContent(innerEditText).length() > 0
						&& agree.isChecked()){
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
			break;
		case R.id.rb_email:
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
			if(!emailFlag){
				rb_email_line.setVisibility(View.VISIBLE);
				rb_phone_line.setVisibility(View.INVISIBLE);
				// Hides the SMS row and, unlike the phone branch, also clears the SMS code and
				// stops any running countdown.
				ll_button.setVisibility(View.GONE);
				emailFlag=true;
				phoneFlag=false;
				editText1.setHint("请输入您常用的邮箱");
				editText1.setText("");
				editText2.setText("");
				innerEditText.setText("");

				resetInnerButton();
				if (getEdittextContent(editText1).length() > 0
						&& getEdittextContent(editText2).length() > 0
						&& agree.isChecked()){
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
			
			break;
			

		case R.id.protocol:
			startActivity(new Intent(this,
					AuthorizeOrAgreementActivity.class));
			break;
			
		case R.id.tologin:
			 Intent intent=new Intent(this,LoginActivity.class);
			 // Passes the "from" marker on only for this one source, then closes the sign-up
			 // screen so it isn't left beneath the login screen.
			 if(from!=null && from.equals("ReserveForNewActivity")){
				 intent.putExtra("from", "ReserveForNewActivity");
			 }
			 startActivity(intent);
			 finish();	 
		  break;
		}

	}

	/**
	 * Restores the SMS button to its idle state and cancels any pending tick. This is used after a
	 * failed SMS request, a tab switch or a submit.
	 */
	private void resetInnerButton() {
		handler.removeCallbacks(runnable);
		innerButton.setEnabled(true);
		innerButton.setText("获取验证码");
		innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
		time = 60;
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable does not keep rescheduling itself or update views
		// after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	

	/**
	 * 获取图片验证码的状态
	 */
	private void getVerifyCodeState(){
		StringRequest stringRequest = new StringRequest(Method.GET, CommonUtil.getGetUrl("http://m.shop.example/getVerifyCode.do", null), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					// Only a result of exactly "1" shows the captcha row and loads a fresh image
					// with a new dt; any other value hides it. A JSON error or a network error
					// leaves the current state as it is.
					if(jsonObject.has("result") && jsonObject.getString("result").equals("1")){
						isShowVerifyCode = true;
						ll_code.setVisibility(View.VISIBLE);
						
						dt = System.currentTimeMillis();
						ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL+dt, codeImg);
					} else {
						isShowVerifyCode = false;
						ll_code.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * 获取验证码
	 */
	private void getCodeFromServer() {
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("mobile", getEdittextContent(editText1));
		params.put("functionName","mobileregistersmscode");
		// The captcha text and its dt are sent only when the captcha is required. dt goes in as a
		// long, and CommonUtil.getGetUrl formats it.
		if(isShowVerifyCode){
			params.put("checkMark", codeEditText.getText().toString().trim());
			params.put("dt", dt);
		}
	
		
		StringRequest loginRequest = new StringRequest(
				Method.GET, CommonUtil.getGetUrl("getSafeCodeForRegist.do", params), new Listener<String>() {
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("result");
							// "1" means the SMS was sent and the countdown keeps going. Any other
							// result is treated as a readable message: shown in the dialog, with
							// the button reset.
							if(!result.equals("1")){
								// A message asking for the image captcha triggers a fresh state
								// query, so the captcha row appears and the next attempt must
								// include it.
								if (result.contains("输入图片验证码")) {
									getVerifyCodeState();
								} 
								if(simpleDialog == null){
									simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
										@Override
										public void onConfirm() {
											simpleDialog.dismissDialog();
										}
									});
								}
								simpleDialog.setMsg(result).show();
								resetInnerButton();
							} 
						} catch (JSONException e) {
							// A response that doesn't parse leaves the countdown running.
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						resetInnerButton();
						T.showShortNetError(context);
					}
				});
		mQueue.add(loginRequest);
	}

	/**
	 * 注册或者登录
	 * @param methodStr 接口方法名
	 */
	private void registerOrLogin(String methodStr) {

		StringRequest registerRequest = new StringRequest(Method.POST,
				CommonUtil.getPostUrl(methodStr), new Listener<String>() {
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("result");
							// Any result other than "success" is shown as the toast text. The
							// progress bar is hidden in the finally block on every parsed or
							// unparsable response.
							if (result.equals("success")) {
								
								// 清除兑换码
								SPUtils.remove(context, "redeemcode");
	
									T.showShort(context ,"注册成功");
									// A missing uid or safe key throws into the catch block, which
									// shows the network-error toast, after the stored redeem code
									// has already been removed.
									String uid = jsonObject.getString("uid");
									String safe = jsonObject.getString("safe");
									// 保存用户信息
									CommonUtil.saveUserInfo(context, uid,
											getEdittextContent(editText2), safe);
									// 绑定设备
									CommonUtil.bindEquipment(context,mQueue, uid,
											CommonUtil.getCode(safe), true);
									
									Intent loignIntent=new Intent();
									// Broadcast so that a listening login screen can close, since
									// registration has already logged the user in.
									loignIntent.setAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
									sendBroadcast(loignIntent);
	
									// Routes by source: one value closes that screen by broadcast
									// and opens Main, another returns result code 102 to its
									// caller, and anything else goes to CommonUtil.gotoAction.
									if (from != null && from.equals("NewWelfareActivity")) {
										Intent fix=new Intent();
										fix.setAction("finish_newwelfare");
										sendBroadcast(fix);
										Intent intent = new Intent(context, Main.class);
										intent.putExtra("from", "RegisterActivity");
										startActivity(intent);
									} else if(from != null && from.equals("ReserveForNewActivity")){
										setResult(102);
									}else {
										CommonUtil.gotoAction(context);
									}
									finish();
						} else {
								T.showShort(context, result);
							}
						} catch (JSONException e) {
							T.showShortNetError(context);
						} finally{
							CommonUtil.hideView(progressbar_loading);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						CommonUtil.hideView(progressbar_loading);
						T.showShortNetError(context);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the request body, so the values reflect the
				// fields at send time; the local map shadows the requestParams field.
				Map<String, String> requestParams = new HashMap<String, String>();
				if(phoneFlag){
					requestParams.put("mobile", editText1.getText().toString().trim());
					requestParams.put("checkCode", innerEditText.getText().toString().trim());
					requestParams.put("mobileregtype","typmobile");
					requestParams.put("fname","mobileregistersmscode");
				} else {
					requestParams.put("email",getEdittextContent(editText1));
				}
				// The password is sent as the upper-cased output of CommonUtil.md5 on the trimmed
				// text. The raw password is what saveUserInfo stored above.
				requestParams.put("password", CommonUtil.md5(getEdittextContent(editText2)).toUpperCase());
				requestParams.put("attr", "1");
				requestParams.put("calltype", "apk");
				requestParams.put("a", "1");
				requestParams.put("channel", "tencentstore");
				requestParams.put("opsys", "apk");
				requestParams.put("versioncode", CommonUtil.getVersionCode(context)+"");
				
				if(from != null && from.equals("ReserveForNewActivity")){
					requestParams.put("xinrenzero", "xinrenzero");
				}
				//兑换码
				Object left_count = SPUtils.get(context, "redeemcode", "");
				// The cast assumes the stored value is a String; a non-String value under that key
				// would throw ClassCastException.
				if(left_count != null && !((String)left_count).equals("")){
					requestParams.put("redeemCode",(String)left_count);
				} 
				requestParams.put("equipno", CommonUtil.getDeviceId(context));
				
				return requestParams;
			}
		};

		mQueue.add(registerRequest);
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean flagForBack = false;
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// While a request is in flight, Back only hides the spinner and consumes the key. The
			// request is not cancelled, so its listener still runs and may finish the screen.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				flagForBack = true;
				return flagForBack;
			}
			flagForBack = super.onKeyDown(KeyCode, event);
		} else {
			flagForBack = super.onKeyDown(KeyCode, event);
		}
		return flagForBack;
	}
}
