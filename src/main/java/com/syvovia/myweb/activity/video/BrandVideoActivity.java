/*
 * Brand video screen. The brand id from the intent is sent to getBrandVideo.do, and the reply sets
 * the title, the video's cover and URLs, and the products shown through VideoListViewAdapter,
 * which calls changeVideoUrl to switch videos. Full screen goes with landscape: the video view's
 * listener hides the title bar and list, and in landscape Back or the title back button return the
 * video to normal size instead of leaving. A failed load shows neterror, whose centerRefresh
 * retries.
 */
package com.syvovia.myweb.activity.video;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.VideoListViewAdapter;
import com.syvovia.myweb.model.BrandDetailResponse;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.CommonVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 品牌视频页：上方播放品牌视频，下方为该品牌的视频商品，点商品图切换播放的视频
 */
public class BrandVideoActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private View rl_title;
	private CommonVideoView videoView;
	private ListView lv_video;
	private View progressbar_loading;
	private View neterror;
	private View centerRefresh;
	private List<BrandProd> prods = new ArrayList<BrandProd>();
	private VideoListViewAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_brand_video);
		title = (TextView) findViewById(R.id.title);
		rl_title = findViewById(R.id.rl_title);
		videoView = (CommonVideoView) findViewById(R.id.videoView);
		lv_video = (ListView) findViewById(R.id.lv_video);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		neterror = findViewById(R.id.neterror);
		centerRefresh = findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);

		adapter = new VideoListViewAdapter(this, prods);
		lv_video.setAdapter(adapter);

		// In full screen the title and the product list give the video the whole window.
		videoView.setOnCoustomListener(new CommonVideoView.OnCoustomListener() {
			@Override
			public void hideOutView() {
				// Nothing of this page sits over the video.
			}

			@Override
			public void showOutView() {
				// Nothing of this page sits over the video.
			}

			@Override
			public void hideTitleLayout() {
				rl_title.setVisibility(View.GONE);
				lv_video.setVisibility(View.GONE);
			}

			@Override
			public void showTitleLayout() {
				rl_title.setVisibility(View.VISIBLE);
				lv_video.setVisibility(View.VISIBLE);
			}
		});

		// The id is put here, before initData runs, so every request carries it; uid is added per
		// request in getDataFromServer.
		requestParams = new HashMap<String, Object>();
		requestParams.put("id", getIntent().getStringExtra("id"));
	}

	@Override
	protected void initData() {
		// With no network the spinner is hidden and the error view is shown for a retry, and no
		// request is sent.
		if (!CommonUtil.isNetworkAvailable(context)) {
			CommonUtil.hideView(progressbar_loading);
			neterror.setVisibility(View.VISIBLE);
			return;
		}
		getDataFromServer();
	}

	private void getDataFromServer() {
		// uid is put again on each request, so a retry after logging in sends the current value.
		requestParams.put("uid", AppApplication.uid);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("getBrandVideo.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						BrandDetailResponse brandResponse = GsonTools.changeGsonToBean(response, BrandDetailResponse.class);
						if ("success".equals(brandResponse.result)) {
							title.setText(brandResponse.brand.brandname);
							videoView.setCoverImg(brandResponse.brandhd.mtoppic);
							videoView.setVideoUrl(brandResponse.brandhd.avlink, brandResponse.brandhd.gotourl);
							// The list is cleared and refilled in place because the adapter holds
							// this same list object; replacing prods would leave the adapter
							// showing the old rows. A null prods in the reply leaves the list
							// empty.
							prods.clear();
							if (brandResponse.prods != null) {
								prods.addAll(brandResponse.prods);
							}
							adapter.notifyDataSetChanged();
							CommonUtil.hideView(neterror);
						} else {
							T.showShortServerError(context);
							neterror.setVisibility(View.VISIBLE);
						}
						// Runs after both success and server failure, so the spinner does not stay
						// on after a reply.
						CommonUtil.hideView(progressbar_loading);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, "获取数据失败，请稍候再试");
						neterror.setVisibility(View.VISIBLE);
						CommonUtil.hideView(progressbar_loading);
					}
				});
		mQueue.add(request);
	}

	/**
	 * 列表中点有视频的商品图时由 VideoListViewAdapter 调用，改播该商品的视频
	 */
	public void changeVideoUrl(String gotourl, String avlink) {
		videoView.reset(avlink, gotourl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerRefresh:
			// The spinner shows before the network check, so a retry without network briefly shows
			// it and then a toast; the error view stays until a successful reply hides it.
			progressbar_loading.setVisibility(View.VISIBLE);
			if (!CommonUtil.isNetworkAvailable(context)) {
				CommonUtil.hideView(progressbar_loading);
				T.showShortNetError(context);
				return;
			}
			getDataFromServer();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing with the activity stops playback when the screen leaves the foreground.
		videoView.pause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape the video is full screen, so Back first returns it to normal size.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setNormalScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goback(View v) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setNormalScreen();
			return;
		}
		super.goback(v);
	}
}
