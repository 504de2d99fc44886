/*
 * Shows the product results for a search keyword passed in the intent in a multi-column list.
 * Pulling up loads the next page and pulling down reloads from page 1. Each load is a Volley POST
 * whose form fields come from the keyword, the sort index and the price bounds. Choosing a sort
 * row or confirming a price range changes those fields and reloads from page 1. Only the response
 * handler moves page, totalpage and prods, and onLoadMore reads them to decide whether to send
 * another request.
 */
package com.syvovia.myweb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.storm.adapter.ByOrCgfListViewAdapter;
import com.syvovia.myweb.storm.model.CommonResponse;
import com.syvovia.myweb.storm.model.Prod;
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
 * 购物搜索商品结果列表页
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class ByOrCgfSearchResultListActivity extends BaseActivity implements
		OnClickListener, IXListViewRefreshListener, IXListViewLoadMore {
	/** 页码 */
	private int page = 1;
	/** 总页数 */
	private int totalpage = 1;
	/** 0:综合1:人气2:价格从低到高3:价格从高到低 */
	private int sort = 0;
	/** 查询价格的低值和高值 空字符窜代表没有 */
	private String pricelow = "", pricehigh = "";
	private TextView sortTextView, priceRange, no_result;
	private EditText search, startPic, endPic;
	private ProgressBar progressbar_loading;
	// line is where both popups drop down; sortImg and priceImg are arrows switched to i8 when
	// their popup shows, i7 when it closes and i1 when the other header is chosen.
	private View line, sortImg, priceImg, neterrorView, centerRefresh, ll_sort, ll_price;
	// The single list shared with the adapter: refreshes clear it in place and load-mores append
	// to it, so the adapter only needs notifyDataSetChanged.
	private List<Prod> prods;
	private PopupWindow sortPopupWindow, priceRangePopupWindow;
	private View ll_selectprice;
	private LinearLayout linearLayout;
	private TextView confirm;
	private XMultiColumnListView listView;
	private ByOrCgfListViewAdapter listViewAdapter;
	private String searchContent;
	// Which header was last highlighted; opening the other menu uses these flags to grey out the
	// previous header's text and arrow first.
	private boolean showSort = true,showPrice=false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_byorcgf_search);
		requestParams = new HashMap<String, String>();
		prods = new ArrayList<Prod>();
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		findViewById(R.id.searchBtn).setVisibility(View.INVISIBLE);
		search = (EditText) findViewById(R.id.search);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set here
		// explicitly to 16 by 18 dp converted to pixels.
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
		drawable.setBounds(0, 0, CommonUtil.dip2px(context, 16),
				CommonUtil.dip2px(context, 18));
		search.setCompoundDrawables(drawable, null, null, null);

		sortTextView = (TextView) findViewById(R.id.sortTextView);
		priceRange = (TextView) findViewById(R.id.priceRange);
		search = (EditText) findViewById(R.id.search);
		// Inflated with no parent because it becomes the price popup's content; its confirm button
		// and two price inputs are looked up inside it, not in the activity layout.
		ll_selectprice = inflater.inflate(
				R.layout.dialog_baobeilist_selectpricerange, null);

		confirm = (TextView) ll_selectprice.findViewById(R.id.confirm);
		startPic = (EditText) ll_selectprice.findViewById(R.id.startPic);
		endPic = (EditText) ll_selectprice.findViewById(R.id.endPic);

		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		no_result = (TextView) findViewById(R.id.no_result);
		line = findViewById(R.id.line);
		sortImg = findViewById(R.id.sortImg);
		priceImg = findViewById(R.id.priceImg);
		ll_sort = findViewById(R.id.ll_sort);
		ll_price = findViewById(R.id.ll_price);
	}

	@Override
	protected void initData() {
		// Not focusable, so tapping the box never opens a keyboard here; the tap reaches onClick,
		// which closes this screen.
		search.setFocusable(false);
		searchContent = getIntent().getStringExtra("searchContent");
		search.setText(searchContent);
		initSortPopupView();
		initPricePopupView();
		setListener();
		// Passing true makes the first load a refresh, so page stays 1 and prods starts empty.
		getDataFromServer(true);
	}

	/** 初始化排序的PopupWindow */
	private void initSortPopupView() {
		// An entry's index is also the sort code sent to the server and the row's view id, so
		// reordering entries changes what is requested.
		final String[] txts = { "综合排序", "人气排序", "价格从低到高", "价格从高到低" };
		linearLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtil.dip2px(context, 40));
		LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtil.dip2px(this, 1));
		LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
				CommonUtil.dip2px(this, 20), CommonUtil.dip2px(this, 15));
		int padding = CommonUtil.dip2px(this, 20);
		// Each row is followed by a divider, so row k sits at child index 2k of linearLayout; the
		// click handler relies on this to find the old check mark.
		for (int i = 0; i < txts.length; i++) {
			LinearLayout item_ll = new LinearLayout(context);
			item_ll.setOrientation(LinearLayout.HORIZONTAL);
			item_ll.setGravity(Gravity.CENTER_VERTICAL);
			item_ll.setId(i);
			item_ll.setBackgroundColor(Color.WHITE);
			item_ll.setLayoutParams(item_lp);
			item_ll.setPadding(padding, 0, padding, 0);
			TextView txt = new TextView(this);
			txt.setLayoutParams(textlp);
			txt.setText(txts[i]);
			txt.setId(R.id.txt);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txt.setTextColor(Color.parseColor("#333333"));
			ImageView imgview = new ImageView(this);
			imgview.setLayoutParams(imglp);
			imgview.setBackgroundResource(R.drawable.gou);
			// Only row 0 starts checked, matching the initial sort of 0.
			if (i != 0) {
				imgview.setVisibility(View.INVISIBLE);
			}
			imgview.setId(R.id.gouImg);
			item_ll.addView(txt);
			item_ll.addView(imgview);
			View lineview = new View(this);
			lineview.setLayoutParams(linelp);
			lineview.setBackgroundColor(Color.parseColor("#a6a6a6"));
			linearLayout.addView(item_ll);
			linearLayout.addView(lineview);
			item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the option already selected does nothing, not even closing the
					// popup. Example: with sort 0, tapping row 2 hides the check in child 0, shows
					// this row's check, sets sort to 2 and reloads page 1; a later change would
					// clear child 4.
					if (sort != v.getId()) {
						((LinearLayout) linearLayout.getChildAt(sort * 2))
								.findViewById(R.id.gouImg).setVisibility(
										View.INVISIBLE);
						sortTextView.setText(txts[v.getId()]);
						v.findViewById(R.id.gouImg).setVisibility(View.VISIBLE);
						sort = v.getId();
						progressbar_loading.setVisibility(View.VISIBLE);
						getDataFromServer(true);
						sortPopupWindow.dismiss();
					}
				}
			});
		}
		sortPopupWindow = new PopupWindow(linearLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		CommonUtil.initPopwindow(sortPopupWindow);
		sortPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether after a choice or any other close, so the arrow
				// never stays in its open state.
				sortImg.setBackgroundResource(R.drawable.i7);
			}
		});
	}

	/** 初始化价格区间的PopupWindow */
	private void initPricePopupView() {
		priceRangePopupWindow = new PopupWindow(ll_selectprice,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		CommonUtil.initPopwindow(priceRangePopupWindow);
		priceRangePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				priceImg.setBackgroundResource(R.drawable.i7);
				// endPic lives in the popup's window, so its token closes a keyboard opened for
				// either price field.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(endPic.getWindowToken(), 0); // 强制隐藏键盘
			}
		});
	}

	/** 显示快捷菜单 */
	private void showPopwindow(PopupWindow popupWindow, TextView textView, View imgview) {
		// Both menus drop from the same view; only the header being highlighted differs.
		popupWindow.showAsDropDown(line);
		imgview.setBackgroundResource(R.drawable.i8);
		textView.setTextColor(Color.parseColor("#ff4400"));
	}

	/** 获取数据 */
	private void getDataFromServer(final boolean isRefresh) {
		// A result of 0 counts as no network: the error view is shown and no request is sent, so
		// page and prods keep their values.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			stopRefreshAndLoadMore();
			neterrorView.setVisibility(View.VISIBLE);
			return;
		}
		CommonUtil.hideView(neterrorView);
		// Volley calls getParams when it builds the body, so the posted fields reflect sort and
		// price bounds at send time.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				CommonUtil.getPostUrl("getJiuProdList.jhtml"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						CommonResponse commonResponse = GsonTools
								.changeGsonToBean(json, CommonResponse.class);
						// A missing prod array on a load-more leaves list and page untouched; on a
						// refresh it shows the no-result text. An empty but present array on a
						// refresh clears the list without that text.
						if (commonResponse.prod != null) {
							CommonUtil.hideView(no_result);
							listView.setVisibility(View.VISIBLE);
							// Overwritten by every response that has products, so onLoadMore
							// compares against the latest count.
							totalpage = commonResponse.totalpage;
							if (isRefresh) {
								page = 1;
								prods.clear();
							} else {
								page++;
							}
							prods.addAll(commonResponse.prod);
							// Created once around prods; later responses only notify it because
							// the same list object is mutated.
							if (listViewAdapter == null) {
								listViewAdapter = new ByOrCgfListViewAdapter(
										context, prods);
								listView.setAdapter(listViewAdapter);
							} else {
								listViewAdapter.notifyDataSetChanged();
							}
						} else if (isRefresh) {
							no_result.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						// Runs for both outcomes so the pull header, footer and spinner are
						// released even when nothing changed.
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// page and prods are left as they were, so pulling again retries the same
						// page.
						T.showShortNetError(context);
						stopRefreshAndLoadMore();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("kw", searchContent);
				requestParams.put("isjiu", getIntent().getStringExtra("isjiu"));
				requestParams.put("sort", sort + "");
				requestParams.put("opsys", "apk");
				requestParams.put("uid", AppApplication.uid);
				// Unset bounds are sent as empty strings rather than leaving the keys out.
				requestParams.put("pricelow", pricelow);
				requestParams.put("pricehigh", pricehigh);
				requestParams.put("channel", "tencentstore");
				// A load-more asks for the page after the current one. The page counter moves
				// forward only when that response returns products. A refresh always asks for
				// page 1, and page is reset to 1 only once a refresh returns products.
				requestParams.put("page", isRefresh ? "1" : ((page + 1) + ""));
				requestParams.put("versioncode", CommonUtil.getVersionCode(context) + "");
				requestParams.put("equipno", CommonUtil.getDeviceId(context));
				return requestParams;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 停止刷新和加载更多 */
	private void stopRefreshAndLoadMore() {
		// Both indicators are stopped whichever one started, so one helper closes out every
		// outcome.
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
		CommonUtil.hideView(progressbar_loading);
	}

	/** 设置监听 */
	private void setListener() {
		search.setOnClickListener(this);
		confirm.setOnClickListener(this);
		ll_sort.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		listView.setPullRefreshEnable(this);
		// While the error view is visible, returning true consumes every touch on the list, so it
		// cannot be pulled or scrolled; retrying goes through centerRefresh.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return neterrorView.isShown();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:// 重新输入
			finish();
			break;
		case R.id.ll_sort:
			showSort = true;// 展示的是排序菜单而不是价格的
			// Greys out the price header if it was highlighted, so only one header is highlighted
			// at a time.
			if(showPrice){
				priceImg.setBackgroundResource(R.drawable.i1);
				priceRange.setTextColor(Color.parseColor("#666666"));
				showPrice = false;
			}
			showPopwindow(sortPopupWindow, sortTextView, sortImg);
			break;
		case R.id.ll_price:
			showPrice = true;// 展示的是价格菜单而不是排序的
			if(showSort){
				sortImg.setBackgroundResource(R.drawable.i1);
				sortTextView.setTextColor(Color.parseColor("#666666"));
				showSort = false;
			}
			showPopwindow(priceRangePopupWindow, priceRange, priceImg);
			break;
		// Label rules: both fields empty leaves the label as it was; only high "50" gives "0-50";
		// low "10" with empty high gives "10-"; "10" and "50" give "10-50". The bounds are sent
		// exactly as typed.
		case R.id.confirm:// 确定
			pricelow = startPic.getText().toString().trim();
			pricehigh = endPic.getText().toString().trim();
			if (pricelow.length() == 0) {
				if (pricehigh.length() > 0) {
					priceRange.setText("0-" + pricehigh);
				}
			} else {
				priceRange.setText(pricelow + "-" + pricehigh);
			}
			// Shows the spinner and reloads page 1 with the new bounds before closing the popup.
			progressbar_loading.setVisibility(View.VISIBLE);
			this.getDataFromServer(true);
			priceRangePopupWindow.dismiss();
			break;
		// Retry button inside the network error view; reloads page 1.
		case R.id.centerRefresh:
			progressbar_loading.setVisibility(View.VISIBLE);
			this.getDataFromServer(true);
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			// The header is released 1000 ms later; unlike getDataFromServer, this path does not
			// show the error view.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh(CommonUtil.formatDate());
				}
			}, 1000);
		} else {
			// Re-enables pull-load, which onLoadMore disables at the last page, because a refresh
			// starts paging over.
			listView.setPullLoadEnable(this);
			getDataFromServer(true);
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
			// Example: with totalpage 3, once pages 1 to 3 have loaded page is 3, so the footer is
			// disabled and the no-more-data toast appears after 1000 ms instead of a fourth
			// request.
			if (page >= totalpage) {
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

}
