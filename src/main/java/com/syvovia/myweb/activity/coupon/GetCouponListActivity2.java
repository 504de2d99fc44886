/*
 * Shows the coupons the user can still claim, fetched page by page from the server's
 * "getMoreCoupon.do" GET endpoint through Volley. initView builds the shared request parameters
 * and finds the views that initData then fills in and wires up, including the search button and
 * the list's load-more callback. Each load-more advances page and calls getListFromServer, whose
 * response handler appends the coupons and whose failure paths step page back.
 */
package com.syvovia.myweb.activity.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.GetCouponListAdapter2;
import com.syvovia.myweb.model.NewCoupon;
import com.syvovia.myweb.model.NewCouponResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;

public class GetCouponListActivity2 extends BaseActivity{
	/**
	 * totalpage starts at 1, so load-more stops until the first response reports a total; stepSize
	 * is both the page size sent to the server and the divisor for totalpage.
	 */
	private int totalpage = 1, page = 1, stepSize = 10;
	private TextView noOrderTip;
	private ImageView searchImg;
	private XMultiColumnListView listView;
	private GetCouponListAdapter2 listViewAdapter;
	private List<NewCoupon> coupons;
	private View progressbar_loading;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_getcouponlist2);

		// Every request reuses this map; only "page" changes later.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		requestParams.put("stepSize", stepSize);

		noOrderTip = (TextView) findViewById(R.id.noOrderTip);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		listView = (XMultiColumnListView) findViewById(R.id.listView);

		progressbar_loading = findViewById(R.id.progressbar_loading);
	}

	@Override
	protected void initData() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("领取优惠券");
		noOrderTip.setText("目前没有可领取的优惠券哦~");
		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context,SearchCouponActivity2.class));
			}
		});

		coupons = new ArrayList<NewCoupon>();
		// When offline, the load indicator is ended without touching page; on the last page,
		// pull-load is switched off.
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					listView.stopLoadMore();
					return;
				}

				if (page >= totalpage) {
					listView.disablePullLoad();
					T.showShort(context, "没有更多数据");
					listView.stopLoadMore();
					return;
				}

				// The page is advanced before the request, and the failure handlers undo it.
				page++;
				getListFromServer();
			}
		});

		getListFromServer();
	}

	private void getListFromServer() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			CommonUtil.hideView(progressbar_loading);
			return;
		}

		requestParams.put("page", page);
		StringRequest dataRequest = new StringRequest(
				CommonUtil.getGetUrl("getMoreCoupon.do", requestParams), new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						// 解析
						NewCouponResponse obj = GsonTools.changeGsonToBean(data, NewCouponResponse.class);

						if (obj.result != null) {
							if ("success".equals(obj.result)) {
								List<NewCoupon> list = obj.couponList;
								// Only page 1 computes totalpage and creates the adapter; if that
								// page is empty, totalpage stays 1, so onLoadMore never reaches
								// the later-page branch without an adapter.
								if (page == 1) {
									if (list.size() == 0) {
										noOrderTip.setVisibility(View.VISIBLE);
									} else {
										int count = obj.totalSize;
										// Ceiling division: totalSize 25 gives 25/10 = 2 with
										// remainder 5, so 3 pages; 20 gives exactly 2.
										totalpage = (count % stepSize == 0 ? (count / stepSize) : (count
												/ stepSize + 1));
										coupons.addAll(list);
										listViewAdapter = new GetCouponListAdapter2(context, coupons);
										listView.setAdapter(listViewAdapter);
									}
								} else {
									// Later pages go into the same list the adapter already holds,
									// so a change notification is enough.
									coupons.addAll(list);
									listViewAdapter.notifyDataSetChanged();
								}
							} else {
								T.showShort(context, obj.result);
								// Page is stepped back so the next load-more asks for the same
								// page again, and it never drops below 1.
								if (page > 1) page--;
							}
						}

						// Runs whatever the result was, so the spinner and the load-more state are
						// always cleared.
						CommonUtil.hideView(progressbar_loading);
						listView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (page > 1) page--;
						CommonUtil.hideView(progressbar_loading);
						listView.stopLoadMore();
					}
				});
		mQueue.add(dataRequest);
	}
}
