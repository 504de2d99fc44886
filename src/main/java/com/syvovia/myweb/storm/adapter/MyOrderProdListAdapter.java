/*
 * Shows the products of one order as rows with a name and an optional image, and sends a row tap
 * to one of three routes by product type. Products with isbc 1 first request a value from their
 * product URL through the shared Volley queue. They open through BcUtil only when the reply is
 * numeric and tbpid is a valid long. Products with iskpl "1" open through CommonUtil.openJdWeb.
 * All others open in WebViewActivity, or the intent is parked in AppApplication.intent when the
 * user is not logged in. Error messages from the lookup reuse one SimpleDialog.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2.OrderProd;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.storm.view.UseBgCouponDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.List;

public class MyOrderProdListAdapter extends BaseAdapter {
	private List<OrderProd> prods = new ArrayList<OrderProd>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private UseBgCouponDialog bgCouponDialog;
	private RequestQueue mQueue;
	/**
	 * When zero, no product picture is loaded, so each row keeps the image from its layout.
	 */
	private int imageflag;
	private SimpleDialog dialog;

	public MyOrderProdListAdapter(Context mContext, List<OrderProd> prods, int imageflag) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		this.bgCouponDialog = new UseBgCouponDialog(mContext);
		this.mQueue = CommonUtil.getSharedQueue(mContext);
		this.imageflag = imageflag;
		// The confirm action only closes the dialog. getUnionId reuses the same dialog with
		// different messages.
		this.dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		return this.prods == null ? 0 : this.prods.size();
	}

	@Override
	public Object getItem(int position) {
		return this.prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		OrderProd prod = prods.get(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = this.mLayoutInflater.inflate(R.layout.activity_myaccount_myorderprodlist_lv_item, null);
			mViewHolder.ll_total = convertView.findViewById(R.id.ll_total);
			mViewHolder.ll_total.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The product comes from the tag reset on every bind, so recycled rows open
					// the product they currently show.
					OrderProd prod = (OrderProd) v.getTag();
					if (prod.isbc == 1) {
						// When isNoLogin is true the tap does nothing on this path and on the
						// iskpl path. A network state of 0 shows an error instead of opening.
						if (!CommonUtil.isNoLogin(mContext)) {
							if (CommonUtil.isNetworkAvailable(mContext) == 0) {
								T.showShortNetError(mContext);
							} else {
								getUnionId(prod);
							}
						}
					} else {
						if ("1".equals(prod.iskpl)) {
							if (!CommonUtil.isNoLogin(mContext)) {
								if (CommonUtil.isNetworkAvailable(mContext) == 0) {
									T.showShortNetError(mContext);
								} else {
									CommonUtil.openJdWeb(mQueue, mContext, prod.produrl);
								}
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, WebViewActivity.class);
							intent.putExtra("url", CommonUtil.replaceUidInUrl(prod.produrl));
							if (prod.custominfo != null && prod.custominfo.length() > 0) {
								intent.putExtra("custominfo", prod.custominfo);
							}
							// When not logged in, the web intent is stored in
							// AppApplication.intent rather than started.
							if (CommonUtil.isNoLogin(mContext)) {
								AppApplication.intent = intent;
							} else {
								mContext.startActivity(intent);
							}
						}
					}
				}
			});

			mViewHolder.productname = (TextView) convertView.findViewById(R.id.productname);
			mViewHolder.prodpic = (ImageView) convertView.findViewById(R.id.prodpic);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.ll_total.setTag(prod);
		mViewHolder.productname.setText(prod.productname);
		if (imageflag != 0) {
			ImageUtil.myImageLoader(prod.prodpic, mViewHolder.prodpic, R.drawable.order_default,
					R.drawable.order_default);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView productname;
		public ImageView prodpic;
		public View ll_total;
	}
	
	private void getUnionId(final OrderProd prod) {
		// The same uid-substituted URL form is used for the web view route.
		final String url = CommonUtil.replaceUidInUrl(prod.produrl);
		StringRequest mRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A non-numeric reply shows the retry message. A numeric reply is passed as the
				// second argument to openTaokeDetail, together with pid, tbpid and tmall.
				if (!CommonUtil.isNumber(response)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
				} else {
					if (response != null && response.length() > 0) {
						if (CommonUtil.isValidLong(prod.tbpid)) {
							BcUtil.openTaokeDetail(mContext,
									response,
									prod.pid,
									prod.tbpid,
									prod.tmall);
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
				// Any Volley failure, such as a network or HTTP error, shows a generic system
				// error message.
				T.showShort(mContext, "系统异常,请稍候再试!");
			}
		});
		// The request runs asynchronously on the shared queue, and its callbacks are delivered on
		// the main thread.
		mQueue.add(mRequest);
	}
}
