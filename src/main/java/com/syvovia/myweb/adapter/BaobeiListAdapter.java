/*
 * Fills a list row for each Baobei, inflating either a one- or two-column row layout, and sends
 * every row tap through one shared no-double-click listener that reads the tapped Baobei from the
 * row's tag. When isbc is 0, or when the item's fanliflag is "0", the tap builds an Intent for
 * BrandActivity or WebViewActivity. That Intent is started at once, or kept in
 * AppApplication.intent when the user is not logged in. Otherwise, for logged-in users, an
 * optional Taobao login runs first and getUnionId then requests the item URL. A numeric response
 * goes with pid and numIid to BcUtil2, and request errors appear in the SimpleDialog built in the
 * constructor.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.model.Baobei;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.List;

public class BaobeiListAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Baobei> baobeis;
	protected LayoutInflater mLayoutInflater;
	protected RequestQueue mQueue;
	/**
	 * Mode flag read on every tap: 0 routes straight to a page, and any other value goes through
	 * the fanliflag and authorization branch.
	 */
	protected int isbc;
	/**
	 * Passed unchanged to BcUtil2.showDetailOpenTaobao together with the numeric response.
	 */
	protected String pid;
	/**
	 * Set only in the constructor, and picks which row layout getView inflates.
	 */
	private boolean isOneItem;
	/**
	 * Shared by both error messages in getUnionId; its confirm callback only dismisses it.
	 */
	private SimpleDialog dialog;

	public BaobeiListAdapter(Context context, List<Baobei> banners, int isbc,
			String pid,boolean isOneItem) {
		this.mContext = context;
		this.baobeis = banners;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		// All adapters share one Volley queue. getUnionId is its only user here.
		mQueue = CommonUtil.getSharedQueue(mContext);
		this.isbc = isbc;
		this.pid = pid;
		this.isOneItem = isOneItem;

		dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView have no such guard.
		if (baobeis == null)
			return 0;
		return baobeis.size();
	}

	@Override
	public Object getItem(int position) {
		return baobeis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One instance serves every row and tells rows apart by the Baobei that getView stores in the
	 * clicked view's tag.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// Offline taps stop here with a network error toast, before any Intent is built or
			// request is sent.
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}

			// getView sets this tag on every bind, so a recycled row yields the item it currently
			// shows.
			final Baobei baobei = (Baobei) v.getTag();
			if(isbc == 0){//单纯宝贝
				Intent intent = new Intent();
				// A positive hdid opens BrandActivity with the id as a string, for example hdid 12
				// gives the extra "12". Otherwise the item URL opens in WebViewActivity.
				if (baobei.hdid > 0) {
					intent.setClass(mContext, BrandActivity.class);
					intent.putExtra("id", "" + baobei.hdid);
				} else {
					intent.setClass(mContext, WebViewActivity.class);
					if (baobei.custominfo != null&& baobei.custominfo.length() > 0)
						intent.putExtra("custominfo", baobei.custominfo);
					intent.putExtra("url",CommonUtil.replaceUidInUrl(baobei.itemUrl));
				}

				// Without login the Intent is stored in AppApplication.intent instead of being
				// started here.
				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
				} else {
					mContext.startActivity(intent);
				}
			}else{//爆款
				//需要自行请求授权获取第三方id
				if("0".equals(baobei.fanliflag)){
					//无额外返利
					Intent intent = new Intent();
					intent.setClass(mContext, WebViewActivity.class);
					// Here the uid is appended as a query parameter rather than going through
					// replaceUidInUrl, and fanliflag "0" is passed on to the page.
					intent.putExtra("url", baobei.itemUrl+"&uid="+AppApplication.uid);
					intent.putExtra("fanliflag", "0");
					if (baobei.custominfo != null&& baobei.custominfo.length() > 0)
						intent.putExtra("custominfo", baobei.custominfo);
					if (CommonUtil.isNoLogin(mContext)) {
						AppApplication.intent = intent;
					} else {
						mContext.startActivity(intent);
					}
				}else{
					// Without login this branch does nothing at all, and no Intent is stored.
					if(CommonUtil.isNoLogin(mContext))
						return;
					// When the app-wide authenflag is set it takes precedence over the item's own
					// flag. In both cases "1" means a Taobao login runs first, and getUnionId
					// follows only from its onSuccess callback.
					if(AppApplication.authenflag != null){
						if("1".equals(AppApplication.authenflag)){
							// The cast requires mContext to be an Activity.
							TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
								
								@Override
								public void onSuccess() {
									getUnionId(baobei);
								}
							});
							taoBaoAuthenAndLogin.showTaobaoLogin();
						}else{
							getUnionId(baobei);
						}
					}else{
						if("1".equals(baobei.authenflag)){
							TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
								
								@Override
								public void onSuccess() {
									getUnionId(baobei);
								}
							});
							taoBaoAuthenAndLogin.showTaobaoLogin();
						}else{
							getUnionId(baobei);
						}
					}
				}
			}
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Baobei baobei = baobeis.get(position);
		// A new row has its views looked up once and cached in a ViewHolder on its tag, and
		// recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
				isOneItem ? R.layout.activity_baobeilist_lv_item_one : R.layout.activity_baobeilist_lv_item_two, null);

			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			
			holder.prodName = (TextView) convertView.findViewById(R.id.prodName);
			holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
			// The rounded red badge background is built once per inflated row, not on every bind.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.parseColor("#C91511"));
			drawable.setCornerRadius(CommonUtil.dip2px(mContext, 3));
			holder.storeName.setBackgroundDrawable(drawable);

			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.currentPrice = (TextView) convertView
					.findViewById(R.id.currentPrice);
			holder.orginalPrice = (TextView) convertView
					.findViewById(R.id.orginalPrice);
			holder.rebateText = (TextView) convertView.findViewById(R.id.rebateText);
			holder.rl_total = convertView.findViewById(R.id.rl_total);
			// The listener is attached once; the tag set on each bind below tells it which item
			// was tapped.
			holder.rl_total.setOnClickListener(noDoubleClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageUtil.myDefaultImageLoader(baobei.picUrl, holder.prodImg);

		// This must be refreshed on every bind, because recycled rows still carry their previous
		// item.
		holder.rl_total.setTag(baobei);
		
		// usertype 1 shows the badge and prefixes the title; any other value hides it. Both
		// branches set visibility, so a recycled row never keeps an old state.
		if (baobei.usertype == 1) {// 天猫
			holder.storeName.setVisibility(View.VISIBLE);
			holder.prodName.setText("天猫   " + baobei.title);
		}else{
			holder.storeName.setVisibility(View.GONE);
			holder.prodName.setText(baobei.title);
		}
		holder.address.setText(baobei.provcity);
		
		// The first character is sized 13dp and the rest 18dp. For example, price 9.9 gives
		// "￥9.9", with spans over 0–1 and 1–4.
		String priceStr = "￥"+baobei.price;
		SpannableString spannableString = new SpannableString(priceStr);
		AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(13, true);
		spannableString.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(18, true);
		spannableString.setSpan(span2, 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, priceStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.currentPrice.setText(spannableString);

		holder.orginalPrice.setText(baobei.oprice);

		// Replaces the paint flags, so the original price is drawn struck through and antialiased.
		holder.orginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
		holder.rebateText.setText(baobei.rebate);
		return convertView;
	}

	class ViewHolder {
		private ImageView prodImg;
		private TextView prodName;
		private TextView storeName;
		private TextView address;
		private TextView currentPrice;
		private TextView orginalPrice;
		private TextView rebateText;
		private View rl_total;
	}

	/**
	 * Sends a GET request to the item URL with the uid filled in, and expects the response body to
	 * be a number.
	 */
	private void getUnionId(final Baobei baobei) {
		StringRequest request = new StringRequest(
			CommonUtil.replaceUidInUrl(baobei.itemUrl),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A non-numeric body shows the retry message and stops; confirming only closes
					// the dialog, so nothing is retried automatically.
					if (!CommonUtil.isNumber(response)) {
						dialog.setMsg("数据访问异常，请点击重试")
							.show();
						return;
					}
					if (response != null && response.length() > 0) {
						// numIid must parse as a long before BcUtil2 is called; otherwise the
						// second dialog message is shown.
						if(CommonUtil.isValidLong(baobei.numIid)){
							BcUtil2.showDetailOpenTaobao(mContext, response, pid, baobei.numIid);
						}else{
							dialog.setMsg("数据异常，请联系在线客服！")
								.show();
						}
					} else {
						T.showShortNetError(mContext);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley failure only shows a toast and does not use the dialog.
					T.showShort(mContext, "系统异常,请稍候再试!");
				}
			});
		mQueue.add(request);
	}
}
