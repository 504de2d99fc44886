/*
 * Binds MyHb records from the base class's mDataList to RecyclerView rows. Each row shows a status
 * badge, the amount, the validity, the activation condition and, when present, the order that used
 * the item. Row geometry is scaled from a 750-pixel-wide design to the real screen width. The
 * constructor computes the scale and background size once, and every ViewHolder applies them,
 * along with further scaled margins, when it is created. Labels are bolded with spans whose end
 * indexes equal the label lengths.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.model.MyHb;
import com.syvovia.myweb.util.ScreenUtils;

public class MyHbListAdapter extends ListBaseAdapter<MyHb> {
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Screen width divided by 750; a 1080-pixel-wide screen gives 1.44.
	 */
	private float scale;
	
	/**
	 * Background size in pixels, truncated: at scale 1.44, bgW is (int) 976.32 = 976 and bgH is
	 * (int) 371.52 = 371.
	 */
	private int bgW, bgH;
	
	public MyHbListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
        scale = ScreenUtils.getScreenWidth(context) / (float) 750;
        bgW = (int) (678 * scale);
        bgH = (int) (258 * scale);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// while leaving the attach step to RecyclerView.
		return new ViewHolder(mLayoutInflater.inflate(R.layout.activity_myaccount_myhblist_lv_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MyHb hb = mDataList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.rulename.setText(hb.rulename);
        String money = hb.money;
        // giftstatus must be non-null; values other than 0, 1 and 2 keep whatever badge a recycled
        // holder already had.
        switch (hb.giftstatus) {
		case "0":
			vh.giftstatus.setBackgroundResource(R.drawable.hb0);
			break;
		case "1":
			vh.giftstatus.setBackgroundResource(R.drawable.hb1);
			break;
		case "2":
			vh.giftstatus.setBackgroundResource(R.drawable.hb2);
			break;
			
		default:
			break;
		}
        
        // For gifttype 0 the unit comes first and only the first character is enlarged to 22dp;
        // unit "$" with money "5" gives "$5" with "$" at 22dp.
        if ("0".equals(hb.gifttype)) {
        	money = hb.unit + money;
        	SpannableString ss = new SpannableString(money);
        	ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	vh.money.setText(ss);
        } else {
        	// Otherwise the unit follows and is shrunk to 11dp: money "10" and unit "xy" give
        	// "10xy", with the span over indexes 2 to 4.
        	money = money + hb.unit;
        	SpannableString ss = new SpannableString(money);
        	ss.setSpan(new AbsoluteSizeSpan(11, true), hb.money.length(), money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	vh.money.setText(ss);
        }
        
        String endtimeText = "有效期：" + hb.endtime;
        SpannableString endtimeSS = new SpannableString(endtimeText);
        // Indexes 0 to 4 cover exactly the four-character label, including its full-width colon,
        // so only the label is bold.
        endtimeSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.endtime.setText(endtimeSS);
        
        String nameText = "激活条件：" + hb.name;
        SpannableString nameSS = new SpannableString(nameText);
        // Same pattern as above: 5, 6 and 5 are the lengths of this label and of the two labels
        // below.
        nameSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.name.setText(nameSS);
        
        // A null or empty order number hides both the order row and the use-time row; the other
        // branch shows them again because the holder may have been hidden for an earlier item.
        if (hb.orderno == null || "".equals(hb.orderno)) {
        	vh.orderno.setVisibility(View.GONE);
        	vh.usetime.setVisibility(View.GONE);
        } else {
        	vh.orderno.setVisibility(View.VISIBLE);
        	vh.usetime.setVisibility(View.VISIBLE);
        	
        	String ordernoText = "使用订单号：" + hb.orderno;
            SpannableString ordernoSS = new SpannableString(ordernoText);
            ordernoSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.orderno.setText(ordernoSS);
            
            String usetimeText = "使用时期：" + hb.usetime;
            SpannableString usetimeSS = new SpannableString(usetimeText);
            usetimeSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.usetime.setText(usetimeSS);
        }
	}

	/**
	 * An inner class, so it reads scale, bgW and bgH from the adapter; sizes are applied once per
	 * holder here, not on every bind.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		private TextView rulename, money, endtime, name, orderno, usetime;
		private View rl_bg, ll_money, ll_detail, giftstatus;
		
		public ViewHolder(View view) {
			super(view);
			
			rulename = (TextView) view.findViewById(R.id.rulename);
			money = (TextView) view.findViewById(R.id.money);
			orderno = (TextView) view.findViewById(R.id.orderno);
			endtime = (TextView) view.findViewById(R.id.endtime);
			name = (TextView) view.findViewById(R.id.name);
			usetime = (TextView) view.findViewById(R.id.usetime);
			rl_bg = view.findViewById(R.id.rl_bg);
			ll_money = view.findViewById(R.id.ll_money);
			ll_detail = view.findViewById(R.id.ll_detail);
			giftstatus = view.findViewById(R.id.giftstatus);
			
			// The casts assume that rl_bg, endtime, name and orderno sit in a LinearLayout and
			// that ll_detail, giftstatus and ll_money sit in a RelativeLayout; any other parent
			// type makes the cast throw.
			LinearLayout.LayoutParams rl_bgLP = (LinearLayout.LayoutParams) rl_bg.getLayoutParams();
			rl_bgLP.width = bgW;
			rl_bgLP.height = bgH;
			rl_bg.setLayoutParams(rl_bgLP);
			
			RelativeLayout.LayoutParams ll_detailLP = (RelativeLayout.LayoutParams) ll_detail.getLayoutParams();
			// Each size is a design-pixel value times scale, truncated to an int; at scale 1.44,
			// leftMargin 254 becomes (int) 365.76 = 365.
			ll_detailLP.leftMargin = (int) (254 * scale);
			ll_detailLP.topMargin = (int) (25 * scale);
			ll_detailLP.rightMargin = (int) (28 * scale);
			ll_detailLP.bottomMargin = (int) (15 * scale);
			ll_detail.setLayoutParams(ll_detailLP);
			
			RelativeLayout.LayoutParams giftstatusLP = (RelativeLayout.LayoutParams) giftstatus.getLayoutParams();
			giftstatusLP.width = (int) (77 * scale);
			giftstatusLP.height = (int) (70 * scale);
			giftstatus.setLayoutParams(giftstatusLP);
			
			LinearLayout.LayoutParams endtimeLP = (LinearLayout.LayoutParams) endtime.getLayoutParams();
			endtimeLP.rightMargin = (int) (25 * scale);
			endtime.setLayoutParams(endtimeLP);
			
			LinearLayout.LayoutParams nameLP = (LinearLayout.LayoutParams) name.getLayoutParams();
			nameLP.topMargin = (int) (10 * scale);
			nameLP.bottomMargin = (int) (12 * scale);
			name.setLayoutParams(nameLP);
			
			LinearLayout.LayoutParams ordernoLP = (LinearLayout.LayoutParams) orderno.getLayoutParams();
			ordernoLP.bottomMargin = (int) (10 * scale);
			orderno.setLayoutParams(ordernoLP);
			
			RelativeLayout.LayoutParams ll_moneyLP = (RelativeLayout.LayoutParams) ll_money.getLayoutParams();
			// ll_money takes a 200-unit column starting 23 units from the left, which stays clear
			// of ll_detail's 254-unit left margin.
			ll_moneyLP.leftMargin = (int) (23 * scale);
			ll_moneyLP.width = (int) (200 * scale);
			ll_moneyLP.topMargin = (int) (67 * scale);
			ll_moneyLP.bottomMargin = (int) (67 * scale);
			ll_money.setLayoutParams(ll_moneyLP);
		}
	}
}
