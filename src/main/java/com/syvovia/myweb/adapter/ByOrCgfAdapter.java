/*
 * Adapter that renders a list of Prod items as product cards and routes taps on them.
 * onBindViewHolder fills each card with image, name, price, coupon badge, rebate text and
 * sold-out, video and level markers. It stores the bound Prod as the tag of the card body and of
 * the coupon badge. One shared NoDoubleClickListener reads that tag back and, depending on the
 * product's flags, opens video details, a confirmation dialog, a coupon request, an in-app screen,
 * a JD page, or the Taobao flow in getUnionId. The tip dialog is built lazily by initTipDialog and
 * reused, so initTipDialog must run before showTipDialog, which hands the current Prod to its
 * confirm button.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.model.Prod;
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

public class ByOrCgfAdapter extends ListBaseAdapter<Prod> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue; // 队列
	private boolean isReverse;
	private SimpleDialog dialog;
	private HashMap<String, Object> requestParams;
	private HandlerCouponUtil handlerCouponUtil;
	private AlertDialog tipDialog;
	private View tipDialogView;
	private TextView tip;
	private TextView confirm;
	/**
	 * Both click targets rely on the Prod placed in the view's tag during binding, so a tap always
	 * acts on the product currently shown in that recycled view.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(){

		@Override
		public void onNoDoubleClick(View v) {
			
			switch (v.getId()) {
				case R.id.ll_couponmoney :
					Prod curProd = (Prod) v.getTag();
					// For a fans-only product, a coupon tap opens the tip dialog only when
					// custominfo is non-empty; with empty custominfo the tap does nothing.
					if ("1".equals(curProd.fansflag)) {
						if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
							if (tipDialog == null) {
								initTipDialog();
							}
							showTipDialog(curProd);
						}
					} else {
						handlerTickIconClick(curProd);
					}
					break;
				case R.id.ll_total :
					Prod curProd3 = (Prod) v.getTag();
					// The video check comes first, so a video product that is also fans-only opens
					// the video detail screen rather than the tip dialog.
					if ("1".equals(curProd3.isvideo)) {
						Intent audioIntent = new Intent(mContext, VideoProdDetailActivity.class);
						audioIntent.putExtra("pid", curProd3.id);
						mContext.startActivity(audioIntent);
					} else if ("1".equals(curProd3.fansflag)) {
						if (curProd3.custominfo != null && curProd3.custominfo.length() > 0) {
							if (tipDialog == null) {
								initTipDialog();
							}
							showTipDialog(curProd3);
						} else {
							// A fans-only product without custominfo skips the dialog and goes
							// straight to the URL-based Taobao open.
							getUnionId((Prod)v.getTag(), true);
						}
					} else {
						handlerTotalClick(curProd3);
					}
					break;
			}
			
		}};


	public ByOrCgfAdapter(Context mContext, boolean isReverse) {
		super();
		this.mContext = mContext;
		this.isReverse = isReverse;
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);
		requestParams = new HashMap<String, Object>();
		// The uid and code are set here and refreshed before each coupon request.
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		
		// The confirm callback only dismisses the dialog; getUnionId reuses this single dialog for
		// its error messages.
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
		// isReverse picks between two card layouts; ViewHolder reads the same flag to size the
		// image.
		return new ViewHolder(mLayoutInflater.inflate(isReverse ? R.layout.activity_reverse_lv_item
				: R.layout.homepage_lv_item2, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, int position) {

		Prod cf = mDataList.get(position);
		ViewHolder viewHolder = (ViewHolder) viewHolder1;
		ImageUtil.myDefaultImageLoader(cf.pic, viewHolder.cdImg); // 显示商品图片
		viewHolder.cdName.setText(cf.tbpname); //显示商品名称
		
		// tlevel 1 shows the first marker and 2 the second; every other value hides both, which
		// also clears state left by a recycled view.
		if(cf.tlevel == 1){
			viewHolder.pailijian.setVisibility(View.VISIBLE);
			viewHolder.showNew.setVisibility(View.GONE);
		} else if(cf.tlevel == 2){
			viewHolder.pailijian.setVisibility(View.GONE);
			viewHolder.showNew.setVisibility(View.VISIBLE);
		}else{
			viewHolder.pailijian.setVisibility(View.GONE);
			viewHolder.showNew.setVisibility(View.GONE);
		}
		// The label appears only when hdid is positive; prodgroup "2" gives the second label, and
		// "1", null or any other value give the first.
		if (cf.hdid > 0) {
			if ("1".equals(cf.prodgroup)) {
				viewHolder.brandflag.setText("品牌");
			} else if ("2".equals(cf.prodgroup)) {
				viewHolder.brandflag.setText("超值");
			} else {
				viewHolder.brandflag.setText("品牌");	
			}
			viewHolder.brandflag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.brandflag.setVisibility(View.GONE);
		}
		
		// For price "19.9" the text is "￥19.9": span 0–1 sizes the currency sign at 13dp, span 1–5
		// sizes the digits at 18dp, and the whole string is bold.
		String priceStr = "￥" + cf.price;
		SpannableString spannableString = new SpannableString(priceStr);
		spannableString.setSpan(new AbsoluteSizeSpan(13,true), 0,  1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(18,true), 1, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//样式加粗
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//样式加粗
		viewHolder.cdCurPrice.setText(spannableString); // 显示商品价钱。
		viewHolder.cdOrginalPrice.setText(cf.way);
		
		ImageUtil.myDefaultImageLoader(cf.logourl, viewHolder.storeIcon);
		// Enabled state is reset on every bind because holders are recycled; the switch and the
		// sold-out check below then narrow it.
		viewHolder.ll_couponmoney.setEnabled(true);
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(CommonUtil.dip2px(mContext, 2));
		// hascoupon "0" shows a grey, disabled badge and "1" an orange, clickable one. "2" hides
		// the badge. Any other value leaves the visibility a recycled view already had.
		switch (cf.hascoupon) {
			case "0"://无优惠券
				viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
				viewHolder.couponmoney.setText(cf.couponmoney + "元");
				gd.setColor(Color.parseColor("#929292"));
				viewHolder.couponmoney.setTextColor(Color.parseColor("#929292"));
				viewHolder.ll_couponmoney.setTag(cf);
				viewHolder.ll_couponmoney.setEnabled(false);
				break;
			case "1"://有优惠券
				viewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
				viewHolder.couponmoney.setText(cf.couponmoney + "元");
				gd.setColor(Color.parseColor("#FF6600"));
				viewHolder.couponmoney.setTextColor(Color.parseColor("#FF6600"));
				viewHolder.ll_couponmoney.setTag(cf);
				break;
			case "2"://无优惠券开关
				viewHolder.ll_couponmoney.setVisibility(View.GONE);
				break;
		}
		// The background is rebuilt on each bind with the colour chosen above; for "2" it is
		// applied to a hidden view.
		viewHolder.ll_couponmoney.setBackgroundDrawable(gd);
		// Sold out needs a positive limit and no stock left: limitnums 5 with remain 0 shows the
		// overlay, while limitnums 0 never does. The else branch overrides the earlier setEnabled
		// calls, enabling the badge for every hascoupon value except "0".
		if (cf.limitnums > 0 && cf.remain <= 0) {
			viewHolder.soldout.setVisibility(View.VISIBLE);
			viewHolder.ll_total.setEnabled(false);
			viewHolder.ll_couponmoney.setEnabled(false);
		} else {
			viewHolder.soldout.setVisibility(View.GONE);
			viewHolder.ll_total.setEnabled(true);
			viewHolder.ll_couponmoney.setEnabled(!"0".equals(cf.hascoupon));
		}
		// hasfan "1" shows the cashback text; otherwise the alternative wfan text is shown in its
		// place.
		if ("1".equals(cf.hasfan)) {
			viewHolder.ll_rebate.setVisibility(View.VISIBLE);
			viewHolder.rebate.setText(cf.cashback);
			viewHolder.norebate.setVisibility(View.GONE);
		} else {
			viewHolder.ll_rebate.setVisibility(View.GONE);
			viewHolder.norebate.setText(cf.wfan);
			viewHolder.norebate.setVisibility(View.VISIBLE);
		}
		if("1".equals(cf.isvideo)) {
			viewHolder.playBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playBtn.setVisibility(View.GONE);
		}
		// Tags are set last so both click targets carry the Prod bound at this position.
		viewHolder.ll_total.setTag(cf);
		viewHolder.ll_couponmoney.setTag(cf);
	}
	
	/**
	 * Non-static inner class, so it reads mContext, isReverse and noDoubleClickListener from the
	 * adapter.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView cdImg;
		private TextView cdName, cdCurPrice, cdOrginalPrice, reducePrice, fan,
				rebate, norebate, fanli, pailijian, showNew, couponmoney, brandflag;
		private ImageView storeIcon;
		private View ll_total, ll_couponmoney, ll_rebate, soldout, playBtn;

		public ViewHolder(View view) {
			super(view);

			cdImg = (ImageView) view.findViewById(R.id.cdImg);
			RelativeLayout.LayoutParams cdImglp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Reverse cards use half the screen width minus 20dp, others half minus 5dp plus 8dp.
			// On a 1080px screen with 3px per dp that gives 540−60=480px versus 540−15+24=549px.
			if (isReverse) {
				cdImglp.height = ScreenUtils.getScreenWidth(mContext)/2 - CommonUtil.dip2px(mContext, 20);
			} else {
				cdImglp.height = ScreenUtils.getScreenWidth(mContext)/2 - CommonUtil.dip2px(mContext, 5) + CommonUtil.dip2px(mContext, 8);
			}
			cdImg.setLayoutParams(cdImglp);
			cdName = (TextView) view.findViewById(R.id.cdName);
			cdCurPrice = (TextView) view.findViewById(R.id.cdCurPrice);
			cdOrginalPrice = (TextView) view.findViewById(R.id.cdOrginalPrice);
			reducePrice = (TextView) view.findViewById(R.id.reducePrice);
			
			fan = (TextView) view.findViewById(R.id.fan);
			// The fan label gets a 1dp orange outline with 2dp corners, set once per holder since
			// it never changes per item.
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#FF6600"));
			fan.setBackgroundDrawable(gd);
			
			storeIcon = (ImageView) view.findViewById(R.id.storeIcon);
			ll_total = view.findViewById(R.id.ll_total);
			ll_couponmoney = view.findViewById(R.id.ll_couponmoney);
			ll_rebate = view.findViewById(R.id.ll_rebate);
			couponmoney = (TextView) view.findViewById(R.id.couponmoney);
			rebate = (TextView) view.findViewById(R.id.rebate);
			norebate = (TextView) view.findViewById(R.id.norebate);
			fanli = (TextView) view.findViewById(R.id.fanli);
			pailijian = (TextView) view.findViewById(R.id.pailijian);
			showNew = (TextView) view.findViewById(R.id.showNew);
			
			brandflag = (TextView) view.findViewById(R.id.brandflag);
			GradientDrawable bd = new GradientDrawable();
			// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the bottom-left corner is rounded by 4dp.
			float[] rr = new float[]{0 ,0, 0, 0, 0, 0,  1*CommonUtil.dip2px(mContext, 4), 1*CommonUtil.dip2px(mContext, 4)};
			bd.setCornerRadii(rr);
			bd.setColor(Color.parseColor("#FF5000"));
			brandflag.setBackgroundDrawable(bd);
			
			soldout = view.findViewById(R.id.soldout);
			playBtn = view.findViewById(R.id.playBtn);
			
			// Listeners are attached once per holder; binding only swaps the tags they read.
			ll_total.setOnClickListener(noDoubleClickListener);
			ll_couponmoney.setOnClickListener(noDoubleClickListener);
		}
	}
	
	// ========================================获取 unionId并跳转到 淘宝App =========================
	/**
	 * 获取 unionId并跳转到 淘宝App：
	 * appopen = true；通过传递 URL 打开淘宝
	 * appopen = false；通过传递 详情ID打开淘宝
	 */
	private void getUnionId(final Prod curProd, final boolean appopen) {

		// With appopen the request URL gets "&sc=bc" appended before CommonUtil.replaceUidInUrl
		// rewrites it. The request is asynchronous, so the callbacks run after this method
		// returns.
		StringRequest sRequest = new StringRequest(CommonUtil.replaceUidInUrl(appopen ? curProd.clink + "&sc=bc" : curProd.clink),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String unionId) {
						// A non-numeric body is treated as a bad reply and shows the retry message
						// in the shared dialog.
						if (!CommonUtil.isNumber(unionId)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						if (unionId != null && unionId.length() > 0) {
							// The URL path opens Taobao with couponlink. The detail path also
							// needs tbpid to be a valid long, otherwise it shows the data-error
							// message.
							if (appopen) {
								BcUtil2.showUrlOpenTaobao(mContext, curProd.couponlink, curProd.pid, unionId);	
							} else {
								if (CommonUtil.isValidLong(curProd.tbpid)) {
									BcUtil2.showDetailOpenTaobao(mContext, unionId, curProd.pid, curProd.tbpid);
								} else {
									dialog.setMsg("数据异常，请联系在线客服！").show();
								}
							}
						} else {
							T.showShortNetError(mContext);
						}
					}// end onResponse

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server failures only show a short toast; nothing is retried.
						T.showShort(mContext, "系统异常,请稍候再试!");
					}

				});
		mQueue.add(sRequest);

	}
	
	/**
	 * 获取 cno-后面的数字（优惠券ID）
	 */
	private String getCouponid(String couponlink){
		// Takes the text between the last "cno-" and the last "/", e.g. ".../cno-12345/" gives
		// "12345". If no "/" follows "cno-", the id runs to the end of the link.
		int start = couponlink.lastIndexOf("cno-") + 4;
		int end = couponlink.lastIndexOf("/");
		if (end < start) end = couponlink.length();
		// handlerTickIconClick calls this only after checking that the link contains "cno-", so
		// start always points just past a real marker.
		return couponlink.substring(start, end);
	}
	
	private void initTipDialog() {
		// Called once; the dialog, its view and the tip and confirm TextViews are cached in fields
		// and reused for every later product.
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);
		int radius = CommonUtil.dip2px(mContext, 12);
		int tipbgColor = Color.parseColor("#f0f0f0");
		GradientDrawable tipBgDrawable = new GradientDrawable();
		tipBgDrawable.setColor(tipbgColor);
		tipBgDrawable.setCornerRadius(radius);
		tipDialogView.setBackgroundDrawable(tipBgDrawable);
		tip = (TextView) tipDialogView.findViewById(R.id.tip);
		
		int confirmColor = Color.parseColor("#FF7200");
		GradientDrawable cDrawable = new GradientDrawable();
		cDrawable.setColor(confirmColor);
		cDrawable.setCornerRadius(CommonUtil.dip2px(mContext, 20));
		confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
		confirm.setBackgroundDrawable(cDrawable);
		
		tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Prod comes from the tag that showTipDialog set, so confirm acts on the most
				// recently shown product and uses the URL-based Taobao open.
				getUnionId((Prod)v.getTag(), true);
				tipDialog.dismiss();
			}
		});
	}
	
	private void showTipDialog(Prod curProd) {
		confirm.setTag(curProd);//传入商品
		tip.setText(curProd.custominfo); 
		// The custom view is set after show() so the AlertDialog's own content setup does not
		// replace it.
		tipDialog.show();
		tipDialog.setContentView(tipDialogView);
		tipDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
		// Width is 585/750 of the screen width: a 1080px screen gives 842px.
		lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * 585f/750f);
		lp.dimAmount = 0.5f;//设置昏暗度
		tipDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Checks run in a fixed order: zflag, Taobao (isbc == 1), JD (iskpl), brand (hdid > 0), then a
	 * plain web page. A product matching several flags takes the first branch.
	 */
	private void handlerTotalClick(Prod curProd) {
		if ("1".equals(curProd.zflag)) {
			Intent intent = new Intent();
			intent.setClass(mContext, FreeBuyDetailActivity3.class);
			intent.putExtra("notFromList", "notFromList");
			intent.putExtra("id", ""+curProd.id);
	        // When the user is not logged in, the intent is saved in AppApplication.intent instead
	        // of being started.
	        if (CommonUtil.isNoLogin(mContext)){
	        	AppApplication.intent = intent;
	    		return;
	    	}
			mContext.startActivity(intent);
		} else if (curProd.isbc == 1) {//淘宝、天猫
			// The Taobao and JD branches just return when not logged in; they save no pending
			// intent.
			if (CommonUtil.isNoLogin(mContext))
				return;
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			// A non-null global authenflag takes precedence over the product's own authenflag.
			// Flag "1" runs the Taobao login first and fetches the id only after it succeeds.
			if (AppApplication.authenflag != null) {
				if ("1".equals(AppApplication.authenflag)) {
					// The cast requires the adapter's Context to be an Activity.
					TaoBaoAuthenAndLogin tbLogin = new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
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
					TaoBaoAuthenAndLogin tbLogin = new TaoBaoAuthenAndLogin((Activity)mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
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
		} else if("1".equals(curProd.iskpl)){//京东
			if (CommonUtil.isNoLogin(mContext))
				return;
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			CommonUtil.openJdWeb(mQueue, mContext, curProd.clink);
		} else if (curProd.hdid > 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, BrandActivity.class);
			intent.putExtra("id", "" + curProd.hdid);
			if (CommonUtil.isNoLogin(mContext)){
	        	AppApplication.intent = intent;
	    		return;
	    	}
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.clink));
			// custominfo is forwarded only when non-empty, so the WebView screen sees no extra
			// otherwise.
			if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
				intent.putExtra("custominfo", curProd.custominfo);
			}
	        if (CommonUtil.isNoLogin(mContext)){
	        	AppApplication.intent = intent;
	    		return;
	    	}
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * couponlink must be non-null, since contains() is called on it directly.
	 */
	private void handlerTickIconClick(Prod curProd) {
		String couponlink = curProd.couponlink;
		if(couponlink.contains("cno-")){//优惠券
			if (CommonUtil.isNoLogin(mContext))
				return;
			if(handlerCouponUtil == null)
				handlerCouponUtil = new HandlerCouponUtil(mContext);
			// requestParams is shared across taps, so uid and code are refreshed here before each
			// coupon request.
			requestParams.put("userid", AppApplication.uid);
			requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
			handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
		} else {
			// Links without a coupon id open as a web page, with the same pending-intent handling
			// when the user is not logged in.
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", couponlink);
	        if (CommonUtil.isNoLogin(mContext)){
	        	AppApplication.intent = intent;
	    		return;
	    	}
			mContext.startActivity(intent);
		}
	}
	
}
