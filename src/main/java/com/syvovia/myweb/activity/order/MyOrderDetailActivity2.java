/*
 * Shows one order's details, fetched by a Volley GET for the intent's "orderid" and parsed into
 * MyOrderDetailResponse, which fitData and setCashbackStr then render into the text views and
 * product list. detailResponse is shared by the click handlers: copy, the bottom button and the
 * rebate dialog all read it, so they act on whatever the last response held. The refresh flag
 * links a tap on topRefresh to the next response, and the coupon dialog's success callback fetches
 * the order again. initView builds the views and the rebate dialog that initData then wires up
 * before the first fetch.
 */
package com.syvovia.myweb.activity.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.MyOrderProdListAdapter;
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.MyStoreWebLoadingDialog;
import com.syvovia.myweb.view.UseBgCouponDialog;

import java.util.HashMap;
import java.util.List;

public class MyOrderDetailActivity2 extends BaseActivity implements View.OnClickListener {
	private ListViewForScrollView listView;
	private MyOrderProdListAdapter listAdapter;

	private TextView orderno, ordertime, status, ordermoney, cashback, from, confirmtime;
	private TextView storename, fromsite,hasUsed;
	private TextView bottomBtn;
	private TextView copy,question;
	private View topRefresh;
	/**
	 * True only from a topRefresh tap until the next response or error; it decides whether a
	 * success shows the refresh toast and hides the error view.
	 */
	private boolean refresh;
	private View errorview;
	private View progressbar_loading;
	private View rl_bottom, ll_detail, line2, ll_cashback;
	private Drawable rewardDrawable,couponDrawable;
	private String id;
	private String sitename;
	
	
	private MyStoreWebLoadingDialog rebateDetailDialog;  //商城返利详情对话框
	private View rebateDetailDialogView;     //商城返利详情对话框View
	/**
	 * Sized once in initView to 95% of screen width and 92% of height, e.g. a 1920 px tall screen
	 * gives 1766 px (1920 × 0.92 = 1766.4, truncated by the int cast).
	 */
	private android.widget.FrameLayout.LayoutParams lp;   
	private WebView rebateDetailWebView;        //商城返利详情对话框的WebView
	private ImageView rebateDetailCancel;   //商城返利详情对话框取消按钮
	private TextView rebateDetailTitle;   //商城返利详情对话框标题

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the embedded list is unfocusable again whenever the activity
		// comes back.
		listView.setFocusable(false);
	}

	@Override
	protected void initView() {
		// showRebateDetail later replaces this map, and getOrderDetailFromServer clears and
		// refills whichever map is current, so the two requests never share stale keys.
		requestParams = new HashMap<String, String>();
		
		// Needs only resources and context, so it can run before setContentView.
		initDrawable();

		setContentView(R.layout.activity_myaccount_myorder_item_deital2);
		topRefresh = findViewById(R.id.topRefresh);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		cashback = (TextView) findViewById(R.id.cashback);
		confirmtime = (TextView) findViewById(R.id.confirmtime);
		storename = (TextView) findViewById(R.id.storename);
		orderno = (TextView) findViewById(R.id.orderno);
		ordertime = (TextView) findViewById(R.id.ordertime);
		ordermoney = (TextView) findViewById(R.id.ordermoney);
		from = (TextView) findViewById(R.id.from);
		fromsite = (TextView) findViewById(R.id.fromsite);
		bottomBtn = (TextView) findViewById(R.id.bottomBtn);
		status = (TextView) findViewById(R.id.status);
		hasUsed=(TextView) findViewById(R.id.hasUsed);
		listView = (ListViewForScrollView) findViewById(R.id.listview);
		copy = (TextView) findViewById(R.id.copy);
		errorview = findViewById(R.id.errorview);
		rl_bottom = findViewById(R.id.rl_bottom);
		ll_cashback = findViewById(R.id.ll_cashback);
		line2 = findViewById(R.id.line2);
		question=(TextView) findViewById(R.id.question);
		ll_detail = findViewById(R.id.ll_detail);

		topRefresh.setOnClickListener(this);
		copy.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
		
		// Without network, the error view stays as laid out.
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(MyOrderDetailActivity2.this);
		} else {
			errorview.setVisibility(View.GONE);
		}
		
		//初始化商城返利详情对话框
		rebateDetailDialog = new MyStoreWebLoadingDialog(MyOrderDetailActivity2.this, R.style.store_web_dialog);
		rebateDetailDialogView = LayoutInflater.from(MyOrderDetailActivity2.this).inflate(R.layout.store_web_debate_detail, null);
		lp = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.height = (int) (ScreenUtils.getScreenHeight(MyOrderDetailActivity2.this) * 0.92);
		lp.width = (int) (ScreenUtils.getScreenWidth(MyOrderDetailActivity2.this) * 0.95);
		// Outside taps don't close the dialog; the cancel image wired in initData dismisses it.
		rebateDetailDialog.setCanceledOnTouchOutside(false);
		rebateDetailTitle = (TextView) rebateDetailDialogView.findViewById(R.id.DetailTitle);
		rebateDetailCancel = (ImageView) rebateDetailDialogView.findViewById(R.id.cancelDetail);
		rebateDetailWebView = (WebView) rebateDetailDialogView.findViewById(R.id.debateDetailWebView);
		
	}

	@Override
	protected void initData() {
		// Gives the question view a 1dp blue outline with 4dp rounded corners.
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(CommonUtil.dip2px(context, 1), Color.parseColor("#6caae4"));
		gd.setCornerRadius(CommonUtil.dip2px(context, 4f));
		question.setBackgroundDrawable(gd);
		question.setOnClickListener(this);
		//初始化商城返利详情对话框Webview
		CommonUtil.initWebView(rebateDetailWebView);
		rebateDetailCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rebateDetailDialog.dismiss();
			}
		});
		getOrderDetailFromServer();
	}
	
	//加载订单返利对话框和链接
	public void showRebateDetail(){
		
		// Does nothing until a response with an order has been parsed; the order's storeid becomes
		// the "id" query parameter of the store detail page.
		if(detailResponse != null && detailResponse.morder != null){
			requestParams = new HashMap<String, String>();
			requestParams.put("id", detailResponse.morder.storeid);
			rebateDetailWebView.loadUrl(CommonUtil.getGetUrl("viewStoreDetailNew.do", requestParams));
			rebateDetailDialog.showDialog(rebateDetailDialogView, lp);
		}
		
	} 

	private void initDrawable() {
		int w = CommonUtil.dip2px(context, 12);
		rewardDrawable = getResources().getDrawable(R.drawable.jiang);
		rewardDrawable.setBounds(0, 0, w, w);
		couponDrawable=getResources().getDrawable(R.drawable.quan);
		couponDrawable.setBounds(0, 0, w, w);
	}

	/**
	 * Offline, it only shows the network toast, clears refresh and hides the spinner, so the view
	 * keeps the last data. Online, it sends userid, code and orderid, and both the success and
	 * error paths end by clearing refresh and hiding the spinner.
	 */
	private void getOrderDetailFromServer() {
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(MyOrderDetailActivity2.this);
			refresh = false;
			CommonUtil.hideView(progressbar_loading);
			return;
		}
		
		requestParams.clear();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// Read from the intent on every call, so refreshes and coupon callbacks always reload the
		// same order.
		requestParams.put("orderid", getIntent().getStringExtra("orderid"));
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("getOrderDetail.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Replaces the previous result even when parsing yields null, which makes
						// copy report failure until a later fetch succeeds.
						detailResponse = GsonTools.changeGsonToBean(response, MyOrderDetailResponse.class);
						// The dialog title is set whenever an order is present, even if result is
						// not "success".
						if (detailResponse != null && detailResponse.morder != null)
							rebateDetailTitle.setText(detailResponse.morder.storename + "返利详情");
						if (detailResponse != null && detailResponse.morder != null && "success".equals(detailResponse.result)) {
							fitData();
							if (refresh) {
								T.showShort(context, "刷新完成！");
								CommonUtil.hideView(errorview);
							}
						} else {
							T.showShort(context, "数据获取失败，请稍后再试!");
						}
						refresh = false;
						CommonUtil.hideView(progressbar_loading);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showShort(context, "数据获取失败，请稍后再试!");
						refresh = false;
						CommonUtil.hideView(progressbar_loading);
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Assumes detailResponse and its morder are non-null, which the success check in the response
	 * listener guarantees. temp "1" hides the cashback row, bottom bar and divider; otherwise
	 * those show and their text follows status, fhflag and cflag.
	 */
	private void fitData() {
		MyOrder2 order = detailResponse.morder;

		if(order.temp!=null&&"1".equals(order.temp)){
			ll_cashback.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}else{
			ll_cashback.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			
			setCashbackStr(order);

			// Status 0 shows the expected review date, 1 the confirmation date, 2 the cancellation
			// date; any other value leaves the previous text.
			switch (order.status) {
			case 0:
				confirmtime.setText("预计审核：" + order.willapprovedtime);
				break;
			case 1:
				confirmtime.setText("确认日期：" + order.suretime);
				break;
			case 2:
				confirmtime.setText("取消日期：" + order.suretime);
				break;
			}

			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(CommonUtil.dip2px(this, 4f));
			gd.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#ff7200"));
			bottomBtn.setBackgroundDrawable(gd);
			// Cancelled orders with fhflag "0" offer a review request; fhflag "1"–"3" replace the
			// status text with the review state and hide the bar. Other statuses show the bar only
			// when cflag is 1, to use a coupon.
			if(order.status==2){
				if("0".equals(order.fhflag)){
					bottomBtn.setText("申请复查");
					rl_bottom.setVisibility(View.VISIBLE);
				}else{
					if("1".equals(order.fhflag)){
						status.setText("正在复查");
					}else if("2".equals(order.fhflag)){
						status.setText("复查通过");
					}else if("3".equals(order.fhflag)){
						status.setText("复查否决");
					}
					rl_bottom.setVisibility(View.GONE);
				}
			}else{
				if(order.cflag==1){
					bottomBtn.setText("使用比购券");
					rl_bottom.setVisibility(View.VISIBLE);
					
				}else{
					rl_bottom.setVisibility(View.GONE);
				}
			}
		}
		// These fields are filled whether or not temp hid the cashback section.
		storename.setText("商城名称：" + order.storename);
		orderno.setText("订   单  号：" + order.orderno);
		ordermoney.setText("订单金额：" + order.costs + "元");
		ordertime.setText("跟单时间：" + order.ordertime);
		from.setText("来        源："+(order.orderfrom==1?"手机":"电脑"));
		if(order.showshop==1)
			fromsite.setText("店铺名称："+order.shopname);
		else
			fromsite.setVisibility(View.GONE);
		if(order.couponname!=null){
			hasUsed.setVisibility(View.VISIBLE);
			hasUsed.setText("已  使  用："+order.couponname);
		}else{
			hasUsed.setVisibility(View.GONE);
		}
		if (detailResponse.mOrderProd.size() == 0) {
			ll_detail.setVisibility(View.GONE);
		} else {
			ll_detail.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on every render, so the list always reflects the latest
		// mOrderProd and imageflag.
		if (listAdapter != null) {
			listAdapter = null;
		}
		listAdapter = new MyOrderProdListAdapter(this, detailResponse.mOrderProd, detailResponse.morder.imageflag);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Joins the non-zero parts with "+" and puts cash first. E.g. jfb "5", credits "20", cashstr
	 * "1.5", cflag and hdflag off: "5集分宝", then "5集分宝+20贝壳", then "1.5元+5集分宝+20贝壳". With
	 * everything "0" and no flags the text is "无".
	 */
	private void setCashbackStr(MyOrder2 order) {
		String cashbackStr = "";
		
		if(!"0".equals(order.jfb))
			cashbackStr = order.jfb + "集分宝";
		if(!"0".equals(order.credits)){
			if("".equals(cashbackStr))
				cashbackStr += order.credits + "贝壳";
			else
				cashbackStr += "+" + order.credits + "贝壳";
		}
		if(order.cflag==2){
			if("".equals(cashbackStr))
				cashbackStr += order.cmoney+order.cunit+"券";
			else
				cashbackStr += "+" + order.cmoney+order.cunit+"券";
		}
		if(order.hdflag==1){
			if("".equals(cashbackStr))
				cashbackStr += order.hdjl+order.hdunit+"奖";
			else
				cashbackStr += "+" + order.hdjl+order.hdunit+"奖";
		}
		
        // The "" check tells whether any earlier part was added; cash is then either the whole
        // text or its prefix.
        if("".equals(cashbackStr)){
        	if("0".equals(order.cashstr)){
        		cashbackStr = "无";
        	}else {
				cashbackStr = order.cashstr + "元";
			}
        }else{
        	if(!"0".equals(order.cashstr))
				cashbackStr = order.cashstr + "元" + "+" + cashbackStr;
        }
		SpannableString sp = new SpannableString(cashbackStr);
		//根据标识符寻找奖券和集分宝等的位置用于修改显示样式
		if(order.cflag==2){
			// indexOf finds the first "券", and that one character is drawn as the coupon icon
			// aligned to the baseline; the reward marker "奖" below gets the same treatment.
			sp.setSpan(new ImageSpan(couponDrawable, ImageSpan.ALIGN_BASELINE), cashbackStr.indexOf("券"), cashbackStr.indexOf("券") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if(order.hdflag==1){
			sp.setSpan(new ImageSpan(rewardDrawable, ImageSpan.ALIGN_BASELINE), cashbackStr.indexOf("奖"), cashbackStr.indexOf("奖") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// Each returned position starts a 22dp size span over the word's length: 3 characters
		// here, 2 for "贝壳", 1 for "元".
		List<Integer> jfb_indexOflist = CommonUtil.getCharacterPosition(cashbackStr, "集分宝");
		if(jfb_indexOflist != null && jfb_indexOflist.size() > 0){
			for(int i : jfb_indexOflist){
				sp.setSpan(new AbsoluteSizeSpan(22, true), i , i + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		List<Integer> credit_indexOflist = CommonUtil.getCharacterPosition(cashbackStr, "贝壳");
		if(credit_indexOflist != null && credit_indexOflist.size() > 0){
			for(int i : credit_indexOflist){
				sp.setSpan(new AbsoluteSizeSpan(22, true), i , i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		List<Integer> rmb_indexOflist = CommonUtil.getCharacterPosition(cashbackStr, "元");
		if(rmb_indexOflist != null && rmb_indexOflist.size() > 0){
			for(int i : rmb_indexOflist){
				sp.setSpan(new AbsoluteSizeSpan(22, true), i , i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		cashback.setText(sp);
	}

	private UseBgCouponDialog bgCouponDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question:
			showRebateDetail();
			break;
		case R.id.bottomBtn:
			MyOrder2 morder = detailResponse.morder;
			// Matches the case in which fitData labeled the button as a review request;
			// RequireReviewActivity gets the same orderid extra.
			if(morder.status==2&&"0".equals(morder.fhflag)){
				Intent intent=new Intent(this, RequireReviewActivity.class);
				intent.putExtra("orderid", getIntent().getStringExtra("orderid"));
				startActivity(intent);
				break;
			}
			// The dialog is created once and reused; its success callback is set again on each
			// click and reloads this order.
			if(bgCouponDialog==null)
				bgCouponDialog = new UseBgCouponDialog(context);
			bgCouponDialog.setUseCouponSuccessInterface(new UseBgCouponDialog.UseCouponSuccessInterface() {
				@Override
				public void onRefresh(int type, MyOrder2 mOrder2) {
					getOrderDetailFromServer();
				}
			});
			bgCouponDialog.show(morder.id, 0);
			break;
		case R.id.copy:
			// Copying needs a loaded order; otherwise the toast asks the user to refresh first.
			if(detailResponse != null && detailResponse.morder != null && detailResponse.morder != null){
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(detailResponse.morder.orderno);
				T.showShort(context, "复制成功");
			}else{
				T.showShort(context, "复制失败，请先刷新！");
			}
			break;
		case R.id.topRefresh:
			// Shows the spinner and sets refresh so that a successful reply shows "刷新完成" and hides
			// the error view.
			progressbar_loading.setVisibility(View.VISIBLE);
			refresh = true;
			getOrderDetailFromServer();
			break;
		}
	}

	private MyOrderDetailResponse detailResponse;

	/**
	 * Field names must match the JSON keys for the parser to fill them; result must equal
	 * "success" for fitData to run.
	 */
	private class MyOrderDetailResponse {
		private String result;
		private List<OrderProd> mOrderProd;
		private MyOrder2 morder;
	}

	/**
	 * One product row of the order, handed as a list to MyOrderProdListAdapter.
	 */
	public class OrderProd {
		public String productname;
		public String prodpic;
		public String produrl;
		public String tbpid;
		public String pid;
		public String storeid;
		public int isbc;
		public String custominfo;
		public int tmall;
		public String iskpl;
		public String authenflag;
	}
}
