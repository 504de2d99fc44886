/*
 * Shows super-brand cards in a RecyclerView and sizes each card's image, inner frame and logo from
 * the screen width. The sizes are computed once in the constructor and applied when each
 * ViewHolder is created, so binding only sets images, texts and the click target. Each bind puts
 * the brand id in the item view's tag, and one shared listener reads it to open BrandActivity.
 * When CommonUtil.isNoLogin reports true, the listener stores the intent in AppApplication.intent
 * instead. The cards come from mDataList of ListBaseAdapter.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BrandMainListAdapter extends ListBaseAdapter<BrandMainActivity.SuperBrand> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int imgWidth;
	private int imgHeight;
	private int logWidth;
	private int logHeight;

	public BrandMainListAdapter(Context context){
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		imgWidth = ScreenUtils.getScreenWidth(mContext);
		// The banner keeps a 75:32 ratio; on a 1080-px screen imgHeight is 34560 / 75 = 460 after
		// integer division.
		imgHeight = imgWidth*32/75;
		// The logo is about 17.9% of screen width, and its height about 44.8% of that width; at
		// 1080 px this gives 192 by 85 after truncation.
		logWidth = (int) (imgWidth * 0.17866667f);
		logHeight = (int) (logWidth * 0.4477612f);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ViewHolder(mLayoutInflater.inflate(R.layout.activity_brandmain_lv_item, viewGroup, false));
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder{
		private ImageView img;
		private FrameLayout fl_inner;
		private ImageView brandlogo;
		private TextView todaynew;
		private TextView storename;
		private TextView cashback;
		private TextView days;
		
		public ViewHolder(View itemView) {
			super(itemView);
			
			img = (ImageView)itemView.findViewById(R.id.img);
			// These casts require the views' parents in the layout to be of the given layout
			// types; otherwise creating the holder throws ClassCastException.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)img.getLayoutParams();
			lp.width = imgWidth;
			lp.height = imgHeight;
			img.setLayoutParams(lp);
			
			fl_inner = (FrameLayout)itemView.findViewById(R.id.fl_inner);
			RelativeLayout.LayoutParams lp_fl = (RelativeLayout.LayoutParams)fl_inner.getLayoutParams();
			// The inner frame is two thirds of the screen width with a 5:2 ratio, for example 720
			// by 288 at 1080 px.
			lp_fl.width = (int) (imgWidth *(2/3f));
			lp_fl.height = (int)(lp_fl.width * (2/5f));
			fl_inner.setLayoutParams(lp_fl);
			
			brandlogo = (ImageView)itemView.findViewById(R.id.brandlogo);
			LinearLayout.LayoutParams lp_tFL = (LinearLayout.LayoutParams)brandlogo.getLayoutParams();
			lp_tFL.width = logWidth;
			lp_tFL.height = logHeight;
			brandlogo.setLayoutParams(lp_tFL);
			
			todaynew = (TextView)itemView.findViewById(R.id.todaynew);
			storename = (TextView)itemView.findViewById(R.id.storename);
			cashback = (TextView)itemView.findViewById(R.id.cashback);
			days = (TextView)itemView.findViewById(R.id.days);
		}
		
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		BrandMainActivity.SuperBrand superBrand = mDataList.get(position);
		ViewHolder holder = (ViewHolder)viewHolder;
		
		ImageUtil.myDefaultImageLoader(superBrand.todayhotpic, holder.img);
		ImageUtil.myDefaultImageLoader(superBrand.brandlogo, holder.brandlogo);
		
		// flag 1 and flag 2 each show a badge; any other value hides it with GONE, so it takes no
		// space.
		if (superBrand.flag==1) {
			holder.todaynew.setText("今日上新");
			holder.todaynew.setVisibility(View.VISIBLE);
		}else if (superBrand.flag==2) {
			holder.todaynew.setText("即将结束");
			holder.todaynew.setVisibility(View.VISIBLE);
		}else{
			holder.todaynew.setVisibility(View.GONE);
		}
		
		// When zero or fewer days are left, the countdown is hidden.
		if (superBrand.finallyDay<=0) {
			holder.days.setVisibility(View.GONE);
		} else {
			holder.days.setText("仅剩"+superBrand.finallyDay+"天");
			holder.days.setVisibility(View.VISIBLE);
		}
		
		holder.cashback.setText(superBrand.cashstr);
		holder.storename.setText(superBrand.storename);
		// The id must be a String, because the listener casts the tag back to String.
		holder.itemView.setTag(superBrand.id);
		holder.itemView.setOnClickListener(noDoubleClickListener);
		
	}
	
	/**
	 * One listener serves all cards, and each card is identified only by its tag.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			
			String id = (String)v.getTag();
				
			Intent intent = new Intent(mContext, BrandActivity.class);
			intent.putExtra("id", id);
		
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
				return;
			}
			mContext.startActivity(intent);
		}
	};
	

}
