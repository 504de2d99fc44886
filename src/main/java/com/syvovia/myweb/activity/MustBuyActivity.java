/*
 * Shows a paged product list for today or yesterday, chosen by isToday, in a pull-to-refresh
 * LRecyclerView that also loads more pages on scroll. Every load goes through getDataFromServer,
 * which adds page and days to the shared requestParams built in initView; a refresh replaces the
 * adapter data and resets paging, and a load-more appends. The today and yesterday tabs flip
 * isToday and refresh, and resetTitleState recolours the tabs before each request. resetState
 * clears the refresh header, footer and progress bar after every response or network failure.
 */
package com.syvovia.myweb.activity;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.MustBuyAdapter;
import com.syvovia.myweb.model.MustBuyResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.HashMap;

public class MustBuyActivity extends BaseActivity implements View.OnClickListener {
	private View neterrorView;
	private View centerRefresh;
	private View toTopImg;
	private ProgressBar progressbar_loading;
	/**
	 * Paging state: load-more fetches another page only while currentPage < totalpage, and
	 * totalpage is taken from each successful refresh.
	 */
	private int totalpage = 1;
	private int currentPage = 1;

	private View rl_today;
	private TextView todayTv;
	private TextView totalCountTv;
	private TextView buyTipTv;

	private TextView yestdayTv;
	private int unSlectColor;
	private int unSlectColor2;
	private GradientDrawable selectGd;
	private GradientDrawable unSelectGd;

