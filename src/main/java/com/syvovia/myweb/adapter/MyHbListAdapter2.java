/*
 * Binds MyHb records from the base class's mDataList to RecyclerView rows. The status badge and
 * amount are formatted as in MyHbListAdapter, but labels are plain text and nothing is scaled to
 * the screen. Rows whose newperson flag is "1" also show a usage section; tapping it expands or
 * collapses a detail panel. From that panel the user can open a fixed image in WebViewActivity or
 * launch an external app by package name, which falls back to DialogActivity with a message when
 * the app is not installed. Click listeners are attached once per ViewHolder and use only the
 * holder's views and the adapter's context.
 */
package com.syvovia.myweb.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.MyHb;
import com.syvovia.myweb.util.CommonUtil;

public class MyHbListAdapter2 extends ListBaseAdapter<MyHb> {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public MyHbListAdapter2(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_myhb, parent, false));
    }
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MyHb hb = mDataList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.rulenameTv.setText(hb.rulename);
        String money = hb.money;
        // giftstatus must be non-null; unknown values leave the recycled badge unchanged.
        switch (hb.giftstatus) {
		case "0":
			vh.giftstatusV.setBackgroundResource(R.drawable.hb0);
			break;
		case "1":
			vh.giftstatusV.setBackgroundResource(R.drawable.hb1);
			break;
		case "2":
			vh.giftstatusV.setBackgroundResource(R.drawable.hb2);
			break;
			
		default:
			break;
		}
        
        // For gifttype 0 the unit comes first and the first character is 22dp; otherwise the unit
        // comes last at 11dp, starting at index hb.money.length().
        if ("0".equals(hb.gifttype)) {
        	money = hb.unit + money;
        	SpannableString ss = new SpannableString(money);
        	ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	vh.moneyTv.setText(ss);
        } else {
        	money = money + hb.unit;
        	SpannableString ss = new SpannableString(money);
        	ss.setSpan(new AbsoluteSizeSpan(11, true), hb.money.length(), money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	vh.moneyTv.setText(ss);
        }
        
        vh.endtimeTv.setText("有效期：" + hb.endtime);
        vh.nameTv.setText("激活条件：" + hb.name);
        
        // Visibility is set in both branches because holders are recycled between items with and
        // without an order.
        if (hb.orderno == null || "".equals(hb.orderno)) {
        	vh.ordernoTv.setVisibility(View.GONE);
        	vh.usetimeTv.setVisibility(View.GONE);
        } else {
        	vh.ordernoTv.setVisibility(View.VISIBLE);
        	vh.usetimeTv.setVisibility(View.VISIBLE);
        	vh.ordernoTv.setText("使用订单号：" + hb.orderno);
        	vh.usetimeTv.setText("使用时期：" + hb.usetime);
        }
        
        // Only newperson "1" shows the usage section. The expanded state of ll_useDetail is not
        // reset here, so a recycled holder keeps the state its previous item left.
        if ("1".equals(hb.newperson)) {
        	vh.rl_use.setVisibility(View.VISIBLE);
        } else {
        	vh.rl_use.setVisibility(View.GONE);
        }
        
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		private TextView rulenameTv, moneyTv, endtimeTv, nameTv, ordernoTv, usetimeTv;
		private View giftstatusV, rl_use, ll_useDetail;
		private View openUseImgTv, openWeixinTv;
		
		public ViewHolder(View view) {
			super(view);
			
			rulenameTv = (TextView) view.findViewById(R.id.rulenameTv);
			moneyTv = (TextView) view.findViewById(R.id.moneyTv);
			endtimeTv = (TextView) view.findViewById(R.id.endtimeTv);
			nameTv = (TextView) view.findViewById(R.id.nameTv);
			ordernoTv = (TextView) view.findViewById(R.id.ordernoTv);
			usetimeTv = (TextView) view.findViewById(R.id.usetimeTv);
			giftstatusV = view.findViewById(R.id.giftstatusV);
			rl_use = view.findViewById(R.id.rl_use);
			ll_useDetail = view.findViewById(R.id.ll_useDetail);
			openUseImgTv = view.findViewById(R.id.openUseImgTv);
			openWeixinTv = view.findViewById(R.id.openWeixinTv);
			
			// Opens WebViewActivity with a fixed image address passed in the url extra.
			openUseImgTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, WebViewActivity.class);
					mIntent.putExtra("url", "https://ui.shop.example/opt/siteimg/bgapp/2017/wxlc.png");
					mContext.startActivity(mIntent);
				}
			});
			
			openWeixinTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isAvilible checks by package name. If the app is found, an explicit
					// MAIN/LAUNCHER intent opens that package's launcher activity, with
					// FLAG_ACTIVITY_NEW_TASK so it starts in its own task.
					if (CommonUtil.isAvilible(mContext, "com.tencent.mm")) {
						Intent intent = new Intent();
						
						ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
				        intent.addCategory(Intent.CATEGORY_LAUNCHER);
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.setComponent(cmp);
				        
				        mContext.startActivity(intent);
					} else {
						// If the app is not found, DialogActivity is started with an install
						// prompt in the msg extra.
						Intent mIntent = new Intent(mContext, DialogActivity.class);
						mIntent.putExtra("msg", "系统检测到当前设备上没有安装微信，请先下载安装后再试！");
						mContext.startActivity(mIntent);
					}
				}
			});
			
			rl_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isShown also requires every ancestor to be visible, so it reports whether
					// the panel is actually on screen, not just its own visibility flag.
					if (ll_useDetail.isShown()) {
						ll_useDetail.setVisibility(View.GONE);
					} else {
						ll_useDetail.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
