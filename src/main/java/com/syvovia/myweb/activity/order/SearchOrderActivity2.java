/*
 * Lets the user look up one of their orders by order number and shows it as a single card.
 * initView binds the views and creates the coupon dialog, and initData then wires the listeners.
 * The search button validates the input, shows the spinner and calls searchOrder, which sends a
 * Volley GET. When exactly one order comes back, it is stored in the shared order field and drawn
 * by fitData. The card click, the coupon button and the dialog callback all read or replace that
 * field, and they do nothing while it is still null.
 */
package com.syvovia.myweb.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.fragment.OrderFragment;
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.UseBgCouponDialog;

import java.util.HashMap;

public class SearchOrderActivity2 extends BaseActivity {
	
	private EditText editText;//输入框
	private TextView searchBtn;//搜索按钮.
	private ProgressBar progressbar_loading;//加载动画
	
	/**
	 * Stays null until a search returns exactly one order; the click listeners return early while
	 * it is null.
	 */
	private MyOrder2 order ;//搜索到的订单数据
	private View fl_total ;//显示order的容器
	
	private ImageView img ;//商店图片
	private TextView storename ;//商店名
	private TextView orderno ;//订单号
	private TextView status ;//状态
	private TextView ordertime ;//下单时间
	private TextView suretime ;//确认时间
	private TextView cashstr ;//返利
	private TextView issuper ;
	private View morepic ;//是否有多张图片
	private UseBgCouponDialog bgCouponDialog;//使用比购券弹窗.
	private TextView usecoupon ;//使用比购券
	private Drawable rewardDrawable;//积奖的图片.
	private Drawable couponDrawable;//券的图片.
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myaccount_myorder_search2);
		
		editText = (EditText) findViewById(R.id.search);
		editText.setHint("输入订单号查找");
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		
		storename  = (TextView) findViewById(R.id.storename);
		status  = (TextView) findViewById(R.id.status);
		searchBtn = (TextView) findViewById(R.id.searchBtn);
		 fl_total =  findViewById(R.id.fl_total);
		 
		 // Created here so that initData can attach its success callback to it.
		 bgCouponDialog = new UseBgCouponDialog(context);
		 
		orderno =   (TextView) findViewById(R.id.orderno);
		cashstr =   (TextView) findViewById(R.id.cashstr);
		ordertime =  (TextView) findViewById(R.id.ordertime);
		suretime =  (TextView) findViewById(R.id.suretime);
		usecoupon =   (TextView) findViewById(R.id.usecoupon);
		img =   (ImageView) findViewById(R.id.img);
		issuper =  (TextView) findViewById(R.id.issuper);
		morepic = findViewById(R.id.morepic);
		
		  // An ImageSpan draws its drawable at the drawable's bounds, so each icon is given a 10dp
		  // square.
		  rewardDrawable = getResources().getDrawable(R.drawable.jiang);
		  rewardDrawable.setBounds(0, 
					0, 
					CommonUtil.dip2px(this, 10), 
					CommonUtil.dip2px(this, 10));
		  
		  couponDrawable = getResources().getDrawable(R.drawable.quan);
		  couponDrawable.setBounds(0, 
					0, 
					CommonUtil.dip2px(this, 10), 
					CommonUtil.dip2px(this, 10));
	}

	@Override
	protected void initData() {
		
		// setCompoundDrawables uses the bounds as given, so the search icon is drawn 18dp square
		// at the left of the input.
		Drawable b =  getResources().getDrawable(R.drawable.store_search);
		b.setBounds(0, 
				CommonUtil.dip2px(context, 0), 
				CommonUtil.dip2px(context,18), 
				CommonUtil.dip2px(context, 18));//设置图片大小
		editText.setCompoundDrawables(b, null, null, null);
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//搜索订单
				// Input is trimmed, so blank input only shows a toast and sends no request.
				String orderno = editText.getText().toString().trim();
				if(orderno.length()==0){
					T.showShort(context, "请输入订单号");
				}else{
					// Every exit path of searchOrder hides the spinner again.
					progressbar_loading.setVisibility(View.VISIBLE);//显示进度加载框.
					searchOrder(orderno);//开始查找.
				}
				
			}
		});
		
		fl_total.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//点击头部查看订单详情.
				if(order==null)return;
				Intent intent = new Intent(context, MyOrderDetailActivity2.class);
				intent.putExtra("orderid", order.id);
				startActivity(intent);
			}
		});
		
		usecoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(order==null){
					return; 
				}
				// cflag 1 opens the coupon dialog for this order with position 0. Otherwise only
				// fhflag "0" opens the review screen, and any other value does nothing.
				if(order.cflag==1){//能兑换比购券
					bgCouponDialog.show(order.id, 0);//弹出兑换比购券界面
				}else{//申请复查
					if("0".equals(order.fhflag)){
						Intent intent = new Intent(context, RequireReviewActivity.class);
						intent.putExtra("orderid", order.id);
						startActivity(intent);
					}
					
				}
			}
		});
		
		// 设置 申请用券回调.
		bgCouponDialog.setUseCouponSuccessInterface(new UseBgCouponDialog.UseCouponSuccessInterface() {
			@Override
			public void onRefresh(int position ,MyOrder2 order) {
				// The dialog passes back an order, and redrawing from it updates the rebate text
				// and the button state.
				SearchOrderActivity2.this.order = order;
				
				fitData();//刷新界面
			}
		});
		
		
	}

	/**
	 * 搜索订单
	 */
	private void searchOrder(String ordernum){
		// With no network, a toast is shown, the spinner is hidden and no request is sent.
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(this);
			CommonUtil.hideView(progressbar_loading);
			return;
		}
		
		// The query carries the user id, a code derived from AppApplication.safe, the order number
		// and a step size of 10, all encoded into the GET URL.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", AppApplication.uid);
		map.put("code", CommonUtil.getCode(AppApplication.safe));
		map.put("ordernum", ordernum);
		map.put("stepSize", 10);
		StringRequest req = new StringRequest(CommonUtil.getGetUrl("listUserOrderNew.do", map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the parse gives null or no result, nothing is shown, but the spinner
						// is still hidden at the end.
						OrderFragment.OrderListResponse orderResponse = GsonTools.changeGsonToBean(response, OrderFragment.OrderListResponse.class);

						if (orderResponse != null && orderResponse.result != null) {
							String r = orderResponse.result;
							if ("success".equals(r)) {
								// Only a total of exactly 1 counts as found; 0 or several matches
								// hide the card.
								if (orderResponse.totalSize==1) {
									order = orderResponse.orderList.get(0);
									
									fitData();//装填数据
									fl_total.setVisibility(View.VISIBLE);//显示头部.
									
								} else {
									T.showShort(context, "没有该订单~");
									fl_total.setVisibility(View.GONE);
								}
							}else{
								// A non-success result string is shown to the user as is.
								T.showShort(context, r);
								fl_total.setVisibility(View.GONE);
							}
						}
						CommonUtil.hideView(progressbar_loading);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error, the card's visibility is left unchanged.
						T.showShort(context, "请稍后再试!");
						CommonUtil.hideView(progressbar_loading);
					}
				});
		mQueue.add(req);
	}
	
	
	/**
	 * 装填order数据
	 */
	private void fitData(){
		// imageflag 0 shows the default image. Any other value loads the URL with the default as
		// fallback, and 2 also shows the more-pictures mark.
		if (order.imageflag!=0) {
			ImageUtil.myImageLoader(order.imageurl, img, R.drawable.order_default, R.drawable.order_default);
		} else {
			img.setImageResource(R.drawable.order_default);
		}
		
		// A nonzero showshop appends the shop name in brackets.
		storename.setText(order.showshop==0?order.storename:order.storename + "(" + order.shopname + ")");
		morepic.setVisibility(order.imageflag==2?View.VISIBLE:View.GONE);

		// The rebate text joins each part that is not "0" with "+". Example: jfb "5", credits "0",
		// cflag 2 with cmoney "3" and cunit "元", and cashstr "1.5" give "1.5元+5集分宝+3元券".
		String bgprofitstr = "";
		if(!"0".equals(order.jfb)){
			bgprofitstr += order.jfb + "集分宝";
		}
		if(!"0".equals(order.credits)){
			if("".equals(bgprofitstr)){
				bgprofitstr += order.credits + "贝壳";
			}else{
				bgprofitstr += "+" + order.credits + "贝壳";
			}
		}
		if(order.cflag==2){
			if("".equals(bgprofitstr)){
				bgprofitstr += order.cmoney +order.cunit+"券" ;
			}else{
				bgprofitstr += "+" + order.cmoney + order.cunit+"券" ;
			}
		}
		if(order.hdflag==1){
			if("".equals(bgprofitstr)){
				bgprofitstr += order.hdjl+order.hdunit+"奖";
			}else{
				bgprofitstr += "+" + order.hdjl + order.hdunit+"奖" ;
			}
		}
		// With no other parts, cashstr "0" gives "无", and any other cashstr gives just that amount
		// plus "元".
		if("".equals(bgprofitstr)){
			if("0".equals(order.cashstr)){
				bgprofitstr = "无";
			} else{
				bgprofitstr =order.cashstr+"元";
			}
		} else{
			if(!"0".equals(order.cashstr)){
				bgprofitstr = order.cashstr+"元+"+bgprofitstr;
			}
		}
		 Drawable rewardDrawable = getResources().getDrawable(R.drawable.jiang);
		  rewardDrawable.setBounds(0, 
					0, 
					CommonUtil.dip2px(this, 10), 
					CommonUtil.dip2px(this, 10));
		  
		  Drawable couponDrawable = getResources().getDrawable(R.drawable.quan);
		  couponDrawable.setBounds(0, 
					0, 
					CommonUtil.dip2px(this, 10), 
					CommonUtil.dip2px(this, 10));

		  // The icon replaces the first "券" or "奖" in the text. That character is always present
		  // here, because the same cflag and hdflag tests above appended it.
		  String str = "返利：" + bgprofitstr;
		  SpannableString spannableStr = new SpannableString(str); 
		  if(order.cflag==2){
			  ImageSpan span = new ImageSpan(couponDrawable,  ImageSpan.ALIGN_BASELINE);
			  spannableStr.setSpan(span, str.indexOf("券"), str.indexOf("券")+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		  }
		  if(order.hdflag==1){
			  ImageSpan span = new ImageSpan(rewardDrawable,  ImageSpan.ALIGN_BASELINE);
			  spannableStr.setSpan(span, str.indexOf("奖"), str.indexOf("奖")+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		  }
		  
		  cashstr.setText(spannableStr);
		
		orderno.setText("订单号："+order.orderno);

		issuper.setVisibility(order.issuper==1?View.VISIBLE:View.GONE);
		
		//下单时间
		ordertime.setText(order.ordertime);
		
		// One background is built per redraw, and the switches below choose its stroke colour.
		// With cflag 0 it gets no stroke.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(CommonUtil.dip2px(this, 4));
		//cflag = 0 ,表示不能用券  cflag =1,表示能用比购券  cflag=2,表示已使用比购券
		switch (order.cflag) {
		case 0://不能用券,隐藏.
			usecoupon.setVisibility(View.GONE);
			break;
		case 1://能使用比购券
			usecoupon.setVisibility(View.VISIBLE);
			gradientDrawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#ff4d00"));
			usecoupon.setEnabled(true);
			usecoupon.setText("使用比购券");
			usecoupon.setTextColor(Color.parseColor("#ff4d00"));
			break;
		case 2://已使用比购券
			usecoupon.setVisibility(View.VISIBLE);
			gradientDrawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#cccccc"));
			usecoupon.setEnabled(false);
			usecoupon.setText("已用比购券");
			usecoupon.setTextColor(Color.parseColor("#cccccc"));
			break;
		}
		
		
		// The status switch runs after the coupon switch, so for a cancelled order the review
		// state overrides the coupon button. Status values other than 0, 1 and 2 leave both texts
		// as they were.
		switch (order.status) {
			case 0:
				suretime.setText("预计审核：" + order.willapprovedtime);
				status.setText("待审核");
				break;
			case 1:  //0 待审核 1已确认 2已取消
				suretime.setText("确认日期：" + order.suretime);
				status.setText("已确认");
				break;
			case 2:
				suretime.setText("取消日期：" + order.suretime);
				status.setText("已取消");
				// An empty fhflag hides the button.
				if("".equals(order.fhflag)){//不显示,三种状态
					usecoupon.setVisibility(View.GONE);
				}else{//fhflag！=""
					usecoupon.setVisibility(View.VISIBLE);
					// This is the only enabled state here, and it matches the click handler, which
					// opens the review screen only for fhflag "0".
					if("0".equals(order.fhflag)){//能申请复查
						gradientDrawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#ff4d00"));
						usecoupon.setTextColor(Color.parseColor("#ff4d00"));
						usecoupon.setEnabled(true);
						usecoupon.setText("申请复查");
					}else{//1,2,3三种情况
					
						// Any fhflag other than 0 to 3 gets the grey, disabled look but keeps the
						// text set by the coupon switch.
						if ("1".equals(order.fhflag)) {//正在复查  灰色
							usecoupon.setText("正在复查");
						}else if ("2".equals(order.fhflag)) {//复查通过 灰色
							usecoupon.setText("复查通过");
						}else if ("3".equals(order.fhflag)) {//复查否决 灰色
							usecoupon.setText("复查否决");
						}
						gradientDrawable.setStroke(CommonUtil.dip2px(this, 1), Color.parseColor("#cccccc"));
						usecoupon.setTextColor(Color.parseColor("#cccccc"));
						usecoupon.setEnabled(false);
					}
				}
				break;
		}
		
		// The background is applied last, so the stroke chosen by either switch takes effect.
		usecoupon.setBackgroundDrawable(gradientDrawable);
		
	}
	
}
