/*
 * Login screen with account/password login and third-party login through the Baichuan SDK (type
 * "taobao") or the Umeng social SDK (types "qzone", "weixinlogin" and "weibo"). Password login
 * posts the upper-case MD5 of the password to login.do. Third-party login first gets an identity
 * from the SDK and then calls doBaiChuanLogin, which sends it to doBaiChuanLoginNew.jhtml. A
 * success with a uid saves the user info, binds the device, calls CommonUtil.gotoAction and
 * finishes. A success without a uid opens SetLoginEmailActivity, whose FINISH_LOGINACTIVITY_ACTION
 * broadcast later closes this screen. progressbar_loading is the shared busy indicator; each flow
 * shows it and the callbacks hide it again.
 */
package com.syvovia.myweb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.T;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View progressbar_loading, canclepwd, login, findpwd, register;
	private EditText account, pwd;
	private CheckBox seepwd;
	private View tb, qq, wx, xlwb;
	private TextView title;
	private String from;
	/**
	 * Umeng social service that runs the OAuth and profile calls and looks up the SSO handler in
	 * onActivityResult.
	 */
	private UMSocialService mController;

	@Override
	protected void initView() {
		setContentView(R.layout.login);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		addWeixinAndQQPlatform();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
		// Registered here and unregistered in onDestroy.
		registerReceiver(myReceiver, filter);
		// Inherited map that doBaiChuanLogin reuses, clearing it before each request.
		requestParams = new HashMap<String, String>();
		progressbar_loading = findViewById(R.id.progressbar_loading);
		title = (TextView) findViewById(R.id.title);
		account = (EditText) findViewById(R.id.account_input);
		pwd = (EditText) findViewById(R.id.pwd_input);
		seepwd = (CheckBox) findViewById(R.id.seepwd);
		canclepwd = findViewById(R.id.canclepwd);
		login = findViewById(R.id.login);
		findpwd = findViewById(R.id.findpwd);
		register = findViewById(R.id.register);
		tb = findViewById(R.id.tb);
		qq = findViewById(R.id.qq);
		wx = findViewById(R.id.wx);
		xlwb = findViewById(R.id.xlwb);
		// Only the value "NewPeopleActivity" has an effect: it is passed on to RegisterActivity.
		from = getIntent().getStringExtra("from");
		setListener();
	}

	/**
	 * 添加QQ和微信登录平台
	 */
	private void addWeixinAndQQPlatform() {
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
	}

	private void setListener() {
		canclepwd.setOnClickListener(this);
		login.setOnClickListener(this);
		findpwd.setOnClickListener(this);
		register.setOnClickListener(this);
		tb.setOnClickListener(this);
		qq.setOnClickListener(this);
		wx.setOnClickListener(this);
		xlwb.setOnClickListener(this);
		canclepwd.setOnClickListener(this);
		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each watcher passes its own new text and the other field, so the button state
				// depends on both inputs.
				changeButtonEnabled(s, pwd);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changeButtonEnabled(s, account);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		seepwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Keeps the cursor at the end of the password after the display mode changes.
				pwd.setSelection(pwd.getText().toString().length());
			}

		});
	}

	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.login_title));
	}

	/**
	 * Enables login when both trimmed texts are non-empty and disables it when the changed text is
	 * blank. When the changed field has text but the other is blank, the state is left as it was.
	 * If otherInput is the account field, s is the password text, so canclepwd is visible only
	 * while the password has non-blank text. For example, with account "a", typing "1" in the
	 * password enables login and shows canclepwd; clearing the password to "" disables login and
	 * hides canclepwd.
	 */
	private void changeButtonEnabled(CharSequence s, EditText otherInput) {
		if (s.toString().trim().length() > 0
				&& otherInput.getText().toString().trim().length() > 0) {
			if (!login.isEnabled()) {
				login.setEnabled(true);
			}
		} else if (s.toString().trim().length() == 0) {
			if (login.isEnabled()) {
				login.setEnabled(false);
			}
		}

		if (otherInput.getId() == R.id.account_input) {
			if (s.toString().trim().length() > 0) {

				if (!canclepwd.isShown()) {
					canclepwd.setVisibility(View.VISIBLE);
				}
			} else {
				if (canclepwd.isShown()) {
					canclepwd.setVisibility(View.INVISIBLE);
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canclepwd:
			pwd.setText("");
			break;
		case R.id.login:
			// Blank input after trimming opens DialogActivity with a message instead of sending a
			// request.
			if (TextUtils.isEmpty(account.getText().toString().trim())
					|| TextUtils.isEmpty(pwd.getText().toString().trim())) {
				Intent intent = new Intent(this, DialogActivity.class);
				intent.putExtra("msg", "帐号或密码不能为空");
				startActivity(intent);
			} else {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(this);
				} else {
					// Shown before the request; the response and error handlers of Login hide it.
					progressbar_loading.setVisibility(View.VISIBLE);
					Login( "login.do");
				}
			}
			break;
		case R.id.findpwd:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ConstanValue.RESET_PWD);
			startActivity(intent);
			break;
		case R.id.register:
			Intent intent0 = new Intent(this, RegisterActivity.class);
			if (from != null && from.equals("NewPeopleActivity")) {
				intent0.putExtra("from", "NewPeopleActivity");
			}
			startActivity(intent0);
			break;
		case R.id.tb:
			// Baichuan login starts only when no user is logged in. The other platforms have no
			// such check.
			if (!AppApplication.isLogin) {
				showLogin("taobao");
			}
			break;
		case R.id.qq:
			showLogin("qzone");
			break;
		case R.id.wx:
			showLogin("weixinlogin");
			break;
		case R.id.xlwb:
			showLogin("weibo");
			break;
		}
	}

	/**
	 * 用户登陆
	 */
	private void Login(String weburl) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CommonUtil.getPostUrl(weburl), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Any other result value is reported as a wrong user name or password.
							// A missing key throws JSONException and shows the retry message
							// instead.
							if (json.getString("result").equals("success")) {
								SPUtils.remove(context,"redeemcode");
								String uid = json.getString("uid");
								String safe = json.getString("safe");
								// The trimmed plain password is passed to saveUserInfo, while the
								// request itself carried only its MD5.
								CommonUtil.saveUserInfo(context, uid, pwd
										.getText().toString().trim(), safe);
								CommonUtil.bindEquipment(context, mQueue, uid,
										CommonUtil.getCode(safe), false);
								CommonUtil.gotoAction(context);
								finish();
							} else {
								T.showShort(context, "用户名或密码错误");
							}
						} catch (JSONException e) {
							T.showShort(context, "请稍后再试");
						} finally {
							// The finally block hides the progress bar on success, wrong
							// credentials and parse failure alike.
							CommonUtil.hideView(progressbar_loading);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.hideView(progressbar_loading);
						T.showShortNetError(context);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the POST body, so the fields are read at
				// that moment, not when Login was called. The password is sent only as the
				// upper-case MD5 of the trimmed text.
				params.put("password", CommonUtil.md5(pwd.getText().toString()
						.trim()).toUpperCase());
				params.put("calltype", "apk");
				params.put("attr", "1");
				params.put("username", account.getText().toString().trim());
				// Common parameters are added last, so a key they share with the entries above
				// replaces that entry.
				params.putAll(CommonUtil.commonMapParams(context));
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 百川登陆
	 */
	private void doBaiChuanLogin(final String sign, String userId,
			final String user_name, final String open_uid) {
		// The map is shared, so it is cleared first to drop keys left from an earlier call.
		requestParams.clear();
		requestParams.put("user_id", userId);
		requestParams.put("user_name", user_name);
		requestParams.put("source", sign);
		requestParams.put("open_uid", open_uid);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				"doBaiChuanLoginNew.jhtml", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						try {
							JSONObject json = new JSONObject(response);
							String msg = json.getString("msg");
							if (msg.equals("success")) {
								// "uid" is checked as a substring of the raw response text.
								// Without it, SetLoginEmailActivity is opened with the server's
								// sign. For "taobao", the server's nick replaces user_name.
								if (response.contains("uid")) {
									if ("taobao".equals(sign)) {
										// authenflag is reset to "0" only for the "taobao" source.
										AppApplication.authenflag = "0";
									}
									SPUtils.remove(context, "redeemcode");
									String uid = json.getString("uid");
									String safe = json.getString("safe");
									// An empty password is saved, because third-party logins have
									// no local password.
									CommonUtil.saveUserInfo(context, uid, "",
											safe);
									CommonUtil.bindEquipment(context, mQueue,
											uid, CommonUtil.getCode(safe), false);
									CommonUtil.gotoAction(context);
									finish();
								} else {
									toSETLoginEmailActivity(json
											.getString("sign"), sign,
											sign.equals("taobao") ? json
													.getString("nick")
													: user_name, open_uid);
								}
							} else {
								// On any other msg, the server's text is shown as it is.
								T.showShort(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(context, "请稍后再试");
						} finally {
							CommonUtil.hideView(progressbar_loading);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.hideView(progressbar_loading);
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Finishes this screen when SetLoginEmailActivity broadcasts FINISH_LOGINACTIVITY_ACTION.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only hides the progress bar and keeps this screen. The request is
			// not cancelled, so its handlers still run when it returns.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Needs network. Each type starts its SDK flow, and every successful flow ends in
	 * doBaiChuanLogin with type passed as source.
	 */
	public void showLogin(final String type) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		switch (type) {
		// 淘宝
		case "taobao":
			progressbar_loading.setVisibility(View.VISIBLE);

			AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {

				@Override
				public void onFailure(int i, String s) {
					CommonUtil.hideView(progressbar_loading);
				}

				@Override
				public void onSuccess(int i, String s, String t) {
					progressbar_loading.setVisibility(View.VISIBLE);
					Session session = AlibcLogin.getInstance().getSession();
					// The user id is read from the userId query parameter of the session's avatar
					// URL. A missing value is sent as an empty string.
					String userId = CommonUtil.getUrlSearch(session.avatarUrl,
							"userId");
					if (userId == null) {
						userId = "";
					}
					LoginActivity.this.doBaiChuanLogin(type, userId,
							session.nick, session.openId);
				}
			});
			break;
		// qq
		case "qzone":
			oauthOther(SHARE_MEDIA.QQ, type);
			break;
		// 微信
		case "weixinlogin":
			// The "weixinlogin" path first checks that the required client package is installed
			// and shows a dialog otherwise.
			if (!CommonUtil.isAvilible(this, "com.tencent.mm")) {
				Intent intent0 = new Intent(this, DialogActivity.class);
				intent0.putExtra("msg", "系统检测到当前设备上没有安装微信，请先下载安装后再试！");
				startActivity(intent0);
				CommonUtil.hideView(progressbar_loading);
			} else {
				oauthOther(SHARE_MEDIA.WEIXIN, type);
			}

			break;
		// 微博
		case "weibo":
			oauthOther(SHARE_MEDIA.SINA, type);
			break;
		}
	}

	private void toSETLoginEmailActivity(String sign, String fromsite,
			String nick, String openid) {
		Intent intent = new Intent(context, SetLoginEmailActivity.class);
		intent.putExtra("sign", sign);
		intent.putExtra("fromsite", fromsite);
		intent.putExtra("nick", nick);
		intent.putExtra("openid", openid);
		startActivity(intent);
	}

	private void oauthOther(final SHARE_MEDIA share_media, final String source) {
		mController.doOauthVerify(LoginActivity.this, share_media,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						progressbar_loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						CommonUtil.hideView(progressbar_loading);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Only a non-empty uid in the authorization bundle leads on to the profile
						// request.
						if (!TextUtils.isEmpty(value.getString("uid"))) {
							getUserInfo(platform, source, value);
						} else {
							Toast.makeText(LoginActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
							CommonUtil.hideView(progressbar_loading);
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						CommonUtil.hideView(progressbar_loading);
					}

				});
	}

	private void getUserInfo(SHARE_MEDIA share_media, final String source,
			final Bundle value) {
		mController.getPlatformInfo(LoginActivity.this, share_media,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						try {

							if (info != null) {
								String uid = "";
								String name = "";
								if (source.equals("weixinlogin")) {
									// For "weixinlogin", the id sent is the bundle's unionid and
									// the name comes from "nickname". Other sources send the
									// bundle's uid and the "screen_name" value.
									uid = value.getString("unionid");
									// A null nickname stays null. Otherwise it is URL-encoded as
									// UTF-8; for example, a space becomes "+".
									name = info.get("nickname") == null ? (String) info
											.get("nickname")
											: URLEncoder.encode(
													(String) info
															.get("nickname"),
													"utf-8");
								} else {
									uid = value.getString("uid");
									name = info.get("screen_name") == null ? (String) info
											.get("screen_name")
											: URLEncoder.encode(
													(String) info
															.get("screen_name"),
													"utf-8");
								}
								// Profile-based logins send an empty open_uid.
								doBaiChuanLogin(source, uid, name, "");
							} else {
								T.showShort(context, "请稍后再试");
								CommonUtil.hideView(progressbar_loading);
							}
						} catch (UnsupportedEncodingException e) {
							CommonUtil.hideView(progressbar_loading);
							e.printStackTrace();
						}
					}
				});

	}

	/** 处理SSO授权回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the Umeng SSO handler registered for this request code, if
		// there is one, and always to the Baichuan CallbackContext. Both SDK login flows complete
		// through this call after their external screens return.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

}
