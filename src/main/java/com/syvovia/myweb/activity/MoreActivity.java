/*
 * Builds a menu of ten rows from three parallel resource arrays and sends each row tap, by its
 * index, to a web page, a history screen, the app's store listing, an account-authorisation
 * clearing request or the about screen. initView must run before onClick, because it gives every
 * row its array index as view id and creates the off-screen WebView that logout needs. Logout
 * loads a page in that WebView, and the page calls back through the JavaScript bridge named
 * "android" to clear stored user info and finish with result 99. Clearing authorisation sends a
 * GET through mQueue and, on "success", logs out of the Alibc login and shows a dialog.
 */
package com.syvovia.myweb.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Init";
	public static boolean reload;
	public static boolean needUpdate = true;

	public static String uid = "1";
	public static String safe = "";
	public static boolean clickBottomBar;
	public static boolean isLogin;
	public static UserInfo userInfo;
	public static Intent intent;
	private WebView webView;

	private View my_logout;

	private SimpleDialog simpleDialog;
	private List<View> itemViews = new ArrayList<View>();

	/**
	 * The three arrays are parallel: index i in iconResids, itemTitleResids and
	 * includeLayoutResids describes the same row, so they must keep equal length and order, and
	 * onClick's case numbers depend on that order.
	 */
	private int iconResids[] = { R.drawable.my_drawcash, R.drawable.my_cashback,
			R.drawable.my_jifenbao, R.drawable.my_shell, R.drawable.my_mission,
			R.drawable.my_feedback, R.drawable.my_question, R.drawable.my_praise, R.drawable.taobao_clear,
			R.drawable.my_about };
	private int itemTitleResids[] = { R.string.my_withdraw_history,
			R.string.my_cashback_history, R.string.my_jifenbao_history,
			R.string.my_shell_history, R.string.my_mission_rebate,
			R.string.my_feedback, R.string.my_common_question, R.string.my_praise, R.string.my_clear_cache,
			R.string.my_about };
	private int includeLayoutResids[] = { R.id.my_withdraw_history,
			R.id.my_cashback_history, R.id.my_jifenbao_history,
			R.id.my_shell_history, R.id.my_mission_rebate,
			R.id.my_feedback, R.id.my_common_question, R.id.my_praise, R.id.my_clear_cache, R.id.my_about };

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more);

		my_logout = findViewById(R.id.my_logout);
		// Each included row layout is reused as a template: the arrow is shown, the cash area
		// hidden, and title and icon are set from the arrays at the same index.
		for (int i = 0; i < itemTitleResids.length; i++) {
			View include = findViewById(includeLayoutResids[i]);
			itemViews.add(include);
			include.setOnClickListener(this);
			include.findViewById(R.id.item_ll_arrow)
					.setVisibility(View.VISIBLE);
			include.findViewById(R.id.item_ll_drawcash).setVisibility(
					View.GONE);
			((TextView) include.findViewById(R.id.item_title))
					.setText(itemTitleResids[i]);
			((ImageView) include.findViewById(R.id.item_icon))
					.setImageResource(iconResids[i]);
			// Rows 4, 6 and the last hide their divider to close a group; INVISIBLE rather than
			// GONE keeps the line's space so every row has the same height.
			if (i == 4 || i == 6 || i == itemTitleResids.length - 1) {
				include.findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
			}
			// item views are identified by their index in onClick
			include.setId(i);
		}
		my_logout.setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(getResources().getString(R.string.my_more));

		// This WebView is never added to the layout; it only runs the logout page so that page's
		// script can reach MyJavaScriptInterface.
		webView = new WebView(this);
		CommonUtil.initWebView(webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "android");

	}

	/**
	 * Opens the page in WebViewActivity with machineid, equipno (both the device id) and opsys=apk
	 * added. If the URL has a '#', the query goes in front of it so the fragment stays last:
	 * "a.html#x" becomes "a.html?machineid=D&equipno=D&opsys=apk#x"; otherwise the query is
	 * appended to the end.
	 */
	private void toWebView(String url) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		String mid = "machineid=" + CommonUtil.getDeviceId(context);
		String equipNo = "equipno=" + CommonUtil.getDeviceId(this);
		Intent intent = new Intent(context, WebViewActivity.class);
		url = url.contains("#") ? url.replace("#", "?" + mid + "&" + equipNo +"&opsys=apk#") : url + "?" + mid + "&" + equipNo +"&opsys=apk";
		intent.putExtra("url", url);
		intent.putExtra("fromMore", true);
		context.startActivity(intent);

	}


	@Override
	public void onClick(View v) {
		// Rows carry their array index 0 to 9 as id (set in initView), while the logout button
		// keeps its resource id, so the case labels mix both kinds of id.
		switch (v.getId()) {

		case 0:
			toWebView("https://m.51bi.com:6443/mweb/html/space/myaccount0813.html#cash_record");
			break;
		// Cases 1 and 2 open the same history screen, told apart by the "isCash" extra; when the
		// user is not logged in, the intent is stored in AppApplication.intent instead of being
		// started.
		case 1:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			Intent intent = new Intent(context, CashAndJfbHistoryActivity.class);
			intent.putExtra("isCash", true);
			if (CommonUtil.isNoLogin(context)) {
				// 登录
				AppApplication.intent = intent;
				return;
			} else {
				context.startActivity(intent);
			}
			break;
		case 2:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			Intent intent2 = new Intent(context,
					CashAndJfbHistoryActivity.class);
			intent2.putExtra("isCash", false);
			if (CommonUtil.isNoLogin(context)) {
				// 登录
				AppApplication.intent = intent2;
				return;
			} else {
				context.startActivity(intent2);
			}
			break;
		case 3:
			toWebView("https://m.51bi.com:6443/mweb/html/space/myaccount0813.html#bk_record");
			break;
		case 4:
			toWebView("https://m.51bi.com:6443/mweb/html/task.html");
			break;
		case 5:
			toWebView("https://m.51bi.com:6443/mweb/html/space/myaccount0813.html#m_feedback");
			break;
		case 6:
			toWebView("https://m.51bi.com:6443/mweb/html/space/wxHelp.html");
			break;
		case 7:
			// Opens this app's own store listing through a market: URI; if no installed app
			// handles it, the exception is caught and the tap does nothing else.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 8://清除taobao用户认证
			if(!CommonUtil.isNetworkAvailable(context)){
				T.showShortNetError(this);
			}else{
				clearTaobao();
			}
			break;
		// Logout only loads the logout page in the hidden WebView; stored user info is cleared
		// later, when that page calls loginOut.
		case R.id.my_logout:
			webView.loadUrl("https://m.51bi.com:6443/mweb/html/space/logout.html?opsys=apk");
			break;
		case 9:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	protected void initData() {

	}


	/**
	 * Sends a GET to clearTaobao.do with uid and a code derived from AppApplication.safe. A
	 * "success" result goes on to logout(); any other result shows the "msg" field as a toast if
	 * it has one, and a body that is not valid JSON is only logged.
	 */
	private void clearTaobao() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", AppApplication.uid);
		param.put("code", CommonUtil.getCode(AppApplication.safe));
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("clearTaobao.do", param),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.optString("result");
							if("success".equals(result)){
								logout();
							}else{
								if(jsonObject.has("msg")){
									T.showShort(context, jsonObject.optString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mQueue.add(request);
	}
	
	/**
	 * Logs out of the Alibc login session. On success it shows a dialog whose confirm text and
	 * message depend on whether a certain package is installed, and sets AppApplication.authenflag
	 * to "1"; on failure it shows a dialog whose confirm button only dismisses it.
	 */
	private void logout() {
		AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
			
			@Override
			public void onSuccess(int code, String msg, String data) {
				 if(simpleDialog != null){
					 simpleDialog = null;
				 }
				// hasApp is captured as final so that the confirm listener, which runs later, acts
				// on the install state checked at success time.
				final boolean hasApp = CommonUtil.isAvilible(context, "com.taobao.taobao");
				simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent();
	                     // When the package is installed, confirm starts its launch intent with
	                     // NEW_TASK, CLEAR_TOP and RESET_TASK_IF_NEEDED; otherwise it opens Main
	                     // with "from" set to "MoreActivityToShopping" and finishes this screen.
	                     if(hasApp){
	                         Intent intent2 = getPackageManager().getLaunchIntentForPackage("com.taobao.taobao"); 
	                         intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                         startActivity(intent2); 
	                     }else{
	                    		intent.setClass(context, Main.class);
								intent.putExtra("from", "MoreActivityToShopping");
								startActivity(intent);
								finish();
	                     }
					}
				});
				simpleDialog.setConfirmText(hasApp?"去淘宝切换帐号~":"现在去购物~");
				simpleDialog.setMsg( hasApp?"清除成功，你现在需要到淘宝客户端用新账户登录再到比购来购物。":"清除成功，您现在去淘宝购物会提醒您用新账户登录。").show();
				AppApplication.authenflag = "1";
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if(simpleDialog != null){
					 simpleDialog = null;
				 }
				simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						simpleDialog.dismissDialog();
					}
				});
				simpleDialog.setConfirmText("确定");
				simpleDialog.setMsg( "清除失败，您还没有安装淘宝客户端或者未在本应用中授权淘宝登录。").show();
			}
		});
	}

	public class MyJavaScriptInterface {
		@JavascriptInterface
		public void loginOut() {
			setResult(99);
			AppApplication.reload = true;
			CommonUtil.clearUserInfo(context);
			finish();
		}
	}

	/**
	 * Returning false lets the WebView load every navigation itself instead of handing the URL to
	 * another app.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

}
