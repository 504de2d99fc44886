/*
 * Lists search results for the keyword passed as the intent extra "key" in a multi-column list
 * with pull-to-refresh and load more. requestParams is built once in initView, and each request
 * only rewrites its page entry: 1 on refresh, currentPage + 1 on load more. The response callback
 * then updates currentPage and, on refresh, derives totalpage from totalSize at 20 items per page.
 * Results collect in prods, which backs an adapter created on the first response. Touch and scroll
 * callbacks share firstVisibleItem and the last Y position to show or hide a back-to-top button.
 */
package com.syvovia.myweb.activity;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.adapter.ZkblListViewAdapter;
import com.syvovia.myweb.storm.model.ZkblProd;
import com.syvovia.myweb.storm.model.ZkblResponse;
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
 * 爆料搜索 的list--item display
 */
public class ZkblSearchResultListActivity extends BaseActivity implements
		View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore,
		PLA_AbsListView.OnScrollListener, View.OnTouchListener,
		PLA_AdapterView.OnItemClickListener {

	private TextView search;
	private String key;

	private XMultiColumnListView listView;
	private ZkblListViewAdapter listViewAdapter;
	private List<ZkblProd> prods;
	private ZkblResponse zkblResponse;
	/**
	 * Combined with requestParams by CommonUtil.getGetUrl for every page request.
	 */
	private static String ZKBL_SEARCH_PROD_URL = "findBaoLiaoXSDList.do";// 搜索商品的url

	private ProgressBar progressbar_loading;// 等待界面
	private View neterrorView;// 网络异常界面
	private View centerRefresh;// 网络异常时的刷新按钮
	/**
	 * Shown when a refresh returns no mlist.
	 */
	private View no_result;// 查询无结果

	private View toTopImg;

	/**
	 * totalpage is recomputed on each refresh; currentPage is the last page loaded successfully,
	 * and load more stops once it reaches totalpage.
	 */
	private int totalpage = 1;
	private int currentPage = 1;

	private RequestQueue mQueue;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_search_result);
		key = getIntent().getStringExtra("key");

		requestParams = new HashMap<String, Object>();
		requestParams.put("opsys", "apk");
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("uid", AppApplication.uid);// uid
		requestParams.put("attr", 1);// attr
		// Page size 20, which matches the divisor used to compute totalpage.
		requestParams.put("stepSize", 20);// stepSize
		requestParams.put("page", 1);// page
		try {
			// The keyword is URL-encoded as UTF-8 before it goes into the map; if encoding throws,
			// no keyword entry is added.
			requestParams.put("keyword", URLEncoder.encode(key, "utf-8"));// keyword
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		search = (TextView) findViewById(R.id.search);
		search.setText(key);

		Drawable searchicon = getResources().getDrawable(
				R.drawable.store_search);
		searchicon.setBounds(0, CommonUtil.dip2px(context, 0),
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(searchicon, null, null, null);

		// 单组件刷新
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);

		// 滑到顶部悬浮button
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);

		listView = (XMultiColumnListView) findViewById(R.id.listView);

		// While the network error view is visible, touches on the list are swallowed. When
		// initData finds a network, it replaces this listener with the activity's own onTouch.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (neterrorView.isShown()) {// 如果网络异常界面显示了，则拦截listview的touch事件
					return true;
				} else {
					return false;
				}
			}
		});

		no_result = findViewById(R.id.no_result);
	}

	@Override
	protected void initData() {
		if (CommonUtil.isNetworkAvailable(this) != 0) {
			// 隐藏网络异常界面
			neterrorView.setVisibility(View.GONE);
			toTopImg.setOnClickListener(this);

			// Created once and reused when initData runs again after a retry.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(this);
			}
			prods = new ArrayList<ZkblProd>();

			// 瀑布流设置上拉加载更多以及下拉刷新，并设置监听器
			listView.setPullRefreshEnable(this);
			listView.setPullLoadEnable(this);

			listView.setOnScrollListener(this);
			listView.setOnTouchListener(this);
			listView.setOnItemClickListener(this);

			// The first load runs as a refresh, so it requests page 1 and computes totalpage.
			getDataFromServer(true);// 第一次从服务器端请求数据
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			// Also hides the button, then scrolls to index 0.
			smoothToPosition(0);
			break;
		case R.id.centerRefresh:
			// 刷新数据
			if (CommonUtil.isNetworkAvailable(context) == 0) {
				T.showShortNetError(context);
			} else {
				progressbar_loading.setVisibility(View.VISIBLE);
				initData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Without a network the pull indicator is still stopped, one second later, and stamped
		// with the formatted current date.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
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
		} else {
			// uid is put again so the request carries the current AppApplication.uid.
			requestParams.put("uid", AppApplication.uid);// uid
			getDataFromServer(true);// 下拉刷新 true
		}

	}

	@Override
	public void onLoadMore() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.stopLoadMore();
				}
			}, 1000);
		} else {
			// Example: totalSize 45 gives totalpage 3; once currentPage is 3 no request is sent,
			// and "到底了" (bottom reached) appears after one second.
			if (currentPage >= totalpage) {
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.stopLoadMore();
						T.showShort(context, "到底了");
					}
				}, 1000);
			} else {
				getDataFromServer(false);
			}
		}

	}

	private void getDataFromServer(final boolean refresh) {

		if (refresh) {
			progressbar_loading.setVisibility(View.VISIBLE);
			requestParams.put("page", 1);
		} else {
			// currentPage is not changed here; it advances only in onResponse, so a failed load
			// more asks for the same page next time.
			requestParams.put("page", currentPage + 1);
		}

		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				ZKBL_SEARCH_PROD_URL, requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 加载完毕隐藏progressbar
				if (progressbar_loading.getVisibility() == View.VISIBLE) {
					progressbar_loading.setVisibility(View.GONE);
				}

				zkblResponse = GsonTools.changeGsonToBean(response,
						ZkblResponse.class);
				if (refresh) {
					currentPage = 1;
					prods.clear();// 先清空数据
					// 下面首先判断总共的页数,这一步必不可少，第一次刷新就需要把总共页数算出来
					if (zkblResponse.totalSize / 20 < 1) {
						totalpage = 1;
					} else {
						totalpage = zkblResponse.totalSize
								% 20 == 0 ? zkblResponse.totalSize / 20
								: zkblResponse.totalSize / 20 + 1;
					}
				} else {
					currentPage++;
				}

				// Runs after the page counters are updated, then both indicators are stopped.
				fitProdData(refresh);
				stopRefreshAndLoadMore();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载完毕隐藏progressbar
				if (progressbar_loading.getVisibility() == View.VISIBLE) {
					progressbar_loading.setVisibility(View.GONE);
				}
				T.showShortNetError(context);
				// Both indicators are stopped on failure too, so the list does not stay in a
				// loading state.
				stopRefreshAndLoadMore();
			}
		});
		mQueue.add(stringRequest);
	}

	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Raw Y of the previous touch event; each move compares against it and then overwrites it, so
	 * direction is judged per move step.
	 */
	private float lastY;
	private float curY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 在进度条过程中不允许滑动手势监听
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			// While the spinner shows, every touch is consumed, so the list cannot scroll during a
			// load.
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();// 获取移动过程中的坐标
			// A finger moving down (Y rising) while the first visible item index is 3 or more
			// shows the button; moving up hides it.
			if (firstVisibleItem >= 3 && curY - lastY > 0) {
				toTopImg.setVisibility(View.VISIBLE);
			} else if (curY - lastY < 0) {
				toTopImg.setVisibility(View.GONE);
			}
			lastY = curY;
			break;
		default:
			break;
		}

		// 直接由listview自己处理这个事件不做特殊处理
		return false;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	/**
	 * Set by onScroll and read by onTouch to decide whether the back-to-top button may appear.
	 */
	private int firstVisibleItem;

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Near the top (first visible index below 3) the button is hidden whatever the touch
		// direction.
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

	private void fitProdData(boolean refresh) {
		// A missing mlist shows the no-result view only on refresh; on load more
		// CommonUtil.hideView is called on it, and the items already shown stay.
		if (zkblResponse.mlist == null) {
			if (refresh) {
				no_result.setVisibility(View.VISIBLE);
			} else {
				CommonUtil.hideView(no_result);
			}
		} else {
			no_result.setVisibility(View.GONE);
			prods.addAll(zkblResponse.mlist);
		}

		// The adapter is made over prods on the first response and afterwards only notified, since
		// later responses change that same list.
		if (listViewAdapter == null) {
			listViewAdapter = new ZkblListViewAdapter(this, prods);
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
	}

}
