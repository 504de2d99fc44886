/*
 * Binds product rows in a recycler list and routes taps on a row or its coupon badge to a detail
 * screen, a web page, a coupon lookup or a request for an id that then opens the product
 * externally. onBindViewHolder shows the image, store, a styled price, the sales count and either
 * a coupon or a cashback badge chosen from newhascoupon. Row clicks go to the video screen, the
 * tip dialog or handlerTotalClick; badge clicks go to handlerTickIconClick, the tip dialog or
 * getUnionId. The tip dialog is built once and reused: showTipDialog stores the current Prod as
 * the confirm button's tag, and the confirm listener reads it back.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * Reads items by position from the inherited mDataList.
 */
public class MustBuyAdapter extends ListBaseAdapter<Prod>{
	private RequestQueue mQueue;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Created on the first badge click whose link contains "cno-", then kept.
	 */
	private HandlerCouponUtil handlerCouponUtil;
	private HashMap<String, Object> requestParams;
	/**
	 * Message dialog for bad getUnionId responses; its confirm button only dismisses it.
	 */
	private SimpleDialog dialog;
	/**
	 * Null until initTipDialog first runs, then reused for every later product until the adapter
	 * is gone.
	 */
	private AlertDialog tipDialog;
	private View tipDialogView;
	private TextView tip,confirm;

