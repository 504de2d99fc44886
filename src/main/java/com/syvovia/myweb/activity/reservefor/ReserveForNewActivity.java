/*
 * Shows a new-user promotion page: it sizes fixed images from a 750-pixel-wide design, loads two
 * banner images and requests "xinrenzero.do" with the uid. It then fills a brand list, a product
 * grid, four ad images with a countdown and three rule texts from the reply. getDataFromServer is
 * the single loading path, re-run by both refresh views and after registration returns result 102.
 * A successful reply is kept in mMReserveResponse, which fitData, fitAds and getTime then read. Ad
 * taps share one NoDoubleClickListener that opens registration for an untagged view and the brand
 * page for a tagged one.
 */
package com.syvovia.myweb.activity.reservefor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.adapter.ByOrCgfListViewAdapter2;
import com.syvovia.myweb.adapter.ReverseListViewAdapter;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.GridViewForScrollView;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.TimerTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预留新人专享APP
 * 
 */
public class ReserveForNewActivity extends BaseActivity {

	/** 上半部分广告图 顶部的图片 */
	private ImageView topImg;
	/** 领取优惠券的超链接banner **/
	private ImageView getCouponImg;
	/** 品牌尖货的说明 **/
	private ImageView reserve1;
	// 9.9包邮的预留
	private ImageView reserve2;
	/** 一元疯抢的预留 **/
	private ImageView reserve3;
	/** 9.9包邮的预留 **/
	private ImageView reserve4;
	/** 领取优惠券广告 **/
	private ImageView brandImg;
	/**
	 * Banner container sized to a 702:234 ratio in setViewSize, and shown or hidden with the ad
	 * section in fitAds.
	 */
	private View brand1;
	private ImageView brand2;
	private ImageView brand3;
	private ImageView brand4;
	private TextView rule1;
	private TextView rule2;
	private TextView rule3;
	/** 品牌尖货Lv **/
	private ListViewForScrollView brandLv;
	/**
	 * Created once in fitData over the prods list; later replies only notify it.
	 */
	private ReverseListViewAdapter reverseListViewAdapter;
	/**
	 * The same list instance is kept for the adapter's lifetime; fitData clears and refills it, so
	 * the adapter sees new data without being replaced.
	 */
	private List<BrandProd> prods;
	/** 9.9包邮展示用 **/
	private List<Prod> jiuprods;
	/** 一元纷抢Gv **/
	private GridViewForScrollView prodGv;
	private ByOrCgfListViewAdapter2 cgfListViewAdapter;
	/** 倒计时工具 **/
	private TimerTextView time;
	private View ll_brand;
	private View ll_brand3;
	/** scrollview **/
	private ScrollView scrollview;
	/** 全局参数 **/
	private HashMap<String, Object> params;
	/**
	 * Last reply whose result was "success"; it is null until then, and fitAds and getTime read
	 * adlist and sysdate from it.
	 */
	private ReserveResponse mReserveResponse;
	private int screenWidth;

	/**
	 * Filled from the reply's JSON by GsonTools.changeGsonToBean; the page uses it only when
	 * result equals "success".
	 */
	private class ReserveResponse {
		private String result;
		private String msg;
		private List<Ad> adlist;
		/** 系统当前时间 */
		private String sysdate;
		/**
		 * Only the value "1" makes fitData copy desc1 to desc3 into the rule views.
		 */
		private String descflag;
		private String desc1;
		private String desc2;
		private String desc3;
		private List<BrandProd> prods;
		/** 预留商品 */
		private List<Prod> jiuprod;
	}

	/** 领取优惠券顶部刷新 */
	private View topRefresh;
	/** 领取优惠券中部刷新 */
	private View centerRefresh;
	/** 背景刷新框 */
	private View progressbar_loading;
	private View errorview;

