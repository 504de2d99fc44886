/*
 * Home-screen fragment that loads a landing payload over Volley and fills a header above a
 * multi-column pull-to-refresh product list. The header holds a banner, a notice, shortcut icons,
 * a video strip and ad images. onCreateView builds the shared parameter map, initView wires the
 * views, and fitData sends the first getJiuHomePageData request. That response drives every
 * section builder and then sets refreshAll false, so later homepage responses only reload
 * products. Category tabs in a pinned scroll bar and in a popup grid share lastIndex and cid, and
 * load-more pages through the same map. onResume also checks the clipboard for a redeem code and
 * shows a product dialog built from a second request.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.ByOrCgfActivity;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity3;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.qhj.QhjActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewDetailActivity;
import com.syvovia.myweb.activity.sign.SignActivity;
import com.syvovia.myweb.activity.video.BrandVideoActivity;
import com.syvovia.myweb.activity.zkbl.ZkblActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.storm.adapter.AdvertImagePagerAdapter;
import com.syvovia.myweb.storm.adapter.ByOrCgfListViewAdapter;
import com.syvovia.myweb.storm.adapter.DataSetAdapter;
import com.syvovia.myweb.storm.adapter.HomePagePopwindowAdapter;
import com.syvovia.myweb.storm.handler.ImageHandler;
import com.syvovia.myweb.storm.model.Ad;
import com.syvovia.myweb.storm.model.BgVideo;
import com.syvovia.myweb.storm.model.CommonResponse;
import com.syvovia.myweb.storm.model.Prod;
import com.syvovia.myweb.storm.view.AutoScrollViewPager;
import com.syvovia.myweb.storm.view.CirclePageIndicatorB;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.VerticalRollingTextView;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.updata.MyUpdateManager;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * Implements its own click, grid item click, list scroll and list touch listeners, so one onClick
 * switch and one onItemClick serve every view registered with this.
 */
public class HomepageFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener, View.OnTouchListener {

	private View view;
	private Context context;
	/**
	 * Last homepage payload; clicks on banners, tabs, ads and the popup read it at click time, so
	 * it must be set before initTopView or any ad click runs.
	 */
	private CommonResponse commonResponse;
	/**
	 * Last product-list payload from a tab switch or load-more; only its products, page count and
	 * flag are used.
	 */
	private CommonResponse prodlistResponse;
	/**
	 * Query parameters shared by homepage, category and load-more requests; loadMoreDataFromServer
	 * removes home and adsuper and refreshDataFromServer puts them back, so each must keep writing
	 * the keys it needs.
	 */
	private HashMap<String,Object> map;
	private RequestQueue mQueue;
	/**
	 * True until a homepage response has built the header sections; pull-to-refresh sets it again
	 * so the next response rebuilds them instead of only reloading products.
	 */
	private boolean refreshAll=true;
	/**
	 * Selected category id; the empty string requests all categories and is what resetState and
	 * the all tab restore.
	 */
	private String cid="";
	/**
	 * Page count from the last response; load-more stops asking once currentPage reaches it.
	 */
	private int totalpage=1;
	/**
	 * Last page appended; each refresh response resets it to 1 and only a successful load-more
	 * increments it.
	 */
	private int currentPage=1;
	private LayoutInflater inflater;
	private View toTopImg;
	private XMultiColumnListView listView;
	/**
	 * Set by onScroll and read by onTouch to decide whether the back-to-top button may appear.
	 */
	private int firstVisibleItem;
	/**
	 * Raw screen Y of the previous touch event, compared with curY to tell which way the finger
	 * moves.
	 */
	private float lastY;
	private float curY;
	public ImageHandler handler = new ImageHandler(this);
	
	/**
	 * topView is the pinned copy of the category bar that onScroll shows once the header's tip
	 * title reaches the title bar.
	 */
	private View topView,ll_total;
	private View titleBar,tip_title;
	private TextView top_title_all;
	private RadioGroup top_hs_rg;
	private HorizontalScrollView top_hs;
	private ImageView arrowImg;
	private ImageView double11icon;

	private TextView shangxin;

	private ImageView qhjImg;

	private ImageView byImg;

	private ImageView cgfImg;

	private ImageView zkblImg;

	private ImageView yqhyImg;
	/**
	 * Tab labels: index 0 is the all tab and index k is category k-1, so radio ids, popup grid
	 * positions and lastIndex all use this numbering.
	 */
	private String[] titles;

	private ViewGroup popView;
	private PopupWindow popupWindow;
	private GridView gv;
	private HomePagePopwindowAdapter popwindowAdapter;

	/**
	 * lastIndex is the selected tab in the titles numbering, 0 meaning all; gray and red are the
	 * unselected and selected label colors.
	 */
	private int lastIndex=0,gray,red;
	private ProgressBar progressbar_loading;

	private View search;

	private ByOrCgfListViewAdapter homePageListViewAdapter;
	private List<Prod> prods;
	
	private LinearLayout hs_ll_video;

	/**
	 * Default drawables for the five shortcut icons, index-aligned with sortImgs and
	 * ConstanValue.sortUrls.
	 */
	private int[] draws;

	private ImageView[] sortImgs;

	private View banner_rl;
	
	private VerticalRollingTextView notice;
	
	private CirclePageIndicatorB mIndicator;
	private AutoScrollViewPager bannerVp;
	private AdvertImagePagerAdapter bannerAdapter;

	private ImageView adsubject1;

	private ImageView adsubject2;

	private ImageView adsubject3;

	private View ll_adsubject;

	private LinearLayout ll_midimg;

	private LinearLayout ll_qhj;

	private LinearLayout ll_by;

	private LinearLayout ll_cgf;

	private LinearLayout ll_zkbl;

	private LinearLayout ll_yqhy;

	private View ll_notice;

	private View headView;

	private View ll_video;

	private View neterrorView;

	private View centerRefresh;

	private View toSign;

	private AlertDialog redeemDialog;

	private View redeemCodeDialogView;

	private View redeemClose;

	private TextView redeemCdName;

	private TextView redeemNprice;

	private TextView redeemMprice;

	private ImageView redeemImg;

	private TextView redeemFan;

	private TextView redeemBuy;
	
	/**
	 * Touch zones of the image popups in dialog pixels, rewritten by showDialog and
	 * showMPopupAdDialog and read by their touch listeners on each press.
	 */
	private float closeMinX;
	private float closeMaxX;
	private float closeMinY;
	private float closeMaxY;
	private float goMinX;
	private float goMaxX;
	private float goMinY;
	private float goMaxY;
	
