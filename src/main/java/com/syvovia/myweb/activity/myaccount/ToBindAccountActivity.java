/*
 * Shows a prompt and one button whose text and target come from the starting intent's "data",
 * "btntxt" and "btnflag" extras. Without data it shows a default prompt and sends the user to bind
 * a phone or a name, depending on whether a mobile is on record.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;

/**
 * 设置账户界面
 */
public class ToBindAccountActivity extends BaseActivity {
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_tobindaccount);
		TextView tip = (TextView) findViewById(R.id.tip);
		TextView bottomBtn = (TextView) findViewById(R.id.bottomBtn);

		// -1 means no flag was passed.
		final int btnflag = getIntent().getIntExtra("btnflag", -1);
		final String btntxt = getIntent().getStringExtra("btntxt");
		final String data = getIntent().getStringExtra("data");

		((TextView) this.findViewById(R.id.title)).setText("设置账户");
		// With no data extra the default prompt and button text are shown, and btntxt is ignored.
		if (data == null) {
			tip.setText("您还没有设定返现账户，不能进行提现");
			bottomBtn.setText("立即绑定");
		} else {
			tip.setText(data);
			bottomBtn.setText(btntxt);
		}

		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接跳回原来的界面
				if (btnflag != -1 && btnflag == 1) {
					finish();
				} else {
					Intent intent = new Intent();
					// With data, flag 2 binds a phone, flag 3 binds a name and flag 4 opens the
					// card list.
					if (data != null && btnflag != -1) {
						switch (btnflag) {
						case 2:
							intent.setClass(context, HandlerPwdOrPhoneOrAccountActivity.class);
							intent.putExtra("action", "toBindPhone");
							break;
						case 3:
							intent.setClass(context, HandlerPwdOrPhoneOrAccountActivity.class);
							intent.putExtra("action", "toBindName");
							break;
						case 4:
							intent.setClass(context, MyCashcardListActivity.class);
							break;
						default:
							break;
						}
					} else {
						// An empty or null mobile leads to phone binding, with cash passed along;
						// otherwise it leads to name binding.
						intent.setClass(context, HandlerPwdOrPhoneOrAccountActivity.class);
						if (AppApplication.userInfo.mobile == null || AppApplication.userInfo.mobile.length() == 0) {
							intent.putExtra("cash", AppApplication.userInfo.cash);
							intent.putExtra("action", "toBindPhone");
						} else {
							intent.putExtra("action", "toBindName");
						}
					}
					startActivity(intent);
					// This screen closes after starting the next one.
					finish();
				}
			}
		});

	}

	@Override
	protected void initData() {
	}
}
