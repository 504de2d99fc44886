/*
 * Lists the user's withdrawal accounts fetched from listUserCard.do and opens
 * HandlerPwdOrPhoneOrAccountActivity with action "addAccount" to add one. initData runs the first
 * fetch, and each later onResume fetches again and scrolls back to the top, so the list is current
 * on return.
 */
package com.syvovia.myweb.activity.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.MyCashListAdapter;
import com.syvovia.myweb.model.Cashcard;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理提现用户
 */
public class MyCashcardListActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView scrollView;
	private ListViewForScrollView cardList;
	private List<Cashcard> list = new ArrayList<Cashcard>();
	private MyCashListAdapter cashListAdapter;
	private ProgressBar progressbar_loading;
	private View addAccount;

	/**
	 * The first onResume is skipped because initData has already started a fetch.
	 */
	private boolean first = true;

	/**
	 * 刷新处理更新视图
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (first) {
			first = !first;
			return;
		}
		getDataFromServer();
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_cashcardlist);
		((TextView) this.findViewById(R.id.title)).setText("管理提现用户");
		scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		cardList = (ListViewForScrollView) this.findViewById(R.id.list);
		progressbar_loading = (ProgressBar) this.findViewById(R.id.progressbar_loading);
		addAccount = this.findViewById(R.id.addAccount);
		addAccount.setOnClickListener(this);

		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#CCCCCC"));
		addAccount.setBackgroundDrawable(gd);

	}

	@Override
	protected void initData() {
		// Created once and reused, so each fetch overwrites the same uid and code keys.
		requestParams = new HashMap<String, String>();
		getDataFromServer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAccount:
			Intent intent = new Intent(this, HandlerPwdOrPhoneOrAccountActivity.class);
			intent.putExtra("action", "addAccount");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 向服务器获取提现账户列表
	 */
	private void getDataFromServer() {
		if (!CommonUtil.isNetworkAvailable(this.context)) {
			T.showShortNetError(MyCashcardListActivity.this);
			return;
		}
		progressbar_loading.setVisibility(View.VISIBLE);
		requestParams.put("uid", AppApplication.uid);
		String code = CommonUtil.getCode(AppApplication.safe);
		requestParams.put("code", code);

		StringRequest strRequest = new StringRequest(CommonUtil.getGetUrl("listUserCard.do", requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtil.hideView(progressbar_loading);
				// The response is parsed with Gson into the inner class, and an unparseable reply
				// gives null, which is ignored.
				MyCashcardListResponse cashcardListResponse = GsonTools.changeGsonToBean(response, MyCashcardListResponse.class);
				String result = cashcardListResponse == null ? null : cashcardListResponse.result;

				if (result != null) {
					if (result.equals("success")) {
						// The same list instance is cleared and refilled. The adapter holds that
						// instance, so it is created on the first non-null list and only notified
						// after that.
						list.clear();
						if (cashcardListResponse.cashcardList != null) {
							list.addAll(cashcardListResponse.cashcardList);
							if (cashListAdapter == null) {
								cashListAdapter = new MyCashListAdapter(MyCashcardListActivity.this.context, list);
								cardList.setAdapter(cashListAdapter);
							} else {
								cashListAdapter.notifyDataSetChanged();
							}
						} else if (cashListAdapter != null) {
							cashListAdapter.notifyDataSetChanged();
						}
					} else {
						if (cashcardListResponse.msg != null)
							T.showShort(MyCashcardListActivity.this.context, cashcardListResponse.msg);
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the progress bar is hidden and the list is left as it was.
				CommonUtil.hideView(progressbar_loading);
			}
		});
		mQueue.add(strRequest);

	}

	/**
	 * Gson fills these fields by their names: result, msg and cashcardList.
	 */
	class MyCashcardListResponse {
		private String result, msg;
		private List<Cashcard> cashcardList;
	}

}
