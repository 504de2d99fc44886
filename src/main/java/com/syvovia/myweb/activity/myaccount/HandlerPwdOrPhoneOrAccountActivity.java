/*
 * Runs a multi-step account-security flow on one screen: binding or changing the phone number,
 * email and real name, changing the password, and adding or editing a withdrawal account. The
 * "action" intent extra chooses the title, the visible views, which fields must be filled, and
 * which server method each button calls. Each step sends a Volley GET (getDataFromServer), a
 * Volley POST (handlerRealNameFromServer) or a multipart upload on a background thread
 * (uploadProAndConToServer). On success it starts the next step, often a new instance of this same
 * activity with another action, and sends broadcasts so earlier instances in the chain finish
 * themselves. The action string, the resend countdown, the two photo paths and the image-code flag
 * are shared state that most handlers read, and initData uses the views that initView finds.
 */
package com.syvovia.myweb.activity.myaccount;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.model.CashcardResponse;
import com.syvovia.myweb.model.FormFile;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.HttpUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the next-step button, the send-code button, both photo cards, the image
 * code and the three buttons of the photo dialog, and it branches on the view id and then on
 * action.
 */
public class HandlerPwdOrPhoneOrAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in initView and never changed. Switching on a null String throws
	 * NullPointerException, so every caller must supply this extra.
	 */
	private String action;// 判断通过什么跳转来这个页面
	/**
	 * Only "bindPhone" reads this extra. A value of 1 sends the submit through the ID-photo
	 * upload. A value of 0 or -1 submits bindNewMobile.do, and 0 also hides the photo cards.
	 */
	private int cash = -1;
	private TextView topTip, innerButton, text, bottomTip;
	private EditText editText1, editText2, innerEditText, codeEditText;
	private View cardCons, cardPros, line;
	/**
	 * Each of these strings is a broadcast action. An instance registers for at most one of them
	 * in initView and finishes itself whenever a broadcast with that action arrives.
	 */
	public static String CLOSE_TOBINDPHONE = "close_tobindphone";// 关闭绑定手机页面的广播
	/**
	 * Registered by the "editPhoneCanReceive" step. It is sent when the new phone is saved by
	 * editUserMobile.do or by the "editPhoneCanNotReceive" upload, so the earlier verification
	 * screen closes too.
	 */
	private String CLOSE_EDITPHONECANNOTRECEIVE = "close_editPhoneCanNotReceive";
	public static String CLOSE_EDITPWD = "close_editpwd";
	public static String CLOSE_TOBINDNAME = "close_tobindname";
	public static String CLOSE_GETCODEFROREALNAME = "close_getcodeforrealname";
	public static String CLOSE_GETCODEFORRCASHCARD = "close_getcodeforcashcard";
	public static String CLOSE_EDITEMAILCANRECEIVE = "close_editEmailCanReceive";
	/**
	 * Both paths stay empty until a cropped photo has been saved for that card, and checkUpload
	 * treats an empty path as "not chosen yet".
	 */
	private String proFilepath = "";
	private String conFilepath = "";
	private TextView nextStep,tip_email;
	/**
	 * Seconds left before the send-code button can be pressed again; it is reset to 60 before each
	 * countdown and by resetInnerButton.
	 */
	private int time = 60;
	private View ll_button,ll_code;
	/**
	 * Stays null when the action registers no receiver, and onDestroy checks for that before
	 * unregistering.
	 */
	private BroadcastReceiver myReceiver;
	private ImageView codeImg;//验证码图片
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_tobindphone);
		// One map is reused by every GET request built in getDataFromServer and is cleared at the
		// start of each build.
		requestParams = new HashMap<>();
		
		action = getIntent().getStringExtra("action");
		String title = "";
		// Besides the title, this switch decides which close broadcast this instance listens for.
		// Actions that register none, such as "bindPhone", "editPhone" or "finalBindName", are not
		// closed by any broadcast.
		switch (action) {
		case "toBindPhone":
			title = "请先绑定手机";
			initReceiver(CLOSE_TOBINDPHONE);
			break;
		case "bindPhone":
			title = "绑定手机";
			cash = getIntent().getIntExtra("cash", -1);
			break;
		case "editPhone":
		case "editPhoneCanReceive":
		case "editPhoneCanNotReceive":
		case "editPhoneBindNewPhone":
			title = "修改绑定手机";
			if (action.equals("editPhoneCanReceive")) {
				initReceiver(CLOSE_EDITPHONECANNOTRECEIVE);
			}
			break;
		case "editPwd":
			title = "修改密码";
			initReceiver(CLOSE_EDITPWD);
			break;
		case "toBindName":
			title = "请先绑定真实姓名";
			initReceiver(CLOSE_TOBINDNAME);
			break;
		case "bindName":
			title = "绑定真实姓名";
			// Opened with a "close" extra, this step listens on CLOSE_TOBINDNAME, so the final
			// name step's success also makes it return result 778. Without the extra it listens on
			// CLOSE_GETCODEFROREALNAME and just finishes.
			if (getIntent().getStringExtra("close") == null) {
				initReceiver(CLOSE_GETCODEFROREALNAME);
			}else {
				initReceiver(CLOSE_TOBINDNAME);
			}
			break;
		case "editName":
			title = "修改真实姓名";
			initReceiver(CLOSE_GETCODEFROREALNAME);
			break;
		case "finalBindName":
		case "finalEditName":
			title = "修改真实姓名";
			if (action.equals("finalBindName")) {
				title = "绑定真实姓名";
			}
			break;
		case "addAccount":
		case "editAccount":
			title = "账户管理";
			initReceiver(CLOSE_GETCODEFORRCASHCARD);
			break;
		case "bindEmailWithPhone":
		case "bindEmailWithEmail":
			title = "绑定邮箱";
			break;
		case "editEmail":
		case "editEmailCanReceive":
		case "editEmailCanNotReceive":
		case "editEmailBindNewEmail":			
			title = "修改绑定邮箱";
			if (action.equals("editEmailCanReceive")) {
				initReceiver(CLOSE_EDITEMAILCANRECEIVE);
			}
			break;
		default:
			break;
		}

		((TextView) findViewById(R.id.title)).setText(title);

		topTip = (TextView) findViewById(R.id.topTip);
		innerButton = (TextView) findViewById(R.id.innerButton);
		text = (TextView) findViewById(R.id.text);
		bottomTip = (TextView) findViewById(R.id.bottomTip);
		nextStep = (TextView) findViewById(R.id.nextStep);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		innerEditText = (EditText) findViewById(R.id.innerEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		codeImg = (ImageView) findViewById(R.id.codeImg);

		cardPros = findViewById(R.id.cardPros);
		line = findViewById(R.id.line);
		cardCons = findViewById(R.id.cardCons);
		
		ll_button = findViewById(R.id.ll_button);
		ll_code = findViewById(R.id.ll_code);
		tip_email = (TextView) findViewById(R.id.tip_email);
		// The dialog is built once here and reused each time a photo card is tapped.
		initGetPictureDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Coming back to the screen stops any running countdown and puts the send-code button back
		// in its ready state.
		resetInnerButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// PHOTO_FILE_NAME is static and is set just before the camera or gallery opens. Saving it
		// lets the name outlive the process while the other app is in front.
		outState.putString("photoFileName", PHOTO_FILE_NAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the name only when the static is null, so a name still held in memory is kept.
		if (PHOTO_FILE_NAME == null) {
			PHOTO_FILE_NAME = savedInstanceState.getString("photoFileName");
		}
	}

	// 初始化获取照片dialog
	private void initGetPictureDialog() {
		// Inflated once with no parent. showGetPictureDialog installs it as the dialog content
		// each time the dialog is shown.
		pictureDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_get_picture, null);
		mPictureDialog = new AlertDialog.Builder(context).create();
		// showGetPictureDialog dims the window to alpha 0.5. This listener sets it back to 1
		// however the dialog closes: by cancel, by a picker choice or by a touch outside it.
		mPictureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ScreenUtils.setBackgroundAlpha(
						HandlerPwdOrPhoneOrAccountActivity.this, 1f);
			}
		});
		mPictureDialog.setCanceledOnTouchOutside(true);
		pictureDialogView.findViewById(R.id.cancel).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.gallery).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.camera).setOnClickListener(this);
	}

	/**
	 * The parameter shadows the action field. The filter uses the broadcast name passed in, while
	 * onReceive reads the screen's action through the qualified this.
	 */
	private void initReceiver(String action) {
		myReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast that matches the filter finishes this instance. Only the gateway
				// steps also set a result first, and only when the "msg" extra reports success:
				// 777 for a bound phone and 778 for a bound name, so their caller learns the
				// outcome.
				if (HandlerPwdOrPhoneOrAccountActivity.this.action.equals("toBindPhone")) {// 从绑定手机跳转来
					if ("bindPhoneSuccess".equals(intent
							.getStringExtra("msg"))) {
						Intent intent2 = new Intent();
						intent2.putExtra("bindPhone", "success");
						HandlerPwdOrPhoneOrAccountActivity.this.setResult(777, intent2);
					}
				}else if (HandlerPwdOrPhoneOrAccountActivity.this.action
						.equals("toBindName")
						|| (HandlerPwdOrPhoneOrAccountActivity.this.action
								.equals("bindName") && getIntent()
								.getStringExtra("close") != null)) {// 从绑定真实姓名跳转来
					if ("bindNameSuccess".equals(intent.getStringExtra("msg"))) {
						Intent intent2 = new Intent();
						intent2.putExtra("bindName", "success");
						HandlerPwdOrPhoneOrAccountActivity.this.setResult(778, intent2);
					}
				}
				finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void initData() {
		// 设置输入框的背景
		setBackground(editText1, "#cccccc");
		setBackground(editText2, "#cccccc");
		setBackground(innerEditText, "#cccccc");
		setBackground(codeEditText, "#cccccc");
		// Stays disabled until the text watchers find every required field non-empty. The gateway
		// cases in hideSomeView enable it at once because they have no inputs.
		nextStep.setEnabled(false);
		// Listeners are attached before hideSomeView. For "finalEditName", the name and ID prefill
		// there fires afterTextChanged, so the button is enabled when both values arrive
		// non-empty.
		setListener();

		hideSomeView();
	}

	private void hideSomeView() {
		// Shows only the views each action needs. Views hidden here stay GONE, because only
		// ll_code and tip_email are made visible again later.
		switch (action) {
		case "toBindPhone":
			topTip.setText("您还未绑定手机,请先绑定手机");
			// Gateway steps keep only topTip and nextStep, and nextStep opens the matching bind
			// step.
			hideViews(ll_button,text, bottomTip, editText1, editText2,innerEditText,cardPros,line,cardCons);
			nextStep.setEnabled(true);
			nextStep.setText("去绑定手机");
			break;
		case "toBindName":
			topTip.setText("您还未绑定真实姓名,请先绑定真实姓名");
			hideViews(ll_button,text, bottomTip, editText1, editText2,innerEditText,cardPros,line,cardCons);
			nextStep.setEnabled(true);
			nextStep.setText("去绑定真实姓名");
			break;
		case "bindPhone":
			// The request is asynchronous. The image-code row appears later, and only if the
			// server answers result "1".
			getVerifyCodeState();
			commonViewsSetForPhone();
			hideViews(editText2, bottomTip);

			// With -1 the photo cards stay visible but do nothing when tapped, because the card
			// handlers require cash == 1 for this action.
			if (cash == -1) {// 不上传照片

			} else if (cash == 0) {// 不上传照片
				hideViews(cardPros, line, cardCons, text);
			} else {// cash=1代表要上传照片
				text.setText(getResources().getString(
						R.string.account_security_tip1));
				cardPros.findViewById(R.id.item_icon).setVisibility(View.GONE);
				((TextView)cardPros.findViewById(R.id.item_title)).setText("身份证正面");
				cardCons.findViewById(R.id.item_icon).setVisibility(View.GONE);
				((TextView)cardCons.findViewById(R.id.item_title)).setText("身份证反面");
			}
			break;
		case "editPhone":
			// A chooser screen: the two cards become the "old phone can receive SMS" and "cannot
			// receive" options. It reads AppApplication.userInfo, which must already be loaded.
			topTip.setText("原手机号码：" + AppApplication.userInfo.mobile);
			hideViews(editText1, editText2, ll_button, text, nextStep, bottomTip);
			((ImageView) cardPros.findViewById(R.id.item_icon))
					.setImageResource(R.drawable.editphone1);
			((TextView) cardPros.findViewById(R.id.item_title)).setText("原手机能收到短信");
			((ImageView) cardCons.findViewById(R.id.item_icon))
					.setImageResource(R.drawable.editphone2);
			((TextView) cardCons.findViewById(R.id.item_title)).setText("原手机无法接收短信");
			break;
		case "editPhoneCanNotReceive":
			// The new phone number, its SMS code and both ID photos are collected here. nextStep
			// submits them through checkUpload.
			getVerifyCodeState();
			commonViewsSetForPhone();
			text.setText(getResources().getString(R.string.account_security_tip2));
			cardPros.findViewById(R.id.item_icon).setVisibility(View.GONE);
			((TextView)cardPros.findViewById(R.id.item_title)).setText("身份证正面");
			cardCons.findViewById(R.id.item_icon).setVisibility(View.GONE);
			((TextView)cardCons.findViewById(R.id.item_title)).setText("身份证反面");
			hideViews(editText2, bottomTip);
			break;
		case "editPhoneCanReceive":
		case "editPwd":
		case "addAccount":
		case "editAccount":
		case "bindName":
		case "editName":
			// These steps verify with a code sent to the already-bound phone, so only the code
			// field and the send button remain.
			commonViewsSetForGetSafeCode();
			break;
		case "editPhoneBindNewPhone":
			getVerifyCodeState();
			commonViewsSetForPhone();
			hideViews(editText2, bottomTip, cardPros, line,cardCons, text);
			break;
		case "bindEmailWithPhone":
			commonViewsSetForEmail(true);
			hideViews(editText2, bottomTip, cardPros, line,cardCons, text);
			break;
		case "editEmail": 
			topTip.setText("原绑定邮箱："+AppApplication.userInfo.email);
			hideViews(editText1, editText2, ll_button, text, nextStep, bottomTip);
			((ImageView) cardPros.findViewById(R.id.item_icon))
					.setImageResource(R.drawable.editemial1);
			((TextView) cardPros.findViewById(R.id.item_title)).setText("原邮箱能收到验证码");
			((ImageView) cardCons.findViewById(R.id.item_icon))
					.setImageResource(R.drawable.editemial2);
			((TextView) cardCons.findViewById(R.id.item_title)).setText("原邮箱无法接收验证码");
			break;
		case "editEmailCanReceive":
			// With false, the code goes to the stored email and the address field is hidden, so
			// only the code decides whether nextStep is enabled.
			commonViewsSetForEmail(false);
			nextStep.setText("下一步");
			hideViews(editText2, bottomTip, cardPros, line,cardCons, text);
			break;
		case "editEmailCanNotReceive":
			text.setText(getResources().getString(R.string.account_security_tip3));
			cardPros.findViewById(R.id.item_icon).setVisibility(View.GONE);
			((TextView)cardPros.findViewById(R.id.item_title)).setText("身份证正面");
			cardCons.findViewById(R.id.item_icon).setVisibility(View.GONE);
			((TextView)cardCons.findViewById(R.id.item_title)).setText("身份证反面");
			hideViews(editText2, bottomTip);
			commonViewsSetForEmail(true);
			break;
		case "editEmailBindNewEmail":
			commonViewsSetForEmail(true);
			editText1.setHint("请输入新邮箱");
			hideViews(editText2, bottomTip, cardPros, line,cardCons, text);
			break;
		case "bindEmailWithEmail":
			commonViewsSetForEmail(false);
			hideViews(editText1, editText2, cardPros, line, cardCons, text);
			// The string has 18 characters, so the span from 12 to 18 (exclusive) colors its last
			// six characters blue. The click listener covers the whole bottomTip, not just the
			// colored part.
			SpannableString spannableString = new SpannableString("如果该邮箱无法接收邮件请点击这里>>");
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
			spannableString.setSpan(colorSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bottomTip.setText(spannableString);
			bottomTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(context, HandlerPwdOrPhoneOrAccountActivity.class);
					intent.putExtra("action", "editEmailCanNotReceive");
					// This extra is checked only in the updateEmail.do success branch, where its
					// presence skips the CLOSE_EDITEMAILCANRECEIVE broadcast.
					intent.putExtra("fromBindEmailWithEmail", "true");
					startActivity(intent);
					finish();
				}
			});
			break;
		// There is no break here, so "finalEditName" pre-fills the old name and ID from the extras
		// and then runs the same setup as "finalBindName".
		case "finalEditName":
			editText1.setText(getIntent().getStringExtra("oname"));
			editText2.setText(getIntent().getStringExtra("idcard"));
		case "finalBindName":
			commonViewsSetForRealName();
			break;
		default:
			break;
		}
	}

	private void commonViewsSetForGetSafeCode() {
		topTip.setText("您已绑定手机：" + AppApplication.userInfo.mobile);
		hideViews(editText1, editText2, text, cardPros, line,
				cardCons,bottomTip);
		innerEditText.setHint("请收入手机验证码");
		innerButton.setText("获取验证码");
		innerButton.setTextColor(Color.parseColor("#ff8201"));
		nextStep.setText("下一步");
	}

	private void commonViewsSetForPhone() {
		topTip.setText("请输入您要绑定的手机号");
		editText1.setHint("请输入11位手机号");
		// The LengthFilter stops input at 11 characters. Input type 3 is
		// InputType.TYPE_CLASS_PHONE, which gives a phone keypad.
		editText1.setMaxEms(11);
		editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		editText1.setInputType(3);
		innerEditText.setHint("请收入手机验证码");
		innerButton.setText("获取验证码");
		innerButton.setTextColor(Color.parseColor("#ff8201"));
		nextStep.setText("提交");
	}

	/**
	 * True means the user types the target address into editText1. False means the code goes to
	 * AppApplication.userInfo.email and editText1 is hidden.
	 */
	private void commonViewsSetForEmail(boolean isFrombindEmail) {
		if (isFrombindEmail) {
			topTip.setText("请输入您要绑定的邮箱");
			editText1.setHint("请输入邮箱");
			// Input type 1 is InputType.TYPE_CLASS_TEXT.
			editText1.setInputType(1);
		} else {
			hideViews(editText1);
			topTip.setText("原邮箱："+AppApplication.userInfo.email);
		}
		innerEditText.setHint("请输入验证码");
		innerButton.setText("发送邮件验证码");
		innerButton.setTextColor(Color.parseColor("#ff8201"));
		nextStep.setText("提交");
	}
	
	private void commonViewsSetForRealName() {
		hideViews(ll_button, text,  cardPros, line,cardCons);
		topTip.setText("请输入您要绑定的真实姓名");
		editText1.setHint("真实姓名 (需和提现账户一致)");
		editText2.setHint("身份证号");
		innerButton.setTextColor(Color.parseColor("#ff8201"));
		nextStep.setText("确定");
		bottomTip.setText("提示：真实姓名将用于您提现,请正确填写");
	}

	/**
	 * GONE removes each view from the layout as well as hiding it, so the remaining rows move up.
	 */
	private void hideViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	// 设置点击事件，文本改变事件的监听
	private void setListener() {
		innerButton.setOnClickListener(this);
		cardPros.setOnClickListener(this);
		cardCons.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		codeImg.setOnClickListener(this);

		editText1.addTextChangedListener(new TextWatcher() {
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
				// Each watcher below recomputes which fields must be non-empty for the current
				// action. Actions not listed in a watcher are never enabled by edits to that
				// field.
				if (action.equals("bindEmailWithPhone") ||action.equals("editEmailCanNotReceive") ||action.equals("editEmailBindNewEmail")) {
					setNextstepEnabled(editText1, innerEditText);
				} else if (action.equals("finalBindName")
						|| action.equals("finalEditName")) {
					setNextstepEnabled(editText1, editText2);
				} else if (action.equals("editPhoneCanNotReceive")
						|| action.equals("bindPhone")||action.equals("editPhoneBindNewPhone")) {
					// When the server requires an image code, that field is also required. For
					// example, a phone number and SMS code with an empty image code keep nextStep
					// disabled.
					if (isShowVerifyCode) {
						setNextstepEnabled(editText1, codeEditText,innerEditText);
					}else {
						setNextstepEnabled(editText1, innerEditText);
					}
				}
			}
		});

		editText2.addTextChangedListener(new TextWatcher() {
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
				if (action.equals("finalBindName")
						|| action.equals("finalEditName")) {
					setNextstepEnabled(editText1, editText2);
				}
			}
		});

		innerEditText.addTextChangedListener(new TextWatcher() {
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
				if (action.equals("bindEmailWithPhone") ||action.equals("editEmailCanNotReceive") ||action.equals("editEmailBindNewEmail")) {
					setNextstepEnabled(editText1, innerEditText);
				} else if (action.equals("editPhoneCanReceive")
						|| action.equals("editPwd")
						|| action.equals("bindName") 
						|| action.equals("editName")
						|| action.equals("addAccount")
						|| action.equals("editAccount")
						|| action.equals("bindEmailWithEmail") 
						|| action.equals("editEmailCanReceive")
						) {
					// The code-only steps need nothing but the code that was sent to the existing
					// phone or email.
					setNextstepEnabled(innerEditText);
				} else if (action.equals("editPhoneCanNotReceive")
						|| action.equals("bindPhone")
						||action.equals("editPhoneBindNewPhone")) {
					if (isShowVerifyCode) {
						setNextstepEnabled(editText1, codeEditText,innerEditText);
					}else {
						setNextstepEnabled(editText1, innerEditText);
					}
				}
			}
		});
		
		codeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This watcher ignores the action and always requires all three fields. It is
				// effectively used only by the phone steps, because codeEditText sits in ll_code,
				// which getVerifyCodeState shows only for them.
				setNextstepEnabled(editText1,codeEditText,innerEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	// 设置下一步按钮是否可用
	private void setNextstepEnabled(final EditText... editTexts) {
		// Returns on the first field that is blank after trim, so "   " counts as empty. With no
		// fields passed, the loop is skipped and the button is enabled.
		for (EditText editText : editTexts) {
			if (editText.getText().toString().trim().length() == 0) {
				nextStep.setEnabled(false);
				return;
			}
		}
		nextStep.setEnabled(true);
	}

	// 设置输入框的背景，主要是边框
	private void setBackground(View view, String color) {
		// Builds a white rounded rectangle with a 5dp corner radius and a 1dp border of the given
		// color, both converted to pixels for this screen.
		int dp = CommonUtil.dip2px(this, 5);
		int fillColor = Color.parseColor("#ffffff");
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(dp);
		gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor(color));
		view.setBackgroundDrawable(gd);
	}

	// 照片处理
	private File tempFile;
	// 用于保存调用照相机返回图片的文件名
	private static String PHOTO_FILE_NAME;
	// 拍照及相片dialog
	private AlertDialog mPictureDialog;
	// 照片dialog
	private View pictureDialogView;
	/**
	 * Records which card opened the photo dialog, so the next saved crop can be assigned. Each
	 * flag is cleared once its photo is stored.
	 */
	private boolean clickPro,clickCon;  //用来确定点击修改的是身份证正面还是反面

	@Override
	public void onClick(View v) {
		// Built in advance for the branches that open another step of this same activity. The
		// other branches ignore it.
		Intent intent = new Intent(this,
				HandlerPwdOrPhoneOrAccountActivity.class);
		switch (v.getId()) {
		case R.id.nextStep://下一步
			switch (action) {
			case "toBindPhone"://请先绑定手机
				intent.putExtra("action", "bindPhone");
				intent.putExtra("cash", getIntent().getIntExtra("cash", -1));
				startActivity(intent);
				break;
			case "bindPhone"://绑定新手机
				if (cash == 1) {// 上传照片
					checkUpload();
				} else {
					// Without required photos, the number and SMS code go straight to
					// bindNewMobile.do. The countdown is stopped at once rather than when the
					// response comes back.
					getDataFromServer("bindNewMobile.do");
					resetInnerButton();
				}
				break;
			case "toBindName"://请先绑定真实姓名
				intent.putExtra("action", "bindName");
				startActivity(intent);
				break;
			case "editPhoneCanReceive"://原手机能收到短信，修改绑定手机下一步
			case "editPwd"://修改密码下一步
			case "bindName"://绑定真实姓名下一步
			case "editName"://修改真实姓名下一步
			case "addAccount":
			case "editAccount":
				// The code field is cleared right after the request is queued. The response
				// handler opens the next step, and this instance stays open until its registered
				// close broadcast arrives.
				getDataFromServer("nextSafeCodeStep.do");
				resetInnerButton();
				innerEditText.setText("");
				break;
			case "editPhoneBindNewPhone"://原手机能收到短信，修改新手机下一步
				getDataFromServer("editUserMobile.do");
				break;
			case "editPhoneCanNotReceive"://原手机无法接收短信
				checkUpload();
				break;
			case "finalBindName":
				handlerRealNameFromServer("bindRealName.do");
				break;
			case "finalEditName":
				handlerRealNameFromServer("updateRealName.do");
				break;
			case "bindEmailWithPhone"://绑定邮箱
			case "bindEmailWithEmail":
				getDataFromServer("bindNewEmail.do");
				this.resetInnerButton();
				break;
			case "editEmailCanReceive"://原邮箱能收到验证码，修改邮箱下一步
				getDataFromServer("checkEmailCode.do");
				this.resetInnerButton();
				break;
			case "editEmailCanNotReceive"://原邮箱无法接收验证码，上传证件下一步
				checkUpload();
				break;
			case "editEmailBindNewEmail"://原邮箱能收到验证码，修改新邮箱下一步
				getDataFromServer("updateEmail.do");
				this.resetInnerButton();
				break;
			default:
				break;
			}
			break;
		case R.id.cancel://取消
			mPictureDialog.dismiss();
			break;
		case R.id.innerButton://获取验证码
			// The send-code flow checks the network, then checks the inputs for the current
			// action, then queues the request and starts the resend countdown without waiting for
			// the server. A failed response calls resetInnerButton, which re-enables the button.
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			// handler.post runs the countdown at once, which drops time to 59 and shows 59. Each
			// later second lowers it by one, and the run that reaches -1 re-enables the button,
			// about 60 seconds after the tap.
			time = 60;
			int length = editText1.getText().toString().trim().length();
			if (action.equals("bindPhone") || action.equals("editPhoneCanNotReceive") || action.equals("editPhoneBindNewPhone")) {				
				if (length<=0) {
					T.showShort(context	, "请输入手机号");
					return;
				}
				// The LengthFilter caps input at 11 characters, so together with this check only
				// exactly 11 characters pass.
				if (length<11) {
					T.showShort(context	, "请输入11位手机号");
					return;
				}
				if (isShowVerifyCode) {
					if (codeEditText.getText().toString().trim().length() ==0) {
						T.showShort(context	, "请先输入图片验证码");
						return;
					}
				}
				
			}else if (action.equals("bindEmailWithPhone") || action.equals("editEmailCanNotReceive") || action.equals("editEmailBindNewEmail")) {
				if (length<=0) {
					T.showShort(context	, "请输入邮箱");
					return;
				}
			}
			String post = "getSafeCode.do";
			// Every email action name contains "mail" (for example "editEmailCanReceive"), so
			// those actions request an email code instead of an SMS code.
			if (action.contains("mail")) {
				post = "getEmailCode.do";
			}
			getDataFromServer(post);
			innerButton.setEnabled(false);
			innerButton.setTextColor(getResources().getColor(R.color.white));
			handler.post(runnable);
			break;
		case R.id.gallery://相册上传
			// The name is the current time in milliseconds plus ".jpg". It is chosen before the
			// picker opens so the crop saved under request code 3 has a target file.
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromgallery(HandlerPwdOrPhoneOrAccountActivity.this);
			mPictureDialog.dismiss();
			break;
		case R.id.camera://拍摄
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromcamera(this, PHOTO_FILE_NAME);
			mPictureDialog.dismiss();
			break;
		case R.id.cardPros://选择正面
			// What a card tap does depends on the action. On the chooser screens it opens the
			// matching next step for a result (888 for phone, 889 for email). On the photo steps
			// it opens the picture dialog. Otherwise it does nothing. Because && binds tighter
			// than ||, cash == 1 is required only for "bindPhone".
			if (action.equals("editPhone")) {
				intent.putExtra("action", "editPhoneCanReceive");
				startActivityForResult(intent, 888);
			}else if (action.equals("bindPhone") && cash == 1||action.equals("editPhoneCanNotReceive")||action.equals("editEmailCanNotReceive")) {
				clickPro = true;
				showGetPictureDialog();
			}else if (action.equals("editEmail")) {
				intent.putExtra("action", "editEmailCanReceive");
				startActivityForResult(intent, 889);
			}
			break;
		case R.id.cardCons://选择反面
			if (action.equals("editPhone")) {
				intent.putExtra("action", "editPhoneCanNotReceive");
				startActivityForResult(intent, 888);
			}else if (action.equals("bindPhone") && cash == 1||action.equals("editPhoneCanNotReceive")||action.equals("editEmailCanNotReceive")) {
				clickCon = true;
				showGetPictureDialog();
			}else if (action.equals("editEmail")) {
				intent.putExtra("action", "editEmailCanNotReceive");
				startActivityForResult(intent, 889);
			}
			break;
		case R.id.codeImg://更新验证码
			// A fresh timestamp is appended to the image URL. The same dt is later sent with
			// checkMark, so the server can match the typed code to the image shown. This case
			// falls through to default, which does nothing.
			dt = System.currentTimeMillis();
			ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL+dt, codeImg);
		default:
			break;
		}
	}
	private void checkUpload() {
		// The front photo is checked first. The upload starts only when both paths are set, and
		// the countdown is stopped as soon as it starts.
		if (proFilepath.equals("")) {
			T.showShort(context, "请选择身份证正面图片文件");
			return;
		}
		if (conFilepath.equals("")) {
			T.showShort(context, "请选择身份证反面图片文件");
			return;
		}
		uploadProAndConToServer();
		resetInnerButton();
	}

	/**
	 * One map is reused by each upload: it is cleared and refilled on the UI thread before the
	 * background thread reads it.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	// 上傳照片到服务器
	private void uploadProAndConToServer() {
		params.clear();
		params.put("uid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));
		params.put("checkCode", innerEditText.getText().toString().trim());
		// The address field holds an email for "editEmailCanNotReceive" and a phone number for
		// every other upload action.
		String key = "mobile";
		if (action.equals("editEmailCanNotReceive")) {
			key = "email";
		}
		params.put(key, editText1.getText().toString().trim());
		// The front photo (the pro card) is sent under the form name idcardpz and the back photo
		// under idcardpf.
		final FormFile[] files = new FormFile[] {
				new FormFile("idcardpz", new File(proFilepath)),
				new FormFile("idcardpf", new File(conFilepath)) };

		try {
			// The upload runs on its own thread, and the result is handed back through
			// runOnUiThread because the handling code touches views and starts activities. An
			// empty result string is shown as a failure.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = ConstanValue.URL;
					String editUserMobileCheck = "editUserMobileCheck.do";
					if (action.equals("editEmailCanNotReceive")) {
						editUserMobileCheck = "updateEmailCheck.do";
					}				
					url += editUserMobileCheck;
					final String result = HttpUtil.uploadFiles(files, url, params);
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if ("".equals(result)) {
								T.showShort(context, "修改失败");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.has("result") && jsonObject.getString("result").equals("success")) {
										Intent intent = new Intent(context,
												BindPhoneOrNameSuccessActivity.class);
										// finish() does not end this method. The code after it
										// still updates the stored phone and sends the close
										// broadcast.
										intent.putExtra("phone", action.equals("bindPhone")?editText1.getText().toString().trim():"");
										intent.putExtra("tip", jsonObject
												.getString("msg"));
										startActivity(intent);
										finish();
										
										if (action.equals("bindPhone")) {
											AppApplication.userInfo.mobile = editText1.getText().toString().trim();
											Intent intent3 = new Intent();
											// A waiting "toBindPhone" instance receives this, sees
											// "bindPhoneSuccess", sets result 777 and finishes.
											intent3.setAction(CLOSE_TOBINDPHONE);
											intent3.putExtra("msg", "bindPhoneSuccess");
											sendBroadcast(intent3);
											
										} else if (action.equals("editPhoneCanNotReceive")) {
											Intent intent3 = new Intent();
											intent3.setAction(CLOSE_EDITPHONECANNOTRECEIVE);
											sendBroadcast(intent3);
										}
									} else {
										if (jsonObject.has("msg")) {
											T.showShort(context, jsonObject.getString("msg"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 调用获取照片的dialog
	private void showGetPictureDialog() {
		// show() is called first so the dialog has built its window. setContentView then replaces
		// the content with the custom view, and the window is made three quarters of the screen
		// wide, for example 810 px on a 1080 px screen.
		mPictureDialog.show();
		mPictureDialog.setContentView(pictureDialogView);
		WindowManager.LayoutParams mParams = mPictureDialog.getWindow().getAttributes();
		mParams.width = ScreenUtils.getScreenWidth(this) * 3 / 4;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mPictureDialog.getWindow().setAttributes(mParams);
		ScreenUtils.setBackgroundAlpha(this, 0.5f);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the countdown runnable runs
	 * there and may update the button.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each run lowers time by one and either shows the remaining seconds and posts itself
			// again one second later, or, once time is below zero, restores the button.
			time--;
			if (time < 0) {
				innerButton.setEnabled(true);
				
				if (action.contains("mail")) {
					innerButton.setText("发送邮件验证码");
				}else {
					innerButton.setText("获取验证码");
				}
				
				innerButton.setTextColor(getResources().getColor(
						R.color.my_withdraw_bg));
			} else {
				innerButton.setText("重新发送(" + time + ")");
				handler.postDelayed(this, 1000);
			}
		};
	};
	/**
	 * Holds the email address used by the latest request, so the getEmailCode.do success message
	 * names the address the code was sent to.
	 */
	private String emailStr="";

	/**
	 * Builds GET parameters from the method and action. No network shows a toast and sends
	 * nothing; a Volley error shows a network toast and, for code requests, re-enables the send
	 * button.
	 */
	private void getDataFromServer(final String method) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		// Every request carries uid and code. The extra parameters depend on the method, and for
		// code requests also on the action.
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// An address typed into editText1 is used for new or replacement emails. The stored
		// address is used when the code goes to the email already bound.
		if (action.equals("bindEmailWithPhone")||action.equals("editEmailBindNewEmail")||action.equals("editEmailCanNotReceive")) {
			emailStr =  editText1.getText().toString().trim();
		}else if (action.equals("bindEmailWithEmail")||action.equals("editEmailCanReceive")) {
			emailStr =  AppApplication.userInfo.email;
		}
		if (method.equals("getSafeCode.do")) {// 获取验证码
			if (action.equals("bindPhone") || action.equals("editPhoneCanNotReceive")) {
				requestParams.put("mobile", editText1.getText().toString().trim());
				requestParams.put("functionName", "newmobile1");
				// checkMark and dt are sent only while the image code is enabled, and dt must
				// equal the value used to load the image currently on screen.
				if (isShowVerifyCode) {
					requestParams.put("checkMark", codeEditText.getText().toString().trim());
					requestParams.put("dt", dt);
				}
			} else if (action.equals("editPhoneCanReceive")) {
				requestParams.put("functionName", "oldmobile");
			} else if (action.equals("editPhoneBindNewPhone")) {
				requestParams.put("mobile", editText1.getText().toString().trim());
				requestParams.put("functionName", "newmobile2");
				if (isShowVerifyCode) {
					requestParams.put("checkMark", codeEditText.getText().toString().trim());
					requestParams.put("dt", dt);
				}
			} else if (action.equals("editPwd")) {
				requestParams.put("functionName", "updatepassword");
			} else if (action.equals("bindName")) {
				requestParams.put("functionName", "bindrealname");
			} else if (action.equals("editName")) {
				requestParams.put("functionName", "updaterealname");
			}else if (action.equals("addAccount") || action.equals("editAccount")) {
				requestParams.put("functionName", "bindaccount");
			}
		} else if (method.equals("bindNewMobile.do")|| method.equals("editUserMobile.do")) {// 绑定新手机/修改绑定手机
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
			requestParams.put("mobile", editText1.getText().toString().trim());
		} else if (method.equals("nextSafeCodeStep.do")) {// 验证码下一步
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
			if (action.equals("editPwd")) {
				requestParams.put("fname", "updatepassword");
			} else if (action.equals("editPhoneCanReceive")) {
				requestParams.put("fname", "oldmobile");
			} else if (action.equals("bindName")) {
				requestParams.put("fname", "bindrealname");
			} else if (action.equals("editName")) {
				requestParams.put("fname", "updaterealname");
			}else if (action.equals("addAccount") ) {
				requestParams.put("fname", "bindaccount");
			}else if (action.equals("editAccount")) {
				requestParams.put("fname", "bindaccount");
				requestParams.put("cashcardid", getIntent().getStringExtra("cashcardid"));
			}
		} else if (method.equals("getEmailCode.do")) {//获取邮箱验证码
			if (action.equals("bindEmailWithPhone")) {
				requestParams.put("fname", "bindnewemail");
				requestParams.put("email", emailStr);
			} else if (action.equals("bindEmailWithEmail")) {
				requestParams.put("fname", "bindnewemail");
				requestParams.put("email", emailStr);
			} else if (action.equals("editEmailCanReceive")) {
				requestParams.put("fname", "updateemail1");
			}else if (action.equals("editEmailBindNewEmail")) {
				requestParams.put("email", emailStr);
				requestParams.put("fname", "updateemail2");
			}else if (action.equals("editEmailCanNotReceive")) {
				requestParams.put("email", emailStr);
				requestParams.put("fname", "updateemail2");
			}	
		} else if (method.equals("bindNewEmail.do")) {//绑定邮箱
			requestParams.put("email", emailStr);
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
		} else if (method.equals("checkEmailCode.do")) {//验证
			requestParams.put("fname", "updateemail1");
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
		}else if (method.equals("updateEmail.do")) {//修改邮箱
			requestParams.put("email", editText1.getText().toString().trim());
			requestParams.put("checkCode", innerEditText.getText().toString().trim());
		}

		// The parameters go into the URL of a GET request. Only one response listener and one
		// error listener exist, so each branch below is chosen by comparing the method name.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				CommonUtil.getGetUrl(method, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							if (result != null) {
								// For getSafeCode.do, "1" means the code was sent, and any other
								// value is a message for the user. If that message contains the
								// image-code prompt, getVerifyCodeState is re-queried so the
								// image-code row appears.
								if (method.equals("getSafeCode.do") && !"1".equals(result)) {
									if (result.contains("输入图片验证码")) {
										getVerifyCodeState();
									}
									T.showShort(context, result);
									resetInnerButton();
								} else if (result.equals("success")) {
									if (method.equals("bindNewMobile.do")) {// 绑定手机成功
										AppApplication.userInfo.mobile = jsonObject.getString("mobile");
										
										Intent intent = new Intent(context,
												BindPhoneOrNameSuccessActivity.class);
										intent.putExtra("tip", "您已成功绑定手机");
										intent.putExtra("phone",
												AppApplication.userInfo.mobile);
										startActivity(intent);
										
										// With a "close" extra, this instance returns result 777
										// to its caller directly. Otherwise it broadcasts so a
										// waiting "toBindPhone" instance can return that result
										// instead.
										if (getIntent().getStringExtra("close") != null) {
											Intent intent2 = new Intent();
											intent2.putExtra("bindPhone", "success");
											setResult(777, intent2);
											finish();
										}else {
											finish();
											Intent intent3 = new Intent();
											intent3.setAction(CLOSE_TOBINDPHONE);
											intent3.putExtra("msg", "bindPhoneSuccess");
											sendBroadcast(intent3);
										}
										
									} else if (method
											.equals("nextSafeCodeStep.do")) {// 验证码下一步成功
										// Only the account actions finish this instance here. The
										// others leave it open until the close broadcast
										// registered in initView arrives.
										if (action.equals("editPhoneCanReceive")) {// 原手机能收到短信
											Intent intent = new Intent(context,
													HandlerPwdOrPhoneOrAccountActivity.class);
											intent.putExtra("action",
													"editPhoneBindNewPhone");
											startActivity(intent);
										} else if (action.equals("editPwd")) {// 修改密码
											Intent intent = new Intent(context,
													EditPwdActivity.class);
											startActivity(intent);
										} else if (action.equals("bindName")) {// 绑定真实姓名
											Intent intent = new Intent(context,
													HandlerPwdOrPhoneOrAccountActivity.class);
											intent.putExtra("action","finalBindName");
											startActivity(intent);
										} else if (action.equals("editName")) {// 修改真实姓名
											Intent intent = new Intent(context,
													HandlerPwdOrPhoneOrAccountActivity.class);
											intent.putExtra("oname",jsonObject.getString("oname"));
											intent.putExtra("idcard",jsonObject.getString("idcard"));
											intent.putExtra("action","finalEditName");
											startActivity(intent);
										}
										else if (action.equals("addAccount") || action.equals("editAccount")) {
											// The whole response is parsed into CashcardResponse
											// and passed on. The broadcast that follows also
											// closes any other open account-code instance, because
											// both account actions register
											// CLOSE_GETCODEFORRCASHCARD.
											CashcardResponse cashcardResponse = GsonTools.changeGsonToBean(response, CashcardResponse.class);
											Intent intent = new Intent(context,AddOrEditCashcardActivity.class);
											intent.putExtra("cashcardResponse", cashcardResponse);
											intent.putExtra("action", action);
											startActivity(intent);
											finish();
											
											Intent intent3 = new Intent();
											intent3.setAction(CLOSE_GETCODEFORRCASHCARD);
											sendBroadcast(intent3);
										}
									} else if (method.equals("editUserMobile.do")) {// 修改手机成功
										AppApplication.userInfo.mobile = jsonObject.getString("mobile");
										
										Intent intent = new Intent(context, BindPhoneOrNameSuccessActivity.class);
										intent.putExtra("tip", "您已成功修改手机");
										intent.putExtra("phone", AppApplication.userInfo.mobile);
										startActivity(intent);
										
										finish();
										Intent intent3 = new Intent();
										// Closes the "editPhoneCanReceive" screen, which
										// registered this action in initView.
										intent3.setAction(CLOSE_EDITPHONECANNOTRECEIVE);
										sendBroadcast(intent3);
									} else if (method.equals("bindNewEmail.do")) {//绑定邮箱
										AppApplication.userInfo.email = jsonObject.getString("email");
										Intent intent = new Intent();
										intent.putExtra("bindEmail", "success");
										// Result 779 is set before finish, so the caller receives
										// the bind-email success.
										setResult(779, intent);
										
										Intent intent2= new Intent(context, BindPhoneOrNameSuccessActivity.class);
										intent2.putExtra("tip","您已成功绑定邮箱");
										intent2.putExtra("email", AppApplication.userInfo.email);
										startActivity(intent2);
										finish();
									}else if (method.equals("checkEmailCode.do")) {//验证原邮箱验证码
										
										if (action.equals("editEmailCanReceive")) {
											Intent intent = new Intent(context,
													HandlerPwdOrPhoneOrAccountActivity.class);
													intent.putExtra("action","editEmailBindNewEmail");
													startActivity(intent);
										}
									}else if (method.equals("getEmailCode.do")) {//获取邮箱验证码
										// getEmailCode.do answers "success" rather than "1", so
										// the sent-message tip is shown only in this branch.
										setEmailTipVisibile(emailStr);
									}else if (method.equals("updateEmail.do")) {//更新邮箱
										if (action.equals("editEmailBindNewEmail")) {
											AppApplication.userInfo.email = jsonObject.getString("email");
											Intent intent = new Intent(context, BindPhoneOrNameSuccessActivity.class);
											intent.putExtra("tip", "您的邮箱已成功修改为");
											intent.putExtra("email", AppApplication.userInfo.email);
											startActivity(intent);
											finish();
											
											if (getIntent().getStringExtra("fromBindEmailWithEmail") == null) {
												Intent intent3 = new Intent();
												intent3.setAction(CLOSE_EDITEMAILCANRECEIVE);
												sendBroadcast(intent3);
											}
										}
									}
								} else {
									// Any other result shows the server's "msg", and only when
									// that text is non-empty.
									if (jsonObject.has("msg")) {
										if (jsonObject.getString("msg").length() > 0) {
											T.showShort(context, jsonObject.getString("msg"));
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						// Only code requests reset the send button, because only they started the
						// countdown before the response came back.
						if (method.equals("getSafeCode.do") || method.equals("getEmailCode.do")) {
							resetInnerButton();
						}
					}
				});
		mQueue.add(stringRequest);
	}

	// 恢复获取验证码按钮初始状态
	private void resetInnerButton() {
		// Removing the pending callback stops the countdown before the label and the time are
		// restored. The label depends on whether the action is an email action.
		handler.removeCallbacks(runnable);
		innerButton.setEnabled(true);
		if (action.contains("mail")) {
			innerButton.setText("发送邮件验证码");
		}else {
			innerButton.setText("获取验证码");
		}
		innerButton.setTextColor(getResources().getColor(
				R.color.my_withdraw_bg));
		time = 60;
	}
	//邮件发送成功提示
	private void setEmailTipVisibile(String email) {
		tip_email .setText("我们已将邮件发送至您的邮箱："+email+"，请登录邮箱查收");
		tip_email.setVisibility(View.VISIBLE);
		
	}
	private void handlerRealNameFromServer(String url) {
		// The ID number is checked before the network: only 8, 15 or 18 characters after trim
		// pass. For example, a 17-character entry is rejected with a message and nothing is sent.
		int length = editText2.getText().toString().trim().length();
		if (length != 8 && length != 15 && length != 18) {
			T.showShort(context,"身份证号长度不正确,请重新输入");
			return;
		}
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		// The values go in a POST body built by getParams. Network errors are ignored, so no
		// message appears.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CommonUtil.getPostUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							if (result != null) {
								if ("success".equals(result)) {
									AppApplication.userInfo.realname = jsonObject.getString("realname");
									
									Intent intent = new Intent(context,
											BindPhoneOrNameSuccessActivity.class);
									if (action.equals("finalEditName")) {
										intent.putExtra("tip", "您已成功修改姓名");
									}else {
										intent.putExtra("tip", "您已成功绑定姓名");
									}
									intent.putExtra("name",
											AppApplication.userInfo.realname);
									startActivity(intent);
									
									finish();
									// 关闭绑定姓名、修改姓名的验证码页面
									Intent intent2 = new Intent();
									// Closes the bindName or editName code step that registered
									// CLOSE_GETCODEFROREALNAME.
									intent2.setAction(CLOSE_GETCODEFROREALNAME);
									sendBroadcast(intent2);
									
									if (action.equals("finalBindName")) {
										// For a first-time bind, the "toBindName" gateway, or a
										// "bindName" step opened with "close", receives
										// "bindNameSuccess", returns result 778 and finishes.
										Intent intent4 = new Intent();
										intent4.putExtra("msg", "bindNameSuccess");
										intent4.setAction(CLOSE_TOBINDNAME);
										sendBroadcast(intent4);
									}
								} else {
									if (jsonObject.has("msg")) {
										if (jsonObject.getString("msg").length() > 0) {
											T.showShort(context,jsonObject.getString("msg"));
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppApplication.uid);
				params.put("code", CommonUtil.getCode(AppApplication.safe));
				params.put("realname", editText1.getText().toString().trim());
				params.put("idcard", editText2.getText().toString().trim());
				// putAll runs last, so any key the common map shares with the ones above replaces
				// them.
				params.putAll(CommonUtil.commonMapParams(context));
				return params;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 888 and 889 come back from the chooser steps, which may have changed the stored
		// phone or email, so the top tip is re-read. Codes 1, 2 and 3 belong to the photo
		// pipeline.
		if (requestCode == 888) {
			topTip.setText("原手机号码：" + AppApplication.userInfo.mobile);
		}else if (requestCode == 889) {
			topTip.setText("原绑定邮箱："+AppApplication.userInfo.email);
		}
		// 照片处理
		else if (requestCode == 2) {
			if (data != null) {
				// A gallery pick is sent straight to the crop screen, whose result returns as code
				// 3.
				startActivityForResult(ImageUtil.crop(data.getData()), 3);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (CommonUtil.isExistSDCard()) {
				tempFile = new File(
						getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						HandlerPwdOrPhoneOrAccountActivity.PHOTO_FILE_NAME);
				// The camera file is passed through FileProvider, and that authority must match
				// the provider declared for the package. The crop result returns as code 3.
				startActivityForResult(ImageUtil.crop(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile)),
						3);
			} else {
				T.showShort(this, "未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == 3) {
			try {
				// The crop returns its bitmap in the "data" extra. Any exception here, including
				// missing data, is caught below and leaves both photo paths unchanged.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				if (tempFile != null) {
					// The camera file is deleted. The crop is then written to the same
					// PHOTO_FILE_NAME in the pictures directory, so one file name holds the final
					// JPEG.
					tempFile.delete();
					tempFile = null;
				}
				String filepath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
						+ File.separator + PHOTO_FILE_NAME;
				FileOutputStream out = new FileOutputStream(filepath);
				boolean saved;
				try {
					// The JPEG is written at quality 100, and the finally block closes the stream
					// even if compress throws.
					saved = bitmap.compress(format, 100, out);
				} finally {
					out.close();
				}
				if (saved) {
					// Only one card is assigned per save, and the front card wins if both flags
					// are somehow set.
					if (clickPro) {
						proFilepath = filepath;
						((ImageView) cardPros.findViewById(R.id.photo)).setImageBitmap(bitmap);
						clickPro = false;
					}else if (clickCon) {
						conFilepath = filepath;
						((ImageView) cardCons.findViewById(R.id.photo)).setImageBitmap(bitmap);
						clickCon = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The timestamp of the image code last loaded. It is sent back as "dt" with the typed code.
	 */
	private long dt;
	/**
	 * Stays false until the getVerifyCode.do response arrives. The watchers and the send-code
	 * validation read it to decide whether the image code is required.
	 */
	private boolean isShowVerifyCode;//是否启用图片验证码
	//获取验证码状态
	private void getVerifyCodeState() {
		// The query takes no parameters. A network error leaves the flag and the row as they were.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				CommonUtil.getGetUrl("getVerifyCode.do", null),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("result") && "1".equals(jsonObject.getString("result"))) {
								isShowVerifyCode = true;
								// When enabled, the row is shown and a fresh image is loaded with
								// a new dt. Any other answer hides the row and drops the
								// requirement.
								ll_code.setVisibility(View.VISIBLE);
								//获取图片验证码
								dt = System.currentTimeMillis();
								ImageUtil.myDefaultImageLoader(ConstanValue.IMAGECODE_URL+dt, codeImg);
							}else {
								isShowVerifyCode = false;
								ll_code.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback keeps the countdown from touching views after destroy. The
		// receiver is unregistered only if initView registered one.
		handler.removeCallbacks(runnable);
		
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}
