/*
 * Abstract base for fragments whose host activity must implement BackHandledInterface. onCreate
 * keeps the activity as context, builds a Volley request queue and loads two title colours, then
 * throws ClassCastException if the host lacks the interface. Each onResume reports the fragment to
 * the host through setSelectedFragment, and onDestroy stops the queue. Subclasses supply
 * onBackPressed and share the paging, tab and banner flags declared here.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.R;
import com.syvovia.myweb.inteface.BackHandledInterface;
import com.syvovia.myweb.model.Cate;

import java.util.ArrayList;
import java.util.List;

public abstract class BackHandledFragment extends Fragment{
	protected BackHandledInterface mBackHandledInterface;
	protected RequestQueue mQueue;
	protected Context context;
	/** 
	 * 上部看看优惠类目Tab栏内字体颜色
	 */
	protected int gray,red;
	/**
	 * Passed by subclasses as the page size when they update the list footer state.
	 */
	protected int pageSize=10;
	/**
	 * 切换Tab时，是否需要刷新Banner、热词的标志
	 */
	protected boolean refreshAll=true;
	protected boolean firstTab=true;
	protected List<Cate> cateList=new ArrayList<Cate>();
	protected String cid="",sort="0";
	protected boolean move,hasInit,hasBanner;

	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		mQueue=Volley.newRequestQueue(context);
		gray=context.getResources().getColor(R.color.homepage_title_gray);
		red=context.getResources().getColor(R.color.homepage_title_red);
		// The check runs after the queue and colours are created, so an unsuitable host still
		// fails during onCreate, before any view is built.
		if (!(context instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mBackHandledInterface.setSelectedFragment(this);
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}
}
