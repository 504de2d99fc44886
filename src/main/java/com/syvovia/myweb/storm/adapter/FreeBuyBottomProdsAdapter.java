/*
 * Shows BrandProd items as rows with a picture, a name, a struck-through original price and two
 * other prices, and on a row click routes the product to one of three targets. toTarget chooses by
 * isbc and then iskpl. isbc 1 fetches a value from the product link through the shared Volley
 * queue in getUnionId and passes it to BcUtil.openTaokeDetail, iskpl "1" goes to
 * CommonUtil.openJdWeb, and anything else opens WebViewActivity. The first two need login and a
 * network, and one SimpleDialog built in the constructor reports bad responses.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.List;

public class FreeBuyBottomProdsAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandProd> prods;
	private RequestQueue mQueue;

	private LayoutInflater mLayoutInflater;

	public FreeBuyBottomProdsAdapter(Context mContext, List<BrandProd> prods) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		// All adapter instances share one Volley request queue.
		this.mQueue = CommonUtil.getSharedQueue(mContext);
		// One dialog is reused for every error message; confirming it only dismisses it.
		dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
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
		BrandProd prod = prods.get(position);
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
			// The listener is attached once per inflated row, and the product travels in the row's
			// tag, which is refreshed on each bind.
			holder.rl_total.setOnClickListener(noDoubleClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
		holder.prodname.setText(prod.prodname);
		holder.nprice.setText("￥"+prod.nprice);
		holder.oprice.setText("￥" + prod.oprice);
		holder.mprice.setText("￥" + prod.mprice);
		// setFlags replaces all paint flags, so anti-aliasing is set again next to strike-through;
		// this is reapplied on every bind.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.rl_total.setTag(prod);
		return convertView;
	}

	private SimpleDialog dialog;
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			BrandProd prod = (BrandProd) v.getTag();
			toTarget(prod);
		}
	};

	/**
	 * When the user is not logged in, the first two branches take no further action here. The web
	 * branch still builds its intent but parks it in AppApplication.intent instead of starting it.
	 */
	private void toTarget(BrandProd curProd) {
		if (curProd.isbc == 1) {
			if (!CommonUtil.isNoLogin(mContext)) {// 判断是否登陆
				// isNetworkAvailable returning 0 means no connection, so a network toast is shown
				// instead of any request.
				if (CommonUtil.isNetworkAvailable(mContext) == 0) {
					T.showShortNetError(mContext);
				} else {
					getUnionId(curProd);
				}
			}
		} else {
			if ("1".equals(curProd.iskpl)) {

				if (!CommonUtil.isNoLogin(mContext)) {// 判断是否登陆
					if (CommonUtil.isNetworkAvailable(mContext) == 0) {
						T.showShortNetError(mContext);
					} else {
						CommonUtil.openJdWeb(mQueue, mContext, curProd.link);
					}
				}
			} else {// 自定义的通用的链接
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				// replaceUidInUrl fills the user id into the link, and custominfo is added only
				// when it is non-empty.
				intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link));
				if (curProd.custominfo != null && curProd.custominfo.length() > 0) {
					intent.putExtra("custominfo", curProd.custominfo);
				}
				if (CommonUtil.isNoLogin(mContext)) {
					AppApplication.intent = intent;
				} else {
					mContext.startActivity(intent);
				}
			}

		}
	}
	
	private void getUnionId(final BrandProd brandProd) {
		// The product link, with the user id filled in, is fetched as a plain string; a numeric
		// reply is the value handed to openTaokeDetail.
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A non-numeric reply shows the retry message. A numeric, non-empty reply still
				// needs itemid to parse as a long before the detail opens; otherwise the support
				// message is shown.
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
				} else {
					if (response != null && response.length() > 0) {
						if (CommonUtil.isValidLong(brandProd.itemid)) {
							BcUtil.openTaokeDetail(mContext, response, brandProd);
						} else {
							dialog.setMsg("数据异常，请联系在线客服！").show();
						}
					} else {
						T.showShortNetError(mContext);
					}
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure, timeout or HTTP error alike, shows the same generic toast.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(stringRequest);
	}


	/**
	 * Holds the looked-up child views of one row, so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private ImageView prodImg;
		private TextView prodname;
		private TextView oprice;
		private TextView mprice;
		private TextView nprice;
		private View rl_total;
	}

}
