/*
 * Shows the account security menu, with rows for password, phone, email, real name, withdrawal
 * account and unbind, whose titles and visibility come from an innitSecurity.do request. That
 * request also fills the flags mflag, rflag, eflag and cash, and onClick uses them to pick where
 * each row leads: with mflag 0, most rows first send the user to phone binding, and with rflag 0
 * the withdrawal row sends the user to name binding. Most rows open
 * HandlerPwdOrPhoneOrAccountActivity with an "action" extra under request code 61.
 * onActivityResult then updates row titles and flags locally, so later clicks take the new path
 * without another fetch. The email row first reloads user info from pcUserSetting.do into
 * AppApplication.userInfo before choosing its action by eflag.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All six rows share this one onClick, which tells them apart by view id.
 */
public class AccountSecurityActivity extends BaseActivity implements
		View.OnClickListener {
	private View editPwd, editPhone, editEmail, editRealname, editDrawcash,
			unbind;
	/**
	 * Each flag starts at 0 until innitSecurity.do answers, so a click before the response arrives
	 * takes the "not bound" path. mflag and rflag use 0 for not bound. eflag uses 0, 1 or any
	 * other value to pick one of three email actions.
	 */
	private int mflag, rflag, eflag, cash;
	/**
	 * Container of the rows: made visible only after a successful load, and hidden on any failure.
	 */
	private View fl_item;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_security);
		((TextView) findViewById(R.id.title)).setText(getResources()
				.getString(R.string.account_security_title));
		// The inherited requestParams map is shared by both requests here, and each request clears
		// it before filling it.
		requestParams = new HashMap<String, String>();
		fl_item = findViewById(R.id.fl_item);
		editPwd = findViewById(R.id.editPwd);
		editPhone = findViewById(R.id.editPhone);
		editEmail = findViewById(R.id.editEmail);
		editRealname = findViewById(R.id.editRealname);
		editDrawcash = findViewById(R.id.editDrawcash);
		unbind = findViewById(R.id.unbind);
		editPwd.setOnClickListener(this);
		editPhone.setOnClickListener(this);
		editEmail.setOnClickListener(this);
		editRealname.setOnClickListener(this);
		editDrawcash.setOnClickListener(this);
		unbind.setOnClickListener(this);

		((ImageView) editPwd.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.account_pwd);
		((ImageView) editPhone.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.account_phone);
		((ImageView) editEmail.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.account_email);
		((ImageView) editRealname.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.account_name);
		((ImageView) editDrawcash.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.account_drawcash);
		((ImageView) unbind.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.unbind);
	}

	@Override
	protected void initData() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
		} else {
			getDataFromServer();
		}
	}

	private void refreshUserinfo() {
		// The email row is disabled while this request is in flight so repeated taps do not queue
		// duplicate requests. Every exit path turns it back on: no network, response or error.
		editEmail.setEnabled(false);
		// 从服务器重新获取数据
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			editEmail.setEnabled(true);
			return;
		}

		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("pcUserSetting.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// A null bean from the parse counts as a failed fetch. In that case a
						// toast is shown and no screen is opened.
						UserInfo info = GsonTools.changeGsonToBean(response,
								UserInfo.class);
						if (info == null) {
							T.showShort(context, "数据获取失败，请稍候重试");
						} else {
							AppApplication.userInfo = info;
							// 根据不同的情况操作
							if (eflag == 0) {
								setIntentForResult("bindEmailWithPhone");
							} else if (eflag == 1) {
								setIntentForResult("bindEmailWithEmail");
							} else {
								setIntentForResult("editEmail");
							}
						}

						editEmail.setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						editEmail.setEnabled(true);
					}

				});
		mQueue.add(request);

	}

	@Override
	public void onClick(View v) {

		// The network check runs before every row, including unbind, which sends no request from
		// this screen.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}

		// 绑定邮箱前先刷新用户信息
		if (v.getId() == R.id.editEmail) {
			refreshUserinfo();
			return;
		}
		switch (v.getId()) {
		case R.id.editPwd:
			// 修改密码
			if (toBindPhone())
				return;
			setIntentForResult("editPwd");
			break;
		case R.id.editPhone:
			// 修改手机
			if (mflag == 0) {
				Intent intent = new Intent(this,
						HandlerPwdOrPhoneOrAccountActivity.class);
				intent.putExtra("cash", cash);
				intent.putExtra("action", "bindPhone");
				intent.putExtra("close", "close");
				startActivityForResult(intent, 61);
			} else {
				setIntentForResult("editPhone");
			}

			break;
		case R.id.editRealname:
			// 实名认证
			// 如果没有绑定手机，都要去操作
			if (toBindPhone())
				return;
			// rflag 0 leads to the first-time name binding, and any other value leads to name
			// editing.
			if (rflag == 0) {
				Intent intent = new Intent(this,
						HandlerPwdOrPhoneOrAccountActivity.class);
				intent.putExtra("close", "close");
				intent.putExtra("action", "bindName");
				startActivityForResult(intent, 61);
			} else {
				setIntentForResult("editName");
			}
			break;
		case R.id.editDrawcash:
			// 如果没有绑定手机，都要去操作
			if (toBindPhone())
				return;
			// The withdrawal account list opens only once a real name is bound. Until then this
			// row leads to name binding.
			if (rflag == 0) {
				// 去绑定真实姓名，才能去设置提现账号
				setIntentForResult("toBindName");
				return;
			}
			// 绑定提现账号
			startActivity(new Intent(this, MyCashcardListActivity.class));
			break;
		case R.id.unbind:
			// 解除绑定
			Intent intent = new Intent(this, UnbindAccountActivity.class);
			// Request code 68: a result of 1122 from the unbind screen hides this row in
			// onActivityResult.
			startActivityForResult(intent, 68);
			break;

		default:
			break;
		}

	}

	/**
	 * 如果没有绑定手机，去绑定手机
	 */
	private boolean toBindPhone() {
		// Returns true after launching phone binding, and callers must return at once so their own
		// action does not start too. Returns false when mflag is nonzero.
		if (mflag == 0) {
			Intent intent = new Intent();
			intent.setClass(this, HandlerPwdOrPhoneOrAccountActivity.class);
			intent.putExtra("cash", cash);
			intent.putExtra("action", "toBindPhone");
			startActivityForResult(intent, 61);
			return true;
		}
		return false;
	}

	/**
	 * Every action started here uses request code 61, so its result is handled by the 61 branch of
	 * onActivityResult.
	 */
	private void setIntentForResult(String action) {
		Intent intent = new Intent();
		intent.setClass(this, HandlerPwdOrPhoneOrAccountActivity.class);
		intent.putExtra("action", action);
		startActivityForResult(intent, 61);
	}

	private void getDataFromServer() {
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("innitSecurity.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Only "success" fills the screen. A missing key throws JSONException,
							// which hides the rows. Because the flags are assigned first, they
							// keep any values already read even when a later title key is missing.
							if ("success".equals(json.getString("result"))) {
								mflag = json.getInt("mflag");
								rflag = json.getInt("rflag");
								eflag = json.getInt("eflag");
								cash = json.getInt("cash");
								// 设置显示
								((TextView) editPwd
										.findViewById(R.id.item_title))
										.setText(json.getString("pwdbtmsg"));
								((TextView) editPhone
										.findViewById(R.id.item_title))
										.setText(json.getString("mbtmsg"));
								((TextView) editEmail
										.findViewById(R.id.item_title))
										.setText(json.getString("ebtmsg"));
								((TextView) editRealname
										.findViewById(R.id.item_title))
										.setText(json.getString("rbtmsg"));
								((TextView) editDrawcash
										.findViewById(R.id.item_title))
										.setText(json.getString("accountbtmsg"));
								// The unbind row appears only when bindflag is 1, titled with
								// bindmsg.
								if (json.getInt("bindflag") == 1) {
									unbind.setVisibility(View.VISIBLE);
									((TextView) unbind
											.findViewById(R.id.item_title))
											.setText(json.getString("bindmsg"));
								} else {
									unbind.setVisibility(View.GONE);
								}
								fl_item.setVisibility(View.VISIBLE);
							} else {
								fl_item.setVisibility(View.GONE);
								T.showShortNetError(context);
							}
						} catch (JSONException e) {
							fl_item.setVisibility(View.GONE);
							T.showShortNetError(context);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						fl_item.setVisibility(View.GONE);
						T.showShortNetError(context);
					}
				});
		mQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Under request code 61, result codes 777, 778 and 779 each carry one extra (bindPhone,
		// bindName or bindEmail). On "success", the matching row title and flag are updated here
		// without a reload.
		if (requestCode == 61) {
			if (data == null) {
				return;
			}
			if (resultCode == 777) {
				if (data.getStringExtra("bindPhone").equals("success")) {
					((TextView) editPhone.findViewById(R.id.item_title))
							.setText("修改绑定手机");
					// Setting mflag to 1 lets later password, name and withdrawal taps skip the
					// phone-binding detour.
					mflag = 1;
				}
			} else if (resultCode == 778) {
				if (data.getStringExtra("bindName").equals("success")) {
					((TextView) editRealname.findViewById(R.id.item_title))
							.setText("修改真实姓名");
					rflag = 1;
				}
			} else if (resultCode == 779) {
				if (data.getStringExtra("bindEmail").equals("success")) {
					((TextView) editEmail.findViewById(R.id.item_title))
							.setText("修改绑定邮箱");
					// eflag 2 falls into the else branch of refreshUserinfo, so the next email tap
					// opens editEmail.
					eflag = 2;
				}
			}
		} else if (requestCode == 68) {
			if (resultCode == 1122) {
				unbind.setVisibility(View.GONE);
			}
		}
	}
}
