/*
 * Binds a list of SuperBrand records to ListView rows. Image, logo and inner-frame sizes are
 * worked out from the screen width, in the constructor and when a row is first inflated, and
 * recycled rows reuse their views through a ViewHolder stored as the row's tag. Each row's
 * clickable area carries the brand id as its tag. One shared click listener reads that id and
 * opens BrandActivity with it, or, when the user is not logged in, parks the intent in
 * AppApplication.intent instead of starting it.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.view.NoDoubleClickListener;

import java.util.List;

/**
 * 品牌首页 列表adapter
 *
 */
public class BrandMainListViewAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<BrandMainActivity.SuperBrand> superBrands;


	/**
	 * Pixel sizes are computed once per adapter, so all rows share them. For a 1080 px wide
	 * screen: imgHeight 460, logWidth 192, logHeight 85.
	 */
	private int imgWidth;
	private int imgHeight;
	private int logWidth;
	private int logHeight;

	public BrandMainListViewAdapter(Context mContext, List<BrandMainActivity.SuperBrand> superBrands){
		this.mContext = mContext;
		this.superBrands = superBrands;
		mLayoutInflater = LayoutInflater.from(mContext);
		imgWidth = ScreenUtils.getScreenWidth(mContext);
		// The multiplication runs before the integer division, so only the final result is
		// truncated (1080*32 = 34560, and 34560/75 = 460).
		imgHeight = imgWidth*32/75;
		logWidth = (int) (0.17866667f *imgWidth);
		// The logo height is derived from the already truncated logo width, keeping the logo's
		// aspect ratio.
		logHeight = (int) (logWidth*0.4477612f);
	}

	@Override
	public int getCount() {
		if(superBrands==null){
			return 0;
		}
		return superBrands.size();
	}

	@Override
	public Object getItem(int i) {
		return superBrands.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// The record is fetched first so that both a freshly inflated row and a recycled row are
		// filled from the same item below.
		BrandMainActivity.SuperBrand superBrand = superBrands.get(i);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_brandmain_lv_item, null);
			viewHolder.fl_inner = (FrameLayout) convertView.findViewById(R.id.fl_inner);
			RelativeLayout.LayoutParams fl_inner_layout = (RelativeLayout.LayoutParams) viewHolder.fl_inner.getLayoutParams();
			// The inner frame takes two thirds of the screen width, with its height at 0.4 of
			// that. On a 1080 px screen this gives 720 by 288.
			fl_inner_layout.width = (int) (0.66666667f*imgWidth);
			fl_inner_layout.height = (int) (0.4f * fl_inner_layout.width);
			viewHolder.fl_inner.setLayoutParams(fl_inner_layout);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) viewHolder.img.getLayoutParams();
			imgParams.width = imgWidth;
			imgParams.height = imgHeight;
			viewHolder.img.setLayoutParams(imgParams);
			viewHolder.brandlogo = (ImageView) convertView.findViewById(R.id.brandlogo);
			LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) viewHolder.brandlogo.getLayoutParams();
			logoParams.width = logWidth;
			logoParams.height = logHeight;
			viewHolder.brandlogo.setLayoutParams(logoParams);
			viewHolder.todaynew = (TextView) convertView.findViewById(R.id.todaynew);
			viewHolder.cashback = (TextView) convertView.findViewById(R.id.cashback);
			viewHolder.storename = (TextView) convertView.findViewById(R.id.storename);
			viewHolder.days = (TextView) convertView.findViewById(R.id.days);
			viewHolder.rl_total = convertView.findViewById(R.id.rl_total);
			// Every row shares the same listener, which tells the rows apart only by the tag that
			// is set on rl_total further down.
			viewHolder.rl_total.setOnClickListener(noDoubleClickListener);
			// Recycled rows come back through the else branch and reuse these lookups and size
			// settings, instead of inflating and resizing again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Images are loaded on every bind because a recycled view may still show the previous
		// item's pictures.
		ImageUtil.myDefaultImageLoader(superBrand.todayhotpic,viewHolder.img);
		ImageUtil.myDefaultImageLoader(superBrand.brandlogo,viewHolder.brandlogo);
		//flag	1：今日上新，2：即将结束,0:无
		if(superBrand.flag==1){
			viewHolder.todaynew.setText("今日上新");
			viewHolder.todaynew.setVisibility(View.VISIBLE);
		}else if(superBrand.flag==2){
			viewHolder.todaynew.setText("即将结束");
			viewHolder.todaynew.setVisibility(View.VISIBLE);
		}else{
			// Every branch sets visibility explicitly, so a recycled row that showed a label does
			// not keep it for an item with flag 0.
			viewHolder.todaynew.setVisibility(View.GONE);
		}
		// A zero or negative day count hides the countdown. Otherwise, for example, 3 shows as
		// "仅剩3天".
		if(superBrand.finallyDay<=0){
			viewHolder.days.setVisibility(View.GONE);
		}else{
			viewHolder.days.setText("仅剩"+superBrand.finallyDay+"天");
			viewHolder.days.setVisibility(View.VISIBLE);
		}
		viewHolder.cashback.setText(superBrand.cashstr);
		viewHolder.storename.setText(superBrand.storename);
		// The id stored here is what the click listener later casts to String and sends as the
		// "id" extra.
		viewHolder.rl_total.setTag(superBrand.id);
		return convertView;
	}


	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {

			String url = (String) v.getTag();
			Intent intent = new Intent(mContext,BrandActivity.class);
			intent.putExtra("id",url);
			// When not logged in, the intent is stored on the application and the method returns
			// without starting anything.
			if(CommonUtil.isNoLogin(mContext)){
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);
		}
	};

	private class ViewHolder{
		private ImageView img;
		private FrameLayout fl_inner;
		private TextView todaynew;
		private TextView cashback;
		private ImageView brandlogo;
		private TextView storename;
		private TextView days;
		private View rl_total;
	}
}
