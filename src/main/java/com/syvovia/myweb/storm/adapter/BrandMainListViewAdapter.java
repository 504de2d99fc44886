/*
 * Turns SuperBrand entries into rows, each with a banner image sized to the screen width, a
 * "今日上新"/"即将结束" label, a days-left label, and the store name followed by cashback text. Rows are
 * reused through ViewHolder. The brand id is stored as a tag on rl_total, and the shared click
 * listener reads it to build a BrandActivity intent. That intent is started directly, or held in
 * AppApplication.intent when isNoLogin is true.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity.SuperBrand;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;

import java.util.List;

/**
 * 品牌特卖主页的adapter
 */
public class BrandMainListViewAdapter extends BaseAdapter {

	private int logoHeight;
	private int logoWidth;

	private List<SuperBrand> superBrands;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	private int imgWidth;
	private int imgHeight;

	public BrandMainListViewAdapter(Context context, List<SuperBrand> superBrands) {
		this.mContext = context;
		this.superBrands = superBrands;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		imgWidth = ScreenUtils.getScreenWidth(mContext); // 屏幕宽度
		// The multiplication comes before the integer division to keep precision. For example,
		// width 1080 gives 1080 * 26 / 75 = 374.
		imgHeight = imgWidth * 26 / 75; // 按宽高比计算出高度
	}

	@Override
	public int getCount() {
		return superBrands == null ? 0 : superBrands.size();
	}

	@Override
	public Object getItem(int position) {
		return superBrands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuperBrand superBrand = superBrands.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_brandmain_lv_item, null);
			
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			// The cast requires img's parent in the layout to be a RelativeLayout; any other
			// parent throws ClassCastException.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams(); // 取控件img当前的布局参数
			rlp.width = imgWidth; // 控件的宽强制设
			rlp.height = imgHeight; // 控件的高强制设
			holder.img.setLayoutParams(rlp);

			holder.todaynew = (TextView) convertView.findViewById(R.id.todaynew);
			holder.cashback = (TextView) convertView.findViewById(R.id.cashback);
			holder.days = (TextView) convertView.findViewById(R.id.days);

			holder.rl_total = convertView.findViewById(R.id.rl_total); // 点击跳转
			holder.rl_total.setOnClickListener(noDoubleClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		 ImageUtil.myDefaultImageLoader(superBrand.todayhotpic, holder.img);
		// flag 1 and 2 pick the label text. Any other value uses GONE, so the label also gives up
		// its space.
		if (superBrand.flag == 1) {
			holder.todaynew.setText("今日上新");
			holder.todaynew.setVisibility(View.VISIBLE);
		} else if (superBrand.flag == 2) {
			holder.todaynew.setText("即将结束");
			holder.todaynew.setVisibility(View.VISIBLE);
		} else {
			holder.todaynew.setVisibility(View.GONE);
		}

		// Zero or negative days hide the label. For example, 3 shows "仅剩3天".
		if (superBrand.finallyDay <= 0) {
			holder.days.setVisibility(View.GONE);
		} else {
			holder.days.setText("仅剩" + superBrand.finallyDay + "天");
			holder.days.setVisibility(View.VISIBLE);
		}
		
		// Only the store-name part is colored #333333, and cashstr keeps the TextView's own color.
		// For example, storename "ABC" gives a span over indexes 0–2.
		SpannableString cashbackSpan = new SpannableString(superBrand.storename + superBrand.cashstr);
		cashbackSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, superBrand.storename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.cashback.setText(cashbackSpan);

		// The listener casts this tag back to String, so id must be a String.
		holder.rl_total.setTag(superBrand.id); // 存储id，用于点击的时候跳转

		return convertView;
	}

	/**
	 * Holds the view lookups done once per inflated row, so binding avoids findViewById.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView todaynew;
		private TextView cashback;
		private TextView days;
		private View line;
		
		private ImageView brandlogo;
		private TextView title;
		private TextView rebate;
		private View rl_total;
	}

	/**
	 * One instance is shared by every row, and it learns which brand was tapped only from the
	 * view's tag.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			String id = (String) v.getTag();
			Intent intent = new Intent(mContext, BrandActivity.class);
			intent.putExtra("id", id);
			if (CommonUtil.isNoLogin(mContext)) {
				AppApplication.intent = intent;
			} else {
				mContext.startActivity(intent);
			}
		}
	};

}
