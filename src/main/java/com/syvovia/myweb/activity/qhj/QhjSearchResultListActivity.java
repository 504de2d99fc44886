/*
 * Shows product search results in a multi-column list, paged from the getXtsProdList.do endpoint
 * through a Volley StringRequest. initView turns the intent extras into requestParams. initData,
 * if the network is up, attaches the refresh, load-more, scroll, touch and click listeners, then
 * requests page 1. getDataFromServer is shared by refresh and load-more: it sets the "page"
 * parameter, and on success updates currentPage and totalpage and appends items through
 * fitProdData. Scroll position and finger direction together decide when the back-to-top button
 * shows.
 */
package com.syvovia.myweb.activity.qhj;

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
import com.syvovia.myweb.storm.adapter.QhjListViewAdapter;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.model.QhjResponse;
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

public class QhjSearchResultListActivity extends BaseActivity implements
		View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore,
		PLA_AbsListView.OnScrollListener, View.OnTouchListener, PLA_AdapterView.OnItemClickListener {

	private XMultiColumnListView listView;
	private View no_result;
	private View neterrorView;
	private View centerRefresh;
	private ProgressBar progressbar_loading;
	private View toTopImg;
	/**
	 * Written by onScroll and read by onTouch to decide whether the back-to-top button may appear.
	 */
	private int firstVisibleItem;
	/**
	 * Raw screen Y of the previous and current touch points, compared to get the drag direction.
	 */
	private float lastY = 0;
	private float curY = 0;
	/**
	 * totalpage is replaced only on a refresh response; currentPage is the last page loaded
	 * successfully.
	 */
	private int totalpage = 1;
	private int currentPage = 1;
	private List<Prod> prods;
	private QhjResponse qhjResponse;
	private QhjListViewAdapter listViewAdapter;
	private TextView search;

	private String kw;
	private String pricelow;
	private String pricehigh;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_search_result);

		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("page", 1);// 页数
		requestParams.put("equipnum", CommonUtil.getDeviceId(context));
		// An empty extra leaves the filter out of the request. A missing extra gives null, and
		// "".equals(null) is false, so null would be put into the map.
		pricelow = getIntent().getStringExtra("pricelow");
		if(!"".equals(pricelow)){
			requestParams.put("pricelow", pricelow);
		}
		pricehigh = getIntent().getStringExtra("pricehigh");
		if(!"".equals(pricehigh)){
		requestParams.put("pricehigh", pricehigh);
		}
		requestParams.put("tag", getIntent().getStringExtra("tag"));
		kw = getIntent().getStringExtra("kw");
		if(!"".equals(kw)){
			try {
				// The keyword is URL-encoded as UTF-8 for the request, while the search box shows
				// the raw text.
				requestParams.put("kw", URLEncoder.encode(kw, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		search = (TextView) findViewById(R.id.search);
		search.setText(kw);
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
		drawable.setBounds(0, CommonUtil.dip2px(context, 0),
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(drawable, null, null, null);

		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);

		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);

		toTopImg = findViewById(R.id.toTopImg);
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		// Consumes touches while the network-error view is showing. initData replaces this
		// listener once the network is up.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return neterrorView.isShown();
			}
		});
		no_result = findViewById(R.id.no_result);
	}

	@Override
	protected void initData() {
		/**
		 * 判断网络状态
		 */
		if (CommonUtil.isNetworkAvailable(this)) {
			neterrorView.setVisibility(View.GONE);
			toTopImg.setOnClickListener(this);

			prods = new ArrayList<Prod>();
			listView.setPullRefreshEnable(this);
			listView.setPullLoadEnable(this);
			listView.setOnScrollListener(this);
			listView.setOnTouchListener(this);
			listView.setOnItemClickListener(this);
			getDataFromServer(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			// Shown here so the spinner appears at once; getDataFromServer also shows it for a
			// refresh.
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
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
		} else {
			// uid is read again from AppApplication before each pull-to-refresh.
			requestParams.put("uid", AppApplication.uid);
			getDataFromServer(true);
		}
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
		} else {
			// With totalpage 3 and currentPage 3, load-more is disabled and "no more data" shows
			// after one second instead of a request being sent.
			if (currentPage >= totalpage) {
				listView.disablePullLoad();
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.stopLoadMore();
						T.showShort(context, "没有数据了");
					}
				}, 1000);
			} else {
				getDataFromServer(false);
			}
		}
	}

	private void getDataFromServer(final boolean refresh) {
		// Re-enables load-more, so a refresh after disablePullLoad brings paging back.
		listView.setPullLoadEnable(this);
		if (refresh) {
			progressbar_loading.setVisibility(View.VISIBLE);
			requestParams.put("page", 1);
		} else {
			// currentPage advances only on a successful response. If currentPage is 2, page 3 is
			// requested, and after a failure the next load-more asks for page 3 again.
			requestParams.put("page", currentPage + 1);
		}
		
		// Prints the full request URL to standard output.
		System.out.println(CommonUtil.getGetUrl("getXtsProdList.do", requestParams));
		
		StringRequest stringRequest = new StringRequest(
				CommonUtil.getGetUrl("getXtsProdList.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progressbar_loading.getVisibility() == View.VISIBLE) {
							progressbar_loading.setVisibility(View.GONE);
						}
						qhjResponse = GsonTools.changeGsonToBean(response,
								QhjResponse.class);
					
						// A refresh clears the list, resets to page 1 and takes the new total;
						// load-more keeps the old totalpage.
						if (refresh) {
							currentPage = 1;
							prods.clear();
							totalpage = qhjResponse.totalpage;
						} else {
							currentPage++;
						}

						fitProdData(refresh);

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
		// mQueue is the Volley request queue; it is not declared in this class.
		mQueue.add(stringRequest);
	}

	/**
	 * 停止刷新与加载更多
	 */
	private void stopRefreshAndLoadMore() {
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}

	/**
	 * 加载中时拦截触摸事件；否则根据滑动方向显示或隐藏回到顶部按钮
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true swallows list touches while the loading spinner is up.
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();
			// A downward drag (rising rawY) past the third item shows the button, and an upward
			// drag hides it. For example, rawY 400 to 420 with firstVisibleItem 5 shows it.
			if (firstVisibleItem >= 3 && curY - lastY > 0) {
				toTopImg.setVisibility(View.VISIBLE);
			} else if (curY - lastY < 0) {
				toTopImg.setVisibility(View.GONE);
			}
			lastY = curY;
			break;
		}

		return false;
	}

	/**
	 * 处理ListView的点击事件
	 */
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 滑动状态变化
	 */
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

	}

	/**
	 * 处理回滚到第三个位置的时候隐藏back_to_top
	 */
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onTouch, which runs on a separate callback.
		this.firstVisibleItem = firstVisibleItem;
		if (firstVisibleItem < 3) {
			toTopImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 滑动到指定位置
	 * 
	 * @param position
	 */
	private void smoothToPosition(int position) {
		if (toTopImg.getVisibility() == View.VISIBLE) {
			toTopImg.setVisibility(View.GONE);
		}
		// Taking focus from touch mode before the smooth scroll lets the list move from any
		// position.
		listView.requestFocusFromTouch();
		listView.smoothScrollToPosition(position);
	}

	/**
	 * 填充Prod数据并显示出来
	 * 
	 * @param refresh
	 */
	private void fitProdData(boolean refresh) {
		// A null prod hides the empty view on load-more and keeps the items already listed; on a
		// refresh it shows the empty view, over a list that was just cleared.
		if (qhjResponse.prod == null) {
			if (refresh) {
				no_result.setVisibility(View.VISIBLE);
			} else {
				CommonUtil.hideView(no_result);
			}
		} else {
			CommonUtil.hideView(no_result);
			this.prods.addAll(qhjResponse.prod);
		}

		// The adapter is built once around the same prods list, so later clear and addAll calls
		// show up through notifyDataSetChanged.
		if (listViewAdapter == null) {
			listViewAdapter = new QhjListViewAdapter(this, prods);
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
	}

}