	/**
	 * Runs on every resume, so focus is cleared again each time the page returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 让广告Lv和一元疯抢Lv不能获取焦点
		brandLv.setFocusable(false);
		prodGv.setFocusable(false);

	}

	@Override
	protected void initView() {
		screenWidth = ScreenUtils.getScreenWidth(this);
		setContentView(R.layout.activity_reserve_for_new);
		((TextView) findViewById(R.id.title)).setText("新人专享");
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		topImg = (ImageView) findViewById(R.id.topImg);
		getCouponImg = (ImageView) findViewById(R.id.getCouponImg);
		reserve1 = (ImageView) findViewById(R.id.reserve1);
		reserve2 = (ImageView) findViewById(R.id.reserve2);
		reserve3 = (ImageView) findViewById(R.id.reserve3);
		reserve4 = (ImageView) findViewById(R.id.reserve4);
		brandImg = (ImageView) findViewById(R.id.brandImg);
		brand1 = findViewById(R.id.brand1);
		brand2 = (ImageView) findViewById(R.id.brand2);
		brand3 = (ImageView) findViewById(R.id.brand3);
		brand4 = (ImageView) findViewById(R.id.brand4);
		rule1 = (TextView) findViewById(R.id.rule1);
		rule2 = (TextView) findViewById(R.id.rule2);
		rule3 = (TextView) findViewById(R.id.rule3);
		brandLv = (ListViewForScrollView) findViewById(R.id.brandLv);
		prodGv = (GridViewForScrollView) findViewById(R.id.prodGv);
		time = (TimerTextView) findViewById(R.id.time);
		ll_brand = findViewById(R.id.ll_brand);
		ll_brand3 = findViewById(R.id.ll_brand3);
		topRefresh = findViewById(R.id.topRefresh);
		// Forced visible so a reload can be started from the top of the page.
		topRefresh.setVisibility(View.VISIBLE);
		centerRefresh = findViewById(R.id.centerRefresh);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		errorview = findViewById(R.id.errorview);

		prods = new ArrayList<BrandProd>();
		jiuprods = new ArrayList<Prod>();
		params = new HashMap<String, Object>();
		// The uid is read here, and every later request reuses this map.
		params.put("uid", AppApplication.uid);
	}

	@Override
	protected void initData() {
		// 设置图片的尺寸
		setViewSize();
		// 设置监听
		setListener();
		// 从服务器获取数据
		getDataFromServer();
	}

	private void setListener() {
		// 点击顶部图片的指定区域时滚动到9.9包邮的预留
		topImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Maps the 750-wide design onto the screen; at 1080 px the ratio is 1.44, so the
				// hot zone is x 342.72–743.04 and y 280.8–371.52.
				float ratio = screenWidth / 750f;
				float x = event.getX();
				float y = event.getY();
				if ((x > 238 * ratio && x < 516 * ratio)
						&& (y > 195 * ratio && y < 258 * ratio)) {
					scrollview.scrollTo(0, reserve4.getTop());
				}
				// Returning true consumes every touch on topImg, including touches outside the hot
				// zone.
				return true;
			}
		});

		getCouponImg.setOnClickListener(noDoubleClickListener);

		topRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromServer();
			}
		});

		centerRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromServer();
			}
		});

	}

	/**
	 * One listener shared by getCouponImg and the four ad images; the view's tag chooses the
	 * target.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String brand = (String) v.getTag();
			if (brand == null) {
				Intent intent = new Intent(context, RegisterActivity.class);
				intent.putExtra("from", "ReserveForNewActivity");
				// Request code 71 is matched in onActivityResult to reload after registration.
				startActivityForResult(intent, 71);
			} else {
				toBrandActivity(brand);
			}
		}
	};

	/** 按屏幕宽度设置控件尺寸 */
	private void setViewSize() {
		// 顶部图片
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topImg
				.getLayoutParams();
		// 286/750 of screen width; at 1080 px the height is (int) 411.84 = 411.
		topParams.height = (int) (screenWidth * 286f / 750f);
		topImg.setLayoutParams(topParams);
		// 领取优惠券下方图片大小
		LinearLayout.LayoutParams getcouponParams = (LinearLayout.LayoutParams) getCouponImg
				.getLayoutParams();
		getcouponParams.width = (int) (screenWidth * 684f / 750f);
		// At 1080 px the width is (int) 984.96 = 984, and the height is (int) (984 × 204 / 684) =
		// 293.
		getcouponParams.height = (int) (getcouponParams.width * 204 / 684f);
		getCouponImg.setLayoutParams(getcouponParams);
		// 品牌尖货说明
		LinearLayout.LayoutParams reserve1Params = (LinearLayout.LayoutParams) reserve1
				.getLayoutParams();
		reserve1Params.height = (int) (screenWidth * 121f / 750f);
		reserve1.setLayoutParams(reserve1Params);
		// 领取优惠券下的两张预留图
		LinearLayout.LayoutParams resever2Params = (LinearLayout.LayoutParams) reserve2
				.getLayoutParams();
		resever2Params.height = (int) (screenWidth * 100f / 750f);
		reserve2.setLayoutParams(resever2Params);

		// 一元纷抢说明下的预留
		LinearLayout.LayoutParams reserve3Params = (LinearLayout.LayoutParams) reserve3
				.getLayoutParams();
		reserve3Params.height = (int) (screenWidth * 110f / 750f);
		reserve3.setLayoutParams(reserve3Params);

		// 9.9包邮下的预留
		LinearLayout.LayoutParams reserve4Params = (LinearLayout.LayoutParams) reserve4
				.getLayoutParams();
		reserve4Params.height = (int) (screenWidth * 104f / 750f);
		reserve4.setLayoutParams(reserve4Params);

		// 领取优惠券广告
		LinearLayout.LayoutParams brand1Params = (LinearLayout.LayoutParams) brand1
				.getLayoutParams();
		// 左右留出10dp的边距
		brand1Params.width = screenWidth - CommonUtil.dip2px(this, 20);
		brand1Params.height = (int) (brand1Params.width * 234f / 702f);
		brand1.setLayoutParams(brand1Params);
		LinearLayout.LayoutParams brand2Params = (LinearLayout.LayoutParams) brand2
				.getLayoutParams();
		// 345*352为图片比例
		brand2Params.width = (int) ((screenWidth - CommonUtil.dip2px(this, 38)) * 345f / 700f);
		brand2Params.height = (int) (brand2Params.width * 352f / 345f);
		brand2.setLayoutParams(brand2Params);
		// 设置ll_brand的高度
		LinearLayout.LayoutParams llBrandParams = (LinearLayout.LayoutParams) ll_brand
				.getLayoutParams();
		// The row is 6dp taller than the brand2 image.
		llBrandParams.height = brand2Params.height + CommonUtil.dip2px(this, 6);
		ll_brand.setLayoutParams(llBrandParams);

		// 9.9包邮的下边距
		LinearLayout.LayoutParams llbrand3Params = (LinearLayout.LayoutParams) brand3
				.getLayoutParams();
		// Scales 8 of the image's 352 design units; with a height of 485 the margin is (int) 11.02
		// = 11.
		llbrand3Params.bottomMargin = (int) (brand2Params.height * 8/352f);
		brand3.setLayoutParams(llbrand3Params);
	}

