/*
 * Shows a product page made of an ad banner, a rolling notice, category tabs with a drop-down grid
 * of the same categories, three sort headers and a two-column product list with pull-to-refresh
 * and paged load-more. onCreateView fills one shared requestParams map, builds the views, wires
 * the listeners and sends the first refresh. refreshDataFromServer asks for the home page data
 * when refreshAll is set and for the product list of the current cid and sort when it is not. A
 * home page response also redraws the banner and notice, and the first one that carries categories
 * builds the tabs and popup. loadMoreDataFromServer appends the next page of the same query. Every
 * response ends in resetState, which clears refreshAll, so the flags set before a request decide
 * how its response is applied.
 */
package com.syvovia.myweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.DataSetAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;
import com.syvovia.myweb.view.VerticalRollingTextView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One instance handles view clicks, taps on the popup grid and changes to the price checkbox.
 */
public class CjqFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private View view;
	private ImageView searchImg;
	public AutoScrollViewPager bannerVp;
	private CirclePageIndicatorB mIndicator;
	private AdvertImagePagerAdapter bannerAdapter;
	private View banner_rl;
	private View neterrorView;
	private View centerRefresh;
	private VerticalRollingTextView notice;
	private View ll_notice;

	private GridView gv;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private HomePagePopwindowAdapter2 popwindowAdapter;

	private TabLayout tabLayout;

	/**
	 * Holds the latest load-more response, kept apart from commonResponse so a next-page reply
	 * never replaces what initBanner and isShowNotice read.
	 */
	private CommonResponse prodlistResponse;

	// 排序
	private ImageView m_jgpx_arrow;
	private TextView m_zhpx, m_xlyx;
	private CheckBox m_jgpx;
	private RelativeLayout m_rl_zhpx, m_rl_xlyx;
	private View m_zhpx_line, m_jgpx_line, m_xlyx_line, arrow, rl_arrow;
	private ViewGroup popView;
	private LinearLayout ll_navi;

	private LRecyclerView lRecyclerView;
	private ProgressBar progressbar_loading;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private ProdAdapter prodAdapter;
	/**
	 * currentPage is the last page shown. Each successful refresh resets it to 1 and takes
	 * totalpage from the response, and load-more runs only while currentPage is below totalpage.
	 */
	private int totalpage = 1;
	private int currentPage = 1;
	private View toTopImg;
	/**
	 * Set when tab 0 is tapped outside a pull-to-refresh. The next refresh response then only
	 * scrolls to the top and replaces the list, and every outcome clears the flag.
	 */
	private boolean clickAll;

	// 请求参数
	private HashMap<String, Object> requestParams;
	/**
	 * Latest refresh response; initBanner and isShowNotice read it, so they must run only after
	 * the response listener has assigned it.
	 */
	private CommonResponse commonResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// A single map serves every request. Refresh and load-more overwrite its home, cid, page
		// and sort entries, so these are only the starting values, while uid, isjiu and adsuper
		// stay as set here.
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("isjiu", 12);
		requestParams.put("home", 1);
		requestParams.put("adsuper", 1);
		requestParams.put("cid", "");
		requestParams.put("page", 1);
		requestParams.put("sort", sort);

		initView();
		setListener();
		// When offline the error view keeps its layout visibility and initData returns without
		// sending a request.
		if (CommonUtil.isNetworkAvailable(context)) {
			neterrorView.setVisibility(View.GONE);
		}
		initData();
		return view;
	}

	private void initView() {
		view = inflater.inflate(R.layout.fragment_cjq, null);
		searchImg = (ImageView) view.findViewById(R.id.searchImg);
		progressbar_loading = (ProgressBar) view.findViewById(R.id.progressbar_loading);
		toTopImg = view.findViewById(R.id.toTopImg);
		neterrorView = view.findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		bannerVp = (AutoScrollViewPager) view.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) view.findViewById(R.id.indicator);
		banner_rl = view.findViewById(R.id.banner_rl);
		ll_notice = view.findViewById(R.id.ll_notice);
		notice = (VerticalRollingTextView) view.findViewById(R.id.notice);

		m_jgpx_arrow = (ImageView) view.findViewById(R.id.jgpx_arrow);

		m_zhpx = (TextView) view.findViewById(R.id.zhpx);
		m_xlyx = (TextView) view.findViewById(R.id.xlyx);
		m_jgpx = (CheckBox) view.findViewById(R.id.jgpx);
		m_rl_zhpx = (RelativeLayout) view.findViewById(R.id.rl_zhpx);
		m_rl_xlyx = (RelativeLayout) view.findViewById(R.id.rl_xlyx);
		m_zhpx_line = view.findViewById(R.id.zhpx_line);
		m_jgpx_line = view.findViewById(R.id.jgpx_line);
		m_xlyx_line = view.findViewById(R.id.xlyx_line);
		arrow = view.findViewById(R.id.arrow);
		rl_arrow = view.findViewById(R.id.rl_arrow);
		ll_navi = (LinearLayout) view.findViewById(R.id.ll_navi);
		tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) view.findViewById(R.id.lRecyclerView);
		// Two columns; onScrolled casts the layout manager to GridLayoutManager, so changing the
		// manager here means changing that cast too.
		lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		prodAdapter = new ProdAdapter(context);
		// The wrapper adds the refresh header and the loading footer around the rows; list data
		// itself goes through prodAdapter.
		lRecyclerViewAdapter = new LRecyclerViewAdapter(prodAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
	}

	private void setListener() {
		centerRefresh.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		m_rl_zhpx.setOnClickListener(this);
		m_rl_xlyx.setOnClickListener(this);
		m_jgpx.setOnCheckedChangeListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int position = ((GridLayoutManager) lRecyclerView
						.getLayoutManager()).findFirstVisibleItemPosition();
				// The back-to-top button stays hidden while the first visible position is 0, 1 or
				// 2 and appears from 3 on.
				if (position < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}

			}
		});
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When offline, resetState ends the pull animation and no request is sent.
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
				} else {
					// refreshAll is set before tab 0 is selected, so onTabSelected sees it as
					// true, leaves clickAll false and runs a full home page refresh rather than a
					// list-only one.
					refreshAll = true;
					cid = "";
					sort = "0";
					// The tab is null until categories have arrived, and then the refresh is sent
					// directly.
					if (tabLayout.getTabAt(0) != null) {
						resetSortState();
						if (tabLayout.getTabAt(0).isSelected()) {
							refreshDataFromServer();
						} else {
							// Selecting tab 0 fires onTabSelected, which sets cid from the first
							// category and sends the request itself.
							tabLayout.getTabAt(0).select();
						}
					} else {
						refreshDataFromServer();
					}
				}
			}
		});

		lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Returns while the footer is already loading, so one page is not requested twice.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					resetState();
				} else {
					// For example, with totalpage 3 and currentPage 1 this requests page 2; once
					// currentPage reaches 3 the footer switches to TheEnd.
					if (currentPage < totalpage) {
						RecyclerViewStateUtils.setFooterViewState(
								getActivity(), lRecyclerView, pageSize,
								LoadingFooter.State.Loading, null);
						loadMoreDataFromServer("getJiuProdList.jhtml");
					} else {
						RecyclerViewStateUtils.setFooterViewState(
								getActivity(), lRecyclerView, pageSize,
								LoadingFooter.State.TheEnd, null);
					}
				}
			}
		});

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				// Keeps the highlighted cell in the popup grid in step with the selected tab.
				if (popwindowAdapter != null) {
					popwindowAdapter.setSeclection(position);
				}
				// initTablayout sets firstTab, and TabLayout selects the first tab added to an
				// empty layout, which fires this callback. The flag absorbs that one call so
				// building the tabs sends no extra request.
				if (firstTab) {
					firstTab = false;
				} else {
					if (position == 0) {
						// Tab 0 asks for the home page data. For a tab click clickAll makes the
						// response only scroll to top and set the list. The banner, notice and
						// categories are left as they are.
						clickAll = !refreshAll;
						refreshAll = true;
					}
					// Tabs are built in cateList order, so the tab position indexes cateList
					// directly; position 0 is the added entry with an empty id.
					cid = cateList.get(position).id;
					refreshDataFromServer();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

	}

	private void resetState() {
		// Clearing refreshAll here means later requests use the product-list action unless a
		// caller sets the flag again.
		refreshAll = false;
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView,
				LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private void initData() {
		// When offline, the error view is left as it is and nothing is requested.
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		if (CommonUtil.isNetworkAvailable(context)) {
			refreshDataFromServer();
		} else {
			T.showShortNetError(context);
		}
	}

	private void refreshDataFromServer() {
		// The centre progress bar is shown only when refreshAll is false, so pull-to-refresh and
		// tab 0 requests run without it.
		if (!refreshAll) {
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		// Pending next-page requests are cancelled so an older page cannot be appended to the list
		// this refresh is about to replace.
		mQueue.cancelAll("loadMore");
		// Load-more removes home, so it is put back here, and the page restarts at 1.
		requestParams.put("home", 1);
		requestParams.put("cid", cid);
		requestParams.put("page", 1);
		requestParams.put("sort", sort);
		StringRequest req = new StringRequest(CommonUtil.getGetUrl(
				(refreshAll ? "getJiuHomePageData.jhtml"
						: "getJiuProdList.jhtml"), requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						commonResponse = GsonTools.changeGsonToBean(response,
								CommonResponse.class);
						if ("success".equals(commonResponse.result)) {
							// Paging starts again from this response, so later load-more calls
							// count from the new query.
							currentPage = 1;
							totalpage = commonResponse.totalpage;
							if (clickAll) {
								clickAll = false;
								lRecyclerView.scrollToPosition(0);
							} else {
								if (refreshAll) {
									initBanner();
									isShowNotice();
									// hasInit limits building the tabs and popup to the first home
									// response with a non-empty cate list. When that list is
									// empty, the flag stays false and the next home response tries
									// again.
									if (!hasInit) {
										if (commonResponse.cate != null && commonResponse.cate.size() > 0) {
											cateList.clear();
											Cate cate = new Cate();
											// A leading entry named 全部 with an empty id is added,
											// so tab 0 queries with cid "", the same value the
											// first request used.
											cate.name = "全部";
											cate.id = "";
											cateList.add(0, cate);
											cateList.addAll(commonResponse.cate);
											initTablayout();
											initPopupWindow();
											hasInit = true;
										}
									}
								} else {
									// A list-only refresh scrolls to the top before the new rows
									// are set.
									lRecyclerView.scrollToPosition(0);
									move = true;
								}
							}
							// Every success path replaces the list with the first page of the new
							// result.
							prodAdapter.setDataList(commonResponse.prod);
						} else {
							if (clickAll) {
								clickAll = false;
							}
							T.showShortServerError(context);
						}
						// Runs after both success and server failure, ending the refresh header,
						// footer and progress bar and clearing refreshAll.
						resetState();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (clickAll) {
							clickAll = false;
						}
						// A timeout is recognised by the Volley TimeoutError name in the error
						// text and gets its own toast, 请求超时.
						if (error.toString().contains("TimeoutError")) {
							T.showShort(context, "请求超时");
						} else {
							T.showShortNetError(context);
						}
						resetState();
					}
				});
		req.setTag("refresh");
		mQueue.add(req);
	}

	private void isShowNotice() {
		// A null or empty notice hides the bar. Otherwise each line is one rolling item, so "a\nb"
		// rolls two entries.
		if (commonResponse.notice == null || commonResponse.notice.length() <= 0) {
			ll_notice.setVisibility(View.GONE);
		} else {
			ll_notice.setVisibility(View.VISIBLE);
			notice.setDataSetAdapter(new DataSetAdapter<String>(
					Arrays.asList(commonResponse.notice.split("\n"))) {

				@Override
				protected String text(String data) {
					return data;
				}
			});
			notice.run();
		}
	}

	private void initTablayout() {
		// Old tabs are removed first, so a repeated call does not add duplicates.
		tabLayout.removeAllTabs();
		firstTab = true;
		for (Cate cate : cateList) {
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		if (!ll_navi.isShown()) {
			ll_navi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上拉加载更多
	 * 
	 * @param actionName
	 */
	private void loadMoreDataFromServer(String actionName) {
		// Next-page requests omit home and ask for currentPage + 1 while keeping the cid and sort
		// of the last refresh.
		requestParams.remove("home");
		requestParams.put("page", currentPage + 1);
		StringRequest req = new StringRequest(
				CommonUtil.getGetUrl(actionName, requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						prodlistResponse = GsonTools.changeGsonToBean(
								response, CommonResponse.class);
						if ("success".equals(prodlistResponse.result)) {
							// currentPage moves forward only on success, so after a failure the
							// next load-more asks for the same page again.
							currentPage = currentPage + 1;
							prodAdapter.addAll(prodlistResponse.prod);
						} else {
							T.showShortServerError(context);
						}
						resetState();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only resets the indicators and shows no toast.
						resetState();
					}
				});
		req.setTag("loadMore");
		mQueue.add(req);
	}

	private void initBanner() {
		// A null ad list hides the banner but leaves hasBanner unchanged, unlike an empty list,
		// which sets it false.
		if (commonResponse.ad == null) {
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
			return;
		}
		if (commonResponse.ad.size() == 0) {
			hasBanner = false;
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		} else {
			hasBanner = true;
			if (!banner_rl.isShown()) {
				banner_rl.setVisibility(View.VISIBLE);
			}
			// The interval, auto-scroll and start index are set again each time the adapter is
			// built from the new ads.
			if (bannerAdapter == null) {
				setBanner();
				if (commonResponse.ad.size() > 1) {
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					// The start index is the largest multiple of the ad count that does not exceed
					// 1073741823. With 3 ads the remainder is 0, giving 1073741823; with 2 ads the
					// remainder is 1, giving 1073741822.
					bannerVp.setCurrentItem(1073741823
							- 1073741823 % commonResponse.ad.size());
				}
			} else {
				// The old adapter is dropped so setBanner builds a new one from the ads in this
				// response.
				bannerAdapter = null;
				setBanner();
				if (commonResponse.ad.size() > 1) {
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
					bannerVp.setCurrentItem(1073741823
							- 1073741823 % commonResponse.ad.size());
				}
			}
		}
	}

	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);
		bannerVp.setAdapter(bannerAdapter);
		// A single ad gets no indicator, no swiping and no auto-scroll. onResume checks the
		// indicator's visibility to decide whether auto-scroll should restart.
		if (commonResponse.ad.size() > 1) {
			bannerVp.setCanScroll(true);
			mIndicator.setViewPager(bannerVp);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}

	private void initPopupWindow() {
		// The popup is built once. Later calls only notify the existing adapter.
		if (popwindowAdapter == null) {
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);
			gv.setOnItemClickListener(this);
			if (popwindowAdapter == null) {
				popwindowAdapter = new HomePagePopwindowAdapter2(context, cateList);
			}
			gv.setAdapter(popwindowAdapter);
			CommonUtil.initPopwindow(popupWindow);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores the down arrow that the rl_arrow click switched to up.
					arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
				}
			});
		} else {
			popwindowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		// The grid and the tabs both come from cateList, so the same position selects the matching
		// tab; its onTabSelected then sets cid and refreshes.
		tabLayout.getTabAt(position).select();
		popupWindow.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll stops while paused. onResume restarts it only while the indicator is
		// visible, which after setBanner means more than one ad.
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIndicator.getVisibility() == View.VISIBLE) {
			bannerVp.startAutoScroll();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchImg:
			Intent search = new Intent(context, SeachOrHistoryListActivity.class);
			search.putExtra("fromWhich", "qhj");
			startActivity(search);
			break;
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
			} else {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				initData();
			}
			break;
		case R.id.rl_arrow:
			// No popup exists until categories have arrived, so the tap is ignored.
			if (popupWindow == null) {
				return;
			}
			// The popup drops below the tab bar and the arrow flips up; the dismiss listener flips
			// it back.
			popupWindow.showAsDropDown(tabLayout);
			arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		case R.id.rl_zhpx:
			// The sort headers keep the current cid and change only sort. refreshAll is normally
			// false here, so the product-list action runs with the progress bar.
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			} else {
				sort = "0";
				resetSortState();
				refreshDataFromServer();
			}
			break;
		case R.id.rl_xlyx:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			} else {
				sort = "4";
				resetSortState();
				refreshDataFromServer();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		// Checked sets sort "2" and resetSortState shows the up arrow; unchecked sets "3" with the
		// down arrow.
		if (isChecked) {
			sort = "2";
		} else {
			sort = "3";
		}
		resetSortState();
		refreshDataFromServer();
	}

	private void resetSortState() {
		// The header for the current sort turns red with its underline and the others turn gray; a
		// sort value other than these four leaves all views unchanged.
		if ("0".equals(sort)) {
			m_zhpx.setTextColor(red);
			m_jgpx.setTextColor(gray);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.VISIBLE);
			m_jgpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_arrow.setVisibility(View.INVISIBLE);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("2".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(red);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setImageResource(R.drawable.arrow_up);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("3".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(red);
			m_xlyx.setTextColor(gray);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setVisibility(View.VISIBLE);
			m_jgpx_arrow.setImageResource(R.drawable.arrow_down);
			m_xlyx_line.setVisibility(View.INVISIBLE);
		} else if ("4".equals(sort)) {
			m_zhpx.setTextColor(gray);
			m_jgpx.setTextColor(gray);
			m_xlyx.setTextColor(red);
			m_zhpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_line.setVisibility(View.INVISIBLE);
			m_jgpx_arrow.setVisibility(View.INVISIBLE);
			m_xlyx_line.setVisibility(View.VISIBLE);
		}
	}

}
