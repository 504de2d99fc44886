/*
 * Binds a list of BrandProd items to list rows that show a picture, a name, a sale state and two
 * formatted prices, and reuses inflated rows through a ViewHolder kept in each row's tag. One
 * click listener is attached when a row is first inflated. getView then stores the current
 * product, or its id, in the clickable views' tags on every bind, so a recycled row opens the
 * product it now shows. Clicking the row starts FreeBuyDetailActivity with the id, and clicking
 * share hands the product to the hosting FreeBuyActivity, so the context passed in must be that
 * activity.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;

import java.util.List;

public class FreeBuyAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandProd> prods;

	private LayoutInflater mLayoutInflater;
	/**
	 * Share icon drawn above the share text; it is built once and every row uses the same
	 * instance.
	 */
	private Drawable shareDrawable;
	
	private GradientDrawable redGd, grayGd;
	
	public FreeBuyAdapter(Context mContext, List<BrandProd> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		
		shareDrawable = mContext.getResources().getDrawable(R.drawable.freebuy_share);
		// setCompoundDrawables draws nothing without bounds, so the icon gets a fixed 20dp square
		// box here once.
		shareDrawable.setBounds(0, CommonUtil.dip2px(mContext, 0), CommonUtil.dip2px(mContext, 20), CommonUtil.dip2px(mContext, 20));
		// Two rounded backgrounds for the buy button, one for items on sale and one for all
		// others; each single instance is set on every row's button.
		redGd = new GradientDrawable();
		redGd.setColor(Color.parseColor("#ff8201"));
		redGd.setCornerRadius(CommonUtil.dip2px(mContext, 5));
		
		grayGd = new GradientDrawable();
		grayGd.setColor(Color.parseColor("#999999"));
		grayGd.setCornerRadius(CommonUtil.dip2px(mContext, 5));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return prods == null ? 0 : prods.size();
	}

	@Override
	public Object getItem(int position) {
		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not product ids, so they change when the list order changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandProd prod = prods.get(position);
		ViewHolder holder = null;
		// Views are looked up and listeners attached only when a row is first inflated; recycled
		// rows reuse them through the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_freebuy_lv_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.share = (TextView) convertView.findViewById(R.id.share);
			holder.issale = (TextView) convertView.findViewById(R.id.issale);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.buyBtn = (TextView) convertView.findViewById(R.id.buyBtn);
			holder.rl_total = convertView.findViewById(R.id.rl_total);
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			holder.share.setOnClickListener(noDoubleClickListener);
			holder.share.setCompoundDrawables(null, shareDrawable, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageUtil.myDefaultImageLoader(prod.picture, holder.picture);
		
		//背景
		if(prod.issale == 1){
			// Only issale equal to 1 counts as on sale. Any other value, 0 included, shows the
			// ended state with share disabled, and a disabled view takes no clicks, so toShare is
			// only reached for items on sale.
			holder.issale.setText("正在进行中");
			holder.issale.setBackgroundResource(R.drawable.zerostateimg1);
			holder.share.setEnabled(true);
			holder.buyBtn.setBackgroundDrawable(redGd);
		}else{
			holder.issale.setText("已结束");
			holder.issale.setBackgroundResource(R.drawable.zerostateimg2);
			holder.share.setEnabled(false);
			holder.buyBtn.setBackgroundDrawable(grayGd);
		}
		
		holder.prodname.setText(prod.prodname);
		
		// The text is the pay label, a space, the currency sign at index 3 and then the price from
		// index 4; nprice 9.9 gives a 7-character string where index 3 is sized 13dp and indexes 4
		// to 6 are bold.
		String s = "支付 ￥"+prod.nprice;
		SpannableString npriceStr = new SpannableString(s);
		npriceStr.setSpan(new AbsoluteSizeSpan(13, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		npriceStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
		holder.nprice.setText(npriceStr);

		// The currency sign sits at index 6, after the five-character label and a space, so only
		// that character is resized to 13dp.
		SpannableString mpriceStr = new SpannableString("购买后返利 ￥"+prod.mprice);
		mpriceStr.setSpan(new AbsoluteSizeSpan(13, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mprice.setText(mpriceStr);
		// Tags are refreshed on each bind: share carries the whole product, while the row carries
		// only its id, which the listener reads back as a String.
		holder.share.setTag(prod);
		holder.rl_total.setTag(prod.id);
		return convertView;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			// Views are told apart by id because one listener instance serves both clickable views
			// of every row; the share branch casts mContext to FreeBuyActivity.
			if(v.getId() == R.id.rl_total){
				String id = (String) v.getTag();
				Intent intent = new Intent(mContext, FreeBuyDetailActivity.class);
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}else if(v.getId() == R.id.share){
				((FreeBuyActivity)mContext).toShare((BrandProd)v.getTag());
			}
			
		}
	};

	/**
	 * Holds the looked-up child views of one row, so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private ImageView picture;
		private TextView prodname;
		private TextView share;
		private TextView issale;
		private TextView mprice;
		private TextView nprice;
		private TextView buyBtn;
		private View rl_total;
	}

}
