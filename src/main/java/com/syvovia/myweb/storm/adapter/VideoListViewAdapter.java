/*
 * Fills a list with product rows for the video screen and routes taps on each row to a purchase
 * page, a coupon lookup or the video player. getView builds a row once, reuses it through a
 * ViewHolder, and stores the current BrandProd as the tag of each clickable view. The shared
 * noDoubleClickListener reads that tag back to decide what to do. toTarget is the common purchase
 * path, reached either directly or after the user confirms simpleDialog, and chooses between a
 * Volley lookup (getUnionId), CommonUtil.openJdWeb or WebViewActivity. When CommonUtil.isNoLogin
 * is true, WebViewActivity intents are kept in AppApplication.intent instead of being started.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.video.BrandVideoActivity;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.List;

/**
 * 视频Adapter
 */
public class VideoListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandProd> prods;
	private LayoutInflater mLayoutInflater;
	private HashMap<String, Object> requestParams;
	private RequestQueue mQueue;
	private AbsListView.LayoutParams itemLp;

	/**
	 * Confirmation dialog for items whose issale is 1. The click listener attaches the tapped
	 * product with setProd so that confirming can continue into toTarget.
	 */
	private SimpleDialog simpleDialog;

	private int screenWidth;
	private int itemHeight;
	/**
	 * Message dialog used by getUnionId for bad responses; confirming only dismisses it.
	 */
	private SimpleDialog dialog;
	/**
	 * Created on the first coupon tap by a logged-in user and reused for later taps.
	 */
	private HandlerCouponUtil handlerCouponUtil;

	/**
	 * Request params hold the uid and the CommonUtil.getCode result, refreshed before every coupon
	 * request from this adapter. Row height is half the screen width plus
	 * dip2px(10); for example, a 1080 px wide screen where dip2px gives 30 yields 1080 / 2 + 30 =
	 * 570 px.
	 */
	public VideoListViewAdapter(Context mContext, List<BrandProd> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		mQueue = CommonUtil.getSharedQueue(mContext);

		screenWidth = ScreenUtils.getScreenWidth(mContext);
		itemHeight = screenWidth / 2 + CommonUtil.dip2px(mContext, 10);
		// Every inflated row receives this same LayoutParams object, so all rows share one fixed
		// width and height.
		itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);

		simpleDialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				// Continues the purchase only when a product was attached; the dialog is dismissed
				// either way.
				if (simpleDialog.getProd() != null) {
					toTarget(simpleDialog.getProd());
				}
				simpleDialog.dismissDialog();
			}
		});
		simpleDialog.setConfirmText("我知道了").setRlCancleVisible(true);

		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		return prods == null ? 0 : prods.size();
	}

	@Override
	public Object getItem(int position) {
		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener instance serves every row. It dispatches on the view id and takes the product
	 * from the view's tag, which getView resets on each bind, so a recycled row acts on the
	 * product it currently shows.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			BrandProd curProd = (BrandProd) v.getTag();
			switch (v.getId()) {
			case R.id.rl_info:
				// issale 0 goes straight to the purchase path and 1 asks for confirmation first;
				// any other value, such as 2 (shown as sold out), does nothing here.
				if (curProd.issale == 0) {
					toTarget(curProd);
				} else if (curProd.issale == 1) {
					simpleDialog.setProd(curProd);
					simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n"
							+ "现在去购买是普通返利喔!").show();
				}
				break;
			case R.id.coupon:
				String couponlink = curProd.couponlink;
				// A link containing "cno-" carries a coupon id that is resolved through
				// HandlerCouponUtil, and only for a logged-in user. Any other link opens in
				// WebViewActivity.
				if (couponlink.contains("cno-")) {
					if (!CommonUtil.isNoLogin(mContext)) {
						if (handlerCouponUtil == null) {
							handlerCouponUtil = new HandlerCouponUtil(mContext);
						}
						requestParams.put("userid", AppApplication.uid);
						requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
						handlerCouponUtil.getItemDetailFromServer(requestParams,
								getCouponid(couponlink));
					}
				} else {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", couponlink);
					if (CommonUtil.isNoLogin(mContext)) {
						// Kept in AppApplication.intent instead of being started while isNoLogin
						// is true.
						AppApplication.intent = intent;
					} else {
						mContext.startActivity(intent);
					}
				}
				break;
			case R.id.rl_img:
				// Only video items react. The cast requires the adapter's Context to be a
				// BrandVideoActivity and throws ClassCastException otherwise.
				if ("1".equals(curProd.isvedio)) {
					((BrandVideoActivity) mContext).changeVideoUrl(curProd.gotourl, curProd.avlink);
				}
				break;
			}
		}

	};

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrandProd prod = prods.get(position);
		ViewHolder viewHolder;
		// Listeners and fixed styling are applied only when a row is first inflated; recycled rows
		// keep them and only get their data rebound below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_video_lv_item, null);
			convertView.setLayoutParams(itemLp);
			viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.coverImg);

			viewHolder.rl_info = convertView.findViewById(R.id.rl_info);
			viewHolder.rl_info.setOnClickListener(noDoubleClickListener);
			viewHolder.storename = (TextView) convertView.findViewById(R.id.storename);
			viewHolder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			viewHolder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			viewHolder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			viewHolder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			viewHolder.fan = (TextView) convertView.findViewById(R.id.fan);

			GradientDrawable gd0 = new GradientDrawable();// 创建drawable
			gd0.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			gd0.setColor(Color.parseColor("#FF5000"));
			viewHolder.fan.setBackgroundDrawable(gd0);

			viewHolder.button = (TextView) convertView.findViewById(R.id.button);
			viewHolder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			viewHolder.coupon.setOnClickListener(noDoubleClickListener);
			viewHolder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			viewHolder.timedesc = (TextView) convertView.findViewById(R.id.timedesc);
			viewHolder.playBtn = convertView.findViewById(R.id.playBtn);

			// Resizes the play button to 36dp square; the cast requires playBtn's parent in the
			// layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.playBtn
					.getLayoutParams();
			int size = CommonUtil.dip2px(mContext, 36);
			lp.width = size;
			lp.height = size;
			viewHolder.playBtn.setLayoutParams(lp);
			viewHolder.rl_img = convertView.findViewById(R.id.rl_img);
			viewHolder.rl_img.setOnClickListener(noDoubleClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may still carry the previous
		// product's state.
		if ("1".equals(prod.isvedio)) {
			viewHolder.playBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playBtn.setVisibility(View.GONE);
		}

		ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.coverImg);
		viewHolder.rl_img.setTag(prod);
		viewHolder.rl_info.setTag(prod);
		viewHolder.storename.setText(prod.storename);

		viewHolder.prodname.setText(prod.prodname);

		// For example, nprice "59.9" gives "￥59.9". The yen sign gets 13dp, the remaining
		// characters get 18dp, and the whole string is bold.
		String price = "￥" + prod.nprice;
		SpannableString priceStr = new SpannableString(price);
		AbsoluteSizeSpan txt_userNick_1 = new AbsoluteSizeSpan(13, true);
		AbsoluteSizeSpan txt_userNick_2 = new AbsoluteSizeSpan(18, true);
		priceStr.setSpan(txt_userNick_1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 开始位置
																					// 结束位置
		priceStr.setSpan(txt_userNick_2, 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan bold = new StyleSpan(Typeface.BOLD); // 粗体
		priceStr.setSpan(bold, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.nprice.setText(priceStr);

		viewHolder.fanli.setText(prod.way);
		viewHolder.oprice.setText(prod.oprice);
		// setFlags replaces all paint flags, leaving only strike-through and anti-aliasing.
		viewHolder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String cashback = prod.mprice;
		SpannableString cashbackStr = new SpannableString(cashback);
		bold = new StyleSpan(Typeface.BOLD); // 粗体
		cashbackStr.setSpan(bold, 0, cashback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.mprice.setText(cashbackStr);

		viewHolder.button.setTag(prod);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		String str = "";
		int colorInt = Color.parseColor("#ff8201");

		// issale picks the button colour, label and enabled state. For a value other than 0, 1 or
		// 2 the orange default and empty label stay, while enabled and timedesc keep whatever the
		// recycled row last had.
		switch (prod.issale) {
		case 0:
			colorInt = Color.parseColor("#ff8201");
			str = "立即抢购";
			viewHolder.button.setEnabled(true);
			viewHolder.timedesc.setText("");
			break;
		case 1:
			colorInt = Color.parseColor("#26a96d");
			str = "即将开始";
			viewHolder.button.setEnabled(true);
			viewHolder.timedesc.setText(prod.saledesc);
			break;
		case 2:
			colorInt = Color.GRAY;
			str = "售完";
			viewHolder.button.setEnabled(false);
			viewHolder.timedesc.setText(prod.saledesc);
			break;
		}
		gd.setColor(colorInt);
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		viewHolder.button.setText(str);
		viewHolder.button.setBackgroundDrawable(gd);

		// the click listener reads the whole product from the tag
		viewHolder.coupon.setTag(prod);
		// colorInt ends up as both the stroke colour and the text colour of the coupon button. It
		// stays orange unless the coupon is used up.
		gd = new GradientDrawable();// 创建drawable
		str = prod.couponmoney + "元券";
		colorInt = Color.parseColor("#ff8201");
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		gd.setColor(Color.WHITE);
		viewHolder.coupon.setBackgroundDrawable(gd);
		if ("1".equals(prod.hascoupon)) {
			viewHolder.coupon.setVisibility(View.VISIBLE);

			// couponremain must parse as a number, or Double.parseDouble throws
			// NumberFormatException. A value of zero or less shows "券已抢完" in gray and disables the
			// button.
			if (Double.parseDouble(prod.couponremain) > 0) {
				viewHolder.coupon.setEnabled(true);
			} else {
				str = "券已抢完";
				colorInt = Color.GRAY;
				viewHolder.coupon.setEnabled(false);
			}
		} else {
			// INVISIBLE keeps the button's space, so the row layout does not shift between items
			// with and without a coupon.
			viewHolder.coupon.setVisibility(View.INVISIBLE);
		}
		gd.setStroke(CommonUtil.dip2px(mContext, 1), colorInt);
		viewHolder.coupon.setBackgroundDrawable(gd);
		viewHolder.coupon.setText(str);
		viewHolder.coupon.setTextColor(colorInt);
		return convertView;
	}

	/**
	 * Fetches the product link, after replaceUidInUrl, through the shared Volley queue and expects
	 * a numeric body. A numeric reply combined with an itemid that is a valid long opens the
	 * detail through BcUtil.openTaokeDetail. Other outcomes show the retry dialog, the support
	 * dialog or a toast.
	 */
	private void getUnionId(final BrandProd brandProd) {
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
						} else if (response != null && response.length() > 0) {
							if (CommonUtil.isValidLong(brandProd.itemid)) {
								BcUtil.openTaokeDetail(mContext, response, brandProd);
							} else {
								dialog.setMsg("数据异常，请联系在线客服！").show();
							}
						} else {
							T.showShortNetError(mContext);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as a timeout or an error status, ends here with
						// a generic message.
						T.showShort(mContext, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	private String getCouponid(String couponlink) {
		// Returns the text between the last "cno-" and the last "/". For example, ".../cno-8812/"
		// gives "8812". Without a "/" after that "cno-", the id runs to the end of the link.
		int begin = couponlink.lastIndexOf("cno-") + 4;
		// The only caller passes links that contain "cno-", so begin is always past that marker.
		int end = couponlink.lastIndexOf("/");
		return couponlink.substring(begin, end < begin ? couponlink.length() : end);
	}

	/**
	 * Has three routes. isbc 1 goes through getUnionId and iskpl "1" through CommonUtil.openJdWeb,
	 * both only when logged in and online. Anything else opens WebViewActivity with the
	 * uid-substituted link and, when non-empty, the custominfo extra.
	 */
	private void toTarget(BrandProd curProd) {
		if (curProd.isbc == 1) {
			if (!CommonUtil.isNoLogin(mContext)) {
				// A result of 0 means no network, so a toast is shown instead of a request.
				if (CommonUtil.isNetworkAvailable(mContext) == 0) {
					T.showShortNetError(mContext);
				} else {
					getUnionId(curProd);
				}
			}
		} else {
			if ("1".equals(curProd.iskpl)) {
				if (!CommonUtil.isNoLogin(mContext)) {
					if (CommonUtil.isNetworkAvailable(mContext) == 0) {
						T.showShortNetError(mContext);
					} else {
						CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
					}
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
				if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
					intent.putExtra("custominfo", curProd.custominfo);
				}
				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
				} else {
					mContext.startActivity(intent);
				}
			}
		}

	}

	/**
	 * Holds one row's looked-up child views and is stored as the row's default tag, so
	 * findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		private ImageView coverImg;
		private View rl_info;
		private View rl_img;

		private TextView storename;
		private TextView prodname;
		private TextView nprice;
		private TextView mprice;
		private TextView oprice;
		private TextView fan;
		private TextView button;
		private TextView coupon;
		private TextView fanli;
		private TextView timedesc;
		private View playBtn;
	}
}
