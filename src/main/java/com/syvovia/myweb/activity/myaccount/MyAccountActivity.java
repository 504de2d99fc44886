/*
 * Shows and edits the signed-in user's account details, which are read from
 * AppApplication.userInfo. initView fills six rows from three arrays kept in the same order, and
 * one onClick method handles clicks for every row and for the picture dialog's buttons. Sex edits
 * go to EditSexActivity with request code 60. Birthday edits go through ChangeBirthDialog and are
 * then posted to updateUser.do. A new head image comes back to onActivityResult as request 1
 * (camera file) or 2 (gallery URI), is sent to cropping as request 3, and the cropped bitmap is
 * saved and uploaded on a background thread. When the user leaves, result code 666 carries the
 * path of the uploaded image.
 */
package com.syvovia.myweb.activity.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HttpUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ChangeBirthDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户(修改头像，性别，生日，账户安全)
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set from AppApplication.userInfo in initView and used only to fill the rows; onClick and the
	 * result handlers read AppApplication.userInfo directly.
	 */
	private UserInfo userInfo = null;
	/**
	 * Row views in the same order as the arrays below, so index 3 is the sex row and index 4 the
	 * birthday row; the result handlers update those indexes.
	 */
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * Entry i here pairs with includeLayoutResids[i] and infoTexts[i], so all three must keep the
	 * same length and order.
	 */
	private int[] itemTitleResids = new int[] { R.string.my_account_id, R.string.my_nickname, R.string.my_registertime, R.string.my_sex,
			R.string.my_brithdate, R.string.my_account_security };
	private int includeLayoutResids[] = new int[] { R.id.my_account_id, R.id.my_nickname, R.id.my_registertime, R.id.my_sex, R.id.my_brithdate,
			R.id.my_changepwd };

	/**
	 * Built as year-month-day with no zero padding, for example 1990-3-7.
	 */
	private String selectBirthday;// 选择生日，要传给后台，
	private int currentSelectYear;// 当前选择的年
	private int currentSelectMonth;// 当前选择的月
	private int currentSelectDay;// 当前选择的日

	/**
	 * Set to the current time in milliseconds plus ".jpg" when camera or gallery is picked, and
	 * used later to name both the camera file and the saved cropped image.
	 */
	private static String PHOTO_FILE_NAME;
	private List<String> infoTexts;
	private File tempFile;
	private ImageView headImg;
	private AlertDialog mPictureDialog;
	private View pictureDialogView, rl_change_myhead;
	/**
	 * Stays empty until an upload succeeds; setReturnResult hands it back to the caller.
	 */
	private String headImgFilePath = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount);

		userInfo = AppApplication.userInfo;
		infoTexts = new ArrayList<String>();
		infoTexts.add(userInfo.id);
		infoTexts.add(userInfo.username);
		infoTexts.add(userInfo.registertime);
		infoTexts.add(userInfo.sex);
		infoTexts.add(userInfo.birthday);
		// The sixth row, account security, shows fixed text instead of a user field.
		infoTexts.add("可修改密码");

		headImg = (ImageView) findViewById(R.id.headicon);
		String headimage = userInfo.headimage;
		// The loader is skipped only when the string is exactly empty; in that case the layout's
		// default image stays.
		if (!"".equals(headimage)) {
			ImageUtil.myImageLoader(headimage, headImg, R.drawable.atb_logo, R.drawable.atb_logo);
		}
		rl_change_myhead = findViewById(R.id.rl_change_myhead);
		rl_change_myhead.setOnClickListener(this);

		for (int i = 0; i < itemTitleResids.length; i++) {
			View view = (View) this.findViewById(includeLayoutResids[i]);
			itemViews.add(view);
			// The id, nickname and registration-time rows hide their arrow, and their ids have no
			// case in onClick, so clicking them does nothing.
			if (i == 0 || i == 1 || i == 2) {
				view.findViewById(R.id.item_arrow).setVisibility(View.INVISIBLE);
			}
			// 隐藏最后一行那条 view
			if (i == itemTitleResids.length - 1) {
				view.findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
			}
			((TextView) view.findViewById(R.id.item_text)).setText(infoTexts.get(i));

			// Every row shares this activity as its listener, and onClick dispatches on the row's
			// id.
			view.setOnClickListener(this);
			view.findViewById(R.id.item_ll_arrow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_ll_drawcash).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.item_title)).setText(itemTitleResids[i]);
			view.findViewById(R.id.item_icon).setVisibility(View.GONE);
		}
		((TextView) this.findViewById(R.id.title)).setText(this.getResources().getString(R.string.my_account));
		// The picture dialog is built once here and reused on every head-image tap.
		initGetPictureDialog();
	}

	/**
	 * 获取图片dialog初始化
	 */
	private void initGetPictureDialog() {
		// Inflated once here and attached to the dialog only after show() in onClick.
		pictureDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_get_picture, null);
		mPictureDialog = new AlertDialog.Builder(context).create();
		// The dialog can close by a button or by a tap outside, and each way this listener
		// restores the window alpha that onClick dims to 0.5.
		mPictureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				ScreenUtils.setBackgroundAlpha(MyAccountActivity.this, 1f);
			}
		});
		mPictureDialog.setCanceledOnTouchOutside(true);
		pictureDialogView.findViewById(R.id.cancel).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.gallery).setOnClickListener(this);
		pictureDialogView.findViewById(R.id.camera).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_changepwd:
			// 账户安全
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(this);
				return;
			}
			startActivity(new Intent(this, AccountSecurityActivity.class));
			break;
		case R.id.my_sex: {
			// 性别
			Intent intent = new Intent(this, EditSexActivity.class);
			// "0"是男， "1"是女，"2"是保密
			String sex = AppApplication.userInfo.sex;
			// A null sex is sent as -1. Otherwise the two sex labels map to 0 and 1, and any other
			// text maps to 2.
			if (sex == null) {
				intent.putExtra("sex", -1);
			} else {
				int i = sex.equals("男") ? 0 : sex.equals("女") ? 1 : 2;
				intent.putExtra("sex", i);
			}
			// Request code 60 is matched in onActivityResult, which reads a "position" extra.
			startActivityForResult(intent, 60);
		}
			break;
		case R.id.my_brithdate: {
			ChangeBirthDialog dialog = new ChangeBirthDialog(this);
			// The stored birthday is split at its first and last '-'. For example, "1990-03-07"
			// gives year 1990, month 3 and day 7.
			if (AppApplication.userInfo != null && AppApplication.userInfo.birthday != null && AppApplication.userInfo.birthday.length() > 0) {
				String account_birthday = AppApplication.userInfo.birthday;
				currentSelectYear = Integer.parseInt(account_birthday.substring(0, account_birthday.indexOf('-')));
				currentSelectMonth = Integer.parseInt(account_birthday.substring(account_birthday.indexOf('-') + 1, account_birthday.lastIndexOf('-')));
				currentSelectDay = Integer.parseInt(account_birthday.substring(account_birthday.lastIndexOf('-') + 1, account_birthday.length()));

			} else {
				Calendar calendar = Calendar.getInstance();
				currentSelectYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, so 1 is added to give a month from 1 to 12.
				currentSelectMonth = calendar.get(Calendar.MONTH) + 1;
				currentSelectDay = calendar.get(Calendar.DATE);
			}
			dialog.setDate(currentSelectYear, currentSelectMonth, currentSelectDay);
			dialog.show();
			// The window size, position and animation are set after show(), because the changes go
			// on the window the dialog is shown in.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ScreenUtils.getScreenWidth(this);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);// 两行代码强行改变宽度
			window.setGravity(Gravity.BOTTOM); // 显示在底部
			window.setWindowAnimations(R.style.dialog_birthday_dialog_style); // 添加动画效果
			dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
				@Override
				public void onClick(String year, String month, String day) {
					// The picked strings are parsed back to ints, so leading zeros are dropped.
					// For example, "1990","03","07" becomes "1990-3-7" before it is sent.
					currentSelectYear = Integer.parseInt(year);
					currentSelectMonth = Integer.parseInt(month);
					currentSelectDay = Integer.parseInt(day);
					selectBirthday = currentSelectYear + "-" + currentSelectMonth + "-" + currentSelectDay;
					editBirthdayToServer(selectBirthday);
				}
			});
		}
			break;
		case R.id.rl_change_myhead:
			// The dialog is shown before setContentView, then sized to three quarters of the
			// screen width; a 1080-pixel screen gives 810.
			mPictureDialog.show();
			mPictureDialog.setContentView(pictureDialogView);
			WindowManager.LayoutParams lp = mPictureDialog.getWindow().getAttributes();
			lp.width = ScreenUtils.getScreenWidth(this) * 3 / 4;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mPictureDialog.getWindow().setAttributes(lp);// 两行代码强行改变宽度
			ScreenUtils.setBackgroundAlpha(this, 0.5f);// 设置透明度
			break;

		case R.id.camera:
			// Each camera pick gets a fresh timestamp name, which the request-1 handler reads to
			// find the photo.
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromcamera(this, PHOTO_FILE_NAME);
			mPictureDialog.dismiss();
			break;
		case R.id.gallery:
			// Gallery picks also set a name, because the cropped image is saved under
			// PHOTO_FILE_NAME.
			PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
			CommonUtil.getFromgallery(this);
			mPictureDialog.dismiss();
			break;
		case R.id.cancel:
			mPictureDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 发往服务器更改用户生日信息
	 * @param birthday
	 */
	private void editBirthdayToServer(final String birthday) {
		// Nothing is sent when there is no network or no birthday has been picked yet.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		if (selectBirthday == null) {
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST, CommonUtil.getPostUrl("updateUser.do"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject rootJson = new JSONObject(response);
					// On success the birthday row (index 4) and the shared userInfo are updated.
					// Otherwise the server's "msg" is passed to T.showShort. JSON that cannot be
					// parsed is only printed.
					if (rootJson.has("result") && rootJson.getString("result").equals("success")) {
						((TextView) itemViews.get(4).findViewById(R.id.item_text)).setText(selectBirthday);
						AppApplication.userInfo.birthday = birthday;
					} else if (rootJson.has("msg")) {
						T.showShort(context, rootJson.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "修改失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", AppApplication.uid);
				map.put("birthday", birthday );
				String code = CommonUtil.getCode(AppApplication.safe);
				map.put("code", code);
				map.putAll(CommonUtil.commonMapParams(MyAccountActivity.this.context));
				return map;
			}
		};
		mQueue.add(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the row text changes here; position is -1 when no data or no "position" extra came
		// back, and then nothing is updated.
		if (requestCode == 60) {
			int position = data == null ? -1 : data.getIntExtra("position", -1);
			if (position != -1) {
				((TextView) itemViews.get(3).findViewById(R.id.item_text)).setText((position == 0 ? "男" : (position == 1 ? "女" : "保密")));
			}
		} else if (requestCode == 2) {
			// The gallery URI goes to cropping whenever data is present, whatever the result code.
			if (data != null)
				startActivityForResult(ImageUtil.crop(data.getData()), 3); // 对图片进行裁剪处理
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// 判断存储卡是否可用，存储照片文件
			if (CommonUtil.isExistSDCard()) {
				// The camera photo is expected in the app's external pictures directory under
				// PHOTO_FILE_NAME, and is shared with the crop screen through the
				// "<package>.fileprovider" authority.
				tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), PHOTO_FILE_NAME);
				startActivityForResult(ImageUtil.crop(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile)), 3);
			} else {
				T.showShort(this, "未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == 3) {
			try {
				// The crop screen returns the result as a Bitmap in the "data" extra.
				final Bitmap photo = data.getParcelableExtra("data");
				Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
				// The camera file has the same path as filePath, so it is deleted first and then
				// replaced by the cropped JPEG written at quality 100.
				if (tempFile != null) {
					tempFile.delete();
					tempFile = null;
				}
				final String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + PHOTO_FILE_NAME;
				FileOutputStream fos = new FileOutputStream(filePath);
				try {
					photo.compress(compressFormat, 100, fos);
				} finally {
					fos.close();
				}

				// Unlike the birthday request, only uid and code are sent here, with no common
				// parameters.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppApplication.uid);
				String code = CommonUtil.getCode(AppApplication.safe);
				params.put("code", code);

				// The upload runs off the main thread, and its outcome is posted back with
				// runOnUiThread because it changes views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = HttpUtil.uploadFile(new File(filePath), ConstanValue.URL + "updateHeadImg.do", params);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty reply counts as failure. On success the server's
								// imageurl goes into userInfo, the local bitmap is shown and
								// filePath is kept to return to the caller.
								if ("".equals(result)) {
									T.showShort(context, "修改失败");
								} else {
									try {
										if ("success".equals(new JSONObject(result).getString("result"))) {
											String imgurl = new JSONObject(result).getString("imageurl");
											AppApplication.userInfo.headimage = imgurl;
											headImg.setImageBitmap(photo);
											headImgFilePath = filePath;
										} else {
											String msg = new JSONObject(result).getString("msg");
											T.showShort(context, msg);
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
				// Any failure while reading, saving or starting the upload is only printed, with
				// no message to the user.
				e.printStackTrace();

			}
		}
	}
	
	/**
	 * Result code 666 carries headImgFilePath, which is empty if nothing was uploaded.
	 */
	private void setReturnResult(){
		Intent intent = new Intent();
		intent.putExtra("headImgFilePath", headImgFilePath);
		setResult(666, intent);
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setReturnResult();
		super.onBackPressed();
	}
	@Override
	public void goback(View view) {
		// Same as onBackPressed: the result is set before the base class's goback runs.
		setReturnResult();
		super.goback(view);
	}

}