	/** 获取网络数据 */
	private void getDataFromServer() {
		// Shown before the network check; each branch below, and both request callbacks, hide it
		// again.
		progressbar_loading.setVisibility(View.VISIBLE);
		if (CommonUtil.isNetworkAvailable(context)) {
			// The two banners are reloaded on every call, whatever the request's outcome.
			ImageUtil.myImageLoader(ConstanValue.RESERVE_TOPIMG_URL, topImg,
					R.drawable.logo_large, R.drawable.logo_large);
			ImageUtil.myImageLoader(ConstanValue.RESERVE_GETCOUPON_URL,
					getCouponImg, R.drawable.logo_large,
					R.drawable.logo_large);

			StringRequest request = new StringRequest(
					CommonUtil.getGetUrl("xinrenzero.do", params),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ReserveResponse bresponse = null;
							try {
								bresponse = GsonTools
										.changeGsonToBean(response,
												ReserveResponse.class);
							} catch (Exception e) {
								// A parse failure is handled the same way as a reply that is not a
								// success.
								bresponse = null;
							}
							if (bresponse != null && "success".equals(bresponse.result)) {
								mReserveResponse = bresponse;
								// 适配数据
								fitData();
								CommonUtil.hideView(errorview);
							} else {
								// The server message is shown only if there is one; the error view
								// is shown either way.
								if (bresponse != null && bresponse.msg != null) {
									T.showShort(context, bresponse.msg);
								}
								errorview.setVisibility(View.VISIBLE);
							}
							// 隐藏加载条
							CommonUtil.hideView(progressbar_loading);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							T.showShort(context, "获取数据失败，请稍候再试");
							CommonUtil.hideView(progressbar_loading);
							errorview.setVisibility(View.VISIBLE);
						}
					});
			// The request runs asynchronously, and the callbacks above update the views.
			mQueue.add(request);
		} else {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			errorview.setVisibility(View.VISIBLE);
		}
	}

	private void fitData() {
		// Cleared even when the reply lists are null, so the page then shows empty lists.
		prods.clear();
		jiuprods.clear();
		if (mReserveResponse.prods != null) {
			prods.addAll(mReserveResponse.prods);
		}
		if (mReserveResponse.jiuprod != null) {
			jiuprods.addAll(mReserveResponse.jiuprod);
		}

		if (reverseListViewAdapter == null) {
			reverseListViewAdapter = new ReverseListViewAdapter(context,
					prods);
			brandLv.setAdapter(reverseListViewAdapter);
		} else {
			reverseListViewAdapter.notifyDataSetChanged();
		}

		if (cgfListViewAdapter == null) {
			cgfListViewAdapter = new ByOrCgfListViewAdapter2(context,
					jiuprods, true);
			prodGv.setAdapter(cgfListViewAdapter);
		} else {
			cgfListViewAdapter.notifyDataSetChanged();
		}

		fitAds();

		// If descflag is not "1", the rule views keep their existing text.
		if ("1".equals(mReserveResponse.descflag)) {
			rule1.setText(mReserveResponse.desc1);
			rule2.setText(mReserveResponse.desc2);
			rule3.setText(mReserveResponse.desc3);
		}

	}

	/** 加载广告图，并通过服务端传来的开始时间、结束时间和系统时间来设置倒计时 */
	private void fitAds() {
		// Parallel arrays: index i ties adlist.get(i) to imgViews[i] and to its placeholder
		// drawable.
		int[] defaultResIds = { R.drawable.logo_large,
				R.drawable.logo_middle, R.drawable.logo_small, R.drawable.logo_small };
		ImageView[] imgViews = { brandImg, brand2, brand3, brand4 };
		// Exactly four ads are required; any other count or a null list hides the whole ad
		// section.
		if (mReserveResponse.adlist != null && mReserveResponse.adlist.size() == 4) {
			ll_brand.setVisibility(View.VISIBLE);
			reserve2.setVisibility(View.VISIBLE);
			brand1.setVisibility(View.VISIBLE);
			for (int i = 0; i < 4; i++) {
				ImageUtil.myImageLoader(mReserveResponse.adlist.get(i).picture,
						imgViews[i], defaultResIds[i], defaultResIds[i]);
				// Appending "" makes the tag non-null even when hdid is null, so a tap on an ad
				// always goes to toBrandActivity.
				imgViews[i].setTag(mReserveResponse.adlist.get(i).hdid + "");
				imgViews[i].setOnClickListener(noDoubleClickListener);

			}

			// The countdown uses only the first ad's start and end times.
			Ad ad = mReserveResponse.adlist.get(0);
			String stimeStr = ad.stime;
			String etimeStr = ad.etime;

			if (stimeStr != null && etimeStr != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) time
						.getLayoutParams();
				// 根据屏幕调整宽高，参数通过UI方面的要求计算出来
				float ratio = (screenWidth - CommonUtil.dip2px(this, 32)) / 702f;
				layoutParams.width = (int) (178 * ratio);
				layoutParams.topMargin = (int) (180 * ratio);
				layoutParams.rightMargin = (int) (20 * ratio);
				time.setLayoutParams(layoutParams);
				String systime = mReserveResponse.sysdate;
				// 时钟图标
				Drawable drawable = getResources().getDrawable(
						R.drawable.clock);
				// Bounds from 4dp to 10dp horizontally and 0 to 6dp vertically give a 6dp-square
				// icon with a 4dp left offset.
				drawable.setBounds(CommonUtil.dip2px(context, 4), 0,
						CommonUtil.dip2px(context, 10),
						CommonUtil.dip2px(context, 6));
				time.setCompoundDrawables(drawable, null, null, null);
				time.setReverseFlag(true);

				// A compareDate result of 1 is read as systime being later. That gives three
				// cases: after the end shows the end text, between start and end counts down the
				// remaining time, and before the start passes both the wait and the duration.
				if (CommonUtil.compareDate(systime, stimeStr) == 1) { // 如果系统时间大于活动开始时间
					if (CommonUtil.compareDate(systime, etimeStr) == 1) { // 如果系统时间大于活动结束时间
						time.setHdEndText();
					} else { // 否则倒计时到活动结束
						time.setTimes(null, getTime(true, false));
						time.beginRun();
					}
				} else {
					// The first value is the time until the start; the second is the full length
					// of the activity.
					time.setTimes(getTime(false, true), getTime(false, false));
					time.beginRun();
				}
			} else {
				time.setVisibility(View.GONE);
			}
		} else {
			ll_brand.setVisibility(View.GONE);
			reserve2.setVisibility(View.GONE);
			brand1.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算时间差，返回{天, 时, 分, 秒}，解析失败时返回null
	 * 
	 * @param toEnd
	 *            为true时计算系统时间到结束时间
	 * @param toStart
	 *            为true时计算系统时间到开始时间，否则计算开始时间到结束时间
	 */
	private long[] getTime(boolean toEnd, boolean toStart) {
		// Called only from fitAds, after adlist has been checked to hold four entries.
		Ad ad = mReserveResponse.adlist.get(0);

		String stimeStr = ad.stime;
		String etimeStr = ad.etime;

		String systime = mReserveResponse.sysdate;

		try {
			// An unparsable string makes parse throw a ParseException, and the method then returns
			// null.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			long l = 0;
			if (toEnd) {
				l = df.parse(etimeStr).getTime()
						- df.parse(systime).getTime();
			} else {
				if (toStart) {
					l = df.parse(stimeStr).getTime()
							- df.parse(systime).getTime();
				} else {
					l = df.parse(etimeStr).getTime()
							- df.parse(stimeStr).getTime();
				}
			}

			// Splits milliseconds by truncating division; for example, l = 93,784,000 gives day 1,
			// hour 26 − 24 = 2, min 1563 − 1440 − 120 = 3, and s 93784 − 86400 − 7200 − 180 = 4.
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			return new long[] { day, hour, min, s };
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 跳转到品牌尖货 */
	private void toBrandActivity(String brandId) {
		Intent intent = new Intent(this, BrandActivity.class);
		// BrandActivity receives the ad's hdid string as the "id" extra.
		intent.putExtra("id", brandId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后刷新数据
		if (requestCode == 71) {
			// The uid is re-read into the shared params so the reload sends the uid present after
			// registration.
			if (resultCode == 102) {
				params.put("uid", AppApplication.uid);
				getDataFromServer();
			}
		}
	}

}
