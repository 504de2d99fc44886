/*
 * Renders a list of BrandProd items as product cards and sends taps on a card or on its coupon
 * badge to the right destination. getView inflates each row once, caches its children in a
 * ViewHolder, and then rebinds price, coupon, rebate, sold-out and video state for the current
 * position. Both tap areas carry their product as the view tag and share one
 * NoDoubleClickListener. That listener branches on product flags to a video detail screen, the tip
 * dialog, handlerTotalClick or handlerTickIconClick. The tip dialog is built on first use, and its
 * confirm button takes the product stored on it by showTipDialog and passes it to getUnionId,
 * which queries the server through the Volley queue.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class ReverseListViewAdapter2 extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Reused for every coupon lookup made by handlerTickIconClick; only the "userid" and "code"
	 * keys are ever written.
	 */
	private HashMap<String, Object> requestParams;
	private List<BrandProd> prods;
	/**
	 * Null until the first tap on a fan-flagged product. One dialog serves every row, so it always
	 * acts on the product that showTipDialog stored last.
	 */
	private AlertDialog tipDialog;
	private View tipDialogView;
	private TextView tip, confirm;
	private HandlerCouponUtil handlerCouponUtil;
	private SimpleDialog dialog;

	public ReverseListViewAdapter2(Context context, List<BrandProd> prods) {
		this.init(context, prods);
	}

	private void init(Context context, List<BrandProd> prods) {
		this.mContext = context;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);

		requestParams = new HashMap<String, Object>();
		// Put here, and refreshed from AppApplication before every coupon lookup.
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		// Shows server and data errors from getUnionId; its confirm button only closes it. The
		// listener reads the field when it runs, by which time it has been assigned.
		dialog = new SimpleDialog(context,
				new SimpleDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						dialog.dismissDialog();
					}
				});
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so ListView never calls getItem or getView, which both
		// assume a non-null list.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrandProd prod = prods.get(position);
		ViewHolder viewHolder = null;

		// Styling, sizing and listeners are set only when a row is first inflated. A recycled view
		// keeps them, so every branch below must reset any state a previous row may have changed.
		if (null == convertView) {

			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.homepage_lv_item2,
					null);

			viewHolder.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Image height is half the screen width minus 20dp. If dip2px(20) is 60, a
			// 1080-pixel-wide screen gives 540 - 60 = 480 pixels.
			params.height = ScreenUtils.getScreenWidth(mContext) / 2
					- CommonUtil.dip2px(mContext, 20);
			viewHolder.cdImg.setLayoutParams(params);

			viewHolder.cdName = (TextView) convertView
					.findViewById(R.id.cdName);
			viewHolder.cdCurPrice = (TextView) convertView
					.findViewById(R.id.cdCurPrice);
			viewHolder.cdOrginalPrice = (TextView) convertView
					.findViewById(R.id.cdOrginalPrice);
			viewHolder.reducePrice = (TextView) convertView
					.findViewById(R.id.reducePrice);

			viewHolder.fan = (TextView) convertView.findViewById(R.id.fan);

			GradientDrawable gd2 = new GradientDrawable();
			gd2.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			gd2.setStroke(CommonUtil.dip2px(mContext, 1),
					Color.parseColor("#FF6600"));
			viewHolder.fan.setBackgroundDrawable(gd2);

			viewHolder.storeIcon = (ImageView) convertView
					.findViewById(R.id.storeIcon);

			viewHolder.rl_total = convertView.findViewById(R.id.ll_total);
			viewHolder.ll_couponmoney = convertView
					.findViewById(R.id.ll_couponmoney);
			viewHolder.ll_rebate = convertView.findViewById(R.id.ll_rebate);
			viewHolder.couponmoney = (TextView) convertView
					.findViewById(R.id.couponmoney);
			viewHolder.rebate = (TextView) convertView.findViewById(R.id.rebate);
			viewHolder.norebate = (TextView) convertView
					.findViewById(R.id.norebate);
			viewHolder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			viewHolder.pailijian = (TextView) convertView
					.findViewById(R.id.pailijian);
			viewHolder.showNew = (TextView) convertView
					.findViewById(R.id.showNew);
			viewHolder.brandflag = (TextView) convertView
					.findViewById(R.id.brandflag);

			GradientDrawable gd = new GradientDrawable();
			// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
			// bottom-left corners. Only the last pair is non-zero, so only the bottom-left corner
			// is rounded, by 4dp.
			gd.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0,
					CommonUtil.dip2px(mContext, 4) * 1f,
					CommonUtil.dip2px(mContext, 4) * 1f });

			gd.setColor(Color.parseColor("#FF5000"));
			viewHolder.brandflag.setBackgroundDrawable(gd);

			viewHolder.soldout = convertView.findViewById(R.id.soldout);
			viewHolder.playBtn = convertView.findViewById(R.id.playBtn);

			// The listeners are attached once, but each tap reads the product from the tag set on
			// every bind, so a recycled view acts on its current row.
			viewHolder.rl_total.setOnClickListener(noDoubleClickListener);
			viewHolder.ll_couponmoney
					.setOnClickListener(noDoubleClickListener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.cdImg);
		viewHolder.rl_total.setTag(prod);
		viewHolder.cdName.setText(prod.prodname);

		// These are reset on every bind because a recycled view may still show them from its
		// previous row.
		viewHolder.pailijian.setVisibility(View.GONE);
		viewHolder.showNew.setVisibility(View.GONE);
		viewHolder.brandflag.setVisibility(View.GONE);

		// For nprice "29.9" the text is "￥29.9": the currency sign at index 0 is drawn at 13dip
		// and indices 1 to 5 at 18dip, and the whole string is bold.
		String curPrice = "￥" + prod.nprice;
		SpannableString spannableString = new SpannableString(curPrice);
		spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(18, true), 1,
				curPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
				curPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.cdCurPrice.setText(spannableString);
		viewHolder.cdOrginalPrice.setText(prod.way);

		ImageUtil.myDefaultImageLoader(prod.logourl, viewHolder.storeIcon);

		// 券
		viewHolder.ll_couponmoney.setEnabled(true);

		// "0" shows a grey, disabled badge, "1" an orange, tappable one, and "2" hides it. Any
		// other value leaves the visibility and colours from the row this view last showed. A null
		// hascoupon throws NullPointerException, because a switch on a null String does.
		switch (prod.hascoupon) {
		case "0":
			viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
			viewHolder.couponmoney.setText("￥" + prod.couponmoney);
			viewHolder.ll_couponmoney.setBackgroundColor(Color
					.parseColor("#929292"));
			viewHolder.couponmoney
					.setTextColor(Color.parseColor("#929292"));
			viewHolder.ll_couponmoney.setTag(prod);
			viewHolder.ll_couponmoney.setEnabled(false);
			break;
			
		case "1":
			viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
			viewHolder.couponmoney.setText("￥" + prod.couponmoney);
			viewHolder.ll_couponmoney.setBackgroundColor(Color
					.parseColor("#FF6600"));
			viewHolder.couponmoney
					.setTextColor(Color.parseColor("#FF6600"));
			viewHolder.ll_couponmoney.setTag(prod);
			break;
			
		case "2":
			viewHolder.ll_couponmoney.setVisibility(View.GONE);
			break;
		}
		
		// 排立减
		if ("1".equals(prod.pljflag)) {
			viewHolder.pailijian.setVisibility(View.VISIBLE);
		} else {
			viewHolder.pailijian.setVisibility(View.GONE);
		}

		viewHolder.showNew.setVisibility(View.GONE);

		// With limitnums 5 and remain 0, the sold-out overlay shows and both tap areas are
		// disabled. With limitnums 0, the overlay never shows, whatever remain is.
		if (prod.limitnums > 0 && prod.remain <= 0) {
			viewHolder.soldout.setVisibility(View.VISIBLE);
			viewHolder.rl_total.setEnabled(false);
			viewHolder.ll_couponmoney.setEnabled(false);
		} else {
			viewHolder.soldout.setVisibility(View.GONE);
			viewHolder.rl_total.setEnabled(true);
			// Recomputes the coupon badge's enabled state so that a row recycled from a sold-out
			// product becomes tappable again, except for a grey "0" badge.
			viewHolder.ll_couponmoney.setEnabled(!"0".equals(prod.hascoupon));
		}

		
		// A "1" shows the rebate block with mprice; any other value, including null, shows the
		// wfan text instead.
		if ("1".equals(prod.hasfan)) {
			viewHolder.ll_rebate.setVisibility(View.VISIBLE);
			viewHolder.rebate.setText(prod.mprice);
			viewHolder.norebate.setVisibility(View.GONE);
		} else {
			viewHolder.ll_rebate.setVisibility(View.GONE);
			viewHolder.norebate.setText(prod.wfan);
			viewHolder.norebate.setVisibility(View.VISIBLE);
		}
		
		if ("1".equals(prod.isvedio)) {
			viewHolder.playBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playBtn.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the child views of one row, stored as that row's tag so that a recycled view skips the
	 * findViewById lookups.
	 */
	final class ViewHolder {
		private ImageView cdImg;
		private TextView cdName;
		private TextView cdCurPrice;
		private TextView cdOrginalPrice;
		private TextView reducePrice;
		private TextView fan;
		private ImageView storeIcon;

		private View rl_total;
		private View ll_couponmoney;
		private View ll_rebate;
		private TextView couponmoney;
		private TextView rebate;
		private TextView norebate;
		private TextView fanli, pailijian, showNew, brandflag;
		private View soldout, playBtn;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			// On either tap area, a fan-flagged product with empty or null custominfo does
			// nothing.
			switch (v.getId()) {
			case R.id.ll_total:
				BrandProd curProd = (BrandProd) v.getTag();

				// The video check runs first, so a video product opens its video page even if
				// fansflag is "1". Fan products never reach handlerTotalClick.
				if ("1".equals(curProd.isvedio)) {
					// 视频
					Intent intent = new Intent(mContext,
							VideoProdDetailActivity.class);
					intent.putExtra("pid", curProd.id);
					mContext.startActivity(intent);
				} else if ("1".equals(curProd.fansflag)) {
					// 粉丝
					if (null != curProd.custominfo && curProd.custominfo.length() > 0) {
						if (tipDialog == null) {
							initTipDialog();
						}

						showTipDialog(curProd);
					}
				} else {
					handlerTotalClick(curProd);
				}
				break;

			case R.id.ll_couponmoney:
				BrandProd prod = (BrandProd) v.getTag();
				// The coupon badge skips the video check: only fansflag decides between the tip
				// dialog and the coupon flow.
				if ("1".equals(prod.fansflag)) {
					// 粉丝
					if (null != prod.custominfo && prod.custominfo.length() > 0) {
						if (tipDialog == null) {
							initTipDialog();
						}

						showTipDialog(prod);
					}
				} else {
					handlerTickIconClick(prod);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests prod.link, with its uid replaced, and expects a numeric body. isTb is true only
	 * from the tip dialog's confirm button, which opens couponlink; it is false from
	 * handlerTotalClick, which opens the item detail by itemid. A non-numeric body shows the retry
	 * message, and a Volley error shows a toast.
	 */
	private void getUnionId(final BrandProd prod, final boolean isTb) {
		StringRequest request = new StringRequest(
				CommonUtil.replaceUidInUrl(prod.link),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String unionId) {
						if (!CommonUtil.isNumber(unionId)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}

						if (unionId != null && unionId.length() > 0) {
							if (isTb) {
								BcUtil2.showUrlOpenTaobao(mContext,
										prod.couponlink, prod.pid, unionId);
							} else {
								if (CommonUtil.isValidLong(prod.itemid)) {
									BcUtil2.showDetailOpenTaobao(mContext,
											unionId, prod.pid, prod.itemid);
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
						T.showShort(mContext, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(request);
	}

	/**
	 * Returns the text between the last "cno-" and the last "/". For example, "x/cno-123/" gives
	 * "123". The only caller checks for "cno-" first. Without a "/" after the id, the id runs to
	 * the end of the link.
	 */
	private String getCouponid(String url) {

		// For "x/cno-123", begin is 6 and the last "/" is at index 1, so end becomes the length
		// and the result is "123".
		int begin = url.lastIndexOf("cno-") + 4;
		int end = url.lastIndexOf("/");
		if (end < begin) {
			end = url.length();
		}
		return url.substring(begin, end);
	}

	/**
	 * The cancel button only closes the dialog. The confirm button reads the product from its own
	 * tag, starts getUnionId with isTb true, and closes the dialog without waiting for the
	 * response.
	 */
	private void initTipDialog() {
		tipDialog = new AlertDialog.Builder(mContext).create();

		tipDialogView = LayoutInflater.from(mContext).inflate(
				R.layout.queqiao_dialog, null);
		
		int radius = CommonUtil.dip2px(mContext, 12);
		int color = Color.parseColor("#f0f0f0");
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setCornerRadius(radius);
		tipDialogView.setBackgroundDrawable(gd);
		
		tip = (TextView) tipDialogView.findViewById(R.id.tip);
		
		int btnColor = Color.parseColor("#FF7200");
		GradientDrawable btnGd = new GradientDrawable();
		btnGd.setColor(btnColor);
		btnGd.setCornerRadius(CommonUtil.dip2px(mContext, 20));
		
		confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
		confirm.setBackgroundDrawable(btnGd);

		tipDialogView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUnionId((BrandProd) v.getTag(), true);
				tipDialog.dismiss();
			}
		});
	}

	private void showTipDialog(final BrandProd prod) {
		confirm.setTag(prod);
		tip.setText(prod.custominfo);

		// The content view and window attributes are applied after show(), so they replace the
		// layout that AlertDialog creates on showing. The width is 585/750 of the screen, e.g.
		// 1080 × 585 / 750 = 842 pixels.
		tipDialog.show();
		tipDialog.setContentView(tipDialogView);
		tipDialog.setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lp = tipDialog.getWindow()
				.getAttributes();
		lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * 585f / 750f);
		lp.dimAmount = 0.5f;
		tipDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Branches are checked in order: zflag, isbc, iskpl, then a plain web page. For zflag and the
	 * web page, a missing login stores the intent in AppApplication.intent instead of starting it.
	 * For isbc and iskpl, a missing login only returns.
	 */
	private void handlerTotalClick(final BrandProd curProd) {
		if ("1".equals(curProd.zflag)) {
			Intent intent = new Intent();
			intent.setClass(mContext, FreeBuyDetailActivity3.class);
			intent.putExtra("notFromList", "notFromList");
			intent.putExtra("id", curProd.id + "");

			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}

			mContext.startActivity(intent);
		} else if ("1".equals(curProd.isbc)) {
			// 淘宝
			if (CommonUtil.isNoLogin(mContext))
				return;

			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}

			// A non-null global AppApplication.authenflag takes precedence over the product's own
			// flag. When the flag in effect is "1", the union id is fetched only after the Taobao
			// login reports success. Either way, mContext must be an Activity for the cast to
			// work.
			if (AppApplication.authenflag != null) {
				if ("1".equals(AppApplication.authenflag)) {
					TaoBaoAuthenAndLogin tbLogin = new TaoBaoAuthenAndLogin(
							(Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {

								@Override
								public void onSuccess() {
									getUnionId(curProd, false);
								}
							});
					tbLogin.showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			} else {
				if ("1".equals(curProd.authenflag)) {
					TaoBaoAuthenAndLogin tbLogin = new TaoBaoAuthenAndLogin(
							(Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {
								@Override
								public void onSuccess() {
									getUnionId(curProd, false);
								}
							});
					tbLogin.showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			}

		} else if ("1".equals(curProd.iskpl)) {
			// 京东
			if (CommonUtil.isNoLogin(mContext))
				return;

			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}

			// JD links go to openJdWeb unchanged, without the uid replacement used for web pages.
			CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			// custominfo is added only when it is non-empty, so the web view receives the extra
			// only when there is text to show.
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));

			if (null != curProd.custominfo && curProd.custominfo.length() > 0) {
				intent.putExtra("custominfo", curProd.custominfo);
			}
			
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}

			mContext.startActivity(intent);
		}
	}

	/**
	 * couponlink must be non-null, because contains is called on it. Links with "cno-" go to the
	 * coupon server through a HandlerCouponUtil that is created once and reused. Any other link
	 * opens unchanged in the web view.
	 */
	private void handlerTickIconClick(BrandProd prod) {
		String couponUrl = prod.couponlink;

		// 淘宝领券
		if (couponUrl.contains("cno-")) {

			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}

			if (null == handlerCouponUtil) {
				handlerCouponUtil = new HandlerCouponUtil(mContext);
			}
			// Re-reads the current AppApplication values, so a login that happens after the
			// adapter was built is used rather than the values stored at construction.
			requestParams.put("userid", AppApplication.uid);
			requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

			handlerCouponUtil.getItemDetailFromServer(requestParams,
					getCouponid(couponUrl));
		}
		// 网页领券
		else {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", couponUrl);
			
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}
			
			mContext.startActivity(intent);
		}
	}
}
