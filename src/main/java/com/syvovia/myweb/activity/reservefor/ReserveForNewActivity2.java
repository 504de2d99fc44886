/*
 * Shows a smaller new-user page: three images are sized from a 750-wide design, "xinrenzero.do" is
 * requested with the uid, and the reply fills one product grid and one rule text.
 * getDataFromServer is the single loading path, re-run by both refresh views. A successful reply
 * is stored in mReserveResponse and applied by fitData. There are no ads, countdown, banner
 * loading or tap navigation here.
 */
package com.syvovia.myweb.activity.reservefor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.ReverseListViewAdapter2;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预留新人专享APP
 * 
 */
public class ReserveForNewActivity2 extends BaseActivity {

	/** 品牌尖货说明 */
	private ImageView img1;
	/** 领取优惠券 */
	private ImageView img2;
	/**
	 * Sized in setViewSize with RelativeLayout params, and the rule text is offset from its
	 * height.
	 */
	private ImageView img3;
	private TextView rule;
	private GridViewForScrollView prodGv;
	private ReverseListViewAdapter2 cgfListViewAdapter;
	/** 全局参数 **/
	private HashMap<String, Object> params;
	private ReserveResponse mReserveResponse;
	private int screenWidth;
	private List<BrandProd> prods;

	/**
	 * Carries only the reply fields this page reads; GsonTools.changeGsonToBean fills it.
	 */
	private class ReserveResponse {
		private String result;
		private String msg;
		/** 系统当前时间 */
		private String sysdate;
		private String descflag;
		private String desc2;
		private List<BrandProd> prods;
	}

	/** 领取优惠券顶部刷新 */
	private View topRefresh;
	/** 领取优惠券中部刷新 */
	private View centerRefresh;
	/** 背景刷新框 */
	private View progressbar_loading;
	private View errorview;

	@Override
	protected void onResume() {
		super.onResume();
		// 让商品Gv不能获取焦点
		prodGv.setFocusable(false);

	}

	@Override
	protected void initView() {
		screenWidth = ScreenUtils.getScreenWidth(this);
		setContentView(R.layout.activity_reserve_for_new2);
		((TextView) findViewById(R.id.title)).setText("新人专享");
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		rule = (TextView) findViewById(R.id.rule);
		prodGv = (GridViewForScrollView) findViewById(R.id.prodGv);
		topRefresh = findViewById(R.id.topRefresh);
		topRefresh.setVisibility(View.VISIBLE);
		centerRefresh = findViewById(R.id.centerRefresh);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		errorview = findViewById(R.id.errorview);

		prods = new ArrayList<BrandProd>();
		params = new HashMap<String, Object>();
		// The uid is read once here, and each later request reuses this map.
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

	/** 按屏幕宽度设置控件尺寸 */
	private void setViewSize() {
		LinearLayout.LayoutParams img1Params = (LinearLayout.LayoutParams) img1.getLayoutParams();
		// 320/750 of screen width; at 1080 px the height is (int) 460.8 = 460.
		img1Params.height = (int)(screenWidth * 320f / 750);
		img1.setLayoutParams(img1Params);
		
		LinearLayout.LayoutParams img2Params = (LinearLayout.LayoutParams) img2.getLayoutParams();
		img2Params.width = (int)(screenWidth * 688f / 750);
		img2Params.height = (int)(img2Params.width * 170f / 688);
		img2.setLayoutParams(img2Params);
		
		RelativeLayout.LayoutParams img3Params = (RelativeLayout.LayoutParams) img3.getLayoutParams();
		img3Params.width = (int)(screenWidth * 450f / 750);
		img3Params.height = (int)(img3Params.width * 73f / 450);
		// Moves the image up by half its height; at 1080 px the width is 648, the height is (int)
		// 105.12 = 105, and the margin is -105 / 2 = -52.
		img3Params.topMargin = -img3Params.height / 2;
		img3.setLayoutParams(img3Params);
		
		RelativeLayout.LayoutParams ruleParams = (RelativeLayout.LayoutParams) rule.getLayoutParams();
		// The rule starts one img3 height down, and its top padding adds half that height plus
		// 6dp; at 1080 px and density 3 that is 52 + 18 = 70.
		ruleParams.topMargin = img3Params.height;
		int padding = CommonUtil.dip2px(context, 15);
		rule.setLayoutParams(ruleParams);
		rule.setPadding(padding, img3Params.height / 2 + CommonUtil.dip2px(context, 6), padding, padding);
	}

	/** 获取网络数据 */
	private void getDataFromServer() {
		progressbar_loading.setVisibility(View.VISIBLE);
		// The method stops here without a request; the loading view is hidden and the error view
		// is shown.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			errorview.setVisibility(View.VISIBLE);
			return;
		} 
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("xinrenzero.do", params), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ReserveResponse bresponse = null;
				try {
					bresponse = GsonTools.changeGsonToBean(response, ReserveResponse.class);
				} catch (Exception e) {
					bresponse = null;
				}
				// Only a parsed reply whose result is "success" replaces mReserveResponse; any
				// other outcome shows the error view.
				if (bresponse != null && "success".equals(bresponse.result)) {
					mReserveResponse = bresponse;
					// 适配数据
					fitData();
					CommonUtil.hideView(errorview);
				} else {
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
		mQueue.add(request);
	}

	private void fitData() {
		// The list is refilled in place so the adapter, created only once, sees the new items.
		prods.clear();
		if (mReserveResponse.prods != null) {
			prods.addAll(mReserveResponse.prods);
		}
		if (cgfListViewAdapter == null) {
			cgfListViewAdapter = new ReverseListViewAdapter2(context, prods);
			prodGv.setAdapter(cgfListViewAdapter);
		} else {
			cgfListViewAdapter.notifyDataSetChanged();
		}

		// Only desc2 is used; without descflag "1", the rule keeps its existing text.
		if ("1".equals(mReserveResponse.descflag)) {
			rule.setText(mReserveResponse.desc2);
		}
	}
}