	/**
	 * Status bar height, subtracted in onScroll so the tip title is measured from below the status
	 * bar and title bar.
	 */
	private int screenBarHeight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenBarHeight=ScreenUtils.getStatusBarHeight(getActivity());
		this.inflater=inflater;
		// The map is built here and mutated by the request methods afterwards; uid is copied now
		// and copied again on each pull-to-refresh.
		map=new HashMap<String, Object>();
		map.put("uid", AppApplication.uid);
		map.put("isjiu", 0);
		map.put("home", 1);
		map.put("adsuper", 1);
		map.put("cid", "");
		map.put("page", 1);
		// initView must run first because fitData writes into sortImgs and uses context, both
		// assigned there.
		initView();
		// isNetworkAvailable returning 0 is treated as offline throughout; only in that case does
		// the error view stay visible.
		if(CommonUtil.isNetworkAvailable(context)!=0){
			neterrorView.setVisibility(View.GONE);
		}
		fitData();
		return view;
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		// context comes from the host activity here, so every later method depends on initView
		// having run.
		context=getActivity();
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		gray = context.getResources().getColor(R.color.homepage_title_gray);
		red = context.getResources().getColor(R.color.homepage_title_red);
		// Inflated with a null parent and returned from onCreateView, where the container attaches
		// it.
		view = inflater.inflate(R.layout.homepage_fragment, null);
		toSign = view.findViewById(R.id.toSign);
		toSign.setOnClickListener(this);
		double11icon = (ImageView) view.findViewById(R.id.double11icon);
		double11icon.setOnClickListener(this);
		neterrorView = view.findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		search = view.findViewById(R.id.search);
		search.setOnClickListener(this);
		progressbar_loading = (ProgressBar) view.findViewById(R.id.progressbar_loading);
		titleBar=view.findViewById(R.id.titleBar);
		listView = (XMultiColumnListView) view.findViewById(R.id.listView);
		toTopImg = view.findViewById(R.id.toTopImg);
		toTopImg.setOnClickListener(this);
		// The header scrolls with the list as its header view and holds the notice, shortcuts,
		// video strip, banner and ad images.
		headView=inflater.inflate(R.layout.homepage_head, null);

		ll_notice = headView.findViewById(R.id.ll_notice);
		notice = (VerticalRollingTextView) headView.findViewById(R.id.notice);

		ll_qhj = (LinearLayout) headView.findViewById(R.id.ll_qhj);
		ll_by = (LinearLayout) headView.findViewById(R.id.ll_by);
		ll_cgf = (LinearLayout) headView.findViewById(R.id.ll_cgf);
		ll_zkbl = (LinearLayout) headView.findViewById(R.id.ll_zkbl);
		ll_yqhy = (LinearLayout) headView.findViewById(R.id.ll_yqhy);
		ll_qhj.setOnClickListener(this);
		ll_by.setOnClickListener(this);
		ll_cgf.setOnClickListener(this);
		ll_zkbl.setOnClickListener(this);
		ll_yqhy.setOnClickListener(this);

		ll_video = headView.findViewById(R.id.ll_video);
		hs_ll_video = (LinearLayout) headView.findViewById(R.id.hs_ll_video);
		
		shangxin = (TextView) headView.findViewById(R.id.shangxin);

		qhjImg = (ImageView) headView.findViewById(R.id.qhjImg);
		byImg = (ImageView) headView.findViewById(R.id.byImg);
		cgfImg = (ImageView) headView.findViewById(R.id.cgfImg);
		zkblImg = (ImageView) headView.findViewById(R.id.zkblImg);
		yqhyImg = (ImageView) headView.findViewById(R.id.yqhyImg);
		// Order must match draws and ConstanValue.sortUrls, since fitData and pull-to-refresh
		// index all three with the same i.
		sortImgs = new ImageView[] { qhjImg, byImg, cgfImg, zkblImg, yqhyImg };
		ll_midimg = (LinearLayout) headView.findViewById(R.id.ll_midimg);

		
		bannerVp = (AutoScrollViewPager) headView.findViewById(R.id.bannerVp);
		mIndicator = (CirclePageIndicatorB) headView.findViewById(R.id.indicator);
		banner_rl = headView.findViewById(R.id.banner_rl);
		
		tip_title = headView.findViewById(R.id.tip_title);
		
		ll_adsubject = headView.findViewById(R.id.ll_adsubject);
		adsubject1 = (ImageView) headView.findViewById(R.id.adsubject1);
		adsubject2 = (ImageView) headView.findViewById(R.id.adsubject2);
		adsubject3 = (ImageView) headView.findViewById(R.id.adsubject3);
		
		topView = view.findViewById(R.id.top);
		top_hs = (HorizontalScrollView) topView.findViewById(R.id.top_hs);
		top_hs_rg = (RadioGroup) topView.findViewById(R.id.top_hs_rg);
		LinearLayout ll = (LinearLayout) topView.findViewById(R.id.ll);
		// The first child of the bar's layout is the all tab; initTopView gives it id 0 so
		// onClick's case 0 handles it.
		top_title_all = (TextView) ll.getChildAt(0);
		top_hs_line = topView.findViewById(R.id.top_hs_line);

		arrowImg = (ImageView) topView.findViewById(R.id.arrowImg);

		listView.addHeaderView(headView);
		// The adapter keeps this list, so responses change prods in place and call
		// notifyDataSetChanged rather than replacing it.
		prods = new ArrayList<Prod>();
		if (homePageListViewAdapter == null) {
			homePageListViewAdapter = new ByOrCgfListViewAdapter(getActivity(), prods);
		}
		listView.setAdapter(homePageListViewAdapter);

