/*
 * Binds BrandProd search results to ListView rows, each showing a product image, store icon,
 * styled price, sale-state overlays, a coupon button and a rebate line. Two clickable areas share
 * one listener. The coupon area's tag holds the coupon link, and the whole row's tag holds the
 * BrandProd. Links containing "cno-" go to HandlerCouponUtil with freshly read uid and code and
 * the extracted coupon id, while other links open WebViewActivity. Row clicks lead to toTarget,
 * either directly for items on sale or after the simpleDialog confirm for items whose sale has not
 * started. toTarget opens a web page or, through optional Taobao login, getUnionId, which fetches
 * a numeric response and hands it to BcUtil2.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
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
 * 品牌首页 搜索结果listview
 *
 */
public class BrandSearchResultAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<BrandProd> prods;
	private RequestQueue mQueue;
	/**
	 * One map is reused for every coupon request. Its entries are overwritten before each request
	 * so they follow the current login state.
	 */
	private HashMap<String, Object> requestParams;
	/**
	 * Created lazily on the first click on a "cno-" coupon, then reused.
	 */
	private HandlerCouponUtil handlerCouponUtil;
	/**
	 * Prompt for items whose sale has not started. Its confirm continues to toTarget with the
	 * product stored by setProd.
	 */
	private SimpleDialog simpleDialog;
	/**
	 * Shows error messages from getUnionId. Its confirm only dismisses it.
	 */
	private SimpleDialog dialog;
	/**
	 * requestParams reads uid and code here and again before each coupon request. All adapters
	 * share one Volley queue.
	 */
	public BrandSearchResultAdapter(Context mContext, List<BrandProd> prods){
		this.mContext = mContext;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		mQueue = CommonUtil.getSharedQueue(mContext);
		// The listener reads the simpleDialog field when it runs, which is after the assignment
		// has finished, so the reference is already set.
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
	public int getCount() {
		if(prods==null){
			return 0;
		}
		return prods.size();
	}

	@Override
	public Object getItem(int i) {
		return prods.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		BrandProd prod = prods.get(i);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_brand_search_result_lv_item, null);
			viewHolder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// The image height is half the screen width minus 5 dp plus 8 dp. For example, at 1080
			// px with dip2px giving 15 and 24, this is 540 - 15 + 24 = 549.
			layoutParams.height = ScreenUtils.getScreenWidth(mContext)/2-CommonUtil.dip2px(mContext,5)+CommonUtil.dip2px(mContext,8);
			viewHolder.prodImg.setLayoutParams(layoutParams);
			viewHolder.storeIcon = (ImageView) convertView.findViewById(R.id.storeIcon);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setStroke(CommonUtil.dip2px(mContext,1),Color.parseColor("#D9D9D9"));
			// A 1 dp grey outline is drawn as the product image's background.
			viewHolder.prodImg.setBackgroundDrawable(gradientDrawable);
			viewHolder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			viewHolder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			viewHolder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			viewHolder.fan = (TextView) convertView.findViewById(R.id.fan);
			viewHolder.ll_couponmoney = convertView.findViewById(R.id.ll_couponmoney);
			// The coupon area and the whole row share the listener, which tells them apart by view
			// id.
			viewHolder.ll_couponmoney.setOnClickListener(noDoubleClickListener);
			viewHolder.ll_rebate = convertView.findViewById(R.id.ll_rebate);
			viewHolder.couponmoney = (TextView) convertView.findViewById(R.id.couponmoney);
			viewHolder.rebate = (TextView) convertView.findViewById(R.id.rebate);
			viewHolder.norebate = (TextView) convertView.findViewById(R.id.norebate);
			viewHolder.alphaText = (TextView) convertView.findViewById(R.id.alphaText);
			viewHolder.soldout = convertView.findViewById(R.id.soldout);
			viewHolder.plj = (TextView) convertView.findViewById(R.id.plj);
			viewHolder.ll_total = convertView.findViewById(R.id.ll_total);
			viewHolder.ll_total.setOnClickListener(noDoubleClickListener);
			// The orange rounded outline for the fan label is built once per inflated row, because
			// recycled rows keep it.
			GradientDrawable drawable = new GradientDrawable();
			//指定颜色
			drawable.setStroke(CommonUtil.dip2px(mContext,1), Color.parseColor("#FF6600"));
			drawable.setCornerRadius(CommonUtil.dip2px(mContext,2));
			viewHolder.fan.setBackgroundDrawable(drawable);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageUtil.myDefaultImageLoader(prod.picture,viewHolder.prodImg);
		ImageUtil.myDefaultImageLoader(prod.logourl,viewHolder.storeIcon);
		viewHolder.prodname.setText(prod.prodname);
		//nprice ---
		String nprice_h = "￥" + prod.nprice;
		SpannableString nprice_h_Span = new SpannableString(nprice_h);
		// "￥" is a single character, so span 0 to 1 draws the symbol at 13 dp and the rest at 18
		// dp, all bold. For example, "￥29.9" shows a small symbol and a large "29.9".
		nprice_h_Span.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nprice_h_Span.setSpan(new AbsoluteSizeSpan(18, true), 1, nprice_h.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nprice_h_Span.setSpan(new StyleSpan(Typeface.BOLD), 0, nprice_h.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.nprice.setText(nprice_h_Span);
		viewHolder.oprice.setText(prod.way);

		// The row's tag is the whole product, which the listener reads back in the ll_total case.
		viewHolder.ll_total.setTag(prod);

		if("1".equals(prod.pljflag)){
			viewHolder.plj.setVisibility(View.VISIBLE);
		}else{
			viewHolder.plj.setVisibility(View.INVISIBLE);
		}

		//issale (String)  0-在售状态  1-上架未开始  2-已下架
		switch (prod.issale){
			case "0":
				viewHolder.ll_total.setEnabled(true);
				viewHolder.alphaText.setVisibility(View.GONE);
				viewHolder.soldout.setVisibility(View.GONE);
				break;
			case"1":
				viewHolder.ll_total.setEnabled(true);
				viewHolder.alphaText.setText(prod.saledesc);
				viewHolder.alphaText.setVisibility(View.VISIBLE);
				viewHolder.soldout.setVisibility(View.GONE);
				break;
			case "2":
				// An off-shelf item disables the whole row, so it never reaches the listener.
				viewHolder.ll_total.setEnabled(false);
				viewHolder.alphaText.setVisibility(View.GONE);
				viewHolder.soldout.setVisibility(View.VISIBLE);
				break;
		}

		//优惠券
		viewHolder.ll_couponmoney.setEnabled(true);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(CommonUtil.dip2px(mContext,2));
		// hascoupon "0" shows a grey, disabled coupon, "1" shows an orange, clickable one, and any
		// other value hides the area.
		if("0".equals(prod.hascoupon)){
			viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
			viewHolder.couponmoney.setText(prod.couponmoney+"元");
			int color = Color.parseColor("#929292");
			gradientDrawable.setColor(color);
			viewHolder.couponmoney.setTextColor(color);
			viewHolder.ll_couponmoney.setTag(prod.couponlink);
			viewHolder.ll_couponmoney.setEnabled(false);
		}else if("1".equals(prod.hascoupon)){
			viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
			viewHolder.couponmoney.setText(prod.couponmoney+"元");
			int color = Color.parseColor("#FF6600");
			gradientDrawable.setColor(color);
			viewHolder.couponmoney.setTextColor(color);
			viewHolder.ll_couponmoney.setTag(prod.couponlink);
		}else{
			viewHolder.ll_couponmoney.setVisibility(View.GONE);
		}
		// The fresh drawable is applied in all three cases, replacing the one from the row's
		// previous item.
		viewHolder.ll_couponmoney.setBackgroundDrawable(gradientDrawable);


		//pljflag	是否拼立减[1=是，0=否]

		String mprice = prod.mprice;
		// Any mprice other than "0" is shown as the rebate amount. With "0", the wfan text is
		// shown instead.
		if(!"0".equals(mprice)){
			viewHolder.ll_rebate.setVisibility(View.VISIBLE);
			viewHolder.rebate.setText(mprice);
			viewHolder.norebate.setVisibility(View.GONE);
		}else{
			viewHolder.ll_rebate.setVisibility(View.GONE);
			viewHolder.norebate.setText(prod.wfan);
			viewHolder.norebate.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			int viewid = v.getId();
			switch (viewid){
				case R.id.ll_couponmoney:
					// The tag is the coupon link set in getView. A click can only arrive when
					// hascoupon was "1", since the "0" case disables the view.
					String url = (String) v.getTag();
					if(url.contains("cno-")){
						// In this branch a user who is not logged in gets no stored intent, unlike
						// the web-view branch below.
						if (CommonUtil.isNoLogin(mContext)) {
							return;
						}
						if(handlerCouponUtil==null){
							handlerCouponUtil= new HandlerCouponUtil(mContext);
						}
						// uid and code are read again here because the login may have changed
						// since the adapter was constructed.
						requestParams.put("userid", AppApplication.uid);
						requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
						handlerCouponUtil.getItemDetailFromServer(requestParams,getCouponid(url));
					}else{
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("url",url);
						if(CommonUtil.isNoLogin(mContext)){
							AppApplication.intent = intent;
							return;
						}
						mContext.startActivity(intent);
					}
					break;
				case R.id.ll_total:
					BrandProd prod = (BrandProd) v.getTag();
					//issale (String)	0-在售状态  1-上架未开始  2-已下架
					if("0".equals(prod.issale)){
						toTarget(prod);
					}else if("1".equals(prod.issale)){
						// The product is stored on the dialog so its confirm listener can pass it
						// on to toTarget.
						simpleDialog.setProd(prod);
						simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
					}
					break;
				default:
					break;
			}


		}
	};

	/**
	 * 取出url中"cno-"与最后一个"/"之间的券号
	 */
	private String getCouponid(String url) {
		// Example: ".../cno-8842/" yields "8842". Without a "/" after "cno-", the id runs to the end.
		int startIndex = url.lastIndexOf("cno-");
		// The caller only passes URLs containing "cno-", so startIndex is never -1 here.
		int endIndex = url.lastIndexOf("/");
		if (endIndex < startIndex+4) endIndex = url.length();
		return url.substring(startIndex+4,endIndex);
	}

	/**
	 * isbc "0" opens the product link in WebViewActivity. isbc "1" requires login and then reaches
	 * getUnionId, possibly after Taobao login. Any other isbc value does nothing.
	 */
	private void toTarget(final BrandProd curProd){
		if("0".equals(curProd.isbc)){
			Intent intent = new Intent(mContext,WebViewActivity.class);
			// The suffix starts with "&", so it is joined onto a query string already present in
			// the link.
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link)+"&opsys=apk");
			if(curProd.custominfo!=null&&curProd.custominfo.length()>0){
				intent.putExtra("custominfo",curProd.custominfo);
			}
			if(CommonUtil.isNoLogin(mContext)){
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);

		}else if("1".equals(curProd.isbc)){
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}
			// A non-null application-wide authenflag takes precedence, and the product's own
			// authenflag is consulted only when that is null. In both cases "1" means a Taobao
			// login must succeed first.
			if(AppApplication.authenflag!=null){
				if("1".equals(AppApplication.authenflag)){
					// The context is cast to Activity, so this path needs the adapter to have been
					// created with an Activity.
					TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin(((Activity) mContext), new TaoBaoAuthenAndLogin.OnTBLoginListener() {
						@Override
						public void onSuccess() {
							getUnionId(curProd);
						}
					});
					taoBaoAuthenAndLogin.showTaobaoLogin();
				}else{
					getUnionId(curProd);
				}
			}else{
				if ("1".equals(curProd.authenflag)) {
					//如果没授权，则启动淘宝登录授权
					TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
						@Override
						public void onSuccess() {
							getUnionId(curProd);
						}
					});
					taoBaoAuthenAndLogin.showTaobaoLogin();
				}else{
					getUnionId(curProd);
				}
			}
		}
	}
	/**
	 * 获取unionid
	 */
	private void getUnionId(final BrandProd curProd){
		// The url-only StringRequest constructor issues a GET to the product link after the uid
		// has been substituted into it.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(curProd.link), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A non-numeric body is treated as a failed fetch and offers a retry message.
				if(!CommonUtil.isNumber(response)){
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (response != null && response.length() > 0) {
					// The numeric response is passed on only when itemid parses as a long.
					// Otherwise a contact-support message is shown.
					if(CommonUtil.isValidLong(curProd.itemid)){
						BcUtil2.showDetailOpenTaobao(mContext, response, curProd.pid, curProd.itemid);
					}else{
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				} else {
					T.showShortNetError(mContext);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors only show a generic toast, and nothing is retried.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		// Uses the shared queue, and the result is delivered through the listeners above.
		mQueue.add(stringRequest);
	}

	private class ViewHolder{
		private ImageView prodImg;
		private TextView prodname;
		private TextView nprice;
		private TextView oprice;
		private TextView fan;
		private View ll_couponmoney;
		private View ll_rebate;
		private TextView couponmoney;
		private TextView rebate;
		private TextView norebate;
		private TextView plj;
		private ImageView storeIcon;
		private TextView alphaText;
		private View soldout;
		private View ll_total;
	}

}
