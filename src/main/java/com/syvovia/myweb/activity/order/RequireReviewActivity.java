/*
 * Screen for requesting a review of an order. It first loads the order's current coupon and return
 * answers with a Volley GET (flag slep1) and preselects them in two radio groups. The user then
 * picks an order screenshot from the gallery or camera, which is cropped and saved as a JPEG.
 * Submitting sends the form fields and that image as a multipart upload (flag slep3) on a
 * background thread. The static PHOTO_FILE_NAME links the picture click, the camera and crop
 * results and the saved file, and it is kept in instance state so it survives recreation.
 */
package com.syvovia.myweb.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.model.FormFile;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.HttpUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.MyRadioGroup;
import com.syvovia.myweb.view.SimpleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequireReviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initView and stopped in onDestroy; only the initial slep1 GET goes through it,
	 * while the upload uses its own thread.
	 */
	private RequestQueue requestQueue;
	
	/**
	 * Row holding the coupon amount input; it is visible only while the coupon answer is "used".
	 */
	private View ll_coupon;
	/**
	 * Indicator views; each radio listener makes exactly one indicator of its group visible and
	 * hides the others.
	 */
	private View img_used;
	private View img_noused;
	private View img_noexchange;
	private View img_return;
	private View img_change;
	
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text_upload;
	private TextView commit;

	private EditText et_couponCount;
	private EditText et_orderDetail;
	
	private MyRadioGroup rg_use;
	private MyRadioGroup rg_exchange;
	
	private ImageView img;
	
	private View pictureDialogView;
	private AlertDialog mPictureDialog;
	
	private File tempFile;
	/**
	 * Static, so it is shared across instances of this screen. Each gallery or camera click sets
	 * it to the current millis plus ".jpg", and both the camera result and the cropped JPEG use it
	 * as the file name.
	 */
	private static String PHOTO_FILE_NAME;
	
	/**
	 * Query parameters for the slep1 GET; the same four keys are overwritten on each call.
	 */
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();
	
	/**
	 * Set by rg_use (1 for rb_use1, 2 for rb_use2) or by the server; it stays 0 until one of these
	 * happens. It is sent as "iscoupon" and decides whether a coupon amount is required.
	 */
	private int iscoupon;
	/**
	 * 0, 1 or 2 for rb_exchange1, rb_exchange2 and rb_exchange3, or taken from the server; it is
	 * sent as "isreturns".
	 */
	private int isreturns;
	/**
	 * Message dialog with no cancel button; confirming it finishes the activity, so every error
	 * shown through it ends the screen.
	 */
	private SimpleDialog simpleDialog;

	private String orderid;
	
	/**
	 * Stays empty until a cropped image has been written; submitToServer refuses to send while it
	 * is empty.
	 */
	private String filepath = "";
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_require_review);
		requestQueue = Volley.newRequestQueue(context);
		((TextView) findViewById(R.id.title)).setText("申请复查");

		ll_coupon = findViewById(R.id.ll_coupon);
		img_used = findViewById(R.id.img_used);
		img_noused = findViewById(R.id.img_noused);
		img_noexchange = findViewById(R.id.img_noexchange);
		img_return = findViewById(R.id.img_return);
		img_change = findViewById(R.id.img_change);
		
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text_upload = (TextView) findViewById(R.id.text_upload);
		commit = (TextView) findViewById(R.id.commit);
		et_couponCount = (EditText) findViewById(R.id.et_couponCount);
		et_orderDetail = (EditText) findViewById(R.id.et_orderDetail);
		rg_use = (MyRadioGroup) findViewById(R.id.rg_use);
		rg_exchange = (MyRadioGroup) findViewById(R.id.rg_exchange);
		
		img = (ImageView) findViewById(R.id.img);

		// Null if the launching intent has no "orderid" extra; it is sent in both the slep1 and
		// slep3 requests.
		orderid = getIntent().getStringExtra("orderid");
		
		setBg(rg_use);
		setBg(et_couponCount);
		setBg(et_orderDetail);
		setBg(rg_exchange);
		setListener();
		initDialog();
		initGetPictureDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so queued requests from this screen are no
		// longer processed.
		requestQueue.stop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoFileName", PHOTO_FILE_NAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills the value when it is null, so a name still held in the static field (the
		// process stayed alive) takes precedence over the saved copy.
		if (PHOTO_FILE_NAME == null) {
			PHOTO_FILE_NAME = savedInstanceState.getString("photoFileName");
		}
	}

	private void initDialog() {
		simpleDialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				finish();
			}
		});
		simpleDialog.setRlCancleVisible(false);
	}

	/**
	 * Gives a view a rounded box background: a 1dp #cccccc border, a white fill and an 8dp corner
	 * radius, all converted to pixels for this screen.
	 */
	private void setBg(View target) {
		GradientDrawable g = new GradientDrawable();
		g.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#cccccc"));
		g.setColor(Color.parseColor("#ffffff"));
		g.setCornerRadius(CommonUtil.dip2px(this, 8));
		target.setBackgroundDrawable(g);
	}

	private void setListener() {
		rg_use.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_use1:
						img_used.setVisibility(View.VISIBLE);
						img_noused.setVisibility(View.GONE);
						
						ll_coupon.setVisibility(View.VISIBLE);
						iscoupon = 1;
						break;
	
					case R.id.rb_use2:
						img_used.setVisibility(View.GONE);
						img_noused.setVisibility(View.VISIBLE);
						
						ll_coupon.setVisibility(View.GONE);
						iscoupon = 2;
						break;
	
					default:
						break;
				}
			}
		});
		
		rg_exchange.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_exchange1:
						img_noexchange.setVisibility(View.VISIBLE);
						img_return.setVisibility(View.GONE);
						img_change.setVisibility(View.GONE);
						
						isreturns = 0;
						break;
					
					case R.id.rb_exchange2:
						img_return.setVisibility(View.VISIBLE);
						img_noexchange.setVisibility(View.GONE);
						img_change.setVisibility(View.GONE);
						
						isreturns = 1;
						break;
						
					case R.id.rb_exchange3:
						img_change.setVisibility(View.VISIBLE);
						img_return.setVisibility(View.GONE);
						img_noexchange.setVisibility(View.GONE);
						
						isreturns = 2;
						break;
						
					default:
						break;
				}
			}
		});
		
		text_upload.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setText(text1, "* 该订单是否使用了优惠券");
		setText(text2, "* 使用的优惠券金额");
		setText(text3, "* 该订单是否进行了退换货");
		setText(text4, "* 订单情况描述");
		
		Drawable photo = getResources().getDrawable(R.drawable.photo);
		// setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to
		// 20x18dp here and placed left of the upload text.
		photo.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 20), CommonUtil.dip2px(context, 18));
		text_upload.setCompoundDrawables(photo, null, null, null);
		
		getInit();
	}
	
	/**
	 * Styles only the first character, the leading asterisk, at 12sp in orange #ff7200. For "*
	 * 订单情况描述" just "*" changes and the rest keeps the TextView's style.
	 */
	private void setText(TextView target, String text) {
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
		ss.setSpan(absoluteSizeSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff7200"));
		ss.setSpan(foregroundColorSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		target.setText(ss);
	}

	private void showGetPictureDialog() {
		// setContentView is applied after show() so the inflated custom layout fills the dialog
		// window built by create().
		mPictureDialog.show();
		mPictureDialog.setContentView(pictureDialogView);
		WindowManager.LayoutParams lp = mPictureDialog.getWindow().getAttributes();
		// Width is three quarters of the screen, e.g. 1080px gives 810px. The activity is dimmed
		// to 0.5 alpha, and the dismiss listener set in initGetPictureDialog restores it to 1.
		lp.width = ScreenUtils.getScreenWidth(this) * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mPictureDialog.getWindow().setAttributes(lp);
		ScreenUtils.setBackgroundAlpha(this, 0.5f);
	}

	private void initGetPictureDialog() {
		pictureDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_get_picture, null);
		mPictureDialog = new AlertDialog.Builder(context).create();
		mPictureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ScreenUtils.setBackgroundAlpha(RequireReviewActivity.this, 1f);
			}
		});
		mPictureDialog.setCanceledOnTouchOutside(true);
		pictureDialogView.findViewById(R.id.cancel).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.gallery).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.camera).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery result (request 2): the picked Uri is sent to crop with request 3. resultCode is
		// not checked, and a cancelled pick gives null data, so nothing happens.
		if (requestCode == 2) {
			if (data != null) {
				startActivityForResult(ImageUtil.crop(data.getData()), 3);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (CommonUtil.isExistSDCard()) {
				tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), PHOTO_FILE_NAME);
				startActivityForResult(ImageUtil.crop(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile)), 3);
			} else {
				T.showShort(this,"未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == 3) {
			// Crop result (request 3): null data or a missing "data" bitmap throws, and the catch
			// below swallows it, leaving filepath unchanged.
			try {
				Bitmap bmp = data.getParcelableExtra("data");
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				// 销毁缓存
				if ( null != tempFile ){
					// For a camera pick tempFile is the same path the crop is saved to below, so
					// the original photo is removed before being overwritten. After a gallery pick
					// it may still point at an earlier camera file.
					tempFile.delete();
				}
				// filepath turns non-empty only after compression succeeds. submitToServer treats any
				// non-empty filepath as a chosen screenshot.
				String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + PHOTO_FILE_NAME;
				FileOutputStream fos = new FileOutputStream(path);
				try {
					// Quality 100 is the highest JPEG quality; the preview and filepath change
					// only when compress reports success.
					if (bmp.compress(format, 100, fos)) {
						img.setImageBitmap(bmp);
						filepath = path;
					}
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_upload:
			showGetPictureDialog();
			break;
		case R.id.cancel:
			mPictureDialog.dismiss();
			break;
		case R.id.gallery:
			// A fresh name is chosen on every pick, so a new crop never overwrites an earlier
			// saved file.
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromgallery(this);
			mPictureDialog.dismiss();
			break;
		case R.id.camera:
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromcamera(this,PHOTO_FILE_NAME);
			mPictureDialog.dismiss();
			break;
			
		case R.id.commit:
			submitToServer();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Checks run in order (network, coupon amount only when iscoupon is 1, description,
	 * screenshot), and the first failure shows a toast and stops.
	 */
	private void submitToServer() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}

		if (iscoupon == 1) {
			if (et_couponCount.getText().toString().trim().length() == 0) {
				T.showShort(context, "请填写使用的优惠券金额");
				return;
			}
		}
		
		if (et_orderDetail.getText().toString().trim().length() == 0) {
			T.showShort(context, "请填写订单情况描述");
			return;
		}
		
		if ("".equals(filepath)) {
			T.showShort(context, "请选择订单截图");
			return;
		}
		
		// params is a field, so it is cleared to drop the keys of any earlier submit. The upload
		// thread reads a copy of it.
		params.clear();
		params.put("userid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));
		params.put("explain", et_orderDetail.getText().toString().trim());
		// Sent even when no coupon was used, in which case it may be empty or hold the value
		// loaded from the server.
		params.put("coupon", et_couponCount.getText().toString().trim());
		params.put("flag", "slep3");
		params.put("iscoupon", iscoupon + "");
		params.put("isreturns", isreturns + "");
		params.put("orderid", orderid);
		params.put("imgFlag", "2");
		
		// The image goes in the multipart part named "orderpic".
		FormFile formfile = new FormFile("orderpic", new File(filepath));
		final FormFile[] formFiles = { formfile };
		final Map<String, String> uploadParams = new HashMap<String, String>(params);
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The upload blocks, so it runs off the UI thread, and the result is handled
					// back on the UI thread through runOnUiThread.
					final String result = HttpUtil.uploadFiles(formFiles, ConstanValue.URL + "orderFh.do", uploadParams);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// A non-JSON result throws JSONException, which is only logged, so
								// the user sees nothing.
								JSONObject obj = new JSONObject(result);
								// Success shows the server msg and closes the screen. A failure
								// with a msg shows it both as a toast and in simpleDialog, whose
								// confirm also closes the screen. A reply with neither key is
								// ignored.
								if (obj.has("result") && obj.getString("result").equals("success")) {
									T.showShort(context, obj.getString("msg"));
									finish();
								} else if (obj.has("msg")) {
									T.showShort(context, obj.getString("msg"));
									simpleDialog.setMsg(obj.getString("msg")).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getInit() {
		// Without a network the dialog is shown, and confirming it closes the screen, so the form
		// never opens half-filled.
		if (!CommonUtil.isNetworkAvailable(context)) {
			simpleDialog.setMsg("当前网络不可用，请检查网络设置！").show();
			return;
		}

		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		requestParams.put("flag", "slep1");
		requestParams.put("orderid", orderid);

		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("orderFh.do", requestParams),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// A null bean is treated as a failed fetch, the same as a Volley
								// error.
								RequireReviewResponse requireReviewResponse = GsonTools.changeGsonToBean(response, RequireReviewResponse.class);
								if (requireReviewResponse == null) {
									T.showShort(context, "获取数据失败，请稍候再试");
								} else if ("success".equals(requireReviewResponse.result)) {
									iscoupon = requireReviewResponse.iscoupon;
									isreturns = requireReviewResponse.isreturns;
									
									// radio buttons sit at every second child of the groups
									((RadioButton) ((RelativeLayout) rg_use.getChildAt(iscoupon == 1 ? 0 : 2)).getChildAt(0)).setChecked(true);
									((RadioButton) ((RelativeLayout) rg_exchange.getChildAt(isreturns == 0 ? 0 : (isreturns == 1 ? 2 : 4))).getChildAt(0)).setChecked(true);
									
									if (iscoupon == 1) {
										et_couponCount.setText(requireReviewResponse.coupon);
									} else {
										// The coupon row is hidden directly here, so it does not
										// rely on the radio listener to hide it.
										ll_coupon.setVisibility(View.GONE);
									}
								} else {
									// Any non-"success" result shows the server msg, and
									// confirming it closes the screen.
									simpleDialog.setMsg(requireReviewResponse.msg).show();
								}
							}
						}, 
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								T.showShort(context, "获取数据失败，请稍候再试");
							}
						});
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Gson fills these private fields by matching JSON key names from the slep1 response.
	 */
	private class RequireReviewResponse {
		private String result;
		private String msg;
		
		private String orderid;
		private String coupon;
		
		private int iscoupon;
		private int isreturns;
	}
}
