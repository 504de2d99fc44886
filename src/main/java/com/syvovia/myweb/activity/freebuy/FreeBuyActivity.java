/*
 * Loads a product list from a server into a list inside a scroll view, and lets the user share a
 * product to six social platforms through the Umeng share SDK. initView builds the views, a Volley
 * queue and the share popup, and initData then starts the first load; the refresh icon repeats the
 * load. Each successful response refills prods in place for FreeBuyAdapter. toShare sets the share
 * content for one product and opens the popup. A tap on its grid goes through onItemClick, which
 * checks install and login, authorizes some platforms first, and posts to mPlatformsArray at the
 * tapped index.
 */
package com.syvovia.myweb.activity.freebuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.FreeBuyAdapter;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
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

public class FreeBuyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListViewForScrollView listview;
	/**
	 * The adapter is given this same list instance, so it is cleared and refilled in place rather
	 * than replaced; that keeps notifyDataSetChanged showing the new items.
	 */
	private List<BrandProd> prods;

	/**
	 * Builds the share popup once. It must run after data_list is created, because getData appends
	 * to it; initView creates data_list before calling this.
	 */
	private void configShare() {
		configPlatforms();
		View inviteView = LayoutInflater.from(this).inflate(
				R.layout.zkbl_item_detail_share, null);
		sharePopupWindow = new PopupWindow(inviteView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Dismissing restores full alpha, undoing the 0.5 dimming that toShare applies when the
		// popup opens.
		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ScreenUtils.setBackgroundAlpha(FreeBuyActivity.this, 1.0f);
			}
		});
		CommonUtil.initPopwindow(sharePopupWindow);
		sharePopupWindow.setAnimationStyle(R.style.share_popwin_anim);
		
		inviteView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
			}
		});
		
		gv_share = (GridView) inviteView.findViewById(R.id.gv_share);
		getData();
		String[] from = { "image", "text" };
		sim_adapter =new SimpleAdapter(this, data_list, R.layout.invite_friend_share_gv_item, from,
				new int[] { R.id.img, R.id.text });
		gv_share.setAdapter(sim_adapter);
		gv_share.setOnItemClickListener(this);
		// Consuming only ACTION_MOVE stops the grid from scrolling, while down and up events still
		// return false so taps reach onItemClick.
		gv_share.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}
	
	
	private void configPlatforms() {
		// The service obtained here is the one that setShareMedia, doOauthVerify and postShare use
		// later, so this must run before any share content is set.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");    
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
				
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		
		// These handlers are stored on the service config, where onActivityResult looks them up by
		// request code.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	private PopupWindow sharePopupWindow;
	private GridView gv_share;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	//图片封装为一个数组
	private int[] logo = {R.drawable.logo_wechat_circle,R.drawable.logo_wechat,R.drawable.logo_qq,
			R.drawable.logo_qzone,R.drawable.logo_qq_weibo,R.drawable.logo_sina_weibo
			};
	/**
	 * The order of logo and logoName matches mPlatformsArray, so grid position i shares to
	 * mPlatformsArray[i]; for example, position 3 shows QQ空间 and posts to SHARE_MEDIA.QZONE.
	 */
	private String[] logoName = { "朋友圈", "微信好友", "QQ", "QQ空间", "腾讯微博", "新浪微博" };
	/**
	 * Appends one map per logo, keyed "image" and "text" to match the from array of the
	 * SimpleAdapter, and returns the same list. It does not clear data_list first.
	 */
	public List<Map<String, Object>> getData() {
		// logo和logoName的长度是相同的，这里任选其一即可
		for (int i = 0; i < logo.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", logo[i]);
			map.put("text", logoName[i]);
			data_list.add(map);
		}
		return data_list;
	}
	private UMSocialService mController;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are the WeChat targets. If the com.tencent.mm package is not found, a
		// DialogActivity shows the message and the method returns before the login check.
		if (position == 0 || position == 1) {
			if (!CommonUtil.isAvilible(this, "com.tencent.mm")) {
				Intent intent = new Intent(this, DialogActivity.class);
				intent.putExtra("msg", "系统检测到当前设备上没有安装微信，请先下载安装后再试！");
				startActivity(intent);
				return ;
			}
		}
		
		if (CommonUtil.isNoLogin(context)) {
			return;
		}	

		// Only QQ, Tencent Weibo and Sina are checked for authorization; positions 0, 1 and 3 go
		// straight to postShare in the else branch.
		if (position == 2 || position == 4 || position == 5) {// QQ, Tencent Weibo, Sina Weibo
			if (!OauthHelper.isAuthenticated(this, mPlatformsArray[position])) {
				mController.doOauthVerify(this, mPlatformsArray[position],
						new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								T.showShort(FreeBuyActivity.this, "授权错误,分享失败");
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								// After authorization succeeds, the share continues with the same
								// grid position. Errors and cancellation only show a toast and
								// post nothing.
								postShare(position);
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								T.showShort(FreeBuyActivity.this, "取消授权");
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
	 * The content is set before the popup is shown, so any platform tapped in it posts this
	 * product. The popup is anchored at the bottom of ll_total and the window is dimmed to 0.5.
	 */
	public void toShare(BrandProd prod) {
		setShareContent(prod);
		sharePopupWindow.showAtLocation((View) findViewById(R.id.ll_total),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		ScreenUtils.setBackgroundAlpha(this, 0.5f);
	}

	/**
	 * Builds one content object per platform type and passes each to setShareInfo, which registers
	 * it on mController, so each platform gets its own copy of the product's title, text and link.
	 */
	private void setShareContent(BrandProd prod) {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		setShareInfo(weixinContent, prod);

		CircleShareContent circleMedia = new CircleShareContent();
		setShareInfo(circleMedia, prod);

		QQShareContent qqShareContent = new QQShareContent();
		setShareInfo(qqShareContent, prod);

		QZoneShareContent qzone = new QZoneShareContent();
		setShareInfo(qzone, prod);

		TencentWbShareContent tencent = new TencentWbShareContent();
		setShareInfo(tencent, prod);

		SinaShareContent sinaContent = new SinaShareContent();
		setShareInfo(sinaContent, prod);

	}

	/**
	 * An image is attached only when prod.sharepicture is non-null; the title, text and URL come
	 * straight from the product fields.
	 */
	private void setShareInfo(BaseShareContent content, BrandProd prod) {
		UMImage umimage = null;
		if (prod != null && prod.sharepicture != null) {
			umimage = new UMImage(this, prod.sharepicture);
		}

		String title = prod.sharetitle;
		String text = prod.sharecontent;
		String targetUrl = prod.shareurl;

		// 腾讯微博和新浪微博没有目标链接，链接拼在正文后面
		if (content instanceof TencentWbShareContent || content instanceof SinaShareContent) {
			// For example, sharecontent "abc" with shareurl "u" becomes the text "abc u".
			text = text + " " + targetUrl;
		}

		if (umimage != null) {
			content.setShareMedia(umimage);
		}
		content.setShareContent(text);
		// These two content types get no target URL, since the link already sits at the end of the
		// text.
		if (!(content instanceof TencentWbShareContent || content instanceof SinaShareContent)) {
			content.setTargetUrl(targetUrl);
		}
		content.setTitle(title);

		mController.setShareMedia(content);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is keyed by request code; when a result does not belong to an SSO login, the
		// lookup gives null and the result is ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private SHARE_MEDIA[] mPlatformsArray = { SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
			SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA };

	private void postShare(int position) {
		mController.postShare(FreeBuyActivity.this,
				mPlatformsArray[position], mShareListener);
	}
	
	/**
	 * Only status code 200 shows the success toast; any other code completes silently.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			if (stCode == 200) {
				T.showShort(context, "分享成功 ");
			}
		}
	};
	
	private ImageView img;
	private RequestQueue requestQueue;
	private ScrollView scrollview;
	private ProgressBar progressbar_loading;
	private View errorview;
	private ImageView topRefresh;
	private FreeBuyAdapter adapter;
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the list from taking focus when the screen resumes, since it sits inside a
		// ScrollView.
		listview.setFocusable(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers together with the activity; the null check
		// covers a destroy that happens before initView created the queue.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.activity_free_buy);
		scrollview =(ScrollView) findViewById(R.id.scrollview);
		img = (ImageView) findViewById(R.id.img);
		// One queue per activity, used by every getDataFromServer call and stopped in onDestroy.
		requestQueue =Volley.newRequestQueue(context);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		errorview = findViewById(R.id.errorview);
		topRefresh = (ImageView) findViewById(R.id.topRefresh);
		topRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown before a refresh, and every path of getDataFromServer,
				// including the no-network path, hides it again.
				progressbar_loading.setVisibility(View.VISIBLE);
				getDataFromServer(true);
			}
		});
		prods = new ArrayList<BrandProd>();
		data_list = new ArrayList<Map<String, Object>>();
		tutorial = (TextView) findViewById(R.id.tutorial);
		tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", ConstanValue.TUTORIAL_URL);
				startActivity(intent);
			}
		});
		configShare();
	}
	private TextView tutorial;
	@Override
	protected void initData() {
		// The first load passes false, so a success shows no "刷新完成" toast and a failure shows the
		// server's result text instead of "刷新失败".
		getDataFromServer(false);
	}
	/**
	 * The refresh flag changes only the toasts. On success the list is refilled and errorview is
	 * hidden; on a non-success result or a network error, errorview is shown.
	 */
	private void getDataFromServer(final boolean refresh) {
		
		// With no network, only the spinner is hidden here, and errorview is left as
		// it was.
		if (!CommonUtil.isNetworkAvailable(this)) {
			CommonUtil.hideView(progressbar_loading);
			com.syvovia.myweb.util.T.showShortNetError(context);
		} else {
			StringRequest stringRequest = new StringRequest(
					ConstanValue.GET_ZERO_SHOPlIST_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Gson fills the private fields of FreeBuyResponse from the body; only
							// a result of exactly "success" counts as a valid list.
							FreeBuyResponse freeBuyResponse = GsonTools.changeGsonToBean(
									response, FreeBuyResponse.class);
							if ("success".equals(freeBuyResponse.result)) {
								ImageUtil.myImageLoader(ConstanValue.ZEROSALE_IMG_URL,
										img,
										R.drawable.zeroheadimg,
										R.drawable.zeroheadimg);
								if(prods != null){
									prods.clear();
									prods.addAll(freeBuyResponse.prods);
								}
								// The adapter is created on the first success only; later
								// successes just notify it, because prods is the same list
								// instance.
								if(adapter == null){
									adapter = new FreeBuyAdapter(context, prods);
									listview.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
								if(refresh){
									com.syvovia.myweb.util.T.showShort(context, "刷新完成");
								}
								//加载成功    隐藏errorview
								CommonUtil.hideView(errorview);
							}else{
								if(refresh){
									com.syvovia.myweb.util.T.showShort(context, "刷新失败");
								}else{
									if (freeBuyResponse.result != null) {
										com.syvovia.myweb.util.T.showShort(context, freeBuyResponse.result);
									}
								}
								// Shown whenever the result is not "success", whether or not this
								// was a refresh.
								errorview.setVisibility(View.VISIBLE);
							}
							
							CommonUtil.hideView(progressbar_loading);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							com.syvovia.myweb.util.T.showShort(context, "获取数据失败，请稍候再试");
							errorview.setVisibility(View.VISIBLE);
							CommonUtil.hideView(progressbar_loading);
						}
					});
			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * Target type for Gson: result holds the status string and prods the products copied into the
	 * activity's list.
	 */
	private class FreeBuyResponse{
        private String result;
        private List<BrandProd> prods;
    }
}
