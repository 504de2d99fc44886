/*
 * Binds a list of Prod items to product-card rows and routes taps on a card or its coupon icon to
 * the matching screen or network lookup. getView builds a ViewHolder only when a row is inflated,
 * attaches the shared noDoubleClickListener to the card and ticket icon, and on every bind stores
 * the current Prod as their tags, which the listener reads back. The listener opens the video
 * detail for video items. For items with fansflag "1" and non-empty custominfo it shows the tip
 * dialog, whose confirm calls getUnionId with openWithUrl true. Otherwise it hands off to
 * handlerTotalClick or handlerTickIconClick. In many branches, when CommonUtil.isNoLogin is true,
 * the Intent is stored in AppApplication.intent instead of being started. The tip dialog and the
 * coupon helper are built on first use and then reused.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.WindowManager;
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
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.storm.model.Prod;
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
 * Rows are inflated with a null parent in getView, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class ByOrCgfListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Prod> prods;
	private LayoutInflater mLayoutInflater;
	/**
	 * Created by initTipDialog the first time a tap needs it; showTipDialog assumes it exists, so
	 * both callers check for null first.
	 */
	private AlertDialog tipDialog;
	private View tipDialogView;
	private TextView tip, confirm;
	private RequestQueue mQueue;
	/**
	 * One map is reused for every coupon request, so each request overwrites the same two keys
	 * rather than adding new ones.
	 */
	private HashMap<String, Object> requestParams;
	/**
	 * Message dialog for getUnionId results; it is built once and setMsg replaces its text before
	 * each show.
	 */
	private SimpleDialog dialog;
	/**
	 * Chooses both the row layout and the image height; only the three-argument constructor sets
	 * it, so it defaults to false.
	 */
	private boolean isReverse;
	/**
	 * Built on the first coupon-icon tap and reused afterwards.
	 */
	private HandlerCouponUtil handlerCouponUtil;

	public ByOrCgfListViewAdapter(Context mContext, List<Prod> prods) {
		this.init(mContext, prods);
	}

	public ByOrCgfListViewAdapter(Context mContext, List<Prod> prods, boolean isReverse) {
		this.init(mContext, prods);
		this.isReverse = isReverse;
	}

	/** 初始化Adapter中的数据 */
	private void init(Context mContext, List<Prod> prods) {
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mQueue = CommonUtil.getSharedQueue(mContext);
		this.requestParams = new HashMap<String, Object>();
		// These values are read again right before each coupon request.
		this.requestParams.put("userid", AppApplication.uid);
		this.requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		// Its confirm only dismisses, so the dialog is purely informational; the field is read
		// inside the callback, which runs only after this assignment has finished.
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
				
			}
		});
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list shows no rows.
		return prods == null ? 0 : prods.size();
	}

	@Override
	public Object getItem(int position) {

		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Prod prod = prods.get(position);
		ViewHolder holder = null;
		// Finding views, sizing the image, building drawables and attaching listeners happen only
		// for a newly inflated row; a recycled row reuses all of that and only gets the data
		// binding below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(isReverse ? R.layout.activity_reverse_lv_item : R.layout.homepage_lv_item, null);
			holder.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);
			// The image takes a computed height: with a 1080 px wide screen and dip2px(20)
			// returning 60, the reverse layout gets 540 - 60 = 480 px; in the normal layout,
			// dip2px(5) = 15 and dip2px(8) = 24 give 540 - 15 + 24 = 549 px.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (isReverse) {
				rlp.height = ScreenUtils.getScreenWidth(mContext) / 2 - CommonUtil.dip2px(mContext,20);
			} else {
				rlp.height = ScreenUtils.getScreenWidth(mContext) / 2 - CommonUtil.dip2px(mContext,5) + CommonUtil.dip2px(mContext,8);
			}
			holder.cdImg.setLayoutParams(rlp);
			holder.cdName = (TextView) convertView.findViewById(R.id.cdName);
			holder.cdCurPrice = (TextView) convertView.findViewById(R.id.cdCurPrice);
			holder.cdOrginalPrice = (TextView) convertView.findViewById(R.id.cdOrginalPrice);

			holder.reducePrice = (TextView) convertView.findViewById(R.id.reducePrice);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			// 设置fan的背景色
			GradientDrawable fanDrawable = new GradientDrawable();
			fanDrawable.setCornerRadius(CommonUtil.dip2px(mContext,2));
			fanDrawable.setColor(Color.parseColor("#FF5000"));
			holder.fan.setBackgroundDrawable(fanDrawable);

			holder.ticketIcon = convertView.findViewById(R.id.ticketIcon);

			holder.storeIcon = (ImageView) convertView.findViewById(R.id.storeIcon);
			holder.rl_total = convertView.findViewById(R.id.ll_total);
			holder.haveCouponmoney = convertView.findViewById(R.id.haveCouponmoney);
			holder.noCouponmoney = convertView.findViewById(R.id.noCouponmoney);
			holder.havemoney = (TextView) convertView.findViewById(R.id.havemoney);
			holder.nomoney = (TextView) convertView.findViewById(R.id.nomoney);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			holder.pailijian = (TextView) convertView.findViewById(R.id.pailijian);
			holder.showNew = (TextView) convertView.findViewById(R.id.showNew);
			holder.brandflag = (TextView) convertView.findViewById(R.id.brandflag);
			GradientDrawable brandDrawable = new GradientDrawable();
			// The array holds four x/y radius pairs in the order top-left, top-right,
			// bottom-right, bottom-left; only the last pair is non-zero, so only the bottom-left
			// corner is rounded, by 4 dp.
			float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 1.0f * CommonUtil.dip2px(mContext, 4),
					1.0f * CommonUtil.dip2px(mContext, 4) };
			brandDrawable.setCornerRadii(cornerRadii);
			brandDrawable.setColor(Color.parseColor("#FF5000"));
			holder.brandflag.setBackgroundDrawable(brandDrawable);
			holder.soldout = convertView.findViewById(R.id.soldout);
			holder.playBtn = convertView.findViewById(R.id.playBtn);
			// Both views share one listener, which tells them apart by view id.
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			holder.ticketIcon.setOnClickListener(noDoubleClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Everything from here runs on every bind, recycled rows included, so each visibility and
		// enabled state is set in both branches to clear what the previous item left behind.
		ImageUtil.myDefaultImageLoader(prod.pic, holder.cdImg);
		// The listener reads the tapped item from this tag, which keeps recycled rows pointing at
		// their current Prod.
		holder.rl_total.setTag(prod);
		holder.cdName.setText(prod.tbpname);

		// A tlevel of 1 shows pailijian, 2 shows showNew, and any other value hides both.
		if (prod.tlevel == 1) {
			holder.pailijian.setVisibility(View.VISIBLE);
			holder.showNew.setVisibility(View.GONE);
		} else if (prod.tlevel == 2) {
			holder.pailijian.setVisibility(View.GONE);
			holder.showNew.setVisibility(View.VISIBLE);
		} else {
			holder.pailijian.setVisibility(View.GONE);
			holder.showNew.setVisibility(View.GONE);
		}

		// The flag shows only for hdid > 0; prodgroup "2" gets its own label, while "1" and every
		// other value get the same one.
		if (prod.hdid > 0) {
			if ("1".equals(prod.prodgroup))
				holder.brandflag.setText("品牌");
			else if ("2".equals(prod.prodgroup))
				holder.brandflag.setText("超值");
			else
				holder.brandflag.setText("品牌");
			holder.brandflag.setVisibility(View.VISIBLE);
		} else {
			holder.brandflag.setVisibility(View.GONE);
		}

		// The first character is drawn at 13 dp and the rest at 18 dp, all in bold; for a price of
		// "9.9" the text "￥9.9" gets 13 dp on index 0 and 18 dp on indexes 1 to 3.
		String price = "￥" + prod.price;
		SpannableString priceStr = new SpannableString(price);
		priceStr.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new AbsoluteSizeSpan(18, true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.cdCurPrice.setText(priceStr);

		holder.cdOrginalPrice.setText(prod.oprice);

		// setFlags replaces the paint's whole flag set with just strike-through and anti-alias.
		holder.cdOrginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		ImageUtil.myDefaultImageLoader(prod.logourl, holder.storeIcon);

		String cashback = prod.cashback;
		SpannableString cashbackStr = new SpannableString(cashback);
		cashbackStr.setSpan(new StyleSpan(Typeface.BOLD), 0, cashback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.reducePrice.setText(cashbackStr);

		holder.fanli.setText(prod.way);

		// couponmoney must be a numeric string, and couponremain must be one too whenever
		// couponmoney is positive; Double.parseDouble throws otherwise.
		if (Double.parseDouble(prod.couponmoney) > 0) {
			// When some coupons remain the havemoney panel shows, otherwise the nomoney panel; the
			// same amount text appears in either one.
			if (Double.parseDouble(prod.couponremain) > 0.0) {
				holder.havemoney.setText("￥" + prod.couponmoney);
				holder.haveCouponmoney.setVisibility(View.VISIBLE);
				holder.noCouponmoney.setVisibility(View.GONE);
			} else {
				holder.nomoney.setText("￥" + prod.couponmoney);
				holder.haveCouponmoney.setVisibility(View.GONE);
				holder.noCouponmoney.setVisibility(View.VISIBLE);
			}
			// The icon's tag is only refreshed while it is visible; a GONE icon cannot be tapped,
			// so its stale tag is never read.
			holder.ticketIcon.setTag(prod);
			holder.ticketIcon.setVisibility(View.VISIBLE);
		} else {
			holder.ticketIcon.setVisibility(View.GONE);
		}

		// An item is sold out only when it has a limit and nothing remains: limitnums 10 with
		// remain 0 is sold out, but limitnums 0 never is, whatever remain holds; disabling both
		// views blocks their taps.
		if (prod.limitnums > 0 && prod.remain <= 0) {
			holder.soldout.setVisibility(View.VISIBLE);
			holder.rl_total.setEnabled(false);
			holder.ticketIcon.setEnabled(false);
		} else {
			holder.soldout.setVisibility(View.GONE);
			holder.rl_total.setEnabled(true);
			holder.ticketIcon.setEnabled(true);
		}

		// The same isvideo flag also sends card taps to the video detail screen.
		if ("1".equals(prod.isvideo)) {
			holder.playBtn.setVisibility(View.VISIBLE);
		} else {
			holder.playBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/** 查找联盟Id */
	private void getUnionId(final Prod prod, final boolean openWithUrl) {
		// With openWithUrl, "&sc=bc" is appended, so a clink of "x?a=1" becomes "x?a=1&sc=bc";
		// clink is assumed to already carry a query string.
		String url = openWithUrl ? (prod.clink + "&sc=bc") : prod.clink;
		url = CommonUtil.replaceUidInUrl(url);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The numeric check runs before the null and empty check; a non-numeric reply
				// shows the retry message and stops here.
				if(!CommonUtil.isNumber(response)){
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (response!=null&&response.length() > 0) {

					// The tip-dialog path opens the product by URL together with its couponlink;
					// the card path needs a tbpid that CommonUtil.isValidLong accepts and passes
					// the whole Prod.
					if (openWithUrl) {
						BcUtil.openTaokeDetailByUrl(mContext, response, prod.couponlink);
					} else {

						if (CommonUtil.isValidLong(prod.tbpid)) {
							BcUtil.openTaokeDetail(mContext, response, prod);
						} else {
							dialog.setMsg("数据异常，请联系在线客服！").show();
						}
					}

				} else {
					T.showShortNetError(mContext);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, whether network failure or server error, gets this one generic
				// toast.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(stringRequest);

	}

	/** 从couponlink中解析出couponid */
	private String getCouponid(String couponlink) {
		// Takes the text between the last "cno-" and the last "/", for example "a/cno-123/" gives
		// "123". Without a "/" after the last "cno-", the id runs to the end of the link.
		int start = couponlink.lastIndexOf("cno-") + 4;
		int end = couponlink.lastIndexOf("/");
		// Callers check couponlink.contains("cno-") first; without it lastIndexOf returns -1 and
		// start would land at index 3.
		if (end < start) end = couponlink.length();
		return couponlink.substring(start, end);
	}

	/** 初始化提示框 */
	private void initTipDialog() {
		// Builds the dialog and wires its buttons once; showTipDialog fills in the per-product
		// text and target on each show.
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);// 得到加载view
		int roundRadius = CommonUtil.dip2px(mContext,12); // 根据屏幕
		int fillColor = Color.parseColor("#f0f0f0");
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		tipDialogView.setBackgroundDrawable(gd);

		tip = (TextView) tipDialogView.findViewById(R.id.tip);

		int confirmColor = Color.parseColor("#FF7200");
		GradientDrawable confirmDrawable = new GradientDrawable();
		confirmDrawable.setColor(confirmColor);
		confirmDrawable.setCornerRadius(CommonUtil.dip2px(mContext,20));
		confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
		confirm.setBackgroundDrawable(confirmDrawable);

		// The cancel view's id is spelled "cancle" in the layout, so it must stay this way.
		tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		// The confirm button reads its Prod from its own tag, which showTipDialog sets before each
		// show, so one listener serves every product; it always takes the getUnionId URL path,
		// whether the dialog was opened from a card or from a ticket icon.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Prod curProd = (Prod) v.getTag();
				getUnionId(curProd, true);
				tipDialog.dismiss();
			}
		});
	}

	/** 显示提示框 */
	private void showTipDialog(Prod curProd) {
		confirm.setTag(curProd);
		tip.setText(curProd.custominfo);

		// setContentView comes after show() so the custom view replaces the layout the AlertDialog
		// installs when it is first shown.
		tipDialog.show();
		tipDialog.setContentView(tipDialogView);

		tipDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
		// The width is 585/750 of the screen: on a 1080 px screen that is 585 * 1080 / 750 =
		// 842.4, truncated to 842 px.
		params.width = (int) (585.0f * ScreenUtils.getScreenWidth(mContext) / 750);
		params.dimAmount = 0.5f;
		tipDialog.getWindow().setAttributes(params);
	}

	/** TotalClick数字卡 */
	private void handlerTotalClick(Prod curProd) {
		// Checks run in a fixed order: zflag "1" first, then isbc 1, then iskpl "1", then hdid >
		// 0, and anything left opens the web view.
		if ("1".equals(curProd.zflag)) {
			Intent intent = new Intent();
			intent.setClass(mContext, FreeBuyDetailActivity.class);
			intent.putExtra("notFromList", "notFromList");
			intent.putExtra("id", "" + curProd.id);

			// Without a login the Intent is only stored in AppApplication.intent; nothing in this
			// adapter starts it afterwards.
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
			} else {
				mContext.startActivity(intent);
			}

		} else {
			// In this branch and the iskpl branch, a tap without a login does nothing, and a
			// network check returning 0 shows the network error toast instead of loading.
			if (curProd.isbc == 1) { // 百川产品
				if (!CommonUtil.isNoLogin(mContext)) {
					if(CommonUtil.isNetworkAvailable(mContext)==0){
						T.showShortNetError(mContext);
					}else{
						
						getUnionId(curProd, false);
					}
									}
			} else {

				if ("1".equals(curProd.iskpl)) { // 是否是第三方的活动
					if (!CommonUtil.isNoLogin(mContext)) {
						if(CommonUtil.isNetworkAvailable(mContext)==0){
						T.showShortNetError(mContext);
					}else{
						// 跳第三方的APP或者web
						CommonUtil.openJdWeb(mQueue, mContext, curProd.clink);
					}
					}

				} else {
					if (curProd.hdid > 0) { // 品牌活动

						Intent intent = new Intent();
						intent.setClass(mContext, BrandActivity.class);
						intent.putExtra("id", "" + curProd.hdid);
						if (CommonUtil.isNoLogin(mContext)) {
							AppApplication.intent = intent;
						} else {
							mContext.startActivity(intent);
						}

					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, WebViewActivity.class);
						// custominfo is added only when non-empty, so the web view receives no
						// extra for a null or empty value.
						intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.clink));
						if (curProd.custominfo!=null&&curProd.custominfo.length() > 0) {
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
		}
	}

	/** 处理数字卡上ticket图标 */
	private void handlerTickIconClick(Prod prod) {
		String couponlink = prod.couponlink;
		// couponlink must be non-null; links containing "cno-" go through HandlerCouponUtil with
		// the id parsed by getCouponid, and only when logged in, while any other link opens in the
		// web view.
		if (couponlink.contains("cno-")) { // 淘宝优惠券
			if (!CommonUtil.isNoLogin(mContext)) {

				if (handlerCouponUtil == null) {
					handlerCouponUtil = new HandlerCouponUtil(mContext);
				}

				// These puts overwrite the values stored by init under the same keys.
				requestParams.put("userid", AppApplication.uid);
				requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
				handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
			}
		} else {

			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", couponlink);
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
			} else {
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * Holds the views found once per inflated row; it travels with the row as its tag.
	 */
	class ViewHolder {
		private ImageView cdImg;
		private TextView cdName, cdCurPrice, cdOrginalPrice, reducePrice, fan, havemoney, nomoney, fanli, pailijian,
				showNew, brandflag;
		private ImageView storeIcon;
		private View rl_total, ticketIcon, haveCouponmoney, noCouponmoney, soldout, playBtn;
	}

	/**
	 * A single instance serves every row's card and ticket icon and dispatches by view id.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.ll_total: // 商品卡片
				Prod curProd = (Prod) v.getTag();
				// Video items skip the fansflag check entirely and always open the video detail
				// with the item id.
				if ("1".equals(curProd.isvideo)) {
					Intent intent = new Intent(mContext, VideoProdDetailActivity.class);
					intent.putExtra("pid", curProd.id);
					mContext.startActivity(intent);
				} else {
					// With fansflag "1" but empty custominfo, the tap does nothing at all.
					if ("1".equals(curProd.fansflag)) {// fansflag为1时需要弹提示框
						if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
							if (tipDialog == null) {
								initTipDialog();
							}
							showTipDialog(curProd);
						}
					} else {
						handlerTotalClick(curProd);
					}
				}

				break;
			case R.id.ticketIcon: // 数字卡上ticket图标
				Prod prod = (Prod) v.getTag();
				// The tip dialog used here confirms through getUnionId, not through
				// handlerTickIconClick, so fansflag items never reach the coupon handler.
				if ("1".equals(prod.fansflag)) {// fansflag为1时需要弹提示框
					if (prod.custominfo != null && prod.custominfo.length() > 0) {
						if (tipDialog == null) {
							initTipDialog();
						}
						showTipDialog(prod);
					}
				} else {
					handlerTickIconClick(prod);
				}

				break;
			}

		}
	};

}
