/*
 * Binds a list of Prod records to list rows and routes taps on a row or on its coupon button.
 * getView inflates each row once, caches its views in a ViewHolder, and on every bind stores the
 * current Prod as the tag of the two clickable views. onClick reads that tag back and either opens
 * WebViewActivity with one of the product's links or calls getUnionId. getUnionId sends a Volley
 * request on the shared queue and passes a numeric reply to BcUtil2. Bad replies are reported
 * through the one shared SimpleDialog, and request errors through T.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.List;

public class QhjListViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Prod> prods;
	private RequestQueue mQueue;
	/**
	 * A single dialog reused for every message; getUnionId sets its text before each show, and its
	 * confirm button only dismisses it.
	 */
	private SimpleDialog dialog;

	public QhjListViewAdapter(Context mContext, List<Prod> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);
		// The listener reads the dialog field when confirm is pressed, which is after the
		// constructor has assigned it.
		dialog = new SimpleDialog(this.mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list without a check, so
		// positions must stay below getCount.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Prod prod = prods.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.qhj_lv_item, null);

			holder.ll_total = convertView.findViewById(R.id.ll_total);
			// The listener is attached only when the row is inflated. The Prod tag is refreshed on
			// every bind, so the shared onClick always sees the row's current product.
			holder.ll_total.setOnClickListener(this);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.prodImg.getLayoutParams();
			// The image is a square whose side is 324/750 of the screen width, truncated to an
			// int. For example, a 1080 px screen gives 1080*324/750 = 466.56, so 466 px.
			lp.width = lp.height = (int) ((ScreenUtils.getScreenWidth(mContext) * 324f) / 750f);
			holder.prodImg.setLayoutParams(lp);
			holder.prodName = (TextView) convertView.findViewById(R.id.prodName);
			holder.nPrice = (TextView) convertView.findViewById(R.id.nPrice);
			holder.oPrice = (TextView) convertView.findViewById(R.id.oPrice);
			holder.getCoupon = (TextView) convertView.findViewById(R.id.getCoupon);
			holder.getCoupon.setOnClickListener(this);
			holder.buy = (TextView) convertView.findViewById(R.id.buy);

			// The rounded background is built once per inflated row, and recycled rows keep it.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#FFE47D"));
			gd.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			holder.buy.setBackgroundDrawable(gd);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reassigned on every call because convertView may be a recycled row that still
		// carries an earlier product.
		holder.ll_total.setTag(prod);
		holder.getCoupon.setTag(prod);
		ImageUtil.myDefaultImageLoader(prod.pic, holder.prodImg);
		holder.prodName.setText(prod.tbpname);

		String priceStr = "";
		String oPriceStr = "淘宝价￥" + prod.oprice;
		SpannableString oPriceSpan = new SpannableString(oPriceStr);
		// The strikethrough starts at index 3, just after the three-character label, so it covers
		// the currency sign and the price. For example, oprice "59.9" gives an 8-character string
		// with indices 3..8 struck.
		oPriceSpan.setSpan(new StrikethroughSpan(), 3, oPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.oPrice.setText(oPriceSpan);

		// A null btnflag would throw here, since a switch on a String dereferences it. Any value
		// other than "0", "1" or "2" leaves priceStr empty and keeps whatever button visibility
		// the recycled row last had.
		switch (prod.btnflag) {
		case "0":
			holder.getCoupon.setVisibility(View.INVISIBLE);
			holder.buy.setVisibility(View.VISIBLE);
			priceStr = "优惠价￥" + prod.price;
			break;
		case "1":
			holder.getCoupon.setVisibility(View.VISIBLE);
			holder.buy.setVisibility(View.INVISIBLE);
			holder.getCoupon.setText("领券并购买");
			priceStr = "券后价￥" + prod.price;
			break;
		case "2":
			holder.getCoupon.setVisibility(View.VISIBLE);
			holder.buy.setVisibility(View.VISIBLE);
			holder.getCoupon.setText("立即领券");
			priceStr = "券后价￥" + prod.price;
			break;

		default:
			break;
		}

		SpannableString nPriceSpan = new SpannableString(priceStr);
		// The size span covers indices 0..4: the three-character label plus the currency sign, set
		// to 12 dp. The length check skips it for the empty string left by the default case.
		if (priceStr.length() >= 4) {
			nPriceSpan.setSpan(new AbsoluteSizeSpan(12, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.nPrice.setText(nPriceSpan);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks on views without a Prod tag are ignored.
		if (v.getTag() == null || !(v.getTag() instanceof Prod)) {
			return;
		}

		Prod prod = (Prod) v.getTag();

		switch (v.getId()) {
		case R.id.getCoupon:
			// When btnflag is "1", logged-in users who are online go through getUnionId with
			// withUrl true. Any other flag opens couponlink directly in WebViewActivity.
			if ("1".equals(prod.btnflag)) { // 领券并购买
				if (!CommonUtil.isNoLogin(mContext)) {
					if (!CommonUtil.isNetworkAvailable(mContext)) {
						T.showShortNetError(mContext);
					} else {
						getUnionId(prod, true);
					}
				}
			} else {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", prod.couponlink);
				intent.putExtra("isFromQhjCoupon", true);
				mContext.startActivity(intent);
			}
			break;
		case R.id.ll_total:
			// A fansflag of "1" takes the same getUnionId path as the coupon button. Otherwise
			// isbc == 1 requests the id without the coupon link, and any other product opens clink
			// in WebViewActivity.
			if ("1".equals(prod.fansflag)) {
				if (!CommonUtil.isNoLogin(mContext)) {
					if (!CommonUtil.isNetworkAvailable(mContext)) {
						T.showShortNetError(mContext);
					} else {
						getUnionId(prod, true);
					}
				}
			} else {
				if (prod.isbc == 1) {
					if (!CommonUtil.isNoLogin(mContext)) {
						if (!CommonUtil.isNetworkAvailable(mContext)) {
							T.showShortNetError(mContext);
						} else {
							getUnionId(prod, false);
						}
					}
				} else {
					Intent detailIntent = new Intent(mContext, WebViewActivity.class);
					detailIntent.putExtra("url", prod.clink);
					if ("1".equals(prod.btnflag)) {
						detailIntent.putExtra("isFromQhjCoupon", true);
					}
					if (prod.custominfo != null && prod.custominfo.length() > 0) {
						detailIntent.putExtra("custominfo", prod.custominfo);
					}
					// When isNoLogin is true, the intent is stored in the static
					// AppApplication.intent instead of being started.
					if (CommonUtil.isNoLogin(mContext)) {
						AppApplication.intent = detailIntent;
					} else {
						mContext.startActivity(detailIntent);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得百川用unionid
	 * @param prod
	 * @param withUrl
	 */
	private void getUnionId(final Prod prod, final boolean withUrl) {
		// With withUrl, "&sc=bc" is appended to clink, so clink is expected to already carry a
		// query string. Either URL then passes through CommonUtil.replaceUidInUrl.
		StringRequest stringRequest = new StringRequest(
				CommonUtil
						.replaceUidInUrl(withUrl ? (prod.clink + "&sc=bc") : prod.clink),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply is the id itself and must pass isNumber. A non-empty numeric
						// reply goes to showUrlOpenTaobao with couponlink when withUrl is set.
						// Otherwise it goes to showDetailOpenTaobao, which is reached only if
						// tbpid is a valid long.
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}

						if (response != null && response.length() > 0) {
							if (withUrl) {
								BcUtil2.showUrlOpenTaobao(mContext, prod.couponlink, prod.pid, response);
							} else {
								if (CommonUtil.isValidLong(prod.tbpid)) {
									BcUtil2.showDetailOpenTaobao(mContext, response, prod.pid, prod.tbpid);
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
						// Runs on any Volley failure, such as a network or HTTP error, with one
						// generic message.
						T.showShort(mContext, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		private View ll_total;
		private ImageView prodImg;
		private TextView prodName;
		private TextView buy;
		private TextView nPrice;
		private TextView oPrice;
		private TextView getCoupon;
	}

}
