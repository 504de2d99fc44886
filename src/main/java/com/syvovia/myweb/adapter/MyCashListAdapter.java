/*
 * Lists the user's cash cards with bank icon, card name and number, and lets each row enable or
 * disable a card or open its edit screen. The adapter is its own click listener: getView stores
 * the row's Cashcard as the tag of the useFlag and edit views, and onClick reads it back. A toggle
 * sends enableUserCard.do through the shared Volley queue. On success the card's useflag flips,
 * the list redraws and the user's hasbank is updated.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.myaccount.HandlerPwdOrPhoneOrAccountActivity;
import com.syvovia.myweb.model.Cashcard;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCashListAdapter extends android.widget.BaseAdapter implements View.OnClickListener{
	private Context mContext;
	/**
	 * The constructor replaces this with the caller's list reference, so edits to that list show
	 * after notifyDataSetChanged.
	 */
	private List<Cashcard> cashcards = new ArrayList<Cashcard>();
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	private HashMap<String, Object> requestParams;

	public MyCashListAdapter(Context context, List<Cashcard> cashcards) {
		mContext = context;
		this.cashcards = cashcards;
		mLayoutInflater = LayoutInflater.from(context);
		requestParams = new HashMap<String, Object>();
		mQueue = CommonUtil.getSharedQueue(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return cashcards == null ? 0 : cashcards.size();
	}

	@Override
	public Object getItem(int position) {
		return cashcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cashcard cashcard = cashcards.get(position);
		ViewHolder vh;
		// New rows get a white background with a 1dp grey border and this adapter as click
		// listener; recycled rows reuse them through the ViewHolder tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_myaccount_cashcard_lv_item, null);
			GradientDrawable drawable = new GradientDrawable();
			int strokeWidth = CommonUtil.dip2px(mContext, 1);
			int strokeColor = Color.parseColor("#CCCCCC");
			drawable.setStroke(strokeWidth, strokeColor);
			drawable.setColor(Color.parseColor("#ffffff"));
			convertView.setBackgroundDrawable(drawable);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.bankName = (TextView) convertView.findViewById(R.id.bankName);
			vh.accountName = (TextView) convertView
					.findViewById(R.id.accountName);
			vh.useFlag = (TextView) convertView.findViewById(R.id.useFlag);
			vh.edit = (TextView) convertView.findViewById(R.id.edit);
			
			vh.useFlag.setOnClickListener(this);
			vh.edit.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Tags are set on every bind so a recycled view never acts on the previous card.
		vh.useFlag.setTag(cashcard);
		// Only editflag 1 enables editing; a disabled edit view gets no clicks, so its old tag is
		// never read.
		if (cashcard.editflag == 1) {
			vh.edit.setTextColor(Color.parseColor("#333333"));
			vh.edit.setEnabled(true);
			vh.edit.setTag(cashcard);
		} else {
			vh.edit.setTextColor(Color.parseColor("#c0c0c0"));
			vh.edit.setEnabled(false);
		}
		// For example, bankid 3 gives ACCOUNT_BANK_IMG_URL followed by "bank3.png".
		ImageUtil.myDefaultImageLoader(ConstanValue.ACCOUNT_BANK_IMG_URL
				+ "bank" + cashcard.bankid + ".png", vh.img);
		vh.bankName.setText(cashcard.cardname);
		vh.accountName.setText(cashcard.cardno);
		// The label names the action, not the state: useflag 0 offers "启用", anything else offers
		// "停用".
		vh.useFlag.setText(cashcard.useflag == 0 ? "启用" : "停用");

		return convertView;
	}
	
	class ViewHolder {
		public ImageView img;
		public TextView accountName;
		public TextView useFlag,bankName, edit;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; both views carry their Cashcard as the tag.
		switch (v.getId()) {
		case R.id.useFlag:
			changeUserFlagToServer(v);
			break;
		case R.id.edit:
			Intent intent = new Intent(mContext, HandlerPwdOrPhoneOrAccountActivity.class);
			intent.putExtra("action", "editAccount");
			intent.putExtra("cashcardid", ((Cashcard)v.getTag()).id);
			mContext.startActivity(intent);
			break;
		}
	}
	
	private void changeUserFlagToServer(final View view) {
		if (!CommonUtil.isNetworkAvailable(mContext)) {
			T.showShortNetError(mContext);
			return;
		}
		final Cashcard tag = (Cashcard) view.getTag();
		// One map is shared by all requests, so it is cleared first to drop keys left from earlier
		// calls.
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// enable comes from the button text set in getView: "启用" sends 1 and "停用" sends 0.
		requestParams.put("enable", (((TextView)view).getText().equals("启用") ? 1 : 0));
		requestParams.put("cashcardid", tag.id);
		
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("enableUserCard.do", requestParams), new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.getString("result"))) {
						// The card's own flag turns over, and the rows are bound again from it.
						tag.useflag = tag.useflag == 0 ? 1 : 0;
						notifyDataSetChanged();
						AppApplication.userInfo.hasbank = json.getInt("hasbank");
					} else if(json.has("msg")){
						T.showShort(mContext, json.getString("msg"));
					}
				} catch (JSONException e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShortNetError(mContext);
			}
		});
		mQueue.add(request);
	}

}
