/*
 * Binds products into RecyclerView cards that show a picture, the store, a styled price, the name,
 * an optional sales count and an optional coupon strip, and decides what a tap on the card or on
 * the coupon does. A card tap with issale "0" calls toTarget directly; with issale "1" the product
 * is parked in simpleDialog, and toTarget runs only if the user confirms. toTarget routes the same
 * three ways as the order list: isbc "1" through authorisation and getUnionId, iskpl "1" through
 * CommonUtil.openJdWeb, and everything else to WebViewActivity. A coupon tap either passes a
 * coupon id cut from the link to HandlerCouponUtil or opens the link in WebViewActivity.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;

public class NewSuperBrandHdDetailAdapter extends ListBaseAdapter<BrandProd> {

	private RequestQueue mQueue;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private SimpleDialog simpleDialog;
	private HandlerCouponUtil handlerCouponUtil;
	/**
	 * One map instance, reused and handed to HandlerCouponUtil on every coupon tap.
	 */
	private HashMap<String, Object> requestParams;

	public NewSuperBrandHdDetailAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		mQueue = CommonUtil.getSharedQueue(mContext);
		requestParams = new HashMap<>();
		// Filled here and refreshed from AppApplication before each coupon lookup.
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// simpleDialog carries the product whose card tap was deferred; confirming runs toTarget
		// for that product, if one is set, and then closes the dialog.
		simpleDialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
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
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching it, so the layout params match the
		// RecyclerView.
		return new ViewHolder(mLayoutInflater.inflate(R.layout.item_new_super_brand_hd_detail, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// mDataList comes from ListBaseAdapter.
		final BrandProd prod = mDataList.get(position);
		final ViewHolder viewHolder = ((ViewHolder)holder);
		ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.prodIv);
		viewHolder.storeNameTv.setText(prod.storename);
		// Example: nprice "29.9" gives "¥29.9". The ¥ at index 0 to 1 becomes 14dp and the digits
		// become 19dp, since the true flag means dip units, and the whole string is bold.
		String moneyStr = "¥" + prod.nprice;
		SpannableString sp = new SpannableString(moneyStr);
		sp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(19, true), 1, moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD), 0, moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.priceTv.setText(sp);
		viewHolder.prodNameTv.setText(prod.prodname);
		// Null or empty salenum hides the line; "120" is shown inside the 已抢…件 text.
		if (TextUtils.isEmpty(prod.salenum)) {
			viewHolder.saleNumTv.setVisibility(View.GONE);
		} else {
			viewHolder.saleNumTv.setText("已抢" + prod.salenum + "件");
			viewHolder.saleNumTv.setVisibility(View.VISIBLE);
		}

		// Visibility is set in both branches because the holder may be recycled from a card with
		// the other coupon state.
		if("1".equals(prod.hascoupon)){
			viewHolder.ll_coupon.setVisibility(View.VISIBLE);
			viewHolder.couponMoneyTv.setText("减"+prod.couponmoney);
		}else {
			viewHolder.ll_coupon.setVisibility(View.GONE);
		}


		// Set on every bind, even when the strip is hidden, so the closure always holds the
		// product currently bound.
		viewHolder.ll_coupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String couponlink = prod.couponlink;
				// Links containing "cno-" stay in the app; the login check comes first, and
				// HandlerCouponUtil is created on the first such tap and then reused.
				if (couponlink.contains("cno-")) {
					if (CommonUtil.isNoLogin(mContext)) {
						return;
					}
					if(handlerCouponUtil == null){
						handlerCouponUtil = new HandlerCouponUtil(mContext);
					}
					requestParams.put("userid", AppApplication.uid);
					requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
					handlerCouponUtil.getItemDetailFromServer(requestParams,getCouponid(couponlink));
				}else {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", couponlink);
					// Logged out: the intent is stored in AppApplication.intent rather than
					// started.
					if (CommonUtil.isNoLogin(mContext)) {
						AppApplication.intent = intent;
						return;
					}
					mContext.startActivity(intent);
				}
			}
		});



		viewHolder.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other issale value, including null, makes the tap do nothing.
				if ("0".equals(prod.issale)) {
					toTarget(prod);
				} else if ("1".equals(prod.issale)) {
					simpleDialog.setProd(prod);
					simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
				}
			}
		});
	}

	/**
	 * Takes the text between the last "cno-" and the last "/", e.g. ".../cno-123/" gives "123".
	 * Without a "/" after that "cno-", the id runs to the end of the link.
	 */
	private String getCouponid(String url) {
		// The caller only passes links containing "cno-", so begin is always past that marker
		// rather than -1 + 4.
		int begin = url.lastIndexOf("cno-") + 4;
		int end = url.lastIndexOf("/");
		return url.substring(begin, end < begin ? url.length() : end);
	}

	/**
	 * Error dialog for getUnionId; assigned in the constructor, where confirming only closes it.
	 */
	private SimpleDialog dialog;
	/**
	 * Same flow as the order list's lookup, but it uses link and itemid: a numeric body plus an
	 * itemid that parses as a long opens BcUtil2.showDetailOpenTaobao, and anything else shows a
	 * message.
	 */
	private void getUnionId(final BrandProd p) {
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(p.link),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						if (response != null && response.length() > 0) {
							if (CommonUtil.isValidLong(p.itemid)) {// 判断是否获取解析商品id成功
								BcUtil2.showDetailOpenTaobao(mContext, response, p.pid, p.itemid);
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

	/**
	 * Called from both the direct card tap and simpleDialog's confirm, so the login and network
	 * checks run when the user navigates, not when the card is bound.
	 */
	private void toTarget(final BrandProd curProd){
		if ("1".equals(curProd.isbc)) {// 是否是超返商品
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}

			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			// A non-null app-wide authenflag takes precedence over curProd.authenflag; "1" sends
			// the user through the login dialog before getUnionId runs.
			if (AppApplication.authenflag != null) {// 根据授权状态来进行跳转
				if ("1".equals(AppApplication.authenflag)) {
					new TaoBaoAuthenAndLogin((Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {

						@Override
						public void onSuccess() {
							getUnionId(curProd);
						}
					}).showTaobaoLogin();
				} else {
					getUnionId(curProd);
				}
			} else {
				if ("1".equals(curProd.authenflag)) {
					new TaoBaoAuthenAndLogin((Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {

						@Override
						public void onSuccess() {
							getUnionId(curProd);
						}
					}).showTaobaoLogin();
				} else {
					getUnionId(curProd);
				}
			}
		} else {
			if ("1".equals(curProd.iskpl)) {// 京东商品
				if (CommonUtil.isNoLogin(mContext)) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(mContext)) {
					T.showShortNetError(mContext);
					return;
				}
				CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				// The uid is substituted here, while coupon links opened from the strip are passed
				// to WebViewActivity unchanged.
				intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
				if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
					intent.putExtra("custominfo", curProd.custominfo);
				}
				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
					return;
				}
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Looks up each child view once per inflated card, so onBindViewHolder only sets values and
	 * listeners.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView prodIv;
		private TextView prodNameTv;
		private TextView priceTv;
		private TextView storeNameTv;
		private TextView couponMoneyTv;
		private TextView saleNumTv;
		private View ll_coupon;

		public ViewHolder(View view) {
			super(view);
			this.prodIv = ((ImageView) view.findViewById(R.id.prodIv));
			this.prodNameTv = ((TextView) view.findViewById(R.id.prodNameTv));
			this.priceTv = ((TextView) view.findViewById(R.id.priceTv));
			this.storeNameTv = ((TextView) view.findViewById(R.id.storeNameTv));
			this.couponMoneyTv = ((TextView) view.findViewById(R.id.couponMoneyTv));
			this.saleNumTv = ((TextView) view.findViewById(R.id.saleNumTv));
			this.ll_coupon = view.findViewById(R.id.ll_coupon);
		}
	}
}
