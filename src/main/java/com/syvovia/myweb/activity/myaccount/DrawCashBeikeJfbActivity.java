/*
 * Runs one screen that does one of three jobs, chosen by the "action" intent extra: withdrawing
 * cash to a saved account, extracting jfb to a zfb account, or exchanging bk credits. initView
 * binds the views, relabels them for the chosen action and calls setListener, which reads action
 * to decide which handlers to attach. initData fills balances from the serialized response in the
 * intent and, for actions 1 and 2, builds zfbDatas and cardDatas, which back the account popup
 * through adapterDatas. The next-step button is checked in onClick, then either opens
 * HandlerFinalDrawActivity directly (action 2) or goes through nextstepDataFromServer. A broadcast
 * carrying CLOSE_BRAWCASHBEIKEJFB finishes the screen; its receiver lives from initView until
 * onDestroy.
 */
package com.syvovia.myweb.activity.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.model.MyAccountListResponse;
import com.syvovia.myweb.model.MyBkResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.SimpleDialog.OnConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawCashBeikeJfbActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Action string that myReceiver listens for; a broadcast with it finishes this activity.
	 */
	public static String CLOSE_BRAWCASHBEIKEJFB = "close_drawcashbeikejfb";
	private TextView topTip, cashDetail, hbReward, unit;
	private View ll_total, rl_remain;
	private EditText editText;// 提取数量
	private TextView nextStep, bottomtip;
	private TextView remainCash;// 余额
	private TextView drawNumTip;// 提取数量、提现金额
	private TextView remainTip;// 余额
	private TextView realname;// 真实姓名
	private View ll_notbk;// 非贝壳兑换时显示的布局
	private TextView bkTip;// 贝壳说明
	private View ll_accountlist;
	private RadioGroup rg_account;
	private RadioButton rb_zfb;
	private RadioButton rb_bank;
	private CheckBox cb_button;
	private ImageView bankImg;
	private ListView accountistView;
	private PopupWindow accountPopupWindow;
	/**
	 * Built over adapterDatas and never over zfbDatas or cardDatas directly, so switching account
	 * type only has to change adapterDatas' contents.
	 */
	private SimpleAdapter accountAdapter;
	/** 用来显示在adapter中 */
	private List<Map<String,Object>> adapterDatas=new ArrayList<Map<String,Object>>();
	/** 封装支付宝数据 */
	private List<Map<String,Object>> zfbDatas=new ArrayList<Map<String,Object>>();
	/** 封装银行卡数据 */
	private List<Map<String,Object>> cardDatas=new ArrayList<Map<String,Object>>();
	/**
	 * -1 means nothing has been picked from the popup yet; every reader then falls back to index
	 * 0, the entry cb_button shows by default.
	 */
	private int lastcardposition = -1;
	private int lastzfbposition = -1;
	private String usercardid;
	private BroadcastReceiver myReceiver;

	/**
	 * Defaults to -1 when the extra is missing, in which case no switch branch in this class
	 * matches.
	 */
	private int action;// 1-提现 2-集分宝提取 3-贝壳兑换
	private MyAccountListResponse accountListResponse;
	private MyBkResponse bkResponse;
	private SimpleDialog simpleDialog;
	private Dialog dialog;
	private TextView dialogMsgView;
	private View dialogView;

	private AlertDialog hbDialog;
	private View hbDialogView;
	private View hbCloseView;
	private View ll_hbrule;

	@Override
	protected void initView() {
		// Registered before the layout is set; any matching broadcast closes this screen, whatever
		// step it is at.
		myReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				DrawCashBeikeJfbActivity.this.finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(CLOSE_BRAWCASHBEIKEJFB);
		registerReceiver(myReceiver, filter);
		setContentView(R.layout.activity_myaccount_drawcashbkrjfb);
		action = getIntent().getIntExtra("action", -1);
		// Reused by nextstepDataFromServer, which clears it before each request.
		requestParams = new HashMap<String, String>();
		ll_total = findViewById(R.id.ll_total);
		topTip = (TextView) findViewById(R.id.topTip);
		rl_remain = findViewById(R.id.rl_remain);
		remainCash = (TextView) findViewById(R.id.remainCash);
		cashDetail = (TextView) findViewById(R.id.cashDetail);
		hbReward = (TextView) findViewById(R.id.hbReward);
		unit = (TextView) findViewById(R.id.unit);
		drawNumTip = (TextView) findViewById(R.id.drawNumTip);
		remainTip = (TextView) findViewById(R.id.remainTip);
		realname = (TextView) findViewById(R.id.realname);
		nextStep = (TextView) findViewById(R.id.nextStep);
		bottomtip = (TextView) findViewById(R.id.bottomtip);
		editText = (EditText) findViewById(R.id.editText);
		ll_notbk = findViewById(R.id.ll_notbk);
		bkTip = (TextView) findViewById(R.id.bkTip);
		ll_accountlist = findViewById(R.id.ll_accountlist);
		rg_account = (RadioGroup) findViewById(R.id.rg_account);
		rb_zfb = (RadioButton) findViewById(R.id.rb_zfb);
		rb_bank = (RadioButton) findViewById(R.id.rb_bank);
		cb_button = (CheckBox) findViewById(R.id.cb_button);
		bankImg = (ImageView) findViewById(R.id.bankImg);

		String title = "";
		// Only the label texts and visibilities differ per action. Action 3 hides ll_notbk, so it
		// has no account selection, and an unknown action leaves the layout defaults and an empty
		// title.
		switch (action) {
		case 1:// 提现
			drawNumTip.setText("提现金额：");
			remainCash.setText("现金余额：");
			bkTip.setVisibility(View.GONE);
			nextStep.setText("下一步");
			realname.setText("真实姓名：");
			bankImg.setVisibility(View.INVISIBLE);
			topTip.setVisibility(View.GONE);
			cb_button.setText("支付宝帐号：");
			rl_remain.setVisibility(View.VISIBLE);
			remainTip.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			hbReward.setVisibility(View.VISIBLE);
			// The rounded orange outline for the hbReward badge is drawn in code: a 6dp corner and
			// a 0.6dp stroke, both converted to pixels.
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(CommonUtil.dip2px(this, 6));// 设置圆角
			bg.setStroke(CommonUtil.dip2px(this, 0.6f), Color.parseColor("#FF9221"));
			hbReward.setBackgroundDrawable(bg);
			bottomtip.setText(getResources().getString(R.string.my_draw_bottomtip2));
			cashDetail.setText("现金收支明细 >");
			title = "提现";
			break;
		case 2:// 集分宝
			drawNumTip.setText("提取数量：");
			remainTip.setText("集分宝余额：");
			bkTip.setVisibility(View.GONE);
			nextStep.setText("下一步");
			realname.setText("真实姓名：");
			rg_account.setVisibility(View.GONE);
			bankImg.setVisibility(View.GONE);
			topTip.setVisibility(View.GONE);
			rl_remain.setVisibility(View.VISIBLE);
			remainTip.setVisibility(View.GONE);
			cb_button.setText("支付宝帐号：");
			cashDetail.setText("集分宝收支明细 >");
			title = "集分宝提取";
			break;
		case 3:// 贝壳兑换
			topTip.setText("您的级别：");
			drawNumTip.setText("兑换数量：");
			remainTip.setText("贝壳余额：");
			ll_notbk.setVisibility(View.GONE);
			nextStep.setText("立即兑换");
			title = "贝壳兑换";
			break;
		}
		((TextView)findViewById(R.id.title)).setText(title);
		// Must come after action is read, because setListener branches on it.
		setListener();
	}
	
	private void setListener() {
		// Tapping the page background hides the soft keyboard.
		ll_total.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CommonUtil.hideInputMethod(context, editText);
			}
		});
		// Account popup and radio handling exist only for actions 1 and 2; action 3 has no account
		// section.
		if (action == 1 || action == 2) {// 提现、集分宝提现
			cb_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					hideInputsoft();
					// Before initPopwindows has run, the popup is null and only the arrow image
					// changes.
					if (isChecked) {
						if (accountPopupWindow != null) {
							accountPopupWindow.showAsDropDown(ll_accountlist);
						}
						bankImg.setImageResource(R.drawable.up_red_arrow);
					} else if (accountPopupWindow != null) {
						accountPopupWindow.dismiss();
					}
				}
			});
			if (action == 1) {
				rb_zfb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						hideInputsoft();
						handlerRbChecked(buttonView, isChecked, zfbDatas);
					}
				});
				rb_bank
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								hideInputsoft();
								handlerRbChecked(buttonView, isChecked,cardDatas);
							}
						});
				// Makes the zfb tab the starting selection. If this changes the checked state,
				// accountAdapter is still null, so handlerRbChecked only recolours the button
				// text; initCardList later clicks the right tab again once the lists exist.
				rb_zfb.performClick();
			}
		}

		nextStep.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only when the trimmed amount is non-empty and, for actions
				// 1 and 2, the list for the current account type has an entry. For example, with
				// action 1, bank selected, an empty cardDatas and "50" typed, it stays disabled.
				int length = editText.getText().toString().trim().length();
				switch (action) {
				case 1:
					if (length > 0) {
						if (rb_zfb.isChecked())
							if (zfbDatas.size() > 0) {
								nextStep.setEnabled(true);
							} else {
								nextStep.setEnabled(false);
							}
						else {
							if (cardDatas.size() > 0) {
								nextStep.setEnabled(true);
							} else {
								nextStep.setEnabled(false);
							}
						}
					} else {
						nextStep.setEnabled(false);
					}
					break;
				case 2:
					if (length > 0 && zfbDatas.size() > 0) {
						nextStep.setEnabled(true);
					} else {
						nextStep.setEnabled(false);
					}
					break;
				case 3:
					if (length > 0) {
						nextStep.setEnabled(true);
					} else {
						nextStep.setEnabled(false);
					}
					break;
				}
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus wipes the field, including an amount prefilled from the intent, so
				// the user always types a fresh value.
				if (hasFocus) {
					editText.setText("");
				}
			}
		});

		cashDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isCash is true only for action 1. When no user is logged in, the intent is
				// stored in AppApplication.intent instead of being started here.
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					return;
				}
				Intent intent = new Intent(context, CashAndJfbHistoryActivity.class);
				intent.putExtra("isCash", action == 1);
				if(CommonUtil.isNoLogin(context)){
					AppApplication.intent = intent;
				}else {
					context.startActivity(intent);
				}
			}
		});

		hbReward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The rule dialog is built on the first tap and reused on later taps.
				if (hbDialog == null)
					initHbDialog();
				showHbDialog();
			}
		});
	}
	
	/**
	 * Adds the device id and opsys as a query string. When the url has a '#', the query goes
	 * before it, so "a#b" becomes "a?equipno=<id>&opsys=apk#b"; otherwise the query is appended at
	 * the end.
	 */
	private void toWebView(String url) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		String paramStr = "equipno=" + CommonUtil.getDeviceId(this);
		Intent intent = new Intent(context, WebViewActivity.class);
		if (url.contains("#"))
			intent.putExtra("url", url.replace("#", "?" + paramStr
					+ "&opsys=apk#"));
		else
			intent.putExtra("url", url + "?" + paramStr
					+ "&opsys=apk");
		intent.putExtra("fromMore", true);
		context.startActivity(intent);
	}

	/**
	 * Runs on both check and uncheck of either radio button. On check, once the adapter exists, it
	 * loads the given list into the popup, updates cb_button's header and arrow, and sets the
	 * next-step state. The branch is chosen by the button's id, not by the list passed in.
	 */
	private void handlerRbChecked(CompoundButton buttonView, boolean isChecked,
			List<Map<String,Object>> list) {
		if (isChecked) {
			if (accountAdapter != null) {
				// Replaces the contents in place, because the SimpleAdapter holds this exact list
				// object; assigning a new list would not reach the adapter.
				adapterDatas.clear();
				adapterDatas.addAll(list);
				accountAdapter.notifyDataSetChanged();

				if (buttonView.getId() == R.id.rb_zfb) {
					if (zfbDatas.size() == 0
							|| editText.getText().toString().trim().length() <= 0) {
						nextStep.setEnabled(false);
					} else {
						nextStep.setEnabled(true);
					}
					// With no saved accounts of this type, cb_button is disabled so the popup
					// cannot open, and the arrow is hidden.
					if (zfbDatas.size() != 0) {
						cb_button.setEnabled(true);
						if (bankImg.getVisibility() == View.GONE)
							bankImg.setVisibility(View.VISIBLE);
						cb_button.setText("支付宝帐号：" + zfbDatas.get(0).get("cardno"));
					} else {
						cb_button.setEnabled(false);
						cb_button.setText("支付宝帐号：");
						bankImg.setVisibility(View.GONE);
					}
				} else {
					if (cardDatas.size() == 0
							|| editText.getText().toString().trim().length() <= 0) {
						nextStep.setEnabled(false);
					} else {
						nextStep.setEnabled(true);
					}
					if (cardDatas.size() != 0) {
						cb_button.setEnabled(true);
						if (bankImg.getVisibility() == View.GONE)
							bankImg.setVisibility(View.VISIBLE);
						cb_button.setText("银行卡帐号："
								+ cardDatas
										.get(0).get("cardno"));
					} else {
						cb_button.setEnabled(false);
						cb_button.setText("银行卡帐号：");
						bankImg.setVisibility(View.GONE);
					}
				}
			}

			buttonView.setTextColor(getResources().getColor(
					R.color.my_withdraw_bg));
		} else {
			buttonView.setTextColor(getResources().getColor(
					R.color.account_text2));
		}
	}

	/**
	 * Builds the rule dialog once. The body gets a 12dp rounded background, the title a red fill
	 * rounded only on its top corners, and the content text a colour span after each full-width
	 * comma.
	 */
	private void initHbDialog() {
		hbDialog = new AlertDialog.Builder(this,R.style.store_web_dialog).create();
		hbDialogView = inflater.inflate(R.layout.dialog_hb_rule, null);
		hbCloseView = hbDialogView.findViewById(R.id.close);
		hbCloseView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				hbDialog.dismiss();
			}
		});
		
		int cornerRadius = CommonUtil.dip2px(this, 12);
		ll_hbrule = hbDialogView.findViewById(R.id.ll_hbrule);
		hbDialog.setCanceledOnTouchOutside(false);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FDF1E1"));
		bg.setCornerRadius(cornerRadius);
		ll_hbrule.setBackgroundDrawable(bg);

		TextView ruleTitle = (TextView) hbDialogView.findViewById(R.id.ruleTitle);
		GradientDrawable bg2 = new GradientDrawable();
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left. Only the top two are rounded, so the title's lower edge meets the body
		// below it.
		bg2.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 });
		bg2.setColor(Color.parseColor("#EB3149"));
		ruleTitle.setBackgroundDrawable(bg2);
		
		String contentStr = getResources().getString(R.string.dialog_hb_content);
		// The i-th comma is paired with the i-th semicolon, so the text needs at least one fewer
		// semicolon than commas.
		List<Integer> comma = CommonUtil.getCharacterPosition(contentStr, "，");
		List<Integer> semicolon = CommonUtil.getCharacterPosition(contentStr, "；");
		int color = Color.parseColor("#ff4400");
		SpannableString spannable = new SpannableString(contentStr);
		// Each span runs from just after a comma to the matching semicolon; the last runs to one
		// character before the end. For "a，x；b，y。" (commas at 1 and 5, semicolon at 3) the spans
		// are [2,3) over "x" and [6,7) over "y".
		for (int i = 0; i < comma.size(); i++) {
			if(i == comma.size()-1){
				spannable.setSpan(new ForegroundColorSpan(color), comma.get(i)+1, contentStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				spannable.setSpan(new ForegroundColorSpan(color), comma.get(i)+1, semicolon.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		((TextView)hbDialogView.findViewById(R.id.ruleContent)).setText(spannable);
	}

	private void showHbDialog() {
		// The content view is set after show(), because show() makes the AlertDialog install its
		// own layout, which would otherwise replace hbDialogView.
		hbDialog.show();
		hbDialog.setContentView(hbDialogView);
		Window window = hbDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// The width is 690/750 of the screen and the height keeps a 690:870 ratio. On a 1080px
		// screen: width 993, height 993*870/690 = 1252.
		params.width = (int)(screenWidth*690f/750);
		params.height = (int)(params.width * 870f/690);// 按690:870的宽高比
		params.dimAmount = 0.5f;
		window.setAttributes(params);
	}

	@Override
	protected void initData() {
		// A single dialog reused for every error message; confirming only closes it.
		simpleDialog = new SimpleDialog(context, new OnConfirmListener() {
			@Override
			public void onConfirm() {
				simpleDialog.dismissDialog();
			}
		});
		// Action 3 takes its data from the "bkResponse" extra; actions 1 and 2 take theirs from
		// "accountListResponse".
		if (action == 3) {//贝壳兑换
			bkResponse = (MyBkResponse) getIntent().getSerializableExtra("bkResponse");
			remainTip.setText("贝壳余额：" + bkResponse.dbCredits + "个");
			topTip.setText("您的级别：" + bkResponse.slevel);
			bkTip.setText(bkResponse.note);
		} else {
			accountListResponse = (MyAccountListResponse) getIntent()
					.getSerializableExtra("accountListResponse");
			// Balances, account lists and the popup are set up only when msg is "success".
			// Otherwise zfbDatas and cardDatas stay empty, which keeps next-step disabled for
			// actions 1 and 2.
			if (accountListResponse.msg.equals("success")) {
				if (action == 1) {//提现
					remainCash.setText("现金余额：" + accountListResponse.cashback + "元");
					// The value is compared as a number, so "0" and "0.00" both disable remainTip.
					if (Double.parseDouble(accountListResponse.cashback) == 0.0)
						remainTip.setEnabled(false);
					else
						remainTip.setEnabled(true);
				} else {//集分宝
					remainCash.setText("集分宝余额：" + accountListResponse.jfb + "个");
					remainTip.setText("集分宝余额：" + accountListResponse.jfb + "个");
				}
				realname.setText("真实姓名：" + accountListResponse.realname);

				// Order matters: initCardList attaches the adapter to accountistView and a dismiss
				// listener to accountPopupWindow, both created by initPopwindows.
				initPopwindows();
				initCardList();

				bankImg.setVisibility(View.VISIBLE);
			}
		}
		
		// Setting the prefilled amount fires the TextWatcher, so the next-step state follows it at
		// once.
		String numStr = getIntent().getStringExtra("drawnum");
		editText.setText(numStr);
		if (action == 1) {
			// For cash, the field is sized to the wider of its text width and its unconstrained
			// measured width, and hbReward is placed 22dp past that width. For example, text
			// 120px, measured 90px at density 3 gives a margin of 120 + 66 = 186px.
			float numWidth = editText.getPaint().measureText(numStr);
			editText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			float measuredWidth = editText.getMeasuredWidth();
			int margin = (int) Math.max(numWidth, measuredWidth)
					+ CommonUtil.dip2px(this, 22);
			RelativeLayout.LayoutParams linparams = (RelativeLayout.LayoutParams) hbReward.getLayoutParams();
			linparams.leftMargin = margin;
			hbReward.setLayoutParams(linparams);
			
			RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
			numParams.width = (int) Math.max(numWidth, measuredWidth);
			editText.setLayoutParams(numParams);
		} else {
			// Other actions have no badge beside the field, so it fills the row.
			RelativeLayout.LayoutParams linparams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
			linparams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			editText.setLayoutParams(linparams);
		}
	}

	// 关闭手机自带的键盘
	private void hideInputsoft() {
		// Uses editText's window token, which belongs to this activity's window, so the keyboard
		// closes whichever view holds focus.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Holds the account list: full width and wrapped height, shown below ll_accountlist by
	 * cb_button's listener.
	 */
	private void initPopwindows() {
		View layout_listview = LayoutInflater.from(context).inflate(
				R.layout.myaccount_popwindow_bank_listview, null);
		accountistView = (ListView) layout_listview.findViewById(R.id.list);
		accountPopupWindow = new PopupWindow(layout_listview,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		CommonUtil.initPopwindow(accountPopupWindow);
	}

	/**
	 * For action 1, entries with cardcate 1 go into zfbDatas, named by cardno; all others go into
	 * cardDatas, named "cardtype:cardno", e.g. "X:1234". For action 2, every entry goes into
	 * zfbDatas. Each map also keeps cardno and usercardid for the request and the next screen.
	 */
	private void initCardList() {
		if (action == 1) {
			for (int i = 0; i < accountListResponse.result.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cardno", accountListResponse.result
						.get(i).cardno);
				map.put(
						"usercardid",
						accountListResponse.result
								.get(i).id);
				if (accountListResponse.result.get(i).cardcate == 1) 
				{
					map.put(
							"name",
							accountListResponse.result
									.get(i).cardno);
					zfbDatas.add(map);
				} else {// 银行卡
					map.put(
							"name",
							accountListResponse.result
									.get(i).cardtype
									+ ":"
									+ accountListResponse.result
											.get(i).cardno);
					cardDatas.add(map);
				}
			}
			
			adapterDatas.addAll(zfbDatas);
			if(zfbDatas.size()!=0) cb_button.setText("支付宝帐号：" + zfbDatas.get(0).get("cardno"));
		} else if (action == 2) {
			for (int i = 0; i < accountListResponse.result.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cardno", accountListResponse.result.get(i).cardno);
				map.put("name", accountListResponse.result.get(i).cardno);
				map.put("usercardid", accountListResponse.result.get(i).id);
				zfbDatas.add(map);
			}
			adapterDatas.addAll(zfbDatas);
			if(accountListResponse.result.size()!=0) 
				cb_button.setText("支付宝帐号："+ accountListResponse.result.get(0).cardno);
		}
		// Each row shows a map's "name" value in R.id.name.
		accountAdapter = new SimpleAdapter(context, adapterDatas,
				R.layout.myaccount_bank_lv_item, new String[] { "name" },
				new int[] { R.id.name });
		accountistView.setAdapter(accountAdapter);
		accountistView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the list for the currently checked tab, which
				// matches what adapterDatas holds at that moment.
				if(action == 1){
					if(rb_zfb.isChecked()){
						cb_button.setText("支付宝帐号：" + zfbDatas.get(position).get("cardno"));
					}else{
						cb_button.setText("银行卡帐号："+ cardDatas.get(position).get("cardno"));
					}
				}else if(action == 2){
					cb_button.setText("支付宝帐号：" + zfbDatas.get(position).get("cardno"));
				}
				
				// The pick is stored separately per account type; onClick and
				// nextstepDataFromServer read these to choose usercardid and accountname.
				if(action == 1){
					if (rb_zfb.isChecked()) {
						lastzfbposition = position;
					}else{
						lastcardposition = position;
					}
				}else if(action == 2){
					lastzfbposition = position;
				}
				accountPopupWindow.dismiss();
			}
		});
		accountPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				cb_button.setChecked(false);
				bankImg.setImageResource(R.drawable.down_gray_anrow);
			}
		});
		
		// bankflag 0 selects the zfb tab, any other value the bank tab. This click now reaches
		// handlerRbChecked with the adapter in place, so the list and header are filled.
		if (action == 1) {
			if(accountListResponse.bankflag == 0){
				rb_zfb.performClick();
			}else{
				rb_bank.performClick();
			}
		}
	}

	/**
	 * Sends uid and code with every request. Action 1 also sends dmoney and usercardid to
	 * nextApplyCash.do; action 3 sends calltype and credits to beiKeyApplay.do. On "success",
	 * action 3 opens the success screen and finishes; any other action opens
	 * HandlerFinalDrawActivity with the server's gift and charge. A failure result shows "data" in
	 * simpleDialog.
	 */
	private void nextstepDataFromServer() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		// Disabled while the request is in flight so it cannot be sent twice. It is re-enabled on
		// a failure result, a JSON error or a network error.
		nextStep.setEnabled(false);
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		final String drawnum = editText.getText().toString().trim();
		if (action == 1) {// 提现
			requestParams.put("dmoney", drawnum);
			// Uses the entry picked in the popup for the checked tab, or the first entry when
			// nothing was picked.
			usercardid = rb_zfb.isChecked() ? (String) zfbDatas.get(
					lastzfbposition == -1 ? 0 : lastzfbposition).get(
					"usercardid") : (String) cardDatas.get(
					lastcardposition == -1 ? 0 : lastcardposition).get(
					"usercardid");
			requestParams.put("usercardid", usercardid);
		} else if (action == 3) {// 贝壳
			requestParams.put("calltype", "apk");
			requestParams.put("credits", drawnum);
		}

		String url = CommonUtil.getGetUrl(action == 1 ? "nextApplyCash.do"
				: "beiKeyApplay.do", requestParams);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String json) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							if (jsonObject.has("result")) {
								String result = jsonObject.getString("result");
								if (result.equals("success")) {
									Intent intent = new Intent();
									switch (action) {
									case 3:
										AppApplication.clickMyItem=true;
										intent.setClass(context, BindPhoneOrNameSuccessActivity.class);
										intent.putExtra("tip", jsonObject.getString("data"));
										intent.putExtra("layout_title", "贝壳兑换");
										startActivity(intent);
										finish();
										break;
									case 1:
									// Action 1 and any other action share the hand-off to the
									// final withdrawal screen.
									default:
										intent.setClass(context,HandlerFinalDrawActivity.class);
										intent.putExtra("action", 1);
										intent.putExtra("gift", jsonObject.getString("gift"));
										intent.putExtra("charge", jsonObject.getString("charge"));
										intent.putExtra("usercardid", usercardid);
										intent.putExtra("drawnum", drawnum);
										intent.putExtra("realname", accountListResponse.realname);
										intent.putExtra("accountname", rb_zfb.isChecked() ? (String) zfbDatas.get(
																lastzfbposition == -1 ? 0 : lastzfbposition).get("cardno")
												: (String) cardDatas.get(
														lastcardposition == -1 ? 0 : lastcardposition).get(
																		"cardno"));
										startActivity(intent);
										break;
									}
								} else {
									if (jsonObject.has("data"))
										simpleDialog.setMsg(jsonObject.getString("data")).show();
									nextStep.setEnabled(true);
								}
							}
						} catch (JSONException e) {
							nextStep.setEnabled(true);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError e) {
						nextStep.setEnabled(true);
						T.showShort(context, "请稍后再试!");
					}
				});
		// mQueue delivers the listeners' callbacks back to this activity's code above.
		mQueue.add(stringRequest);
	}

	/**
	 * For cash, the amount must not exceed cashback. It is sent straight away when it is at least
	 * limitmoney or applytimes is below 1. Otherwise a 1-unit fee applies: amounts up to 1 are
	 * rejected and larger ones need confirmation. With limitmoney 50 and applytimes 1: 60 is sent,
	 * 30 asks to confirm, 1 is rejected.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextStep) {
			if (action == 1) {
				Double drawnum = Double.parseDouble(editText.getText().toString()
						.trim());
				if (drawnum > Double.parseDouble(accountListResponse.cashback)) {
					simpleDialog.setMsg("您的现金余额不足！").show();
					return;
				}

				// The empty branch falls through to the fee checks below; the else branch sends
				// the request and returns.
				if (drawnum < accountListResponse.limitmoney
						&& accountListResponse.applytimes >= 1) {// 低于限额且本月已申请过
				} else {// 不低于限额或本月未申请过
					nextstepDataFromServer();
					return;
				}

				// 小于限额
				if (drawnum <= 1) {
					simpleDialog.setMsg(
									"您由于本月已经申请过" + accountListResponse.limitmoney
											+ "元以下提现，"
											+ "本次申请要扣除一元转账手续费，"
											+ "所以您申请的金额必须大于1元。").show();
					return;
				}

				// The dialog and its listeners are built once. The message is reset each time so
				// it always shows the current limitmoney. Confirm dismisses the dialog and then
				// sends the request.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(this).create();
					dialogView = LayoutInflater.from(this).inflate(
							R.layout.dialog, null);
					dialogMsgView = ((TextView) dialogView
							.findViewById(R.id.title));
					dialogView.findViewById(R.id.button)
							.setVisibility(View.GONE);
					dialogView.findViewById(R.id.ll_callPhone).setVisibility(
							View.VISIBLE);
					dialogView.findViewById(R.id.cancel).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialogView.findViewById(R.id.confirm).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									nextstepDataFromServer();
								}
							});
				}
				dialogMsgView.setText("您本月已经申请过"
						+ accountListResponse.limitmoney + "元以下提现，"
						+ "本次将扣除1元 转账手续费。您确定继续提现？");
				// As with the rule dialog, content and window size are set after show(). The width
				// is 4/5 of the screen, e.g. 864px on a 1080px screen.
				dialog.show();
				dialog.setContentView(dialogView);
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = ScreenUtils.getScreenWidth(this) * 4 / 5;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.dimAmount = 0.5f;
				dialog.getWindow().setAttributes(params);
			} else if (action == 2) {
				// Jfb extraction makes no request here; after the greater-than-zero check it
				// passes the chosen zfb account and amount straight to HandlerFinalDrawActivity.
				String drawnum = editText.getText().toString().trim();
				if (Double.parseDouble(drawnum) <= 0) {
					simpleDialog.setMsg("集分宝提取数量必须大于0个").show();
					return;
				}
				Intent intent = new Intent(context,
						HandlerFinalDrawActivity.class);
				intent.putExtra("action", action);
				intent.putExtra("realname", accountListResponse.realname);
				intent.putExtra("usercardid",
						(String) zfbDatas
								.get(lastzfbposition == -1 ? 0 : lastzfbposition)
								.get("usercardid"));
				intent.putExtra("drawnum", drawnum);
				intent.putExtra("accountname",
						(String) zfbDatas.get(lastzfbposition == -1 ? 0 : lastzfbposition).get("cardno"));
				startActivity(intent);
			} else if (action == 3) {
				nextstepDataFromServer();
			}
		}
	}

	@Override
	protected void onPause() {
		// Clearing focus means that refocusing on return fires the focus listener again, which
		// empties the field.
		editText.clearFocus();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView.
		super.onDestroy();
		if(myReceiver != null)
			unregisterReceiver(myReceiver);
	}
}
