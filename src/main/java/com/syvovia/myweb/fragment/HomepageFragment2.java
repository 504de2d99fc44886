/*
 * Builds a home screen: a two-column product grid whose header holds a banner, five shortcut
 * entries, three mid ads, a list of image ads and a countdown, with a category TabLayout that
 * appears pinned once the header scrolls away. onCreateView seeds requestParams, builds views and
 * listeners, then fitData calls refreshDataFromServer, whose parsed reply goes into
 * commonResponse, which most fill methods and click handlers read later. Pull-to-refresh, tab
 * changes and load-more share requestParams and the paging flags (refreshAll, clickAll, move,
 * currentPage, totalpage). onResume inspects the clipboard and may look up a redeem code or a
 * keyword and open a dialog for it. Requests go to mQueue, and those tagged "refresh" or
 * "loadMore" are cancelled on back press.
 */
package com.syvovia.myweb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.ByOrCgfActivity;
import com.syvovia.myweb.activity.GoodProdsActivity;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MustBuyActivity;
import com.syvovia.myweb.activity.NewPeopleActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.TopHotActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity2;
import com.syvovia.myweb.activity.reservefor.ReserveForNewDetailActivity;
import com.syvovia.myweb.activity.sign.SignActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.adapter.HomePagePopwindowAdapter2;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.model.Fp;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.updata.MyUpdateManager;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.AutoScrollViewPager;
import com.syvovia.myweb.view.CirclePageIndicatorB;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.VerticalRollingTextView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the header and top-bar views registered in setListener and for
 * the redeem dialog's buy button, and as the item listener for the category grid inside the popup
 * window.
 */
