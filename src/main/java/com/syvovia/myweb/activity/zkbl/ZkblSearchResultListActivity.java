/*
 * Shows a paged, two-column list of products matching the search keyword passed in the launching
 * intent, loaded from the server with Volley. initView builds the request parameters and finds the
 * views. initData then, if the network is up, wires the list listeners and fetches page one.
 * Pull-to-refresh and load-more both go through getDataFromServer, whose response handler updates
 * currentPage and totalpage and appends results into prods through fitProdData. onTouch and
 * onScroll share lastY and firstVisibleItem to show or hide the back-to-top icon.
 */
package com.syvovia.myweb.activity.zkbl;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.ZkblListViewAdapter;
import com.syvovia.myweb.model.ZkblProd;
import com.syvovia.myweb.model.ZkblResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * 爆料商品列表
 */
public class ZkblSearchResultListActivity extends BaseActivity implements
		View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore,
		PLA_AbsListView.OnScrollListener, View.OnTouchListener, PLA_AdapterView.OnItemClickListener {

	/**
	 * Relative endpoint; CommonUtil.getGetUrl joins it with requestParams to build each GET URL.
	 */
	private static String ZKBL_SEARCH_PROD_URL = "findBaoLiaoXSDList.do";

	private XMultiColumnListView listView;
	private List<ZkblProd> prods;

	private View neterrorView;
	private TextView search;

	private View no_result;

	private ZkblResponse zkblResponse;

	/**
	 * currentPage is the last page loaded. Load-more stops once it reaches totalpage, which is
	 * recomputed only when a refresh response arrives.
	 */
	private int totalpage = 1;
	private int currentPage = 1;

	/** 列表滑过3条后显示的返回顶部图标 */
	private View toTopImg;

	/** 网络错误时的刷新按钮 **/
	private View centerRefresh;

	private ProgressBar progressbar_loading;

	private String key;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_search_result);
		key = getIntent().getStringExtra("key");
		// Every request reuses these parameters; later only page and uid are rewritten. stepSize
		// 20 must match the divisor 20 used for the page count in the response handler.
		requestParams = new HashMap<>();
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("attr", 1);
		requestParams.put("stepSize", 20);
		requestParams.put("page", 1);
		try {
			// If encoding throws, keyword is never put, so the request goes out without it.
			requestParams.put("keyword", URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		search = (TextView) findViewById(R.id.search);
		search.setText(key);
		Drawable left = getResources().getDrawable(R.drawable.store_search);
		// Left and top 0, right and bottom 18dp, which gives an 18dp square icon.
		// setCompoundDrawables draws nothing unless the bounds are set by hand like this.
		left.setBounds(0, CommonUtil.dip2px(context, 0),
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(left, null, null, null);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		// Interim listener that swallows list touches while the network error view is shown.
		// initData replaces it with this activity's onTouch.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (neterrorView.isShown()) {
					return true;
				}
				return false;
			}
		});
		no_result = findViewById(R.id.no_result);
	}

	@Override
	protected void initData() {
		// When offline it returns before any listener is wired, and the centerRefresh button can
		// call this method again later.
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		toTopImg.setOnClickListener(this);
		// Fresh list that fitProdData appends each page into.
		prods = new ArrayList<ZkblProd>();
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		getDataFromServer(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			// Shows the bar at once on retry; the response or error handler hides it.
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Offline refresh: the pull header is closed after 1s and labelled with the current time.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			if (progressbar_loading.getVisibility() == View.VISIBLE) {
				progressbar_loading.setVisibility(View.GONE);
			}
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.stopRefresh(CommonUtil.formatDate());
				}
			}, 1000);
			return;
		}
		// Re-reads uid, since it may have changed after initView stored it.
		requestParams.put("uid", AppApplication.uid);
		getDataFromServer(true);
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
			return;
		}
		// Example: totalSize 45 gives totalpage 3. After pages 1 to 3 are loaded, currentPage 3 >=
		// 3, so pull-load is disabled and a toast appears after 1s.
		if (currentPage >= totalpage) {
			listView.disablePullLoad();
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

	private void getDataFromServer(final boolean refresh) {
		// Re-enables pull-load on every fetch, which undoes disablePullLoad once a refresh may
		// have brought more pages.
		listView.setPullLoadEnable(this);
		if (refresh) {// 刷新的需要显示进度条
			progressbar_loading.setVisibility(View.VISIBLE);
			requestParams.put("page", 1);
		} else {
			// Asks for the next page. currentPage moves forward only when the response arrives, so
			// a failed load-more retries the same page.
			requestParams.put("page", currentPage + 1);
		}

		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl(ZKBL_SEARCH_PROD_URL, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						zkblResponse = GsonTools.changeGsonToBean(response,
								ZkblResponse.class);

						// A refresh resets paging and empties prods before fitProdData appends
						// page one.
						if (refresh) {
							currentPage = 1;
							prods.clear();
							// Page count is totalSize / 20 rounded up, with a minimum of 1. Totals
							// 0 to 19 give 1, 40 gives 2, and 41 gives 3.
							if (zkblResponse.totalSize / 20 < 1) {
								totalpage = 1;
							} else {
								totalpage = zkblResponse.totalSize % 20 == 0 ? zkblResponse.totalSize / 20
										: zkblResponse.totalSize / 20 + 1;
							}
						} else {
							currentPage = currentPage + 1;
						}
						// A null mlist shows the no-result view on refresh and hides it on
						// load-more.
						fitProdData(refresh);
						// Closes both the header and the footer, whichever of them started the
						// request.
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						T.showShortNetError(context);
						stopRefreshAndLoadMore();
					}
				});
		mQueue.add(request);
	}

	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	private float lastY;
	private float curY;
	private int firstVisibleItem;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true while the loading bar is visible blocks list scrolling until the request
		// ends.
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();
			// Raw Y grows as the finger moves down, which drags content back toward the top. The
			// icon appears only when at least 3 items have scrolled past, and moving the finger up
			// hides it.
			if (firstVisibleItem >= 3 && curY - lastY > 0) {
				toTopImg.setVisibility(View.VISIBLE);
			} else if (curY - lastY < 0) {// 向下滑动
				toTopImg.setVisibility(View.GONE);
			}
			// Storing each move lets the direction follow the latest step, not the whole drag.
			lastY = curY;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning false leaves the gesture to the list itself.
		return false;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onTouch, which decides from it whether the icon may show.
		this.firstVisibleItem = firstVisibleItem;
		if (firstVisibleItem < 3) {
			toTopImg.setVisibility(View.GONE);
		}
	}

	private void smoothToPosition(int position) {
		if (toTopImg.getVisibility() == View.VISIBLE) {
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		listView.smoothScrollToPosition(position);
	}

	// 适配数据
	private void fitProdData(boolean showNoResult) {
		// Only a null mlist counts as no result. Any list, even an empty one, hides the view.
		if (zkblResponse.mlist == null) {
			if (showNoResult) {
				no_result.setVisibility(View.VISIBLE);
			} else {
				CommonUtil.hideView(no_result);
			}
		} else {
			CommonUtil.hideView(no_result);
			prods.addAll(zkblResponse.mlist);
		}

		// The adapter is created on the first response and holds prods itself, so later pages only
		// need notifyDataSetChanged.
		if (listViewAdapter == null) {
			listViewAdapter = new ZkblListViewAdapter(this, prods);
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stays null until fitProdData runs for the first time.
	 */
	private ZkblListViewAdapter listViewAdapter;

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view,
			int position, long id) {

	}
}
