/*
 * Looks up coupons by store name. Typing sends the keyword to the server and lists matching store
 * names, while an empty box brings back the saved search history from shared preferences. Picking
 * a row or pressing the search button resets paging and calls searchCouponList, and onLoadMore
 * then fetches later pages until totalpage is reached. showDetail fills a detail dialog built once
 * in initDialog, and its button claims the coupon through showDrawCouponResultDialog. History and
 * store suggestions share historyList, so whichever loaded last decides what the list shows.
 */
package com.syvovia.myweb.activity.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.GetCouponListAdapter2;
import com.syvovia.myweb.adapter.LVSearchAdapter;
import com.syvovia.myweb.model.DrawCouponResponse;
import com.syvovia.myweb.model.NewCoupon;
import com.syvovia.myweb.model.NewCouponDetail;
import com.syvovia.myweb.model.NewCouponResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.DrawCouponDialog;
import com.syvovia.myweb.view.SimpleDialog;
import com.huewu.pla.lib.MultiColumnListView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setListener registers a click listener on close, which initDialog sets inside initView, so
 * initView must have run before initData.
 */
public class SearchCouponActivity2 extends BaseActivity implements View.OnClickListener {

	private ImageView logo;
	private TextView couponname, button, useCondition;
	private View ll_howtouse, close;
	private TextView text, couponRange;
	private AlertDialog mDialog;
	private View dialogView;
	/**
	 * Stays true until the global layout listener has sized the logo once.
	 */
	private boolean firstLayout = true;
	private XMultiColumnListView listView;
	private EditText editText;
	private TextView searchBtn;
	/**
	 * Shared body for every coupon page request. userid, code and stepSize are fixed here, and
	 * each getParams call in searchCouponList overwrites storename and page in this same map.
	 */
	private HashMap<String, String> requestParams;
	/**
	 * Backing list for GetCouponListAdapter2. Each new search clears it and each page appends to
	 * it.
	 */
	private List<NewCoupon> coupons;

	private GetCouponListAdapter2 listViewAdapter;
	/**
	 * Set from the first page's totalSize. It starts at 1, so load more stops at once if no first
	 * page has arrived.
	 */
	private int totalpage = 1;
	private int page = 1;
	/**
	 * Page size sent to the server, also used to work out totalpage.
	 */
	private int stepSize = 10;
	private ProgressBar progressbar_loading;

	private DrawCouponDialog drawCouponDialog;
	private SharedPreferences sp;
	private String[] histories;
	private View down_line;
	private LVSearchAdapter historyAdapter;
	/**
	 * Rows for historyListView. Each row is a two-item array holding the text and then null.
	 */
	private List<String[]> historyList;
	private ListView historyListView;
	private TextView clear_history, noOrderTip;

	// 点击历史记录填入搜索框时，跳过一次联想搜索
	private boolean skipNextLookup;

