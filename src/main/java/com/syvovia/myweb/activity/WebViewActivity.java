/*
 * Shows a web page in a WebView under a title bar with back, close, refresh and share buttons, and
 * sends some page links to native screens or other apps instead of loading them. initView reads
 * the intent extras to choose the start URL and a mode: a tip-dialog mode, or the normal mode
 * where URL parameters set app-wide open flags. initData wires the listeners and clients, then
 * either loads the URL or first fetches a numeric unionid through getUnionIdWhenFirstIn.
 * MyWebViewClient routes links using those flags and the unionid, and its page callbacks use
 * clickInnerback and fromMoreUrlList to decide when going back should close the screen. Share
 * details are fetched from the server on demand and kept in shareUtils.
 */
package com.syvovia.myweb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.SpannableUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包含网页的界面
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private View webshare;//分享
	private View out;// 关闭按钮
	private View topRefresh;// 刷新按钮
	private TextView title;// 标题
	private WebView webView;// 网络资源加载视图
	private ProgressBar progressbar_loading;// 进度条
	private String oUrl;// 传入的要加载的url
	private View innerback;// 回退
	/**
	 * Set just before goBack from the arrow or the back key; onPageStarted and onPageFinished
	 * close the activity when that back navigation lands exactly on oUrl.
	 */
	private boolean clickInnerback = false;// 是否点击了返回箭头
	private boolean isJDSearch;//京东搜索界面
	private boolean fromMore;//是否来自更多
	/**
	 * True when no "url" extra was passed; the close button is then hidden and a fixed default
	 * page is loaded instead.
	 */
	private boolean fromTbflFragment;//是否未传入url（加载淘宝返利页）
	private ShareUtils shareUtils;//分享
	/**
	 * Makes the share-info response open the share panel at once when the user tapped share before
	 * any info existed; cleared on success or on a network error.
	 */
	private boolean shareAfterLoad;//获取到分享信息后是否立即分享
	private String acid;//活动id
	private boolean isqueqiao;//鹊桥界面
	private String custominfo;//鹊桥提示语(可选)
	private boolean isnofanli;//无返利界面
	/**
	 * Filled only by getUnionIdWhenFirstIn and passed into the product-detail and item-link
	 * handlers in MyWebViewClient; stays null when the page was loaded directly.
	 */
	private String unionid;//网页第一次打开url时 通过该链接返回的unionid 字符串
	/**
	 * Shared by both unionid requests; created lazily and reused, so whichever method builds it
	 * first decides what its confirm button does.
	 */
	private SimpleDialog dialog;
	private Handler mHandler = new Handler();
	/**
	 * Stack of page URLs used only in fromMore mode; onPageFinished pushes and handleMoreUrl pops
	 * from the end.
	 */
	private List<String> fromMoreUrlList = new ArrayList<String>();
	/**
	 * Unread-message count from the caller, lowered by the page through clickMsg and handed back
	 * as "finalMsgNum"; getIntExtra defaults it to 0.
	 */
	private Integer msgNum;
	private boolean fromZkblDetail;//是否从ZkblItemDetailActivity来
	private boolean isFromQhjCoupon;//是否从领券界面来
	private AlertDialog queqiaoDialog;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.webview);
		// requestParams is reused by getShareInfoFromServer, which overwrites its "acid" and "uid"
		// entries on each call.
		this.requestParams=new HashMap<String, String>();
		String url = getIntent().getStringExtra("url");
		custominfo = getIntent().getStringExtra("custominfo");
		fromMore = getIntent().getBooleanExtra("fromMore", false);
		msgNum = getIntent().getIntExtra("msgNum", 0);
		isFromQhjCoupon = getIntent().getBooleanExtra("isFromQhjCoupon", false);
		title = (TextView) findViewById(R.id.title);
		innerback = findViewById(R.id.innerback);
		acid = getIntent().getStringExtra("activityid");
		webshare = findViewById(R.id.webshare);
		if (acid == null) {
			webshare.setVisibility(View.GONE);
		} else {
			webshare.setVisibility(View.VISIBLE);
		}
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		fromTbflFragment = url == null;
		out = findViewById(R.id.out);
		if (!fromTbflFragment) {
			// A passed URL goes through replaceUidInUrl before anything reads its parameters.
			oUrl = CommonUtil.replaceUidInUrl(url);
			out.setVisibility(View.VISIBLE);
		} else {
			out.setVisibility(View.GONE);
			oUrl = "https://m.shop.example:6443/mweb/html/taobao/tbfanlijc0813.html";
		}
		topRefresh = findViewById(R.id.topRefresh);
		webView = (WebView) findViewById(R.id.webview);
		// Modes are chosen in priority order: an isqueqiao=1 URL parameter, then any "fanliflag"
		// extra whatever its value, and otherwise the normal mode.
		String queqiaoFlag = CommonUtil.getUrlSearch(oUrl, "isqueqiao");
		if (queqiaoFlag != null && queqiaoFlag.equals("1")) {
			isqueqiao = true;
			showTipDialog(custominfo == null
					? "本商品下单后不能及时出现在“我的订单”里，需确认收货后1小时内反馈哦！"
					: custominfo, true);
		} else {
			String fanliflag = getIntent().getStringExtra("fanliflag");
			if (fanliflag != null) {
				isnofanli = true;
				showTipDialog("本商品无返利，不会反馈订单到“我的订单”里面。", false); 
			} else {
				String from = getIntent().getStringExtra("from");
				if (from!=null && from.equals("ZkblItemDetailActivity")) {
					fromZkblDetail = true;
				}
				// The notbcopen and notkplopen flags are static in AppApplication and outlive this
				// screen; a launch from ZkblItemDetailActivity skips this block, so it keeps the
				// values left by an earlier page. Example: a URL with notbcopen=1 sets the flag
				// true, while no parameter or any other value sets it false.
				if (!fromZkblDetail) {
					String isnotbcopen = CommonUtil.getUrlSearch(oUrl, "notbcopen");
					if (isnotbcopen!=null && "1".equals(isnotbcopen)) {
						AppApplication.notbcopen = true;
					} else {
						AppApplication.notbcopen = false;
					}
					String isnotkplopen = CommonUtil.getUrlSearch(oUrl, "notkplopen");
					if (isnotkplopen!=null && "1".equals(isnotkplopen)) {
						AppApplication.notkplopen = true;
					} else {
						AppApplication.notkplopen = false;
					}
				}
			}
		}
	}

	/**
	 * 鹊桥/无返利提示
	 * 
	 * @param tiptext 提示文字
	 * @param isqueqiao 是否为鹊桥提示
	 */
	private void showTipDialog(String tiptext, boolean isqueqiao) {
		// Kept in a field so that both button listeners can dismiss the same dialog.
		queqiaoDialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(this).inflate(R.layout.queqiao_dialog, null);
		int cornerRadius = CommonUtil.dip2px(this, 12);
		int bgcolor=Color.parseColor("#f0f0f0");
		GradientDrawable myGrad = new GradientDrawable();  
	    myGrad.setColor(bgcolor);  
	    myGrad.setCornerRadius(cornerRadius); 
		view.setBackgroundDrawable(myGrad);
		final SpannableString tiptextspan;
		if (isqueqiao) {
			// The colored span covers exactly the four characters of this phrase, matching the +4
			// end offset; the other branch uses +3 for its three-character phrase.
			int startIndex = tiptext.indexOf("确认收货");
			tiptextspan = SpannableUtils.setTextForeground(tiptext, startIndex, startIndex+4, Color.parseColor("#ff6600"));
		} else {
			int startIndex = tiptext.indexOf("无返利");
			tiptextspan = SpannableUtils.setTextForeground(tiptext, startIndex, startIndex+3, Color.parseColor("#ff6600"));
		}
		((TextView)view.findViewById(R.id.tip)).setText(tiptextspan);
		int colorPrimary=Color.parseColor("#FF7200");
		GradientDrawable myGrad2 = new GradientDrawable();  
	    myGrad2.setColor(colorPrimary);  
	    myGrad2.setCornerRadius(CommonUtil.dip2px(context, 20)); 
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		confirm.setBackgroundDrawable(myGrad2);
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queqiaoDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queqiaoDialog.dismiss();
			}
		});
		// The custom view and window size are applied after show(), so they replace the layout the
		// AlertDialog sets up while it is being shown.
		queqiaoDialog.show();
		queqiaoDialog.setContentView(view);
		queqiaoDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams mParams = queqiaoDialog.getWindow().getAttributes();
		// The dialog is 585/750 of the screen width; for example, 1080 px × 585 / 750 = 842.4,
		// which the cast cuts to 842 px.
		mParams.width = (int) (ScreenUtils.getScreenWidth(this)* 585F/750);
		mParams.dimAmount=0.5f;
		queqiaoDialog.getWindow().setAttributes(mParams);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		webshare.setOnClickListener(this);
		innerback.setOnClickListener(this);
		out.setOnClickListener(this);
		topRefresh.setOnClickListener(this);
		CommonUtil.initWebView(webView);
		// This flag makes MyWebViewClient treat union-click links as app launches instead of
		// product pages.
		if (oUrl.contains("year2019/JDsearch/jdSearch")) {
			isJDSearch = true;
		}
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				title.setText(titleStr);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			// Shows a modal allow/deny prompt; both answers pass false as the last argument, so
			// the choice is not kept for later requests.
			@Override
			public void onGeolocationPermissionsShowPrompt(
	                  final String origin, final GeolocationPermissions.Callback callback) {
	              // 询问用户是否允许加载定位。
	              new AlertDialog.Builder(context)
	                  .setMessage(origin + " 请求获取您的位置信息，是否允许？")
	                  .setPositiveButton("允许", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface d, int which) {
	                          callback.invoke(origin, true, false);
	                      }
	                  })
	                  .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface d, int which) {
	                          callback.invoke(origin, false, false);
	                      }
	                  })
	                  .setCancelable(false)
	                  .show();
	              super.onGeolocationPermissionsShowPrompt(origin, callback);
	          }
		});
		//创建并添加JavaScript对象，页面里可以用android和demo来访问这些对象。
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "android");
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		// Tip-dialog modes always load the URL directly. In the normal mode, tracking or redirect
		// URLs on ConstanValue.URL or the :9443 host first get a unionid, and the page is loaded
		// only after that request succeeds.
		if (!isqueqiao && !isnofanli) {
            if(oUrl.indexOf(ConstanValue.URL + "tracert")==-1 && oUrl.indexOf(ConstanValue.URL + "redirect")==-1 && oUrl.indexOf(".shop.example:9443/tracert")==-1 && oUrl.indexOf(".shop.example:9443/redirect")==-1){
            	webView.loadUrl(oUrl);
            }else{
            	getUnionIdWhenFirstIn();
            }	
		} else {
			webView.loadUrl(oUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.innerback:
			// The back arrow tries the fromMore stack first, then WebView history, and only then
			// closes the screen with a result.
			String url = handleMoreUrl();
			if (url!=null) {
				webView.loadUrl(url);
			} else if (webView.canGoBack()) {
				clickInnerback = true;
				webView.goBack();
			} else {
				returnResult();
				this.finish();
			}
			break;
		case R.id.out:
			returnResult();
			this.finish();
			break;
		case R.id.topRefresh:
			if (!CommonUtil.isNetworkAvailable(this)) {
				T.showShortNetError(this);
				return;
			}
			webView.reload();
			webView.scrollTo(0, 0);
			break;
		case R.id.webshare:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			// The request is asynchronous, so when shareUtils was null the check below still finds
			// it null; the panel opens later from the response through shareAfterLoad.
			if (shareUtils==null) {//还没有分享信息时，先去服务器获取
				shareAfterLoad = true;
				getShareInfoFromServer();
			}
			if (shareUtils!=null) {
				shareUtils.toShare(webView);
			}
			break;
		}
	}

	//分享内容
	private class ShareResponse {
		public String result;
		public String loginflag;
		public String sharetitle;
		public String shareurl;
		public String sharepicture;
		public String sharecontent;
	}

	private void getShareInfoFromServer() {
		requestParams.put("acid", acid);
		requestParams.put("uid", AppApplication.uid);
		StringRequest stringRequest=new StringRequest(CommonUtil.getGetUrl("getActivtyInfo.do", this.requestParams),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ShareResponse resp=GsonTools.changeGsonToBean(response, ShareResponse.class);
				if ("success".equals(resp.result)) {
					// Every successful response replaces the share helper, so a refetch after
					// login picks up the new share details.
					shareUtils=null;
					shareUtils=new ShareUtils(context, resp.sharecontent,resp.sharepicture,resp.shareurl,resp.sharetitle,null);
					// loginflag "1" makes sharing require login: the listener opens LoginActivity
					// with request code 73, and onActivityResult fetches the share info again once
					// login succeeds.
					if ("1".equals(resp.loginflag)) {
						shareUtils.setOnShareListener(new ShareUtils.OnShareListener() {
							@Override
							public void onShare() {
								if (!AppApplication.isLogin) {
									startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), 73);
								}
							}
						});
					}
					if (shareAfterLoad) {
						shareAfterLoad = false;
						shareUtils.toShare(webView);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				shareAfterLoad = false;
				T.showShortNetError(context);
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * Always reports RESULT_CANCELED, and the caller gets the current message count through the
	 * "finalMsgNum" extra.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("finalMsgNum", msgNum);
		this.setResult(Activity.RESULT_CANCELED, intent);
	}

	/**
	 *  打开跟踪链接时先请求unionid，成功后再加载页面
	 */
	public void getUnionIdWhenFirstIn(){
		// The confirm button of this dialog runs the whole request again before dismissing, which
		// acts as a retry.
		if (dialog==null) {
			dialog=new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					getUnionIdWhenFirstIn();
					dialog.dismissDialog();
				}
			});
		}
		final String pageUrl = CommonUtil.replaceUidInUrl(oUrl);
        // The extra parameter is added with "&", so oUrl is expected to already have a query
        // string; the page itself is later loaded without it.
        StringRequest stringRequest = new StringRequest(pageUrl+"&sc=bc",new Response.Listener<String>() {
			@Override
			public void onResponse(String responseStr) {
				 // Any response body that isn't a number counts as a failure, just like a network
				 // error, and shows the retry dialog.
				 if (!CommonUtil.isNumber(responseStr)) {
					 dialog.setMsg("数据异常，请点击重新加载").show();
					 return;
				 }
				 unionid=responseStr;
				 // Clearing the dialog means a later getUnionId call builds a new one with a plain
				 // dismiss action instead of this retry action.
				 dialog = null;
				 webView.loadUrl(pageUrl);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.setMsg("数据异常，请点击重新加载").show();
			}
		});
        mQueue.add(stringRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// returnResult runs on every back press, even when the press only hides the progress bar
		// or navigates back inside the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			// While a page is loading, the first back press only hides the progress bar.
			if (progressbar_loading.isShown()) {
				progressbar_loading.setVisibility(View.GONE);
				return true;
			} else {
				String url = handleMoreUrl();
				if (url!=null) {
					webView.loadUrl(url);
					return true;
				} else if (webView.canGoBack()) {
					clickInnerback = true;
					webView.goBack();
					return true;
				}
			}
		}
		// With no stacked URL and no history, the default handling runs and the activity finishes.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Pops the last URL from fromMoreUrlList, or returns null when the list is empty.
	 */
	public String handleMoreUrl() {
		int size = fromMoreUrlList.size();
		if (size>0) {
			String url= fromMoreUrlList.get(size-1);
			fromMoreUrlList.remove(size-1);
			return url;
		}
		return null;
	}
	
	//向js脚本暴露出可以调用的android接口
	public class MyJavaScriptInterface {
		@JavascriptInterface
		public void toBrandList(String id, String fromPage, String adid) {
			Intent intent = new Intent();
			intent.setClass(context, BrandActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("fromPage", fromPage);
			intent.putExtra("adid", adid);
			// When the user isn't logged in, the brand intent is stored in AppApplication.intent
			// instead of being started.
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return;
			}
			startActivity(intent);
		}

		@JavascriptInterface
		public String getUid() {
			return AppApplication.uid;
		}
		@JavascriptInterface
		public void backToMyAccount() {
			returnResult();
			finish();
		}
		@JavascriptInterface
		public void clickMsg() {
			// Never lowers the count below zero.
			if (msgNum>0) {
				msgNum--;
			}
		}

		@JavascriptInterface
		public void toLogin() {
			// Request code 69 makes onActivityResult reload the page once the login screen
			// returns.
			startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), 69);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 69) {//登录
			webView.reload();
		} else if (requestCode == 73) {//分享前登录成功重新获取分享信息
			if (AppApplication.isLogin) {
				getShareInfoFromServer();
			}
		}
		// Passes the activity result to the SSO handler of the share controller, if it has one for
		// this request code.
		if (shareUtils!=null && shareUtils.getMController()!=null) {
			UMSsoHandler ssoHandler = shareUtils.getMController().getConfig().getSsoHandler(requestCode) ;
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
    }

	/**
	 * Callers pass a URL that already ends in "&sc=bc"; the numeric response body is the unionid
	 * that is passed on to BcUtil2.
	 */
	public void getUnionId(final String url, final boolean isFromLink) {
		if (dialog==null) {
			dialog=new SimpleDialog(context,new SimpleDialog.OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						dialog.dismissDialog();
					}
				});
		}
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(url),new Response.Listener<String>() {
			@Override
			public void onResponse(String responseStr) {
				if (!CommonUtil.isNumber(responseStr)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (responseStr!=null && responseStr.length()>0) {
					// Item links take their target from the "link" parameter after UTF-8 decoding.
					// Otherwise a valid numeric "tbitemid" is required, and "ttpid" falls back to
					// ConstanValue.PID.
					if (isFromLink) {
						try {
							String link = CommonUtil.getUrlSearch(url,"link");
							String pid = CommonUtil.getUrlSearch(url,"ttpid");
							BcUtil2.showUrlOpenTaobao(context,URLDecoder.decode(link, "utf-8"),pid,responseStr);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						String tbitemid = CommonUtil.getUrlSearch(url,"tbitemid");
						if (!CommonUtil.isValidLong(tbitemid)) {
							dialog.setMsg("数据异常，请联系在线客服！").show();
						} else {
							String pid = CommonUtil.getUrlSearch(url,"ttpid");
							BcUtil2.showDetailOpenTaobao(context, responseStr,pid==null?ConstanValue.PID:pid, tbitemid);
						}
					}
				} else {
					T.showShortNetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
        mQueue.add(stringRequest);
	}
	
	private class MyWebViewClient extends WebViewClient {
		private boolean is1111;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isqueqiao && !isnofanli) {
				String prodtype = CommonUtil.getUrlSearch(url, "openbgwprodtype");
				if (prodtype!=null) {
					// "tb" goes through getUnionId. URLs that contain the encoded coupon-detail
					// path take the item-link route, and all others take the item-id route.
					if (!AppApplication.notbcopen && "tb".equals(prodtype)) {
						if (url.contains("%2F%2Fuland.taobao.com%2Fcoupon%2Fedetail")) {
							getUnionId(url+"&sc=bc",true);
						} else {
							getUnionId(url+"&sc=bc",false);
							if (fromZkblDetail) {
								finish();
							}
						}
						return true;
					} else if (!AppApplication.notkplopen && "jd".equals(prodtype)) {
						// "jd" is intercepted only when that app package is installed; otherwise
						// the URL falls through to the checks below.
						if (CommonUtil.checkApkExist(context,"com.jingdong.app.mall")) {
							 CommonUtil.openJdWebInWebview(mQueue, context, url);
							 return true;
						} else {
							if (fromZkblDetail) {
								finish();
							}
						}
					}
				} 
				if (!AppApplication.notbcopen) {
					if (url.contains("h5.m.taobao.com/awp/core/detail")) {// 点击商品
						String tbitemid = CommonUtil.getTaobaoItemidFromurl(url);
						if (tbitemid!=null && CommonUtil.isValidLong(tbitemid)) {
							// Uses the unionid from the first-in request, which is null if the
							// page was loaded without one.
							BcUtil2.showDetailOpenTaobao(context, unionid, ConstanValue.PID, tbitemid);
							if (fromZkblDetail) {
								finish();
							}
							if (isFromQhjCoupon) {
								webView.goBack();
							}
							return true;
						} 
					}
					if(url.contains("detail.m.tmall.com/item")){// 点击天猫商品
						String itemid = CommonUtil.getTaobaoItemidFromurl(url);
						if (itemid!=null && CommonUtil.isValidLong(itemid)) {
							BcUtil2.showDetailOpenTaobao(context, unionid, ConstanValue.PID, itemid);
							if (fromZkblDetail) {
								finish();
							}
							if (isFromQhjCoupon) {
								webView.goBack();
							}
							return true;
						} 
					}
				}
				if (!AppApplication.notkplopen) {
					if (isJDSearch) {
						if (url.contains("union-click.jd.com")) {
							CommonUtil.openJdApp(url);
							webView.goBack();
							return true;
						} 
					} else {
						// Product URLs that contain ConstanValue.DIY are left for the WebView to
						// load.
						if (url.contains("item.m.jd.com/product") && url.indexOf(ConstanValue.DIY)==-1) {
							 CommonUtil.getJdUrl(mQueue,url,unionid,webView);
							 if (fromZkblDetail) {
								 finish();
							 }
							 return true;
						}
					}
				} 
			}
			//调起qq聊天
			if (url.contains("scheme=mqqwpa")) {
				String newUrl="mqqwpa"+url.substring(url.indexOf("://"), url.indexOf(";"));
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));    
				startActivity(intent);
				return true;
			} else if (url.startsWith("mqqwpa://")){
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tmall://") && !url.startsWith("taobao://") && !url.startsWith("suning://")) {
				try{
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}catch(Exception e){
					return false;
				}
			}
			return false;
		}
		
		//证书有误时不继续加载
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Matches only the exact oUrl string, so a back navigation that lands on a redirected
			// form of the start page won't close the screen here.
			if (clickInnerback && url.equals(oUrl)) {
				clickInnerback = false;
				webView.stopLoading();
				finish();
				return;
			}
			progressbar_loading.setVisibility(View.VISIBLE);
			// Hides the progress bar after five seconds whether or not loading has finished.
			progressbar_loading.postDelayed(new Runnable() {
				public void run() {
					CommonUtil.hideView(progressbar_loading);
				}
			}, 5000);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			CommonUtil.hideView(progressbar_loading);
			if (fromMore) {
				int size = fromMoreUrlList.size();
				if (size>0 && !url.equals(fromMoreUrlList.get(size-1))) {//防止刷新界面
					fromMoreUrlList.add(url);
				}
			} else if (clickInnerback && url.equals(oUrl)) {
				clickInnerback = false;
				webView.stopLoading();
				finish();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			progressbar_loading.setVisibility(View.GONE);
		}
		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}
	
	/**
	 * Exposed to the page as "demo"; its method body is empty, so calls from the page do nothing.
	 */
	public class DemoJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(String anotherUrl,String touid) {
        }
    }
}
