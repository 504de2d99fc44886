/*
 * Lists a user's cash cards with bank icon, name, number, an enable/disable toggle and an edit
 * link, and sends toggle changes to the server. The adapter itself is the click listener for both
 * controls. Each bind puts the current Cashcard on the control's tag, so a recycled row acts on
 * the card it shows. A toggle tap builds a GET request from a shared parameter map and queues it
 * on a shared Volley queue. On success the card's useflag flips and the list redraws, while an
 * edit tap opens the account-editing screen with the card id.
 */
package com.syvovia.myweb.storm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.myaccount.HandlerPwdOrPhoneOrAccountActivity;
import com.syvovia.myweb.storm.model.Cashcard;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCashListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Cashcard> cashcards = new ArrayList<Cashcard>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	/**
	 * Cleared and refilled before each toggle request, so no key from one request carries into the
	 * next.
	 */
	private HashMap<String, Object> requestParams;

	public MyCashListAdapter(Context mContext, List<Cashcard> cashcards) {
		this.mContext = mContext;
		this.cashcards = cashcards;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		requestParams = new HashMap<String, Object>();
		mQueue = CommonUtil.getSharedQueue(this.mContext);
	}

	@Override
	public int getCount() {
		return this.cashcards == null ? 0 : this.cashcards.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cashcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cashcard cashcard = this.cashcards.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_myaccount_cashcard_lv_item, null);
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#CCCCCC"));
			gd.setColor(Color.parseColor("#ffffff"));
			convertView.setBackgroundDrawable(gd);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.bankName = (TextView) convertView
					.findViewById(R.id.bankName);
			holder.accountName = (TextView) convertView
					.findViewById(R.id.accountName);
			holder.useFlag = (TextView) convertView.findViewById(R.id.useFlag);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			// Set once at inflation; onClick tells the two controls apart by view id.
			holder.useFlag.setOnClickListener(this);
			holder.edit.setOnClickListener(this);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.useFlag.setTag(cashcard);
		if (cashcard.editflag == 1) {
			holder.edit.setTextColor(Color.parseColor("#333333"));
			holder.edit.setEnabled(true);
			// Set only when editflag is 1, which is also the only case where the edit view is
			// enabled.
			holder.edit.setTag(cashcard);
		} else {
			holder.edit.setTextColor(Color.parseColor("#c0c0c0"));
			holder.edit.setEnabled(false);
		}
		// The icon URL is the base URL plus "bank", the bank id and ".png"; e.g. bankid 3 gives
		// the base followed by "bank3.png".
		ImageUtil.myDefaultImageLoader(ConstanValue.ACCOUNT_BANK_IMG_URL
				+ "bank" + cashcard.bankid + ".png", holder.img);
		holder.bankName.setText(cashcard.cardname);
		holder.accountName.setText(cashcard.cardno);
		// useflag 0 shows 启用 and any other value shows 停用. changeUserFlagToServer reads this same
		// text to decide what to send.
		holder.useFlag.setText(cashcard.useflag == 0 ? "启用" : "停用");
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView bankName;
		public TextView accountName;
		public TextView useFlag;
		public TextView edit;
	}

	@Override
	public void onClick(View v) {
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
		default:
			break;
		}
	}

	private void changeUserFlagToServer(final View  v){
		// With no network a toast is shown and no request is made, so the card's flag stays as it
		// is.
		if (CommonUtil.isNetworkAvailable(mContext) == 0) {
			T.showShortNetError(mContext);
			return;
		}

		final Cashcard cashcard = (Cashcard)v.getTag();
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// The label decides the value: 启用 sends enable=1, anything else sends 0; e.g. a card with
		// useflag 0 sends 1.
		requestParams.put("enable", ((TextView)v).getText().equals("启用")?1:0);
		requestParams.put("cashcardid", cashcard.id);
		StringRequest stringRequest = new StringRequest(
				CommonUtil.getGetUrl("enableUserCard.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Only the exact result "success" changes state; any other result
							// shows msg when present and changes nothing.
							if ("success".equals(result)) {
								// The card's own flag turns over, and the rows are bound again from it.
								cashcard.useflag = cashcard.useflag == 0 ? 1 : 0;
								notifyDataSetChanged();
								// If hasbank is absent, getInt throws JSONException, which the
								// empty catch absorbs after the flag flip and redraw have already
								// happened.
								AppApplication.userInfo.hasbank = jsonObject.getInt("hasbank");
							} else if (jsonObject.has("msg")) {
								T.showShort(mContext, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure shows the network error toast and leaves the card
						// unchanged.
						T.showShortNetError(mContext);
					}
				});
		mQueue.add(stringRequest);
	}
}