	private SimpleDialog simpleDialog;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_coupon2);
		requestParams = new HashMap<>();
		requestParams.put("userid", AppApplication.uid);
		// code comes from AppApplication.safe through CommonUtil.getCode and is sent with each
		// coupon page request.
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		requestParams.put("stepSize", stepSize + "");
		noOrderTip = (TextView) findViewById(R.id.noOrderTip);
		noOrderTip.setText("~亲，没有找到该商城的优惠券哦~");
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		editText = (EditText) findViewById(R.id.search);
		editText.setHint("输入商城名称查找");
		searchBtn = (TextView) findViewById(R.id.searchBtn);
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		historyListView = (ListView) findViewById(R.id.historyListView);
		down_line = findViewById(R.id.down_line);
		clear_history = (TextView) findViewById(R.id.clear_history);
		// 初始化弹出窗口
		initDialog();
	}

	@Override
	protected void initData() {
		coupons = new ArrayList<>();
		historyList = new ArrayList<String[]>();
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
		// setCompoundDrawables uses the bounds as given, so they are set by hand here to an 18 dp
		// square.
		drawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		editText.setCompoundDrawables(drawable, null, null, null);
		listView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 判断网络是否可用
				if (CommonUtil.isNetworkAvailable(context)) {
					// With totalSize 25 and stepSize 10, totalpage is 3. Pages 2 and 3 are
					// fetched, and the next call finds 3 < 3 false and shows the no-more message.
					if (page < totalpage) {
						// page is raised before the request, and the error listener in
						// searchCouponList lowers it again if the request fails.
						page++;
						// 向服务器请求数据
						searchCouponList();
					} else {
						// Pull loading stays off until searchCouponList turns it back on for a new
						// first page.
						listView.disablePullLoad();
						T.showShort(context, "没有更多数据");
						listView.stopLoadMore();
					}
				} else {
					T.showShortNetError(context);
					listView.stopLoadMore();
				}
			}
		});

		// History is kept as one comma-joined string under coupon_history in the network_url
		// preferences file.
		sp = getSharedPreferences("network_url", Context.MODE_PRIVATE);
		getLongHistory();
		setListener();
	}

	/**
	 * 获取长搜索词，非联网搜索词
	 */
	private void getLongHistory() {
		historyList.clear();
		String longHistory = sp.getString("coupon_history", "");
		if (!longHistory.equals("")) {
			// 长词非空
			histories = longHistory.split(",");
			for (int i = 0; i < histories.length; i++) {
				historyList.add(new String[] { histories[i], null });
			}
			historyListView.setVisibility(View.VISIBLE);
		}

		// The adapter is built once over historyList. Later calls only notify it after the list
		// has been refilled.
		if (historyAdapter == null) {
			historyAdapter = new LVSearchAdapter(this, null, historyList);
			historyListView.setAdapter(historyAdapter);
		} else {
			// Returning to history hides the empty-result tip left by an earlier search.
			noOrderTip.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
		}

		if (historyList.size() == 0) {
			// 没有记录时隐藏清除记录按钮和分割线
			clear_history.setVisibility(View.GONE);
			down_line.setVisibility(View.GONE);
		} else {
			down_line.setVisibility(View.VISIBLE);
			clear_history.setVisibility(View.VISIBLE);

		}

	}

	private void setListener() {
		close.setOnClickListener(this);
		clear_history.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// Consuming ACTION_MOVE keeps the list from scrolling by drag, while taps still reach the
		// item click listener.
		historyListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// On each edit, an empty or blank box restores saved history, and any other text
				// asks the server for matching stores.
				String keyword = s.toString().trim();
				if (keyword.equals("") || keyword.length() == 0) {
					getLongHistory();
				} else {
					// The setText in the history click handler also fires this watcher. The flag
					// makes that one change skip the store lookup, because a coupon search follows
					// right away.
					if (skipNextLookup) {
						skipNextLookup = false;
						return;
					}
					getStoresFromServer(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The chosen text is saved to history before the network check, so it is kept even
				// when offline.
				SPUtils.saveHistory(sp, "coupon_history", historyList.get(position)[0]);
				skipNextLookup = true;
				editText.setText(historyList.get(position)[0]);
				editText.setSelection(historyList.get(position)[0].length());

				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					return;
				}
				CommonUtil.hideView(historyListView);
				CommonUtil.hideView(noOrderTip);
				CommonUtil.hideView(clear_history);
				CommonUtil.hideView(down_line);
				progressbar_loading.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				// Resetting page, totalpage and coupons makes searchCouponList treat the reply as
				// a fresh first page.
				page = 1;
				totalpage = 1;
				coupons.clear();
				searchCouponList();
			}
		});
	}

	private void getStoresFromServer(final String key) {
		// The coupon list is hidden while store suggestions are shown.
		CommonUtil.hideView(listView);
		historyListView.setVisibility(View.VISIBLE);
		StringRequest req = new StringRequest(Method.POST, CommonUtil.getPostUrl("findStoreByKeyOnInput.do"), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				StoresResponse response = GsonTools.changeGsonToBean(arg0, StoresResponse.class);
				// historyList is cleared before the result is checked, so a failed lookup leaves
				// no rows.
				historyList.clear();
				if ("success".equals(response.result)) {
					List<Store> storeList = response.storeList;
					if (storeList != null && storeList.size() > 0) {
						for (Store store : storeList) {
							historyList.add(new String[] { store.sitename, null });
						}
						if (historyAdapter == null) {
							historyAdapter = new LVSearchAdapter(context, null, historyList);
							historyListView.setAdapter(historyAdapter);
						} else {
							historyAdapter.notifyDataSetChanged();
						}
						clear_history.setVisibility(View.VISIBLE);
						down_line.setVisibility(View.VISIBLE);
						historyListView.setVisibility(View.VISIBLE);
					}
				} else {// 没找到商家
					if (historyAdapter == null) {
						historyAdapter = new LVSearchAdapter(context, null, historyList);
						historyListView.setAdapter(historyAdapter);
					} else {
						historyAdapter.notifyDataSetChanged();
					}
					CommonUtil.hideView(clear_history);
					CommonUtil.hideView(down_line);
				}
				CommonUtil.hideView(noOrderTip);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The progress bar is hidden here as well as in the coupon request handlers.
				CommonUtil.hideView(progressbar_loading);
				T.showShortNetError(context);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Each lookup builds a new map holding the typed key plus the common parameters.
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("key", key);
				param.putAll(CommonUtil.commonMapParams(context));
				return param;
			};
		};
		// 把请求加入请求队列
		mQueue.add(req);
	}

	private void initDialog() {
		// The detail view is inflated once and reused by showDetail for every coupon. Its button
		// and close view send clicks to this activity.
		dialogView = LayoutInflater.from(this).inflate(R.layout.coupon_detail, null);
		close = dialogView.findViewById(R.id.close);
		couponname = (TextView) dialogView.findViewById(R.id.couponname);
		couponRange = (TextView) dialogView.findViewById(R.id.couponRange);
		logo = (ImageView) dialogView.findViewById(R.id.logo);
		text = (TextView) dialogView.findViewById(R.id.text);
		useCondition = (TextView) dialogView.findViewById(R.id.useCondition);
		button = (TextView) dialogView.findViewById(R.id.button);
		// Orange background with 4 dp rounded corners for the claim button.
		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setColor(Color.parseColor("#EB5405"));
		bgShape.setCornerRadius(CommonUtil.dip2px(this, 4));
		button.setBackgroundDrawable(bgShape);
		button.setOnClickListener(this);
		ll_howtouse = dialogView.findViewById(R.id.ll_howtouse);
		// Sizes the logo only on the first layout pass, and firstLayout stops later passes from repeating
		// it. For example, a 1080 px wide screen gives 360×180, side padding 90 and top padding
		// 180*18/140 = 23.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (firstLayout) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
					params.width = ScreenUtils.getScreenWidth(context) / 3;
					params.height = params.width / 2;
					logo.setLayoutParams(params);
					logo.setPadding(params.width / 4, params.height * 18 / 140, params.width / 4, 0);
					firstLayout = false;
				}
			}
		});
		// One dialog is kept for the life of the activity. Its window spans the full screen width,
		// is dimmed by half, and has no content until showDetail.
		mDialog = new AlertDialog.Builder(this).create();
		WindowManager.LayoutParams lay = mDialog.getWindow().getAttributes();
		lay.width = ScreenUtils.getScreenWidth(this);
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lay.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(lay);
		// Taps outside the dialog do not dismiss it.
		mDialog.setCanceledOnTouchOutside(false);
	}

	private void searchCouponList() {
		if (page == 1) {
			// A new search: the last page of an earlier one turned pull loading off. This turns it
			// on again, still served by the load-more listener set in initData.
			listView.setPullLoadEnable(null);
		}
		// The keyboard is hidden on every page fetch, including load more.
		CommonUtil.hideInputMethod(this, editText);
		progressbar_loading.setVisibility(View.VISIBLE);
		StringRequest req = new StringRequest(Method.POST, CommonUtil.getPostUrl("getMoreCoupon.do"), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				NewCouponResponse resp = GsonTools.changeGsonToBean(arg0, NewCouponResponse.class);
				String result = resp.result;
				// When result is null, the list is left as it was, but the spinner and load-more
				// footer below are still reset.
				if (result != null) {
					if ("success".equals(result)) {
						List<NewCoupon> couponList = resp.couponList;
						// Page 1 decides between the empty tip and a fresh list, and it sets
						// totalpage.
						if (page == 1) {
							if (couponList == null || couponList.size() == 0) {
								noOrderTip.setVisibility(View.VISIBLE);
								if (listViewAdapter != null) {
									listViewAdapter.notifyDataSetChanged();
								}
							} else {
								int totalSize = resp.totalSize;
								// Ceiling division: a totalSize of 25 gives 2 remainder 5, so 3
								// pages, while 20 gives exactly 2.
								totalpage = totalSize % stepSize == 0 ? totalSize / stepSize : totalSize / stepSize + 1;
								// 设置结果
								if (couponList != null) {
									coupons.addAll(couponList);
								}
								// adapter为空就new 出来并且设置，否则直接update
								if (listViewAdapter == null) {
									// The adapter is created on the first non-empty result and
									// kept for later searches, which only notify it.
									listViewAdapter = new GetCouponListAdapter2(context, coupons);
									listView.setAdapter(listViewAdapter);
								} else {
									listViewAdapter.notifyDataSetChanged();
								}

							}
						} else {
							// Later pages append to coupons. listViewAdapter already exists, since
							// totalpage only rises above 1 on a non-empty first page.
							if (couponList != null) {
								coupons.addAll(couponList);
							}
							listViewAdapter.notifyDataSetChanged();

						}
					} else {
						// A non-success result is shown to the user as it is.
						T.showShort(context, result);
					}
				}
				// Runs after every reply, so the spinner and footer are reset whatever the result.
				CommonUtil.hideView(progressbar_loading);
				listView.stopLoadMore();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				CommonUtil.hideView(progressbar_loading);
				T.showShortNetError(context);
				// Undoes the increment from onLoadMore so that the next load asks for the same
				// page again. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				listView.stopLoadMore();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the body, so storename is the box text at
				// that moment, not when the request was queued.
				requestParams.put("storename", editText.getText().toString().trim());
				requestParams.put("page", page + "");
				requestParams.putAll(CommonUtil.commonMapParams(context));
				return requestParams;
			}
		};
		// 把请求加入请求队列
		mQueue.add(req);

	}

	public void showDetail(NewCouponDetail couponDetail, String couponid) {
		ImageUtil.myDefaultImageLoader(couponDetail.logourl, logo);
		couponname.setText(couponDetail.couponname);
		couponRange.setText(couponDetail.usedes);
		// The value after 剩余数量 is amount minus remain, and the value after 已发放 is remain.
		String content = "有效期至：" + couponDetail.endtime + "(还剩" + couponDetail.days + "天)\n剩余数量：" + (couponDetail.amount - couponDetail.remain)
				+ "张  已发放：" + couponDetail.remain + "张\n领取限制：" + couponDetail.getlimit;
		SpannableString s = new SpannableString(content);
		// Each span colours one value by finding the text around it. The end date starts at index
		// 5, right after the five-character 有效期至： prefix, and runs to the first "(". The other
		// three start two characters after a two-character label and stop at their unit marker.
		// With days 7, the second span covers only the "7" between 还剩 and 天).
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), 5, content.indexOf("("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), content.indexOf("还剩") + 2, content.indexOf("天)"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), content.indexOf("量：") + 2, content.indexOf("张 "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#E95407")), content.indexOf("放：") + 2, content.indexOf("张\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(s);
		useCondition.setText(couponDetail.explain);
		// A storeflag of 0 hides the how-to-use section, and any other value shows it.
		ll_howtouse.setVisibility(couponDetail.storeflag == 0 ? View.GONE : View.VISIBLE);
		// The coupon id rides on the button's tag and is read back in onClick.
		button.setTag(couponid);
		// The content view is set after show(), once the dialog has built its own layout, so the
		// custom view takes its place.
		mDialog.show();
		mDialog.setContentView(dialogView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button:
				// Claims the coupon whose id showDetail stored in the button's tag.
				showDrawCouponResultDialog((String) v.getTag());
				break;
			case R.id.clear_history:
				// Removes the stored history key and empties the rows shown.
				getSharedPreferences("network_url", Context.MODE_PRIVATE).edit().remove("coupon_history").commit();
				historyList.clear();
				clear_history.setVisibility(View.GONE);
				// historyAdapter is not null here, because getLongHistory creates it during
				// initData.
				historyAdapter.notifyDataSetChanged();
				break;
			case R.id.close:
				mDialog.dismiss();// 关闭弹框，关闭弹窗
				break;
			case R.id.searchBtn:
				CommonUtil.hideInputMethod(context, editText);
				String keyword = editText.getText().toString().trim();
				if (keyword.length() == 0) {
					T.showShort(context, "请输入商城名称");
					return;
				} else {
					// The keyword is saved before the network check, so it stays in history even
					// when offline.
					SPUtils.saveHistory(sp, "coupon_history", keyword);
					// 判断网络是否可用
					if (!CommonUtil.isNetworkAvailable(context)) {
						T.showShortNetError(context);
						return;
					}
					CommonUtil.hideView(historyListView);
					CommonUtil.hideView(noOrderTip);
					CommonUtil.hideView(clear_history);
					CommonUtil.hideView(down_line);
					progressbar_loading.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					page = 1;
					totalpage = 1;
					coupons.clear();
					searchCouponList();
				}

				break;
		}

	}

	private void showDrawCouponResultDialog(String couponid) {
		// 判断网络是否可用
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			return;
		}
		// These go into the URL through getGetUrl instead of a request body.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("couponid", couponid);
		params.put("userid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));
		// The three-argument StringRequest constructor sends a GET request.
		StringRequest req = new StringRequest(CommonUtil.getGetUrl("gainCoupon.do", params), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				DrawCouponResponse resp = GsonTools.changeGsonToBean(arg0, DrawCouponResponse.class);
				// The claim reply carries its status in msg, not in result.
				String result = resp.msg;
				if (result != null) {
					if ("success".equals(result)) {
						// On success the detail dialog closes before the result dialog opens.
						mDialog.dismiss();
						if (drawCouponDialog == null) {
							drawCouponDialog = new DrawCouponDialog(context);
						}
						drawCouponDialog.showDialog(resp);
					} else {
						// The message dialog is built once and reused, with only its text changing
						// on each failure.
						if (simpleDialog == null) {
							simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {

								@Override
								public void onConfirm() {
									simpleDialog.dismissDialog();
								}
							});
							simpleDialog.setConfirmText("确定");
						}
						simpleDialog.setMsg(result).show();
					}
				} else {
					T.showShort(context, "数据获取失败，请稍后再试!");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "数据获取失败，请稍后再试!");
			}
		});
		mQueue.add(req);
	}

	/**
	 * Gson target for the store lookup reply. Gson fills its private fields by reflection.
	 */
	private class StoresResponse {
		private String result;
		private List<Store> storeList;
	}

	/**
	 * Only sitename is read, and it becomes the text of a suggestion row.
	 */
	private class Store {
		private String sitename;

	}

}