public class HomepageFragment2 extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View view;
	private View toSign;
	private ImageView double11icon;
	/**
	 * neterrorView is shown when there is no network at creation, and its centerRefresh button
	 * retries the whole load through fitData.
	 */
	private View neterrorView, centerRefresh;
	private View search;
	private ProgressBar progressbar_loading;
	/**
	 * Visible only while the first visible grid position is 3 or more; a tap scrolls back to
	 * position 0.
	 */
	private View toTopImg;
	/**
	 * Added as the adapter header, so it scrolls with the grid; its top and height decide when
	 * ll_cate is shown and how far the move adjustment scrolls.
	 */
	private View headView;
	private AutoScrollViewPager bannerVp;
	private AdvertImagePagerAdapter bannerAdapter;
	private CirclePageIndicatorB mIndicator;
	private View banner_rl;
	private LRecyclerView lRecyclerView;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private ProdAdapter homePageListViewAdapter;
	/**
	 * Pinned copy of the category bar, shown only once most of the header has scrolled off screen.
	 */
	private LinearLayout ll_cate;
	private View arrow;
	private TabLayout tabLayout;
	private View rl_arrow;
	// 公告模块
	private View ll_notice;
	private VerticalRollingTextView notice;
	// 新人
	private ImageView newPeopleAdIv;
	// 今日特卖
	private TextView hourTv, minTv, secondTv;
	/**
	 * Only one timer exists at a time: initTimerCounter cancels the old one before creating
	 * another, and onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer;
	// sort
	private LinearLayout ll_yphj, ll_cjmj, ll_by, ll_yqhy, ll_jxtj;
	private ImageView yphjImg, cjmjImg, byImg, jxtjImg, yqhyImg;
	/**
	 * Index i refers to the same shortcut entry in sortImgs, sortTitles, draws, sortResis and
	 * ConstanValue.sortUrls.
	 */
	private ImageView[] sortImgs;
	private TextView yphjTv, cjmjTv, byTv, jxtjTv, yqhyTv;
	private TextView[] sortTitles;
	// midad
	private View ll_midAd1, rl_midAd2, rl_midAd3;
	private ImageView mid1Iv, mid2Iv, mid3Iv;
	private TextView midTitle1Tv, midTitle2Tv, midDesc2Tv, midTitle3Tv, midDesc3Tv;
	// 中部广告图
	private LinearLayout ll_midimg;
	// ad dialog
	private float goMinY, goMinX;
	private float goMaxX, goMaxY;
	private float closeMaxX;
	private float closeMinX;
	private float closeMaxY, closeMinY;
	/**
	 * Created lazily by getSimpleDialog and reused for every later message.
	 */
	private SimpleDialog dialog;
	private LayoutInflater inflater;
	/**
	 * Reply of the latest refreshDataFromServer, replaced on every refresh, tab changes included;
	 * header fill methods, go, the icon click and toAdWeb read it.
	 */
	private CommonResponse commonResponse;
	/**
	 * Holds only load-more replies, so commonResponse keeps the first-page data.
	 */
	private CommonResponse prodlistResponse;
	/**
	 * Shared by refresh and load-more: loadMore removes "home" and raises "page", and
	 * refreshDataFromServer puts "home" back and resets "page" to 1 before each request.
	 */
	private HashMap<String, Object> requestParams;
	/**
	 * Set when the first tab is chosen; the next refresh reply reads and clears it to reposition
	 * the list rather than rebuild the header.
	 */
	private boolean clickAll;
	/**
	 * Default shortcut images, assigned in fitData and used as loading placeholders whenever the
	 * shortcut images are reloaded from sortUrls.
	 */
	private int[] draws;
	private ViewGroup popView;
	// 淘口令
	private View tbklDialogView;
	private TextView tbklCdName;
	private ImageView tbklCdImg;
	private View tbklOpenTv;
	/**
	 * Created on the first successful keyword lookup and reused afterwards.
	 */
	private AlertDialog tbklDialog;
	private View tbklClose;
	// redeem
	private TextView redeemMprice, redeemNprice;
	private TextView redeemCdName;
	private TextView redeemFan, redeemBuy;
	/**
	 * Created on the first successful redeem lookup and reused afterwards.
	 */
	private AlertDialog redeemDialog;
	private View redeemCodeDialogView;
	private View redeemClose;
	private ImageView redeemImg;
	private View ll_total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept because initView and initPopupWindow inflate later with this same
		// instance.
		this.inflater = inflater;
		requestParams = new HashMap<String, Object>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("isjiu", 11);
		requestParams.put("home", 1);
		requestParams.put("adsuper", 1);
		requestParams.put("cid", "");
		requestParams.put("page", 1);
		// sort already holds "0" here, since field initializers run at construction even though
		// the field is declared further down.
		requestParams.put("sort", sort);
		initView();
		setListener();
		// Without network only the error view is shown and no request is made; the user retries
		// through centerRefresh.
		if (CommonUtil.isNetworkAvailable(context)) {
			neterrorView.setVisibility(View.GONE);
			fitData();
		} else {
			neterrorView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private void initView() {
		view = inflater.inflate(R.layout.homepage_fragment, null);
		toSign = view.findViewById(R.id.toSign);
		double11icon = (ImageView) view.findViewById(R.id.double11icon);
		neterrorView = view.findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		search = view.findViewById(R.id.search);
		progressbar_loading = (ProgressBar) view.findViewById(R.id.progressbar_loading);
		toTopImg = view.findViewById(R.id.toTopImg);
		// 列表的头布局
		headView = inflater.inflate(R.layout.homepage_head_new, null);
		newPeopleAdIv = (ImageView) headView.findViewById(R.id.newPeopleAdIv);
		ll_notice = headView.findViewById(R.id.ll_notice);
		notice = (VerticalRollingTextView) headView.findViewById(R.id.notice);
		ll_yphj = (LinearLayout) headView.findViewById(R.id.ll_yphj);
		ll_cjmj = (LinearLayout) headView.findViewById(R.id.ll_cjmj);
		ll_by = (LinearLayout) headView.findViewById(R.id.ll_by);
		ll_jxtj = (LinearLayout) headView.findViewById(R.id.ll_jxtj);
		ll_yqhy = (LinearLayout) headView.findViewById(R.id.ll_yqhy);
		yphjImg = (ImageView) headView.findViewById(R.id.yphjImg);
		cjmjImg = (ImageView) headView.findViewById(R.id.cjmjImg);
		byImg = (ImageView) headView.findViewById(R.id.byImg);
		jxtjImg = (ImageView) headView.findViewById(R.id.jxtjImg);
		yqhyImg = (ImageView) headView.findViewById(R.id.yqhyImg);
		// The order here must match draws, sortResis and ConstanValue.sortUrls, because all of
		// them are indexed by the same i.
		sortImgs = new ImageView[] { yphjImg, cjmjImg, byImg, jxtjImg, yqhyImg };
		yphjTv = (TextView) headView.findViewById(R.id.yphjTv);
		cjmjTv = (TextView) headView.findViewById(R.id.cjmjTv);
		byTv = (TextView) headView.findViewById(R.id.byTv);
		jxtjTv = (TextView) headView.findViewById(R.id.jxtjTv);
		yqhyTv = (TextView) headView.findViewById(R.id.yqhyTv);
		sortTitles = new TextView[] { yphjTv, cjmjTv, byTv, jxtjTv, yqhyTv };
		ll_midAd1 = headView.findViewById(R.id.ll_midAd1);
		rl_midAd2 = headView.findViewById(R.id.rl_midAd2);
		rl_midAd3 = headView.findViewById(R.id.rl_midAd3);
		mid1Iv = (ImageView) headView.findViewById(R.id.mid1Iv);
		mid2Iv = (ImageView) headView.findViewById(R.id.mid2Iv);
		mid3Iv = (ImageView) headView.findViewById(R.id.mid3Iv);
		midTitle1Tv = (TextView) headView.findViewById(R.id.midTitle1Tv);
		midTitle2Tv = (TextView) headView.findViewById(R.id.midTitle2Tv);
		midDesc2Tv = (TextView) headView.findViewById(R.id.midDesc2Tv);
		midTitle3Tv = (TextView) headView.findViewById(R.id.midTitle3Tv);
		midDesc3Tv = (TextView) headView.findViewById(R.id.midDesc3Tv);
		hourTv = (TextView) headView.findViewById(R.id.hourTv);
		minTv = (TextView) headView.findViewById(R.id.minTv);
		secondTv = (TextView) headView.findViewById(R.id.secondTv);
		// banner
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		ll_midimg = (LinearLayout) headView.findViewById(R.id.ll_midimg);

		arrow = view.findViewById(R.id.arrow);
		rl_arrow = view.findViewById(R.id.rl_arrow);
		ll_cate = (LinearLayout) view.findViewById(R.id.ll_cate);
		tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		lRecyclerView = (LRecyclerView) view.findViewById(R.id.lRecyclerView);
		// Two columns; the scroll listener casts the layout manager back to GridLayoutManager, so
		// it must stay a GridLayoutManager.
		lRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		homePageListViewAdapter = new ProdAdapter(context);
		// Wrapping ProdAdapter lets the library add the header row plus its own refresh header and
		// loading footer around the product items.
		lRecyclerViewAdapter = new LRecyclerViewAdapter(homePageListViewAdapter);
		lRecyclerView.setAdapter(lRecyclerViewAdapter);
		lRecyclerViewAdapter.addHeaderView(headView);

	}

	private void setListener() {
		toSign.setOnClickListener(this);
		double11icon.setOnClickListener(this);
		centerRefresh.setOnClickListener(this);
		search.setOnClickListener(this);
		toTopImg.setOnClickListener(this);
		newPeopleAdIv.setOnClickListener(this);
		ll_yphj.setOnClickListener(this);
		ll_cjmj.setOnClickListener(this);
		ll_by.setOnClickListener(this);
		ll_jxtj.setOnClickListener(this);
		ll_yqhy.setOnClickListener(this);
		rl_arrow.setOnClickListener(this);
		// The three mid-ad containers use noDoubleClickListener rather than this, so they are not
		// dispatched through onClick.
		ll_midAd1.setOnClickListener(noDoubleClickListener);
		rl_midAd2.setOnClickListener(noDoubleClickListener);
		rl_midAd3.setOnClickListener(noDoubleClickListener);

		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Example: while positions 0 to 2 are still the first visible rows the to-top
				// arrow stays hidden; from position 3 onward it shows.
				int offset = ((GridLayoutManager) lRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				if (offset < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
				// headView.getTop() goes negative as the header scrolls up. Example: header 600px
				// and 40dp equal to 120px, so ll_cate appears once top is below -480, i.e. when
				// less than 40dp of header remains visible.
				if ((headView.getHeight() - CommonUtil.dip2px(context, 40)) < (-headView.getTop())) {
					ll_cate.setVisibility(View.VISIBLE);
				} else {
					ll_cate.setVisibility(View.GONE);
				}
				// move is set after a tab reply has jumped to position 2; on the next scroll
				// callback the list is nudged so that the header's remaining visible part, less
				// 40dp, is scrolled away. Example: top -100, height 600, 40dp 120px gives
				// scrollBy(0, 380).
				if (move) {
					move = false;
					lRecyclerView.scrollBy(0, (headView.getTop() + headView.getHeight() - CommonUtil.dip2px(context, 40)));
				}
			}
		});

		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With no network the pull-down spinner is still closed through resetState,
				// otherwise it would keep spinning.
				if (!CommonUtil.isNetworkAvailable(context)) {
					com.syvovia.myweb.util.T.showShortNetError(context);
					resetState();
				} else {
					// Shortcut images are reloaded from their URLs, with draws as placeholder and
					// error image.
					for (int i = 0; i < ConstanValue.sortUrls.length; i++) {
						ImageUtil.myImageLoader(ConstanValue.sortUrls[i], sortImgs[i], draws[i], draws[i]);
					}
					// refreshAll selects the home-data endpoint and header rebuild; cid is cleared
					// so the request covers all categories.
					refreshAll = true;
					cid = "";
					// If tab 0 is already selected the refresh runs directly; if another tab is
					// selected, selecting tab 0 makes onTabSelected set clickAll and refresh, so
					// that reply takes the clickAll branch instead of rebuilding the header.
					// Before any tabs exist the refresh also runs directly.
					if (tabLayout.getTabAt(0) != null) {
						if (tabLayout.getTabAt(0).isSelected()) {
							refreshDataFromServer();
						} else {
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

				// While the footer shows Loading a page request is already in flight, so a second
				// one is skipped.
				if (RecyclerViewStateUtils.getFooterViewState(lRecyclerView) == LoadingFooter.State.Loading) {
					// 防止多次加载
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					com.syvovia.myweb.util.T.showShortNetError(context);
					resetState();
				} else {
					// Example: currentPage 1 and totalpage 3 request page 2; at currentPage 3 the
					// footer switches to TheEnd and nothing is requested.
					if (currentPage < totalpage) {
						// 显示加载中
						RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.Loading, null);
						// Load-more always uses the product-list endpoint, whatever refreshAll
						// holds.
						loadMoreDataFromServer("getJiuProdList.jhtml");
					} else {
						// 显示已经到了最后一页
						RecyclerViewStateUtils.setFooterViewState(getActivity(), lRecyclerView, pageSize, LoadingFooter.State.TheEnd, null);
					}
				}
			}

		});
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				// Keeps the highlighted cell of the popup category grid in step with the tab
				// strip.
				if (popwindowAdapter != null) {
					popwindowAdapter.setSeclection(position);
				}
				// TabLayout selects the first tab added when none is selected, which fires this
				// callback during initTablayout; firstTab swallows that one event because the home
				// data is already loaded.
				if (firstTab) {
					// 默认是第一个,点击第一个时不刷新列表哦
					firstTab = false;
				} else {
					// Position 0 is the "全部" entry with an empty id that is inserted at the head
					// of cateList.
					if (position == 0) {
						refreshAll = true;
						clickAll = true;
					}
					// Tabs were added in cateList order, so the tab position indexes cateList
					// directly.
					cid = cateList.get(position).id;
					refreshDataFromServer();
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Placeholders for server-supplied shortcut pictures in fitSort; the fifth entry reuses the
	 * first drawable.
	 */
	private int[] sortResis = new int[] { R.drawable.yphj, R.drawable.cjmj, R.drawable.by99, R.drawable.jxtj, R.drawable.yphj };
	/**
	 * Entry 0 is the synthetic all-categories item; the list is shared with popwindowAdapter, so
	 * changes here show in the popup grid.
	 */
	private List<Cate> cateList = new ArrayList<Cate>();
	/**
	 * Starts true so the first request fetches home data; resetState sets it false after every
	 * request, so only an explicit refresh or the first tab sets it again.
	 */
	private boolean refreshAll = true;
	private String cid = "";
	private String sort = "0";
	private PopupWindow popupWindow;
	private HomePagePopwindowAdapter2 popwindowAdapter;
	private GridView gv;
	/**
	 * Reset to true by initTablayout before tabs are added.
	 */
	private boolean firstTab = true;
	/**
	 * One-shot flag consumed by the scroll listener.
	 */
	private boolean move;
	/**
	 * totalpage comes from each refresh reply and currentPage advances only on a successful
	 * load-more, so they bound the load-more requests.
	 */
	private int totalpage = 1;
	private int currentPage = 1;
	/**
	 * Passed to the footer state helper together with the list.
	 */
	private int pageSize = 10;
	/**
	 * Once true, later home replies leave the tab strip and popup window as they are.
	 */
	private boolean hasInit;

	/**
	 * Runs at the end of every request callback and on each no-network path, closing the refresh
	 * header, resetting the footer and hiding the progress bar.
	 */
	private void resetState() {
		refreshAll = false;
		lRecyclerView.refreshComplete();
		RecyclerViewStateUtils.setFooterViewState(lRecyclerView, LoadingFooter.State.Normal);
		CommonUtil.hideView(progressbar_loading);
	}

	/**
	 * Default images are set first so the shortcuts have pictures even when the network is down;
	 * remote images then replace them.
	 */
	private void fitData() {
		this.draws = new int[] { R.drawable.cjf, R.drawable.czh, R.drawable.by99, R.drawable.zkbl, R.drawable.yqhy };
		// draws holds five entries, so this loop expects five views in sortImgs.
		for (int i = 0; i < draws.length; i++) {
			sortImgs[i].setImageResource(draws[i]);
		}
		if (CommonUtil.isNetworkAvailable(context)) {
			for (int i = 0; i < ConstanValue.sortUrls.length; i++) {
				ImageUtil.myImageLoader(ConstanValue.sortUrls[i], sortImgs[i], draws[i], draws[i]);
			}
			// refreshAll is still true on the first call, so this fetches the full home data.
			refreshDataFromServer();
		} else {
			com.syvovia.myweb.util.T.showShortNetError(context);
		}
	}

	/**
	 * Builds the keyword dialog once; showTbklDialog later fills the window and the open button
	 * reads its product from the view tag.
	 */
	private void initTbklDialog() {
		tbklDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_tbkl, null);
		tbklCdImg = (ImageView) tbklDialogView.findViewById(R.id.cdImg);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tbklCdImg.getLayoutParams();
		// The image is made square, 600/750 of the screen width less a margin; for a 1080px screen
		// and a margin term of 20 this gives (1080-20)*600/750 = 848.
		lp.height = lp.width = (int) ((ScreenUtils.getScreenWidth(context) - CommonUtil.px2dip(context, 50)) * 600.0f / 750);
		tbklCdImg.setLayoutParams(lp);
		tbklCdName = (TextView) tbklDialogView.findViewById(R.id.cdName);
		tbklOpenTv = tbklDialogView.findViewById(R.id.openTv);
		tbklClose = tbklDialogView.findViewById(R.id.close);
		tbklDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
		tbklDialog.setCanceledOnTouchOutside(true);
		tbklClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tbklDialog.dismiss();
			}
		});
		// The dialog closes after 500ms only when openTbkl went ahead; if it stopped for login or
		// network the dialog stays up.
		tbklOpenTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof BrandProd) {
					BrandProd curProd = (BrandProd) tag;
					boolean openTbkl = openTbkl(curProd);
					if (openTbkl) {
						tbklOpenTv.postDelayed(new Runnable() {

							@Override
							public void run() {
								tbklDialog.dismiss();
							}
						}, 500);
					}

				}
			}
		});
		// Clearing the clipboard on dismiss, and again when shown, keeps onResume from finding the
		// same keyword and reopening the dialog.
		tbklDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtil.clearClipboard(context);
			}
		});
	}

	/**
	 * Shows only when the open button carries a BrandProd tag, which getTbKlInfoFromServer sets
	 * before calling this.
	 */
	private void showTbklDialog() {
		if (tbklOpenTv.getTag() != null && tbklOpenTv.getTag() instanceof BrandProd) {
			tbklDialog.show();
			int width = ScreenUtils.getScreenWidth(context);
			int height = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context);
			// Content and window attributes are applied after show(), once the dialog window is
			// set up; height is screen height minus the status bar.
			tbklDialog.setContentView(tbklDialogView);
			WindowManager.LayoutParams lp = tbklDialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = height;
			tbklDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
			tbklDialog.getWindow().setAttributes(lp);
			CommonUtil.clearClipboard(context);
		}
	}

	/**
	 * Builds the redeem dialog once: rounded white and orange backgrounds are drawn in code and
	 * the product image is sized from the screen width.
	 */
	private void initRedeemCodeDialog() {
		redeemCodeDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_redeem_code, null);
		redeemClose = redeemCodeDialogView.findViewById(R.id.close);
		redeemClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redeemDialog.dismiss();
			}
		});
		ll_total = redeemCodeDialogView.findViewById(R.id.ll_total);
		redeemCdName = (TextView) redeemCodeDialogView.findViewById(R.id.cdName);
		redeemNprice = (TextView) redeemCodeDialogView.findViewById(R.id.nprice);
		redeemMprice = (TextView) redeemCodeDialogView.findViewById(R.id.mprice);
		redeemImg = (ImageView) redeemCodeDialogView.findViewById(R.id.img);
		redeemFan = (TextView) redeemCodeDialogView.findViewById(R.id.fan);
		redeemBuy = (TextView) redeemCodeDialogView.findViewById(R.id.buy);
		GradientDrawable totalDrawable = new GradientDrawable();
		totalDrawable.setColor(Color.WHITE);
		totalDrawable.setCornerRadius(CommonUtil.dip2px(context, 10));
		ll_total.setBackgroundDrawable(totalDrawable);
		GradientDrawable fanDrawable = new GradientDrawable();
		fanDrawable.setCornerRadius(CommonUtil.dip2px(context, 3));
		fanDrawable.setColor(Color.parseColor("#FF5001"));
		redeemFan.setBackgroundDrawable(fanDrawable);
		GradientDrawable buyDrawable = new GradientDrawable();
		buyDrawable.setCornerRadius(CommonUtil.dip2px(context, 8));
		buyDrawable.setColor(Color.parseColor("#FF5001"));
		redeemBuy.setBackgroundDrawable(buyDrawable);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redeemImg.getLayoutParams();
		// Example: on a 1080px screen width = 1080*390/750 = 561 and height = 561*154/190 = 454.
		lp.width = (int) (ScreenUtils.getScreenWidth(context) * 390f / 750);
		lp.height = (int) (lp.width * 154f / 190);
		redeemImg.setLayoutParams(lp);

		// Routed to the R.id.buy case of onClick, which reads the id and code from this view's
		// tags.
		redeemBuy.setOnClickListener(this);

		redeemDialog = new AlertDialog.Builder(context).create();
		redeemDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Both tags are written by getRedeemInfoFromServer just before it calls this, so the buy
	 * button always has what onClick needs.
	 */
	private void showRedeemDialog() {
		if (redeemBuy.getTag(R.id.redeemid) != null && redeemBuy.getTag(R.id.redeemcode) != null) {
			redeemDialog.show();
			redeemDialog.setContentView(redeemCodeDialogView);
			redeemDialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = redeemDialog.getWindow().getAttributes();
			// Example: 1080*667/750 = 960px wide with the height taken from the content.
			lp.width = (int) (ScreenUtils.getScreenWidth(context) * 667f / 750);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.dimAmount = 0.7f;
			redeemDialog.getWindow().setAttributes(lp);
			CommonUtil.clearClipboard(context);
		}
	}

	/**
	 * Shows a one-time image dialog whose upper-right corner acts as close and the rest as a link
	 * to registration; hit areas are fractions of the drawn size.
	 */
	private void showDialog() {
		// Integer math; example: 1080*521/750 = 750 and 750*574/521 = 826.
		int dialogWidth = ScreenUtils.getScreenWidth(context) * 521 / 750;
		int dialogHeight = dialogWidth * 574 / 521;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setAdjustViewBounds(true);
		ImageUtil.myDefaultImageLoader(ConstanValue.DESERVE, iv);
		final AlertDialog bannerDialog = new AlertDialog.Builder(context).create();
		bannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// banner_tip false makes isShowMPopupAdDialog skip this dialog from then on,
				// whichever way it is closed.
				SPUtils.put(context, "banner_tip", false);
			}
		});
		bannerDialog.show();
		bannerDialog.setContentView(iv);
		bannerDialog.setCanceledOnTouchOutside(false);
		Window window = bannerDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = dialogWidth;
		p.height = dialogHeight;
		p.dimAmount = 0.5f;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_birthday_dialog_style);
		// With width 750: close area is x in (683.7, 750) and y in (0, 64.8); go area is y above
		// 72, so a touch between 64.8 and 72 does nothing.
		closeMinX = 475f * dialogWidth / 521;
		closeMaxX = dialogWidth;
		closeMinY = 0;
		closeMaxY = 45f * dialogWidth / 521;

		goMinX = 0;
		goMaxX = dialogWidth;
		goMinY = 50f * dialogWidth / 521;
		goMaxY = dialogHeight;
		// Returns true so every event is consumed; only ACTION_DOWN is acted on, and the
		// coordinates are relative to the image, which fills the dialog.
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获得相对于当前View的坐标点
				float curX = 0;
				float curY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					curX = event.getX();
					curY = event.getY();
					if (curX > closeMinX && curX < closeMaxX && curY > closeMinY && curY < closeMaxY) {
						bannerDialog.dismiss();
					} else if (curX > goMinX && curX < goMaxX && curY > goMinY && curY < goMaxY) {
						startActivity(new Intent(context, RegisterActivity.class));
						bannerDialog.dismiss();
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Lazily creates one SimpleDialog whose confirm button just dismisses it; callers set the
	 * message before show().
	 */
	private SimpleDialog getSimpleDialog() {
		if (this.dialog == null) {
			dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {

				@Override
				public void onConfirm() {
					dialog.dismissDialog();
				}
			});
		}
		return dialog;
	}

	/**
	 * Picks how to open the product by checking, in order, fansflag, zflag, isbc, iskpl, hdid and
	 * finally the plain link; the first match wins. Returns false when stopped for login or
	 * network, true otherwise, even if a request is still pending.
	 */
	private boolean openTbkl(final BrandProd curProd) {
		if ("1".equals(curProd.fansflag)) {
			// 爆品赚粉丝
			if (CommonUtil.isNoLogin(context)) {
				return false;
			}
			getUnionId(curProd, true);
		} else if ("1".equals(curProd.zflag)) {
			// 零元购
			Intent intent = new Intent();
			intent.setClass(context, FreeBuyDetailActivity3.class);
			intent.putExtra("notFromList", "notFromList"); // 是否显示立即购买
			intent.putExtra("id", curProd.id + "");
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return false;
			}
			context.startActivity(intent);
		} else if ("1".equals(curProd.isbc)) {
			if (CommonUtil.isNoLogin(context)) {
				return false;
			}
			if (!CommonUtil.isNetworkAvailable(context)) {
				com.syvovia.myweb.util.T.showShortNetError(context);
				return false;
			}
			// authenflag becomes "1" after isClearTaobaoAccount logs the user out, so login is
			// shown first; when it is null the product's own authenflag decides.
			if (AppApplication.authenflag != null) {
				if ("1".equals(AppApplication.authenflag)) {
					// 淘宝授权已被清除，需要重新开启授权登录
					new TaoBaoAuthenAndLogin((Activity) context, new TaoBaoAuthenAndLogin.OnTBLoginListener() {

						@Override
						public void onSuccess() {
							getUnionId(curProd, false);
						}

					}).showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			} else {
				if ("1".equals(curProd.authenflag)) {
					// 商品要求授权，需要开启授权登录
					new TaoBaoAuthenAndLogin((Activity) context, new TaoBaoAuthenAndLogin.OnTBLoginListener() {

						@Override
						public void onSuccess() {
							getUnionId(curProd, false);
						}

					}).showTaobaoLogin();
				} else {
					getUnionId(curProd, false);
				}
			}
		} else if ("1".equals(curProd.iskpl)) {
			// 开普勒
			if (CommonUtil.isNoLogin(context)) {
				return false;
			}
			if (!CommonUtil.isNetworkAvailable(context)) {
				com.syvovia.myweb.util.T.showShortNetError(context);
				return false;
			}
			CommonUtil.openJdWeb(mQueue, context, curProd.link);

		} else if (curProd.hdid != null && curProd.hdid > 0) {
			Intent intent = new Intent();
			intent.setClass(context, BrandActivity.class);
			intent.putExtra("id", curProd.hdid + "");
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return false;
			}
			context.startActivity(intent);
		} else {
			// 普通的高佣金商品
			Intent intent = new Intent();
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
			if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
				intent.putExtra("custominfo", curProd.custominfo);
			}
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return false;
			}
			context.startActivity(intent);
		}
		return true;
	}

	/**
	 * Requests the product link, with "&sc=bc" appended when openWithUrl, and passes the numeric
	 * reply as an id to BcUtil2; a non-numeric reply becomes "1".
	 */
	private void getUnionId(final BrandProd curProd, final boolean openWithUrl) {
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(openWithUrl ? curProd.link + "&sc=bc" : curProd.link),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						if (!CommonUtil.isNumber(s)) {
							s = "1";
						}
						if (openWithUrl) {
							BcUtil2.showUrlOpenTaobao(HomepageFragment2.this.context, curProd.couponlink, curProd.pid, s);
						} else {
							// The detail path needs itemid to parse as a long; otherwise a message
							// dialog is shown instead.
							if (CommonUtil.isValidLong(curProd.itemid)) {
								BcUtil2.showDetailOpenTaobao(HomepageFragment2.this.context, s, curProd.pid, curProd.itemid);
							} else {
								getSimpleDialog().setMsg("数据异常，请联系在线客服！").show();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						com.syvovia.myweb.util.T.showShort(HomepageFragment2.this.context, "系统异常,请稍候再试!");
					}
				});
		mQueue.add(request);
	}

	/**
	 * Shows the server pop-up ad image and records its id on dismiss so the same ad is not shown
	 * again.
	 */
	private void showMPopupAdDialog() {
		// Example: 1080*520/640 = 877 wide and 877*560/520 = 944 high; close is x above 767.4 and
		// y below 109.6, go is y above 134.9.
		int dialogWidth = (int) (ScreenUtils.getScreenWidth(context) * 520f / 640);
		int dialogHeight = (int) (dialogWidth * 560f / 520);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setAdjustViewBounds(true);
		ImageUtil.myDefaultImageLoader(commonResponse.mPopupAd.pic, iv);
		final AlertDialog mPopupAdDialog = new AlertDialog.Builder(context).create();
		mPopupAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Seen ad ids are stored as a JSON set string under "mpopupadids"; a null parse
				// result starts a new set.
				Set changeGsonToSet = GsonTools.changeGsonToBean((String) SPUtils.get(context, "mpopupadids", ""), Set.class);
				Set ids = changeGsonToSet;
				if (ids == null) {
					ids = new HashSet<>();
				}
				// The id is recorded on any dismiss, through the close area or the go area.
				ids.add(commonResponse.mPopupAd.id);
				SPUtils.put(context, "mpopupadids", GsonTools.createGsonString(ids));
			}
		});
		mPopupAdDialog.show();
		mPopupAdDialog.setContentView(iv);
		mPopupAdDialog.setCanceledOnTouchOutside(false);
		Window window = mPopupAdDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = dialogWidth;
		p.height = dialogHeight;
		p.dimAmount = 0.5f;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_birthday_dialog_style2);
		closeMinX = 455f * dialogWidth / 520;
		closeMaxX = dialogWidth;
		closeMinY = 0;
		closeMaxY = 65f * dialogWidth / 520;

		goMinX = 0;
		goMaxX = dialogWidth;
		goMinY = 80f * dialogWidth / 520;
		goMaxY = dialogHeight;
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获得相对于当前View的坐标点
				float curX = 0;
				float curY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					curX = event.getX();
					curY = event.getY();
					if (curX > closeMinX && curX < closeMaxX && curY > closeMinY && curY < closeMaxY) {
						mPopupAdDialog.dismiss();
					} else if (curX > goMinX && curX < goMaxX && curY > goMinY && curY < goMaxY) {
						// go runs before dismiss; dismiss then records this ad id as seen.
						go();
						mPopupAdDialog.dismiss();
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Maps the pop-up ad's identity to a screen and passes params as the extra each screen
	 * expects; an unknown identity opens Main and a null identity does nothing.
	 */
	private void go() {
		String identity = commonResponse.mPopupAd.identity;
		String params = commonResponse.mPopupAd.params;
		String islogin = commonResponse.mPopupAd.islogin;
		if (identity != null) {
			Intent intent = new Intent();
			if (identity.equals("zkblItemDetail")) {
				intent.setClass(context, ZkblItemDetailActivity.class);
				intent.putExtra("id", params);
			} else if (identity.equals("cjfList")) {
				intent.setClass(context, ByOrCgfActivity.class);
				intent.putExtra("baoyou", false);
			} else if (identity.equals("9.9List")) {
				intent.setClass(context, ByOrCgfActivity.class);
				intent.putExtra("baoyou", true);
			} else if (identity.equals("storeList")) {
				intent.setClass(context, Main.class);
				intent.putExtra("fromPushToStoreList", true);
			} else if (identity.equals("main")) {
				intent.setClass(context, Main.class);
				intent.putExtra("fromPushToMain", true);
			} else if (identity.equals("prodDetail")) {
				intent.setClass(context, ProdDetailActivity.class);
				intent.putExtra("pid", params);
			} else if (identity.equals("freeBuy")) {
				intent.setClass(context, FreeBuyActivity.class);
			} else if (identity.equals("superbrand")) {
				intent.setClass(context, BrandActivity.class);
				intent.putExtra("id", params);
			} else if (identity.equals("openWeb")) {
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("url", CommonUtil.replaceUidInUrl(params));
				if (commonResponse.mPopupAd.activityid != null && commonResponse.mPopupAd.activityid > 0) {
					intent.putExtra("activityid", commonResponse.mPopupAd.activityid);
				}
			} else if (identity.equals("xrzerodetail")) {
				intent.putExtra("id", params);
				intent.setClass(context, ReserveForNewDetailActivity.class);
			} else if (identity.equals("coupon")) {
				intent.putExtra("from", "MyCouponActivity2");
				intent.setClass(context, Main.class);
			} else {
				intent.setClass(context, Main.class);
			}
			// islogin "0" skips the login check; any other value, null included, stores the intent
			// in AppApplication.intent and stops when the user is not logged in.
			if (!"0".equals(islogin)) {
				if (CommonUtil.isNoLogin(context)) {
					AppApplication.intent = intent;
					return;
				}
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Loads page 1: home data with header content when refreshAll is true, else the product list
	 * for the current cid.
	 */
	private void refreshDataFromServer() {
		// The pull-down header already shows progress for full refreshes, so the separate progress
		// bar is used only for category loads.
		if (!refreshAll) {
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		// These puts restore the keys loadMoreDataFromServer removed or changed.
		requestParams.put("home", 1);
		requestParams.put("adsuper", 1);
		requestParams.put("cid", cid);
		requestParams.put("page", 1);
		requestParams.put("equipnum", CommonUtil.getDeviceId(context));
		requestParams.put("a", 1);
		requestParams.put("sort", sort);
		String url = refreshAll ? "newgetJiuHomePageData.jhtml" : "getJiuProdList.jhtml";
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				commonResponse = GsonTools.changeGsonToBean(s, CommonResponse.class);
				// Paging restarts on every successful refresh: currentPage 1 and totalpage from
				// the reply.
				if ("success".equals(commonResponse.result)) {
					currentPage = 1;
					totalpage = commonResponse.totalpage;
					// Three outcomes: the first tab (clickAll) only replaces the list and
					// repositions it; refreshAll rebuilds every header part; any other category
					// change repositions the list.
					if (clickAll) {
						clickAll = false;
						// Jumps near the top of the products and sets move so the scroll listener
						// lines the list up under the pinned category bar.
						lRecyclerView.scrollToPosition(2);
						move = true;
					} else if (refreshAll) {
						isClearTaobaoAccount();
						initBanner();
						isShowNewPeople();
						fitSort();
						fitMidAds();
						fitMiddlead();
						initTimerCounter();
						isShowNotice();
						isShowIcon();
						AppApplication.s8flag = commonResponse.s8flag;
						isShowMPopupAdDialog();
						checkUpdate();
						// Tabs and popup are built only from the first reply carrying categories;
						// later replies leave them unchanged.
						if (!hasInit) {
							if (commonResponse.cate != null && commonResponse.cate.size() > 0) {
								cateList.clear();
								Cate cate = new Cate();
								// Empty id means cid "" on the next request, which asks for all
								// categories.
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
						lRecyclerView.scrollToPosition(2);
						move = true;
					}
					// The list is replaced in every success branch, so page 1 never mixes with old
					// items.
					homePageListViewAdapter.setDataList(commonResponse.prod);
					neterrorView.setVisibility(View.GONE);
				} else {
					if (clickAll) {
						clickAll = false;
					}
					com.syvovia.myweb.util.T.showShortServerError(context);
				}
				// Called on success and on server-side failure so the spinners always stop.
				resetState();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				if (clickAll) {
					clickAll = false;
				}
				// A timeout is recognised only by its class name in the error text.
				if (e.toString().contains("TimeoutError")) {
					com.syvovia.myweb.util.T.showShort(context, "请求超时");
				} else {
					com.syvovia.myweb.util.T.showShortNetError(context);
				}
				resetState();
			}
		});
		// The tag lets onBackPressed cancel an in-flight refresh.
		request.setTag("refresh");
		mQueue.add(request);
	}

	/**
	 * Shown only to logged-out users and only when the ad has a picture.
	 */
	private void isShowNewPeople() {
		if (commonResponse.newpeopleAd != null && !AppApplication.isLogin && !TextUtils.isEmpty(commonResponse.newpeopleAd.picture)) {
			ImageUtil.myDefaultImageLoader(commonResponse.newpeopleAd.picture, newPeopleAdIv);
			newPeopleAdIv.setVisibility(View.VISIBLE);
		} else {
			newPeopleAdIv.setVisibility(View.GONE);
		}
	}

	private void initTimerCounter() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Duration is adendtime minus adstarttime in milliseconds, ticking once a second.
		countDownTimer = new CountDownTimer((commonResponse.adendtime - commonResponse.adstarttime), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Example: 3,725,000ms left gives 3725s, so hour 1, min 2, sec 5, shown as
				// 01:02:05; the % 86400 keeps only the part under one day, so 90,000s shows
				// 01:00:00.
				int seconds = (int) (millisUntilFinished / 1000) % (24 * 60 * 60); // 秒
				int hour = seconds / (60 * 60);
				seconds = seconds % (60 * 60);
				int min = seconds / 60;
				seconds = seconds % 60;
				int sec = seconds % 60;
				hourTv.setText(hour < 10 ? ("0" + hour) : (hour + ""));
				minTv.setText(min < 10 ? ("0" + min) : (min + ""));
				secondTv.setText(sec < 10 ? ("0" + sec) : (sec + ""));

			}

			@Override
			public void onFinish() {
				// onFinish writes zeros because the last onTick may fire with up to a second still
				// left.
				hourTv.setText("00");
				minTv.setText("00");
				secondTv.setText("00");
			}
		};
		countDownTimer.start();
	}

	/**
	 * Asks for currentPage + 1 with the shared params; currentPage moves forward only on a
	 * successful reply.
	 */
	private void loadMoreDataFromServer(String url) {

		requestParams.remove("home");
		requestParams.remove("adsper");
		requestParams.put("page", currentPage + 1);

		StringRequest request = new StringRequest(CommonUtil.getGetUrl(url, requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				prodlistResponse = GsonTools.changeGsonToBean(s, CommonResponse.class);
				if ("success".equals(prodlistResponse.result)) {
					AppApplication.s8flag = prodlistResponse.s8flag;
					currentPage = currentPage + 1;
					// Appends to the current list instead of replacing it.
					homePageListViewAdapter.addAll(prodlistResponse.prod);
				} else {
					com.syvovia.myweb.util.T.showShortServerError(context);
				}
				resetState();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// On failure the page number is unchanged, so the next load-more asks for the same
				// page again.
				resetState();
			}
		});
		request.setTag("loadMore");
		mQueue.add(request);
	}

	/**
	 * When the server flag apptbauthen is 1, logs out through AlibcLogin; on success authenflag
	 * "1" makes openTbkl show the login before opening a product.
	 */
	private void isClearTaobaoAccount() {
		if (commonResponse.apptbauthen != null && commonResponse.apptbauthen.intValue() == 1) {
			// 清除淘宝登录授权状态
			AlibcLogin alibcLogin = AlibcLogin.getInstance();
			alibcLogin.logout(new AlibcLoginCallback() {

				@Override
				public void onSuccess(int code, String msg, String extra) {
					AppApplication.authenflag = "1";
				}

				@Override
				public void onFailure(int code, String msg) {
				}
			});

		}
	}

	private void initBanner() {
		if (commonResponse.ad == null) {
			// isShown is also false when an ancestor is hidden, in which case the visibility is
			// left unchanged.
			if (banner_rl.isShown()) {
				banner_rl.setVisibility(View.GONE);
			}
		} else {
			if (commonResponse.ad.size() == 0) {
				banner_rl.setVisibility(View.GONE);
			} else {
				banner_rl.setVisibility(View.VISIBLE);
				// Auto-scroll and the middle start position are set up the first time. Later
				// refreshes swap in a new adapter and restart auto-scroll for several ads.
				if (bannerAdapter == null) {
					setBanner();
					if (commonResponse.ad.size() > 1) {
						bannerVp.setInterval(5 * 1000);
						bannerVp.startAutoScroll();
						// The start index is near the middle of the int range and a multiple of
						// the ad count, so index modulo count is 0. Example: with 4 ads,
						// 1073741823 % 4 = 3, giving 1073741820.
						bannerVp.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % commonResponse.ad.size());
					}
				} else {
					bannerAdapter = null;
					setBanner();
					if (commonResponse.ad.size() > 1) {
						bannerVp.setInterval(5 * 1000);
						bannerVp.startAutoScroll();
					}
				}
			}
		}
	}

	/**
	 * Creates a fresh adapter for the current ads; with a single ad the indicator is hidden and
	 * paging and auto-scroll are turned off.
	 */
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);
		bannerVp.setAdapter(bannerAdapter);
		if (commonResponse.ad.size() > 1) {
			// Indicator visibility doubles as the multi-ad flag that onResume checks before
			// restarting auto-scroll.
			mIndicator.setViewPager(bannerVp);
			bannerVp.setCanScroll(true);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}

	/**
	 * Fills up to five shortcut slots from fplist, using sortResis as placeholders; a null entry
	 * keeps the slot's earlier image and title.
	 */
	private void fitSort() {
		if (commonResponse.fplist != null && commonResponse.fplist.size() > 0) {
			for (int i = 0; i < 5; i++) {
				Fp fp = commonResponse.fplist.get(i);
				if (fp != null) {
					String picture = fp.picture;
					ImageUtil.myImageLoader(picture, sortImgs[i], sortResis[i], sortResis[i]);
					sortTitles[i].setText(fp.name);
				}
			}
		}
	}

	/**
	 * Fills up to three mid-ad slots; a missing or null entry leaves that slot's earlier content
	 * in place.
	 */
	private void fitMidAds() {
		List<Ad> midad = commonResponse.newmidad;
		if (midad != null && midad.size() > 0) {
			if (midad.get(0) != null) {
				ImageUtil.myImageLoader(midad.get(0).picture, mid1Iv, R.drawable.logo_large, R.drawable.logo_large);
				midTitle1Tv.setText(midad.get(0).textTitle);
			}
			if (midad.size() > 1 && midad.get(1) != null) {
				ImageUtil.myImageLoader(midad.get(1).picture, mid2Iv, R.drawable.logo_small, R.drawable.logo_small);
				midTitle2Tv.setText(midad.get(1).textTitle);
				midDesc2Tv.setText(midad.get(1).textDesc);
			}
			if (midad.size() > 2 && midad.get(2) != null) {
				ImageUtil.myImageLoader(midad.get(2).picture, mid3Iv, R.drawable.logo_small, R.drawable.logo_small);
				midTitle3Tv.setText(midad.get(2).textTitle);
				midDesc3Tv.setText(midad.get(2).textDesc);
			}
		}
	}

	/**
	 * Rebuilds the image-ad list from scratch on each home refresh; each image's view id is its
	 * index in middlead, which the click handler uses to find its ad.
	 */
	private void fitMiddlead() {
		ll_midimg.removeAllViews();
		if (commonResponse.middlead == null) {
			ll_midimg.setVisibility(View.GONE);
		} else {
			int size = commonResponse.middlead.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					ImageView middleImg = new ImageView(context);
					// Each image is 125dp high, full width, with 5dp of top padding as spacing.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 125));
					middleImg.setPadding(0, CommonUtil.dip2px(context, 5), 0, 0);
					middleImg.setScaleType(ImageView.ScaleType.FIT_XY);
					middleImg.setLayoutParams(lp);
					ImageUtil.myImageLoader(commonResponse.middlead.get(i).picture, middleImg, R.drawable.logo_large, R.drawable.logo_large);
					middleImg.setId(i);
					middleImg.setOnClickListener(new NoDoubleClickListener() {

						@Override
						public void onNoDoubleClick(View v) {
							int id = v.getId();
							Intent intent = new Intent();
							Ad ad = commonResponse.middlead.get(id);
							// Sources containing either of these two markers go straight to
							// CommonUtil.getUnionid after the optional login check.
							if (ad.source.contains("00iRjLx") || ad.source.contains("dwkdjLx")) {
								if (!"0".equals(ad.islogin)) {
									if (CommonUtil.isNoLogin(context)) {
										return;
									}
								}
								CommonUtil.getUnionid(mQueue, context, ad.source);

							} else {
								// Remaining order: brand page, then hdid above 0, zero-price
								// flags, iskpl, the new-user page, the product page, and a web
								// page as the fallback.
								if (ad.brandflag != null && "1".equals(ad.brandflag)) {
									// 品牌主页面
									intent.setClass(context, BrandMainActivity.class);
									intent.putExtra("supercateid", ad.supercateid);
									if (!"0".equals(ad.islogin)) {
										if (CommonUtil.isNoLogin(context)) {
											AppApplication.intent = intent;
											return;
										}
									}
									context.startActivity(intent);
								} else {
									// countClickBrand first requests the ad source, then opens the
									// brand screen whether that request succeeds or fails.
									if (ad.hdid > 0) {
										// 品牌专场
										countClickBrand(ad);
										return;
									} else {
										if ("1".equals(ad.zeroflag)) {
											// 零元购
											intent.setClass(context, FreeBuyActivity.class);
										} else if ("1".equals(ad.iszero)) {
											// 0元购
											intent.setClass(context, FreeBuyActivity.class);
										} else if ("1".equals(ad.iskpl)) {
											// 开普勒商品详情
											if (CommonUtil.isNoLogin(context)) {
												return;
											} else {
												if (!CommonUtil.isNetworkAvailable(context)) {
													com.syvovia.myweb.util.T.showShortNetError(context);
													return;
												} else {
													CommonUtil.openJdWeb(mQueue, context, ad.source);
													return;
												}
											}
										} else if ((ad.source).indexOf("xinrenzero.html") > -1) {
											// 新人零元购
											intent.setClass(context, ReserveForNewActivity2.class);
										} else if ((ad.source).contains("particulars.html")) {
											// 商品详情
											String pid;
											try {
												// The source is URL-decoded so the pid query
												// parameter can be read from it.
												pid = URLDecoder.decode(ad.source, "utf-8");
												intent.setClass(context, ProdDetailActivity.class);
												intent.putExtra("pid", CommonUtil.getUrlSearch(pid, "pid"));
											} catch (UnsupportedEncodingException e) {
												return;
											}

										} else {
											// 其他页面
											intent.setClass(context, WebViewActivity.class);
											intent.putExtra("url", CommonUtil.replaceUidInUrl(ad.source));
											if (ad.activityid != null && ad.activityid > 0) {
												intent.putExtra("activityid", ad.activityid + "");
											}
										}
										// islogin "0" means no login is required; otherwise a
										// logged-out user has the intent stored in
										// AppApplication.intent and nothing starts.
										if (!"0".equals(ad.islogin)) {
											if (CommonUtil.isNoLogin(context)) {
												AppApplication.intent = intent;
												return;
											}
										}
										startActivity(intent);
									}
								}
							}
						}
					});
					ll_midimg.addView(middleImg);
				}
				ll_midimg.setVisibility(View.VISIBLE);
			} else {
				ll_midimg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The notice strip is hidden on every refresh whatever the reply holds.
	 */
	private void isShowNotice() {
		ll_notice.setVisibility(View.GONE);
	}

	private void isShowIcon() {
		if ("1".equals(commonResponse.showicon)) {
			double11icon.setVisibility(View.VISIBLE);
		} else {
			double11icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most one pop-up per refresh: the register image dialog when haswindow is 1, the
	 * user is logged out and banner_tip is still true; otherwise the server ad when haswindow is
	 * 0, an ad exists and its id is not in the seen set.
	 */
	private void isShowMPopupAdDialog() {
		if (CommonUtil.isNetworkAvailable(context)) {
			if (commonResponse.haswindow == 1 && !AppApplication.isLogin && (Boolean) SPUtils.get(context, "banner_tip", true)) {
				showDialog();
			} else {
				Set<String> ids = GsonTools.changeGsonToBean((String) SPUtils.get(context, "mpopupadids", ""), Set.class);
				if (commonResponse.haswindow == 0 && commonResponse.mPopupAd != null && ((ids == null) || (ids != null && !ids.contains(commonResponse.mPopupAd.id)))) {
					showMPopupAdDialog();
				}
			}
		}
	}

	/**
	 * Shows the update dialog when the reply has a versioncode and at least 24 hours
	 * (86,400,000ms) have passed since "lastClickNoUpdateMills"; the default 0 means it shows when
	 * no time was stored.
	 */
	private void checkUpdate() {
		System.out.println("versioncode : " + commonResponse.versioncode);
		if (commonResponse.versioncode != null) {
			MyUpdateManager version = new MyUpdateManager(context, commonResponse.description, commonResponse.filename);
			System.out.println("versioncode filename : " + commonResponse.filename);
			if ((System.currentTimeMillis() - (Long) SPUtils.get(context, "lastClickNoUpdateMills", 0L)) >= 24 * 60 * 60 * 1000) {
				System.out.println("versioncode description : " + commonResponse.description);
				version.showNoticeDialog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One shared intent is filled by the cases that need it; the icon and buy cases build
		// their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.double11icon:
			// A missing link makes the icon tap do nothing.
			if (commonResponse.iconlink == null) {
				return;
			}
			Intent intent2 = new Intent(context, WebViewActivity.class);
			intent2.putExtra("url", commonResponse.iconlink);
			startActivity(intent2);
			break;
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				com.syvovia.myweb.util.T.showShortNetError(context);
			} else {
				// fitData resets the default shortcut images and then loads through
				// refreshDataFromServer with the current refreshAll value.
				progressbar_loading.setVisibility(View.VISIBLE);
				fitData();
			}
			break;
		case R.id.newPeopleAdIv:
			context.startActivity(new Intent(context, NewPeopleActivity.class));
			break;
		case R.id.toSign:
			// 签到
			intent.setClass(context, SignActivity.class);
			// Logged-out taps store the target intent in AppApplication.intent and return without
			// starting it.
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return;
			}
			startActivity(intent);
			break;
		case R.id.search:
			intent.setClass(context, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "HomepageFragment");
			startActivity(intent);
			break;
		case R.id.ll_yqhy:
			intent.setClass(context, InviteFriendsActivity.class);
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return;
			}
			startActivity(intent);
			break;
		case R.id.ll_yphj:
			intent.putExtra("baoyou", false);
			intent.setClass(context, ByOrCgfActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_cjmj:
			intent.setClass(context, BrandSuperDiscountActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_by:
			intent.putExtra("baoyou", true);
			intent.setClass(context, ByOrCgfActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_jxtj:
			((Main) getActivity()).getRadioGroup().getChildAt(2).performClick();
			break;
		case R.id.buy:
			intent = new Intent(context, FreeBuyDetailActivity3.class);
			intent.putExtra("id", (String) v.getTag(R.id.redeemid));
			intent.putExtra("redeemCode", (String) v.getTag(R.id.redeemcode));
			context.startActivity(intent);
			// The redeem dialog can only be left through close or buy, so buy dismisses it after
			// starting the detail screen.
			redeemDialog.dismiss();
			break;
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		case R.id.rl_arrow:
			// The popup exists only after a reply with categories has run initPopupWindow.
			if (popupWindow == null) {
				return;
			}
			popupWindow.showAsDropDown(tabLayout);
			// The arrow points up while the popup is open; the popup's dismiss listener sets it
			// back to down.
			arrow.setBackgroundResource(R.drawable.homepage_top_up_arrow);
			break;
		}
	}

	/**
	 * Maps the three mid-ad containers to slots 0, 1 and 2 of newmidad.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.ll_midAd1:
				toAdWeb(0);
				break;
			case R.id.rl_midAd2:
				toAdWeb(1);
				break;
			case R.id.rl_midAd3:
				toAdWeb(2);
				break;

			}
		}
	};

	/**
	 * With no reply data each slot opens its own default screen; a slot beyond newmidad does
	 * nothing; ismylink 0 also uses the default screen, while other values open the ad's source in
	 * the web screen.
	 */
	private void toAdWeb(int position) {
		Intent intent = new Intent();
		if (commonResponse == null || commonResponse.newmidad == null) {
			if (position == 0) {
				intent.setClass(context, MustBuyActivity.class);
			} else if (position == 1) {
				intent.setClass(context, GoodProdsActivity.class);
			} else {
				intent.setClass(context, TopHotActivity.class);
			}
			startActivity(intent);
			return;
		}
		List<Ad> newmidad = commonResponse.newmidad;
		if (position >= newmidad.size()) {
			return;
		}
		if (newmidad.get(position).ismylink == 0) {
			if (position == 0) {
				intent.setClass(context, MustBuyActivity.class);
			} else if (position == 1) {
				intent.setClass(context, GoodProdsActivity.class);
			} else {
				intent.setClass(context, TopHotActivity.class);
			}
		} else {
			intent.putExtra("url", newmidad.get(position).source);
			intent.setClass(context, WebViewActivity.class);
		}

		startActivity(intent);
	}

	/**
	 * firstTab is set before adding tabs so the automatic selection of the first new tab does not
	 * start a refresh.
	 */
	private void initTablayout() {
		tabLayout.removeAllTabs();
		firstTab = true;
		for (Cate cate : cateList) {
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
	}

	/**
	 * Builds the category popup once, sharing cateList with its adapter; later calls only notify
	 * the adapter of changes.
	 */
	private void initPopupWindow() {
		if (this.popwindowAdapter == null) {
			popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow, null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			gv = (GridView) popView.findViewById(R.id.gv);
			gv.setOnItemClickListener(HomepageFragment2.this);
			if (this.popwindowAdapter == null) {
				this.popwindowAdapter = new HomePagePopwindowAdapter2(context, cateList);
			}
			gv.setAdapter(this.popwindowAdapter);
			popupWindow.setFocusable(true);
			// A background drawable with outside touches enabled lets a tap outside the popup
			// close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					arrow.setBackgroundResource(R.drawable.homepage_top_down_arrow);
				}
			});
		} else {
			popwindowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Selecting the tab runs onTabSelected, which sets cid and refreshes; the popup then closes
	 * and its dismiss listener resets the arrow.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popwindowAdapter.setSeclection(position);
		popwindowAdapter.notifyDataSetChanged();
		tabLayout.getTabAt(position).select();
		popupWindow.dismiss();
	}

	/**
	 * The timer is cancelled so onTick stops writing to views after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		progressbar_loading.setVisibility(View.GONE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Auto-scroll stops while paused; onResume restarts it only when the indicator is visible,
	 * i.e. for more than one ad.
	 */
	@Override
	public void onPause() {
		super.onPause();
		progressbar_loading.setVisibility(View.GONE);
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIndicator.getVisibility() == View.VISIBLE) {
			bannerVp.startAutoScroll();
		}
		// 解析剪贴板中的兑换码或淘口令
		if (CommonUtil.isNetworkAvailable(context)) {
			String contentByClipboardManager = CommonUtil.getClipboardContent(context);
			if (contentByClipboardManager != null) {
				// Text starting with this prefix is a redeem code: the id is what follows the last
				// "-", e.g. "51BI-E10AD-123" gives "123", and the whole text is sent as the code.
				if (contentByClipboardManager.startsWith("51BI-E10AD-")) {
					String redeemId = contentByClipboardManager.substring(contentByClipboardManager.lastIndexOf("-") + 1);
					getRedeemInfoFromServer(redeemId, contentByClipboardManager);
				} else {
					// Otherwise the first "<*...*>" span is taken, lazily matched, and its
					// two-character markers are cut off, so "<*abc*>" gives "abc".
					Pattern p = Pattern.compile("<\\*(.*?)\\*>");
					Matcher m = p.matcher(contentByClipboardManager);
					if (m.find()) {
						String kw = m.group();
						kw = kw.substring(2, kw.length() - 2);
						getTbKlInfoFromServer(kw);
					}
				}
			}
		}
	}

	/**
	 * Gson fills these fields from the keyword lookup reply; only the first product is used.
	 */
	private class TbklResponse {
		private String result;
		private List<BrandProd> prod;
	}

	/**
	 * Looks up the keyword; on success the first product is shown in the keyword dialog, while
	 * network errors and exceptions are dropped without a message.
	 */
	private void getTbKlInfoFromServer(String kw) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("kw", kw);
		params.put("uid", AppApplication.uid);
		params.put("code", CommonUtil.getCode(AppApplication.safe));
		String url = CommonUtil.getGetUrl("anaprodid.do", params);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				TbklResponse response = GsonTools.changeGsonToBean(s, TbklResponse.class);
				if ("success".equals(response.result)) {
					if (response.prod != null && !response.prod.isEmpty() && response.prod.get(0) != null) {
						try {
							if (tbklDialog == null) {
								initTbklDialog();
							}
							final BrandProd detailBean = response.prod.get(0);
							ImageUtil.myDefaultImageLoader(detailBean.picture, tbklCdImg);
							tbklCdName.setText(detailBean.prodname);
							tbklOpenTv.setTag(detailBean);
							showTbklDialog();
						} catch (Exception e) {
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
			}
		});
		mQueue.add(request);

	}

	/**
	 * Gson target for the redeem lookup; biSuperBrandProd supplies the dialog's text and picture.
	 */
	private class RedeemResponse {
		private String result;
		private String gourl;
		private Redeem biSuperBrandProd;

		public class Redeem {
			private String prodname;
			private String nprice;
			private String id;
			private String mprice;
			private String picture;
		}
	}

	/**
	 * On success fills and shows the redeem dialog, sends gourl, then stores the code under
	 * "redeemcode"; an exception in any step skips the steps after it.
	 */
	private void getRedeemInfoFromServer(final String redeemId, final String redeemCode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", redeemId);
		params.put("redeemCode", redeemCode);
		String url = CommonUtil.getGetUrl("getBiSuperBrandProdById.do", params);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				RedeemResponse response = GsonTools.changeGsonToBean(s, RedeemResponse.class);
				if ("success".equals(response.result)) {
					try {
						if (redeemDialog == null) {
							initRedeemCodeDialog();
						}
						RedeemResponse.Redeem prod = response.biSuperBrandProd;
						ImageUtil.myDefaultImageLoader(prod.picture, redeemImg);
						redeemCdName.setText(prod.prodname);
						redeemMprice.setText(prod.mprice);
						redeemNprice.setText("￥" + prod.nprice);
						redeemBuy.setTag(R.id.redeemid, redeemId);
						redeemBuy.setTag(R.id.redeemcode, redeemCode);
						showRedeemDialog();
						gotoUrl(response.gourl);
						SPUtils.put(context, "redeemcode", redeemCode);
					} catch (Exception e) {
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
			}
		});
		mQueue.add(request);

	}

	/**
	 * Sends a request to the given URL and ignores both its reply and any error.
	 */
	private void gotoUrl(String url) {
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
			}
		});
		mQueue.add(request);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the progress bar so it is not left showing when the fragment comes back.
		progressbar_loading.setVisibility(View.GONE);
	}

	// 根据ad跳转
	private void countClickBrand(final Ad ad) {
		// Requests the ad source and ignores the reply; the brand screen opens from both
		// callbacks, so a failed request still navigates.
		String url = ad.source;
		StringRequest requst = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				toBrandActivity(ad);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				toBrandActivity(ad);
			}
		});
		mQueue.add(requst);

	}

	/**
	 * islogin "0" opens the brand screen directly; otherwise a logged-out user has the intent
	 * stored in AppApplication.intent instead.
	 */
	private void toBrandActivity(Ad ad) {
		Intent intent = new Intent(context, BrandActivity.class);
		intent.putExtra("id", ad.hdid + "");
		if (!"0".equals(ad.islogin)) {
			if (CommonUtil.isNoLogin(context)) {
				AppApplication.intent = intent;
				return;
			}
		}
		startActivity(intent);
	}

	/**
	 * Cancels pending refresh and load-more requests by tag and returns false, so the back press
	 * is not consumed here.
	 */
	@Override
	public boolean onBackPressed() {
		CommonUtil.hideView(progressbar_loading);
		try {
			if (mQueue != null) {
				mQueue.cancelAll("loadMore");
				mQueue.cancelAll("refresh");
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
