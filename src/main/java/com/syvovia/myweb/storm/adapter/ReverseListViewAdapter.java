/*
 * Binds BrandProd records to fixed-height list rows. A row tap first asks the server whether the
 * user may buy, then routes to the product. varvifyBuy handles the tap: a "success" reply leads
 * straight to toTarget, and any other reply shows the reusable toSeeDialog with the server's
 * message, whose go button calls toTarget for the same product. toTarget chooses between
 * getUnionId (then BcUtil), CommonUtil.openJdWeb and WebViewActivity based on isbc and iskpl.
 * Every click passes through one NoDoubleClickListener, and every request uses the shared Volley
 * queue.
 */
package com.syvovia.myweb.storm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.List;

public class ReverseListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<BrandProd> prods;
	private int screenWidth;
	/**
	 * Row height is two fifths of the screen width plus 10 dp from CommonUtil.dip2px. For example,
	 * on a 1080 px screen where dip2px(10) returns 30, the height is 432 + 30 = 462 px.
	 */
	private int itemHeight;
	/**
	 * A single LayoutParams object shared by every inflated row.
	 */
	private AbsListView.LayoutParams itemLp;
	private RequestQueue mQueue;
	/**
	 * The dialog's views are created once in initToSeeDialog and reused; go's tag holds the
	 * product that the dialog was last shown for.
	 */
	private View dialogView;
	private TextView tip;
	private View go;
	private AlertDialog toSeeDialog;

	/**
	 * One listener serves the row container and both dialog buttons, and the view id selects the
	 * branch. For ll_total and go, the view's tag is cast to BrandProd, so those views must carry
	 * a product.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.ll_total:
				if (!CommonUtil.isNoLogin(mContext)) {
					// The purchase check runs only when isNoLogin is false.
					varvifyBuy((BrandProd) v.getTag());
				}

				break;
			case R.id.go:
				toTarget((BrandProd) v.getTag());
				// The go button sits inside the dialog, so the dialog is dismissed only if it is
				// still showing.
				if (toSeeDialog.isShowing()) {
					toSeeDialog.dismiss();
				}
				break;
			case R.id.close:
				toSeeDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	private SimpleDialog dialog;

	public ReverseListViewAdapter(Context mContext, List<BrandProd> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);
		screenWidth = ScreenUtils.getScreenWidth(mContext);
		itemHeight = screenWidth * 2 / 5 + CommonUtil.dip2px(mContext, 10);
		itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);
		dialog = new SimpleDialog(this.mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
		// This must run in the constructor so that tip, go and dialogView exist before any
		// varvifyBuy reply arrives.
		initToSeeDialog();
	}

	private void initToSeeDialog() {
		toSeeDialog = new AlertDialog.Builder(mContext).create();
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_freebuy_tosee, null);
		dialogView.findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
		go = dialogView.findViewById(R.id.go);
		go.setOnClickListener(noDoubleClickListener);
		tip = (TextView) dialogView.findViewById(R.id.tip);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandProd prod = prods.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_reverse_lv_item2, null);
			// Every new row gets the shared itemLp, giving all rows the full screen width and
			// itemHeight.
			convertView.setLayoutParams(itemLp);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);

			holder.ll_total = convertView.findViewById(R.id.ll_total);
			holder.ll_total.setOnClickListener(noDoubleClickListener);

			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			GradientDrawable fanBg = new GradientDrawable();
			fanBg.setCornerRadius(CommonUtil.dip2px(mContext, 3));
			fanBg.setColor(Color.parseColor("#ff5000"));
			holder.fan.setBackgroundDrawable(fanBg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
		holder.prodname.setText(prod.prodname);

		// 最优价
		String price = "￥" + prod.nprice;
		SpannableString priceStr = new SpannableString(price);
		// The currency sign is set to 14 dp and the rest to 21 dp, with the whole string bold. For
		// example, "￥39.9" has index 0 at 14 and indices 1..5 at 21.
		priceStr.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new AbsoluteSizeSpan(21, true), 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(priceStr);

		// 原价
		holder.oprice.setText("￥" + prod.oprice);
		// setFlags replaces all paint flags, leaving only strikethrough and anti-aliasing. It is
		// reapplied on every bind.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		holder.fanli.setText(prod.way);

		String cashback = prod.mprice;
		// mprice must be non-null, since its length is read to span the whole text as bold.
		SpannableString cashbackStr = new SpannableString(cashback);
		cashbackStr.setSpan(new StyleSpan(Typeface.BOLD), 0, cashback.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mprice.setText(cashbackStr);

		// The tag is refreshed on each bind so that a recycled row acts on the product now shown.
		holder.ll_total.setTag(prod);
		return convertView;
	}

	/**
	 * 获得百川用unionid
	 * 
	 * @param brandProd
	 */
	private void getUnionId(final BrandProd brandProd) {
		// The link goes through replaceUidInUrl and is sent unchanged otherwise. A reply that is
		// non-numeric, empty, or paired with an invalid itemid never reaches
		// BcUtil.openTaokeDetail.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}

						if (response != null && response.length() > 0) {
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
						T.showShort(mContext, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	private void toTarget(BrandProd curProd) {
		// Branches are checked in order: isbc == 1 wins over iskpl "1", and everything else opens
		// in WebViewActivity. Here isNetworkAvailable returns a number, and 0 means offline.
		if (curProd.isbc == 1) {
			if (!CommonUtil.isNoLogin(mContext)) {
				if (CommonUtil.isNetworkAvailable(mContext) == 0) {
					T.showShortNetError(mContext);
				} else {
					getUnionId(curProd);
				}
			}
		} else if ("1".equals(curProd.iskpl)) {
			if (!CommonUtil.isNoLogin(mContext)) {
				if (CommonUtil.isNetworkAvailable(mContext) == 0) {
					T.showShortNetError(mContext);
				} else {
					CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
				}
			}
		} else {
			// webview打开
			Intent intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			// custominfo is attached only when it is non-empty.
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
			if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
				intent.putExtra("custominfo", curProd.custominfo);
			}
			// Without login, the intent is stored in AppApplication.intent instead of being
			// started.
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
			} else {
				mContext.startActivity(intent);
			}

		}
	}

	private void varvifyBuy(final BrandProd brandProd) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("uid", AppApplication.uid);
		// The request carries the uid and a code derived from AppApplication.safe, built into a
		// GET URL for varvifyBuy.do by getGetUrl.
		params.put("code", CommonUtil.getCode(AppApplication.safe));

		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("varvifyBuy.do", params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VarvifyBuyResponse varvifyBuyResponse = GsonTools.changeGsonToBean(response,
								VarvifyBuyResponse.class);
						// A null result from GsonTools, for example on unparseable text, is
						// treated as a system error.
						if (varvifyBuyResponse == null) {
							T.showShort(mContext, "系统异常,请稍候再试!");
							return;
						}
						if ("success".equals(varvifyBuyResponse.result)) {
							// 去购买
							toTarget(brandProd);
						} else {
							// The message goes into tip, and the product goes into go's tag so the
							// go button acts on this product.
							tip.setText(varvifyBuyResponse.msg);
							go.setTag(brandProd);

							toSeeDialog.show();
							// show() installs AlertDialog's own layout, so setContentView must
							// come after it for dialogView to replace that layout.
							toSeeDialog.setContentView(dialogView);

							WindowManager.LayoutParams params = toSeeDialog.getWindow().getAttributes();
							// The dialog is 40 dp narrower than the screen, about 20 dp on each
							// side, and dims the background by half.
							params.width = ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 40);
							params.dimAmount = 0.5f;
							toSeeDialog.getWindow().setAttributes(params);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mContext, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Filled by Gson by field name; only a result of exactly "success" allows buying.
	 */
	private class VarvifyBuyResponse {
		private String result;// "success"
		private String msg;
	}

	/**
	 * Cached child views of one inflated row, kept as the row's tag.
	 */
	private class ViewHolder {
		private ImageView prodImg;

		private TextView prodname;
		private TextView nprice;// 最优价
		private TextView oprice;// 原价
		private TextView mprice;
		private TextView fanli;
		private TextView fan;

		private View ll_total;
	}
}
