/*
 * Shows one deal post, identified by the "id" extra, in a native header with a WebView body
 * underneath. initView binds the views and builds the favourite parameters. initData sets the
 * icons and the WebView, then fetches the detail from findBLById.do unless the device is offline.
 * A successful response fills the views, overwrites two global flags on AppApplication and builds
 * the share helper once. Clicks then drive voting, favouriting, the comment list, sharing and the
 * product link, which picks one of three routes from isbc and iskpl. The comment list reports its
 * new count back through onActivityResult under request code 58.
 */
package com.syvovia.myweb.activity.zkbl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.ZkblDetail;
import com.syvovia.myweb.model.ZkblResponse;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.SimpleDialog;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZkblItemDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Relative endpoint; CommonUtil.getGetUrl turns it and requestParams into the GET URL.
	 */
	private static String DETAIL_URL = "findBLById.do";
	/**
	 * adid and fromPage reach the detail request only when adid is non-null.
	 */
	private String adid;
	private String id;
	private String fromPage;
	
	private ImageView prodImg;
	private TextView storename;
	private TextView username;
	private TextView ctime;
	private TextView prodname;
	private TextView price;
	private TextView good;
	private TextView bads;
	private TextView comment;
	private TextView rebatelink;
	private WebView webview;
	private View progressbar_loading;
	
	private View neterrorView;
	private View centerRefresh;
	/**
	 * Built once in initView with blid and code; uid is added on each favourite click so a login
	 * made after opening the page is picked up.
	 */
	private HashMap<String, Object>collectRequestParams;
	private SimpleDialog dialog;
	/**
	 * Stays null until the detail response arrives, which is why the rebatelink branch checks it
	 * first.
	 */
	private ZkblDetail zkblDetail;
	private ZkblResponse zkblResponse;
	private View share;
	/**
	 * Created on the first successful detail response; the share click and the SSO callback do
	 * nothing while it is null.
	 */
	private ShareUtils shareUtils;
	private View total_rl;
	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_item_detail);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		adid = intent.getStringExtra("adid");
		fromPage = intent.getStringExtra("fromPage");
		requestParams = new HashMap<>();
		prodImg = (ImageView)findViewById(R.id.prodImg); 
		storename = (TextView)findViewById(R.id.storename);
		username = (TextView)findViewById(R.id.username);
		ctime = (TextView)findViewById(R.id.ctime);
		prodname = (TextView)findViewById(R.id.prodname);
		price = (TextView)findViewById(R.id.price);
		good = (TextView)findViewById(R.id.good);
		bads = (TextView)findViewById(R.id.bads);
		comment = (TextView)findViewById(R.id.comment);
		rebatelink = (TextView)findViewById(R.id.rebatelink);
		webview = (WebView)findViewById(R.id.webview);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		share = findViewById(R.id.share);
		total_rl = findViewById(R.id.total_rl);
		
		findViewById(R.id.collect).setOnClickListener(this);
		collectRequestParams = new HashMap<>();
		collectRequestParams.put("blid", id);
		collectRequestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// Used only to show error messages from getUnionId; confirming just dismisses it.
		dialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	/**
	 * Also rerun by the refresh button, so listeners, icons and the WebView client are set again
	 * before the new fetch.
	 */
	@Override
	protected void initData() {
		setListener();
		// imageIds and textViews are index-aligned: laud goes to good, nolaud to bads, the comment
		// icon to comment.
		int[] imageIds = new int[]{R.drawable.laud,R.drawable.nolaud,R.drawable.zkbl_detail_comment};
		TextView[] textViews = new TextView[]{good,bads,comment};
		for (int i = 0; i < imageIds.length; i++) {
			Drawable drawable = getResources().getDrawable(imageIds[i]);
			// The bounds span 17 to 35dp across and 0 to 17dp down, an icon 18dp wide and 17dp
			// tall whose nonzero left edge offsets it sideways.
			drawable.setBounds(CommonUtil.dip2px(context, 17f), CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 35f), CommonUtil.dip2px(context, 17f));
			textViews[i].setCompoundDrawables(drawable, null, null, null);
		}
		
		CommonUtil.initWebView(webview);
		webview.getSettings().setSupportZoom(false);
		webview.setWebViewClient(new ShopWebViewClient());
		
		// Offline, only the error view is shown and no request is sent; centerRefresh retries.
		if (!CommonUtil.isNetworkAvailable(context)) {
			neterrorView.setVisibility(View.VISIBLE);
		}else {
			getDataFromServer();
		}
	}

	private void setListener() {
		good.setOnClickListener(this);
		bads.setOnClickListener(this);
		comment.setOnClickListener(this);
		rebatelink.setOnClickListener(this);
		centerRefresh.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	
	private void getDataFromServer(){
		// A fresh map each time, so keys left by goodOrBad never reach the detail request.
		requestParams = new HashMap<>();
		requestParams.put("baoliaoid", id);
		requestParams.put("attr", 2);
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("convertUrlFlag", 1);
		if (adid != null) {
			requestParams.put("adid", adid);
			requestParams.put("fromPage", fromPage);
		}
		
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(DETAIL_URL,requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The loading view is hidden on both the success and the error path.
				CommonUtil.hideView(progressbar_loading);
				zkblResponse = GsonTools.changeGsonToBean(response, ZkblResponse.class);
				
				// Only the string "1" sets the global flag; any other value or a missing field
				// clears it, so every detail load overwrites it.
				if (zkblResponse.notbcopen!=null && "1".equals(zkblResponse.notbcopen)) {
					AppApplication.notbcopen = true;
				}else{
					AppApplication.notbcopen = false;
				}
				
				if (zkblResponse.notkplopen!=null && "1".equals(zkblResponse.notkplopen)) {
					AppApplication.notkplopen = true;
				}else{
					AppApplication.notkplopen = false;
				}
				
				// Only the first entry of BaoLiaoDetail is shown.
				zkblDetail = zkblResponse.BaoLiaoDetail.get(0);
				fitData();
				// Built only once, so a refresh keeps the share content from the first load.
				if (shareUtils == null) {
					shareUtils = new ShareUtils(context, zkblDetail.sharecontent, zkblDetail.shareimg, zkblDetail.shareurl, zkblDetail.sharetitle,null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtil.hideView(progressbar_loading);
				neterrorView.setVisibility(View.VISIBLE);
				T.showShortNetError(context);
			}
		});
		
		mQueue.add(request);
	}
	
	/**
	 * Sends a like or dislike to saveUdpNew.do and, if the server accepts it, bumps the visible
	 * counter locally instead of refetching.
	 */
	private void goodOrBad(final String type){
		if (CommonUtil.isNoLogin(this)) return;
		// Clears the shared requestParams map and refills it with only the vote keys.
		requestParams.clear();
		requestParams.put("blid", id);
		requestParams.put("uid", AppApplication.uid);
		// A type other than "good" or "bad" sends no tp at all.
		if ("good".equals(type)) {
			requestParams.put("tp", 1);
		}else if("bad".equals(type)){
			requestParams.put("tp", 2);
		}
		
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("saveUdpNew.do", requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String result = obj.getString("result");
					// "s" means the vote counted: a displayed "12" becomes "13". "y" means already
					// voted; any other result changes nothing and shows nothing.
					if (result.equals("s")) {
						if ("good".equals(type)) {
							good.setText(Integer.parseInt(good.getText().toString())+1+"");
						}else if ("bad".equals(type)) {
							bads.setText(Integer.parseInt(bads.getText().toString())+1+"");
						}
					}else if(result.equals("y")){
						T.showShort(context, "您已点赞，请不要重复点赞");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShortNetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShortNetError(context);
			}
		});
		
		mQueue.add(request);
	}

	/**
	 * Copies the parsed detail into the header views and loads the HTML body by appending id to
	 * BAOLIAO_DETAIL_URL.
	 */
	private void fitData() {
		ImageUtil.myDefaultImageLoader(zkblDetail.picture, prodImg);
		storename.setText(zkblDetail.ustorename);
		username.setText("推荐人："+zkblDetail.username);
		ctime.setText(zkblDetail.approvetime);
		prodname.setText(zkblDetail.uprodname);
		SpannableString spannableString = new SpannableString(zkblDetail.uprodprice);
		// AbsoluteSizeSpan with dip true sets the whole price string to 20dp text.
		spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		price.setText(spannableString);
		
		good.setText(zkblDetail.good);
		bads.setText(zkblDetail.bads);
		comment.setText(zkblDetail.comments);
		rebatelink.setText(zkblDetail.linktitle);
		webview.loadUrl(ConstanValue.BAOLIAO_DETAIL_URL+id);
		CommonUtil.hideView(progressbar_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good:
			goodOrBad("good");
			
			break;
			
		case R.id.bads:
			goodOrBad("bad");
			
			break;
			
		case R.id.collect:
			if (CommonUtil.isNetworkAvailable(context)) {
				toCollect();
			}else{
				T.showShortNetError(this);
			}
			break;
			
		case R.id.comment:
			Intent intent = new Intent(this, ZkblCommentListActivity.class);
			intent.putExtra("baoliaoid", id);
			// The count shown on screen is parsed and passed as an int; request code 58 is matched
			// in onActivityResult.
			intent.putExtra("commentNum", Integer.parseInt(comment.getText().toString()));
			this.startActivityForResult(intent, 58);
			
			break;
			
		// Three routes. isbc "1" goes through login, a network check and optional Taobao
		// authorisation before getUnionId. iskpl "1" opens the JD link. Anything else opens
		// uprodlink in WebViewActivity.
		case R.id.rebatelink:
			if (zkblDetail == null) {
				break;
			}
			if ("1".equals(zkblDetail.isbc)) {
				if (CommonUtil.isNoLogin(this))
					return;
				
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(this);
					return;
				}
				// A global authenflag, when set, wins over the item's own authenflag; either way
				// "1" forces the Taobao login first, and getUnionId runs in its onSuccess.
				if (AppApplication.authenflag != null) {
					if ("1".equals(AppApplication.authenflag)) {
						TaoBaoAuthenAndLogin login = new TaoBaoAuthenAndLogin((Activity)context,
								new TaoBaoAuthenAndLogin.OnTBLoginListener() {
									
									@Override
									public void onSuccess() {
										getUnionId(zkblDetail);
									}
									
									
								});
						login.showTaobaoLogin();
					}else {
						getUnionId(zkblDetail);
					}
				}else{
					if ("1".equals(zkblDetail.authenflag)) {
						TaoBaoAuthenAndLogin login = new TaoBaoAuthenAndLogin((Activity)context,
								new TaoBaoAuthenAndLogin.OnTBLoginListener() {
									
									@Override
									public void onSuccess() {
										getUnionId(zkblDetail);
									}
									
									
								});
						
						login.showTaobaoLogin();
					}else {
						getUnionId(zkblDetail);
					}
				}
			}else if ("1".equals(zkblDetail.iskpl)) {
				if (CommonUtil.isNoLogin(this))
					return;

				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(this);
					return;
				}
				CommonUtil.openJdWeb(mQueue, this, zkblDetail.uprodlink);
			}else {
				if (zkblDetail.uprodlink != null) {
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", zkblDetail.uprodlink);
					if (zkblDetail.custominfo != null && zkblDetail.custominfo.length() > 0) {
						intent.putExtra("custominfo", zkblDetail.custominfo);
					}
					
					// When login is required, the prepared intent is stored in
					// AppApplication.intent and not started here.
					if (CommonUtil.isNoLogin(this)) {
						AppApplication.intent = intent;
						return;
					}
					startActivity(intent);
				}else {
					// A missing product link is reported with the generic network-error toast.
					T.showShortNetError(this);
				}
			}
			break;
			
		// Swaps the error view for the loading view and reruns initData, which fetches the detail
		// again.
		case R.id.centerRefresh:
			if (CommonUtil.isNetworkAvailable(context)) {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				initData();
			}else{
				T.showShortNetError(context);
			}
			break;
			
		case R.id.share:
			if (shareUtils != null) {
				shareUtils.toShare(total_rl);
			}
			
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Posts the favourite to addBLFavor.do and maps "success", "already" and "failed" to their own
	 * toasts; any other result or unparsable JSON shows the network error.
	 */
	private void toCollect(){
		if (CommonUtil.isNoLogin(this)) return;
		
		collectRequestParams.put("uid", AppApplication.uid);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("addBLFavor.do", collectRequestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String result = obj.getString("result");
					if ("success".equals(result)) {
						T.showLong(context, "收藏成功");
					}else if("already".equals(result)){
						T.showLong(context, "已经收藏过了");
					}else if("failed".equals(result)){
						T.showLong(context, "收藏失败");
					}else{
						T.showShortNetError(context);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShortNetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShortNetError(context);
			}
		});
		
		mQueue.add(request);
	}
	
	
	/**
	 * Keeps the embedded WebView on the detail page; all callbacks except shouldOverrideUrlLoading
	 * are empty.
	 */
	class ShopWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		/** Opens every link of the detail page in a separate WebViewActivity. */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(ZkblItemDetailActivity.this, WebViewActivity.class);
			intent.putExtra("url", url);
			// The "from" extra tells WebViewActivity which screen opened it.
			intent.putExtra("from", "ZkblItemDetailActivity");
			startActivity(intent);
			// Returning true stops the embedded WebView from loading the clicked URL itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
	
	/**
	 * Passes the result to the Umeng SSO handler registered for this request code, so a login
	 * started from sharing can finish, then handles the comment list result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (shareUtils != null) {
			if (shareUtils.getMController() != null) {
				UMSsoHandler ssoHandler = shareUtils.getMController().getConfig()
						.getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
		
		if (requestCode == 58) {
			// Expects the comment list to return the count as a String extra named commentNum.
			comment.setText(data.getStringExtra("commentNum"));
		}
	}
	

	/**
	 * Requests the product link, after CommonUtil.replaceUidInUrl rewrites it, expecting a numeric
	 * body. A number plus a valid tbpid opens the Taobao item through BcUtil2 with that number,
	 * pid and tbpid. A non-numeric body shows the retry dialog, and a bad tbpid shows the
	 * contact-support dialog.
	 */
	private void getUnionId(final ZkblDetail zkblDetail) {
		
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(zkblDetail.uprodlink),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						if (response != null && response.length() > 0) {
							if (CommonUtil.isValidLong(zkblDetail.tbpid)) {
								BcUtil2.showDetailOpenTaobao(context, response, zkblDetail.pid, zkblDetail.tbpid);
							}else {
								dialog.setMsg("数据异常，请联系在线客服！").show();
							}
						}else{
							T.showShortNetError(context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, "系统异常,请稍候再试!");
					}
				});
		// Queued on the shared Volley queue; every callback here only shows UI and sends no
		// further request.
		mQueue.add(stringRequest);
	}

}
