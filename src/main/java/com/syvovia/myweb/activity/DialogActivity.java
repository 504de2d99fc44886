/*
 * Dialog-styled screen that shows the text from the msg intent extra and closes when confirm is
 * tapped; initView wires the button and initData fills the text.
 */
package com.syvovia.myweb.activity;

import android.view.View;
import android.widget.TextView;

import com.syvovia.myweb.R;

/**
 * 对话框样式的提示页面，显示传入的 msg，点击确定关闭
 */
public class DialogActivity extends BaseActivity {

	private TextView msg;
	private TextView confirm;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_dialog);
		msg = (TextView) findViewById(R.id.msg);
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		msg.setText(getIntent().getStringExtra("msg"));
	}

}