		// 下拉刷新
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				// Online, a pull resets refreshAll and cid so the homepage response rebuilds every
				// section on the all tab; offline, the refresh indicator is stopped after a one
				// second delay.
				if(CommonUtil.isNetworkAvailable(context)!=0){
					map.put("uid", AppApplication.uid);
					for (int i = 0; i < ConstanValue.sortUrls.length; i++) {
						ImageUtil.myImageLoader(ConstanValue.sortUrls[i], sortImgs[i], draws[i], draws[i]);
					}
					refreshAll=true;
					cid="";
					refreshDataFromServer("getJiuHomePageData.jhtml");
				}else{
					com.syvovia.myweb.util.T.showShortNetError(context);
					listView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.stopRefresh(CommonUtil.formatDate());
							
						}
					}, 1000);
				}
	        }
		});
		// 底部加载更多
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				// Offline or on the last page, the footer is stopped after one second, the
				// last-page case with a no-more-data toast; with totalpage 3, currentPage 3 stops
				// while currentPage 2 requests page 3.
				if(CommonUtil.isNetworkAvailable(context)==0){
					com.syvovia.myweb.util.T.showShortNetError(context);
					listView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.stopLoadMore();
							
						}
					}, 1000);
				}else{
					if(currentPage>=totalpage){
						listView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								listView.stopLoadMore();
								com.syvovia.myweb.util.T.showShort(context,"没有数据了");
								
							}
						}, 1000);
					}else{
						loadMoreDataFromServer("getJiuProdList.jhtml");
					}
				}
			}
		});
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initTopView() {
		// Runs on each full homepage load: the all tab is marked selected and the radio group is
		// rebuilt from nothing.
		top_title_all.setTextColor(red);
		top_title_all.setId(0);
		top_title_all.setOnClickListener(this);
		top_hs_rg.removeAllViews();
		// A checked id k maps to the child at k-1 and to cate index k-1.
		top_hs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports -1, giving index -2 and a null child, and unchecking reports
				// a button that is no longer checked; both return here so only a real selection
				// sends a request.
				RadioButton currRb = (RadioButton) group.getChildAt(checkedId - 1);
				if (currRb == null || !currRb.isChecked()) {
					return;
				}
				// Offline, the selection is undone and nothing is sent, so lastIndex and cid keep
				// their previous values.
				if (CommonUtil.isNetworkAvailable(context) == 0) {
					currRb.setChecked(false);
					com.syvovia.myweb.util.T.showShortNetError(context);
				} else {
					currRb.setTextColor(red);
					if (lastIndex == 0) {
						top_title_all.setTextColor(gray);
					} else {
						((RadioButton) group.getChildAt(lastIndex - 1)).setTextColor(gray);
					}
					// The underline takes the new tab's measured width before tanslateAni moves it
					// to the tab.
					int width = currRb.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
					lp.width = width;

					top_hs_line.setLayoutParams(lp);
					tanslateAni(checkedId);
					cid = commonResponse.cate.get(checkedId - 1).id;
					refreshDataFromServer("getJiuProdList.jhtml");
				}
			}
		});
		
		// Example: three categories give titles of length 4, all followed by the three names, and
		// the loop below creates radio ids 1 to 3.
		if(commonResponse.cate!=null){
			int count=commonResponse.cate.size();
			titles=new String[count+1];
			for (int i = 0; i < count; i++) {
				if(i==0){
					titles[i]="全部";
				}
				titles[i+1]=commonResponse.cate.get(i).name;
			}
		}else{
			titles=new String[]{"全部"};
		}
		
		// Index 0 is skipped because the all tab is the fixed TextView; button i sits at child
		// i-1.
		for (int i = 1; i < titles.length; i++) {
			RadioButton rb = new RadioButton(context);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.leftMargin = CommonUtil.dip2px(context, 10);
			lp.rightMargin = CommonUtil.dip2px(context, 10);
			rb.setText(titles[i]);
			rb.setTextSize(15);
			rb.setGravity(Gravity.CENTER);
			rb.setId(i);
			// A transparent button drawable hides the radio circle so each button shows only its
			// label.
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setPadding(0, 0, 0, 0);
			rb.setTextColor(gray);
			top_hs_rg.addView(rb, i - 1, lp);
		}

		arrowImg = (ImageView) topView.findViewById(R.id.arrowImg);

		arrowImg.setOnClickListener(this);

		// Attached on each full load, so pinning the bar and the back-to-top button start working
		// once the homepage payload has arrived.
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
	}

	private void fitData() {
		// Local drawables are shown first; when online each icon is then reloaded from its
		// ConstanValue.sortUrls entry with its default drawable passed along.
		draws = new int[] { R.drawable.my_getcoupon, R.drawable.by99, R.drawable.cjf, R.drawable.zkbl, R.drawable.yqhy };
		for (int i = 0; i < draws.length; i++) {
			sortImgs[i].setImageResource(draws[i]);
		}
		// Offline, only a toast is shown and no request is made; the error view's retry button
		// calls fitData again.
		if(CommonUtil.isNetworkAvailable(context)!=0){
			for (int i = 0; i < ConstanValue.sortUrls.length; i++) {
				ImageUtil.myImageLoader(ConstanValue.sortUrls[i], sortImgs[i], draws[i], draws[i]);
			}
			refreshDataFromServer("getJiuHomePageData.jhtml");
		}else{
			com.syvovia.myweb.util.T.showShortNetError(context);
		}
		
	}
	
	/**
	 * Builds the redeem dialog's views once; getRedeemInfoFromServer calls it only while
	 * redeemDialog is null, and later codes reuse these views.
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
		
		// Rounded white and orange backgrounds are made in code with radii of 10, 3 and 8 dp.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(CommonUtil.dip2px(context,10));
		ll_total.setBackgroundDrawable(gd);
		
		GradientDrawable gd0 = new GradientDrawable();
		gd0.setCornerRadius(CommonUtil.dip2px(context,3));
		gd0.setColor(Color.parseColor("#FF5001"));
		redeemFan.setBackgroundDrawable(gd0);
		
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setCornerRadius(CommonUtil.dip2px(context,8));
		gd1.setColor(Color.parseColor("#FF5001"));
		redeemBuy.setBackgroundDrawable(gd1);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) redeemImg.getLayoutParams();
		// Image width is 190/750 of the screen and height keeps a 190:154 ratio; a 1080 px screen
		// gives 273 by 221.
		int imgW=(int) (ScreenUtils.getScreenWidth(context) * 190f / 750f);
		rlp.width=imgW;
		rlp.height = (int) (imgW * 154f / 190f);
		redeemImg.setLayoutParams(rlp);
		
		redeemBuy.setOnClickListener(this);
		
		// Created empty; showRedeemDialog attaches the view after show().
		redeemDialog = new AlertDialog.Builder(context).create();
		redeemDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showRedeemDialog(){
		// Shows nothing unless the buy button carries both tags from the latest response, since
		// onClick's buy case needs them to open the detail screen.
		if (redeemBuy.getTag(R.id.redeemid) == null || redeemBuy.getTag(R.id.redeemcode) == null) {
			return;
		}
		// Content and window size are applied after show(), once the dialog's window is set up;
		// the width is 667/750 of the screen, 960 px on a 1080 px screen.
		redeemDialog.show();
		redeemDialog.setContentView(redeemCodeDialogView);
		redeemDialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams params = redeemDialog.getWindow().getAttributes();
		params.width = (int) (ScreenUtils.getScreenWidth(context) * 667f / 750f);
		params.height = LayoutParams.WRAP_CONTENT;
		params.dimAmount = 0.7f;
		redeemDialog.getWindow().setAttributes(params);

		// Clearing the clipboard keeps onResume from finding the same code and opening the dialog
		// again.
		CommonUtil.clearClipboard(context);
	}
	
	
	private void showDialog() {
		// Integer math: on a 1080 px screen the width is 1080*547/750 = 787 and the height
		// 787*591/547 = 850.
		int rl_width = ScreenUtils.getScreenWidth(context)*547/750;
		int rl_height = rl_width * 591 / 547;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView bannerImg = new ImageView(context);
		bannerImg.setLayoutParams(params);
		bannerImg.setScaleType(ScaleType.CENTER_CROP);
		bannerImg.setAdjustViewBounds(true);
		ImageUtil.myDefaultImageLoader(ConstanValue.DESERVE, bannerImg);
		final AlertDialog bannerDialog = new AlertDialog.Builder(context).create();
		// Dismissal stores banner_tip false, which the homepage response checks, so after the
		// first dismissal this popup is not shown again.
		bannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				SPUtils.put(context, "banner_tip", false);
			}
		});
		// setContentView follows show() so the image replaces the empty alert content.
		bannerDialog.show();
		bannerDialog.setContentView(bannerImg);
		bannerDialog.setCanceledOnTouchOutside(false);
		Window window = bannerDialog.getWindow();
		WindowManager.LayoutParams params1 = window.getAttributes();
		params1.width = rl_width;
		params1.height = rl_height;
		params1.dimAmount = 0.5f;
		window.setAttributes(params1);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_birthday_dialog_style);


		// Zones scale from a 547-wide design: at width 787 the scale is about 1.44, so a press
		// right of x 712 and above y 75 closes, below y 86 opens the reserve screen, and between
		// does nothing.
		float scale=rl_width/547f;
		closeMinX=495*scale;
		closeMaxX=rl_width;
		closeMinY=0;
		closeMaxY=52*scale;
		
		goMinX=0;
		goMaxX=rl_width;
		goMinY=60*scale;
		goMaxY=rl_height;
		bannerImg.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press position is tested, and every event is consumed by returning
				// true.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float downX = event.getX();
					float downY = event.getY();
					if (downX > closeMinX && downX < closeMaxX && downY > closeMinY && downY <closeMaxY) {
						bannerDialog.dismiss();
					} else if (downX > goMinX && downX < goMaxX && downY > goMinY && downY < goMaxY) {
						startActivity(new Intent(context, ReserveForNewActivity.class));
						bannerDialog.dismiss();
					}
				}
				return true;
			}
		});
	}
	
	private void showMPopupAdDialog() {
		// Sized from a 520 by 560 design at 520/640 of the screen: 1080 px gives 877 by 944.
		int rl_width =(int) (ScreenUtils.getScreenWidth(context) * 520 / 640f);
		int rl_height = (int) (rl_width * 560 / 520f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView bannerImg = new ImageView(context);
		bannerImg.setLayoutParams(params);
		bannerImg.setScaleType(ScaleType.FIT_XY);
		bannerImg.setAdjustViewBounds(true);
		ImageUtil.myDefaultImageLoader(commonResponse.mPopupAd.pic, bannerImg);
		final AlertDialog mPopupAdDialog = new AlertDialog.Builder(context).create();
		// Dismissal adds this ad's id to a JSON set kept in preferences under mpopupadids; the
		// homepage response skips ads whose id is already there.
		mPopupAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				String ids = (String) SPUtils.get(context, "mpopupadids", "");
				Set idset = GsonTools.changeGsonToBean(ids, Set.class);
				// When the stored value parses to null a new set is started.
				if (idset == null) {
					idset = new HashSet();
				}
				idset.add(commonResponse.mPopupAd.id);
				SPUtils.put(context, "mpopupadids", GsonTools.createGsonString(idset));
			}
		});
		mPopupAdDialog.show();
		mPopupAdDialog.setContentView(bannerImg);
		mPopupAdDialog.setCanceledOnTouchOutside(false);
		Window window = mPopupAdDialog.getWindow();
		WindowManager.LayoutParams params1 = window.getAttributes();
		params1.width = rl_width;
		params1.height = rl_height;
		params1.dimAmount = 0.5f;
		window.setAttributes(params1);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_birthday_dialog_style2);

		// Same scheme as showDialog on a 520-wide design: at width 877 the scale is about 1.69,
		// closing right of x 767 and above y 110, navigating below y 135.
		float scale = rl_width / 520f;
		closeMinX = 455 * scale;
		closeMaxX = rl_width;
		closeMinY = 0;
		closeMaxY = 65 * scale;

		goMinX = 0;
		goMaxX = rl_width;
		goMinY = 80 * scale;
		goMaxY = rl_height;
		bannerImg.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float downX = event.getX();
					float downY = event.getY();
					if (downX > closeMinX && downX < closeMaxX && downY > closeMinY && downY < closeMaxY) {
						mPopupAdDialog.dismiss();
					} else if (downX > goMinX && downX < goMaxX && downY > goMinY && downY < goMaxY) {
						go();
						mPopupAdDialog.dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Maps the popup ad's identity to a target screen with param as its id or url; an unknown
	 * identity opens Main and a null one does nothing.
	 */
	private void go() {
		String identity=commonResponse.mPopupAd.identity;
		String param=commonResponse.mPopupAd.params;
		String islogin=commonResponse.mPopupAd.islogin;
		if(identity==null){
			return;
		}
		Intent intent=new Intent();
		if(identity.equals("zkblItemDetail")){
			intent.setClass(context, ZkblItemDetailActivity.class);
			intent.putExtra("id", param);
		}else if(identity.equals("cjfList")){
			intent.setClass(context, ByOrCgfActivity.class);
			intent.putExtra("baoyou", false);
		}else if(identity.equals("9.9List")){
			intent.setClass(context, ByOrCgfActivity.class);
			intent.putExtra("baoyou", true);
		}else if(identity.equals("storeList")){
			intent.setClass(context, Main.class);
			intent.putExtra("fromPushToStoreList", true);
		}else if(identity.equals("main")){
			intent.setClass(context, Main.class);
			intent.putExtra("fromPushToMain", true);
		}else if(identity.equals("prodDetail")){
			intent.setClass(context, ProdDetailActivity.class);
			intent.putExtra("pid", param);
		}else if(identity.equals("freeBuy")){
			intent.setClass(context, FreeBuyActivity.class);
		}else if(identity.equals("superbrand")){
			intent.setClass(context, BrandActivity.class);
			intent.putExtra("id", param);
		}else if(identity.equals("openWeb")){
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("url", CommonUtil.replaceUidInUrl(param));
			if(commonResponse.mPopupAd.activityid!=null&&commonResponse.mPopupAd.activityid>0){
				intent.putExtra("activityid", commonResponse.mPopupAd.activityid);
			}
		}else if(identity.equals("xrzerodetail")){
			intent.putExtra("id", param);
			intent.setClass(context, ReserveForNewDetailActivity.class);
		}else {
			intent.setClass(context, Main.class);
		}
		
		// Unless the ad's islogin is "0", a logged-out user gets no navigation: the intent is
		// stored in AppApplication.intent instead.
		if(!"0".equals(islogin)&&CommonUtil.isNoLogin(context)){
			AppApplication.intent = intent;
		}else{
			context.startActivity(intent);
		}
		
	}

	//从服务器刷新数据，第一步先刷新首页需要显示的数据
	private void refreshDataFromServer(final String methodStr){
		// Full loads skip the spinner; tab switches and all-tab reloads show it, and centerRefresh
		// shows it itself before calling fitData.
		if(!refreshAll){
			progressbar_loading.setVisibility(View.VISIBLE);
		}
		// One queue is kept in the field and reused. countClickBrand, gotoUrl,
		// getRedeemInfoFromServer, openJdWeb and load-more add their requests to it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		// Every refresh asks for page 1 with the current cid and restores home and adsuper, which
		// load-more removes.
		map.put("home", 1);
		map.put("adsuper", 1);
		map.put("cid", cid);
		map.put("page", 1);
		map.put("equipnum", CommonUtil.getDeviceId(context));
		map.put("a", 1);
		StringRequest stringRequest = new StringRequest(
				CommonUtil.getGetUrl(methodStr,map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtil.hideView(progressbar_loading);
						// A response always replaces the list: the page counter goes back to 1 and
						// prods is emptied before items are added.
						currentPage=1;
						prods.clear();
						if ("getJiuHomePageData.jhtml".equals(methodStr)) {
							commonResponse = GsonTools.changeGsonToBean(
									response, CommonResponse.class);
							// 先显示首页数据
							//公告信息
							if(commonResponse.notice!=null&&commonResponse.notice.length()>0){
								ll_notice.setVisibility(View.VISIBLE);
								notice.setDataSetAdapter(new DataSetAdapter<String>(Arrays.asList(commonResponse.notice.split("\n"))) {
									
									@Override
									protected String text(String t) {
										return t;
									}
								});
								notice.run();
							}else{
								ll_notice.setVisibility(View.GONE);
							}
							
							if ("1".equals(commonResponse.showicon)) {
								double11icon.setVisibility(View.VISIBLE);
							} else {
								double11icon.setVisibility(View.GONE);
							}

							AppApplication.s8flag=commonResponse.s8flag;
							
							// At most one popup per response: the sign-up banner when haswindow is
							// 1, the user is logged out and banner_tip is still true; otherwise
							// mPopupAd, only when haswindow is 0 and its id is not stored yet.
							if(CommonUtil.isNetworkAvailable(context)!=0){
								if (commonResponse.haswindow == 1 && !AppApplication.isLogin && (Boolean) SPUtils.get(context, "banner_tip", true)) {
									showDialog();
								} else {
									String ids = (String) SPUtils.get(context, "mpopupadids", "");
									Set idset = GsonTools.changeGsonToBean(ids, Set.class);
									//弹出还没有展示过的个人广告
									if (commonResponse.haswindow == 0 && commonResponse.mPopupAd != null && (idset == null || (idset != null && !idset.contains(commonResponse.mPopupAd.id)))) {
										showMPopupAdDialog();
									}
								}
							}
							
							// The update prompt needs a versioncode and 24*60*60*1000 = 86,400,000
							// ms since lastClickNoUpdateMills, which defaults to 0 so a first run
							// qualifies.
							if (commonResponse.versioncode != null) {
								MyUpdateManager updateManager = new MyUpdateManager(context, commonResponse.description, commonResponse.filename);
								if ((System.currentTimeMillis() - (Long) SPUtils.get(context, "lastClickNoUpdateMills", 0l)) >= 24 * 60 * 60 * 1000) {
									updateManager.showNoticeDialog();
								}
							}
							
							totalpage=commonResponse.totalpage;
							//填充首页所有的数据
							if(refreshAll){
								// The new-items badge is its text width plus 6 dp wide and 33/42
								// of that high; text 78 px wide at density 3 gives about 96 by 75.
								String todaynewnum = "+" + commonResponse.todaynewnum;
								shangxin.setText(todaynewnum);
								float textPaintWidth = shangxin.getPaint().measureText(todaynewnum) + CommonUtil.dip2px(context, 6);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shangxin.getLayoutParams();
								lp.width = (int) (textPaintWidth);
								lp.height = (int) (33 * textPaintWidth / 42);
								shangxin.setLayoutParams(lp);
								// Every builder reads commonResponse; initTopView must precede
								// initPopupWindow because the popup adapter takes the titles array
								// it builds.
								initBanner();
								initVideoHs();
								fitAdsubjects();
								fitProdData();
								initTopView();
								initPopupWindow();
								refreshAll=false;
								// A pull-to-refresh while a category is selected returns the bar
								// to the all tab, matching the cid already cleared in onRefresh.
								if (lastIndex != 0) {
									resetState();
								}
							}else{
								// Later homepage responses, such as choosing the all tab, only
								// refill products and scroll to position 3.
								prods.addAll(commonResponse.prod);
								homePageListViewAdapter.notifyDataSetChanged();
								smoothToPosition(3);
							}
							
						} else {
							// Tab-switch responses refill products and update totalpage for
							// load-more.
							prodlistResponse = GsonTools.changeGsonToBean(
									response, CommonResponse.class);
							AppApplication.s8flag=prodlistResponse.s8flag;
							totalpage=prodlistResponse.totalpage;
							prods.addAll(prodlistResponse.prod);
							homePageListViewAdapter
									.notifyDataSetChanged();
							
							smoothToPosition(3);
						}
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.hideView(progressbar_loading);
						// Volley's timeout error carries its class name in toString, which selects
						// the timeout toast; other errors get the generic network toast.
						if(error.toString().contains("TimeoutError")){
							com.syvovia.myweb.util.T.showShort(context, "请求超时");
						}else{
							com.syvovia.myweb.util.T.showShortNetError(context);
						}
						// The list is emptied on error too, so a failed tab switch shows no
						// products rather than the previous category's.
						prods.clear();
						homePageListViewAdapter.notifyDataSetChanged();
						stopRefreshAndLoadMore();
					}
				});
		// The tag lets onBackPressed cancel pending refreshes.
		stringRequest.setTag("refresh");
		mQueue.add(stringRequest);
	}
	
	//加载更多时，获取数据
	private void loadMoreDataFromServer(String methodStr){
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		// Removing home and adsuper makes this a plain product page request; refreshDataFromServer
		// adds them back.
		map.remove("home");
		map.remove("adsuper");
		// Asks for the page after the last appended one: after page 2, this requests page 3, and
		// currentPage becomes 3 only on success.
		map.put("page", currentPage+1);
		StringRequest stringRequest=new StringRequest(CommonUtil.getGetUrl(methodStr,map), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						prodlistResponse = GsonTools.changeGsonToBean(
								response, CommonResponse.class);
						AppApplication.s8flag=prodlistResponse.s8flag;
						currentPage++;
						prods.addAll(prodlistResponse.prod);
						homePageListViewAdapter.notifyDataSetChanged();
						
						stopRefreshAndLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure only stops the footer and leaves currentPage unchanged, so the
						// next pull asks for the same page.
						stopRefreshAndLoadMore();
					}
				});
		stringRequest.setTag("loadMore");
		mQueue.add(stringRequest);
		
	}
	
	//重置状态
	private void resetState() {
		((RadioButton)top_hs_rg.getChildAt(lastIndex-1)).setChecked(false);
		// Requires lastIndex other than 0, since the previous radio is child lastIndex-1; both
		// callers check this first.
		top_title_all.setTextColor(red);
		top_hs_line.clearAnimation();
		top_hs_line.setVisibility(View.GONE);
		((RadioButton)top_hs_rg.getChildAt(lastIndex-1)).setTextColor(gray);
		top_hs.smoothScrollTo(0, 0);
		// Back to the all tab: index and cid are both cleared so the next request covers all
		// categories.
		lastIndex=0;

		cid="";
	}
	
	/**
	 * Both indicators are stopped after any response or error, whichever was running.
	 */
	private void stopRefreshAndLoadMore(){
		listView.stopRefresh(CommonUtil.formatDate());
		listView.stopLoadMore();
	}
	
	
	private void fitProdData() {
		// A null product list leaves prods empty, as refreshDataFromServer already cleared it.
		if(commonResponse.prod!=null){
			prods.addAll(commonResponse.prod);
		}
		homePageListViewAdapter.notifyDataSetChanged();
	}
	
	private void smoothToPosition(final int position) {
		if(toTopImg.getVisibility()==View.VISIBLE){
			toTopImg.setVisibility(View.GONE);
		}
		listView.requestFocusFromTouch();
		listView.requestFocus();
		// Position 0 resets the adapter, putting the list back at its top at once; other positions
		// are scrolled to in a posted runnable and then fixed with setSelection.
		if(position==0){
			listView.setAdapter(homePageListViewAdapter);
		}else{
			listView.post(new Runnable() {
				
				@Override
				public void run() {
					listView.smoothScrollToPosition(position);
					listView.setSelection(position);
				}
			});
		}
	}
	
	private void initBanner() {
		// Without ads the banner area is hidden; with ads it is shown and the pager gets a fresh
		// adapter.
		if(commonResponse.ad==null){
			if(banner_rl.isShown()){
				banner_rl.setVisibility(View.GONE);
			}
		}else if(commonResponse.ad.size() == 0){
			banner_rl.setVisibility(View.GONE);
		} else {
			banner_rl.setVisibility(View.VISIBLE);
			// Auto-scroll is set up on the first load with more than one ad. Later loads rebuild
			// the adapter and start it again for several ads.
			if (bannerAdapter == null) {
				setBanner();
				if(commonResponse.ad.size() > 1){
					bannerVp.setInterval(5000);
		    		bannerVp.startAutoScroll();
		    		// Starts near the middle of the int range at an index divisible by the ad
		    		// count: with 4 ads, 1073741823 - 1073741823 % 4 = 1073741820.
		    		bannerVp.setCurrentItem(Integer.MAX_VALUE/2 - Integer.MAX_VALUE/2%commonResponse.ad.size());
				}
			} else {
				bannerAdapter=null;
				setBanner();
				if(commonResponse.ad.size() > 1){
					bannerVp.setInterval(5000);
					bannerVp.startAutoScroll();
				}
			}
		}
	}

	/**
	 * With more than one ad the indicator is bound and swiping enabled; a single ad hides the
	 * indicator and stops auto-scroll, and onResume uses that visibility to decide on restarting.
	 */
	private void setBanner() {
		bannerAdapter = new AdvertImagePagerAdapter(context, commonResponse.ad);
		bannerVp.setAdapter(bannerAdapter);
		
		if(commonResponse.ad.size() > 1){
			mIndicator.setViewPager(bannerVp);
			bannerVp.setCanScroll(true);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
			bannerVp.stopAutoScroll();
			bannerVp.setCanScroll(false);
		}
	}
	
	private void fitAdsubjects() {
		int[] drawableResis=new int[] { R.drawable.logo_large, R.drawable.logo_middle, R.drawable.logo_small };
		ImageView[] imgs=new ImageView[]{adsubject1,adsubject2,adsubject3};
		// The three subject images are filled only when exactly three adsubjects arrive; any other
		// count sets the default logos as backgrounds and hides the row.
		if(commonResponse.adsubjects!=null&&commonResponse.adsubjects.size()==3){
			for(int i=0;i<3;i++){
				ImageUtil.myImageLoader(commonResponse.adsubjects.get(i).picture, imgs[i], drawableResis[i], drawableResis[i]);
				// All three share noDoubleClickListener, which tells them apart by view id.
				imgs[i].setOnClickListener(noDoubleClickListener);
			}
			ll_adsubject.setVisibility(View.VISIBLE);
		}else{
			imgs[0].setBackgroundResource(drawableResis[0]);
			imgs[1].setBackgroundResource(drawableResis[1]);
			imgs[2].setBackgroundResource(drawableResis[2]);
			ll_adsubject.setVisibility(View.GONE);
		}
		// Middle ads are rebuilt from nothing on each full load.
		ll_midimg.removeAllViews();
		if(commonResponse.middlead==null){
			ll_midimg.setVisibility(View.GONE);
		}else{
			int size=commonResponse.middlead.size();
			if(size>0){
				for(int i=0;i<size;i++){
					ImageView imageView=new ImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 125));
					imageView.setPadding(0,CommonUtil.dip2px(context, 5),0,0);
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setLayoutParams(lp);
					ImageUtil.myImageLoader(commonResponse.middlead.get(i).picture, imageView, R.drawable.logo_large, R.drawable.logo_large);
					// The view id is the ad's index, read back on click to fetch the ad from the
					// current commonResponse.
					imageView.setId(i);
					imageView.setOnClickListener(new NoDoubleClickListener() {

						@Override
						public void onNoDoubleClick(View v) {
							int position=v.getId();
							Intent intent=new Intent();
							Ad ad = commonResponse.middlead.get(position);
							// Checked in order: brand flag, positive hdid, zeroflag, iszero,
							// iskpl, a xinrenzero.html source, then a web page; iskpl passes
							// ad.source and the queue to a CommonUtil helper only when logged in
							// and online, and returns before the login gate.
							if(ad.brandflag!=null && "1".equals(ad.brandflag)){
								intent.setClass(context, BrandMainActivity.class);
								intent.putExtra("supercateid", ad.supercateid);
								if(!"0".equals(ad.islogin)&&CommonUtil.isNoLogin(context)){
									AppApplication.intent = intent;
								}else{
									context.startActivity(intent);
								}
							}else if (ad.hdid>0) {
								// countClickBrand opens the brand screen only after its request to
								// ad.source finishes.
								countClickBrand(ad);
							}else {
								if("1".equals(ad.zeroflag)){
									intent.setClass(context, FreeBuyActivity.class);
								}else if ("1".equals(ad.iszero)) {
									intent.setClass(context, FreeBuyActivity3.class);
								}else if("1".equals(ad.iskpl)){
									if(!CommonUtil.isNoLogin(context)){
										if(CommonUtil.isNetworkAvailable(context)==0){
											com.syvovia.myweb.util.T.showShortNetError(context);
											return;
										}
										CommonUtil.openJdWeb(mQueue,context, ad.source);
									}
									return;
								}else if (ad.source.indexOf("xinrenzero.html")>-1) {
									intent.setClass(context, ReserveForNewActivity.class);
								}else{
									intent.setClass(context, WebViewActivity.class);
									intent.putExtra("url", CommonUtil.replaceUidInUrl(ad.source));
									// activityid is passed as a string here, while go() passes it
									// unconverted.
									if(ad.activityid!=null&&ad.activityid>0){
										intent.putExtra("activityid", ""+ad.activityid);
									}
								}
								
								if(!"0".equals(ad.islogin)&&CommonUtil.isNoLogin(context)){
									AppApplication.intent = intent;
								}else{
									startActivity(intent);
								}
							}
							
						}
					});
					ll_midimg.addView(imageView);
				}
				ll_midimg.setVisibility(View.VISIBLE);
			}else{
				ll_midimg.setVisibility(View.GONE);
			}
		}
		
	}
	
	 @SuppressLint("InflateParams")
	private void initVideoHs() {
		// Rebuilt on each full load; an absent or empty bgvedio list hides the video row.
		hs_ll_video.removeAllViews();
		final List<BgVideo> videos=commonResponse.bgvedio;
		if(videos!=null&&videos.size()>0){
			LayoutInflater inflater=LayoutInflater.from(context);
			// Covers are square at 180/750 of the screen and the play button a third of that: 1080
			// px gives 259 and 86.
			int size=(int) (ScreenUtils.getScreenWidth(context) * 180f / 750f);
			int count=videos.size();
			int margin=CommonUtil.dip2px(context, 10);
			for(int i=0;i<count;i++){
				View view=inflater.inflate(R.layout.homepage_video_item, null);
				ImageView coverImg = (ImageView) view.findViewById(R.id.coverImg);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) coverImg.getLayoutParams();
				lp1.height=lp1.width=size;
				coverImg.setLayoutParams(lp1);
				ImageUtil.myDefaultImageLoader(videos.get(i).todayhotpic, coverImg);
				// The tag holds the index, so the click code looks the video id up in the final
				// videos list.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,BrandVideoActivity.class);
						
						intent.putExtra("id", videos.get((Integer)v.getTag()).id);
						
						
						context.startActivity(intent);
						
					}
				});
				View playBtn = view.findViewById(R.id.playBtn);
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) playBtn.getLayoutParams();
				lp2.width=lp2.height=size/3;
				playBtn.setLayoutParams(lp2);
				
				
				// Params are read after addView because the item was inflated without a parent and
				// gets LinearLayout params only when added; each item has a 10 dp right margin and
				// only the first a left one.
				hs_ll_video.addView(view);
				LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) view.getLayoutParams();
				lp.rightMargin=margin;
				if(i==0){
					lp.leftMargin=margin;
				}
				view.setLayoutParams(lp);
			}
			ll_video.setVisibility(View.VISIBLE);
		}else{
			ll_video.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.search:
			intent.setClass(context, SeachOrHistoryListActivity.class);
			intent.putExtra("fromWhich", "HomepageFragment");
			startActivity(intent);
			break;
		case R.id.toTopImg:
			if(toTopImg.getVisibility()==View.VISIBLE){
				toTopImg.setVisibility(View.GONE);
			}
			smoothToPosition(0);
			break;
		// Id 0 is the all tab from initTopView; when it is already selected nothing happens,
		// otherwise the bar is reset and homepage data reloaded.
		case 0:
		if (lastIndex != 0) {
			if(CommonUtil.isNetworkAvailable(context)==0){
				com.syvovia.myweb.util.T.showShortNetError(context);
			}else{
				resetState();
				refreshDataFromServer("getJiuHomePageData.jhtml");
			}
		}
		break;
		// The buy button carries the redeem id and code as tags from the latest redeem response.
		case R.id.buy:
			Intent intent2 = new Intent(context, FreeBuyDetailActivity3.class);
			intent2.putExtra("id", (String) v.getTag(R.id.redeemid));
			intent2.putExtra("redeemCode", (String) v.getTag(R.id.redeemcode));
			context.startActivity(intent2);
			redeemDialog.dismiss();
			break;
		case R.id.arrowImg:
			// The popup exists only after a full homepage load; its adapter is marked with the
			// current tab after showing.
			popupWindow.showAsDropDown(topView);
			arrowImg.setImageResource(R.drawable.homepage_top_up_arrow);
			if(popwindowAdapter!=null){
				popwindowAdapter.setSeclection(lastIndex);
				popwindowAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.toSign:
			intent.setClass(context, SignActivity.class);
			// Signing in and inviting need login; when logged out the intent is stored in
			// AppApplication.intent instead of started.
			if(CommonUtil.isNoLogin(context)){
				AppApplication.intent = intent;
			}else{
				startActivity(intent);
			}
			break;
		case R.id.double11icon:
			if(commonResponse.iconlink!=null){
				Intent intent_=new Intent(context, WebViewActivity.class);
				intent_.putExtra("url", commonResponse.iconlink);
				startActivity(intent_);
			}
			break;
		case R.id.ll_qhj:
			intent.setClass(context, QhjActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_by:
			intent.putExtra("baoyou", true);
			intent.setClass(context, ByOrCgfActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_cgf:
			intent.putExtra("baoyou", false);
			intent.setClass(context, ByOrCgfActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_zkbl:
			intent.setClass(context, ZkblActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_yqhy:
			intent.setClass(context, InviteFriendsActivity.class);
			if(CommonUtil.isNoLogin(context)){
				AppApplication.intent = intent;
			}else{
				startActivity(intent);
			}
			break;
		// Retry reruns the whole first load through fitData, with the spinner shown here.
		case R.id.centerRefresh:
			if(CommonUtil.isNetworkAvailable(context)==0){
				com.syvovia.myweb.util.T.showShortNetError(context);
			}else{
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				fitData();
			}
			break;
		default:
			break;
		} 
	}
	
	/**
	 * Shared by the three subject images; each id maps to the adsubjects entry at the same index.
	 */
	private NoDoubleClickListener noDoubleClickListener=new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.adsubject1:
				toAdWeb(intent,commonResponse.adsubjects.get(0).source,commonResponse.adsubjects.get(0));
				break;
			case R.id.adsubject2:
				toAdWeb(intent,commonResponse.adsubjects.get(1).source,commonResponse.adsubjects.get(1));
				break;
			case R.id.adsubject3:
				toAdWeb(intent,commonResponse.adsubjects.get(2).source,commonResponse.adsubjects.get(2));
				break;
			}
		}
	};

	/**
	 * Routes like the middle ads' handler except that a xinrenzero.html source is checked before
	 * iskpl and the web url comes from the url argument; a null ad does nothing.
	 */
	private void toAdWeb(final Intent intent, final String url,final Ad ad) {
		if (ad != null) {
			if (ad.brandflag!=null && "1".equals(ad.brandflag)) {
				intent.setClass(context, BrandMainActivity.class);
				intent.putExtra("supercateid", ad.supercateid);
				if (!"0".equals(ad.islogin) && CommonUtil.isNoLogin(context)) {
					AppApplication.intent = intent;
				} else {
					context.startActivity(intent);
				}
			} else if (ad.hdid > 0) {
				countClickBrand(ad);
			} else {
				if ("1".equals(ad.zeroflag)) {
					intent.setClass(context, FreeBuyActivity.class);
				} else if ("1".equals(ad.iszero)) {
					intent.setClass(context, FreeBuyActivity3.class);
				} else if (ad.source.indexOf("xinrenzero.html") > -1) {
					intent.setClass(context, ReserveForNewActivity.class);
				} else if ("1".equals(ad.iskpl)) {
					if (!CommonUtil.isNoLogin(context)) {
						if (CommonUtil.isNetworkAvailable(context) == 0) {
							com.syvovia.myweb.util.T.showShortNetError(context);
						} else {
							CommonUtil.openJdWeb(mQueue, context, ad.source);
						}
					}
					return;
				} else {
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url", CommonUtil.replaceUidInUrl(url));
					if (ad.activityid != null && ad.activityid > 0) {
						intent.putExtra("activityid", "" + ad.activityid);
					}
				}
				if (!"0".equals(ad.islogin) && CommonUtil.isNoLogin(context)) {
					AppApplication.intent = intent;
				} else {
					startActivity(intent);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		// Recreated on each full homepage load so the grid shows the current titles.
		popView = (ViewGroup) inflater.inflate(R.layout.homepage_popwindow,null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		gv = (GridView) popView.findViewById(R.id.gv);
		gv.setOnItemClickListener(this);

		// The popup adapter is rebuilt with the current titles array on each full load.
		popwindowAdapter = new HomePagePopwindowAdapter(context,titles);
		gv.setAdapter(popwindowAdapter);

		popupWindow.setFocusable(true);
		// A background drawable with outside touches enabled lets a tap outside dismiss the popup,
		// which then restores the down arrow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				arrowImg.setImageResource(R.drawable.homepage_top_down_arrow);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Grid positions use the titles numbering: 0 is the all tab and k is the radio at child
		// k-1 and category k-1. Picking the current tab does nothing and leaves the popup open.
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			com.syvovia.myweb.util.T.showShortNetError(context);
		} else {
			if (position != lastIndex) {
				// clearCheck leaves no radio checked, so a later tap on any tab still counts as a
				// new selection in onCheckedChanged.
				top_hs_rg.clearCheck();
				popwindowAdapter.setSeclection(position);
				popwindowAdapter.notifyDataSetChanged();
				if (position == 0) {
					top_title_all.setTextColor(red);
					((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
					top_hs.smoothScrollTo(0, 0);
					top_hs_line.clearAnimation();
					top_hs_line.setVisibility(View.GONE);
					lastIndex = 0;
					cid = "";
					refreshDataFromServer("getJiuHomePageData.jhtml");
				} else {
					RadioButton currRb = (RadioButton) top_hs_rg.getChildAt(position - 1);
					currRb.setTextColor(red);
					if (lastIndex == 0) {
						top_title_all.setTextColor(gray);
					} else {
						((RadioButton) top_hs_rg.getChildAt(lastIndex - 1)).setTextColor(gray);
					}
					tanslateAni(position);
					cid = commonResponse.cate.get(position-1).id;
					refreshDataFromServer("getJiuProdList.jhtml");
				}
				popupWindow.dismiss();
			}
		}
	}

	private View top_hs_line;

	/**
	 * Moves the underline from the previous tab's left edge to the new one's over 400 ms and keeps
	 * it there by fill-after; from the all tab it starts at the first radio.
	 */
	private void tanslateAni(int id) {
		if (id != lastIndex) {
			if (lastIndex == 0) {
				top_hs_line.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) top_hs_line.getLayoutParams();
			View curView = top_hs_rg.getChildAt(id - 1);
			rl.width = curView.getWidth();
			top_hs_line.setLayoutParams(rl);
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE,
					top_hs_rg.getChildAt(lastIndex == 0 ? 0 : lastIndex - 1).getLeft(), Animation.ABSOLUTE,
					curView.getLeft(), Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			animation.setDuration(400);
			animation.setFillAfter(true);

			top_hs_line.startAnimation(animation);

			// Centers the new tab when possible: with a 1080 px bar and a tab at left 900, width
			// 120, the center 960 exceeds 540, so the bar scrolls to 420.
			int hs_rl_width = topView.findViewById(R.id.top_fl).getWidth();
			int curX = curView.getLeft() + curView.getWidth() / 2;
			if (curX > hs_rl_width / 2) {
				top_hs.smoothScrollTo(curX - hs_rl_width / 2, 0);
			} else {
				top_hs.smoothScrollTo(0, 0);
			}

			// Callers read lastIndex before this call to gray the previous label.
			lastIndex = id;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		int[] location = new int[2];
		tip_title.getLocationOnScreen(location);
		// y is the tip title's distance below the title bar; at 0 or less it has scrolled under
		// the bar, so the pinned topView copy is shown.
		int y = location[1] - titleBar.getHeight()-screenBarHeight;
		if (y <= 0) {
			topView.setVisibility(View.VISIBLE);
		} else {
			topView.setVisibility(View.GONE);
		}
		// Near the top the back-to-top button is hidden; further down only onTouch shows it.
		if (firstVisibleItem < 3) {
			toTopImg.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the spinner shows, every touch is consumed, so the list can't scroll during a tab
		// load.
		if (progressbar_loading.getVisibility() == View.VISIBLE) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			curY = event.getRawY();
			
			// Dragging the finger down past item 3 shows the back-to-top button, dragging up hides
			// it; returning false keeps the list's own scrolling.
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
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		progressbar_loading.setVisibility(View.GONE);
		if (mQueue != null) {
			// Stopping the queue halts its dispatchers, so no further request is sent from it.
			mQueue.stop();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		progressbar_loading.setVisibility(View.GONE);
		bannerVp.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll resumes only when the indicator is visible, which setBanner allows only for
		// more than one ad.
		if (mIndicator.getVisibility() == View.VISIBLE) {
			bannerVp.startAutoScroll();
		}
		if (CommonUtil.isNetworkAvailable(context) != 0) {
			String clipboardContent = CommonUtil.getClipboardContent(context);
			// Clipboard text with the fixed prefix is taken as a redeem code; the id is the text
			// after its last dash, so a code ending in -987 looks up id 987 and the whole text is
			// sent as the code.
			if (clipboardContent != null && clipboardContent.startsWith("51BI-E10AD-")) {
				String id = clipboardContent.substring(clipboardContent.lastIndexOf("-") + 1);
				getRedeemInfoFromServer(id, clipboardContent);
			}
		}
	}

	//请求兑换商品的详细信息
	private void getRedeemInfoFromServer(final String id,final String redeemcode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("redeemCode", redeemcode);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("getBiSuperBrandProdById.do", params), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Only a success result fills the dialog; an exception while filling it is
				// swallowed and a request error is ignored.
				RedeemResponse redeemResponse = GsonTools.changeGsonToBean(response, RedeemResponse.class);
					if ("success".equals(redeemResponse.result)) {
						try {
							if (redeemDialog == null) {
								initRedeemCodeDialog();
							}
							RedeemResponse.Redeem redeem = redeemResponse.biSuperBrandProd;
							ImageUtil.myDefaultImageLoader(redeem.picture, redeemImg);
							redeemCdName.setText(redeem.prodname);
							redeemMprice.setText(redeem.mprice);
							redeemNprice.setText("￥" + redeem.nprice);
							// Tags are cleared and set so showRedeemDialog sees only this
							// response's id and code.
							redeemBuy.setTag(R.id.redeemid, null);
							redeemBuy.setTag(R.id.redeemcode, null);
							redeemBuy.setTag(R.id.redeemid, id);
							redeemBuy.setTag(R.id.redeemcode, redeemcode);
							showRedeemDialog();
							// gotoUrl sends a GET to the returned gourl, and the code is also kept
							// in preferences under redeemcode.
							gotoUrl(redeemResponse.gourl);
							SPUtils.put(context, "redeemcode", redeemcode);
						} catch (Exception e) {
						}
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(stringRequest);
	}
	
	private void gotoUrl(String url) {
		// Both listeners are empty, so nothing reacts to the outcome.
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		progressbar_loading.setVisibility(View.GONE);
	}

	/**
	 * Gson target for the redeem lookup, matched by field name: result, gourl and the product
	 * under biSuperBrandProd.
	 */
	private class RedeemResponse{
		private String result;
		private String gourl;
		
		private Redeem biSuperBrandProd;
		public class Redeem{
			private String id;
			private String prodname;
			private String nprice;
			private String mprice;
			private String picture;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Hides the spinner and cancels pending refresh and load-more requests by their tags, then
		// returns false.
		CommonUtil.hideView(progressbar_loading);
		try {
			if(mQueue!=null){
				mQueue.cancelAll("loadMore");
				mQueue.cancelAll("refresh");
			}
		} catch (Exception e) {
		}
		 
		return false;
	}
	
	private void countClickBrand(final Ad ad) {
		// The click is recorded by requesting ad.source; the brand screen opens after either a
		// response or an error.
		StringRequest stringRequest = new StringRequest(ad.source, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				toBrandActivity(ad);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				toBrandActivity(ad);
			}
		});
		mQueue.add(stringRequest);
	}

	private void toBrandActivity(Ad ad) {
		Intent intent = new Intent(context, BrandActivity.class);
		// hdid is sent as a string id; unless islogin is "0", a logged-out user's intent is stored
		// rather than started.
		intent.putExtra("id", ad.hdid + "");
		if (!"0".equals(ad.islogin) && CommonUtil.isNoLogin(context)) {
			AppApplication.intent = intent;
		} else {
			startActivity(intent);
		}
	}
}
