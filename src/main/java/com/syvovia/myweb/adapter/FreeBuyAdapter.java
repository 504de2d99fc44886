/*
 * Binds a list of BrandProd items into list-view rows showing a picture, a name, a sale-state
 * badge and two price lines styled with spans. Rows are inflated once and reused through a
 * ViewHolder kept in the row's tag. Click listeners are attached only when a row is inflated,
 * while the data they need is rewritten into view tags on every bind. One debounced listener
 * serves every row: a row tap opens the detail screen with the product id, and a share tap hands
 * the product back to the hosting FreeBuyActivity.
 */
package com.syvovia.myweb.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.view.NoDoubleClickListener;

import java.util.List;

public class FreeBuyAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * The share icon and both rounded backgrounds are built once here and shared by every row
	 * rather than recreated on each bind.
	 */
	private Drawable shareDrawable;
	private GradientDrawable redGd, grayGd;

	private List<BrandProd> prods;

	public FreeBuyAdapter(Context context, List<BrandProd> prods) {
		this.mContext = context;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);

		shareDrawable = context.getResources().getDrawable(R.drawable.freebuy_share);
		// Bounds must be set before setCompoundDrawables, which draws with the bounds it is given;
		// here they make a 20dp square.
		shareDrawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 20), CommonUtil.dip2px(context, 20));

		redGd = new GradientDrawable();
		redGd.setColor(Color.parseColor("#ff8201"));
		redGd.setCornerRadius(CommonUtil.dip2px(context, 5));

		grayGd = new GradientDrawable();
		grayGd.setColor(Color.parseColor("#999999"));
		grayGd.setCornerRadius(CommonUtil.dip2px(context, 5));
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception, but getItem and getView
		// still assume the list is non-null.
		if (prods == null) {
			return 0;
		}
		return prods.size();
	}

	@Override
	public Object getItem(int position) {
		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandProd p = prods.get(position);
		ViewHolder holder = null;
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
			// Listeners are set only on first inflation and reused rows keep them; this works
			// because the listener reads the current row's data from view tags.
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			holder.share.setOnClickListener(noDoubleClickListener);
			holder.share.setCompoundDrawables(null, shareDrawable, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(p.picture, holder.picture);

		// Only an issale of "1" counts as running. Any other value, including null, shows the
		// ended badge, disables share and uses the gray button.
		if ("1".equals(p.issale)) {
			holder.issale.setText("正在进行中");
			holder.issale.setBackgroundResource(R.drawable.zerostateimg1);
			holder.share.setEnabled(true);
			holder.buyBtn.setBackgroundDrawable(redGd);
		} else {
			holder.issale.setText("已结束");
			holder.issale.setBackgroundResource(R.drawable.zerostateimg2);
			holder.share.setEnabled(false);
			holder.buyBtn.setBackgroundDrawable(grayGd);
		}

		holder.prodname.setText(p.prodname);

		String text = "支付 ￥" + p.nprice;
		SpannableString spStr = new SpannableString(text);
		// In "支付 ￥" + price, index 3 is the currency sign, so only that character becomes 13dp,
		// and the price from index 4 onward is bold. For example, price "9.9" gives an 8-character
		// string that is bold over indexes 4 to 8.
		spStr.setSpan(new AbsoluteSizeSpan(13, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(spStr);

		text = "购买后返利 ￥" + p.mprice;
		spStr = new SpannableString(text);
		// Index 6 of "购买后返利 ￥" is the currency sign, which is sized to 13dp as on the paying line.
		spStr.setSpan(new AbsoluteSizeSpan(13, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mprice.setText(spStr);

		// The share view carries the whole product, while the row carries only its id string; the
		// listener casts each tag to match.
		holder.share.setTag(p);
		holder.rl_total.setTag(p.id);

		return convertView;
	}

	private class ViewHolder {
		private ImageView picture;
		private TextView prodname, share, issale, mprice, nprice, buyBtn;
		private View rl_total;
	}

	/**
	 * 列表项的点击操作，使用防抖动；
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			if (v.getId() == R.id.rl_total) {
				String pid = (String) v.getTag();
				Intent intent = new Intent(mContext, FreeBuyDetailActivity3.class);
				intent.putExtra("id", pid);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.share) {
				// Casting mContext requires that the adapter was built with a FreeBuyActivity; any
				// other context throws ClassCastException here.
				BrandProd p = (BrandProd) v.getTag();
				((FreeBuyActivity) mContext).toShare(p);
			}

		}
	};

}
