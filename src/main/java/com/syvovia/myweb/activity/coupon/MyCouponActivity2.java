/*
 * Shows the user's coupon list and a detail dialog for a single coupon. initView builds the views
 * and the reused dialog; initData requests page 1 of findMyCouponList.do and requests further
 * pages when the user loads more. Coupons in mCouponOrderList go into a non-scrolling list that
 * becomes the header of the multi-column list, while the mCouponOrderListPage items pile up in
 * overdueCoupons, which backs the paged adapter. showDetail fills the dialog, and its buttons go
 * through onClick to toWebOrBc, which picks a Taobao flow, a JD page, the main screen or an in-app
 * web view. page and totalpage are shared by the load-more listener and the response callbacks.
 */
package com.syvovia.myweb.activity.coupon;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.CouponWebViewActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.order.MyOrderListActivity;
import com.syvovia.myweb.adapter.MyCouponListAdapter2;
import com.syvovia.myweb.model.MyCoupon;
import com.syvovia.myweb.model.MyCouponDetail;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.SimpleDialog.OnConfirmListener;
import com.huewu.pla.lib.MultiColumnListView.OnLoadMoreListener;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCouponActivity2 extends BaseActivity implements OnClickListener {

	/**
	 * Starts at 1, so a load-more before any response sees page 1 >= 1 and turns loading off; each
	 * successful response recomputes it.
	 */
	private int totalpage = 1;
	/**
	 * 1-based page index. It is raised before a request is sent and lowered again if that request
	 * fails, so it always names the last page that loaded.
	 */
	private int page = 1;
	/**
	 * The global-layout listener runs on every layout pass; this flag limits the logo resize to
	 * the first one.
	 */
	private boolean firstLayout = true;
	private ImageView logo;

	private TextView couponNO, endtime, usedesc, useCondition, cpwd, copyNo, toUse, toOrder, noOrderTip,toGetCoupon;
	

	private SimpleDialog dialog;

	private View headView, progressbar_loading, dialogView, close, overdueImg, rl_logo, userflagImg, ll_howtouse,ll_overdueTip;
	private AlertDialog mDialog;
	/**
	 * The overdue adapter holds this same list, so appending to it and calling
	 * notifyDataSetChanged shows new pages without building a new adapter.
	 */
	private List<MyCoupon> overdueCoupons;

	private ListViewForScrollView noOverdueListView;
	private XMultiColumnListView overdueListView;
	private MyCouponListAdapter2 noOverdueAdapter, overdueAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mycoupon2);
		// These parameters go with every list request; getListFromServer adds "page" to them each
		// time.
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		((TextView) findViewById(R.id.title)).setText("我的优惠券");
		noOrderTip = (TextView) findViewById(R.id.noOrderTip);
		toGetCoupon = (TextView) findViewById(R.id.toGetCoupon);
		toGetCoupon.setOnClickListener(this);
		overdueListView = (XMultiColumnListView) findViewById(R.id.overdueListView);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		// Inflated with no parent; it is added to overdueListView as a header only when page 1
		// returns coupons in mCouponOrderList.
		headView = inflater.inflate(R.layout.activity_mycoupon2_head, null);
		noOverdueListView = (ListViewForScrollView) headView.findViewById(R.id.noOverdueListView);
		ll_overdueTip = headView.findViewById(R.id.ll_overdueTip);

		// Shows the error messages from getUnionId; confirming just closes it.
		dialog = new SimpleDialog(this, new OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
		initDialog();
	}

	@Override
	protected void initData() {
		toGetCoupon.setText("领券");
		noOrderTip.setText("您还没有优惠券哦~\n点击右上角按钮去领取吧！");
		overdueCoupons = new ArrayList<MyCoupon>();
		overdueListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					overdueListView.stopLoadMore();
				} else {
					// For example, with totalpage 3 and page 3 the end is reached, so the control
					// stops loading, tells the user and turns off further pull-to-load.
					if (page >= totalpage) {
						overdueListView.disablePullLoad();
						T.showShort(context, "没有更多数据");
						overdueListView.stopLoadMore();
					} else {
						// Raised before the request so the request URL carries the new page; both
						// callbacks lower it again on failure.
						page = page + 1;
						getListFromServer();
					}
				}
			}
		});
		getListFromServer();
		initDialog();
	}

	private void initDialog() {
		dialogView = LayoutInflater.from(this).inflate(R.layout.mycoupon_detail, null);
		close = dialogView.findViewById(R.id.close);
		close.setOnClickListener(this);
		overdueImg = dialogView.findViewById(R.id.overdueImg);
		cpwd = (TextView) dialogView.findViewById(R.id.cpwd);
		couponNO = (TextView) dialogView.findViewById(R.id.couponNO);
		copyNo = (TextView) dialogView.findViewById(R.id.copyNo);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#EB5405"));
		drawable.setCornerRadius(CommonUtil.dip2px(this, 3));
		copyNo.setBackgroundDrawable(drawable);
		copyNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyCouponNo(v);
			}
		});
		couponNO.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyCouponNo(v);
			}
		});
		rl_logo = dialogView.findViewById(R.id.rl_logo);

		GradientDrawable logoDrawable = new GradientDrawable();
		logoDrawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#DBDBDB"));
		logoDrawable.setCornerRadius(CommonUtil.dip2px(this, 8));
		rl_logo.setBackgroundDrawable(logoDrawable);

		usedesc = (TextView) dialogView.findViewById(R.id.usedesc);
		endtime = (TextView) dialogView.findViewById(R.id.endtime);
		toUse = (TextView) dialogView.findViewById(R.id.toUse);
		toUse.setOnClickListener(this);
		toOrder = (TextView) dialogView.findViewById(R.id.toOrder);
		toOrder.setOnClickListener(this);

		logo = (ImageView) dialogView.findViewById(R.id.logo);
		useCondition = (TextView) dialogView.findViewById(R.id.useCondition);

		userflagImg = dialogView.findViewById(R.id.userflagImg);
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(Color.parseColor("#EB5405"));
		drawable2.setCornerRadius(CommonUtil.dip2px(this, 4));
		toOrder.setBackgroundDrawable(drawable2);

		ll_howtouse=dialogView.findViewById(R.id.ll_howtouse);
		// Sizes the logo box from the screen width. For example, on a 1080 px wide screen rl_logo
		// becomes 270×225, and the logo becomes (270 − 12dp) wide and half that high.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 仅在首次布局时按屏幕宽度调整logo区域尺寸
				if (firstLayout) {
					RelativeLayout.LayoutParams mRLLayoutParams = (LayoutParams) rl_logo.getLayoutParams();
					mRLLayoutParams.width = ScreenUtils.getScreenWidth(context) / 4;
					mRLLayoutParams.height = mRLLayoutParams.width * 5 / 6;
					rl_logo.setLayoutParams(mRLLayoutParams);

					RelativeLayout.LayoutParams mRlLayoutParams = (LayoutParams) logo.getLayoutParams();
					mRlLayoutParams.width = mRLLayoutParams.width - CommonUtil.dip2px(context, 12);
					mRlLayoutParams.height = mRlLayoutParams.width / 2;
					logo.setLayoutParams(mRlLayoutParams);

					firstLayout = false;
				}
			}
		});

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Copies the coupon code that showDetail stored as the tag of both couponNO and copyNo.
	 */
	private void copyCouponNo(View v) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText((String) v.getTag());
		T.showShort(this, "复制成功");
	}

	private void getListFromServer() {
		// With no network, no request is sent and only the loading spinner is hidden.
		if (!CommonUtil.isNetworkAvailable(this)) {
			T.showShortNetError(this);
			CommonUtil.hideView(progressbar_loading);
			return;
		}
		requestParams.put("page", page);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("findMyCouponList.do", requestParams), new Listener<String>() {

			@Override
			public void onResponse(String responseText) {
				MyCouponResponse couponResponse = GsonTools.changeGsonToBean(responseText, MyCouponResponse.class);
				String res = couponResponse.result;
				if (res != null) {
					if ("success".equals(res)) {
						int totalSize = couponResponse.totalSize;
						int pageSize = couponResponse.pageSize;
						// Ceiling division: totalSize 25 with pageSize 10 gives 25/10 = 2 with
						// remainder 5, so totalpage is 3.
						totalpage = totalSize % pageSize != 0 ? totalSize / pageSize + 1 : totalSize / pageSize;
						List<MyCoupon> page_coupons = couponResponse.mCouponOrderListPage;
						// Only the first page decides the layout; later pages just append to
						// overdueCoupons.
						if (page == 1) {
							List<MyCoupon> coupons = couponResponse.mCouponOrderList;
							// 首页数据也放入overdueCoupons，后续分页追加后刷新同一列表
							if (page_coupons != null) {
								overdueCoupons.addAll(page_coupons);
							}
							// There are three outcomes. If both lists are empty, the empty tip
							// shows. If only paged coupons exist, the overdue tip is hidden and
							// they fill the list with no header. Otherwise the unexpired list is
							// the header above the paged list.
							if (coupons == null || coupons.size() == 0) {
								if (page_coupons == null || page_coupons.size() == 0) {
									noOrderTip.setVisibility(View.VISIBLE);
								} else {
									ll_overdueTip.setVisibility(View.GONE);
									overdueAdapter = new MyCouponListAdapter2(context, overdueCoupons, true);
									overdueListView.setAdapter(overdueAdapter);
								}
								
							} else {
								noOverdueAdapter = new MyCouponListAdapter2(context, coupons, false);
								noOverdueListView.setAdapter(noOverdueAdapter);
								overdueAdapter = new MyCouponListAdapter2(context, overdueCoupons, true);
								// The header is added before the adapter is set on the
								// multi-column list.
								overdueListView.addHeaderView(headView);
								overdueListView.setAdapter(overdueAdapter);
							}
						} else {
							if (page_coupons != null) {
								overdueCoupons.addAll(page_coupons);
								// Covers a later page that arrives when page 1 set no overdue
								// adapter.
								if (overdueAdapter == null) {
									overdueAdapter = new MyCouponListAdapter2(context, overdueCoupons, true);
									overdueListView.setAdapter(overdueAdapter);
								} else
									overdueAdapter.notifyDataSetChanged();
							}
						}
					} else
						T.showShort(context, res);
				}
				// Any non-success result, including a null one, undoes the page increment, so the
				// next load-more asks for the same page again. For example, a failed page 3 sets
				// page back to 2.
				if (!"success".equals(res) && page > 1) {
					page = page - 1;
				}
				// Runs on every response, successful or not, so the spinner and the load-more
				// footer never stay active.
				CommonUtil.hideView(progressbar_loading);
				overdueListView.stopLoadMore();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error undoes the increment just as a failed result does; page 1 is
				// never lowered below 1.
				if (page > 1) {
					page = page - 1;
				}
				CommonUtil.hideView(progressbar_loading);
				overdueListView.stopLoadMore();
			}
		});
		mQueue.add(stringRequest);
	}

	public void showDetail(final MyCouponListAdapter2.MyCouponDetailResponse couponDetailResponse) {
		
		MyCouponDetail detail = couponDetailResponse.mCouponOrder;
		ImageUtil.myDefaultImageLoader(detail.logourl, logo);
		String no = detail.couponcode;
		couponNO.setText(no);
		couponNO.setTag(no);
		copyNo.setTag(no);
		// ctype "b" puts the amount before 贝壳 and "j" puts it before 集分宝; any other type shows it
		// as ￥ plus the amount.
		String mys = detail.ctype.equals("b") ? detail.couponmoney + "贝壳" : detail.ctype.equals("j") ? detail.couponmoney + "集分宝" : ("￥" + detail.couponmoney);
		usedesc.setText(mys + " 满" + detail.limitmoney + "元使用");
		endtime.setText("有效期至：" + detail.endtime);
		useCondition.setText(detail.explain);
		// The overdue stamp shows for any isoverdue value other than 0, while the button logic
		// below greys out only when it is exactly 1.
		overdueImg.setVisibility(detail.isoverdue == 0 ? View.GONE : View.VISIBLE);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(CommonUtil.dip2px(this, 4));
		// If the coupon is overdue, toUse is grey and disabled and toOrder is hidden. If storeflag
		// is 1, it is orange with toOrder only when userflag is 1, and grey and disabled
		// otherwise. Any other storeflag gives orange with toOrder hidden.
		if (detail.isoverdue == 1) {
			drawable.setColor(Color.parseColor("#7F7F7F"));
			toUse.setEnabled(false);
			toOrder.setVisibility(View.GONE);
		} else {
			if (detail.storeflag == 1) {
				if (detail.userflag == 1) {
					drawable.setColor(Color.parseColor("#EB5405"));
					toUse.setEnabled(true);
					toOrder.setVisibility(View.VISIBLE);
				} else {
					drawable.setColor(Color.parseColor("#7F7F7F"));
					toUse.setEnabled(false);
					toOrder.setVisibility(View.GONE);
				}
			} else {
				drawable.setColor(Color.parseColor("#EB5405"));
				toUse.setEnabled(true);
				toOrder.setVisibility(View.GONE);
			}
		}

		toUse.setBackgroundDrawable(drawable);
		// The whole response rides on the button tags so that onClick can route without any
		// further lookup.
		toUse.setTag(couponDetailResponse);
		toOrder.setTag(couponDetailResponse);
		// userflag 1 and 2 pick different small badges; any other value makes the badge INVISIBLE,
		// so it still keeps its space in the layout.
		if (detail.userflag == 1) {
			userflagImg.setVisibility(View.VISIBLE);
			userflagImg.setBackgroundResource(R.drawable.nouse_small);
		} else if (detail.userflag == 2) {
			userflagImg.setVisibility(View.VISIBLE);
			userflagImg.setBackgroundResource(R.drawable.use_small);
		} else {
			userflagImg.setVisibility(View.INVISIBLE);
		}

		// Only an exactly empty password hides the password line.
		if ("".equals(detail.couponpwd)) {
			cpwd.setVisibility(View.GONE);
		} else {
			cpwd.setVisibility(View.VISIBLE);
			cpwd.setText("密码：" + detail.couponpwd);
		}
		// setContentView is called after show so the custom view replaces the content of the
		// window that show created; the window size is set after that.
		mDialog.show();
		mDialog.setContentView(dialogView);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		// The width is the screen width less 20dp. With the how-to-use section shown, the height
		// is fixed at three quarters of the screen, for example 1440 px on a 1920 px screen;
		// otherwise it wraps its content.
		layoutParams.width = ScreenUtils.getScreenWidth(this) - CommonUtil.dip2px(this, 20);

		if (detail.storeflag == 1) {
			ll_howtouse.setVisibility(View.VISIBLE);
			layoutParams.height = ScreenUtils.getScreenHeight(this)*3/4;
		}else {
			ll_howtouse.setVisibility(View.GONE);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		layoutParams.dimAmount = 0.5f;
		mDialog.getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			mDialog.dismiss();
			break;
		case R.id.toGetCoupon:
			startActivity(new Intent(this, GetCouponListActivity2.class));
			break;
		case R.id.toOrder:
			MyCouponListAdapter2.MyCouponDetailResponse response = (MyCouponListAdapter2.MyCouponDetailResponse) view.getTag();
			toWebOrBc(response);
			break;
		case R.id.toUse:
			MyCouponListAdapter2.MyCouponDetailResponse response2 = (MyCouponListAdapter2.MyCouponDetailResponse) view.getTag();
			// For store coupons, toUse opens the order list instead of the coupon's target.
			if(response2.mCouponOrder.storeflag==1){
				startActivity(new Intent(this, MyOrderListActivity.class));
			}else{
				toWebOrBc(response2);
			}
			
			break;
		}

	}

	private void toWebOrBc(final MyCouponListAdapter2.MyCouponDetailResponse response2) {
		// isbc 1 needs a login and then goes through getUnionId. Otherwise, iskpl "1" needs a
		// login and a network and opens the JD page. If neither applies, isbc 2 opens Main with a
		// "from" extra, and anything else opens CouponWebViewActivity with the URL, code and
		// password.
		if (response2.isbc == 1) {
			if (CommonUtil.isNoLogin(this))
				return;
			getUnionId(response2);
		} else {
			if ("1".equals(response2.iskpl)) {
				if (CommonUtil.isNoLogin(this))
					return;
				if (!CommonUtil.isNetworkAvailable(this)) {
					T.showShortNetError(this);
					return;
				}

				CommonUtil.openJdWeb(mQueue, this, response2.mCouponOrder.url);

			} else {
				if (response2.isbc == 2) { // 直接去APP首页
					Intent intent = new Intent(this, Main.class);
					intent.putExtra("from", "MyCouponActivity2");
					startActivity(intent);
				} else {
					Intent intentBC = new Intent(this, CouponWebViewActivity.class);
					intentBC.putExtra("url", response2.mCouponOrder.url);
					intentBC.putExtra("couponNo", response2.mCouponOrder.couponcode);
					intentBC.putExtra("couponPwd", response2.mCouponOrder.couponpwd);
					startActivity(intentBC);
				}
			}
		}
	}

	private void getUnionId(final MyCouponListAdapter2.MyCouponDetailResponse drawCouponResponse) {
		// The coupon URL, with the uid put in by replaceUidInUrl, is expected to return a numeric
		// union id as plain text.
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(drawCouponResponse.mCouponOrder.url), new Listener<String>() {

			@Override
			public void onResponse(String unionId) {
				// A non-numeric reply stops here with a retry message before the empty check below
				// is reached.
				if (!CommonUtil.isNumber(unionId)) {
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}

				if (unionId != null && unionId.length() > 0) {
					// The Taobao page opens only if tbpid passes isValidLong; otherwise the user
					// is told to contact support.
					if (CommonUtil.isValidLong(drawCouponResponse.tbpid)) {
						BcUtil2.showDetailOpenTaobao(context, unionId, drawCouponResponse.pid, drawCouponResponse.tbpid);
					} else {
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				} else {
					T.showShortNetError(context);
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(request);
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys, so renaming a field breaks
	 * parsing. mCouponOrderList holds the coupons shown in the header, and mCouponOrderListPage
	 * holds the paged ones.
	 */
	public class MyCouponResponse {
		public String result;
		public int totalSize;
		public int pageSize;
		public List<MyCoupon> mCouponOrderList;
		public List<MyCoupon> mCouponOrderListPage;
	}

}
