/*
 * Shows one brand promotion page: it fetches the brand's data with Volley and fills a header
 * image, a countdown, a coupon strip, a row of category tabs and one flat product list covering
 * all categories. initView reads the intent extras into request parameters. initData builds the
 * adapter and starts getDataFromServer. A successful response then drives initBrandCoupons,
 * initBrandInfo and initCate in that order. After that, tab clicks and page scrolling are kept in
 * step through shared state: counts, lastIndex and skipCheckedChange. That state is read by
 * onCheckedChanged, onScroll and tanslateAni, which all treat each product row as the first row's
 * height plus 10dp.
 */
package com.syvovia.myweb.activity.brand;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.BrandListViewAdapter;
import com.syvovia.myweb.adapter.BrandMainListViewAdapter;
import com.syvovia.myweb.model.BrandCoupon;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.model.BrandResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.BrandScrollView;
import com.syvovia.myweb.view.BrandScrollView.OnScrollListener;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.TimerTextView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class BrandActivity extends BaseActivity implements
		OnClickListener, OnScrollListener{

	private String id;
	private BrandResponse brandResponse;
	/**
	 * Category names in response order; RadioButton i in hs_rg shows titles[i].
	 */
	private List<String> titles;
	private RadioGroup hs_rg;
	private HorizontalScrollView hs_cate;
	/**
	 * Products of every category concatenated in order, so a category's first row index is the sum
	 * of the counts before it.
	 */
	private ArrayList<BrandProd> mProds;
	private BrandListViewAdapter listViewAdapter;
	private ImageView brandPic;
	private View rl_toptitle;
	private ProgressBar progressbar_loading;
	/**
	 * Number of product rows per category, in the same order as mProds; getScrollPosition and
	 * onScroll turn row positions into category indexes with it.
	 */
	private List<Integer> counts = new ArrayList<Integer>();
	/**
	 * One-shot flag: when set, the next onCheckedChanged call clears it and returns without
	 * recoloring, animating or scrolling.
	 */
	private boolean skipCheckedChange;
	private HorizontalScrollView hs_coupon;
	private View hs_line;
	private LinearLayout ll_coupon;
	private View neterrorView;
	private View centerRefresh;
	private View ll_cate;
	/**
	 * Lets the global-layout listener in initCate act only once, since that listener is never
	 * removed.
	 */
	private boolean firstDrawLine=true;
	private String adid;
	private String fromPage;
	private TimerTextView time;
	private View v1;
	private View ll_recommend;
	/**
	 * Index of the tab currently shown as selected; tanslateAni animates from it and then
	 * overwrites it, so callers must gray the old tab before calling tanslateAni.
	 */
	private int lastIndex=0;
	private View share;
	private String shareUrl;
	private ShareUtils shareUtils;
	private ListViewForScrollView listView;
	private ListViewForScrollView recommendLv;
	private BrandMainListViewAdapter recommendLvAdapter;
	private List<BrandMainActivity.SuperBrand> superBrands;
	/**
	 * Makes the bottom-spacer adjustment in onScroll run only on the first scroll that finds a
	 * list row.
	 */
	private boolean firstAdjustRlHeight=true;
	private View rl_total;
	private View rl_brandinfo1;
	private ImageView brandlogo1;
	private TextView brandname1;
	private TextView rebate1;
	private TextView cashback1;
	private String rebateStr;
	private View arrow;
	private BrandScrollView scrollView;
	private TextView title;
	private View parView;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_brand2);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		adid = intent.getStringExtra("adid");
		fromPage = intent.getStringExtra("fromPage");
		requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		requestParams.put("uid", AppApplication.uid);
		// Ad parameters are sent only for a real ad id, meaning one that is non-null and not "0".
		if (adid!=null && !adid.equals("0")) {
			requestParams.put("fromPage", fromPage);
			requestParams.put("adcontentid", adid);
		}
		gray = context.getResources().getColor(R.color.homepage_title_gray);
		red = context.getResources().getColor(R.color.homepage_title_red);
		rl_total = findViewById(R.id.rl_total);
		rl_toptitle = findViewById(R.id.rl_toptitle);
		scrollView= (BrandScrollView) findViewById(R.id.scrollView);
		parView= (View) scrollView.getParent();
		title= (TextView) findViewById(R.id.title);
		listView= (ListViewForScrollView) findViewById(R.id.listView);
		recommendLv= (ListViewForScrollView) findViewById(R.id.recommendLv);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		ll_cate = findViewById(R.id.ll_cate);
		hs_line = findViewById(R.id.hs_line);
		hs_rg = (RadioGroup) findViewById(R.id.hs_rg);
		hs_cate = (HorizontalScrollView) findViewById(R.id.hs_cate);
		hs_coupon = (HorizontalScrollView) findViewById(R.id.hs_coupon);
		arrow = findViewById(R.id.arrow);
		brandPic = (ImageView) findViewById(R.id.brandPic);
		time = (TimerTextView) findViewById(R.id.time);
		v1 = findViewById(R.id.v1);
		ll_recommend = findViewById(R.id.ll_recommend);
		share= findViewById(R.id.share);
		share.setOnClickListener(this);
		// While the network-error view is visible, touches on the list are consumed so the list
		// cannot be scrolled or tapped.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (neterrorView.isShown()) {
					return true;
				}
				return false;
			}
		});
		shareUrl= "https://m.brand.example:6443/mweb/html/gfanli/hdDetails0813.html?hdid_"+id;
		centerRefresh.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Without a network the method stops before creating the lists and the adapter; the
		// refresh button calls initData again once a connection is back.
		if (CommonUtil.isNetworkAvailable(context)) {
			CommonUtil.hideView(neterrorView);
		} else {
			T.showShortNetError(context);
			return;
		}
		titles = new ArrayList<String>();
		mProds = new ArrayList<BrandProd>();
		superBrands = new ArrayList<BrandMainActivity.SuperBrand>();
		listViewAdapter = new BrandListViewAdapter(this, mProds);
		listView.setAdapter(listViewAdapter);
		arrow.setOnClickListener(this);
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) brandPic
				.getLayoutParams();
		// Keeps the header at a 640:300 aspect ratio, e.g. a 720px-wide screen gives 720*300/640 =
		// 337px with integer division.
		layoutParams.height = ScreenUtils.getScreenWidth(context) * 300
				/ 640;
		brandPic.setLayoutParams(layoutParams);
		scrollView.setScrollViewListener(this);
		getDataFromServer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		parView.setFocusable(true);
		parView.setFocusableInTouchMode(true);
		parView.requestFocus();
	}
	
	private void getDataFromServer() {
		String url = CommonUtil.getGetUrl("gfanlilist.jhtml", requestParams);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Views are populated only when result is "success"; the spinner and error
						// view are hidden whatever the result.
						brandResponse = GsonTools.changeGsonToBean(response,
								BrandResponse.class);
						if ("success".equals(brandResponse.result)) {
							List<BrandCoupon> listcoupon = brandResponse.brandhd.listcoupon;
							if (listcoupon!=null && listcoupon.size()>0) {
								initBrandCoupons(listcoupon);
								hs_coupon.setVisibility(View.VISIBLE);
							}else {
								hs_coupon.setVisibility(View.GONE);
							}
							// initBrandInfo makes the scroll view visible; initCate then fills the
							// tabs and list that live inside it.
							initBrandInfo();
							initCate(brandResponse.prods);
							recommendLvAdapter = new BrandMainListViewAdapter(context, brandResponse.mSuperBrandList);
							recommendLv.setAdapter(recommendLvAdapter);
						}
						CommonUtil.hideView(progressbar_loading);
						CommonUtil.hideView(neterrorView);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						neterrorView.setVisibility(View.VISIBLE);
						CommonUtil.hideView(progressbar_loading);
					}
				});
		mQueue.add(stringRequest);
	}

	private void initBrandCoupons(List<BrandCoupon> listcoupon) {
		ll_coupon.removeAllViews();
		int size = listcoupon.size();
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// Coupon size follows a 750-wide design: on a 750px screen each coupon is 275px wide and
		// 66*275/275 = 66px tall.
		int width = (int) (275f*screenWidth/750);
		int height = (int) (66f*width/275);
		int dip2px = CommonUtil.dip2px(this, 8);
		int textColor = Color.parseColor("#FF4400");
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(this);
			LayoutParams layoutParams = new LayoutParams(width, height);
			layoutParams.rightMargin = dip2px;
			if (i == 0) {
				// Only the first coupon gets a left margin, so the strip starts with 8dp and each
				// gap between coupons is a single 8dp right margin.
				layoutParams.leftMargin = dip2px;
			}
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(textColor);
			BrandCoupon brandCoupon = listcoupon.get(i);
			String text = brandCoupon.unit+brandCoupon.denomination+" 满"+brandCoupon.fulluse+"减";
			SpannableString builder = new SpannableString(text);
			//单位字体大小
			AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(12, true);
			// The first span covers exactly one character, so it sizes the unit only if the unit
			// is a single character; the second span runs from there up to the first "满".
			builder.setSpan(sizeSpan1, 0, 1, 33);
			//面值和金额字体大小
			AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(19, true);
			builder.setSpan(sizeSpan2, 1, text.indexOf("满"), 33);
			tv.setText(builder);
			// The coupon link travels in the view's tag, so the shared click listener can read it
			// back from whichever view was clicked.
			tv.setTag(brandCoupon.couponlink);
			tv.setBackgroundResource(R.drawable.brandcoupon_bg);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", (String)v.getTag());
					// When the user is not logged in, the intent is only stored in
					// AppApplication.intent instead of being started here.
					if (CommonUtil.isNoLogin(context)) {
						AppApplication.intent = intent;
					} else{
						context.startActivity(intent);
					}
				}
			});
			ll_coupon.addView(tv);
		}
	}

	private void initCate(List<LinkedHashMap<String, List<BrandProd>>> listcat) {
		for (int i = 0; i < listcat.size(); i++) {
			LinkedHashMap<String, List<BrandProd>> map = listcat.get(i);
			Set<Entry<String, List<BrandProd>>> entrySet = map.entrySet();
			Iterator<Entry<String, List<BrandProd>>> iterator = entrySet
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, List<BrandProd>> entry = iterator.next();
				titles.add(entry.getKey());
				// A category with a null product list still gets a title, but it adds no rows and
				// no entry to counts.
				if (entry.getValue()!=null) {
					mProds.addAll(entry.getValue());
					counts.add(entry.getValue().size());
				}
			}
		}
		android.widget.RadioGroup.LayoutParams rb_param = new android.widget.RadioGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int dip2px = CommonUtil.dip2px(context, 10);
		for (int i = 0; i < titles.size(); i++) {
			RadioButton radioButton = new RadioButton(context);
			rb_param.leftMargin = dip2px;
			rb_param.rightMargin = dip2px;
			radioButton.setText(titles.get(i));
			radioButton.setTextSize(15);
			radioButton.setGravity(Gravity.CENTER);
			// Each button's id is its index, so checkedId in the listener below doubles as the
			// child index and the category index.
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setPadding(0, 0, 0, 0);
			radioButton.setTextColor(gray);
			hs_rg.addView(radioButton, i, rb_param);
			
		}

		hs_rg.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Button widths are zero until layout, so the underline width is taken
						// here after layout; the first tab is checked at that point too.
						if (firstDrawLine) {
							RadioButton radioButton = (RadioButton) hs_rg.getChildAt(0);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hs_line
									.getLayoutParams();
							layoutParams.width = radioButton.getWidth();
							hs_line.setLayoutParams(layoutParams);
							radioButton.setChecked(true);
							radioButton.setTextColor(red);
							firstDrawLine=false;
							// Checking the first tab also runs the checked-change listener, which
							// scrolls to that category; this line brings the page back to the top.
							scrollView.scrollTo(0, 0);
						}
					}
				});
		hs_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (skipCheckedChange) {
					skipCheckedChange = false;
					return;
				}
				// The new tab is colored before the old one is grayed and before tanslateAni moves
				// lastIndex, so child2 still refers to the previously selected tab.
				RadioButton childAt = (RadioButton) group.getChildAt(checkedId);
				childAt.setTextColor(red);
				RadioButton child2 = (RadioButton) group.getChildAt(lastIndex);
				child2.setTextColor(gray);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hs_line
						.getLayoutParams();
				layoutParams.width = childAt.getWidth();
				hs_line.setLayoutParams(layoutParams);
				tanslateAni(checkedId);
				//滑动到所选分类，使其标题刚好显示在顶部
				scrollView.scrollTo(
						0,
						(listView.getTop()- CommonUtil.dip2px(context, 80))
						+(listView.getChildAt(0).getHeight()+CommonUtil.dip2px(context, 10))
						*getScrollPosition(checkedId));
			}
		});
		listViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the number of rows before the category, e.g. counts [3,5,2] with checkedId 2 gives
	 * 3+5 = 8.
	 */
	private int getScrollPosition(int checkedId) {
		if (checkedId==0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < checkedId; i++) {
			count+=counts.get(i);
		}
		return count;
	}

	private void initBrandInfo() {
		title.setText(brandResponse.brand.brandname);
		ImageUtil.myDefaultImageLoader(brandResponse.brandhd.mtoppic,
				brandPic);
		Drawable drawable = getResources().getDrawable(R.drawable.clock);
		drawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil
				.dip2px(context, 13), CommonUtil.dip2px(context, 13));
		time.setCompoundDrawables(drawable, null, null, null);
		// The branch depends on how sysDateStr compares with the start and end times. The end-text
		// branch is taken when compareDate returns 1 for both. When it returns 1 for the start but
		// not the end, the countdown runs end minus now. Otherwise it gets start minus now and end
		// minus start.
		if (CommonUtil
				.compareDate(brandResponse.sysDateStr,
						brandResponse.brandhd.starttimestr) == 1) {
			if (CommonUtil
					.compareDate(brandResponse.sysDateStr,
							brandResponse.brandhd.endtimestr) == 1) {
				time.setHdEndText();
			}else {
				time.setTimes(null, getTime(true, false));
				time.beginRun();
			}
		}else {
			time.setTimes(getTime(false, true), getTime(false, false));
			time.beginRun();
		}
		// The share helper is built only once, from the first successful response.
		if (shareUtils==null) {
			shareUtils = new ShareUtils(context,brandResponse.brandhd.sharecontent,brandResponse.brandhd.sharepic, shareUrl, brandResponse.brandhd.sharetitle, null);
		}
		scrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Picks one of three spans: end minus server time (isEnd), start minus server time (isBefore),
	 * or end minus start. It then splits that span into {days, hours, minutes, seconds}, e.g.
	 * 90,061,000 ms becomes {1, 1, 1, 1}. It returns null when any date string fails to parse.
	 */
	private long[] getTime(boolean isEnd,boolean isBefore) {
		long[] time=null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			long diff;
			if (isEnd) {
				diff = simpleDateFormat.parse(
						brandResponse.brandhd.endtimestr)
						.getTime()
						- simpleDateFormat.parse(brandResponse.sysDateStr)
								.getTime();
			}else if (isBefore) {
				diff = simpleDateFormat.parse(
						brandResponse.brandhd.starttimestr)
						.getTime()
						- simpleDateFormat.parse(brandResponse.sysDateStr)
								.getTime();
			}else {
				diff = simpleDateFormat.parse(
						brandResponse.brandhd.endtimestr)
						.getTime()
						- simpleDateFormat.parse(brandResponse.brandhd.starttimestr)
								.getTime();
			}
			long day=diff / (24 * 60 * 60 * 1000);
			long hour=diff / (60 * 60 * 1000) - day
					* 24;
			long min=diff / (60 * 1000) - day
					* 24 * 60 - hour * 60;
			long s=diff / 1000 - day * 24 * 60
					* 60 - hour * 60 * 60
					- min * 60;
			time=new long[]{day,hour,min,s};
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	private void tanslateAni(int checkedId) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hs_line
				.getLayoutParams();
		View checkedButton = hs_rg.getChildAt(checkedId);
		layoutParams.width = checkedButton.getWidth();
		hs_line.setLayoutParams(layoutParams);
		// The underline slides from the previous tab's left edge to the new one's. setFillAfter
		// keeps it at the new position after the 200ms animation.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE,
				hs_rg.getChildAt(lastIndex)
						.getLeft(), Animation.ABSOLUTE,
				checkedButton.getLeft(), Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		hs_line.startAnimation(translateAnimation);
		int fl_width = findViewById(R.id.fl_cate).getWidth();
		int checkedViewWidth = checkedButton.getWidth();
		int checkedViewLeft = checkedButton.getLeft();
		// Centers the selected tab when it can. With a 720px-wide frame and a tab at left 600 and
		// width 100, its center is 650 and hs_cate scrolls to 650-360 = 290; tabs centered in the
		// left half scroll to 0.
		int checkedPosition = checkedViewWidth / 2 + checkedViewLeft;
		int fl_center = fl_width / 2;
		if (checkedPosition > fl_center) {
			int scrollBy = checkedPosition - fl_center;
			hs_cate.smoothScrollTo(scrollBy, 0);
		}else {
			hs_cate.smoothScrollTo(0, 0);
		}
		lastIndex = checkedId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			if (CommonUtil.isNetworkAvailable(context)) {
				neterrorView.setVisibility(View.GONE);
				progressbar_loading.setVisibility(View.VISIBLE);
				// Retrying reruns the whole setup, including a new request, rather than only
				// resending the request.
				initData();
			} else {
				T.showShortNetError(context);
			}
			break;
		case R.id.arrow:
			hs_cate.arrowScroll(View.FOCUS_RIGHT);
			break;
		case R.id.share:
			if (shareUtils!=null) {
				shareUtils.toShare(rl_total);
			}
			break;
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (shareUtils!=null && shareUtils.getMController()!=null) {
				// Passes the activity result to the SSO handler registered for this request code,
				// so that a login started from the share dialog can complete.
				UMSsoHandler ssoHandler = shareUtils.getMController().getConfig().getSsoHandler(requestCode) ;
				if(ssoHandler != null){
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
	}

	@Override
	public void onScroll(int scrollY) {
		int defaultH=CommonUtil.dip2px(context, 40);
		int lineY = v1.getTop();
		int catWidth = ll_cate.getWidth();
		int catHeight = ll_cate.getHeight();
		//顶部标题栏透明度
		float alpha = scrollY/(float)(4*defaultH);
		rl_toptitle.setAlpha(alpha);
		if (ll_cate.isShown()) {
			// Once the category bar would pass under the 40dp title bar, it is pinned at y = 40dp;
			// before that it is laid out at lineY - scrollY so it moves with the content.
			if (scrollY>lineY-defaultH) {
				ll_cate.layout(0, defaultH, catWidth, catHeight+defaultH);
			}else {
				ll_cate.layout(0, lineY-scrollY, catWidth, catHeight+lineY-scrollY);
			}
			//处理radio选中和切换效果
			if (listView.getChildAt(0)==null) {
				return;
			}
			int childHeight = listView.getChildAt(0).getHeight();
			int titleTagTop = listView.getTop() - CommonUtil.dip2px(context, 80);
			int dip2px = CommonUtil.dip2px(context, 10);
			if (scrollY>titleTagTop) {
				// Counts rows scrolled past the point where the list top sits 80dp below the
				// screen top. For example, with 100px per row, scrollY - titleTagTop = 350 gives
				// position 3.5.
				float currentPosition = (scrollY-titleTagTop)/(float)(childHeight+dip2px);
				if (currentPosition<counts.get(0)) {
					if (lastIndex!=0) {
						// Each setChecked on a grouped RadioButton fires the group callback, so
						// skipCheckedChange is re-armed before each call to make onCheckedChanged return early
						// instead of scrolling the page back to the category.
						skipCheckedChange=true;
						((RadioButton)hs_rg.getChildAt(lastIndex)).setChecked(false);
						skipCheckedChange=true;
						((RadioButton)hs_rg.getChildAt(0)).setChecked(true);
						((RadioButton)hs_rg.getChildAt(0)).setTextColor(red);
						((RadioButton)hs_rg.getChildAt(lastIndex)).setTextColor(gray);
						tanslateAni(0);
					}
					return;
				}
				// rowTotal is the running total of rows up to category i. Category i+1 is selected
				// when the position falls between that total and the total plus counts[i+1].
				int rowTotal=0;
				// With counts [3,5,2] and position 3.5, i = 0 gives rowTotal 3, and 3.5 lies
				// between 3 and 8, so category 1 is selected. A position exactly on a boundary
				// matches no branch and leaves the selection unchanged.
				for (int i = 0; i < counts.size()-1; i++) {
					rowTotal+=counts.get(i);
					if (currentPosition-rowTotal>0) {
						if (currentPosition-(rowTotal+counts.get(i+1))<0) {
							if (i+1!=lastIndex) {
								skipCheckedChange=true;
								((RadioButton)hs_rg.getChildAt(lastIndex)).setChecked(false);
								skipCheckedChange=true;
								((RadioButton)hs_rg.getChildAt(i+1)).setChecked(true);
								((RadioButton)hs_rg.getChildAt(i+1)).setTextColor(red);
								((RadioButton)hs_rg.getChildAt(lastIndex)).setTextColor(gray);
								tanslateAni(i+1);
							}
							break;
						}
					}
				}
			}
			if (firstAdjustRlHeight ) {//调整底部占位高度使之匹配
				if (listView.getChildAt(0)!=null) {
					int validH = rl_total.getHeight()-CommonUtil.dip2px(this, 80);
					int childHeight2 = listView.getChildAt(0).getHeight()+CommonUtil.dip2px(this, 10);
					int size2 = counts.size();
					int lastCount=counts.get(size2-1);
					// The spacer is grown only when more rows fit on screen than the last category
					// has, so that category can still scroll up to the top. For example, 1000px of
					// usable height, 200px rows and 2 last rows give 5 > 2, so the height becomes
					// 1000 - 400 + 20dp.
					if (validH/childHeight2>lastCount) {
						View otherView = findViewById(R.id.otherView);
						RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) otherView.getLayoutParams();
						layoutParams2.height=rl_total.getHeight()-CommonUtil.dip2px(this, 80)-(listView.getChildAt(0).getHeight()+CommonUtil.dip2px(this, 10)) * counts.get(counts.size()-1)+ CommonUtil.dip2px(this, 20);
						otherView.setLayoutParams(layoutParams2);
					}
				}
				firstAdjustRlHeight=false;
			}
		}
	}
}
