/*
 * Binds a list of BrandProd items into fixed-height rows and routes taps on a row or on its coupon
 * badge to a destination. getView fills each recycled row from its product and tags the row with
 * the product and the coupon view with the coupon link, and one shared click listener reads these
 * tags back. A row tap goes to toTarget at once when the sale is running, or through the confirm
 * dialog when it has not started. toTarget picks a server lookup in getUnionId,
 * CommonUtil.openJdWeb, or a web view, based on the product's isbc and iskpl flags. When
 * CommonUtil.isNoLogin reports true, web-view intents are stored in AppApplication.intent instead
 * of started.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Row adapter for brand products. It shares one Volley queue. simpleDialog offers to continue to the
 * product after a notice, and dialog only shows errors and closes.
 */
public class BrandListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<BrandProd> prods;
	private RequestQueue mQueue;
	private SimpleDialog simpleDialog;
	private SimpleDialog dialog;
	/**
	 * Created on the first coupon tap whose link contains "cno-", then reused for later taps.
	 */
	private HandlerCouponUtil handlerCouponUtil;
	
	private int itemHeight;
	private int screenWidth;
	private AbsListView.LayoutParams itemLp;
	
	private HashMap<String, Object> requestParams;
	
	

	public BrandListViewAdapter(Context context, List<BrandProd> prods){
		this.mContext = context;
		this.prods = prods;
		
		// Built once here. Every coupon lookup from this adapter reuses this map, refreshing uid
		// and code first.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		
		mLayoutInflater = LayoutInflater.from(context);
		mQueue = CommonUtil.getSharedQueue(mContext);
		
		screenWidth = ScreenUtils.getScreenWidth(context);
		// Every row is the full screen width, and its height is half that width plus 10 dp; on a
		// 1080-px screen that is 540 px plus the pixel size of 10 dp. One LayoutParams object is
		// shared by all rows.
		itemHeight = screenWidth/2 + CommonUtil.dip2px(mContext, 10);
		itemLp = new AbsListView.LayoutParams(screenWidth, itemHeight);
		
		// Confirming continues to the product stored by the row click, so setProd must run before
		// show; with no product stored, confirming only closes the dialog.
		simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				if (simpleDialog.getProd()!=null) {
					toTarget(simpleDialog.getProd());
				}
				
				simpleDialog.dismissDialog();
			}
		});
		// The cancel area is shown so the user can back out instead of continuing.
		simpleDialog.setConfirmText("我知道了").setRlCancleVisible(true);
		
		dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty, so the list shows no rows instead of failing.
		if (prods==null) {
			return 0;
		}
		return prods.size();
	}

	@Override
	public Object getItem(int pos) {
		return prods.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		final BrandProd prod = prods.get(pos);
		ViewHolder viewHolder = null;
		View contentView = null;
		
		// A row is inflated only when no recycled view is given; its holder then caches the row's
		// views in the row's tag, so later calls skip findViewById.
		if (convertView==null) {
			
			viewHolder = new ViewHolder();
			// With a null parent the layout root's own parameters are not applied, so the shared
			// itemLp is set by hand.
			contentView = mLayoutInflater.inflate(R.layout.activity_brand_lv_item, null);
			contentView.setLayoutParams(itemLp);
			
			viewHolder.ll_total = contentView.findViewById(R.id.ll_total);
			// The listener is attached once per inflated view; the product or link it acts on
			// comes from tags that are refreshed on each bind.
			viewHolder.ll_total.setOnClickListener(noDoubleClickListener);
			
			viewHolder.dotLineBlack = contentView.findViewById(R.id.dot_line_black);
			viewHolder.dotLineWhite = contentView.findViewById(R.id.dot_line_white);
			
			viewHolder.prodImg = (ImageView)contentView.findViewById(R.id.prodImg);
			// The 1 dp light-grey border does not depend on the product, so it is built once per
			// inflated row.
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#D9D9D9"));
			viewHolder.prodImg.setBackgroundDrawable(gd);
			
			viewHolder.storename = (TextView) contentView.findViewById(R.id.storename);
			viewHolder.storeIcon = (ImageView)contentView.findViewById(R.id.storeIcon);
			viewHolder.prodname = (TextView) contentView.findViewById(R.id.prodname);
			viewHolder.oprice = (TextView) contentView.findViewById(R.id.oprice);
			viewHolder.nprice = (TextView) contentView.findViewById(R.id.nprice);
			
			viewHolder.coupon = (TextView)contentView.findViewById(R.id.coupon);
			viewHolder.coupon.setOnClickListener(noDoubleClickListener);
			
			viewHolder.button = (TextView)contentView.findViewById(R.id.button);
			viewHolder.plj = contentView.findViewById(R.id.plj);
			viewHolder.timedesc = (TextView) contentView.findViewById(R.id.timedesc);
			
			contentView.setTag(viewHolder);
		}
		else{
			contentView = convertView;
			viewHolder = (ViewHolder)contentView.getTag();
		}
		
		// From here on every field is rewritten on each call, because a recycled row still shows
		// the previous product's state.
		ImageUtil.myDefaultImageLoader(prod.picture, viewHolder.prodImg);
		
		viewHolder.storename.setText(prod.storename);
		viewHolder.prodname.setText(prod.prodname);

		// The currency sign gets 13 dp and the digits 18 dp, all bold; for nprice "29.9" the text
		// "￥29.9" has size 13 at index 0 and size 18 at indices 1 to 4.
		String nprice = "￥"+prod.nprice;
		SpannableString ssTitle = new SpannableString(nprice);
		ssTitle.setSpan(new AbsoluteSizeSpan(13,true), 0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssTitle.setSpan(new AbsoluteSizeSpan(18,true), 1,nprice.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssTitle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,ssTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.nprice.setText(ssTitle);
		
		viewHolder.oprice.setText("￥"+prod.oprice);
		// setFlags replaces any earlier paint flags with strike-through and anti-aliasing only.
		viewHolder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		// INVISIBLE instead of GONE keeps the badge's space, so rows line up whether or not
		// pljflag is "1".
		viewHolder.plj.setVisibility("1".equals(prod.pljflag)?View.VISIBLE:View.INVISIBLE);
		
		viewHolder.ll_total.setTag(prod);
		
		GradientDrawable bt = new GradientDrawable();
		String colorstr = "#ff8201";
		String btn = "";
		// issale "0" means on sale (orange), "1" not yet started (green, with saledesc), and "2"
		// sold out (grey, button disabled). Any other value keeps orange and leaves the label
		// empty.
		switch (prod.issale) {
		case "0":		//立即抢购
			colorstr = "#ff8201";
			viewHolder.button.setEnabled(true);
			viewHolder.timedesc.setText("");
			btn = "立即抢购";
			break;
		case "1":		//即将开始
			colorstr = "#26a96d";
			viewHolder.button.setEnabled(true);
			viewHolder.timedesc.setText(prod.saledesc);
			btn = "即将开始";
			break;
		case "2":		//售完
			colorstr = "#888888";
			viewHolder.button.setEnabled(false);
			viewHolder.timedesc.setText(prod.saledesc);
			btn = "售完";
			break;
		}
		bt.setColor(Color.parseColor(colorstr));
		bt.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		viewHolder.button.setText(btn);
		viewHolder.button.setBackgroundDrawable(bt);
		
		String couponStr = "领  "+prod.couponmoney+"元券";
		// Only an active coupon gets its link as the view's tag, which the click listener reads.
		// "0" shows a greyed, disabled badge, and any other value hides the badge.
		if ("1".equals(prod.hascoupon)) {
			viewHolder.coupon.setVisibility(View.VISIBLE);
			viewHolder.coupon.setEnabled(true);
			viewHolder.coupon.setBackgroundResource(R.drawable.coupon_redemption_red);
			viewHolder.coupon.setTag(prod.couponlink);
			viewHolder.dotLineBlack.setVisibility(View.VISIBLE);
			viewHolder.dotLineWhite.setVisibility(View.INVISIBLE);
		}else if ("0".equals(prod.hascoupon)) {
			viewHolder.coupon.setVisibility(View.VISIBLE);
			viewHolder.coupon.setEnabled(false);
			viewHolder.coupon.setBackgroundResource(R.drawable.coupon_redemption_gray);
			viewHolder.dotLineBlack.setVisibility(View.INVISIBLE);
			viewHolder.dotLineWhite.setVisibility(View.VISIBLE);
		} else {
			viewHolder.coupon.setEnabled(false);
			viewHolder.coupon.setVisibility(View.INVISIBLE);
			viewHolder.dotLineBlack.setVisibility(View.INVISIBLE);
			viewHolder.dotLineWhite.setVisibility(View.INVISIBLE);
		}
		
		// The first character gets 12 dp and the last two get 11 dp; for couponmoney "5" the text
		// "领  5元券" has length 6, so the second span covers indices 4 and 5.
		SpannableString couponS = new SpannableString(couponStr);
		couponS.setSpan(new AbsoluteSizeSpan(12,true), 0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		couponS.setSpan(new AbsoluteSizeSpan(11,true), couponS.length()-2,couponS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.coupon.setText(couponS);
		viewHolder.coupon.setTextColor(Color.WHITE);
		
		return contentView;
	}
	
	
	/**
	 * One listener serves every row; it tells row taps from coupon taps by view id and reads the
	 * product or link from the view's tag.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			int viewId = v.getId();
			
			
			switch (viewId) {
			case R.id.coupon:
				String couponlink = (String)v.getTag();
				// A link containing "cno-" carries a coupon id that is resolved through a server
				// lookup after the login check; any other link opens in WebViewActivity.
				if (couponlink.contains("cno-")) {
					
					if (CommonUtil.isNoLogin(mContext)) return;
					
					if (handlerCouponUtil==null) {
						handlerCouponUtil = new HandlerCouponUtil(mContext);
					}
					// The shared map is refreshed here, so a login made after the adapter was
					// built is reflected in the request.
					requestParams.put("userid", AppApplication.uid);
					requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
					handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
					
				}else{
					
					Intent intent = new Intent();
					intent.setClass(mContext, WebViewActivity.class);
					intent.putExtra("url", couponlink);
					
					// When not logged in, the intent is stored instead of started.
					if (CommonUtil.isNoLogin(mContext)) {
						AppApplication.intent = intent;
						return;
					}
					mContext.startActivity(intent);
				}
				break;

			case R.id.ll_total:
				BrandProd prod = (BrandProd)v.getTag();
				
				// A running sale opens the product at once. A sale that has not started asks first
				// through simpleDialog, whose confirm calls toTarget. Sold-out rows (issale "2")
				// do nothing.
				if ("0".equals(prod.issale)) {
					toTarget(prod);
				}else if ("1".equals(prod.issale)) {
					simpleDialog.setProd(prod);
					simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Sends a GET to the product link with the uid substituted, and passes a numeric reply,
	 * together with the product's pid and itemid, to BcUtil2.showDetailOpenTaobao.
	 */
	private void getUnionId(final BrandProd brandProd) {

		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// A non-numeric reply shows the retry dialog; network and server errors
						// reach the error listener's toast instead.
						if (!CommonUtil.isNumber(response)) {
							
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						
						if (response!=null && response.length()>0) {
							
							// The item id must parse as a long; otherwise the user is told to
							// contact support.
							if (CommonUtil.isValidLong(brandProd.itemid)) {
								BcUtil2.showDetailOpenTaobao(mContext, response, brandProd.pid, brandProd.itemid);
							} else {
								
								dialog.setMsg("数据异常，请联系在线客服！").show();
							}
							
						}else{
							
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
	
	// coupon id is the part between the last "cno-" and the last "/"
	private String getCouponid(String couponlink){
		// For example, "x/cno-abc/" gives "abc". Without a "/" after the last "cno-", the id runs
		// to the end of the link.
		int start = couponlink.lastIndexOf("cno-")+4;
		int end = couponlink.lastIndexOf("/");
		if (end < start) end = couponlink.length();
		return couponlink.substring(start, end);
	}
	
	/**
	 * Products with isbc "1" need a login and a network, and may need TaoBaoAuthenAndLogin before
	 * getUnionId. Products with iskpl "1" go through CommonUtil.openJdWeb. All others open their
	 * link in WebViewActivity.
	 */
	private void toTarget(final BrandProd prod) {
		if ("1".equals(prod.isbc)) {
			
			if (CommonUtil.isNoLogin(mContext)) return;
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			
			// A non-null app-wide AppApplication.authenflag overrides the product's own
			// authenflag. In either case "1" means the login screen runs first, and getUnionId
			// then runs only from its onSuccess.
			if (AppApplication.authenflag!=null) {
				if ("1".equals(AppApplication.authenflag)) {
					
					// The cast requires the adapter to be built with an Activity context.
					new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
						
						@Override
						public void onSuccess() {
							getUnionId(prod);
						}
					}).showTaobaoLogin();
					
				} else {
					getUnionId(prod);
				}
			} else {
				if ("1".equals(prod.authenflag)) {
					new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
						
						@Override
						public void onSuccess() {
							getUnionId(prod);
						}
					}).showTaobaoLogin();
				} else {
					getUnionId(prod);
				}
			}
			
		}else {
			
			if ("1".equals(prod.iskpl)) {
				
				if (CommonUtil.isNoLogin(mContext)) return;
				if (!CommonUtil.isNetworkAvailable(mContext)) {
					T.showShortNetError(mContext);
					return;
				}
				CommonUtil.openJdWeb(mQueue, mContext, prod.link);
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			intent.putExtra("url", CommonUtil.replaceUidInUrl(prod.link));
			
			// custominfo is passed only when it is non-null and non-empty.
			if (prod.custominfo!=null && prod.custominfo.length()>0) {
				intent.putExtra("custominfo", prod.custominfo);
			}

			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);
		}
	}
	
	
	
	
	
	/**
	 * Holds a row's views so that rebinding avoids repeated lookups; there is one instance per
	 * inflated row, kept in the row's tag.
	 */
	private class ViewHolder{
		private View ll_total;
		private View dotLineBlack;
		private View dotLineWhite;
		private ImageView prodImg;
		private ImageView storeIcon;
		private TextView  storename;
		private TextView  prodname;
		private TextView  button;
		private TextView  oprice;
		private TextView  nprice;
		private TextView coupon;
		private View plj;
		private TextView timedesc;
	}
	
	

}
