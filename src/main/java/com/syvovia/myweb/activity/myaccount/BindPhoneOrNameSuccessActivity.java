/*
 * Shows a success page after a binding step, taking its title and detail text from intent extras.
 * A non-null layout_title wins and hides the detail text. Otherwise name, phone and email are
 * checked in that order, and the first non-null one sets the title and detail. The email case also
 * swaps in an email success image. The button gets a white, rounded, grey-bordered background, and
 * tapping it opens Main with a "from" extra and closes this page.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.util.CommonUtil;

public class BindPhoneOrNameSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tip, phone, toMain;
	private String titleStr;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_editphone_success);
		tip = (TextView) findViewById(R.id.tip);
		phone = (TextView) findViewById(R.id.phone);
		toMain = (TextView) findViewById(R.id.toMain);
		toMain.setOnClickListener(this);

		tip.setText(getIntent().getStringExtra("tip"));
		String phoneNum = getIntent().getStringExtra("phone");
		String nameStr = getIntent().getStringExtra("name");
		String emailStr = getIntent().getStringExtra("email");
		titleStr = getIntent().getStringExtra("layout_title");
		toMain.setText("返回我的账户");
		// If no extra matches, the layout's default title and text stay as they are.
		if (titleStr != null) {
			((TextView) findViewById(R.id.title)).setText(titleStr);
			phone.setVisibility(View.GONE);
		} else {
			if (nameStr != null) {
				((TextView) findViewById(R.id.title)).setText("绑定真实姓名");
				phone.setText(nameStr);
			} else if (phoneNum != null) {
				((TextView) findViewById(R.id.title)).setText("绑定手机");
				phone.setText(phoneNum);
			} else if (emailStr != null) {
				findViewById(R.id.img).setBackgroundResource(R.drawable.email_success);
				((TextView) findViewById(R.id.title)).setText("绑定邮箱");
				phone.setText(emailStr);
			}
		}
		// A 5dp corner radius and a 1dp stroke are converted to pixels for the current screen
		// density.
		int dp5 = CommonUtil.dip2px(this, 5.0F);

		int color = Color.parseColor("#ffffff");
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp5);

		drawable.setStroke(CommonUtil.dip2px(this, 1.0F),
				Color.parseColor("#999999"));
		toMain.setBackgroundDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// Main receives this class's name in "from", and finish removes this page from the back
		// stack.
		Intent intent = new Intent(this, Main.class);
		intent.putExtra("from", "BindPhoneOrNameSuccessActivity");
		startActivity(intent);
		finish();
	}

	@Override
	protected void initData() {

	}
}
