/*
 * Shows the brand products found for a search keyword in a multi-column list, fetching pages by
 * POST and parsing the JSON reply with Gson into BrandSearchResultResponse. initView binds the
 * views, and initData reads the keyword from the intent and checks the first sort tab; that tab's
 * change listener sends the first refresh. The sort tabs, the price button and pull-to-refresh all
 * call getDataFromServer(true), while load-more calls getDataFromServer(false). brandList,
 * currentPage and totalpage are changed only inside the success callback. Each request is preceded
 * by a network check that either shows the error view or puts the previous sort choice back.
 */
package com.syvovia.myweb.activity.brand;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.BrandSearchResultAdapter2;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * 品牌商品的搜索结果
 */
public class BrandSearchResultActivity extends BaseActivity implements OnClickListener, IXListViewRefreshListener, IXListViewLoadMore {

	private EditText search;
	private BrandSearchResultAdapter2 adapter;
	private XMultiColumnListView listView;
	private View toTopImg;
	private List<BrandProd> brandList = new ArrayList<BrandProd>();
	private String searchContent;// 搜索关键字
	private int totalpage = 1;// 总的页数
	private int currentPage = 1;// 当前页数
	/**
	 * Sort code sent to the server: "" for the first tab, "1" and "2" for the second and third,
	 * and "3" or "4" for the two directions of the price button; lastSort keeps the last code that
	 * was sent.
	 */
	private String sort = "";
	private String lastSort = "";// 前一个单击的按钮编号
	private RadioGroup rg;// 排序
	private TextView prodNums, priceBtn;
	private int redColor, grayColor;
	private TextView emptyTip;
	private ProgressBar progressbar_loading;
	private View contentView;
	private View neterror;// 网络异常页面
	// 重新加载按钮
	private View centerRefresh;
	private View rb4, up4, down4;

