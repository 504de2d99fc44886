/*
 * Defines four message codes and a 5000 ms interval for a Handler bound to a HomepageFragment,
 * which it can receive either as a strong reference or through a WeakReference.
 */
package com.syvovia.myweb.storm.handler;

import android.os.Handler;
import android.os.Message;

import com.syvovia.myweb.storm.fragment.HomepageFragment;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler{
	/**
	 * 请求更新显示的View。
	 */
	public static final int MSG_UPDATE_IMAGE  = 1;
	/**
	 * 请求暂停轮播。
	 */
	public static final int MSG_KEEP_SILENT   = 2;
	/**
	 * 请求恢复轮播。
	 */
	public static final int MSG_BREAK_SILENT  = 3;
	/**
	 * 记录最新的页号。
	 */
	public static final int MSG_PAGE_CHANGED  = 4;
	
	// 轮播间隔时间（单位：毫秒）
	public static final long MSG_DELAY = 5000;
	
	private WeakReference<HomepageFragment> weakReference;
	private int currentItem = 0;
	private HomepageFragment fragment;
	
	/**
	 * Each constructor sets only one of fragment or weakReference and leaves the other null.
	 */
	public ImageHandler(HomepageFragment fragment) {
		this.fragment=fragment;
	}
	
	public ImageHandler(WeakReference<HomepageFragment> wk){
		weakReference = wk;
	}
	
	@Override
	public void handleMessage(Message msg){
	}
}
