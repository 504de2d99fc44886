/*
 * Shows the user's orders as four swipeable tabs, each an OrderFragment filtered by a type index
 * from 0 to 3, with a top help bar and a search icon. initView finds the views and wires the help
 * bar to a WebViewActivity. initData then builds the fragments and titles, hands them to a
 * ContentFrameAdapter, and links the ViewPager to a tab indicator and an underline indicator.
 * initData uses views looked up in initView, so it needs those lookups done first. Code holding
 * this activity can show or hide the help bar through setTopHelp.
 */
package com.syvovia.myweb.activity.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.storm.adapter.ContentFrameAdapter;
import com.syvovia.myweb.storm.fragment.OrderFragment;
import com.syvovia.myweb.storm.view.UnderlinePageIndicatorEx;
import com.syvovia.myweb.tool.ConstanValue;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrderListActivity2 extends BaseActivity {

	private ViewPager mPager;
	private List<String> mTitleList;
	/**
	 * Kept index-aligned with mTitleList: the adapter shows title i on the tab for fragment i.
	 */
	private List<Fragment> mFragmentList;

	private ContentFrameAdapter mContentAdapter;
	private TabPageIndicator mTabPageIndicator; // TabPageIndicator
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;

	private ImageView searchImg;
	private View ll_help;
	private TextView helpTip;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_myorderlist2);
		// requestParams is not declared here; this class only gives it an empty map and never adds
		// entries.
		requestParams = new HashMap<String, Object>();
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		ll_help = findViewById(R.id.ll_help);
		// Tapping the help bar opens the in-app web view, passing the order help page constant as
		// the "url" extra.
		ll_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", ConstanValue.MYORDER_TOP_HELP);
				startActivity(intent);
			}
		});
		helpTip = (TextView) findViewById(R.id.helpTip);

	}

	@Override
	protected void initData() {
		mTitleList = new ArrayList<String>();
		mTitleList.add("全部");
		mTitleList.add("待审核");
		mTitleList.add("已确认");
		mTitleList.add("已取消");
		mFragmentList = new ArrayList<Fragment>();
		// 每个标签对应一个按类型筛选的订单列表
		mFragmentList.add(new OrderFragment(0));
		// Added in the same order as the titles, so tab i shows OrderFragment(i); e.g. the second
		// title pairs with type 1.
		mFragmentList.add(new OrderFragment(1));
		mFragmentList.add(new OrderFragment(2));
		mFragmentList.add(new OrderFragment(3));

		mContentAdapter = new ContentFrameAdapter(getSupportFragmentManager());
		mContentAdapter.setContentList(mFragmentList);
		mContentAdapter.setTitleList(mTitleList);
		// With four pages, a limit of 3 on each side keeps every created fragment alive. From page
		// 0, pages 1 to 3 stay in memory, so switching tabs does not rebuild them.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mContentAdapter);

		// Repeats the lookup already done in initView and returns the same view.
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mTabPageIndicator.setViewPager(mPager);

		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
		mUnderlinePageIndicator.setViewPager(mPager);
		mUnderlinePageIndicator.setFades(false);
		// The underline indicator becomes the tab indicator's page-change listener, so page events
		// reach the underline as well.
		mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);

		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SearchOrderActivity2.class));
			}
		});
	}

	/**
	 * 显示或隐藏顶部帮助提示
	 */
	public void setTopHelp(boolean hasHelp, String helpStr) {
		// helpStr is applied only when hasHelp is true; hiding leaves the previous text in
		// helpTip.
		if (hasHelp) {
			helpTip.setText(helpStr);
			ll_help.setVisibility(View.VISIBLE);
			helpTip.setSelected(true);
		} else {
			ll_help.setVisibility(View.GONE);
		}
	}

}
