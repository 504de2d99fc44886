/*
 * Shows each product of an order as a list row with its name and, when imageflag is not 0, its
 * picture, and turns a tap on the row into one of three kinds of navigation. Each bind stores the
 * current OrderProd as the tag of the row's root view. The one click listener added when a row is
 * first inflated reads that tag, so it acts on whatever product the recycled row now shows.
 * Products with isbc 1 pass the login, network and authorisation checks and then go to getUnionId,
 * which fetches the product URL and hands a numeric reply to BcUtil2.showDetailOpenTaobao.
 * Products with iskpl "1" open through CommonUtil.openJdWeb, and every other product opens in
 * WebViewActivity.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2.OrderProd;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.UseBgCouponDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOrderProdListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's own list reference; if that
	 * reference is null, getCount reports zero rows.
	 */
	private List<MyOrderDetailActivity2.OrderProd> prods = new ArrayList<MyOrderDetailActivity2.OrderProd>();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private RequestQueue mQueue;
	private int imageflag; // 0:不需要加载图片 其他都需要
	private	UseBgCouponDialog bgCouponDialog;

	public MyOrderProdListAdapter(Context mContext,
			List<MyOrderDetailActivity2.OrderProd> prods, int imageflag) {
		super();
		this.mContext = mContext;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		bgCouponDialog = new UseBgCouponDialog(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);
		this.imageflag = imageflag;
		// Error dialog used by getUnionId's response handler, where confirming only closes it; it
		// is built here so it exists before any row can be clicked.
		dialog = new SimpleDialog(mContext,
				new SimpleDialog.OnConfirmListener() {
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

	/**
	 * Declared here but assigned in the constructor, so it is never null once the adapter exists.
	 */
	private SimpleDialog dialog; 
	
	class ViewHolder {
		// 根布局
		public View ll_total;
		// 标题
		public TextView productname;
		// 图标
		public ImageView prodpic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final OrderProd prod = prods.get(position);
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply the XML root's layout
			// params.
			view = mLayoutInflater.inflate(R.layout.activity_myaccount_myorderprodlist_lv_item, null);
			holder.ll_total = view.findViewById(R.id.ll_total);
			// Added once per inflated row only; the product is read from the tag at click time
			// rather than captured, because the row is reused for other positions.
			holder.ll_total.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderProd p = (OrderProd) v.getTag();
					if (p.isbc == 1) {// 是否是超返商品
						if (CommonUtil.isNoLogin(mContext)) {
							return;
						}
						if (!CommonUtil.isNetworkAvailable(mContext)) {
							T.showShortNetError(mContext);
							return;
						}
						// A non-null AppApplication.authenflag takes precedence over the product's
						// own authenflag; in both cases "1" shows the login dialog first and calls
						// getUnionId only from its onSuccess.
						if (AppApplication.authenflag != null) {// 如果有授权状态
							if ("1".equals(AppApplication.authenflag)) {// 未授权,需要弹出登陆框
								new TaoBaoAuthenAndLogin((Activity) mContext,
										new TaoBaoAuthenAndLogin.OnTBLoginListener() {

									@Override
									public void onSuccess() {
										getUnionId(p);
									}
								}).showTaobaoLogin();
							} else {
								getUnionId(p);
							}
						} else {// 如果没有授权状态
							if ("1".equals(p.authenflag)) {// 未授权,需要弹出登陆框
								new TaoBaoAuthenAndLogin((Activity) mContext,
										new TaoBaoAuthenAndLogin.OnTBLoginListener() {

									@Override
									public void onSuccess() {
										getUnionId(p);
									}
								}).showTaobaoLogin();
							} else {
								getUnionId(p);
							}
						}
					} else {// 不是超返接口
						if ("1".equals(p.iskpl)) {// 京东商品
							if (CommonUtil.isNoLogin(mContext)) {
								return;
							}
							if (!CommonUtil.isNetworkAvailable(mContext)) {
								T.showShortNetError(mContext);
								return;
							}
							CommonUtil.openJdWeb(mQueue, mContext, p.produrl);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext,
									WebViewActivity.class);
							intent.putExtra("url", CommonUtil.replaceUidInUrl(p.produrl));
							if (p.custominfo != null
									&& p.custominfo.length() > 0) {
								intent.putExtra("custominfo", p.custominfo);
							}
							// When logged out, the fully built intent is stored in
							// AppApplication.intent instead of being started.
							if (CommonUtil.isNoLogin(mContext)) {
								AppApplication.intent = intent;
								return;
							}
							mContext.startActivity(intent);
						}
					}
				}
			});
			holder.productname = (TextView) view.findViewById(R.id.productname);
			holder.prodpic = (ImageView) view.findViewById(R.id.prodpic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Must run on every bind, new row or recycled, since the click listener takes its product
		// from this tag.
		holder.ll_total.setTag(prod);
		holder.productname.setText(prod.productname);
		// With imageflag 0 no image load is started for the row at all.
		if (imageflag != 0) {
			ImageUtil.myImageLoader(prod.prodpic,holder.prodpic, R.drawable.order_default, R.drawable.order_default);
		}
		return view;
	}

	/**
	 * Requests the product URL with the uid substituted and expects a numeric body. If the body is
	 * a number and tbpid parses as a long, the body, pid and tbpid go to
	 * BcUtil2.showDetailOpenTaobao. A non-numeric body or an invalid tbpid shows the dialog
	 * instead, and a Volley error shows a short message.
	 */
	private void getUnionId(final OrderProd p) {
		StringRequest stringRequest = new StringRequest(CommonUtil.replaceUidInUrl(p.produrl),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!CommonUtil.isNumber(response)) {
							dialog.setMsg("数据访问异常，请点击重试").show();
							return;
						}
						if (response != null && response.length() > 0) {
							if (CommonUtil.isValidLong(p.tbpid)) {// 判断是否获取解析商品id成功
								BcUtil2.showDetailOpenTaobao(mContext,
										response, p.pid, p.tbpid);
							} else {
								dialog.setMsg("数据异常，请联系在线客服！").show();
							}
						} else {
							T.showShortNetError(mContext);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(mContext, "系统异常,请稍候再试!");

					}
				});
		// The request runs asynchronously on the shared queue, so the callbacks fire after onClick
		// has returned.
		mQueue.add(stringRequest);
	}

}
