/*
 * Shows a product detail screen with a video player, fetched by the "pid" intent extra and
 * rendered once the server reports success. initData checks the network and calls
 * getDataFromServer, whose listener stores the parsed prodObj and fills the price, coupon, order
 * button, countdown and related-product grid. The order, share and share-grid handlers then read
 * that prodObj. The order and coupon buttons route to another activity, a web view, a coupon
 * lookup or a follow-up request, and park the intent in AppApplication.intent when the user is not
 * logged in. Sharing is set up lazily on the first tap, after which a bottom popup grid maps each
 * tapped position to a share platform through parallel arrays.
 */
package com.syvovia.myweb.activity.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.adapter.ByOrCgfListViewAdapter2;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.model.ProdObj;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.CommonVideoView;
import com.syvovia.myweb.view.CommonVideoView.OnCoustomListener;
import com.syvovia.myweb.view.GridViewForScrollView;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.SimpleDialog.OnConfirmListener;
import com.syvovia.myweb.view.TimerTextView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnItemClickListener so the share popup's grid reports taps straight to onItemClick.
 */
public class VideoProdDetailActivity extends BaseActivity implements OnItemClickListener {

	private TextView tbpname;
	private TextView freepost;
	private TextView comment;
	private TextView price;
	private TextView cashback;
	private TextView fan;
	private TextView way;
	private TimerTextView time;
	private TextView toOrder;
	private TextView toCoupon;
	private View progressbar_loading;
	private View neterror;
	private TextView centerRefresh;
	private RequestQueue requestQueue;
	private View rl_total;
	private View rl_list;
	private View rl_video;
	private View share;
	private GridViewForScrollView gv_prod;
	private SimpleDialog dialog;
	/**
	 * Set only by a successful detail response and null until then, which toShare checks before
	 * building any share content.
	 */
	private ProdObj prodObj;
	private CommonVideoView videoView;
	/**
	 * logo, logoName and mPlatformsArray are index-aligned, so grid position 0 takes the first
	 * entry of each; reordering one array alone would share to a different platform than the icon
	 * shows.
	 */
	private int[] logo = new int[] { R.drawable.logo_wechat_circle, R.drawable.logo_wechat, R.drawable.logo_qq, R.drawable.logo_qzone, R.drawable.logo_qq_weibo,
			R.drawable.logo_sina_weibo };
	private String[] logoName = new String[] { "朋友圈", "微信好友", "QQ", "QQ空间", "腾讯微博", "新浪微博" };
	private GridView gv_share;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	private PopupWindow sharePopupWindow;
	/**
	 * One listener serves the refresh, share, order and coupon buttons, told apart by view id.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.centerRefresh:
				// The spinner is shown first so that, when offline, it is just hidden again and
				// the error view stays up; otherwise getDataFromServer hides it when the request
				// finishes.
				progressbar_loading.setVisibility(View.VISIBLE);
				if (!CommonUtil.isNetworkAvailable(context)) {
					CommonUtil.hideView(progressbar_loading);
					return;
				}
				getDataFromServer();
				break;
			case R.id.share:
				if (CommonUtil.isNoLogin(context))
					return;
				toShare();
				break;
			case R.id.toOrder:
				// Routing order matters: zflag "1" wins over isbc, which wins over iskpl, and
				// anything else opens clink in the web view. For example, zflag "1" together with
				// isbc 1 still opens FreeBuyDetailActivity3.
				if ("1".equals(prodObj.zflag)) {
					Intent intent = new Intent();
					intent.setClass(context, FreeBuyDetailActivity3.class);
					// 超级0元购详情
					intent.putExtra("notFromList", "notFromList");
					intent.putExtra("id", prodObj.id + "");
					// When not logged in, the prepared intent is parked in AppApplication.intent
					// instead of being started.
					if (CommonUtil.isNoLogin(context)) {
						AppApplication.intent = intent;
						return;
					}
					startActivity(intent);
					return;
				}
				if (prodObj.isbc == 1) {
					if (CommonUtil.isNoLogin(context))
						return;
					if (!CommonUtil.isNetworkAvailable(context)) {
						T.showShortNetError(context);
						return;
					}
					// isbc products need a second request to clink before anything opens; see
					// getUnionId.
					getUnionId(prodObj);
				} else if ("1".equals(prodObj.iskpl)) {
					if (CommonUtil.isNoLogin(context))
						return;
					if (!CommonUtil.isNetworkAvailable(context)) {
						T.showShortNetError(context);
						return;
					}
					CommonUtil.openJdWeb(mQueue, context, prodObj.clink);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", CommonUtil.replaceUidInUrl(prodObj.clink));
					if (CommonUtil.isNoLogin(context)) {
						AppApplication.intent = intent;
						return;
					}
					startActivity(intent);
				}
				break;
			case R.id.toCoupon:
				// The tag is the couponlink stored by the detail response. Links containing "cno-"
				// are looked up in-app by the id that getCouponid extracts, and any other link
				// opens in the web view.
				String link = (String) v.getTag();
				if (link.contains("cno-")) {
					if (CommonUtil.isNoLogin(context))
						return;
					// Created on the first "cno-" coupon tap and reused for later taps.
					if (handlerCouponUtil == null)
						handlerCouponUtil = new HandlerCouponUtil(context);
					String id = getCouponid(link);
					handlerCouponUtil.getItemDetailFromServer(requestParams, id);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", link);
					if (CommonUtil.isNoLogin(context)) {
						AppApplication.intent = intent;
						return;
					}
					startActivity(intent);
				}
				break;
			}
		}

	};
	private HandlerCouponUtil handlerCouponUtil;
	private UMSocialService mController;
	/**
	 * Same order as logo and logoName; onItemClick indexes it directly with the grid position.
	 */
	private SHARE_MEDIA[] mPlatformsArray = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA, };

	@Override
	protected void initView() {
		setContentView(R.layout.activity_video_proddetail);

		// The same map is reused by every detail request and coupon lookup, so repeated puts
		// overwrite the "uid" and "pid" keys rather than adding new ones.
		requestParams = new HashMap<String, Object>();
		requestQueue = Volley.newRequestQueue(context);
		data_list = new ArrayList<Map<String, Object>>();

		videoView = (CommonVideoView) findViewById(R.id.videoView);
		share = findViewById(R.id.share);
		rl_list = findViewById(R.id.rl_list);

		progressbar_loading = findViewById(R.id.progressbar_loading);
		neterror = findViewById(R.id.neterror);
		centerRefresh = (TextView) neterror.findViewById(R.id.centerRefresh);
		freepost = (TextView) findViewById(R.id.freepost);
		tbpname = (TextView) findViewById(R.id.tbpname);
		comment = (TextView) findViewById(R.id.comment);
		price = (TextView) findViewById(R.id.price);
		cashback = (TextView) findViewById(R.id.cashback);
		fan = (TextView) findViewById(R.id.fan);
		way = (TextView) findViewById(R.id.way);
		time = (TimerTextView) findViewById(R.id.time);
		toOrder = (TextView) findViewById(R.id.toOrder);
		toCoupon = (TextView) findViewById(R.id.toCoupon);
		rl_total = (View) findViewById(R.id.rl_total);
		rl_video = findViewById(R.id.rl_video);
		gv_prod = (GridViewForScrollView) findViewById(R.id.gv_prod);

		// The rebate badge gets a fixed 2dp rounded background here because it does not depend on
		// server data.
		GradientDrawable drawable_fan = new GradientDrawable();
		drawable_fan.setCornerRadius(CommonUtil.dip2px(this, 2));
		drawable_fan.setColor(Color.parseColor("#FF5000"));
		fan.setBackgroundDrawable(drawable_fan);

		// Shared by getUnionId's error messages; confirming only dismisses it.
		dialog = new SimpleDialog(VideoProdDetailActivity.this, new OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
		setListener();
	}

	private void setListener() {
		share.setOnClickListener(noDoubleClickListener);
		toOrder.setOnClickListener(noDoubleClickListener);
		toCoupon.setOnClickListener(noDoubleClickListener);
		centerRefresh.setOnClickListener(noDoubleClickListener);
		// The video view reports when its overlay appears or disappears, and the share button
		// follows it; the title callbacks are left empty.
		videoView.setOnCoustomListener(new OnCoustomListener() {
			@Override
			public void showTitleLayout() {
			}

			@Override
			public void showOutView() {
				share.setVisibility(View.VISIBLE);
			}

			@Override
			public void hideTitleLayout() {
			}

			@Override
			public void hideOutView() {
				share.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initData() {
		// When offline at start, the request is skipped and the error view is shown. Its refresh
		// button retries through the same network check.
		if (!CommonUtil.isNetworkAvailable(context)) {
			CommonUtil.hideView(progressbar_loading);
			neterror.setVisibility(View.VISIBLE);
			return;
		}
		getDataFromServer();
	}

	private void getDataFromServer() {
		// Put on every call, so a retry from the refresh button uses the current uid and the pid
		// this activity was started with.
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("pid", getIntent().getStringExtra("pid"));
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("getProdAvDetial.do", requestParams), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The whole UI below is filled from this one response. On a non-"success" result,
				// only the server's msg is shown, together with the error view.
				DetailResponse detailResponse = GsonTools.changeGsonToBean(response, DetailResponse.class);
				if ("success".equals(detailResponse.result)) {
					prodObj = detailResponse.prodObj;
					videoView.setCoverImg(prodObj.videopic);
					videoView.setVideoUrl(prodObj.videourl, prodObj.gotourl);
					rl_video.setVisibility(View.VISIBLE);

					// A 6dp radius shared by the free-post tag and the coupon and order buttons.
					int corner = CommonUtil.dip2px(context, 6);
					if (prodObj.freepost == 1) {
						GradientDrawable drawable_freePost = new GradientDrawable();
						drawable_freePost.setCornerRadius(corner);
						drawable_freePost.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#F61B4A"));
						freepost.setBackgroundDrawable(drawable_freePost);
						freepost.setVisibility(View.VISIBLE);
					} else {
						freepost.setVisibility(View.GONE);
					}
					tbpname.setText(prodObj.tbpname);
					if (prodObj.comment != null && prodObj.comment.length() > 0) {
						comment.setText(prodObj.comment);
					} else {
						comment.setVisibility(View.GONE);
					}
					/** 价格设置 */
					String string_price = "￥" + prodObj.price;
					// For "￥9.9", the span 0..1 sets only the currency sign to 15dp, while the
					// bold span covers the whole string.
					SpannableString spannableString = new SpannableString(string_price);
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
					spannableString.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
					spannableString.setSpan(styleSpan, 0, string_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					price.setText(spannableString);

					/** 返现设置 */
					String string_cashback = prodObj.cashback;
					SpannableString spannableString2 = new SpannableString(string_cashback);
					StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
					spannableString2.setSpan(styleSpan2, 0, string_cashback.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					cashback.setText(spannableString2);

					way.setText(prodObj.way);

					/** 优惠券设置 */
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius(corner);
					// hascoupon 0 gives a gray, disabled button; 1 gives an orange, enabled one
					// showing couponmoney; 2 hides it. Any other value keeps orange with empty
					// text. The tag is set in every case so the click handler can read the link.
					String text = "";
					int i = Color.parseColor("#FF5001");
					switch (prodObj.hascoupon) {
					case 0: // 已抢完
						i = Color.GRAY;
						text = "券已抢完";
						toCoupon.setEnabled(false);
						break;
					case 1: // 未抢完
						text = "抢" + prodObj.couponmoney + "元券";
						toCoupon.setEnabled(true);
						break;
					case 2: // 这件商品没有优惠券
						text = "";
						toCoupon.setVisibility(View.GONE);
						break;
					default:
						break;
					}

					drawable.setColor(i);
					toCoupon.setText(text);
					toCoupon.setBackgroundDrawable(drawable);
					toCoupon.setTag(prodObj.couponlink);

					/** 抢购设置 */
					GradientDrawable drawable2 = new GradientDrawable();
					drawable2.setCornerRadius(corner);
					String text_toOrder = "去下单";
					int j = Color.parseColor("#FE9402");
					// When sold out, the button turns gray and disabled, and the coupon button is
					// hidden as well, even if hascoupon was 1.
					if (prodObj.hasprod == 0) {
						j = Color.GRAY;
						text_toOrder = "商品已抢完";
						toOrder.setEnabled(false);
						toCoupon.setVisibility(View.GONE);
					}
					drawable2.setColor(j);
					toOrder.setBackgroundDrawable(drawable2);
					toOrder.setText(text_toOrder);

					/** 时间设置 */
					Drawable clock = getResources().getDrawable(R.drawable.clock);
					clock.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 13), CommonUtil.dip2px(context, 13));// 必须设置图片大小，否则不显示
					time.setProdDetail(true);
					time.setCompoundDrawables(clock, null, null, null);
					time.setCompoundDrawablePadding(CommonUtil.dip2px(context, 4));
					// The phase comes from the server's sysdate, not the device clock. The ended
					// branch overrides the colours and coupon state set above. The running branch
					// counts down to endtime. The not-started branch counts down to starttime and
					// also passes the start-to-end duration.
					if (CommonUtil.compareDate(detailResponse.sysdate, prodObj.starttime) == 1) {// 活动开始
						if (CommonUtil.compareDate(detailResponse.sysdate, prodObj.endtime) == 1) {// 活动已结束
							drawable2.setColor(Color.GRAY);
							toOrder.setBackgroundDrawable(drawable2);
							toOrder.setText("活动已结束");
							toCoupon.setEnabled(false);
							toCoupon.setVisibility(View.GONE);
							time.setHdEndText();
						} else {
							time.setTimes(null, getTime(detailResponse, true, false));
							time.beginRun();
						}
					} else {// 活动未开始
						time.setTimes(getTime(detailResponse, false, true), getTime(detailResponse, false, false));
						time.beginRun();
					}

					// 商品列表
					List<Prod> mlist = detailResponse.mlist;
					// A missing or empty mlist hides the whole related-products section.
					if (mlist != null && mlist.size() > 0) {
						rl_list.setVisibility(View.VISIBLE);
						ByOrCgfListViewAdapter2 adapter = new ByOrCgfListViewAdapter2(context, mlist);
						gv_prod.setAdapter(adapter);
					} else {
						rl_list.setVisibility(View.GONE);
					}
					CommonUtil.hideView(neterror);
				} else {
					T.showShort(context, detailResponse.msg);
					neterror.setVisibility(View.VISIBLE);
				}
				// Reached on both the success and the failure result, so the spinner never stays
				// up after a response.
				CommonUtil.hideView(progressbar_loading);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A Volley error shows a toast and the same error view, so the refresh button can
				// retry.
				T.showShort(context, "获取数据失败，请稍候再试");
				neterror.setVisibility(View.VISIBLE);
				CommonUtil.hideView(progressbar_loading);
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * Returns {day, hour, min, sec} for one of three spans: inProgress gives endtime minus
	 * sysdate, unOpen gives starttime minus sysdate, and neither gives endtime minus starttime.
	 * Each unit is the total in that unit minus the larger units already taken. For example, a
	 * diff of 90061000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1 and sec
	 * 90061-86400-3600-60=1. Returns null if any date fails to parse, and negative parts for a
	 * negative span.
	 */
	private long[] getTime(DetailResponse detailResponse, boolean inProgress, boolean unOpen) {
		long[] time = null;
		try {
			// sysdate, starttime and endtime must all match this exact pattern, or the parse fails
			// and null is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			ProdObj obj = detailResponse.prodObj;
			Date sysdate = sdf.parse(detailResponse.sysdate);
			Date start = sdf.parse(obj.starttime);
			Date end = sdf.parse(obj.endtime);
			long currentMillis = sysdate.getTime();
			long beginMillis = start.getTime();
			long endMillis = end.getTime();
			long diff = 0;
			if (inProgress)// 进行中
				diff = endMillis - currentMillis;
			else if (unOpen)// 未开始
				diff = beginMillis - currentMillis;
			else
				// 已结束
				diff = endMillis - beginMillis;

			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000) - day * 24;
			long min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			long s = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
			time = new long[] { day, hour, min, s };
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	private void getUnionId(final ProdObj prodObj) {
		// clink, with the uid substituted, is fetched directly. The body is expected to be a
		// number, which is passed with pid and tbpid to BcUtil2.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(prodObj.clink), new Listener<String>() {
			@Override
			public void onResponse(String data) {
				// A non-numeric body shows a retry message in the shared dialog. A numeric body
				// still needs tbpid to be a valid long before anything opens.
				if (!CommonUtil.isNumber(data)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
				} else if (data != null && data.length() > 0) {
					if (CommonUtil.isValidLong(prodObj.tbpid)) {
						BcUtil2.showDetailOpenTaobao(context, data, prodObj.pid, prodObj.tbpid);
					} else {
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				} else {
					T.showShortNetError(context);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(stringRequest);
	}

	private String getCouponid(String link) {
		int i = link.lastIndexOf("cno-");
		int j = link.lastIndexOf("/");
		// Takes the text between the last "cno-" and the last "/". For example, "a/cno-123/" gives
		// "123". Without a "/" after "cno-", the id runs to the end of the link.
		if (j < i + 4) j = link.length();
		return link.substring(i + 4, j);
	}

	/**
	 * Makes toShare do the popup, platform and content setup only once.
	 */
	private boolean firstShare = true;

	/**
	 * Builds the share popup: registers the platforms, inflates the bottom sheet, fills the
	 * six-item grid and restores full window brightness when the popup closes.
	 */
	private void configShare() {
		configPlatforms();
		share = findViewById(R.id.share);
		// Inflated with a null parent because the PopupWindow supplies its own container and size.
		View view = LayoutInflater.from(this).inflate(R.layout.zkbl_item_detail_share, null);
		sharePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sharePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied in toShare, whichever way the popup is dismissed.
				ScreenUtils.setBackgroundAlpha(VideoProdDetailActivity.this, 1F);
			}
		});
		CommonUtil.initPopwindow(sharePopupWindow);
		sharePopupWindow.setAnimationStyle(R.style.share_popwin_anim);
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
		gv_share = (GridView) view.findViewById(R.id.gv_share);
		getData();
		String[] from = { "image", "text" };
		int[] to = { R.id.img, R.id.text };
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.invite_friend_share_gv_item, from, to);
		gv_share.setAdapter(sim_adapter);
		gv_share.setOnItemClickListener(this);
		// Consuming ACTION_MOVE stops the grid from scrolling inside the popup, while taps still
		// reach onItemClick.
		gv_share.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Registers a plain and a circle handler with the same credentials, QQ and QZone handlers with
	 * the same id and key, and SSO handlers for the two microblog platforms. This must run before
	 * mController is used in setShareContent or onItemClick.
	 */
	private void configPlatforms() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		new UMWXHandler(this, appID, appSecret).addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		String qqId = "YOUR_QQ_APP_ID";
		String qqKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSso = new UMQQSsoHandler(this, qqId, qqKey);
		qqSso.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qqId, qqKey);
		qZoneSsoHandler.addToSocialSDK();
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * Creates one content object per platform type, each filled from prodObj, so sharing needs a
	 * loaded prodObj; toShare returns early without one.
	 */
	private void setShareContent() {
		setShareInfo(new WeiXinShareContent());
		setShareInfo(new CircleShareContent());
		setShareInfo(new QQShareContent());
		setShareInfo(new QZoneShareContent());
		setShareInfo(new TencentWbShareContent());
		setShareInfo(new SinaShareContent());
	}

	private void setShareInfo(BaseShareContent shareContent) {
		shareContent.setShareMedia(new UMImage(this, prodObj.sharepic));
		// The two microblog types get the share URL appended to the text because they are given no
		// target URL. The others carry the URL separately through setTargetUrl.
		if (shareContent instanceof TencentWbShareContent || shareContent instanceof SinaShareContent) {
			shareContent.setShareContent(prodObj.sharecontent + prodObj.shareurl);
		} else {
			shareContent.setShareContent(prodObj.sharecontent);
			shareContent.setTargetUrl(prodObj.shareurl);
		}
		shareContent.setTitle(prodObj.sharetitle);
		mController.setShareMedia(shareContent);
	}

	/**
	 * Appends one map per logo. It is called only from configShare, which runs once, so the list
	 * is not filled twice.
	 */
	public List<Map<String, Object>> getData() {
		for (int i = 0; i < logo.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", logo[i]);
			map.put("text", logoName[i]);
			data_list.add(map);
		}
		return data_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mController != null) {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions 0 and 1 need the package checked by isAvilible to be installed. If it is
		// missing, a DialogActivity shows the message and nothing is shared.
		if (position == 0 || position == 1) {
			if (!CommonUtil.isAvilible(this, "com.tencent.mm")) {
				Intent intent = new Intent(VideoProdDetailActivity.this, DialogActivity.class);
				intent.putExtra("msg", "系统检测到当前设备上没有安装微信，请先下载安装后再试！");
				startActivity(intent);
				return;
			}
		}
		if (CommonUtil.isNoLogin(context))
			return;
		// Positions 2, 4 and 5 need OAuth first: postShare runs from onComplete after authorising,
		// or straight away if already authorised. Positions 0, 1 and 3 post directly.
		if (position == 2 || position == 4 || position == 5) {
			if (!OauthHelper.isAuthenticated(this, mPlatformsArray[position])) {
				mController.doOauthVerify(this, mPlatformsArray[position], new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						T.showShort(context, "授权错误,分享失败");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						postShare(position);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						T.showShort(context, "取消授权");
					}
				});
			} else {
				postShare(position);
			}
		} else {
			postShare(position);
		}
	}

	private void postShare(final int position) {
		// The result arrives in mShareListener, which reports only eCode 200.
		mController.postShare(this, mPlatformsArray[position], mShareListener);
	}

	/**
	 * 分享
	 */
	private void toShare() {
		if (prodObj == null) {
			return;
		}
		// Pauses playback so the video does not keep running behind the popup.
		videoView.pause();
		if (firstShare) {
			configShare();
			setShareContent();
			firstShare = false;
		}

		// Anchored at the bottom of the root layout, with the rest of the window dimmed until the
		// popup is dismissed.
		sharePopupWindow.showAtLocation(rl_total, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		ScreenUtils.setBackgroundAlpha(this, 0.5f);
	}

	SnsPostListener mShareListener = new SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			if (eCode == 200) {
				T.showShort(context, "分享成功 ");
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, Back returns the video to normal screen instead of leaving the activity;
		// goback applies the same rule to the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setNormalScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goback(View v) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setNormalScreen();
			return;
		}
		super.goback(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in initView, so no further detail responses are dispatched after
		// the activity is gone.
		requestQueue.stop();
	}

	/**
	 * Shape of the detail response that GsonTools.changeGsonToBean fills. sysdate must use the
	 * "yyyy/MM/dd HH:mm:ss" pattern that getTime parses.
	 */
	private class DetailResponse {
		private String result;
		private String msg;
		private ProdObj prodObj;
		private String sysdate;
		private List<Prod> mlist;
	}
}
