/*
 * Binds BrandProd items to rows with a scaled picture, a countdown timer, prices, a sales count
 * and a buy button whose label and action follow the item's issale and isPermission values. Each
 * countdown is computed by getTime from the server time given to the constructor and the item's
 * start and end strings, then run in a FreeBuyTimerTextView. Every started timer is kept in
 * timeSet so that clearTime can stop them together. Row clicks open FreeBuyDetailActivity3, and
 * buy-button clicks either open it or call toShare on the hosting FreeBuyActivity3, which the
 * context must be.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity3;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.FreeBuyTimerTextView;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FreeBuyAdapter3 extends BaseAdapter {

	private Context mContext;
	private List<BrandProd> prods;

	private LayoutInflater mLayoutInflater;
	private GradientDrawable redGd, grayGd;
	
	private int lightRed;
	private int ligntGreen;
	private int ligntGray;
	
	/**
	 * Server time in yyyy/MM/dd HH:mm:ss form. It is fixed at construction, so countdowns computed
	 * on later binds still measure from this moment.
	 */
	private String sysdate;
	
	/**
	 * Timers that have been started, collected for clearTime; being a set, it never holds a
	 * recycled row's timer twice.
	 */
	private Set<FreeBuyTimerTextView> timeSet ;
	
	public FreeBuyAdapter3(Context mContext, List<BrandProd> prods,String sysdate) {
		super();
		this.mContext = mContext;
		this.timeSet = new HashSet<FreeBuyTimerTextView>();
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.sysdate = sysdate;
		lightRed = Color.parseColor("#e93b41");
		ligntGreen = Color.parseColor("#00c79d");
		ligntGray = Color.parseColor("#bbbbbb");
		redGd = new GradientDrawable();
		redGd.setColor(lightRed);
		redGd.setCornerRadius(CommonUtil.dip2px(mContext, 8));
		
		grayGd = new GradientDrawable();
		grayGd.setColor(ligntGray);
		grayGd.setCornerRadius(CommonUtil.dip2px(mContext, 8));
	}

	@Override
	public int getCount() {
		return prods == null ? 0 : prods.size();
	}

	@Override
	public Object getItem(int position) {
		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrandProd prod = prods.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_freebuy_lv_item3, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			// Worked example for the height below: on a 1080px-wide screen where 20dp is 60px,
			// (1080-60)*386/718 gives about 548px. The height is set once per inflated row.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
			// keep the picture at a 718:386 aspect ratio across the usable screen width
			rlp.height = (int)((ScreenUtils.getScreenWidth(mContext)-CommonUtil.dip2px(mContext, 20))*386f/718f);
			holder.picture.setLayoutParams(rlp);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			// Each row builds its own rounded background for the fan label rather than sharing one
			// instance.
			GradientDrawable gd0 = new GradientDrawable();
			gd0.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			gd0.setColor(lightRed);
			holder.fan.setBackgroundDrawable(gd0);
			holder.time = (FreeBuyTimerTextView) convertView.findViewById(R.id.time);
			holder.issale = (TextView) convertView.findViewById(R.id.issale);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.buyBtn = (TextView) convertView.findViewById(R.id.buyBtn);
			holder.salenum = (TextView) convertView.findViewById(R.id.salenum);
			holder.rl_total = convertView.findViewById(R.id.rl_total);
			// Only buyBtn and the row are clickable. Both get the one shared listener, and getView
			// sets both tags to the current product.
			holder.buyBtn.setOnClickListener(noDoubleClickListener);
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(prod.picture, holder.picture);
		// A recycled row may still be counting down for the product it showed before, so its timer
		// is stopped before it is set up again.
		if(holder.time.isRun()){
			holder.time.stopRun();
		}
		// issale starts hidden on every bind and is shown only for issale 2.
		holder.issale.setVisibility(View.GONE);
		// Three states. 0 calls setTimeEndText with the button disabled. 2 passes the span from
		// sysdate to starttime, then the span from starttime to endtime, with the button disabled.
		// Any other value passes only the span from sysdate to endtime and enables the button.
		if (prod.issale == 0) {
			holder.buyBtn.setText("立即分享");
			holder.buyBtn.setEnabled(false);
			holder.time.setTimeEndText();
		}else if(prod.issale == 2){
			holder.issale.setVisibility(View.VISIBLE);
			holder.buyBtn.setEnabled(false);
			holder.buyBtn.setText("即将开抢");
			holder.time.setTimes(getTime(prod.starttime, prod.endtime, false,true),getTime(prod.starttime, prod.endtime, false,false));
			holder.time.setImg(false);
			// When the timer calls onRefresh, clickRefresh runs on the hosting activity; the cast
			// needs mContext to be a FreeBuyActivity3.
			holder.time.setRefresh(new FreeBuyTimerTextView.Refresh() {
				@Override
				public void onRefresh() {
					((FreeBuyActivity3)mContext).clickRefresh();
				}
			});
			holder.time.beginRun();
			timeSet.add(holder.time);
		}else {
			holder.buyBtn.setEnabled(true);
			holder.time.setImg(true);
			holder.time.setTimes(null,getTime(prod.starttime, prod.endtime, true,false));
			holder.time.beginRun();
			timeSet.add(holder.time);
			// The label follows isPermission; a value other than 0, 1 or 2 sets no label here.
			if("0".equals(prod.isPermission)){
				holder.buyBtn.setText("立即分享");
			}else if("1".equals(prod.isPermission)){
				holder.buyBtn.setText("立即购买");
			}else if("2".equals(prod.isPermission)){
				holder.buyBtn.setText("继续分享");
			}
		}
		holder.buyBtn.setTag(prod);
		holder.prodname.setText(prod.prodname);
		holder.salenum.setText(prod.salenum);

		// Only the currency sign at index 0 is sized 14dp; nprice 19.9 gives 5 characters, and the
		// other 4 keep the view's own size.
		String s = "￥"+prod.nprice;
		SpannableString npriceStr = new SpannableString(s);
		npriceStr.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(npriceStr);
		holder.mprice.setText(prod.mprice);
		
		holder.rl_total.setTag(prod);
		return convertView;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// Both clickable views carry the product as their tag. For the button, isPermission 0
			// or 2 shares through FreeBuyActivity3, 1 opens the detail page just as a row click
			// does, and any other value does nothing.
			BrandProd prod = (BrandProd) v.getTag();
			if(v.getId() == R.id.rl_total){
				Intent intent = new Intent(mContext, FreeBuyDetailActivity3.class);
				intent.putExtra("id", prod.id);
				mContext.startActivity(intent);
			}else if(v.getId() == R.id.buyBtn){
				if(prod.isPermission.equals("0")||prod.isPermission.equals("2")){
					((FreeBuyActivity3)mContext).toShare(prod);
				}else if(prod.isPermission.equals("1")){
					Intent intent = new Intent(mContext, FreeBuyDetailActivity3.class);
					intent.putExtra("id", prod.id);
					mContext.startActivity(intent);
				}
			}
			
		}
	};

	// Splits a time span into {day, hour, min, second}
	@SuppressLint("SimpleDateFormat")
	private long[] getTime(String starttime,String endtime,boolean start,boolean getFirst){
		// Which span is split: start true gives endtime minus sysdate; otherwise getFirst true
		// gives starttime minus sysdate and false gives endtime minus starttime. A string that
		// does not match the pattern makes parse throw ParseException, and null is returned.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			  long sysDataMills = df.parse(sysdate).getTime();
			  long startMills = df.parse(starttime).getTime();
			  long endMills = df.parse(endtime).getTime();
			  long l;
			  if(start){
				  l = endMills-sysDataMills;
			  }else {
				  if(getFirst){
					  l = startMills-sysDataMills;
				  }else {
					  l = endMills-startMills;
				  }
			  }
			  // Each unit takes away the larger units already counted: 90,061,000 ms gives day 1,
			  // hour 25-24=1, min 1501-1440-60=1 and second 90061-86400-3600-60=1. Division
			  // truncates toward zero, so a span already past gives zero or negative parts.
			  long day=l/(24*60*60*1000);
			  long hour=(l/(60*60*1000)-day*24);
			  long min=((l/(60*1000))-day*24*60-hour*60);
			  long second=(l/1000-day*24*60*60-hour*60*60-min*60);
			  long[] rs = new long[]{day,hour,min,second};
			  return rs;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stops every timer started by getView that is still running. The timers stay in the set, and
	 * a later bind can start them again.
	 */
	public void clearTime(){
		if(timeSet.size()>0){
			for (FreeBuyTimerTextView timer : timeSet) {
				if(timer.isRun()){
					timer.stopRun();
				}
			}
		}
	}
	
	private class ViewHolder {
		private ImageView picture;
		private TextView prodname;
		private FreeBuyTimerTextView time;
		private TextView salenum;
		private TextView fan;
		private TextView issale;
		private TextView mprice;
		private TextView nprice;
		private TextView buyBtn;
		private View rl_total;
	}
	
}
