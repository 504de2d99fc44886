/*
 * Shows a user's monthly sign-in calendar loaded from the server and lets the user move between
 * months. initView binds the views and seeds the shared requestParams map with the user id and
 * code. initData then asks for the server's current month; that reply sets both the server date
 * and the shown month. The arrows, the year-month picker and refresh all go through
 * getInitDataFromServer. Its callback parses the JSON into SignRecordResponse, updates the header
 * texts and refills totalDays for the grid adapter. The server year and month from a refresh reply
 * are the upper limit for forward navigation.
 */
package com.syvovia.myweb.activity.sign;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.adapter.SignDateAdapter;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.DateSelectDialog;
import com.syvovia.myweb.view.GridViewForScrollView;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SignRecordActivity extends BaseActivity implements View.OnClickListener {

	private TextView signResult;
	/**
	 * 签到规则
	 */
	private TextView signRule;
	/**
	 * 累积签到本月积分宝
	 */
	private TextView jfbSum;
	/**
	 * 当前年月
	 */
	private TextView date;
	/**
	 * 签到天数、鼓励天数
	 */
	private TextView signDayCount;
	/**
	 * 刷新、左箭头、右箭头
	 */
	private View topRefresh, leftArrow, rightArrow,rl_invite;
	/**
	 * 服务器时间分别为年、月、日
	 */
	private int serverYear, serverMonth, serverDay;
	/**
	 * 当前月份1到12，非0值代表切换过月份
	 */
	private int currentYear, currentMonth;
	/**
	 * 日期选择框选择的月份
	 */
	private int currentSelectYear, currentSelectMonth;
	/**
	 * 加载日历
	 */
	private GridViewForScrollView gv_date;
	/**
	 * 这个月日，包括填充空
	 */
	private List<Integer> totalDays = new ArrayList<Integer>();

	private Calendar calendar;
	private SignDateAdapter dateAdapter;
	/**
	 * 底部签到奖励
	 */
	private TextView bottomTip;
	/**
	 * 日期图标
	 */
	private View dateImg;

	/* 签到规则Dialog */
	private AlertDialog ruleDialog;
	private WebView ruleWebView;
	private View close;
	private View dialogView;

	private SimpleDialog simpleDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sign_record);
		signResult = (TextView) findViewById(R.id.signResult);
		signRule = (TextView) findViewById(R.id.signRule);
		jfbSum = (TextView) findViewById(R.id.jfbSum);
		date = (TextView) findViewById(R.id.date);
		signDayCount = (TextView) findViewById(R.id.signDayCount);
		bottomTip = (TextView) findViewById(R.id.bottomTip);
		topRefresh = findViewById(R.id.topRefresh);
		leftArrow = findViewById(R.id.leftArrow);
		rightArrow = findViewById(R.id.rightArrow);
		rl_invite = findViewById(R.id.rl_invite);
		gv_date = (GridViewForScrollView) findViewById(R.id.gv_date);
		dateImg = findViewById(R.id.dateImg);

		// One map is reused for every request; year and month are put again on each call and
		// overwrite the previous values.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil
				.getCode(AppApplication.safe));
		setListener();
	}

	private void setListener() {
		signRule.setOnClickListener(this);
		topRefresh.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		signResult.setOnClickListener(this);
		rl_invite.setOnClickListener(this);
		dateImg.setOnClickListener(this);
		date.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		//设置我的积分图标
		Drawable drawable = getResources().getDrawable(R.drawable.qb);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized here to 13 by 17
		// dp before use.
		drawable.setBounds(0, 0, CommonUtil.dip2px(this, 13),
				CommonUtil.dip2px(context, 17));
		bottomTip.setCompoundDrawables(drawable, null, null, null);
		bottomTip.setCompoundDrawablePadding(CommonUtil.dip2px(this, 5));
		calendar = Calendar.getInstance();
		// 开始加载服务器日历信息
		getInitDataFromServer(true, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signResult:

			finish();
			break;
		case R.id.signRule:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(this);
				return;
			}
			// The rule dialog and its WebView are built on first use and kept for later clicks.
			if (ruleDialog == null) {
				initRuleDialog();
			}
			ruleWebView.loadUrl("https://m.sign-app.example:6443/mweb/html/thread/regulation.html");
			ruleDialog.show();
			// The content view and window size are applied after show(): 0.9 of screen width and
			// 0.8 of height, so a 1080 px wide screen gives 972 px.
			ruleDialog.setContentView(dialogView);
			Window window = ruleDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = (int) (0.9 * ScreenUtils.getScreenWidth(context));
			wl.height = (int) (0.8 * ScreenUtils.getScreenHeight(context));
			wl.dimAmount = 0.5f;
			window.setAttributes(wl);
			window.setGravity(Gravity.CENTER);
			break;
		case R.id.topRefresh:
			getInitDataFromServer(true, 0, 0);
			break;
		case R.id.leftArrow:
			int tempYear, tempMonth;
			// January wraps to December of the previous year; any other month just steps back by
			// one.
			if (currentMonth == 1) {
				tempYear = currentYear - 1;
				tempMonth = 12;
			} else {
				tempYear = currentYear;
				tempMonth = currentMonth - 1;
			}
			getInitDataFromServer(false, tempYear, tempMonth);
			break;
		case R.id.rightArrow:
			// Forward navigation stops at the server's month. Before any reply, current and server
			// values are all 0, so this branch also runs and the message is shown.
			if (currentYear == serverYear && currentMonth == serverMonth) {
				if (simpleDialog == null) {
					simpleDialog = new SimpleDialog(context,
							new SimpleDialog.OnConfirmListener() {

								@Override
								public void onConfirm() {
									simpleDialog.dismissDialog();
								}

							});
				}
				simpleDialog.setMsg("下月签到还没开始哦~").show();
			} else {
				// December wraps to January of the next year.
				if (currentMonth == 12) {
					tempYear = currentYear + 1;
					tempMonth = 1;
				} else {
					tempYear = currentYear;
					tempMonth = currentMonth + 1;
				}
				getInitDataFromServer(false, tempYear, tempMonth);
			}

			break;
		case R.id.rl_invite:
			// 跳转邀请好友
			startActivity(new Intent(SignRecordActivity.this, InviteFriendsActivity.class));
			break;
		// The close view inside the rule dialog has this activity as its listener, so its click
		// arrives here.
		case R.id.close:
			ruleDialog.dismiss();
			break;
		case R.id.dateImg:
		case R.id.date:
			//弹出选择年月框
			DateSelectDialog dialog = new DateSelectDialog(this);
			// Before any month is loaded, the picker opens on a fixed default year and January.
			if (currentYear != 0) {
				currentSelectYear = currentYear;
				currentSelectMonth = currentMonth;
			} else {
				currentSelectYear = 2016;
				currentSelectMonth = 1;
			}
			//设置当前年月
			dialog.setDate(currentSelectYear, currentSelectMonth);
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			// 获取和设置窗体大小
			android.view.WindowManager.LayoutParams p = dialogWindow
					.getAttributes();
			// 设置窗体宽度为屏幕宽度
			p.width = ScreenUtils.getScreenWidth(this);
			p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(p);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.dialog_birthday_dialog_style); // 设置窗口动画，跟设置视图动画的方法不一样

			dialog.setDateSelectListener(new DateSelectDialog.OnDateListener() {
				@Override
				public void onClick(String year, String month) {
					// parseInt throws if the picker returns non-numeric text.
					currentSelectYear = Integer.parseInt(year);
					currentSelectMonth = Integer.parseInt(month);
					// A choice made before the first reply is ignored. Months after the
					// server's year and month are refused.
					if (serverYear != 0) {//判断是否已经请求过数据
						if (currentSelectYear > serverYear || (currentSelectYear == serverYear
								&& currentSelectMonth > serverMonth)) {//选择的月份大于服务器月份
							if (simpleDialog == null) {
								simpleDialog = new SimpleDialog(context,
										new SimpleDialog.OnConfirmListener() {

											@Override
											public void onConfirm() {
												simpleDialog.dismissDialog();
											}

										});
							}
							simpleDialog.setMsg("该月签到还没开始哦~").show();
						} else {
							getInitDataFromServer(false, currentSelectYear,
									currentSelectMonth);
						}
					}
				}

			});
			break;

		default:
			break;
		}
	}

	private void initRuleDialog() {
		ruleDialog = new AlertDialog.Builder(this).create();
		dialogView = inflater.inflate(R.layout.dialog_sign_rule, null);
		close = dialogView.findViewById(R.id.close);
		ruleWebView = (WebView) dialogView.findViewById(R.id.webview);
		CommonUtil.initWebView(ruleWebView);
		ruleDialog.setCanceledOnTouchOutside(true);
		close.setOnClickListener(this);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(CommonUtil.dip2px(this, 6));
		ruleWebView.setBackgroundDrawable(drawable);
	}

	/**
	 * refresh 为 true 时按服务器当前年月刷新，否则加载指定的年月
	 * 
	 * @param refresh
	 * @param year
	 * @param month
	 */
	private void getInitDataFromServer(final boolean refresh,
			final int year,
			final int month) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		// In refresh mode these are 0.
		requestParams.put("year", year);
		requestParams.put("month", month);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("getUserThreadPay.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						SignRecordResponse mSignRecordResponse = GsonTools.changeGsonToBean(response,
								SignRecordResponse.class);
						// Any result other than "success" shows the server's msg and leaves the
						// screen unchanged.
						if ("success".equals(mSignRecordResponse.result)) {

							Reply reply = mSignRecordResponse.reply;
							// A refresh updates both the server date and the shown month. A
							// navigation request updates only the shown month, so the server month
							// keeps limiting the right arrow and the picker.
							if (refresh) {
								currentYear = reply.year;
								currentMonth = reply.month;
								serverYear = reply.year;
								serverMonth = reply.month;
								serverDay = reply.day;
								if (reply.isqd == 0) {
									signResult.setText("今日\n未签");
									signResult.setEnabled(true);
									signResult.setBackgroundResource(R.drawable.sign_bg5);
								} else {
									signResult.setText("今日\n已签");
									signResult.setEnabled(false);
									signResult.setBackgroundResource(R.drawable.sign_bg4);
								}
								// This field is set to the server's date with Monday as first day,
								// but the grid below uses a separate local Calendar.
								calendar.set(reply.year, reply.month - 1, reply.day);
								calendar.setFirstDayOfWeek(Calendar.MONDAY);
							} else {
								currentYear = year;
								currentMonth = month;
							}
							date.setText(currentYear + "年" + currentMonth + "月");

							String bottomTipText = "签到集分宝本月累计：" + reply.sumjfb;
							SpannableString str1 = new SpannableString(
									bottomTipText);
							// The prefix "签到集分宝本月累计：" is 10 characters, so the colour span covers
							// just the sumjfb value.
							str1.setSpan(
									new ForegroundColorSpan(Color
											.parseColor("#ffde00")), 10,
									bottomTipText.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							jfbSum.setText(str1);

							// With a null datestr, the count text and grid keep the previous
							// month's content while the title and total are already updated.
							if (reply.datestr != null) {
								// 签到日期列表生成
								List<Integer> dateList = mSignRecordResponse
										.getDateArray(reply.datestr);
								// getDateArray returns null for an empty string, which counts as 0
								// signed days.
								int size = 0;
								if (dateList != null) {
									size = dateList.size();
								}
								String tip = "本月签到：" + size + "天" + ((mSignRecordResponse.reply.isfull == 0) ? " 未获得全勤奖" : " 获得全勤奖");
								// "本月签到：" is 5 characters, so the span from 5 to the first "天"
								// colours only the number; for "本月签到：12天…" it covers "12".
								int end = tip.indexOf("天");
								SpannableString spannableString = new SpannableString(
										tip);
								spannableString.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#FF0202")), 5, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								signDayCount.setText(spannableString);
								// 生成加载GridView的天数列表
								Calendar calendar = Calendar.getInstance();
								calendar.set(currentYear, currentMonth - 1, 1);
								// DAY_OF_WEEK is 1 for Sunday, so the blanks before day 1 assume a
								// Sunday-first week; a month starting on Wednesday (4) gets 3
								// blanks.
								int blankCount = calendar
										.get(Calendar.DAY_OF_WEEK) - 1;
								// 本月最大天数
								int maxDayCount = calendar
										.getActualMaximum(Calendar.DAY_OF_MONTH);
								List<Integer> totalList = new ArrayList<Integer>();
								for (int i = 0; i < blankCount; i++) {
									totalList.add(null);
								}
								for (int i = 1; i < maxDayCount + 1; i++) {
									totalList.add(i);
								}
								int count = totalList.size();

								// The list is padded to whole rows of seven: 29–35 cells become
								// 35, and 36–42 become 42. For example, 3 blanks plus 31 days
								// makes 34 cells, and one null is appended. 28 cells is already
								// four full rows.
								if (count > 28) {// 若存在空白的则补空白数据
									if (count < 36) {// 若只有29-35天
										for (int i = 0; i < (35 - count); i++) {
											totalList.add(null);
										}
									} else if (count < 43) {
										for (int i = 0; i < (42 - count); i++) {
											totalList.add(null);
										}
									}
								}
								totalDays.clear();
								totalDays.addAll(totalList);
								// The adapter is built once with the blank count and the server
								// date. Later loads pass only the year, month and signed dates,
								// and the adapter sees the refilled totalDays because it holds the
								// same list.
								if (dateAdapter == null) {
									dateAdapter = new SignDateAdapter(
											context,
											totalDays,
											dateList,
											blankCount,
											serverYear,
											serverMonth,
											serverDay,
											currentYear,
											currentMonth);
									gv_date.setAdapter(dateAdapter);
								} else {
									dateAdapter.updateData(currentYear,
											currentMonth, dateList);
									dateAdapter.notifyDataSetChanged();
								}

							}

						} else {
							T.showShort(context, mSignRecordResponse.msg);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast; all fields keep their previous
						// values.
						T.showShortNetError(SignRecordActivity.this);
					}
				});
		mQueue.add(request);
	}

	/**
	 * Filled by GsonTools from the reply JSON by matching field names; year, month and day are the
	 * date the server reports.
	 */
	private class Reply {

		/** 是否已签到 0 未签到 >0 已签到 */
		private int isqd;
		/** 本月集分宝累计 */
		private String sumjfb;
		/** 是否获得全勤奖 0 未获得 */
		private int isfull;
		/** 日期字符串 */
		private String datestr;
		private int year;
		private int month;
		private int day;
	}

	/**
	 * Top-level JSON shape: result is compared with "success", msg is shown on failure, and reply
	 * carries the data.
	 */
	private class SignRecordResponse {
		/**
		 * 响应消息
		 */
		private String msg;
		/**
		 * 响应结果
		 */
		private String result;
		/**
		 * 响应信息
		 */
		private Reply reply;

		/**
		 * 将逗号分隔的日期字符串转换为列表，为空时返回 null
		 * 
		 * @param numberStr
		 * @return
		 */
		private List<Integer> getDateArray(String numberStr) {
			// Null or empty input yields null rather than an empty list, which callers treat as
			// zero signed days.
			if (numberStr == null || numberStr.length() == 0) {
				return null;
			}
			// For example, "3,5,8" becomes [3, 5, 8]. split drops trailing empty pieces, so "3,5,"
			// gives [3, 5], but an empty piece elsewhere or a non-number makes parseInt throw.
			String[] str = numberStr.split(",");
			List<Integer> dateList = new ArrayList<Integer>();
			for (int i = 0; i < str.length; i++) {
				dateList.add(Integer.parseInt(str[i]));
			}
			return dateList;
		}

	}

}
