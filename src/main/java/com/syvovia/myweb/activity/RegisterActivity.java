/*
 * Drives the sign-up screen, where the user picks phone or e-mail mode, fills in an account, a
 * password and, for phone, an SMS code, then submits to the server through the inherited Volley
 * queue. Text watchers and the agreement checkbox feed shared checks that keep the submit button
 * enabled only when the current mode's required fields are filled. At start a GET asks whether an
 * image captcha is needed; when it is, the captcha must be filled before an SMS code can be
 * requested. An SMS request starts a one-second countdown on a Handler, which is stopped by a mode
 * switch, a failed request, submission or destroy.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements
		OnClickListener {

	private TextView title;
	private TextView protocol;// 使用协议
	private TextView contact;// 联系客服
	/**
	 * Mirrors the agreement checkbox's state as an image; tapping it toggles the checkbox, whose
	 * listener swaps the picture.
	 */
	private ImageView img;// 同意协议的勾选状态
	private EditText editText1;// 手机号/邮箱
	private EditText editText2;// 密码
	private CheckBox seepwd;
	private TextView button;// 注册

	/**
	 * Caller tag read from the "from" extra; compared with "NewPeopleActivity" and
	 * "NewWelfareActivity" to choose where to go after registering or when switching to login.
	 */
	private String from;
	private String redeemCode;// 推荐码
	private EditText innerEditText;// 验证码
	private TextView innerButton;// 获取验证码
	/**
	 * Set together with phoneFlag in the mode click handlers, so after setup exactly one of the
	 * two is true; both are false only until the phone-mode click at the end of setListener.
	 */
	private boolean emailFlag;
	private View canclepwd;
	private CheckBox agree;
	private View progressbar_loading;
	private TextView tologin;
	private View rb_email;
	private View rb_phone;
	private View rb_email_line;
	private View rb_phone_line;
	private boolean phoneFlag;
	private View ll_button;
	private View ll_code;
	private ImageView codeImg;
	/**
	 * Filled in from the server by getVerifyCodeState; when true the image code becomes an extra
	 * requirement for submit and for requesting an SMS code.
	 */
	private boolean isShowVerifyCode;

	private SimpleDialog simpleDialog;
	/**
	 * Millisecond timestamp appended to the captcha image URL on every load and sent with the
	 * typed captcha, so the SMS request carries the value of the image currently shown.
	 */
	private long dt;

	@Override
	protected void initView() {
		setContentView(R.layout.register2);
		redeemCode = getIntent().getStringExtra("redeemCode");
		requestParams = new HashMap<String, String>();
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
		codeImg = (ImageView) findViewById(R.id.codeImg);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		tologin = (TextView) findViewById(R.id.tologin);
		innerEditText = (EditText) findViewById(R.id.innerEditText);
		innerButton = (TextView) findViewById(R.id.innerButton);
		rb_phone_line = findViewById(R.id.rb_phone_line);

		rb_email_line = findViewById(R.id.rb_email_line);
		rb_phone = findViewById(R.id.rb_phone);
		rb_email = findViewById(R.id.rb_email);
		ll_button = findViewById(R.id.ll_button);
		ll_code = findViewById(R.id.ll_code);
		ll_pwd = findViewById(R.id.ll_pwd);
		contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		contact.setTextColor(getResources().getColor(
				R.color.register_login_text3));

		from = getIntent().getStringExtra("from");
		// Each input gets a white box with 5dp corners and a 1dp grey border.
		setBackground(editText1, "#cccccc");
		setBackground(ll_pwd, "#cccccc");
		setBackground(innerEditText, "#cccccc");
		setBackground(codeEditText, "#cccccc");

		// Listeners are attached before the captcha-state request, and setListener itself ends by
		// switching to phone mode.
		setListener();
		getVerifyCodeState();
	}

	private View ll_pwd;
	private EditText codeEditText;

	private void setListener() {
		contact.setOnClickListener(this);
		tologin.setOnClickListener(this);
		canclepwd.setOnClickListener(this);
		protocol.setOnClickListener(this);
		button.setOnClickListener(this);
		img.setOnClickListener(this);
		innerButton.setOnClickListener(this);
		codeImg.setOnClickListener(this);

		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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

				// The clear-password control appears only while the password field has text.
				if (s.length() == 0) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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
		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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

		canclepwd.setOnClickListener(this);

		seepwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					editText2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());

				}

				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				editText2.setSelection(editText2.getText().toString().length());

			}
		});

		agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Ticking re-enables submit only when account and password are filled and, in
				// phone mode, the SMS code too; unticking always disables it.
				if (isChecked) {
					img.setImageResource(R.drawable.register_agreement_checked);
					if (getEdittextContent(editText1).length() > 0) {
						if (getEdittextContent(editText2).length() > 0) {
							if (phoneFlag) {
								if (getEdittextContent(innerEditText).length() > 0) {
									button.setEnabled(true);
								} else {
									button.setEnabled(false);
								}
							} else {
								button.setEnabled(true);
							}
						}
					}
				} else {
					img.setImageResource(R.drawable.register_agreement_unchecked);
					button.setEnabled(false);
				}
			}
		});


		// Fires the listener above, so the checked image is shown from the start.
		agree.setChecked(true);
		rb_phone.setOnClickListener(this);
		rb_email.setOnClickListener(this);
		// phoneFlag is still false here, so the full phone-mode setup runs; this must come after
		// the click listener is set.
		rb_phone.performClick();

	}

	private void setBackground(View view, String color) {
		int corner = CommonUtil.dip2px(this, 5);
		int fillColor = Color.parseColor("#ffffff");// 填充色

		GradientDrawable drawable = new GradientDrawable();// 创建drawable
		drawable.setColor(fillColor);
		drawable.setCornerRadius(corner);
		drawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor(color));
		view.setBackgroundDrawable(drawable);

	}

	/**
	 * Central enable rule used by every text watcher. Account, password and agreement are always
	 * required; phone mode adds the SMS code and, when isShowVerifyCode, the image code. Example:
	 * phone mode with captcha shown, all filled except the image code, gives a disabled button.
	 */
	private void changeButtonEnabled() {
		if ((getEdittextContent(editText1).length() > 0)
				&& (getEdittextContent(editText2).length() > 0)
				&& agree.isChecked()) {
			if (phoneFlag) {
				if (isShowVerifyCode) {
					if (getEdittextContent(innerEditText).length() > 0&&getEdittextContent(codeEditText).length() > 0) {
						button.setEnabled(true);
					} else {
						button.setEnabled(false);
					}
				} else {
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

	private String getEdittextContent(EditText editText) {
		// Trimmed, so input of only spaces counts as empty everywhere this is used.
		return editText.getText().toString().trim();
	}

	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.register_title));
		button.setText(getResources().getString(R.string.register_now));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact:
				Intent intent = new Intent(this, DialogActivity.class);
				intent.putExtra("msg", "拨打客服电话？");
				startActivity(intent);
				break;
			case R.id.canclepwd:
				editText2.setText("");
				break;
			case R.id.img:
				agree.toggle();
				break;
			case R.id.protocol:
				startActivity(new Intent(this,
						AuthorizeOrAgreementActivity.class));
				break;
			case R.id.button:
				// Address format is checked only in e-mail mode; phone numbers are not
				// format-checked here.
				if (emailFlag) {
					if (!CommonUtil.isValidEmail(getEdittextContent(editText1))) {
						intent = new Intent(this, DialogActivity.class);
						intent.putExtra("msg", "帐号格式不正确");
						startActivity(intent);
						return;
					}
				}

				// Trimmed length must be 6 to 20: a 5-character password opens the dialog, 6 or 20
				// go on to submit.
				int length = getEdittextContent(editText2).length();
				if (length >= 6 && length <= 20) {
					if (CommonUtil.isNetworkAvailable(this)) {
						progressbar_loading.setVisibility(View.VISIBLE);
						registerOrLogin("saveUsersetting.do");
						if (phoneFlag) {
							// Submitting in phone mode stops any running countdown and re-enables
							// the code button.
							resetInnerButton();
						}
					} else {
						T.showShortNetError(RegisterActivity.this);
					}
				} else {
					// Created lazily and reused; getCodeFromServer shares the same instance for
					// its messages.
					if (simpleDialog == null) {
						simpleDialog = new SimpleDialog(context,
								new SimpleDialog.OnConfirmListener() {
									@Override
									public void onConfirm() {
										simpleDialog.dismissDialog();
									}
								});
					}
					simpleDialog.setMsg("输入的密码不合规范，请输入6-20位的密码").show();
				}
				break;
			case R.id.tologin:
				intent = new Intent(this, LoginActivity.class);
				// Only the NewPeopleActivity tag is forwarded to login; finish removes this screen
				// so back does not return to it.
				if (from != null && from.equals("NewPeopleActivity")) {
					intent.putExtra("from", "NewPeopleActivity");
				}
				startActivity(intent);
				finish();
				break;
			case R.id.innerButton:
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					return;
				}
				// When the captcha row is active, an SMS code cannot be requested without an image
				// code.
				if (isShowVerifyCode&&getEdittextContent(codeEditText).length() == 0) {
					T.showShort(context, "请先输入图片验证码");
					return;
				}
				// Countdown starts at 60; the runnable is posted at once, so the button
				// immediately shows 59.
				time = 60;
				getCodeFromServer();
				innerButton.setEnabled(false);

				innerButton.setTextColor(getResources().getColor(R.color.white));
				handler.post(runnable);
				break;
			case R.id.codeImg:
				// A fresh timestamp forces a new image and updates dt, so the next SMS request
				// matches it.
				dt = System.currentTimeMillis();
				ImageUtil.myDefaultImageLoader(
						ConstanValue.IMAGECODE_URL + dt, codeImg);
				break;
			case R.id.rb_phone:
				// Input type is set before the early return, so a repeat tap still reapplies it
				// while leaving fields untouched.
				editText1.setInputType(InputType.TYPE_CLASS_PHONE);
				if (phoneFlag) {
					return;
				}
				rb_phone_line.setVisibility(View.VISIBLE);
				rb_email_line.setVisibility(View.INVISIBLE);
				ll_button.setVisibility(View.VISIBLE);
				phoneFlag = true;
				emailFlag = false;
				editText1.setHint("请输入手机号");
				// Clearing the fields fires the text watchers; the check below then always
				// disables submit because the account was just emptied.
				editText1.setText("");
				editText2.setText("");
				if ((getEdittextContent(editText1).length() > 0)
						&& (getEdittextContent(editText2).length() > 0)
						&& getEdittextContent(innerEditText).length() > 0
						&& agree.isChecked()) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
				break;
			case R.id.rb_email:
				editText1.setInputType(InputType.TYPE_CLASS_TEXT);
				if (emailFlag) {
					return;
				}
				rb_email_line.setVisibility(View.VISIBLE);
				rb_phone_line.setVisibility(View.INVISIBLE);
				// E-mail mode hides the SMS row, clears any typed code and stops the countdown so
				// it restarts cleanly when phone mode is chosen again.
				ll_button.setVisibility(View.GONE);
				emailFlag = true;
				phoneFlag = false;
				editText1.setHint("请输入您常用的邮箱");
				editText1.setText("");
				editText2.setText("");
				innerEditText.setText("");

				resetInnerButton();
				if ((getEdittextContent(editText1).length() > 0)
						&& (getEdittextContent(editText2).length() > 0)
						&& agree.isChecked()) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}

				break;

		}
	}

	/**
	 * Stops the pending countdown tick and restores the button to its idle text and colour, ready
	 * for a new request.
	 */
	private void resetInnerButton() {
		handler.removeCallbacks(runnable);
		innerButton.setEnabled(true);
		innerButton.setText("获取验证码");
		innerButton.setTextColor(getResources().getColor(R.color.my_withdraw_bg));
		time = 60;
	}

	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick decrements first: from 60 it shows 59 down to 0, one second apart; the
			// tick after 0 reaches -1, stops reposting and re-enables the button, about 60 seconds
			// in all.
			time--;
			if (time < 0) {
				innerButton.setEnabled(true);
				innerButton.setText("获取验证码");
				innerButton.setTextColor(getResources().getColor(
						R.color.my_withdraw_bg));
			} else {
				innerButton.setText("重新发送(" + time + ")");
				handler.postDelayed(this, 1000);
			}

		}
	};
	private int time = 60;

	/**
	 * 查询是否需要输入验证码
	 */
	private void getVerifyCodeState() {

		StringRequest request = new StringRequest(
				Request.Method.GET,
				CommonUtil.getGetUrl(
						"getVerifyCode.do", null),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A result of "1" shows the captcha row and loads its image; any other
							// result hides it. Parse and network errors leave the row as it was.
							if (jsonObject.has("result")
									&& jsonObject.getString("result")
									.equals("1")) {
								isShowVerifyCode = true;
								ll_code.setVisibility(View.VISIBLE);
								dt = System.currentTimeMillis();
								ImageUtil.myDefaultImageLoader(
										ConstanValue.IMAGECODE_URL + dt,
										codeImg);
							} else {// 不需要输入验证码
								isShowVerifyCode = false;
								ll_code.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
		mQueue.add(request);

	}


	/**
	 * 获取验证码
	 */
	private void getCodeFromServer() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Mobile number and a fixed function name are always sent; captcha text and dt are added
		// only when the captcha is required.
		map.put("mobile", getEdittextContent(editText1));
		map.put("functionName", "mobileregistersmscode");
		if (isShowVerifyCode) {
			map.put("checkMark", codeEditText.getText().toString().trim());
			map.put("dt", dt);
		}

		StringRequest request = new StringRequest(Request.Method.GET,
				CommonUtil.getGetUrl("getSafeCodeForRegist.do", map),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// A result of "1" leaves the countdown running; anything else is shown
							// to the user as a message and the button is reset.
							if (!result.equals("1")) {
								// A reply asking for the image code triggers a new state query,
								// which reveals the captcha row and loads an image.
								if (result.contains("输入图片验证码")) {
									getVerifyCodeState();
								}
								if (simpleDialog == null) {
									simpleDialog = new SimpleDialog(context,
											new SimpleDialog.OnConfirmListener() {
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
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				resetInnerButton();
				T.showShortNetError(context);
			}
		});
		mQueue.add(request);

	}

	/**
	 * 提交注册请求
	 */
	private void registerOrLogin(String url) {
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
				CommonUtil.getPostUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// The "success" reply must also carry uid and safe; if either is
							// missing the JSONException path reports failure.
							if (result.equals("success")) {
								// The stored redeem code is cleared so it is not sent with a later
								// registration.
								SPUtils.remove(context, "redeemcode");
								T.showShort(context, "注册成功");
								String uid = jsonObject.getString("uid");
								String safe = jsonObject.getString("safe");

								// Saves the trimmed plain password, while the request body carried
								// its hashed form.
								CommonUtil.saveUserInfo(context, uid,
										getEdittextContent(editText2), safe);
								CommonUtil.bindEquipment(context, mQueue, uid,
										CommonUtil.getCode(safe), true);// 绑定设备
								Intent intent = new Intent();
								// Broadcasts the finish action defined on SetLoginEmailActivity
								// before leaving.
								intent.setAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
								sendBroadcast(intent);
								// Routing after success: the welfare caller gets a broadcast plus
								// a start of Main; the new-people caller gets result code 102; any
								// other caller goes through gotoAction.
								if (from != null
										&& from.equals("NewWelfareActivity")) {
									Intent intent1 = new Intent();
									intent1.setAction("finish_newwelfare");
									sendBroadcast(intent1);
									Intent intent4 = new Intent(context,
											Main.class);
									intent4.putExtra("from", "RegisterActivity");
									startActivity(intent4);
								} else if (from != null
										&& from.equals("NewPeopleActivity")) {
									setResult(102);
								} else if (from != null
										&& from.equals("NewPeopleActivity")) {
									setResult(103);
								} else {
									CommonUtil.gotoAction(context);
								}
								// The screen is closed on every success path.
								finish();
							} else {
								T.showShort(context, result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(context, "注册失败，请稍后重试");
						} finally {
							// Runs for success, server message and parse failure alike, so the
							// spinner never stays up after a reply.
							CommonUtil.hideView(progressbar_loading);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						CommonUtil.hideView(progressbar_loading);
						T.showShortNetError(context);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();
				// Phone mode sends number, SMS code and fixed type markers; e-mail mode sends only
				// the address.
				if (phoneFlag) {
					map.put("mobile",		editText1.getText().toString().trim());
					map.put("checkCode", innerEditText.getText().toString()
							.trim());
					map.put("mobileregtype", "typmobile");
					map.put("fname", "mobileregistersmscode");
				} else {
					map.put("email", getEdittextContent(editText1));
				}

				map.put("password",
						CommonUtil.md5(getEdittextContent(editText2)).toUpperCase());
				map.put("attr", "1");
				map.put("calltype", "apk");
				map.put("a", "1");

				if (from != null && from.equals("NewPeopleActivity")) {
					map.put("hbtype", "wxnewperson");
				}

				// A redeem code saved under "redeemcode" is sent only when non-empty.
				Object object = SPUtils.get(context,
						"redeemcode", "");
				if (object != null) {
					String str = (String) object;
					if (!str.equals("")) {
						map.put("redeemCode", str);
					}
				}
				// Common parameters are added last, so any of their keys overwrite ones set above.
				map.putAll(CommonUtil.commonMapParams(context));
				return map;
			}

		};

		mQueue.add(request);

	}

	@Override
	protected void onDestroy() {
		// Drops the pending countdown tick so it does not touch views after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {


			// While the spinner shows, the first back press only hides it and keeps the screen;
			// later presses get the default behaviour.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				return true;
			}
			return super.onKeyDown(keyCode, event);

		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

}
