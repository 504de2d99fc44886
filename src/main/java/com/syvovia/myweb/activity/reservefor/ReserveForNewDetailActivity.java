/*
 * Shows a single fixed product detail for a new-user free claim, fetched with Volley, and lets the
 * user claim it or share it. initView binds the views and builds the request parameters, and
 * initData styles the button, sizes the images and starts the detail request. A successful reply
 * is stored in mReserveResponse and prod, which the claim, target and share paths all read later.
 * Claiming first checks eligibility on the server, then either opens the product target or shows a
 * dialog with the server's message. The share popup and the Umeng platform handlers are only built
 * on the first tap of the share button.
 */
package com.syvovia.myweb.activity.reservefor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReserveForNewDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private View errorview;
	private View topRefresh;
	private ImageView picture;
	private ImageView processImg;
	private TextView share;
	private TextView rule;
	private TextView prodname;
	private TextView nprice;
	private TextView buyBtn;
	private TextView mprice;
	private TextView contact;
	private View go;
	private View empty;
	private View centerRefresh;
	private TextView tip;
	private int screenWidth;
	private View progressbar_loading;

	/**
	 * Built once in initView and reused on every refresh, so each detail request sends the same
	 * uid and id.
	 */
	private HashMap<String, Object> params;
	private ReserveResponse mReserveResponse;
	private BrandProd prod;

	private SimpleDialog dialog;
	private AlertDialog toSeeDialog;
	private View dialogView;

	/**
	 * Guards initToSeeDialog so that the dialog, its inflated view, go and tip are created only
	 * once, on the first claim tap.
	 */
	private boolean hasInitToseeDialog;

	/* 设置popupWindow显示分享到 */
	private PopupWindow sharePopupWindow;
	private GridView gv_share;
	/**
	 * Rows for the share grid; this list is created on the first share tap, just before
	 * configShare fills it through getData.
	 */
	private List<Map<String, Object>> data_list;

	private SimpleAdapter sim_adapter;
	// 图片封装为一个数组
	private int[] logo = { R.drawable.logo_wechat_circle,R.drawable.logo_wechat, R.drawable.logo_qq,R.drawable.logo_qzone,R.drawable.logo_qq_weibo, R.drawable.logo_sina_weibo };
	/**
	 * Index-aligned with logo and mPlatformsArray, so grid position i shows logo[i] and
	 * logoName[i] and posts to mPlatformsArray[i].
	 */
	private String[] logoName = {"朋友圈", "微信好友", "QQ", "QQ空间", "腾讯微博", "新浪微博" };
	
	/**
	 * Ensures configShare runs once, so the platform handlers are not registered again and no
	 * duplicate rows are added to data_list.
	 */
	private boolean hasInitShare;
	
	/**
	 * Stays null until configPlatforms runs on the first share tap, which is why onActivityResult
	 * checks it for null.
	 */
	private UMSocialService mController;
	
	/**
	 * Position 0 is WeChat Moments and 1 is WeChat friends; onItemClick relies on this order to
	 * choose the install check and the OAuth step.
	 */
	private SHARE_MEDIA[] mPlatformsArray = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA };

	/**
	 * Must bind every view before initData runs, because setViewSize, setListener and
	 * getDataFromServer all use these fields.
	 */
	@Override
	protected void initView() {
		screenWidth = ScreenUtils.getScreenWidth(this);
		setContentView(R.layout.activity_reserve_for_new_detail);

		((TextView) findViewById(R.id.title)).setText("新人专享");
		picture = (ImageView) findViewById(R.id.picture);
		processImg = (ImageView) findViewById(R.id.processImg);
		topRefresh = findViewById(R.id.topRefresh);
		topRefresh = findViewById(R.id.topRefresh);
		topRefresh.setVisibility(View.VISIBLE);
		share = (TextView) findViewById(R.id.share);
		rule = (TextView) findViewById(R.id.rule);
		prodname = (TextView) findViewById(R.id.prodname);
		nprice = (TextView) findViewById(R.id.nprice);
		buyBtn = (TextView) findViewById(R.id.buyBtn);
		mprice = (TextView) findViewById(R.id.mprice);
		contact = (TextView) findViewById(R.id.contact);
		centerRefresh = findViewById(R.id.centerRefresh);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		empty = findViewById(R.id.empty);
		errorview = findViewById(R.id.errorview);
		// The dialog's confirm button only closes it; getUnionId reuses this dialog for its error
		// messages by changing its text.
		dialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});

		/* 获取参数 */
		params = new HashMap<String, Object>();
		params.put("uid", AppApplication.uid);
		// This product id is fixed, so the screen always requests the same detail.
		params.put("id", 105919);

	}

	/**
	 * Order matters here: the sizes and listeners are set before the request starts, so the
	 * refresh buttons work even if the first load fails.
	 */
	@Override
	protected void initData() {
		buyBtn.setText("免费领取");
		GradientDrawable btndrawable = new GradientDrawable();
		btndrawable.setColor(Color.parseColor("#FF6600"));
		btndrawable.setCornerRadius(CommonUtil.dip2px(this, 5));
		buyBtn.setBackgroundDrawable(btndrawable);

		setViewSize();
		setListener();
		// 获取详情数据
		getDataFromServer();
	}

	/**
	 * noDoubleClickListener is a field initialiser, so it already exists when this runs; all four
	 * views route through its switch on view id.
	 */
	private void setListener() {
		centerRefresh.setOnClickListener(noDoubleClickListener);
		share.setOnClickListener(noDoubleClickListener);
		topRefresh.setOnClickListener(noDoubleClickListener);
		buyBtn.setOnClickListener(noDoubleClickListener);
	}

	private void setViewSize() {
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) picture.getLayoutParams();
		// Keeps a 750:427 ratio, e.g. a 1080px-wide screen gives 1080 * 427 / 750 = 614.88, which
		// is cut to 614px.
		params1.height = (int) (screenWidth * 427.0f / 750);
		picture.setLayoutParams(params1);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) processImg.getLayoutParams();
		// Keeps a 1500:474 ratio, e.g. 1080 * 474 / 1500 = 341.28, which becomes 341px.
		params2.height = (int) (screenWidth * 474.0f / 1500);
		processImg.setLayoutParams(params2);
	}

	private void getDataFromServer() {
		// Also runs from both refresh buttons; the network check comes first, so the error view
		// shows offline without sending a request.
		progressbar_loading.setVisibility(View.VISIBLE);
		// 先判断网络情况
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			errorview.setVisibility(View.VISIBLE);
			return;
		}
		// 加载流程图片
		ImageUtil.myImageLoader(ConstanValue.RESERVE_PROCESS_URL, processImg, R.drawable.logo_large, R.drawable.logo_large);

		// The process image is loaded before the detail request; only the detail reply decides
		// whether the error view is hidden or shown.
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("xinrenzeroproddetails.do", params), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				ReserveResponse response = GsonTools.changeGsonToBean(arg0, ReserveResponse.class);
				// Only "success" stores the reply and fills the views; any other result keeps the
				// old data, shows the server msg if one is present, and shows the error view.
				if ("success".equals(response.result)) {
					mReserveResponse = response;
					prod = response.mproddetail;
					fitData();
					CommonUtil.hideView(errorview);
				} else {
					if (response.msg != null) {
						T.showShort(context, response.msg);
					}
					errorview.setVisibility(View.VISIBLE);
				}
				// Both reply branches and the error listener hide the loader and the empty view,
				// so none of the three outcomes leaves the spinner running.
				CommonUtil.hideView(progressbar_loading);
				CommonUtil.hideView(empty);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "获取数据失败，请稍候再试");
				CommonUtil.hideView(progressbar_loading);
				errorview.setVisibility(View.VISIBLE);
				CommonUtil.hideView(empty);
			}
		});
		mQueue.add(request);
	}

	private void fitData() {
		//显示规则
		if("1".equals(mReserveResponse.descflag)){
			// The rule text is replaced only when descflag is "1"; otherwise the layout's own text
			// stays.
			rule.setText(mReserveResponse.desc1);
		}
		
		ImageUtil.myImageLoader(prod.picture, picture, R.drawable.logo_large, R.drawable.logo_large);
		Drawable drawable = getResources().getDrawable(R.drawable.freebuy_share);
		// Gives the share icon a 20dp square box above the text; setCompoundDrawables needs these
		// bounds, or the icon is not drawn.
		drawable.setBounds(0, CommonUtil.dip2px(this, 0), CommonUtil.dip2px(this, 20), CommonUtil.dip2px(this, 20));
		share.setCompoundDrawables(null, drawable, null, null);

		ImageUtil.myDefaultImageLoader(prod.picture, picture);
		prodname.setText(prod.prodname);
		// The string is "支付 ￥" followed by the price, e.g. "支付 ￥0.00", so the ￥ sits at index 3
		// and the digits begin at index 4.
		String price = "支付 ￥" + prod.nprice;
		SpannableString sp = new SpannableString(price);
		// The 13sp span covers only the ￥ (3 to 4); the bold span runs from 4 to the end, e.g. 4
		// to 8 for "0.00".
		sp.setSpan(new AbsoluteSizeSpan(13, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD), 4, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nprice.setText(sp);
		
		SpannableString mpricesp = new SpannableString("购买后返利 ￥"+prod.mprice);
		// In "购买后返利 ￥" the ￥ is at index 6, so only that character is set to 13sp and the rebate
		// amount keeps the view's size.
		mpricesp.setSpan(new AbsoluteSizeSpan(13, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mprice.setText(mpricesp);

		
		// The contact text and its orange rounded background are applied only when the reply
		// includes contact.
		if(mReserveResponse.contact!=null){
			contact.setText(mReserveResponse.contact);
			GradientDrawable contactDrawable = new GradientDrawable();
			contactDrawable.setColor(Color.parseColor("#FDA063"));
			contactDrawable.setCornerRadius(CommonUtil.dip2px(this, 4));
			contact.setBackgroundDrawable(contactDrawable);
		}
		
	}

	// 免费购买的接口验证是否购买过
	private void varvifyBuy() {

		// A local map that hides the params field; it sends uid plus the code that
		// CommonUtil.getCode derives from AppApplication.safe.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));

		StringRequest request = new StringRequest(CommonUtil.getGetUrl("varvifyBuy.do", params), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				VarvifyBuyResponse response = GsonTools.changeGsonToBean(arg0, VarvifyBuyResponse.class);
				// On "success" the user goes straight to the product target; any other result
				// shows the server msg in the to-see dialog, whose go button leads to the same
				// target.
				if ("success".equals(response.result)) {
					// 获取我要去查看的链接
					toTarget();
				} else {
					tip.setText(response.msg);
					toSeeDialog.show();
					// The content view is set after show() because AlertDialog installs its own
					// layout the first time it is shown, which would replace a view set earlier.
					toSeeDialog.setContentView(dialogView);
					WindowManager.LayoutParams dialogParams = toSeeDialog.getWindow().getAttributes();
					// The dialog is the screen width minus 40dp, with a half-strength dim behind
					// it.
					dialogParams.width = ScreenUtils.getScreenWidth(context) - CommonUtil.dip2px(context, 40);
					dialogParams.dimAmount = 0.5f;
					toSeeDialog.getWindow().setAttributes(dialogParams);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(request);

	}

	// 去查看按钮事件
	private void toTarget() {
		/* 此处需要处理京东和淘宝优惠券 */
		if ("1".equals(prod.isbc)) {
			// Chooses the target by prod flags: isbc "1" fetches a unionId first, iskpl "1" hands
			// prod.link to CommonUtil.openJdWeb, and anything else opens prod.link in
			// WebViewActivity. The first two branches stop early when CommonUtil.isNoLogin is true
			// or there is no network.
			if (CommonUtil.isNoLogin(context)) {
				return;
			}
			// 到此处时需要先看网络是否可用
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			getUnionId();
		} else if ("1".equals(prod.iskpl)) {
			if (CommonUtil.isNoLogin(context)) {
				return;
			}
			// 到此处时需要先看网络是否可用
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			CommonUtil.openJdWeb(mQueue, context, prod.link);

		} else {
			Intent intent = new Intent();
			intent.setClass(context, WebViewActivity.class);
			// 此处的跳转url要处理成带uid的
			String url = CommonUtil.replaceUidInUrl(prod.link);

			intent.putExtra("url", url);
			// When CommonUtil.isNoLogin is true, the built intent is stored in
			// AppApplication.intent rather than started.
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return;
			}
			context.startActivity(intent);
		}

	}

	// 需要供优惠券使用的unionId
	private void getUnionId() {

		// The uid-substituted product link is requested directly, and its whole response body is
		// taken as the unionId.
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(prod.link), new Response.Listener<String>() {
			@Override
			public void onResponse(String unionId) {
				// A non-numeric body counts as a bad reply and offers a retry message; only a
				// numeric, non-empty id goes on to the item id check.
				if (!CommonUtil.isNumber(unionId)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (unionId != null && unionId.length() > 0) {
					// prod.itemid must pass isValidLong before BcUtil2 opens the item with the
					// unionId and prod.pid; otherwise the user is told to contact support.
					if (CommonUtil.isValidLong(prod.itemid)) {
						BcUtil2.showDetailOpenTaobao(context, unionId, prod.pid, prod.itemid);
					} else {
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				} else {
					T.showShortNetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(request);
	}

	/**
	 * Called only from the buyBtn case, before varvifyBuy, so toSeeDialog, dialogView and tip
	 * exist when the eligibility reply uses them.
	 */
	private void initToSeeDialog() {
		toSeeDialog = (new AlertDialog.Builder(this)).create();
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_freebuy_tosee, null);
		dialogView.findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
		go = dialogView.findViewById(R.id.go);
		go.setOnClickListener(noDoubleClickListener);
		tip = (TextView) dialogView.findViewById(R.id.tip);
	}

	/**
	 * One listener serves the page buttons and the dialog's close and go buttons, dispatching on
	 * view id.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			// Login is checked before the dialog is created or any request is sent; a user who is
			// not logged in gets no eligibility check.
			case R.id.buyBtn:
				if (CommonUtil.isNoLogin(context)) {
					return;
				}
				if (!hasInitToseeDialog) {
					initToSeeDialog();
					hasInitToseeDialog = true;
				}

				varvifyBuy();
				break;
			case R.id.centerRefresh:
			case R.id.topRefresh:
				getDataFromServer();
				break;
			// go opens the target first and only then closes the dialog; the isShowing check makes
			// the dismiss harmless if it is already closed.
			case R.id.go:
				toTarget();
				if (toSeeDialog.isShowing()) {
					toSeeDialog.dismiss();
				}
				break;
			case R.id.share:
				if(!hasInitShare){
					// The list must exist before configShare, because getData appends to it and
					// the adapter is bound to this same instance.
					data_list = new ArrayList<Map<String, Object>>();
					configShare();
					hasInitShare=true;
				}
				toShare();
				break;
			case R.id.close:
				toSeeDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Filled from the detail reply by GsonTools.changeGsonToBean; result "success" is the only
	 * value fitData is run on.
	 */
	private class ReserveResponse {
		private String msg;
		private String result;
		private BrandProd mproddetail;
		private String desc1;
		private String descflag;
		private String contact;
	}

	/**
	 * The eligibility reply: result decides between opening the target and showing msg in the
	 * to-see dialog.
	 */
	private class VarvifyBuyResponse {
		private String result;
		private String msg;
	}
	
	/**
	 * Registers the platforms, builds the bottom popup with its cancel button, and binds the
	 * six-item grid; the dismiss listener restores the full background alpha that toShare lowers.
	 */
	private void configShare() {
		configPlatforms();
		View view = LayoutInflater.from(this).inflate(R.layout.zkbl_item_detail_share, null);
		sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ScreenUtils.setBackgroundAlpha(ReserveForNewDetailActivity.this, 1);
			}
		});
		CommonUtil.initPopwindow(sharePopupWindow);
		sharePopupWindow.setAnimationStyle(R.style.share_popwin_anim);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
		gv_share = (GridView) view.findViewById(R.id.gv_share);
		// 生成动态数组，并且转入数据
		getData();

		// 生成适配器的ImageItem 与动态数组的元素相对应
		String[] from = { "image", "text" };
		int[] to = { R.id.img, R.id.text };
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.invite_friend_share_gv_item, from, to);
		// 配置适配器
		gv_share.setAdapter(sim_adapter);
		gv_share.setOnItemClickListener(this);
		// Consuming ACTION_MOVE stops the grid from scrolling, while down and up events still
		// reach it, so item taps still work.
		gv_share.setOnTouchListener(new View.OnTouchListener() {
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
	 * Appends one row per logo, so calling it twice would double the grid; hasInitShare stops
	 * that.
	 */
	public List<Map<String, Object>> getData() {
		// icon和名称
		for (int i = 0; i < logo.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", logo[i]);
			map.put("text", logoName[i]);
			data_list.add(map);
		}
		return data_list;
	}
	
	/**
	 * 配置分享平台参数</br>
	 */
	private void configPlatforms() {
		// 注意：在微信授权的时候，必须传递appSecret
		// 添加微信平台
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Registers the WeChat, Moments, QQ and QZone handlers with the SDK, and sets SSO handlers
		// for the two weibo platforms on mController's config.
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间Sso授权和分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 添加腾讯微博Sso授权和分享
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// 添加新浪微博Sso授权和分享
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * 点击分享
	 */
	public void toShare() {
		// 设置分享内容
		setShareContent();
		// The content is set on every tap, so a refreshed prod is reflected; the popup anchors to
		// ll_total at the bottom centre and the background is dimmed to half.
		sharePopupWindow.showAtLocation((View) findViewById(R.id.ll_total),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		ScreenUtils.setBackgroundAlpha(this, 0.5f);

	}

	/**
	 * 设置分享内容
	 */
	private void setShareContent() {
		// 将分享的内容封装到WeiXinShareConent微信类型
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Builds one content object per platform type and hands each to setShareInfo, which
		// registers it on mController.
		setShareInfo(weixinContent);
		// 设置微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		setShareInfo(circleMedia);
		// 设置QQ分享的内容
		QQShareContent qqShareContent = new QQShareContent();
		setShareInfo(qqShareContent);
		// 设置QQ空间的分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		setShareInfo(qzone);
		// 设置腾讯微博
		TencentWbShareContent tencent = new TencentWbShareContent();
		setShareInfo(tencent);
		// 设置新浪微博分享的内容
		SinaShareContent sinaContent = new SinaShareContent();
		setShareInfo(sinaContent);

	}

	private void setShareInfo(BaseShareContent share) {
		// If share is tapped before the detail has loaded, nothing is registered for any platform.
		if (prod == null) {
			return;
		}
		if (prod != null && prod.sharepicture!=null) {
			share.setShareMedia(new UMImage(ReserveForNewDetailActivity.this, prod.sharepicture));
		}
		// 判断分享平台
		if (share instanceof TencentWbShareContent
				|| share instanceof SinaShareContent) {
			share.setShareContent(prod.sharecontent + " "
					+ prod.shareurl);
		} else {
			share.setShareContent(prod.sharecontent);
			share.setTargetUrl(prod.shareurl);
		}
		share.setTitle(prod.sharetitle);

		mController.setShareMedia(share);
	}
	
	/**
	 * 处理SSO授权回调</br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the SSO handler registered for this request code, so weibo and QQ
		// authorisation can finish; it does nothing before share is configured.
		super.onActivityResult(requestCode, resultCode, data);
		if (mController != null) {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler
						.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
		// Positions 0 and 1 are the two WeChat targets, so they are blocked with a message screen
		// when the WeChat package is reported as not installed.
		if ((position == 0 || position == 1)
				&& !(CommonUtil.isAvilible(this, "com.tencent.mm"))) {
			Intent intent = new Intent(this, DialogActivity.class);
			intent.putExtra("msg", "系统检测到当前设备上没有安装微信，请先下载安装后再试！");
			startActivity(intent);
			return;
		}
		
		// 判断用户是否登录
		if (CommonUtil.isNoLogin(context)) {
			return;
		}

		// 传位置，获取POST分享的平台
		
		/* 判断操作类型 */
		if (position == 2 || position == 4 || position == 5) {
			// Positions 2, 4 and 5 (QQ, Tencent Weibo, Sina) must be authorised first; if they are
			// not, the post happens only in onComplete, while position 3 and the WeChat items post
			// directly.
			if (!OauthHelper.isAuthenticated(ReserveForNewDetailActivity.this,
					mPlatformsArray[position])) {
				mController.doOauthVerify(ReserveForNewDetailActivity.this,
						mPlatformsArray[position],
						new SocializeListeners.UMAuthListener() {
							@Override
							public void onStart(SHARE_MEDIA platform) {
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								T.showShort(ReserveForNewDetailActivity.this, "授权错误,分享失败");
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								postShare(position);
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								T.showShort(ReserveForNewDetailActivity.this, "取消授权");
							}
						});
			} else {
				postShare(position);
			}
		} else {
			postShare(position);
		}
	}

	/**
	 * position indexes mPlatformsArray, so it must stay within the six grid rows.
	 */
	private void postShare(int position) {
		mController.postShare(this, mPlatformsArray[position], mShareListener);
	}
	
	/**
	 * Called when each post finishes; only eCode 200 shows a success toast, and any other code
	 * passes silently.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {
				T.showShort(context, "分享成功 ");
			}
		}
	};


}
