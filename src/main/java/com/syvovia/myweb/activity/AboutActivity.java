package com.syvovia.myweb.activity;

import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;

import java.util.Calendar;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.my_about));
		((TextView) findViewById(R.id.versionInfo)).setText("示例购物网 For Android" + "\n" + CommonUtil.getVersionName(this));
		((TextView) findViewById(R.id.bottom_text)).setText("Example Tech Co., Ltd." + "\n" + "Copyright ©2009-" + Calendar.getInstance().get(Calendar.YEAR) + "shop.example.\nALL Rights Reserved.");
	}

	/**
	 * The screen is static, so there is nothing to load.
	 */
	@Override
	protected void initData() {
	}

}
