/*
 * Shows the detail of one item whose id arrives as the intent extra "id". initView builds the
 * query map and finds the views. initData runs when a network is reported: it styles the vote and
 * comment counters, prepares the WebView and sends one Volley GET. fitData then copies the first
 * BaoLiaoDetail entry of the parsed ZkblResponse into the views and loads a page for the same id.
 * Good and bad votes reuse the shared requestParams map against a second endpoint and raise the
 * shown count on success. Links tapped in the page, and the rebate link, open in WebViewActivity.
 */
package com.syvovia.myweb.activity;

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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.model.ZkblDetail;
import com.syvovia.myweb.storm.model.ZkblResponse;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料的详细
 */
public class ZkblItemDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed with requestParams to CommonUtil.getGetUrl to build total_url.
	 */
	private static String DETAIL_URL = "findBLById.do";

	private ImageView prodImg;// 网店图片
	private TextView storename, username, ctime, prodname, price, good, bads,
			comment, rebatelink;// 网店名字
	private WebView webview;
	/**
	 * Item id from the intent: sent as baoliaoid in the detail query and as blid when voting, and
	 * appended to the page URL.
	 */
	private String id;

	private View progressbar_loading;// 等待界面
	private View neterrorView;// 网络异常界面
	private View centerRefresh;// 网络异常时的刷新按钮

	private ZkblResponse zkblResponse;
	/**
	 * Set only after a successful detail response, so it is null until then; the rebate link click
	 * checks for that.
	 */
	private ZkblDetail zkblDetail;

	private String total_url;

	private RequestQueue mQueue;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_item_detail);

		id = getIntent().getStringExtra("id");

		// The queue belongs to this activity and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(context);
		requestParams = new HashMap<String, Object>();
		requestParams.put("baoliaoid", id);
		requestParams.put("attr", 2);
		requestParams.put("opsys", "apk");
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("convertUrlFlag", 1);

		// Built once here, so later retries reuse it; goodOrBad clearing requestParams does not
		// change the detail query.
		total_url = CommonUtil.getGetUrl(DETAIL_URL, requestParams);

		prodImg = (ImageView) findViewById(R.id.prodImg);
		storename = (TextView) findViewById(R.id.storename);
		username = (TextView) findViewById(R.id.username);
		ctime = (TextView) findViewById(R.id.ctime);
		prodname = (TextView) findViewById(R.id.prodname);
		price = (TextView) findViewById(R.id.price);
		good = (TextView) findViewById(R.id.good);
		bads = (TextView) findViewById(R.id.bads);
		comment = (TextView) findViewById(R.id.comment);
		rebatelink = (TextView) findViewById(R.id.rebatelink);

		webview = (WebView) findViewById(R.id.webview);

		// 网络加载提示
		progressbar_loading = findViewById(R.id.progressbar_loading);
		neterrorView = findViewById(R.id.neterror);
		// 设置网络异常界面的刷新按钮点击事件监听器
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// A zero from isNetworkAvailable is treated as no network; then only a toast is shown and
		// no request is sent.
		if (CommonUtil.isNetworkAvailable(this) != 0) {
			// 隐藏网络异常界面
			neterrorView.setVisibility(View.GONE);
			setListener();

			int drawables[] = { R.drawable.laud, R.drawable.nolaud,
					R.drawable.zkbl_detail_comment };
			TextView textViews[] = { good, bads, comment };
			for (int i = 0; i < drawables.length; i++) {
				Drawable laud = getResources().getDrawable(drawables[i]);
				// Bounds left 25dp, top 0, right 43dp, bottom 17dp give an 18dp by 17dp icon
				// placed 25dp in from the left of its slot.
				laud.setBounds(CommonUtil.dip2px(context, 25),
						CommonUtil.dip2px(context, 0),
						CommonUtil.dip2px(context, 43),
						CommonUtil.dip2px(context, 17));
				// Leaves a 4dp gap between the icon and the count text.
				textViews[i].setCompoundDrawablePadding(CommonUtil
						.dip2px(this, 4));
				// The icon goes on the left only; setCompoundDrawables uses the bounds set above
				// rather than the drawable's intrinsic size.
				textViews[i].setCompoundDrawables(laud, null, null, null);
			}

			CommonUtil.initWebView(webview);
			webview.getSettings().setSupportZoom(false);
			// With this client every link tap inside the page is sent to WebViewActivity.
			webview.setWebViewClient(new ShopWebViewClient());

			getDataFromServer();
		} else {
			T.showShortNetError(this);
		}
	}

	private void setListener() {
		good.setOnClickListener(this);
		bads.setOnClickListener(this);
		comment.setOnClickListener(this);
		rebatelink.setOnClickListener(this);
	}

	private void getDataFromServer() {
		StringRequest stringRequest = new StringRequest(total_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);

						zkblResponse = GsonTools.changeGsonToBean(response,
								ZkblResponse.class);
						// Only the first entry of BaoLiaoDetail is shown.
						zkblDetail = zkblResponse.BaoLiaoDetail.get(0);
						fitData();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the error view appears; its refresh button runs initData
						// again.
						CommonUtil.hideView(progressbar_loading);
						neterrorView.setVisibility(View.VISIBLE);
						T.showShortNetError(context);
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatch threads once the activity is destroyed.
		mQueue.stop();
		super.onDestroy();
	}

	// 实现网络图片的异步加载
	private void fitData() {
		// Needs zkblDetail from onResponse; every text comes straight from its fields.
		ImageUtil.myDefaultImageLoader(zkblDetail.picture, prodImg);
		storename.setText(zkblDetail.ustorename);
		username.setText("推荐人：" + zkblDetail.username);
		ctime.setText(zkblDetail.approvetime);
		prodname.setText(zkblDetail.uprodname);

		// The price gets a 元 suffix and the whole string is sized 20 dip (true means dip units):
		// "99" becomes "99元", spanned from 0 to 3.
		SpannableString ss = new SpannableString(zkblDetail.uprodprice + "元");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		price.setText(ss);
		good.setText(zkblDetail.good);
		bads.setText(zkblDetail.bads);
		comment.setText(zkblDetail.comments);
		// The page URL is the constant with the id appended directly.
		webview.loadUrl(ConstanValue.BAOLIAO_DETAIL_URL + id);
		CommonUtil.hideView(progressbar_loading);
	}

	public void share(View v) {
	}

	public void collect(View v) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			// 刷新数据
			if (CommonUtil.isNetworkAvailable(context) == 0) {
				T.showShortNetError(context);
			} else {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				initData();
			}
			break;
		case R.id.good:
			goodOrBad("good");
			break;
		case R.id.bads:
			goodOrBad("bad");
			break;
		case R.id.rebatelink:
			// Before the detail has loaded, or when it has no product link, the tap only shows the
			// network error toast.
			if (zkblDetail != null && zkblDetail.uprodlink != null) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", zkblDetail.uprodlink);
				startActivity(intent);
			} else {
				T.showShortNetError(this);
			}
			break;
		}
	}

	private void goodOrBad(final String vote) {
		// The map is shared with initView; it is cleared so this request carries only blid, uid
		// and tp.
		requestParams.clear();
		requestParams.put("blid", id);
		requestParams.put("uid", AppApplication.uid);
		if ("good".equals(vote)) {
			// tp is 1 for good and 2 for bad; any other vote string sends no tp.
			requestParams.put("tp", 1);
		} else if ("bad".equals(vote)) {
			requestParams.put("tp", 2);
		}
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				"saveUdpNew.do", requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					// "s" means the vote was stored: the shown count is parsed and raised by one,
					// e.g. 7 becomes 8. "y" means a vote already exists; any other result is
					// ignored.
					if (result.equals("s")) {
						if ("good".equals(vote)) {
							good.setText(Integer.parseInt(good.getText()
									.toString()) + 1 + "");
						} else if ("bad".equals(vote)) {
							bads.setText(Integer.parseInt(bads.getText()
									.toString()) + 1 + "");
						}

					} else if (result.equals("y")) {
						T.showShort(context, "您已点赞，请不要重复点赞");
					}
				} catch (JSONException e) {
					// A body without a "result" string lands here and shows the network error
					// toast.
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
		mQueue.add(stringRequest);

	}

	/**
	 * Only shouldOverrideUrlLoading acts; the other callbacks are empty overrides.
	 */
	class ShopWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(ZkblItemDetailActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			// Returning true stops the WebView from loading the URL itself; it opens in
			// WebViewActivity instead.
			return true;
		}

	}
}
