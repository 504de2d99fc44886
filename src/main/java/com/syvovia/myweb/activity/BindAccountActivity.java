/*
 * Links an existing account: the user enters an account name and password, which are posted with
 * values from the launching intent to "bindUser.do" through the inherited Volley queue. initView
 * registers a finish receiver, inflates the layout and wires the listeners. Text watchers then
 * keep the login button's enabled state in step with both fields. A click validates the input
 * before calling login(). On success, the user info is saved, the device is bound and a finish
 * broadcast is sent that closes every screen listening for it, including this one. The receiver
 * registered in initView is unregistered in onDestroy.
 */
package com.syvovia.myweb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定其它账号
 * 
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;// 标题

	private EditText account;// 帐号
	private CheckBox seepwd;// 是否可见密码
	private View canclepwd;// 清除密码
	private EditText pwd;// 密码
	private View login;// 登陆
	private View progressbar_loading;// loading

	private String fromsite;

	@Override
	protected void initView() {
		// Registered before the layout is set, so any broadcast of this action finishes the
		// screen; the pairing unregisterReceiver call is in onDestroy.
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
		registerReceiver(myReceiver, myfilter);
		setContentView(R.layout.bind_account);
		fromsite = getIntent().getStringExtra("fromsite");
		requestParams = new HashMap<>();
		title = (TextView) findViewById(R.id.title);

		account = (EditText) findViewById(R.id.account_input);
		seepwd = (CheckBox) findViewById(R.id.seepwd);
		canclepwd = findViewById(R.id.canclepwd);
		pwd = (EditText) findViewById(R.id.pwd_input);
		login = findViewById(R.id.login);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		setListener();
	}

	private void setListener() {
		canclepwd.setOnClickListener(this);
		login.setOnClickListener(this);

		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Passing pwd as the other field means the account_input branch in
				// changeButtonEnabled never runs from this watcher.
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
				// Swapping the transformation resets the caret, so it is moved back after the last
				// character.
				pwd.setSelection(pwd.getText().toString().length());
			}
		});
	}

	@Override
	protected void initData() {
		title.setText(getResources().getString(R.string.bind_account_title));
	}

	/**
	 * 设置按钮的可点击状态
	 */
	private void changeButtonEnabled(CharSequence s, EditText view) {
		// Enabling needs both trimmed fields non-empty, but disabling looks only at the edited
		// text s. For example, account "ab" and password "  " leaves the login button disabled.
		// The isEnabled checks skip redundant setEnabled calls.
		if (s.toString().trim().length() > 0
				&& view.getText().toString().trim().length() > 0
				&& !login.isEnabled()) {
			login.setEnabled(true);
		} else if (s.toString().trim().length() == 0 && login.isEnabled()) {
			login.setEnabled(false);
		}
		// The other field is account only when called from the password watcher, so the clear
		// button shows while the password has non-blank text. INVISIBLE hides it but keeps its
		// layout space.
		if (view.getId() == R.id.account_input) {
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
		// The button can be enabled by text that is later blanked in ways the watchers do not
		// cover, so emptiness is checked again and reported through DialogActivity's "msg" extra.
		case R.id.login:
			// 验证帐号和密码不能为空
			if (TextUtils.isEmpty(account.getText().toString().trim())
					|| TextUtils.isEmpty(pwd.getText().toString().trim())) {
				Intent intent = new Intent(this, DialogActivity.class);
				intent.putExtra("msg", "帐号或密码不能为空");
				startActivity(intent);
				return;
			}
			if (!CommonUtil.isNetworkAvailable(context)) {// 判断网络是否可用
				T.showShortNetError(BindAccountActivity.this);
				return;
			}
			// Shown here; every outcome hides it again, in either the finally block or the error
			// listener.
			progressbar_loading.setVisibility(View.VISIBLE);// 显示loading
			login();// 登陆
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * 登陆请求
	 */
	private void login() {
		// Volley calls getParams when it sends the request, so the field values are read at that
		// point, not when the request is built.
		StringRequest sr = new StringRequest(Request.Method.POST,
				CommonUtil.getPostUrl("bindUser.do"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							String result = jo.getString("result");
							// Any other result string is shown to the user as it is.
							if (result.equals("success")) {// 登陆成功
								if ("taobao".equals(fromsite)) {
									AppApplication.authenflag = "0";
								}
								String uid = jo.getString("uid");
								String safe = jo.getString("safe");
								CommonUtil.saveUserInfo(context, uid, pwd
										.getText().toString().trim(), safe);
								CommonUtil.bindEquipment(context, mQueue, uid,
										CommonUtil.getCode(safe), false);
								// This action also reaches myReceiver, so finish() may run twice
								// for this screen.
								Intent intent = new Intent();
								intent.setAction(SetLoginEmailActivity.FINISH_LOGINACTIVITY_ACTION);
								sendBroadcast(intent);
								CommonUtil.gotoAction(context);
								finish();
							} else {
								T.showShort(context, result);
							}
						} catch (JSONException e) {
							T.showShortNetError(context);
						} finally {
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
				Map<String, String> map = new HashMap<>();
				map.put("username", account.getText().toString().trim());
				// The password is sent as an uppercased md5 hex string. sign, nick and openid come
				// straight from intent extras. putAll runs last, so common parameters replace any
				// entry with the same key.
				map.put("password",
						CommonUtil.md5(pwd.getText().toString().trim())
								.toUpperCase());
				map.put("sign", getIntent().getStringExtra("sign"));
				map.put("fromsite", fromsite);
				map.put("nick", getIntent().getStringExtra("nick"));
				map.put("openid", getIntent().getStringExtra("openid"));
				map.putAll(CommonUtil.commonMapParams(context));
				return map;
			}

		};
		mQueue.add(sr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading, the first Back press only hides the progress view. The request stays
			// queued, and its callback still runs later.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
}
