/*
 * Shows one product's detail page, loaded from the server by the id in the launching intent, and
 * sends a buy click either to an in-app web page or to a second request whose numeric reply is
 * handed to BcUtil. initView builds the request parameters, finds the views and wires the
 * listeners. initData styles the fixed views and starts the first load. A successful reply stores
 * the first product in prod, which fitData renders and toTarget later reads. A collapsible rule
 * area records its full height on first layout and then switches between that height and a third
 * of it.
 */
package com.syvovia.myweb.activity.freebuy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.ListViewForScrollView;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.HashMap;
import java.util.List;

public class FreeBuyDetailActivity2 extends BaseActivity {
	private ScrollView scrollview;
	private ImageView picture;
	private TextView prodname;
	private TextView share;

	private TextView nprice;
	private TextView mprice;
	private ImageView howToUse;

	private View ll_brand;
	private ListViewForScrollView brandLv;
	private ListViewForScrollView friendLv;
	private TextView issale;
	private TextView tosee;
	private TextView buy;

	private TextView desc;
	private TextView noFriendTip;
	private TextView desc1;
	private TextView desc2;
	private TextView foldBtn;
	private TextView fan;

	private PopupWindow toSeePopupWindow;
	private RequestQueue requestQueue;

	private SimpleDialog dialog;
	private View progressbar_loading;
	private View errorview;
	private ImageView topRefresh;
	private View centerRefresh;

	private View rl_rule;// 规则
	private View ll_rule;
	private LinearLayout.LayoutParams rule_lp;
	/**
	 * Stays true until the first global layout pass has captured ll_rule_height.
	 */
	private boolean firstLayout = true;
	/**
	 * Full height of the rule area, measured once. It stays 0 until that pass, so a fold before it
	 * would set the height to 0.
	 */
	private int ll_rule_height;
	/**
	 * Starts true because the rule area is first laid out at full height; only the fold listener
	 * changes it.
	 */
	private boolean ruleTotalShow = true;// 规则是否显示完全

	/**
	 * Built once in initView and reused by every detail request, including refreshes.
	 */
	private HashMap<String, Object> params;
	/**
	 * Null until a successful reply holds at least one product; toTarget checks this.
	 */
	private BrandProd prod;

	/**
	 * Only the two refresh ids and buy have work here; share and tosee are registered too but
	 * reach the default branch.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.topRefresh:
			case R.id.centerRefresh:
				// Every outcome of getDataFromServer hides this spinner again.
				progressbar_loading.setVisibility(View.VISIBLE);
				// true makes a success scroll to the top and show a completion toast, and makes a
				// failure show the refresh-specific message.
				getDataFromServer(true);
				break;
			case R.id.buy:
				toTarget();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_freebuy_detail2);
		params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("opsys", "apk");
		// The uid is copied when the map is built, so later refreshes keep sending this value.
		params.put("uid", AppApplication.uid);
		// This queue is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(context);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		picture = (ImageView) findViewById(R.id.picture);
		prodname = (TextView) findViewById(R.id.prodname);
		share = (TextView) findViewById(R.id.share);

		nprice = (TextView) findViewById(R.id.nprice);
		mprice = (TextView) findViewById(R.id.mprice);
		tosee = (TextView) findViewById(R.id.tosee);
		share = (TextView) findViewById(R.id.share);
		buy = (TextView) findViewById(R.id.buy);

		// 折扣描述及分享规则文字
		desc = (TextView) findViewById(R.id.desc);
		noFriendTip = (TextView) findViewById(R.id.noFriendTip);
		desc1 = (TextView) findViewById(R.id.desc1);
		desc2 = (TextView) findViewById(R.id.desc2);
		foldBtn = (TextView) findViewById(R.id.foldBtn);// 折叠点击加事件
		// 支付红色背景色
		fan = (TextView) findViewById(R.id.fan);

		progressbar_loading = findViewById(R.id.progressbar_loading);
		errorview = findViewById(R.id.errorview);
		topRefresh = (ImageView) findViewById(R.id.topRefresh);
		// 规则查看
		howToUse = (ImageView) findViewById(R.id.howToUse);// 步骤图
		ll_rule = findViewById(R.id.ll_rule);
		rl_rule = findViewById(R.id.rl_rule);

		centerRefresh = findViewById(R.id.centerRefresh);

		// The cast requires ll_rule to sit in a LinearLayout. The fold listener changes this same
		// params object and sets it back on the view.
		rule_lp = (LinearLayout.LayoutParams) ll_rule.getLayoutParams();

		dialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// Confirm only dismisses the dialog; getUnionId reuses it with different messages.
				dialog.dismissDialog();
			}
		});

		setListener();
		initToSeePopwin();
	}

	/**
	 * 初始化查看弹窗
	 */
	private void initToSeePopwin() {
		View img = new View(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		img.setLayoutParams(lp);
		// The popup is half the screen width and wraps its content height; no content view is set
		// here.
		toSeePopupWindow = new PopupWindow(ScreenUtils.getScreenWidth(context) / 2,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		CommonUtil.initPopwindow(toSeePopupWindow);
	}

	private void setListener() {
		buy.setOnClickListener(noDoubleClickListener);
		share.setOnClickListener(noDoubleClickListener);
		tosee.setOnClickListener(noDoubleClickListener);
		topRefresh.setOnClickListener(noDoubleClickListener);
		centerRefresh.setOnClickListener(noDoubleClickListener);

		// 显示隐藏文案、展开、收缩
		foldBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Integer division, for example a full height of 900 px folds to 300 px.
				if (ruleTotalShow) {
					// 收缩
					rule_lp.height = ll_rule_height / 3;
					ruleTotalShow = false;
					foldBtn.setText("点击展开");
				} else {
					rule_lp.height = ll_rule_height;
					ruleTotalShow = true;
					foldBtn.setText("点击收缩");
				}
				// Setting the params again requests a relayout, so the new height takes effect.
				ll_rule.setLayoutParams(rule_lp);
			}
		});