	public MustBuyAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mQueue = CommonUtil.getSharedQueue(context);
		requestParams = new HashMap<String, Object>();
		// The uid and code are put here, and are read again before every coupon request this
		// adapter makes.
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// The listener reads the dialog field when clicked, and the field is assigned before any
		// click can happen.
		dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = mLayoutInflater.inflate(R.layout.item_mustbuy, parent, false);
		return  new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final Prod prod = mDataList.get(position);
		ViewHolder holder = (ViewHolder) viewHolder;
		ImageUtil.myDefaultImageLoader(prod.pic, holder.prodIv);
		holder.storeNameTv.setText(prod.storeName);
		// For example, price 9.9 gives "¥9.9" (4 chars): [0,1) gets 14dp for the sign, [1,4) gets
		// 19dp for the digits, and the whole string is bold.
		String priceStr = "\u00A5" + prod.price;
		SpannableString sqs = new SpannableString(priceStr);
        sqs.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sqs.setSpan(new AbsoluteSizeSpan(19, true), 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sqs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sqs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sqs.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.priceTv.setText(sqs);
		holder.prodNameTv.setText(prod.tbpname);
		holder.prodescTv.setText(prod.prodesc);
		
		// Visibility is set in both branches because a recycled holder keeps the previous row's
		// state.
		if(TextUtils.isEmpty(prod.salenum)){
			holder.saleNumTv.setVisibility(View.GONE);
		}else{
			holder.saleNumTv.setText( "已抢" + prod.salenum + "件");
			holder.saleNumTv.setVisibility(View.VISIBLE);
		}
		
		// Maps "1", "2" and "3" to labels 0, 1 and 2; any other value leaves -1 and hides both
		// badges. newhascoupon must not be null, since a switch on a null String throws
		// NullPointerException.
		String newhascoupon = prod.newhascoupon;
		int lable = -1;
		switch (newhascoupon) {
		case "1":
			lable = 0;
			break;
		case "2":
			lable = 1;
			break;
		case "3":
			lable = 2;
			break;
		}
		// Every branch sets the visibility of each badge view so recycled rows never show a stale
		// badge.
		switch (lable) {
		case 0://优惠券订单
		// Labels 0 and 1 show the same coupon badge, e.g. couponmoney "5" gives "减5".
		case 1:
			holder.ll_coupon.setVisibility(View.VISIBLE);
			holder.couponMoneyTv.setText("减" + prod.couponmoney);
			holder.ll_fan.setVisibility(View.GONE);
			holder.daoshoujiaTv.setVisibility(View.GONE);
			break;
		case 2://返利订单
			holder.ll_coupon.setVisibility(View.GONE);
			holder.ll_fan.setVisibility(View.VISIBLE);
			holder.fanPriceTv.setVisibility(View.VISIBLE);
			holder.fanPriceTv.setText(prod.cashback);
			holder.daoshoujiaTv.setVisibility(View.VISIBLE);
			break;
		default:
			holder.ll_coupon.setVisibility(View.GONE);
			holder.ll_fan.setVisibility(View.GONE);
			holder.daoshoujiaTv.setVisibility(View.GONE);
			break;
		}
		
		// Listeners are set on each bind so that each one captures this row's prod.
		holder.ll_coupon.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// When fansflag is "1", a badge click shows the tip dialog. If custominfo is
				// empty, the coupon link is opened directly.
				if (!"1".equals(prod.fansflag)) {
					handlerTickIconClick(prod);
				}else{
					if (prod.custominfo != null && prod.custominfo.length() > 0) {
						if (tipDialog == null) {
							initTipDialog();
						}
						showTipDialog(prod);
					} else {
						getUnionId(prod, true);
					}
				}
				
			}
		});
		// The checks run in order: video products go to their own screen first, then fansflag "1"
		// goes to the tip dialog or the direct link, and everything else goes to
		// handlerTotalClick.
		holder.itemView.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				if ("1".equals(prod.isvideo)) {
					Intent intent = new Intent(mContext, VideoProdDetailActivity.class);
					intent.putExtra("pid", prod.id);
					mContext.startActivity(intent);
					return;
				}
				if ("1".equals(prod.fansflag)) {
					if (prod.custominfo != null && prod.custominfo.length() > 0) {
						if (tipDialog == null) {
							initTipDialog();
						}
						showTipDialog(prod);
					} else {
						getUnionId(prod, true);
					}
					return;
				}
				handlerTotalClick(prod);
			}
		});
	}
	
	/**
	 * Requests clink with the uid put in, appending "&sc=bc" when openWithUrl is set, and expects
	 * a numeric body used as an id. With openWithUrl, couponlink is opened through
	 * BcUtil2.showUrlOpenTaobao. Otherwise tbpid must be a valid long to open the product detail.
	 * A non-numeric body shows the retry message, and a failed request shows a toast.
	 */
	private void getUnionId(final Prod prod, final boolean openWithUrl){
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(openWithUrl ? (prod.clink + "&sc=bc") : prod.clink), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				
				// An empty body that still passes isNumber gets the network-error toast here.
				if (response != null && response.length() > 0) {
					if (openWithUrl) {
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
			public void onErrorResponse(VolleyError e) {
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(request);
	}
	
	
	/**
	 * Takes the text between the last "cno-" and the last "/". For example, "a/cno-88/" gives
	 * "88". Without a "/" after the id, the id runs to the end of the link.
	 */
	private String getCouponid(String couponlink) {
		// Callers check contains("cno-") first; without that, lastIndexOf gives -1 and begin would
		// wrongly be 3.
		int begin = couponlink.lastIndexOf("cno-") + "cno-".length();
		int end = couponlink.lastIndexOf("/");
		return couponlink.substring(begin, end < begin ? couponlink.length() : end);
	}
	
	/**
	 * Builds the dialog once: a light grey card with 12dp corners, an orange confirm button with
	 * 20dp corners, and a cancel button that only dismisses.
	 */
	private void initTipDialog() {
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialogView = LayoutInflater.from(mContext).inflate(
				R.layout.queqiao_dialog, null);
		int cornerRadius = CommonUtil.dip2px(mContext, 12);
		int parseColor = Color.parseColor("#f0f0f0");
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(parseColor);
		drawable.setCornerRadius(cornerRadius);
		tipDialogView.setBackgroundDrawable(drawable);
		tip = (TextView) tipDialogView.findViewById(R.id.tip);
		
		// 设置按钮不要直边改成圆角；
		int confirmColor = Color.parseColor("#FF7200");
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(confirmColor);
		drawable2.setCornerRadius(CommonUtil.dip2px(mContext, 20));
		confirm = ((TextView) tipDialogView.findViewById(R.id.confirm));
		confirm.setBackgroundDrawable(drawable2);

		tipDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the product from the most recent showTipDialog call.
				Prod prod = (Prod) v.getTag();
				getUnionId(prod, true);
				tipDialog.dismiss();
			}
		});
	}
	
	/**
	 * initTipDialog must have run first. The view is set after show() so that it replaces the
	 * dialog's own content. The width is 585/750 of the screen, e.g. a 1080px screen gives
	 * (int)(585*1080/750) = 842px.
	 */
	private void showTipDialog(Prod prod) {
		confirm.setTag(prod);
		tip.setText(prod.custominfo);
		tipDialog.show();
		tipDialog.setContentView(tipDialogView);
		tipDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = tipDialog.getWindow()
				.getAttributes();
		params.width = (int) (585f * ScreenUtils.getScreenWidth(mContext) / 750);
		params.dimAmount = 0.5f;
		tipDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * The first matching case wins: zflag "1" opens free-buy detail, isbc 1 checks login
	 * authorization and then calls getUnionId without a URL, iskpl "1" hands clink to
	 * CommonUtil.openJdWeb, hdid > 0 opens the brand screen, and anything else opens clink in the
	 * web view. For intent-based screens, when the user is not logged in the intent is parked in
	 * AppApplication.intent instead of being started.
	 */
	private void handlerTotalClick(final Prod curProd) {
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
		} else if (curProd.isbc == 1) {
			// In this case a missing login just returns and nothing is parked; the network must
			// also be up before any request.
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			// The app-wide authenflag decides when it is set, and the product's own flag is used
			// only when it is null. "1" shows the login first and requests from onSuccess; any
			// other value requests at once. mContext must be an Activity because of the cast.
			if (AppApplication.authenflag != null) {
				// 去授权
				if ("1".equals(AppApplication.authenflag)) {
					TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin(
							(Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {

								@Override
								public void onSuccess() {
									getUnionId(curProd, false);
								}
							});
					taoBaoAuthenAndLogin.showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			} else {// 用户信息中没有授权标记时,以curProd.authenflag判断是否需要授权
				if ("1".equals(curProd.authenflag)) {// 去授权
					TaoBaoAuthenAndLogin taoBaoAuthenAndLogin = new TaoBaoAuthenAndLogin(
							(Activity) mContext,
							new TaoBaoAuthenAndLogin.OnTBLoginListener() {

								@Override
								public void onSuccess() {
									getUnionId(curProd, false);
								}
							});
					taoBaoAuthenAndLogin.showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			}
		} else if ("1".equals(curProd.iskpl)) {
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			CommonUtil.openJdWeb(mQueue, mContext, curProd.clink);
		} else if (curProd.hdid > 0) {// 品牌、专题导购
			Intent intent = new Intent();
			intent.setClass(mContext, BrandActivity.class);
			intent.putExtra("id", curProd.hdid + "");
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			// custominfo is passed along only when it is non-empty.
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.clink));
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
	
	/**
	 * Links containing "cno-" need a login and go to HandlerCouponUtil with the id that
	 * getCouponid cuts out. Other links open in the web view, or are parked when the user is not
	 * logged in. couponlink must not be null because contains is called on it.
	 */
	private void handlerTickIconClick(Prod prod) {
		String couponlink = prod.couponlink;
		if (couponlink.contains("cno-")) {
			
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}
			if (handlerCouponUtil == null) {
				handlerCouponUtil = new HandlerCouponUtil(mContext);
			}
			requestParams.put("userid", AppApplication.uid);
			requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
			handlerCouponUtil.getItemDetailFromServer(requestParams,
					getCouponid(couponlink));
		} else {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", couponlink);
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * Finds each row's views once so later binds don't search the view tree again.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder{
		private ImageView prodIv;
		private TextView prodNameTv,priceTv,storeNameTv,prodescTv,daoshoujiaTv;
		private TextView couponMoneyTv;//显示优惠金额
		private View ll_coupon;
		private TextView fanTipTv;
		private TextView fanPriceTv;
		private View ll_fan;
		private TextView saleNumTv;

		public ViewHolder(View view) {
			super(view);
			prodIv = (ImageView) view.findViewById(R.id.prodIv);
			prodNameTv = (TextView) view.findViewById(R.id.prodNameTv);
			priceTv = (TextView) view.findViewById(R.id.priceTv);
			storeNameTv = (TextView) view.findViewById(R.id.storeNameTv);
			prodescTv = (TextView) view.findViewById(R.id.prodescTv);
			daoshoujiaTv = (TextView) view.findViewById(R.id.daoshoujiaTv);
			couponMoneyTv = (TextView) view.findViewById(R.id.couponMoneyTv);
			saleNumTv = (TextView) view.findViewById(R.id.saleNumTv);
			ll_fan = view.findViewById(R.id.ll_fan);
			ll_coupon = view.findViewById(R.id.ll_coupon);
			fanTipTv = (TextView) view.findViewById(R.id.fanTipTv);
			fanPriceTv = (TextView) view.findViewById(R.id.fanPriceTv);
		}
	}
}
