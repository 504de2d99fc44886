/*
 * Shows a paged, two-column product ranking loaded with Volley from hotProds.jhtml, with a top
 * image and three category tabs. The tabs exist twice: once inside the scrolling list header and
 * once as a pinned bar that appears after the header scrolls past the image. initView builds the
 * views and the fixed request parameters, setListener wires scrolling, pull-to-refresh, load-more
 * and clicks, and initData starts the first fetch. Every fetch goes through getDataFromServer,
 * whose callbacks update the adapter and the page counters and then stop the loading indicators.
 * The current category in isjiu is shared by the click handling, the requests, the response
 * filtering and the tab highlighting.
 */
package com.syvovia.myweb.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.MustBuyResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.HashMap;

/**
 * TOP榜单
 */
public class TopHotActivity extends BaseActivity implements View.OnClickListener {
	private LRecyclerView lRecyclerView;
	private View centerRefresh, toTopImg, neterrorView, headView,
			pinNavi, scrollNavi;
	private ImageView topIv;
	// 总页数
	private int totalpage = 1;
	/**
	 * Last page merged into the list. A refresh sets it back to 1, and each successful load-more
	 * adds one.
	 */
	private int currentPage = 1;
	/**
	 * onClick sets "1" for the baicai tab, "3" for jingping and "2" for lingquan. resetTitleState
	 * uses the same mapping to highlight the tabs.
	 */
	private String isjiu = "1";//目前分类
	private ProdAdapter prodAdapter;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private MustBuyResponse mustBuyResponse;
	/**
	 * Scroll threshold in pixels for showing the pinned tab bar. At density 2 it is 175 × 2 = 350.
	 */
	private int topImgHeight;
	private ProgressBar progressbar_loading;
	private TextView pinBaicaiTv, pinJingpingv, pinLingquanTv, scrollBaicaiTv, scrollJingpingv, scrollLingquanTv;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tophot);
		((TextView) findViewById(R.id.title)).setText("TOP榜单");
		topImgHeight = CommonUtil.dip2px(context, 175);
		// One map is reused for every request. uid and code are set once here, while isjiu and
		// page are overwritten on each fetch.
		requestParams = new HashMap<>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		// 网络错误
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);

		lRecyclerView = findViewById(R.id.lRecyclerView);
		// GridLayoutManager extends LinearLayoutManager, so the cast in onScrolled succeeds.
		lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		prodAdapter = new ProdAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		pinNavi = findViewById(R.id.pinNavi);
		pinBaicaiTv = pinNavi.findViewById(R.id.baicaiTv);
		pinBaicaiTv.setSelected(true);
		pinJingpingv = pinNavi.findViewById(R.id.jingpingTv);
		pinLingquanTv = pinNavi.findViewById(R.id.lingquanTv);
		// The header is added to the wrapping adapter, so it scrolls with the list. Its tab copy
		// and the pinned copy must be kept in the same selection state.
		headView = inflater.inflate(R.layout.activity_tophot_head, null);
		lRecyclerViewAdapter.addHeaderView(headView);
		topIv = headView.findViewById(R.id.topIv);
		scrollNavi = headView.findViewById(R.id.scrollNavi);
		scrollBaicaiTv = scrollNavi.findViewById(R.id.baicaiTv);
		scrollBaicaiTv.setSelected(true);
		scrollJingpingv = scrollNavi.findViewById(R.id.jingpingTv);
		scrollLingquanTv = scrollNavi.findViewById(R.id.lingquanTv);
		setListener();

	}

	private void setListener() {
		centerRefresh.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		// 滚动到顶部按钮出现与消失
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) lRecyclerView.getLayoutManager();
				//第一个可见的view的位置
				int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
				// Positions count the wrapper adapter's header rows as well, so the back-to-top
				// button shows only once position 3 or later is the first visible row.
				if (firstItemPosition < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
				// getTop goes negative as the header scrolls up. With a 350px threshold, the
				// pinned bar appears once the header top passes -350, which is when the in-header
				// tabs reach the top.
				if (scrollNavi != null && headView.getTop() < -topImgHeight) {
					pinNavi.setVisibility(View.VISIBLE);
				} else {
					pinNavi.setVisibility(View.GONE);
				}
			}
		});
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}
				getDataFromServer(true);
			}
		});

		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Skips the call while a page is already loading, so the same page is not
				// requested twice.
				LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(lRecyclerView);
				if (state == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
					return;
				}

				// With totalpage 3, two successful load-mores bring currentPage to 3. After that
				// the footer shows TheEnd instead of fetching.
				if (currentPage < totalpage) {
					// loading more
					RecyclerViewStateUtils.setFooterViewState(TopHotActivity.this, lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
					// loading more
					getDataFromServer(false);

				} else {
					//the end
					RecyclerViewStateUtils.setFooterViewState(TopHotActivity.this, lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
				}
			}

		});
		pinBaicaiTv.setOnClickListener(this);
		pinJingpingv.setOnClickListener(this);
		pinLingquanTv.setOnClickListener(this);
		scrollBaicaiTv.setOnClickListener(this);
		scrollJingpingv.setOnClickListener(this);
		scrollLingquanTv.setOnClickListener(this);
	}

	/**
	 * 重置滑动状态
	 */
	private void resetState() {
		// Runs after success, failure and the offline early exits, so neither the pull indicator
		// nor the footer is left spinning.
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);

	}


	@Override
	protected void initData() {
		// When offline, this returns at once, without a message and without hiding the error view.
		if (!CommonUtil.isNetworkAvailable(this)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		if (CommonUtil.isNetworkAvailable(context)) {
			getDataFromServer(true);
		} else {
			T.showShortNetError(context);
		}
	}

	/**
	 * @param isRefresh true 刷新操作 false：加载更多
	 */
	private void getDataFromServer(final boolean isRefresh) {
		// The request below is still queued when offline. Only the indicators differ.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
		} else {
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		resetTitleState();
		requestParams.put("isjiu", isjiu);
		// Captures the category at send time. Replies for a tab the user has since left are
		// dropped in onResponse, before any list change or resetState.
		final String requestIsjiu = isjiu;
		// 页数
		requestParams.put("page", isRefresh ? 1 : currentPage + 1);
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("hotProds.jhtml", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!requestIsjiu.equals(isjiu)) {
							return;
						}
						mustBuyResponse = GsonTools.changeGsonToBean(response, MustBuyResponse.class);
						// Any result other than "success" changes no data and only resets the
						// indicators. Each successful page, load-more included, reloads the top
						// image.
						if ("success".equals(mustBuyResponse.result)) {
							ImageUtil.myDefaultImageLoader(mustBuyResponse.toppicture, topIv);
							if (isRefresh) {
								currentPage = 1;
								// totalpage is taken only from refresh responses. Load-more
								// replies do not change it.
								totalpage = mustBuyResponse.totalPage;
								prodAdapter.setDataList(mustBuyResponse.clist);
							} else {
								// The counter advances even when the page comes back empty.
								currentPage++;
								if (mustBuyResponse.clist != null && mustBuyResponse.clist.size() > 0) {
									prodAdapter.addAll(mustBuyResponse.clist);
								}
							}
						}
						resetState();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A timeout is recognised by the text of the error's toString. Every other error
				// gets the generic network message.
				if (error.toString().contains("TimeoutError")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
				resetState();
			}
		});
		// The tag lets Volley's request queue cancel pending requests by tag.
		request.setTag("refresh");
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the error view and shows the progress bar before initData runs its own network
			// check.
			case R.id.centerRefresh://网络异常
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
				} else {
					neterrorView.setVisibility(View.GONE);
					progressbar_loading.setVisibility(View.VISIBLE);
					initData();
				}
				break;
			case R.id.toTopImg: //返回顶部
				if (toTopImg.getVisibility() == View.VISIBLE) {
					toTopImg.setVisibility(View.GONE);
				}
				lRecyclerView.scrollToPosition(0);
				break;
			// The pinned and in-header tabs share these ids, so one case handles both copies. A
			// tab click scrolls to position 2 and reloads page 1 for the new category.
			case R.id.baicaiTv:
				isjiu = "1";
				lRecyclerView.scrollToPosition(2);
				getDataFromServer(true);
				break;
			case R.id.jingpingTv:
				isjiu = "3";
				lRecyclerView.scrollToPosition(2);
				getDataFromServer(true);
				break;
			case R.id.lingquanTv:
				isjiu = "2";
				lRecyclerView.scrollToPosition(2);
				getDataFromServer(true);
				break;
			default:
				break;
		}
	}

	private void resetTitleState() {
		// Any isjiu outside "1", "2" and "3" leaves -1, which matches no case and keeps the
		// current highlighting.
		int selection = -1;
		switch (isjiu) {
			case "1":
				selection = 0;
				break;
			case "2":
				selection = 1;
				break;
			case "3":
				selection = 2;
				break;
			default:
				break;
		}
		switch (selection) {
			case 0:
				pinBaicaiTv.setSelected(true);
				pinJingpingv.setSelected(false);
				pinLingquanTv.setSelected(false);
				scrollBaicaiTv.setSelected(true);
				scrollJingpingv.setSelected(false);
				scrollLingquanTv.setSelected(false);
				break;
			// Selection 1 comes from "2" and highlights lingquan, as in onClick. Both tab rows are
			// always set together.
			case 1:
				pinBaicaiTv.setSelected(false);
				pinJingpingv.setSelected(false);
				pinLingquanTv.setSelected(true);
				scrollBaicaiTv.setSelected(false);
				scrollJingpingv.setSelected(false);
				scrollLingquanTv.setSelected(true);
				break;
			case 2:
				pinBaicaiTv.setSelected(false);
				pinJingpingv.setSelected(true);
				pinLingquanTv.setSelected(false);
				scrollBaicaiTv.setSelected(false);
				scrollJingpingv.setSelected(true);
				scrollLingquanTv.setSelected(false);
				break;
			default:
				break;
		}
	}
}