	private MustBuyResponse mustBuyResponse;
	private LRecyclerView lRecyclerView;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private MustBuyAdapter prodAdapter;
	private boolean isToday = true;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mustbuy);
		unSlectColor = context.getResources().getColor(R.color.light_gray3);
		unSlectColor2 = context.getResources().getColor(R.color.light_gray2);
		selectGd = new GradientDrawable();
		// Both badge backgrounds share a 2dp corner radius: red for the selected today tab, light
		// gray otherwise.
		int cdp = CommonUtil.dip2px(context, 2);
		selectGd = new GradientDrawable();
		selectGd.setColor(red);
		selectGd.setCornerRadius(cdp);

		unSelectGd = new GradientDrawable();
		unSelectGd.setColor(unSlectColor2);
		unSelectGd.setCornerRadius(cdp);

		// requestParams is built once and reused by every request: uid and code are fixed here,
		// page and days are overwritten on each call, so initView must run before
		// getDataFromServer.
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);

		toTopImg = findViewById(R.id.toTopImg);

		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);

		rl_today = findViewById(R.id.rl_today);
		todayTv = (TextView) findViewById(R.id.todayTv);
		totalCountTv = (TextView) findViewById(R.id.totalCountTv);
		buyTipTv = (TextView) findViewById(R.id.buyTipTv);
		yestdayTv = (TextView) findViewById(R.id.yestdayTv);

		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		prodAdapter = new MustBuyAdapter(this);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		setListener();
	}

	private void setListener() {
		centerRefresh.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		rl_today.setOnClickListener(this);
		yestdayTv.setOnClickListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// The back-to-top button appears only once the first visible item is at position 3
				// or later.
				if (((LinearLayoutManager) lRecyclerView.getLayoutManager())
						.findFirstVisibleItemPosition() < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CommonUtil.isNetworkAvailable(context)) {
					getDataFromServer(true);
				} else {
					T.showShortNetError(context);
					resetState();
				}
			}
		});
		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				LoadingFooter.State state = RecyclerViewStateUtils
						.getFooterViewState(lRecyclerView);
				// A load-more while the footer already shows Loading is ignored, so repeated
				// scroll events cannot send duplicate page requests.
				if (state == LoadingFooter.State.Loading) {
					return;
				}

				if (CommonUtil.isNetworkAvailable(context)) {
					// For example, with totalpage 3 and currentPage 2, page 3 is requested; at
					// currentPage 3 the footer switches to TheEnd instead.
					if (currentPage < totalpage) {
						// loading more
						RecyclerViewStateUtils.setFooterViewState(
								MustBuyActivity.this, lRecyclerView, pageSize,
								LoadingFooter.State.Loading, null);
						getDataFromServer(false);
					} else {
						// the end
						RecyclerViewStateUtils.setFooterViewState(
								MustBuyActivity.this, lRecyclerView, pageSize,
								LoadingFooter.State.TheEnd, null);
					}
				} else {
					T.showShortNetError(context);
					resetState();
				}
			}
		});
	}

	/**
	 * Runs on every completion path (success, error, no network), so the header and footer never
	 * stay stuck in the loading state.
	 */
	private void resetState() {
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView,
				LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}

	@Override
	protected void initData() {
		// With no network, initData returns at once and leaves the error view as it is; the
		// centerRefresh button retries later.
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

	private void getDataFromServer(final boolean isRefresh) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
		} else {
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		resetTitleState();
		// A refresh always asks for page 1; load-more asks for currentPage + 1, and currentPage
		// only moves once that response succeeds. days is 0 for today and 1 for yesterday.
		requestParams.put("page", isRefresh ? 1 : currentPage + 1);
		requestParams.put("days", isToday ? 0 : 1);
		// The tab in force when the request is sent is captured so that a response arriving after
		// the user switched tabs is dropped instead of filling the other tab's list.
		final boolean requestToday = isToday;
		StringRequest request = new StringRequest(
				CommonUtil.getGetUrl("todayProds.jhtml", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (requestToday != isToday) {
							return;
						}
						mustBuyResponse = GsonTools.changeGsonToBean(s,
								MustBuyResponse.class);
						// Only a "success" result changes the data; any other result leaves the
						// list as it is and just resets the loading state.
						if ("success".equals(mustBuyResponse.result)) {
							if (isRefresh) {
								currentPage = 1;
								totalpage = mustBuyResponse.totalPage;
								if (isToday) {
									// The "+count" badge is updated only on the today tab.
									totalCountTv.setText("+"
											+ mustBuyResponse.totalsize);
								}
								prodAdapter.setDataList(mustBuyResponse.clist);
								if (!TextUtils
										.isEmpty(mustBuyResponse.yesterday)) {
									yestdayTv.setText(mustBuyResponse.yesterday);
								}
							} else {
								// currentPage advances even when the page comes back empty, so the
								// next load-more moves past it.
								++currentPage;
								if (mustBuyResponse.clist != null
										&& mustBuyResponse.clist.size() > 0) {
									prodAdapter.addAll(mustBuyResponse.clist);
								}
							}
						}
						resetState();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Timeouts are recognised by the error's string form and get their own
						// toast; every other failure shows the generic network error.
						if(volleyError.toString().contains("TimeoutError")){
							T.showShort(context, "请求超时");
						}else{
							T.showShortNetError(context);
						}
						resetState();
					}
				});
		// The "refresh" tag lets pending requests be matched by Volley's cancelAll(tag).
		request.setTag("refresh");
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			if (CommonUtil.isNetworkAvailable(context)) {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				initData();
			} else {
				T.showShortNetError(context);
			}
			break;
		case R.id.rl_today:
			// Tapping the tab that is already active does nothing, which avoids a redundant
			// reload.
			if (isToday) {
				return;
			}
			isToday = true;
			getDataFromServer(true);

			break;
		case R.id.yestdayTv:
			if (!isToday) {
				return;
			}
			isToday = false;
			getDataFromServer(true);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		}
	}

	/**
	 * When isToday is set, the today label, tip and badge are red and yesterday is gray; otherwise
	 * the colours swap. It runs at the start of every request, so the tabs show the tab being
	 * loaded.
	 */
	private void resetTitleState() {
		if (isToday) {
			todayTv.setTextColor(red);
			buyTipTv.setTextColor(red);
			totalCountTv.setBackgroundDrawable(selectGd);
			yestdayTv.setTextColor(unSlectColor);
		} else {
			todayTv.setTextColor(unSlectColor);
			buyTipTv.setTextColor(unSlectColor2);
			totalCountTv.setBackgroundDrawable(unSelectGd);
			yestdayTv.setTextColor(red);
		}
	}

}
