/*
 * Binds BrandProd items into rows showing a picture, a name and three prices, with the original
 * price struck through. A row tap goes through a debounced listener to toTarget, which chooses one
 * of three routes from the product's flags. These routes are a network lookup through getUnionId
 * that hands its result to BcUtil2, a CommonUtil.openJdWeb call, or a WebViewActivity opened on
 * the link. The shared request queue and a single SimpleDialog are built in the constructor and
 * reused for every request and message.
 */
package com.syvovia.myweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.model.BrandProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.List;

public class FreeBuyBottomProdsAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<BrandProd> prods;

	private RequestQueue mQueue;
	private SimpleDialog dialog;

	public FreeBuyBottomProdsAdapter(Context context, List<BrandProd> prods) {
		this.mContext = context;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(context);
		// The confirm button only closes the dialog; the same instance is shown again later with a
		// new message.
		dialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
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
		BrandProd e = prods.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_freebuy_bottom_brand_lv_item, null);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);

			holder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.rl_total = convertView.findViewById(R.id.rl_total);
			
			holder.rl_total.setOnClickListener(noDoubleClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(e.picture, holder.prodImg);

		holder.prodname.setText(e.prodname);

		holder.nprice.setText("￥" + e.nprice);
		holder.oprice.setText("￥" + e.oprice);
		holder.mprice.setText("￥" + e.mprice);

		// setFlags replaces all paint flags, so anti-aliasing has to be named again alongside the
		// strike-through.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// Rewritten on every bind so the listener, attached only at inflation, reads the product
		// this row now shows.
		holder.rl_total.setTag(e);

		return convertView;
	}

	private class ViewHolder {
		private ImageView prodImg;
		private TextView prodname, mprice, oprice, nprice;
		private View rl_total;
	}

	 /**
	 * 列表项的点击操作，使用防抖动；
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		 @Override
		 public void onNoDoubleClick (View v) {
			 BrandProd p = (BrandProd) v.getTag();
			 toTarget(p);
		 }
	};

	/**
	 * An isbc of "1" takes precedence over iskpl. Both network routes stop without a message when
	 * the user is not logged in, and show a network error when offline.
	 */
	private void toTarget(BrandProd p) {
		Intent intent = null;
		if ("1".equals(p.isbc)) {
			if (CommonUtil.isNoLogin(mContext)) {
				return;
			}

			if (!CommonUtil.isNetworkAvailable(mContext)) {
				T.showShortNetError(mContext);
				return;
			}
			getUnionId(p);
		} else {
			if ("1".equals(p.iskpl)) {
				if (CommonUtil.isNoLogin(mContext)) {
					return;
				}

				if (!CommonUtil.isNetworkAvailable(mContext)) {
					T.showShortNetError(mContext);
					return;
				}
				CommonUtil.openJdWeb(mQueue, mContext, p.link);
			} else {
				intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", CommonUtil.replaceUidInUrl(p.link));

				if (p.custominfo != null && p.custominfo.length() > 0) {
					intent.putExtra("custominfo", p.custominfo);
				}

				// Without login, the prepared intent is stored in AppApplication.intent and is not
				// started.
				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
					return;
				}
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Requests the product link with the uid substituted and expects a numeric response body. On
	 * success, that body, the product's pid and its itemid are passed to BcUtil2.
	 */
	private void getUnionId(final BrandProd p) {
		String url = CommonUtil.replaceUidInUrl(p.link);
		StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A non-numeric body shows the retry dialog. The itemid must also parse as a long;
				// otherwise a dialog asks the user to contact support.
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
				} else if (response == null || response.length() <= 0) {
					T.showShortNetError(mContext);
				} else {
					if (CommonUtil.isValidLong(p.itemid)) {
						BcUtil2.showDetailOpenTaobao(mContext, response, p.pid, p.itemid);
					}else{
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, including timeouts and error status codes, ends with a short
				// toast and no retry.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});

		mQueue.add(strReq);
	}

}
