/*
 * Shows a full-screen launch page, then after 1.5 seconds either goes straight to Main when there
 * is no network or asks the server for a startup ad with a Volley GET. If the server answers with
 * result "success", startupad "1" and an ad, the ad picture is loaded into adpage. Once it has
 * loaded, the launch view is hidden, the Ad is stored as adpage's tag and Main opens after 5
 * seconds unless skip or the ad is tapped first. Every exit goes through toMainActivity, where the
 * stopLoading flag lets only the first call start Main and finish this activity.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.R;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 启动广告页
 */
public class LaunchAdActivity extends BaseActivity implements View.OnClickListener {
	private View launchpage,rl_adpage,skip;
	private ImageView adpage;
	/**
	 * Set by the first toMainActivity call. Later calls and the image callbacks check it and do
	 * nothing, so Main is never started twice.
	 */
	private boolean stopLoading;
	ImageLoader imageLoader;
	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launchad);
		adpage=(ImageView)findViewById(R.id.adpage);
		launchpage=findViewById(R.id.launchpage);
		rl_adpage=findViewById(R.id.rl_adpage);
		skip=findViewById(R.id.skip);
	}

	@Override
	protected void initData() {
		skip.setOnClickListener(this);
		adpage.setOnClickListener(this);

		handlerLaunchpage();
	}

	/**
	 * 处理启动页
	 */
	private void handlerLaunchpage() {
		// The 1.5 s delay keeps the launch view on screen before any network check or request is
		// made.
		launchpage.postDelayed(runnable, 1500);
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			// 判断网络
			if (!CommonUtil.isNetworkAvailable(context)) {
				toMainActivity(false,null);
			} else {
				getAdInfoFromServer();
			}
		}
	};
	
	private void getAdInfoFromServer(){
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				"getStartupAd.do", null), new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				// Gson fills LaunchResponse from the JSON keys result, startupad and ad. Any other
				// outcome goes straight to Main: a result other than "success", a startupad other
				// than "1", or a null ad.
				final LaunchResponse launchresponse = GsonTools.changeGsonToBean(str,
						LaunchResponse.class);

				if ("success".equals(launchresponse.result)) {
					if("1".equals(launchresponse.startupad)){
						if(launchresponse.ad!=null){
							// Nothing is cached in memory or on disk, so the picture is fetched
							// again on each launch. RGB_565 uses 2 bytes per pixel instead of 4.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(false)
							.cacheOnDisk(false)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
							imageLoader= ImageLoader.getInstance();
							ImageLoadingListener loadingListener = new ImageLoadingListener(){
	                            @Override
	                            public void onLoadingCancelled(String arg0, View arg1) {
	                            	if(!stopLoading){
		                            	toMainActivity(false,null);
	                            	}
	                            }

	                            @Override
	                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
	                            	launchpage.setVisibility(View.GONE);
	                            	if(!stopLoading){
	                            		// The tag carries the Ad to onClick. It is unset until the
	                            		// picture has loaded, so an earlier tap on adpage does
	                            		// nothing.
	                            		adpage.setTag(launchresponse.ad);
		                            	// Continues to Main by itself after 5 seconds of showing
		                            	// the ad. onStop removes this pending callback.
		                            	adpage.postDelayed(toMainRunable, 5000);
	                            	}
	                            }

	                            @Override
	                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	                            	if(!stopLoading){
		                            	toMainActivity(false,null);
	                            	}
	                            }

	                            @Override
	                            public void onLoadingStarted(String arg0, View arg1) {
	                                
	                            }
	                        };
							imageLoader.displayImage(launchresponse.ad.picture,adpage,options,loadingListener);
						}else{
							toMainActivity(false,null);
						}
					}else{
						toMainActivity(false,null);
					}
				}else{
					toMainActivity(false,null);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				toMainActivity(false,null);
			}
		});
		
		mQueue.add(stringRequest);
	}

	/**
	 * Gson target for the startup-ad response. The field names must match the JSON keys.
	 */
	class LaunchResponse {
		public String result;
		public String startupad;
		public Ad ad;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.adpage:
			Object tag=v.getTag();
			if(tag!=null){
				// Only a loaded ad opens Main with the ad extras; the tag is set in
				// onLoadingComplete.
				if(tag instanceof Ad){
					toMainActivity(true,(Ad)tag);
				}
			}
			
			break;
		case R.id.skip:
			toMainActivity(false,null);
			break;
		}
	}

	/**
	 * Returns at once if Main was already opened. When fromAd is true, the fromLaunchAdToWebView
	 * flag and the Ad are added as extras. For that, the Intent overload used requires Ad to be
	 * Parcelable or Serializable.
	 */
	private void toMainActivity(boolean fromAd,Ad adBean) {
		if(stopLoading) return;
		adpage.removeCallbacks(runnable);
		stopLoading = true;
		Intent intent = new Intent(this, Main.class);
		if(fromAd){
			intent.putExtra("fromLaunchAdToWebView", true);
			intent.putExtra("ad", adBean);
		}
		startActivity(intent);
		finish();
	}

	private Runnable toMainRunable = new Runnable() {
		@Override
		public void run() {
			toMainActivity(false,null);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the pending 5-second auto-continue when the activity stops, so Main is not
		// opened from the background by that timer.
		adpage.removeCallbacks(toMainRunable);
	}
	
}
