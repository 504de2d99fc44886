/*
 * Shows ad images in a banner pager and turns a tap on a banner into navigation. getView gives
 * each new page a FIT_XY ImageView, stores the ad index under R.id.tag_banner_index and loads the
 * picture. One click listener per page reads that index back, so it acts on whichever ad is
 * currently bound. A click picks a target screen from the ad's flags. Apart from a null ad and the
 * kpl branch, every path either starts the activity or stores the intent in AppApplication.intent
 * when login is required but missing. countClickBrand sends a request to the ad's source first and
 * opens the brand screen when it completes.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity3;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity;
import com.syvovia.myweb.storm.model.Ad;
import com.syvovia.myweb.storm.view.RecyclingPagerAdapter;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.List;

public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private List<Ad> adList;
	/**
	 * Number of ads taken at construction; getPosition wraps with it, while getCount and getView
	 * read adList.size() each time.
	 */
	private int size;
	/**
	 * When true, getCount reports Integer.MAX_VALUE so the pager can keep scrolling; it starts as
	 * false.
	 */
	private boolean isInfiniteLoop;
	private RequestQueue mQueue;

	public AdvertImagePagerAdapter(Context context, List<Ad> adList) {
		this.context = context;
		this.adList = adList;
		this.size = adList.size();
		isInfiniteLoop = false;
		mQueue = CommonUtil.getSharedQueue(context);
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : adList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Maps a virtual page to an ad index: with 3 ads, page 7 gives 7 % 3 = 1.
		return position % size;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// The holder and listener are made only for a new view. A recycled view keeps both, so the
		// ad index has to travel through the tag set after this block.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Ad ad = adList.get((Integer)v.getTag(R.id.tag_banner_index));
					if(ad!=null) {
						Intent intent = new Intent();
						// The brand flag is checked before every other flag and opens the brand
						// main screen with supercateid.
						if(ad.brandflag!=null && "1".equals(ad.brandflag)) {
							intent.setClass(context,BrandMainActivity.class);
							intent.putExtra("supercateid", ad.supercateid);
							// An islogin of "0" lets the screen open without login; otherwise a
							// logged-out user's intent is stored in AppApplication.intent instead
							// of started.
							if("0".equals(ad.islogin)||!CommonUtil.isNoLogin(context)) {
								context.startActivity(intent);
							} else {
								AppApplication.intent = intent;
							}
						} else {
							// Ads with isbc 0 and a positive hdid go through countClickBrand,
							// which opens the brand screen only from its request callbacks.
							if(ad.isbc==0 && ad.hdid>0){
								countClickBrand(ad);
							} else {
								if("1".equals(ad.zeroflag)) {
									intent.setClass(context, FreeBuyActivity.class);
								} else if("1".equals(ad.iszero)) {
									intent.setClass(context, FreeBuyActivity3.class);
								} else if("1".equals(ad.iskpl)) {
									// This branch handles the tap itself and returns, so the
									// shared start-or-store step below never runs; a logged-out
									// user gets no action.
									if(!CommonUtil.isNoLogin(context)) {
										if(CommonUtil.isNetworkAvailable(context)==0) {
											T.showShortNetError(context);
											return ;
										}
										CommonUtil.openJdWeb(mQueue, context, ad.source);
									}
									return ;
								} else {
									// The source URL decides: a URL containing xinrenzero.html
									// opens a native screen, and any other URL loads in the web
									// view after CommonUtil.replaceUidInUrl rewrites it.
									if(ad.source.indexOf("xinrenzero.html")>-1){
										intent.setClass(context, ReserveForNewActivity.class);
									} else{
										intent.setClass(context, WebViewActivity.class);
										intent.putExtra("url", CommonUtil.replaceUidInUrl(ad.source));
										if(ad.activityid!=null&&ad.activityid>0)
											intent.putExtra("activityid",ad.activityid+"");
									}
								}
								if("0".equals(ad.islogin)||!CommonUtil.isNoLogin(context)) {
									context.startActivity(intent);
								} else {
									AppApplication.intent = intent;
								}
							}
						}
					}
				}
			});
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// The index is taken modulo the list size, so in infinite mode position 7 with 3 ads
		// resolves to ad 1.
		view.setTag(R.id.tag_banner_index, position%adList.size());
		ImageUtil.myDefaultImageLoader(adList.get(position % adList.size()).picture,holder.imageView);
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop the isInfiniteLoop to set
	 */
	public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * 统计品牌列表点击数
	 */
	private void countClickBrand(final Ad ad) {
		// The response body is never read. Success and error both open BrandActivity with hdid as
		// a string, under the same islogin rule as the click handler.
		StringRequest stringRequest = new StringRequest(ad.source,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Intent intent = new Intent(context,BrandActivity.class);
						intent.putExtra("id", ad.hdid+"");
						if("0".equals(ad.islogin)||!CommonUtil.isNoLogin(context)) {
							context.startActivity(intent);
						} else {
							AppApplication.intent = intent;
						}
					}
				},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Intent intent = new Intent(context,BrandActivity.class); intent.putExtra("id", ad.hdid+"");
				if("0".equals(ad.islogin) || !CommonUtil.isNoLogin(context)) {
					context.startActivity(intent);
				} else {
					AppApplication.intent = intent;
				}
			}
		});
		mQueue.add(stringRequest);
	}
}
