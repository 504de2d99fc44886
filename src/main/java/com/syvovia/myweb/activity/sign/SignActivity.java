/*
 * Daily check-in screen. initData puts userid and a code derived from safe into requestParams and
 * asks getUserThreadPay.do for this month's state. That reply sets the summary text and whether
 * the sign button is enabled. Tapping the button calls userSign.do with its own map, shows the
 * server message and then reloads the state, so after a reply the button follows what the server
 * reports. Both replies parse through Gson into the private SignResponse and Reply classes.
 */
package com.syvovia.myweb.activity.sign;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;

import java.util.HashMap;

/**
 * 每日签到：签到按钮为当前用户签到，签到记录打开签到日历
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

	/** 签到按钮 */
	private TextView signBtn;
	/** 本月签到天数与集分宝累计 */
	private TextView signInfo;
	/** 签到结果 */
	private TextView signMsg;
	private View rl_record;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sign);
		((TextView) findViewById(R.id.title)).setText("每日签到");
		signBtn = (TextView) findViewById(R.id.signBtn);
		signInfo = (TextView) findViewById(R.id.signInfo);
		signMsg = (TextView) findViewById(R.id.signMsg);
		rl_record = findViewById(R.id.rl_record);
		signBtn.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		// The button waits for today's state from the server.
		signBtn.setEnabled(false);
		// The button starts grey and disabled so it cannot be tapped before the state arrives;
		// with no network the state request returns early and the button stays disabled.
		signBtn.setBackgroundColor(gray);
	}

	@Override
	protected void initData() {
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		getSignStateFromServer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signBtn:
			toSign();
			break;
		case R.id.rl_record:
			startActivity(new Intent(context, SignRecordActivity.class));
			break;
		}
	}

	/**
	 * 读取当月签到情况（年月传 0 即服务器当前月），决定按钮状态
	 */
	private void getSignStateFromServer() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		// year and month are put into the shared requestParams on every call; repeating the put
		// just overwrites them.
		requestParams.put("year", 0);
		requestParams.put("month", 0);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("getUserThreadPay.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						SignResponse signResponse = GsonTools.changeGsonToBean(response, SignResponse.class);
						if ("success".equals(signResponse.result)) {
							Reply reply = signResponse.reply;
							int days = 0;
							// datestr lists the signed days separated by commas, so the day count
							// is the number of pieces: "1,3,5" gives 3. A null or empty string
							// counts as 0 rather than the 1 that splitting "" would give.
							if (reply.datestr != null && reply.datestr.length() > 0) {
								days = reply.datestr.split(",").length;
							}
							signInfo.setText("本月已签到" + days + "天\n签到集分宝本月累计：" + reply.sumjfb);
							// isqd 0 means not yet signed today; any other value shows the signed
							// state.
							if (reply.isqd == 0) {
								signBtn.setText("签到");
								signBtn.setEnabled(true);
								signBtn.setBackgroundColor(red);
							} else {
								signBtn.setText("今日已签");
								signBtn.setEnabled(false);
								signBtn.setBackgroundColor(gray);
							}
						} else {
							T.showShort(context, signResponse.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, "获取数据失败，请稍候再试");
					}
				});
		mQueue.add(request);
	}

	/**
	 * 今日签到，成功后重新读取签到情况
	 */
	private void toSign() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		// A fresh map keeps userSign.do from receiving the year and month entries left in
		// requestParams.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));
		// Disabled at once so a second tap cannot send another sign request while this one is
		// pending; the error path enables it again.
		signBtn.setEnabled(false);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("userSign.do", params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						SignResponse signResponse = GsonTools.changeGsonToBean(response, SignResponse.class);
						signMsg.setText(signResponse.msg);
						// Either way the state is read back, so the button follows the server.
						getSignStateFromServer();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						signBtn.setEnabled(true);
						T.showShort(context, "签到失败，请稍候再试");
					}
				});
		mQueue.add(request);
	}

	/**
	 * getUserThreadPay.do 的 reply，isqd 为 0 表示今日未签
	 */
	private class Reply {
		private int isqd;
		private String sumjfb;
		private String datestr;
	}

	/**
	 * getUserThreadPay.do 与 userSign.do 共用：result 为 success 表示成功，msg 为提示
	 */
	private class SignResponse {
		private String result;
		private String msg;
		private Reply reply;
	}
}