	@Override
	protected void initView() {
		contentView = inflater.inflate(R.layout.activity_brand_search_result, null);
		setContentView(contentView);
		requestParams = new HashMap<String, String>();
		redColor = Color.parseColor("#ff4400");
		grayColor = Color.parseColor("#666666");
		brandList = new ArrayList<BrandProd>();
		listView = (XMultiColumnListView) findViewById(R.id.listView);// 内容
		// 顶部搜索
		search = (EditText) findViewById(R.id.search);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.store_search);
		leftDrawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(leftDrawable, null, null, null);
		toTopImg = findViewById(R.id.toTopImg);
		rg = (RadioGroup) findViewById(R.id.rg);
		prodNums = (TextView) findViewById(R.id.prodNums);
		emptyTip = (TextView) findViewById(R.id.emptyTip);
		priceBtn = (TextView) findViewById(R.id.priceBtn);
		rb4 = findViewById(R.id.rb4);
		up4 = findViewById(R.id.up4);
		down4 = findViewById(R.id.down4);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		neterror = findViewById(R.id.neterror);
		centerRefresh = neterror.findViewById(R.id.centerRefresh);
	}

	@Override
	protected void initData() {
		// Since the field cannot take focus, a tap reaches onClick, which closes this screen
		// instead of letting the user edit the text.
		search.setFocusable(false);
		searchContent = getIntent().getStringExtra("searchContent");
		// 顶部的搜索
		search.setText(searchContent);
		setListener();
		if (!CommonUtil.isNetworkAvailable(context)) {
			CommonUtil.hideView(progressbar_loading);
			neterror.setVisibility(View.VISIBLE);
			return;
		}
		// Checking the first tab fires the RadioGroup listener, and that listener sends the
		// initial refresh request.
		RadioButton rb = (RadioButton) rg.getChildAt(0);
		rb.setChecked(true);
	}

	private void getDataFromServer(final boolean isRefresh) {
		if (isRefresh) {
			// Turns load-more back on, because onLoadMore turns it off once the last page is
			// reached.
			listView.setPullLoadEnable(this);
		}
		StringRequest stringRequest = new StringRequest(Method.POST, CommonUtil.getPostUrl("findSuperBrandProdByKw.do"), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				BrandSearchResultResponse result = GsonTools.changeGsonToBean(response, BrandSearchResultResponse.class);
				if ("success".equals(result.result)) {
					List<BrandProd> prods = result.prods;
					if (isRefresh) {
						int stepSize = result.stepSize;
						int totalSize = result.totalSize;
						// Page count is the ceiling of totalSize / stepSize with a minimum of one.
						// For example, 45 items with a step of 20 gives nums 2 and a remainder of
						// 5, so 3 pages; 10 items gives nums 0, so 1 page.
						int nums = totalSize / stepSize;
						if (nums < 1) {
							totalpage = 1;
						} else if (totalSize % stepSize != 0) {
							totalpage = nums + 1;
						} else {
							totalpage = nums;
						}
						currentPage = 1;
						// The list is emptied and redrawn before new items arrive, so an empty
						// result leaves a blank list with the tip shown.
						brandList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (prods != null) {
							if (prods.size() <= 0) {
								prodNums.setText(result.totalSize + "个商品");
								emptyTip.setVisibility(View.VISIBLE);
							} else {
								brandList.addAll(prods);
								prodNums.setText(result.totalSize + "个商品");
								if (adapter != null) {
									adapter = null;
								}
								// Each non-empty refresh builds a new adapter over the same
								// brandList instance.
								adapter = new BrandSearchResultAdapter2(context, brandList);
								listView.setAdapter(adapter);
								CommonUtil.hideView(emptyTip);
							}
						}
					} else {
						if (prods != null) {
							brandList.addAll(prods);
						}
						adapter.notifyDataSetChanged();
						// currentPage moves forward only after a successful page, so a failed
						// load-more asks for the same page again.
						currentPage++;
					}
					CommonUtil.hideView(neterror);
				} else {
					T.showShort(context, result.msg);
				}
				stopRefreshAndLoadMore();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A timeout is recognised only by the text of the error's toString.
				if (error.toString().contains("Timeout")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
				CommonUtil.hideView(progressbar_loading);
				stopRefreshAndLoadMore();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("kw", searchContent);
				params.put("sort", sort);
				params.put("uid", AppApplication.uid);
				// A refresh always asks for page 1. Load-more asks for the page after currentPage,
				// so with currentPage 2 it asks for page 3, and the response then sets currentPage
				// to 3.
				params.put("page", isRefresh ? "1" : (currentPage + 1) + "");
				params.putAll(CommonUtil.commonMapParams(context));
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Gson fills these fields by their names from the JSON reply.
	 */
	private class BrandSearchResultResponse {
		private String result;
		private String msg;
		private List<BrandProd> prods;
		private int totalSize, stepSize;
	}

	/**
	 * 停止刷新和加载数据
	 */
	private void stopRefreshAndLoadMore() {
		// Both the refresh and the load-more indicators are stopped, because the callbacks do not
		// track which gesture started the request.
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
		CommonUtil.hideView(progressbar_loading);
	}

	private void setListener() {
		search.setOnClickListener(this);
		centerRefresh.setOnClickListener(this);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		toTopImg.setOnClickListener(this);
		rb4.setOnClickListener(this);
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true while the error page is visible consumes touches, so the list
				// cannot be scrolled or pulled.
				if (neterror.isShown()) {
					return true;
				}
				return false;
			}
		});
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 其他id（如清除选中时的-1）原样作为子项位置
				int position = checkedId;
				switch (checkedId) {
				case R.id.rb1:
					position = 0;
					break;
				case R.id.rb2:
					position = 1;
					break;
				case R.id.rb3:
					position = 2;
					break;
				}
				// After rg.clearCheck the id is -1, getChildAt returns null, and the listener does
				// nothing.
				RadioButton rb = (RadioButton) rg.getChildAt(position);
				if (rb != null && (rb == null || rb.isChecked())) {
					progressbar_loading.setVisibility(View.VISIBLE);
					if (!CommonUtil.isNetworkAvailable(context)) {
						if (!neterror.isShown()) {
							T.showShortNetError(context);
						}
						CommonUtil.hideView(progressbar_loading);
						// When offline, the previous choice is restored: a price sort only resets
						// the arrows, while "", "1" or "2" re-checks that tab by position, and
						// then the new tab is unchecked.
						if (lastSort.equals("3") || lastSort.equals("4")) {
							up4.setBackgroundResource(R.drawable.w1);
							down4.setBackgroundResource(R.drawable.w2);
						} else {
							((RadioButton) rg.getChildAt("".equals(lastSort) ? 0 : Integer.parseInt(lastSort))).setChecked(true);
						}
						rb.setChecked(false);
						return;
					}

					// rb1 gives "", rb2 gives "1" and rb3 gives "2".
					sort = position != 0 ? position + "" : "";
					lastSort = sort;
					// Picking a tab clears the price button's arrows and red text.
					up4.setBackgroundResource(R.drawable.w1);
					down4.setBackgroundResource(R.drawable.w2);
					priceBtn.setTextColor(grayColor);
					getDataFromServer(true);
				}
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			this.finish();
			break;
		case R.id.rb4:
			progressbar_loading.setVisibility(View.VISIBLE);
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				CommonUtil.hideView(progressbar_loading);
				return;
			}

			// Price sorting toggles between two states. From a tab or at start it goes to "3" and
			// unchecks the tabs; from "3" it goes to "4"; from "4" it goes back to "3".
			if (lastSort.equals("") || lastSort.equals("1") || lastSort.equals("2")) {
				down4.setBackgroundResource(R.drawable.w4);
				sort = "3";
				// The clearCheck callback gets -1, which does nothing, so only the request below
				// is sent.
				rg.clearCheck();
			} else if (lastSort.equals("3")) {
				up4.setBackgroundResource(R.drawable.w3);
				down4.setBackgroundResource(R.drawable.w2);
				sort = "4";
			} else {
				up4.setBackgroundResource(R.drawable.w1);
				down4.setBackgroundResource(R.drawable.w4);
				sort = "3";
			}
			priceBtn.setTextColor(redColor);
			lastSort = sort;
			getDataFromServer(true);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		case R.id.centerRefresh:// 重新加载
			progressbar_loading.setVisibility(View.VISIBLE);
			if (!CommonUtil.isNetworkAvailable(context)) {
				CommonUtil.hideView(progressbar_loading);
				return;
			}
			RadioButton rb = (RadioButton) rg.getChildAt(0);
			// This reloads only if the first tab was not already checked, for example after
			// initData stopped early while offline, because the listener fires only on a change.
			rb.setChecked(true);
			break;
		default:
			break;
		}
	}


	

	private void smoothToPosition(int position) {
		if (toTopImg.getVisibility() == View.VISIBLE) {
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		// Setting the same adapter again before setSelection makes the list jump to the position
		// without animation.
		listView.setAdapter(adapter);
		listView.setSelection(position);
	}

	@Override
	public void onRefresh() {
		progressbar_loading.setVisibility(View.VISIBLE);
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			stopRefreshAndLoadMore();
			// The refresh indicator is stopped a second time after one second, on top of the
			// immediate stop.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh(CommonUtil.formatDate());
				}
			}, 1000);
			return;
		}
		getDataFromServer(true);
	}

	@Override
	public void onLoadMore() {
		progressbar_loading.setVisibility(View.VISIBLE);
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			stopRefreshAndLoadMore();
			CommonUtil.hideView(progressbar_loading);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
			return;
		}
		// On the last page, load-more is turned off until the next refresh, and the "no more data"
		// message appears after one second.
		if (currentPage >= totalpage) {
			listView.disablePullLoad();
			CommonUtil.hideView(progressbar_loading);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopLoadMore();
					T.showShort(context, "没有数据了");
				}
			}, 1000);
			return;
		}
		getDataFromServer(false);
	}

}