		// The listener stays registered and runs on every layout. The flag limits the capture to
		// the first pass, so later folded heights never overwrite the full height.
		ll_rule.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (firstLayout) {
							// 第一次布局的时候获取规则区域完整高度
							ll_rule_height = ll_rule.getHeight();
							firstLayout = false;
						}
					}
				});
	}

	private void getDataFromServer(final boolean refresh) {

		// A result of 0 means no network. The spinner is hidden and a toast shown, but the error
		// view is left as it is.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			CommonUtil.hideView(progressbar_loading);
			T.showShortNetError(context);
		} else {
			StringRequest stringRequest = new StringRequest(
					CommonUtil.getGetUrl("getZeroShopDetail.do", params),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Gson fills DetailResponse's private result and prod fields from the
							// JSON keys of the same names.
							DetailResponse detailResponse = GsonTools
									.changeGsonToBean(response,
											DetailResponse.class);
							if ("success".equals(detailResponse.result)) {
								// A success with no product is handled like a failure, which shows
								// the error view.
								if (detailResponse.prod == null || detailResponse.prod.isEmpty()) {
									errorview.setVisibility(View.VISIBLE);
									CommonUtil.hideView(progressbar_loading);
									return;
								}
								// Only the first product in the list is used.
								prod = detailResponse.prod.get(0);
								fitData();
								if (refresh) {
									scrollview.scrollTo(0, 0);
									T.showShort(context, "刷新完成");
								}
								CommonUtil.hideView(errorview);
							} else {
								// A non-success result string is shown to the user as is.
								if (detailResponse.result != null) {
									T.showShort(context,
											detailResponse.result);
								}
								errorview.setVisibility(View.VISIBLE);
							}
							CommonUtil.hideView(progressbar_loading);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (refresh) {
								T.showShort(context, "刷新失败");
							} else {
								T.showShort(context, "获取数据失败，请稍候再试");
							}
							CommonUtil.hideView(progressbar_loading);
							// The error view holds centerRefresh, which retries through the click
							// listener.
							errorview.setVisibility(View.VISIBLE);
						}
					});
			requestQueue.add(stringRequest);
		}
	}

	@Override
	protected void initData() {
		GradientDrawable gd = new GradientDrawable();
		// The corner radius and stroke width are given in dp and converted to pixels.
		gd.setCornerRadius(CommonUtil.dip2px(this, 5));// 圆角幅度
		gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#999999"));
		tosee.setBackgroundDrawable(gd);

		String shareStr = "立即分享\n获取抢购资格";
		SpannableString shareSpannableString = new SpannableString(shareStr);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(10, true);// sp
		// Indexes 0 to 3 are the first four characters and index 4 is the newline, so the smaller
		// size covers only the second line.
		shareSpannableString.setSpan(span, 5, shareStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		share.setText(shareSpannableString);

		// 设置流程指示图高度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) howToUse
				.getLayoutParams();
		// 图片高：宽=271:1500
		lp.height = ScreenUtils.getScreenWidth(this) * 271 / 1500;
		// Multiplying before dividing keeps precision. For example, a 1080 px wide screen gives
		// 1080 * 271 / 1500 = 195 px.
		howToUse.setLayoutParams(lp);

		// 支付红色背景色：
		GradientDrawable gd2 = new GradientDrawable();

		gd2.setCornerRadius(CommonUtil.dip2px(this, 2));
		gd2.setColor(Color.parseColor("#FE7320"));
		fan.setBackgroundDrawable(gd2);

		// The first load is not a refresh, so a failure shows the general message and no
		// completion toast appears.
		getDataFromServer(false);
	}

	/**
	 * 数据填充
	 */
	private void fitData() {
		// 填充数据
		ImageUtil.myDefaultImageLoader(prod.picture, picture);
		prodname.setText(prod.prodname);

		ImageUtil.myDefaultImageLoader(ConstanValue.FREEBUY_PROCESS_IMG,
				howToUse);

		// In s, indexes 0 and 1 are the two leading characters, 2 is the space and 3 is the
		// currency sign.
		String s = "支付 ￥" + prod.nprice;
		SpannableString npriceStr = new SpannableString(s);
		AbsoluteSizeSpan spnprice = new AbsoluteSizeSpan(13, true);// sp
		// Only the currency sign at index 3 gets the 13 size; from index 4 to the end the price is
		// bold.
		npriceStr.setSpan(spnprice, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		npriceStr.setSpan(styleSpan, 4, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nprice.setText(npriceStr);

		SpannableString mpriceStr = new SpannableString("￥" + prod.mprice);
		AbsoluteSizeSpan spmprice = new AbsoluteSizeSpan(13, true);// sp
		// The currency sign is at index 0, so only it gets the smaller size.
		mpriceStr.setSpan(spmprice, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mprice.setText(mpriceStr);

		// The three descriptions are set only when desflag is 1; otherwise the views keep their
		// layout text.
		if (prod.desflag == 1) {
			desc.setText(prod.desc);
			desc1.setText(prod.desc1);
			desc2.setText(prod.desc2);
		}

		// Any issale value other than 1 disables both buy and share.
		if (prod.issale == 1) {
			buy.setEnabled(true);
			share.setEnabled(true);
		} else {
			buy.setEnabled(false);
			share.setEnabled(false);
		}
	}

	/**
	 * 跳转到指定目标页面，判断是否登录、是否淘宝自营
	 */
	private void toTarget() {
		// Guards clicks that arrive before the first successful load.
		if (prod == null) {
			T.showShort(this, "数据异常请稍候再试~");
			return;
		}

		// An isbc of 0 opens the link in a web view, 1 goes through getUnionId, and any other
		// value does nothing.
		if (prod.isbc == 0) {
			// 跳wap
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(
					"url",
					CommonUtil.replaceUidInUrl(prod.link) + "&opsys=apk");

			// When not logged in, the intent is stored in AppApplication.intent instead of being
			// started.
			if (CommonUtil.isNoLogin(this)) {
				AppApplication.intent = intent;
			} else {
				startActivity(intent);
			}
		} else if (prod.isbc == 1) {
			// A user who is not logged in gets no action in this branch.
			if (!CommonUtil.isNoLogin(this)) {
				// 获取taokeUnionId，并传给Native SDK
				getUnionId(prod);
			}
		}
	}

	/**
	 * 获取unionId
	 * 
	 * @param brandProd
	 */
	private void getUnionId(final BrandProd brandProd) {
		// The reply to the product link, with its uid replaced, must be a numeric string.
		StringRequest stringRequest = new StringRequest(
				CommonUtil.replaceUidInUrl(brandProd.link),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A non-numeric reply shows the retry dialog and stops here.
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						if (response == null || response.length() <= 0) {
							T.showShortNetError(context);
							return;
						}
						// itemid must parse as a long before BcUtil opens the detail with the
						// reply.
						if (CommonUtil.isValidLong(brandProd.itemid)) {
							BcUtil.openTaokeDetail(context, response, brandProd);
						} else {
							dialog.setMsg("数据异常，请联系在线客服！").show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, "系统异常,请稍候再试!");
					}
				});
		// This request goes to mQueue, not requestQueue.
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so no more detail requests run after the
		// activity is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * Only Gson fills these fields; nothing in the class assigns them.
	 */
	private class DetailResponse {
		private String result;
		private List<BrandProd> prod;

	}
}
