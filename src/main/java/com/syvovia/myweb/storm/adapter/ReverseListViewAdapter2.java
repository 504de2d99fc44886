/*
 * Renders a list of BrandProd items as rows showing an image, a name, a styled current price, a
 * struck-through original price, cashback text and an optional coupon badge. getView stores the
 * product on the row and the coupon link on the badge as view tags, and one NoDoubleClickListener
 * reads them back, choosing the action by view id. A row tap with isbc 1 sends a Volley request to
 * the product link; a numeric reply opens the detail through BcUtil. Otherwise the row opens
 * through openJdWeb when iskpl is "1", or in WebViewActivity. A badge tap runs a HandlerCouponUtil
 * lookup for links containing "cno-", or opens the link in WebViewActivity.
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
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressLint("InflateParams")
public class ReverseListViewAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<BrandProd> prods;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	/**
	 * One dialog reused for every error message in getUnionId; confirming only dismisses it.
	 */
	private SimpleDialog dialog;
	private HashMap<String, Object> requestParams;
	/**
	 * Created on the first "cno-" coupon tap and reused for later taps.
	 */
	private HandlerCouponUtil handlerCouponUtil;

	public ReverseListViewAdapter2(Context mContext, List<BrandProd> prods) {
		init(mContext, prods);
	}

	/**
	 * 初始化数据<br/>
	 */
	private void init(Context mContext, List<BrandProd> prods) {
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		// One Volley queue shared by all adapters, used by getUnionId and openJdWeb.
		mQueue = CommonUtil.getSharedQueue(mContext);
		// Built here; userid and code are refreshed from AppApplication before every coupon
		// lookup.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// The listener reads the dialog field when onConfirm runs, which is after this assignment
		// has finished.
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still call get on it directly.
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
		ViewHolder holder = null;
		BrandProd prod = prods.get(position);
		// Inflation, layout sizing and listener wiring happen only for new rows; a recycled row
		// keeps them and only has its data rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_reverse_lv_item3, null);
			holder.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);
			RelativeLayout.LayoutParams rlp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Image height is half the screen width minus CommonUtil.dip2px(mContext, 20): for a
			// 1080 px screen where dip2px gives 60, the height is 540 - 60 = 480 px.
			rlp.height = ScreenUtils.getScreenWidth(mContext)/2 - CommonUtil.dip2px(mContext, 20);
			holder.cdImg.setLayoutParams(rlp);
			holder.cdName = (TextView) convertView.findViewById(R.id.cdName);
			holder.cdCurPrice = (TextView) convertView
					.findViewById(R.id.cdCurPrice);
			holder.cdOrginalPrice = (TextView) convertView
					.findViewById(R.id.cdOrginalPrice);
			holder.reducePrice = (TextView) convertView
					.findViewById(R.id.reducePrice);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			GradientDrawable gd0 = new GradientDrawable();
			gd0.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			gd0.setColor(Color.parseColor("#FF5000"));
			holder.fan.setBackgroundDrawable(gd0);
			holder.ticketIcon = convertView.findViewById(R.id.ticketIcon);
			holder.rl_total = convertView.findViewById(R.id.ll_total);
			holder.haveCouponmoney = convertView.findViewById(R.id.haveCouponmoney);
			holder.noCouponmoney = convertView.findViewById(R.id.noCouponmoney);
			holder.havemoney = (TextView) convertView.findViewById(R.id.havemoney);
			holder.nomoney = (TextView) convertView.findViewById(R.id.nomoney);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			
			GradientDrawable gd = new GradientDrawable();
			float[] f = {0f, 0f, 0f, 0f, 0f, 0f, CommonUtil.dip2px(mContext, 4) * 1f, CommonUtil.dip2px(mContext, 4) * 1f};
			gd.setCornerRadii(f);
			gd.setColor(Color.parseColor("#FF5000"));
			
			// The same listener instance serves both views and tells them apart by id.
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			holder.ticketIcon.setOnClickListener(noDoubleClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageUtil.myDefaultImageLoader(prod.picture, holder.cdImg);
		// Reset on every bind so a recycled row's click handler sees the product now shown, not
		// the earlier one.
		holder.rl_total.setTag(prod);
		holder.cdName.setText(prod.prodname);
		String price = "￥" + prod.nprice;
		SpannableString priceStr = new SpannableString(price);
		// The leading "￥" is 13 dip and the rest 18 dip: nprice "9.9" gives "￥9.9", with index 0
		// small and indexes 1 to 3 large.
		priceStr.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new AbsoluteSizeSpan(18, true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.cdCurPrice.setText(priceStr);
		holder.cdOrginalPrice.setText(prod.oprice);
		// setFlags replaces the paint's flags, so only strike-through and anti-aliasing remain.
		holder.cdOrginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String cashback = prod.mprice;
		SpannableString cashbackStr = new SpannableString(cashback);
		cashbackStr.setSpan(new StyleSpan(Typeface.BOLD), 0, cashback.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.reducePrice.setText(cashbackStr);
		holder.fanli.setText(prod.way);
		// couponmoney and couponremain must be numeric strings, because Double.parseDouble throws
		// on null or non-numeric text.
		if(Double.parseDouble(prod.couponmoney) > 0){
			// Both panels show the same amount; the remaining count only decides which of the two
			// panels is visible.
			if(Double.parseDouble(prod.couponremain) > 0){
				holder.havemoney.setText("￥" + prod.couponmoney);
				holder.haveCouponmoney.setVisibility(View.VISIBLE);
				holder.noCouponmoney.setVisibility(View.GONE);
			}else{
				holder.nomoney.setText("￥" + prod.couponmoney);
				holder.haveCouponmoney.setVisibility(View.GONE);
				holder.noCouponmoney.setVisibility(View.VISIBLE);
			}
			// The click handler reads this tag as the coupon link.
			holder.ticketIcon.setTag(prod.couponlink);
			holder.ticketIcon.setVisibility(View.VISIBLE);
		}else{
			holder.ticketIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// Only the row container and the coupon icon get this listener, so other ids fall
			// through to default.
			switch (v.getId()) {
				case R.id.ll_total:
					BrandProd curProd = (BrandProd) v.getTag();
					// Each branch stops at break when CommonUtil.isNoLogin reports no login, or
					// when the network check returns 0 (after a network error toast).
					if (curProd.isbc == 1) {
						if(CommonUtil.isNoLogin(mContext)){
							break;
						}
						if (CommonUtil.isNetworkAvailable(mContext) == 0) {
							T.showShortNetError(mContext);
							break;
						}
						getUnionId(curProd);
					} else {
						if ("1".equals(curProd.iskpl)) {
							if(CommonUtil.isNoLogin(mContext)){
								break;
							}
							if (CommonUtil.isNetworkAvailable(mContext) == 0) {
								T.showShortNetError(mContext);
								break;
							}
							CommonUtil.openJdWeb(mQueue, mContext,curProd.link);
						} else {
							// The URL goes through replaceUidInUrl, and custominfo is added only
							// when it is non-null and non-empty.
							Intent intent = new Intent();
							intent.setClass(mContext, WebViewActivity.class);
							intent.putExtra("url",CommonUtil.replaceUidInUrl(curProd.link));
							if(curProd.custominfo != null && curProd.custominfo.length() > 0){
								intent.putExtra("custominfo", curProd.custominfo);
							}
							// When not logged in, the intent is parked in AppApplication.intent
							// instead of being started.
							if(CommonUtil.isNoLogin(mContext)){
								AppApplication.intent = intent;
								break;
							}
							mContext.startActivity(intent);
						}
					}
					break;
				case R.id.ticketIcon:
					String couponlink = (String) v.getTag();
					// Links containing "cno-" go to the in-app coupon lookup; any other link opens
					// in the web view.
					if(couponlink.contains("cno-")){
						if(CommonUtil.isNoLogin(mContext)){
							break;
						}
						if(handlerCouponUtil == null){
							handlerCouponUtil = new HandlerCouponUtil(mContext);
						}
						// Re-read from AppApplication at tap time, so the request uses current
						// values rather than those put in at construction.
						requestParams.put("userid", AppApplication.uid);
						requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
						handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
					}else{
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("url", couponlink);
						if(CommonUtil.isNoLogin(mContext)){
							AppApplication.intent = intent;
							break;
						}
						mContext.startActivity(intent);
					}
					break;
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		private ImageView cdImg;
		private TextView cdName;
		private TextView cdCurPrice;
		private TextView cdOrginalPrice;
		private TextView reducePrice;
		private TextView fan;
		private View ticketIcon;
		private View rl_total;
		private View haveCouponmoney;
		private TextView havemoney;
		private View noCouponmoney;
		private TextView nomoney;
		private TextView fanli;
	}
	
	/**
	 * 请求商品链接，返回数字时打开商品详情<br/>
	 * 
	 * @param prod
	 */
	private void getUnionId(final BrandProd prod) {
		// A GET to the product link after replaceUidInUrl; Volley delivers the callbacks on the
		// main thread.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(prod.link), new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// Any reply that isNumber rejects shows the retry dialog, and the reply is not
				// used.
				if (!CommonUtil.isNumber(result)) {
					dialog
							.setMsg("数据访问异常，请点击重试")
							.show();
					return;
				}
				if (result == null || result.length() <= 0) {
					T.showShortNetError(mContext);
					return;
				}
				// The numeric reply and the product go to openTaokeDetail only when itemid passes
				// isValidLong; otherwise a contact-support message is shown.
				if (CommonUtil.isValidLong(prod.itemid)) {
					BcUtil.openTaokeDetail(mContext, result, prod);
				} else {
					dialog
						.setMsg("数据异常，请联系在线客服！")
						.show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure shows the same short toast, whatever the error.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}

		});
		mQueue.add(stringRequest);
	}
	
	private String getCouponid(String couponlink){
		// Takes the text between the last "cno-" and the last "/". For example, ".../cno-123/"
		// gives "123". Without a "/" after the id, the id runs to the end of the link.
		int begin = couponlink.lastIndexOf("cno-") + 4;
		int end = couponlink.lastIndexOf("/");
		if (end < begin) {
			end = couponlink.length();
		}
		return couponlink.substring(begin, end);
	}
}
