/*
 * Shows the user's orders as four OrderFragment pages (0–3) titled All, Pending, Confirmed and
 * Cancelled in a ViewPager tied to a TabLayout. The "index" intent extra picks the opening tab.
 * The search icon opens SearchOrderActivity2, and the help bar opens a help page in
 * WebViewActivity; setTopHelp shows that bar with given text or hides it.
 */
package com.syvovia.myweb.activity.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.ContentFrameAdapter;
import com.syvovia.myweb.fragment.OrderFragment;
import com.syvovia.myweb.tool.ConstanValue;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends BaseActivity  {

	private List<Fragment> mFragmentList;
	private List<String> mTitleList;
	private ContentFrameAdapter mContentAdapter;
	private ViewPager viewpager;
	private TabLayout tabLayout;
	private ImageView searchImg;
	private View ll_help;
	private TextView helpTip;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_myorderlist);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		ll_help = findViewById(R.id.ll_help);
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
		// Each fragment's constructor argument matches its position, so tab i shows the list for
		// argument i.
		mFragmentList.add(new OrderFragment(0));
		mFragmentList.add(new OrderFragment(1));
		mFragmentList.add(new OrderFragment(2));
		mFragmentList.add(new OrderFragment(3));	

		mContentAdapter = new ContentFrameAdapter(getSupportFragmentManager());
		mContentAdapter.setContentList(mFragmentList);
		mContentAdapter.setTitleList(mTitleList);

		viewpager.setAdapter(mContentAdapter);
		// A limit of 4 covers all three other pages, so no page is destroyed when tabs change.
		viewpager.setOffscreenPageLimit(4);
		tabLayout.setupWithViewPager(viewpager);
		
		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,SearchOrderActivity2.class));
			}
		});
		
		// Without the extra, the first ("全部") tab opens.
		viewpager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
	
	/**
	 * Visible sets the text and shows the bar; otherwise it hides it and leaves the old text in
	 * place.
	 */
	public void setTopHelp(boolean isVsible,String helpText){
		if(isVsible){
			helpTip.setText(helpText);
			ll_help.setVisibility(View.VISIBLE);
			helpTip.setSelected(true);
		}else{
			ll_help.setVisibility(View.GONE);
		}
	}
}
