/*
 * Binds BrandProd items into rows with a scaled picture, price, sales count and a countdown timer.
 * The timer mode and button label depend on the product's sale state and permission. Remaining
 * time comes from the server time passed to the constructor and the product's start and end
 * strings, split into days, hours, minutes and seconds by getTime. Every timer started during
 * binding is remembered in timeSet so clearTime can stop them together. Row and button clicks
 * share one debounced listener that reads the product from the clicked view's tag and either opens
 * the detail screen or asks the hosting FreeBuyActivity3 to share.
 */
package com.syvovia.myweb.adapter;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity3;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.view.FreeBuyTimerTextView;
import com.syvovia.myweb.view.NoDoubleClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FreeBuyAdapter3 extends android.widget.BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * Holds the timer views that have been started so clearTime can reach them; as a HashSet it
	 * stores a reused row's timer only once.
	 */
	private Set<FreeBuyTimerTextView> timeSet;
	private GradientDrawable redGd, grayGd;
	/**
	 * Server "now" in yyyy/MM/dd HH:mm:ss form; every countdown is measured from this fixed value,
	 * not from the device clock.
	 */
	private String sysdate;
	private int lightRed, ligntGreen, ligntGray;

	private List<BrandProd> prods;

	public FreeBuyAdapter3(Context context, List<BrandProd> prods, String sysdate) {
		this.mContext = context;
		this.timeSet = new HashSet<>();
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.sysdate = sysdate;

		lightRed = Color.parseColor("#e93b41");
		ligntGreen = Color.parseColor("#00c79d");
		ligntGray = Color.parseColor("#bbbbbb");

		redGd = new GradientDrawable();
		redGd.setColor(lightRed);
		redGd.setCornerRadius(CommonUtil.dip2px(context, 8));

		grayGd = new GradientDrawable();
		grayGd.setColor(ligntGray);
		grayGd.setCornerRadius(CommonUtil.dip2px(context, 8));
	}

	@Override
	public int getCount() {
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
			convertView = mLayoutInflater.inflate(R.layout.activity_freebuy_lv_item3, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
			// Keeps the picture at a 718:386 ratio of the row width, which is the screen width
			// less 20dp. For example, on a 1080px screen where 20dp is 60px, 1020 * 386 / 718
			// gives 548px.
			l.height = (int) ((ScreenUtils.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 20)) * 386f
					/ 718f);
			holder.picture.setLayoutParams(l);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(CommonUtil.dip2px(mContext, 4));
			gradientDrawable.setColor(lightRed);
			holder.fan.setBackgroundDrawable(gradientDrawable);
			holder.time = (FreeBuyTimerTextView) convertView.findViewById(R.id.time);
			holder.issale = (TextView) convertView.findViewById(R.id.issale);

			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.buyBtn = (TextView) convertView.findViewById(R.id.buyBtn);
			holder.salenum = (TextView) convertView.findViewById(R.id.salenum);
			holder.rl_total = convertView.findViewById(R.id.rl_total);
			holder.buyBtn.setOnClickListener(noDoubleClickListener);
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(p.picture, holder.picture);

		// A reused row may still be counting for the product it showed before, so its timer is
		// stopped before the new state is applied.
		if (holder.time.isRun()) {
			holder.time.stopRun();
		}

		holder.issale.setVisibility(View.GONE);
		// An issale of "0" means ended: there is no countdown and the button is disabled.
		if ("0".equals(p.issale)) {
			holder.buyBtn.setText("立即分享");
			holder.buyBtn.setEnabled(false);
			holder.time.setTimeEndText();
		} else if ("2".equals(p.issale)) {
			holder.issale.setVisibility(View.VISIBLE);
			holder.buyBtn.setEnabled(false);
			holder.buyBtn.setText("即将开抢");
			holder.time.setTimes(getTime(p.starttime, p.endtime, false, true), getTime(p.starttime, p.endtime, false, false));
			holder.time.setImg(false);
			holder.time.setRefresh(new FreeBuyTimerTextView.Refresh() {
				
				@Override
				public void onRefresh() {
					((FreeBuyActivity3) mContext).clickRefresh();
				}
			});
			holder.time.beginRun();
			timeSet.add(holder.time);
		} else {
			holder.buyBtn.setEnabled(true);
			holder.time.setImg(true);
			holder.time.setTimes(null, getTime(p.starttime, p.endtime, true, false));
			holder.time.beginRun();
			timeSet.add(holder.time);
			if ("0".equals(p.isPermission)) {
				holder.buyBtn.setText("立即分享");
			} else if ("1".equals(p.isPermission)) {
				holder.buyBtn.setText("立即购买");
			} else if ("2".equals(p.isPermission)) {
				holder.buyBtn.setText("继续分享");
			}
		}

		// Tags are rewritten on every bind so the shared listener acts on this row's product and
		// not on the one a reused view showed earlier.
		holder.buyBtn.setTag(p);
		holder.prodname.setText(p.prodname);
		holder.salenum.setText(p.salenum);

		String text = "￥" + p.nprice;
		SpannableString spStr = new SpannableString(text);
		// Only the leading currency sign is set to 14dp; for "￥19.9" the span covers index 0
		// alone.
		spStr.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(spStr);

		text = p.mprice;
		holder.mprice.setText(text);

		holder.rl_total.setTag(p);

		return convertView;
	}

	private class ViewHolder {
		private ImageView picture;
		private TextView prodname, fan, issale, mprice, nprice, salenum, buyBtn;
		private FreeBuyTimerTextView time;
		private View rl_total;
	}

	/**
	 * 列表项的点击操作，使用防抖动；
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			// Both clickable views carry the BrandProd itself as their tag, so one cast serves
			// both branches.
			BrandProd p = (BrandProd) v.getTag();
			if (v.getId() == R.id.rl_total) {
				Intent intent = new Intent(mContext, FreeBuyDetailActivity3.class);
				intent.putExtra("id", p.id);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.buyBtn) {
				// An isPermission of "0" or "2" starts sharing, and "1" opens the same detail
				// screen as a row tap. Because equals is called on isPermission, it must be
				// non-null here.
				if (p.isPermission.equals("0") || p.isPermission.equals("2")) {
					// 分享
					((FreeBuyActivity3) mContext).toShare(p);
				} else if (p.isPermission.equals("1")) {
					// 抢购
					Intent intent = new Intent(mContext, FreeBuyDetailActivity3.class);
					intent.putExtra("id", p.id);
					mContext.startActivity(intent);
				}

			}

		}
	};

	/**
	 * Parses sysdate, start and end with one pattern and picks a span: isStart gives end minus
	 * now, otherwise isdate gives start minus now, otherwise end minus start. Returns {days,
	 * hours, minutes, seconds}, each being what remains after the larger units; for example,
	 * 90,061,000 ms gives {1, 1, 1, 1}. Returns null if any of the three strings fails to parse.
	 */
	private long[] getTime(String start, String end, boolean isStart, boolean isdate) {
		long[] times = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
			long now = df.parse(sysdate).getTime();
			long start1 = df.parse(start).getTime();
			long end1 = df.parse(end).getTime();
			long msecs = 0;
			if (isStart) {
				msecs = end1 - now;
			} else if (isdate) {
				msecs = start1 - now;
			} else {
				msecs = end1 - start1;
			}

			// Each unit subtracts what the larger units already account for. A negative span, such
			// as a start time that has already passed, makes every nonzero field negative because
			// division truncates toward zero.
			long day = msecs / (1000 * 60 * 60 * 24);
			long hour = (msecs / (1000 * 60 * 60) - (day * 24));
			long min = ((msecs / (60 * 1000)) - (day * 24 * 60) - (hour * 60));
			long s = (msecs / 1000 - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60));
			times = new long[] { day, hour, min, s };
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * Stops every remembered timer that is still running; the timers stay in the set afterwards.
	 */
	public void clearTime() {
		if (timeSet.size() > 0) {
			for (FreeBuyTimerTextView t : timeSet) {
				if (t.isRun()) {
					t.stopRun();
				}
			}
		}
	}

}
