/*
 * Pager adapter that shows one stretched image per Ad and, on tap, picks a destination from the
 * ad's flags and source URL. With infinite loop on, getCount reports Integer.MAX_VALUE and
 * positions are folded modulo the ad count, so the pages cycle. Each ImageView gets its click
 * listener once, when created. The ad index is re-tagged on every bind so that a recycled view
 * opens the ad it now shows. In several branches the intent is stored in AppApplication.intent
 * instead of being started when CommonUtil.isNoLogin reports true and the ad's islogin is not "0".
 */
package com.syvovia.myweb.adapter;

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
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity2;
import com.syvovia.myweb.model.Ad;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.RecyclingPagerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<Ad> adList;

	/**
	 * The ad count captured at construction, used by getPosition.
	 */
	private int size;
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
		return position % size;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// On a fresh view the holder goes in the default tag and the ad index in a keyed tag, so
		// the two never overwrite each other.
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = new ImageView(context);
			holder.imageView = imageView;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view = holder.imageView;
			view.setTag(holder);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the index set at the latest bind rather than a value captured here,
					// because the view may since have been rebound to another ad.
					int position = (Integer) v.getTag(R.id.tag_banner_index);
					final Ad ad = adList.get(position);
					if (ad == null) {
						return;
					}
					Intent intent = new Intent();
					// Sources containing either marker skip intent building entirely and go to
					// CommonUtil.getUnionid, behind the same login check.
					if (ad.source.contains("00iRjLx")
							|| ad.source.contains("dwkdjLx")) {
						if (!"0".equals(ad.islogin)
								&& CommonUtil.isNoLogin(context)) {
							return;
						}
						CommonUtil.getUnionid(mQueue, context, ad.source);
						return;
					}
					// brandflag "1" opens the discount screen with supercateid.
					if (ad.brandflag != null && "1".equals(ad.brandflag)) {
						intent.setClass(context,
								BrandSuperDiscountActivity.class);
						intent.putExtra("supercateid", ad.supercateid);
						if (!"0".equals(ad.islogin)
								&& CommonUtil.isNoLogin(context)) {
							AppApplication.intent = intent;
							return;
						}
						context.startActivity(intent);
						return;
					}
					// isbc 0 with a positive hdid opens the brand page through countClickBrand,
					// after a request to the ad's source.
					if (ad.isbc == 0 && ad.hdid > 0) {
						countClickBrand(ad);
						return;
					}

					// 0元购
					if ("1".equals(ad.zeroflag)) {
						intent.setClass(context, FreeBuyActivity.class);
					} else if ("1".equals(ad.iszero)) {// 新人0元购
						intent.setClass(context, FreeBuyActivity.class);
					} else {
						// iskpl "1" needs login and a network connection, then opens the source
						// through CommonUtil.openJdWeb without building an intent.
						if ("1".equals(ad.iskpl)) {
							if (CommonUtil.isNoLogin(context)) {
								return;
							}
							if (!CommonUtil.isNetworkAvailable(context)) {
								T.showShortNetError(context);
								return;
							}
							CommonUtil.openJdWeb(mQueue, context, ad.source);
							return;
						} else if (ad.source.indexOf("xinrenzero.html") > -1) {// 新人0元购
							intent.setClass(context,
									ReserveForNewActivity2.class);
						} else {
							// The source is URL-decoded so that its pid query value can be read
							// for the product detail screen; a decode failure drops the click.
							if (ad.source.contains("particulars.html")) {
								try {
									String url = URLDecoder.decode(ad.source,
											"utf-8");
									intent.setClass(context,
											ProdDetailActivity.class);
									intent.putExtra("pid",
											CommonUtil.getUrlSearch(url, "pid"));
								} catch (UnsupportedEncodingException e) {
									return;
								}
							} else {
								// Fallback: the source opens in the web view with its uid
								// replaced, plus activityid only when it is positive.
								intent.setClass(context, WebViewActivity.class);
								intent.putExtra("url",
										CommonUtil.replaceUidInUrl(ad.source));
								if (ad.activityid != null
										&& ad.activityid.intValue() > 0) {
									intent.putExtra("activityid", ad.activityid
											+ "");
								}
							}
						}
					}

					// Only an islogin of "0" skips the login check for intents built above.
					if ("0".equals(ad.islogin)) {// 无需登录
						context.startActivity(intent);
						return;
					}
					if (CommonUtil.isNoLogin(context)) {
						AppApplication.intent = intent;
						return;
					}
					context.startActivity(intent);

				}
			});
			view = imageView;
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Example: with loop on and 4 ads, position 10 maps to index 2, both for the click tag and
		// for the picture.
		view.setTag(R.id.tag_banner_index, position % adList.size());
		final Ad ad = adList.get(position % adList.size());
		ImageUtil.myDefaultImageLoader(ad.picture, holder.imageView);
		return view;
	}

	// 统计点击量
	private void countClickBrand(final Ad ad) {
		// Requests the ad's source URL and ignores the body. Success and error both open the same
		// BrandActivity, so navigation goes ahead whatever the request's outcome.
		StringRequest request = new StringRequest(ad.source,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 统计
						Intent intent = new Intent(context, BrandActivity.class);
						intent.putExtra("id", ad.hdid + "");
						if (!"0".equals(ad.islogin)
								&& CommonUtil.isNoLogin(context)) {
							AppApplication.intent = intent;
							return;
						}
						context.startActivity(intent);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Intent intent = new Intent(context, BrandActivity.class);
						intent.putExtra("id", ad.hdid + "");
						if (!"0".equals(ad.islogin)
								&& CommonUtil.isNoLogin(context)) {
							AppApplication.intent = intent;
							return;
						}
						context.startActivity(intent);
					}
				});
		mQueue.add(request);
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
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Returns this, so the call can be chained onto the constructor.
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
