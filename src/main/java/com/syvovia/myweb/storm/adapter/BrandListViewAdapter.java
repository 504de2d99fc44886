/*
 * Turns a list of BrandProd records into fixed-height list rows, each showing an image, store and
 * product names, styled prices, a sale-state button and a coupon badge. getView reuses rows
 * through ViewHolder. It stores the product as a tag on the row and the coupon link as a tag on
 * the coupon view, and the shared click listener reads those tags back. A row tap reaches toTarget
 * either at once (issale 0) or through the confirmation dialog (issale 1). toTarget then fetches
 * an id, calls CommonUtil.openJdWeb, or builds a WebViewActivity intent, which is held in
 * AppApplication.intent instead of started when isNoLogin is true.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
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
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.List;

/**
 * 品牌活动的适配器
 */
public class BrandListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandProd> prods;
	private LayoutInflater mLayoutInflater;
	private HandlerCouponUtil handlerCouponUtil;
	
	/**
	 * This one map is reused for every coupon request, and its two entries are overwritten in
	 * place rather than rebuilt.
	 */
	private HashMap<String, Object> requestParams; // 服务器端请求数据包

	private RequestQueue mQueue;
	
	private int screenWidth;
	/**
	 * Half the screen width plus 10dp. For example, a 1080px screen where dip2px gives 30 yields
	 * 540 + 30 = 570px per row.
	 */
	private int itemHeight;
	
	private AbsListView.LayoutParams itemLp;
	
	/**
	 * Used for issale 1 rows: the listener calls setProd before show, so confirming continues into
	 * toTarget with that product.
	 */
	private SimpleDialog simpleDialog;
	
	/**
	 * Shows the error messages from getUnionId and only dismisses itself on confirm.
	 */
	private SimpleDialog dialog;

	public BrandListViewAdapter(Context context, List<BrandProd> prods) {
		mContext = context;
		this.prods = prods;
		
		// The user id and code are read when the adapter is built and read again before each
		// coupon request.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(context);
		
		screenWidth = ScreenUtils.getScreenWidth(mContext);
		itemHeight = screenWidth / 2 + CommonUtil.dip2px(mContext, 10);
		
		itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);
		
		simpleDialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// The field is already assigned by the time onConfirm can run, so the anonymous
				// class can read it.
				if(simpleDialog.getProd() != null){
					toTarget(simpleDialog.getProd());
				}
				simpleDialog.dismissDialog();
			}
		});
		simpleDialog.setConfirmText("我知道了")
		.setRlCancleVisible(true);
		
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView still assume a non-null list.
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
		ViewHolder holder;
		BrandProd prod = prods.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_brand_lv_item, null);
			
			// All rows share the one itemLp instance, so they all have the same width and height.
			convertView.setLayoutParams(itemLp);
			
			holder.ll_total = convertView.findViewById(R.id.ll_total);
			// Listeners are attached once per inflated row, and per-row data reaches them only
			// through the tags set during binding below.
			holder.ll_total.setOnClickListener(noDoubleClickListener);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke(CommonUtil.dip2px(mContext, 1),Color.parseColor("#D9D9D9"));//边框宽度和颜色
			holder.prodImg.setBackgroundDrawable(gd);
			
			holder.storename = (TextView) convertView.findViewById(R.id.storename);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			GradientDrawable gd0 = new GradientDrawable();
			gd0.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			gd0.setColor(Color.parseColor("#FF5000"));
			holder.fan.setBackgroundDrawable(gd0);
			holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			holder.coupon.setOnClickListener(noDoubleClickListener);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			holder.plj = convertView.findViewById(R.id.plj);
			holder.timedesc = (TextView) convertView.findViewById(R.id.timedesc);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each bind because a reused row still holds the previous product's
		// values.
		ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
		holder.storename.setText(prod.storename);
		holder.prodname.setText(prod.prodname);
		String price = "￥"+prod.nprice;
		SpannableString priceStr = new SpannableString(price);
		// "￥" is drawn at 13dp and the amount at 18dp, all bold. For example, nprice "9.9" gives
		// "￥9.9", with index 0 small and indexes 1–3 large.
		priceStr.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new AbsoluteSizeSpan(18, true), 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceStr.setSpan(new StyleSpan(Typeface.BOLD),0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(priceStr);
		
		holder.fanli.setText(prod.way);
		holder.oprice.setText(prod.oprice);
		// setFlags replaces all existing paint flags, so anti-alias is listed again next to
		// strike-through.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); // 价格中划线
		// INVISIBLE keeps the view's space in the layout, so rows stay aligned whether or not it
		// shows.
		holder.plj.setVisibility("1".equals(prod.pljflag) ? View.VISIBLE : View.INVISIBLE);
		
		String cashback = prod.mprice;
		SpannableString cashbackStr = new SpannableString(cashback);
		cashbackStr.setSpan(new StyleSpan(Typeface.BOLD), 0, cashback.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mprice.setText(cashbackStr);
		
		
		// The click listener reads this tag to decide between toTarget and the dialog.
		holder.ll_total.setTag(prod);
		/* ****** 按钮的状态begin ****** */
		GradientDrawable gd = new GradientDrawable();
		String buttonStr = "";
		int buttonColor = Color.parseColor("#ff8201");
		// Any other issale value keeps the orange color with empty text, and leaves the button's
		// enabled state and timedesc as a reused row last set them.
		switch (prod.issale) {
		case 0:
			buttonColor = Color.parseColor("#ff8201");
			buttonStr = "立即抢购";
			
			holder.button.setEnabled(true);
			holder.timedesc.setText("");
			break;
		case 1:
			buttonColor = Color.parseColor("#26a96d");
			buttonStr = "即将开始";
			
			holder.button.setEnabled(true);
			holder.timedesc.setText(prod.saledesc);
			break;
		case 2:
			buttonColor = Color.GRAY;
			buttonStr = "售完";
			
			holder.button.setEnabled(false);
			holder.timedesc.setText(prod.saledesc);
			break;
		default:
			break;
		}
		gd.setColor(buttonColor);
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		
		holder.button.setText(buttonStr);
		holder.button.setBackgroundDrawable(gd);
		/* ****** 按钮的状态end ****** */
		
		/* ****** 优惠券状态begin ****** */
		GradientDrawable gd1 = new GradientDrawable();
		// For example, couponmoney "5" gives "5元券" unless stock has run out.
		String couponStr = prod.couponmoney + "元券";
		int couponColor = Color.parseColor("#ff8201");
		gd1.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		gd1.setColor(Color.WHITE);
		holder.coupon.setBackgroundDrawable(gd1);
		if("1".equals(prod.hascoupon)){
			holder.coupon.setVisibility(View.VISIBLE);
			
			// couponremain must parse as a number; otherwise parseDouble throws
			// NumberFormatException during binding.
			if(Double.parseDouble(prod.couponremain) > 0){
				// 有库存，可使用
				holder.coupon.setEnabled(true);
				// Only in-stock coupons get the link tag. A sold-out coupon is disabled, so its
				// click handler is not reached.
				holder.coupon.setTag(prod.couponlink);
			}else{
				couponStr = "券已抢完";
				couponColor = Color.GRAY;
				
				//没有库存了
				holder.coupon.setEnabled(false);
			}
		}else{
			holder.coupon.setVisibility(View.INVISIBLE);
		}
		// The border color follows couponColor: orange while in stock, gray once sold out.
		gd1.setStroke(CommonUtil.dip2px(mContext, 1),couponColor);
		holder.coupon.setBackgroundDrawable(gd1);
		
		holder.coupon.setText(couponStr);
		holder.coupon.setTextColor(couponColor);
		
		
		/* ****** 优惠券状态end ****** */

		return convertView;
	}
	
	
	/**
	 * A single listener serves every row's ll_total and coupon views and dispatches on the view
	 * id.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.ll_total:
				BrandProd curProd = (BrandProd) v.getTag();
				// issale 2 (sold out) and any other value do nothing on a row tap.
				if(curProd.issale == 0){
					toTarget(curProd);
				}else if(curProd.issale == 1){
					simpleDialog.setProd(curProd);
					simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!")
					.show();
				}
				break;
			case R.id.coupon:
				String couponlink = (String) v.getTag();
				// Links containing "cno-" are handled through HandlerCouponUtil, which is created
				// on first use and then reused. All other links open in WebViewActivity.
				if(couponlink.contains("cno-")){
					if(!CommonUtil.isNoLogin(mContext)){
						 if(handlerCouponUtil == null){
							 handlerCouponUtil = new HandlerCouponUtil(mContext);
						 }
						 requestParams.put("userid", AppApplication.uid);
						 requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
						 handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
					}
				}else{
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url",couponlink);
					if (CommonUtil.isNoLogin(mContext)) {
						AppApplication.intent = intent;
					} else {
						mContext.startActivity(intent);
					}
					
				}
				break;
			}
		}
	};

	/**
	 * 动态获取unionId
	 */
	private void getUnionId(final BrandProd brandProd){
		// Requests the product link with the uid replaced, and expects the response body to be a
		// number.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The numeric check runs first, so the empty-response branch runs only for a
				// response that isNumber accepts.
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
				}else if(response == null || response.length() <= 0){
					T.showShortNetError(mContext);
				}else {
					// The numeric response is passed to BcUtil.openTaokeDetail only when the
					// product's itemid is a valid long.
					if(CommonUtil.isValidLong(brandProd.itemid)){
						BcUtil.openTaokeDetail(mContext, response, brandProd);
					}else{
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any request failure shows only this toast; nothing is retried.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(stringRequest);
	}
	
	private String getCouponid(String couponlink){
		// This takes the text between the last "cno-" and the last "/". For example,
		// ".../cno-12345/" gives "12345". Without a "/" after the id, the id runs to the end of the link.
		int start = couponlink.lastIndexOf("cno-")+4;
		int end = couponlink.lastIndexOf("/");
		if (end < start) end = couponlink.length();
		return couponlink.substring(start, end);
	}
	
	/**
	 * Chooses one of three paths: isbc 1 fetches an id via getUnionId, iskpl "1" calls openJdWeb,
	 * and anything else opens WebViewActivity. The first two go no further when isNoLogin is true,
	 * while the third holds its intent in AppApplication.intent.
	 */
	private void toTarget(BrandProd curProd){
		if(curProd.isbc == 1){
			if (!CommonUtil.isNoLogin(mContext)) {
				// A result of 0 from isNetworkAvailable means no network, so a toast is shown
				// instead of a request.
				if (CommonUtil.isNetworkAvailable(mContext) == 0) {//网络不可用
					T.showShortNetError(mContext);
				} else {
					getUnionId(curProd);
				}
			}
		}else{
			if("1".equals(curProd.iskpl)){
				if (!CommonUtil.isNoLogin(mContext)) {
					if (CommonUtil.isNetworkAvailable(mContext) == 0) {
						T.showShortNetError(mContext);
					} else {
						CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
					}
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
				// custominfo is added as an extra only when it is non-empty.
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
	 * Holds the view lookups done once per inflated row. fan gets only its background here and is
	 * never bound to product data.
	 */
	private class ViewHolder {
		private View ll_total;
		private ImageView prodImg;
		private TextView storename;
		private TextView prodname;
		private TextView fanli;
		private TextView nprice; //实际需要付的价格
		private TextView mprice; //预估返现
		private TextView oprice; //市场原价
		private TextView fan;
		private TextView coupon; //优惠券
		private TextView button;
		private View plj;
		private TextView timedesc;
	}

}
