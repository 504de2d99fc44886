/*
 * Base screen for the activities. onCreate fills the shared context, inflater, a Volley request
 * queue and two tab colours, and registers the activity with AppManager; only then does it call
 * initView and initData, so subclasses can use these fields in both. onDestroy stops the queue and
 * unregisters the activity. The other protected fields are list, tab and paging state for
 * subclasses.
 */
package com.syvovia.myweb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.R;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.util.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 界面基类：onCreate 里准备好 context、请求队列等，然后依次调用 initView()（子类在这里 setContentView、找控件）
 * 和 initData()。字段与 fragment/BackHandledFragment 相同。
 */
public abstract class BaseActivity extends FragmentActivity {
	protected RequestQueue mQueue;
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * 请求参数。子类有的放 String 有的放 Object，所以不带泛型
	 */
	@SuppressWarnings("rawtypes")
	protected HashMap requestParams = new HashMap();
	/**
	 * 上部看看优惠类目Tab栏内字体颜色
	 */
	protected int gray, red;
	protected int pageSize = 10;
	/**
	 * 切换Tab时，是否需要刷新Banner、热词的标志
	 */
	protected boolean refreshAll = true;
	protected boolean firstTab = true;
	protected List<Cate> cateList = new ArrayList<Cate>();
	protected String cid = "", sort = "0";
	protected boolean move, hasInit, hasBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(this);
		// Each activity gets its own request queue, and onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		// The colours are read before initView, so subclasses can use gray and red there, as
		// SignActivity does.
		gray = getResources().getColor(R.color.homepage_title_gray);
		red = getResources().getColor(R.color.homepage_title_red);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * 标题栏返回按钮（布局里 android:onClick="goback"）
	 */
	public void goback(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
