/*
 * A password change form. The submit button is enabled only while all three fields are non-blank
 * after trimming, which the TextWatcher checks on every edit. On submit, it checks that the new
 * and confirm fields match and that a network is present. It then POSTs editPassword.do with uid,
 * the MD5 of the trimmed old and new passwords, a code and the common parameters. On success it
 * finishes and broadcasts CLOSE_EDITPWD so that HandlerPwdOrPhoneOrAccountActivity closes as well;
 * otherwise it shows any server msg.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPwdActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private EditText oldPwd, newPwd, confirmPwd;
	private View submit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_edit_pwd);
		((TextView) findViewById(R.id.title)).setText("修改密码");

		oldPwd = (EditText) findViewById(R.id.oldPwd);
		newPwd = (EditText) findViewById(R.id.newPwd);
		confirmPwd = (EditText) findViewById(R.id.confirmPwd);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// The button starts disabled because all fields start empty, and afterTextChanged
		// re-enables it.
		submit.setEnabled(false);

		setBackground();
		oldPwd.addTextChangedListener(this);
		newPwd.addTextChangedListener(this);
		confirmPwd.addTextChangedListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * One drawable instance is shared as the background of all three fields.
	 */
	private void setBackground() {
		int dp5 = CommonUtil.dip2px(this, 5.0F);
		int color = Color.parseColor("#ffffff");
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp5);
		drawable.setStroke(CommonUtil.dip2px(this, 1.0F),
				Color.parseColor("#cccccc"));
		oldPwd.setBackgroundDrawable(drawable);
		newPwd.setBackgroundDrawable(drawable);
		confirmPwd.setBackgroundDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// 首先判断两次的密码结果是否正确
		if (!newPwd.getText().toString().trim()
				.equals(confirmPwd.getText().toString().trim())) {
			T.showShort(context, "两次输入密码不同,请重新输入");
			return;
		}

		// 使用volley进行post请求
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CommonUtil.getPostUrl("editPassword.do"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if ("success".equals(json.getString("result"))) {
								T.showShort(context, "密码修改成功");
								finish();
								//通知另外一个页面关闭
								Intent intent = new Intent();
								// This broadcast after finish lets the screen that launched the
								// password flow close too.
								intent.setAction(HandlerPwdOrPhoneOrAccountActivity.CLOSE_EDITPWD);
								sendBroadcast(intent);
							} else if( json.has("msg") && json.getString("msg").length()>0 ){
								T.showShort(context, json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppApplication.uid);
				params.put("oldpass",
						CommonUtil.md5(oldPwd.getText().toString().trim()));
				params.put("password",
						CommonUtil.md5(newPwd.getText().toString().trim()));
				params.put("code", CommonUtil.getCode(AppApplication.safe));
				params.putAll(CommonUtil.commonMapParams(context));
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		setNextstepEnabled(oldPwd, newPwd, confirmPwd);
	}

	/**
	 * Checks each field in order and disables submit at the first blank one. For example, old "a",
	 * new "", confirm "b" stops at new and disables the button.
	 */
	private void setNextstepEnabled(EditText... editText) {
		for (EditText editText2 : editText) {
			if (editText2.getText().toString().trim().length() == 0) {
				submit.setEnabled(false);
				return;
			}
		}
		submit.setEnabled(true);
	}
}
