/*
 * Shows one product's detail screen. initView reads the ad id and source page from the launching
 * Intent and binds the views and the shared click listener; initData checks the network and then
 * requests the product detail from the server with Volley. A successful response fills the image,
 * name, price, rebate, coupon and order buttons, countdown and hot-sale grid, and stores the
 * product in prodObj. The click listener then reads prodObj and the coupon link held in the coupon
 * button's tag to route order, coupon, share and retry actions.
 */
package com.syvovia.myweb.activity.proddetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.adapter.ByOrCgfListViewAdapter2;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.model.ProdObj;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ShareUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.GridViewForScrollView;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.TimerTextView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 商品详情 页。
 */
public class ProdDetailActivity extends BaseActivity {

	private TextView centerRefresh;//网络出错，重新加载文字	
	private View ll_rebate,neterror,progressbar_loading,rl_list,rl_total;
	private TextView tbpname,comment,price,freepost,rebate,fan,way,toOrder,norebate,toCoupon;
	private ImageView prodImg;
	private TimerTextView time;
	private GridViewForScrollView gv_prod;
	/**
	 * Both come from Intent extras, and fromPage is sent to the server only when adid is non-null.
	 */
	private String adid,fromPage;
	private ShareUtils shareUtils;// 分享
	private RequestQueue requestQueue;
	private View share;//分享
	private SimpleDialog dialog;
	/**
	 * Set only by a successful detail response; the order and coupon click paths read it.
	 */
	private ProdObj prodObj;
	private HandlerCouponUtil handlerCouponUtil;
	private boolean flag=true ;
	
	@Override
	protected void onResume() {
		super.onResume();
		gv_prod.setFocusable(false);//不获取焦点
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only the queue this screen created for the detail request; the Taobao and JD
		// requests go through mQueue instead.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_proddetail);
		Intent intent = getIntent();
		adid = intent.getStringExtra("adid");
		fromPage = intent.getStringExtra("fromPage");
		requestQueue = Volley.newRequestQueue(context);
		
		prodImg=(ImageView) findViewById(R.id.prodImg);
		share=findViewById(R.id.share);//分享
		rl_list=findViewById(R.id.rl_list);
		progressbar_loading = findViewById(R.id.progressbar_loading);
		neterror = findViewById(R.id.neterror);
		centerRefresh = (TextView) neterror.findViewById(R.id.centerRefresh);	
		freepost=(TextView) findViewById(R.id.freepost);
		tbpname=(TextView) findViewById(R.id.tbpname);
		comment=(TextView) findViewById(R.id.comment);
		price=(TextView) findViewById(R.id.price);
		ll_rebate=findViewById(R.id.ll_rebate);
		rebate=(TextView) findViewById(R.id.rebate);
		norebate=(TextView)findViewById(R.id.norebate);
		fan=(TextView) findViewById(R.id.fan);
		way=(TextView) findViewById(R.id.way);
		time=(TimerTextView) findViewById(R.id.time);
		toOrder=(TextView) findViewById(R.id.toOrder);
		toCoupon=(TextView) findViewById(R.id.toCoupon);
		gv_prod=(GridViewForScrollView) findViewById(R.id.gv_prod);
		rl_total = findViewById(R.id.rl_total);
		
		// Gives the rebate badge an orange fill with 2dp rounded corners.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(CommonUtil.dip2px(this, 2f));
		drawable.setColor(Color.parseColor("#FF5000"));
		fan.setBackgroundDrawable(drawable);
		
		// The same dialog is reused by getUnionId for its error messages; confirming it only
		// dismisses it.
		dialog = new SimpleDialog(this, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
		setListener();
	}

	private void setListener() {
		// All four clickable views share one NoDoubleClickListener, which dispatches on the view
		// id.
		share.setOnClickListener(noDoubleClickListener);//分享
		toOrder.setOnClickListener(noDoubleClickListener);
		toCoupon.setOnClickListener(noDoubleClickListener);
		centerRefresh.setOnClickListener(noDoubleClickListener);//网络出错，重新加载
	}

	@Override
	protected void initData() {
		// When offline at start, the spinner is hidden and the error panel is shown, and its
		// centerRefresh button retries the request.
		if(!CommonUtil.isNetworkAvailable(context)){
			CommonUtil.hideView(progressbar_loading);
			neterror.setVisibility(View.VISIBLE);
			return;
		}
		getDataFromServer();
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// A new map is built on each fetch and is kept after the response, because the coupon path
		// later passes it to HandlerCouponUtil.
		requestParams = new HashMap<String, String>();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("pid", getIntent().getStringExtra("pid"));
		if(adid!=null){
			requestParams.put("adid", adid);
			requestParams.put("fromPage", fromPage);
		}
		StringRequest request = new StringRequest(CommonUtil.getGetUrl("getProdDetial.jhtml", requestParams),
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DetailResponse detailResponse = GsonTools.changeGsonToBean(response, DetailResponse.class);
				// Views are filled only when result is "success"; otherwise the server message and
				// the error panel are shown, and the spinner is hidden on both paths.
				if ("success".equals(detailResponse.result)) {//成功
					prodObj=detailResponse.prodObj;
					ImageUtil.myDefaultImageLoader(prodObj.pic,prodImg);
					int dip2px = CommonUtil.dip2px(context, 6f);
					// freepost of 1 shows an outlined badge with 6dp corners and a 1dp red stroke;
					// any other value hides it.
					if(prodObj.freepost==1){//包邮标识
						GradientDrawable drawable = new GradientDrawable();
						drawable.setCornerRadius(dip2px);
						drawable.setStroke(CommonUtil.dip2px(context, 1f), Color.parseColor("#F61B4A"));
						freepost.setBackgroundDrawable(drawable);
						freepost.setVisibility(View.VISIBLE);
					}else{
						freepost.setVisibility(View.GONE);
					}
					tbpname.setText(prodObj.tbpname);//商品名称
					if(prodObj.comment!=null&&prodObj.comment.length()>0){//一句话 描述
						comment.setText(prodObj.comment);
					}else{
						comment.setVisibility(View.GONE);
					}
					// For sprice "8.00" the text is "￥8.00"; the first span covers index 0 to 1
					// only, so just the currency sign is set to 15dp (size in dip), while the bold
					// span covers the whole string.
					String allStr = "￥"+prodObj.sprice;//￥8.00
					SpannableString ss = new SpannableString(allStr);
					ss.setSpan(new AbsoluteSizeSpan(15, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new StyleSpan(Typeface.BOLD), 0, allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					price.setText(ss);//抵用券之后的价格
					// hasfan "1" shows the cashback row; any other value hides it and shows wfan,
					// the reason there is no cashback.
					if("1".equals(prodObj.hasfan)){
						ll_rebate.setVisibility(View.VISIBLE);
						rebate.setText(prodObj.cashback);//返现金额
						norebate.setVisibility(View.GONE);
					}else{
						ll_rebate.setVisibility(View.GONE);
						norebate.setText(prodObj.wfan);//为什么不能返现
						norebate.setVisibility(View.VISIBLE);
					}
					way.setText(prodObj.way);//返现方式
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius(dip2px);
					int color = Color.parseColor("#FF5001");
					// hascoupon 0 disables the button and turns it gray, 1 shows the coupon amount
					// in orange, 2 hides it; any other value leaves the text empty. The background
					// and the couponlink tag are set in every case.
					int hascoupon = prodObj.hascoupon;
					String text = "";
					switch (hascoupon) {
					case 0:
						toCoupon.setEnabled(false);
						text="券已抢完";
						color=Color.GRAY;
						break;
					case 1:
						text="抢"+prodObj.couponmoney+"元券";
						toCoupon.setEnabled(true);
						break;
					case 2:
						toCoupon.setVisibility(View.GONE);
						break;
					}
					drawable.setColor(color);
					toCoupon.setText(text);
					toCoupon.setBackgroundDrawable(drawable);
					toCoupon.setTag(prodObj.couponlink);
					
					GradientDrawable drawable2 = new GradientDrawable();
					drawable2.setCornerRadius(dip2px);
					int color2 = Color.parseColor("#FE9402");//1.去下单  2 商品已抢完
					String text2 = "去下单";
					// hasprod 0 also hides the coupon button, even when hascoupon was 1.
					if(prodObj.hasprod==0){
						toOrder.setEnabled(false);
						toCoupon.setVisibility(View.GONE);
						color2=Color.GRAY;
						text2="商品已抢完";
					}
					drawable2.setColor(color2);
					toOrder.setBackgroundDrawable(drawable2);
					toOrder.setText(text2);

					//设置 compountDrawble
					Drawable nav_up=getResources().getDrawable(R.drawable.clock);
			    	// The clock icon is drawn as a 13dp square to the left of the countdown text,
			    	// with 4dp of padding.
			    	nav_up.setBounds(0, CommonUtil.dip2px(context, 0f),CommonUtil.dip2px(context, 13f) , 
			    			CommonUtil.dip2px(context, 13f)); //规定宽高
			    	//利用setCompoundDrawable绘制到指定位置
					time.setProdDetail(true);
					time.setCompoundDrawables(nav_up, null, null, null);
					//compoutd 与文本的间距
					time.setCompoundDrawablePadding(CommonUtil.dip2px(context, 4f));
					//设置 活动结束 时间
					if(CommonUtil.compareDate(detailResponse.sysdate, prodObj.starttime)==1){//当前时间 大于 开始时间
						if(CommonUtil.compareDate(detailResponse.sysdate, prodObj.endtime)==1){//当前时间 大于 结束时间
							color2=Color.GRAY;
							drawable2.setColor(color2);
							toOrder.setBackgroundDrawable(drawable2);
							toOrder.setText("活动已结束");	
							toCoupon.setEnabled(false);
							toCoupon.setVisibility(View.GONE);
							time.setHdEndText();
						}else{//活动进行中
							// getTime with isEnd true returns endtime minus sysdate.
							time.setTimes(null, getTime(detailResponse,true,false));	
							time.beginRun();
						} 
					}else{
						// The first call gives starttime minus sysdate; the second, with both
						// flags false, gives endtime minus starttime.
						time.setTimes(getTime(detailResponse,false,true), getTime(detailResponse,false,false));	
						time.beginRun();
					}
					List<Prod> list = detailResponse.mlist;//热销商品
					// The hot-sale grid is shown only for a non-null, non-empty list.
					if(list!=null&&list.size()>0){
						rl_list.setVisibility(View.VISIBLE);
						ByOrCgfListViewAdapter2 adapter=new ByOrCgfListViewAdapter2(context, list);
						gv_prod.setAdapter(adapter);
					}else{
						rl_list.setVisibility(View.GONE);
					}
					//分享
					if (shareUtils == null) {
						// Built only on the first successful response, so a later reload keeps the
						// first share content.
						shareUtils = new ShareUtils(context,
								prodObj.sharecontent, prodObj.sharepic,
								prodObj.shareurl, prodObj.sharetitle, null);
					}
					CommonUtil.hideView(neterror);
				}else{
					T.showShort(context,detailResponse.msg);
					neterror.setVisibility(View.VISIBLE);
				}
				CommonUtil.hideView(progressbar_loading);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "获取数据失败，请稍候再试");
				neterror.setVisibility(View.VISIBLE);
				CommonUtil.hideView(progressbar_loading);
			}
		});
		requestQueue.add(request);
	}
	
	/**
	 * Parses all three times with the pattern yyyy/MM/dd HH:mm:ss. isEnd is checked first, so
	 * isStart matters only when isEnd is false. The difference in milliseconds is then split into
	 * days, hours, minutes and seconds. Returns null when any time fails to parse.
	 */
	private long[] getTime(DetailResponse detailResponse,boolean isEnd,boolean isStart) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			ProdObj prod=detailResponse.prodObj;
			Date dateNow = df.parse(detailResponse.sysdate);
			Date d1 = df.parse(prod.starttime);
			Date d2 = df.parse(prod.endtime);
			// Integer division truncates toward zero, so a negative difference gives negative
			// parts.
			long diff = isEnd?(d2.getTime() - dateNow.getTime()):(isStart?(d1.getTime() - dateNow.getTime()):(d2.getTime() - d1.getTime()));// 这样得到的差值是毫秒级别
			// Example: 90061000 ms gives 1 day, hours 25-24=1, minutes 1501-1440-60=1, seconds
			// 90061-86400-3600-60=1.
			long days = diff / (1000 * 60 * 60 * 24);//相差天数
			long hours = (diff / (1000 * 60 * 60)) - (days * 24);//相差小时
			long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
			long seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
			return new long[] { days, hours, minutes, seconds };
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	//获取推广连接
	private void getUnionId(final ProdObj prodObj) {
		// Sends a GET to the product's clink with the uid replaced, and the response body is
		// treated as the union id.
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(prodObj.clink),
			new Response.Listener<String>() {
			@Override
			public void onResponse(String unionId) {
				// A body that fails isNumber shows the retry dialog and stops here.
				if(!CommonUtil.isNumber(unionId)){//如果不是数字，则提示异常
					dialog.setMsg("数据访问异常，请点击重试").show();
					return;
				}
				if (unionId!=null&&unionId.length()>0) {
					// The Taobao detail page opens only when tbpid passes isValidLong; otherwise
					// the contact-support dialog is shown.
					if(CommonUtil.isValidLong(prodObj.tbpid)){
						BcUtil2.showDetailOpenTaobao(context,unionId,prodObj.pid, prodObj.tbpid);//显示商品淘宝详情页
					}else{
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				}else{
					T.showShortNetError(context);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		});
		mQueue.add(request);
	}
	//点击事件 
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.share://分享
				// Sharing needs login and does nothing until a successful load has created
				// shareUtils.
				if(CommonUtil.isNoLogin(context)){
					return;
				}
				if (shareUtils != null) {
					shareUtils.toShare(rl_total);
				}
				break;
			case R.id.toOrder://去下单(活动还没有结束才能点击)
				// A zflag of "1" goes to FreeBuyDetailActivity3 before the isbc and iskpl branches
				// are checked.
				if("1".equals(prodObj.zflag)){
					Intent yuyueIntent = new Intent();
					yuyueIntent.setClass(context, FreeBuyDetailActivity3.class);
					yuyueIntent.putExtra("notFromList", "notFromList");
					yuyueIntent.putExtra("id", prodObj.id+"");
					if(CommonUtil.isNoLogin(context)){
						// When the user is not logged in, the intent is stored in
						// AppApplication.intent instead of being started.
						AppApplication.intent = yuyueIntent;
						return;
					}
					startActivity(yuyueIntent);
					return;
				}
				// Taobao path: login and network are checked first. A non-null app-wide
				// AppApplication.authenflag takes precedence over the product's authenflag, and a
				// value of "1" runs the Taobao login before getUnionId. Any other value fetches
				// the union id directly.
				if(prodObj.isbc==1){//打开淘宝
					if(CommonUtil.isNoLogin(context)){//判断是否登录
						return;
					}
					if(!CommonUtil.isNetworkAvailable(context)){
						T.showShortNetError(context);
						return;
					}
					if(AppApplication.authenflag!=null){//当前用户 淘宝是否被授权 authenflag：1被授权  0为未授权
						if("1".equals(AppApplication.authenflag)){
							new TaoBaoAuthenAndLogin((Activity)context,  new TaoBaoAuthenAndLogin.OnTBLoginListener() {
								@Override
								public void onSuccess() {
									getUnionId(prodObj);
								}
							}).showTaobaoLogin();
						}else{//AppApplication.authenflag!=1
							getUnionId(prodObj);
						}
					}else{//AppApplication.authenflag==null
						if("1".equals(prodObj.authenflag)){//当前为授权
							new TaoBaoAuthenAndLogin((Activity)context, new TaoBaoAuthenAndLogin.OnTBLoginListener() {	
								@Override
								public void onSuccess() {
									getUnionId(prodObj);										
								}
							}).showTaobaoLogin();
							return;
						}
						getUnionId(prodObj);
					}
				}else if("1".equals(prodObj.iskpl)){//打开京东
					if(CommonUtil.isNoLogin(context)){//判断是否登录
						return;
					}
					if (!CommonUtil.isNetworkAvailable(context)) {
						T.showShortNetError(context);
						return;
					}
					CommonUtil.openJdWeb(mQueue, context,prodObj.clink);
				}else{
					// Any other product opens its link, with the uid replaced, in the in-app
					// WebView.
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", CommonUtil.replaceUidInUrl(prodObj.clink));
					if(CommonUtil.isNoLogin(context)){//判断是否登录
						AppApplication.intent=intent;
						return;
					}
					startActivity(intent);
				}
				break;
			case R.id.toCoupon://去购买优惠劵
				// The tag is the couponlink stored when the detail loaded.
				String link = (String) v.getTag();
				// Links containing "cno-" are looked up through HandlerCouponUtil with the
				// extracted coupon id and the last request's parameters; other links open
				// unchanged in the WebView, with no uid replacement.
				if(link.contains("cno-")){
					if(CommonUtil.isNoLogin(context)){
						return;
					}
					if(handlerCouponUtil==null){
						// Created on first use and then reused.
						handlerCouponUtil=new HandlerCouponUtil(context);
					}
					handlerCouponUtil.getItemDetailFromServer(requestParams,getCouponid(link));
					return;
				}
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", link);
				if(CommonUtil.isNoLogin(context)){//判断是否登录
					AppApplication.intent=intent;
					return;
				}
				startActivity(intent);
				break;
			case R.id.centerRefresh://网络出错，重新加载按钮
				// The spinner is shown again; if the device is still offline it is hidden and the
				// error panel stays, otherwise a successful fetch hides the panel.
				progressbar_loading.setVisibility(View.VISIBLE);
				if(!CommonUtil.isNetworkAvailable(context)){
					CommonUtil.hideView(progressbar_loading);
					return;
				} 
				getDataFromServer();
				break;
			default:
				break;
			}
		}
	};	
	//获取 券号
	private String getCouponid(String str){
		// Takes the text between the last "cno-" and the last "/", so "…/cno-8866/" gives "8866".
		// Without a "/" after its last "cno-", the id runs to the end of the link.
		int start = str.lastIndexOf("cno-")+4;
		// Only called for links containing "cno-", so start is at least 4.
		int end = str.lastIndexOf("/");
		if (end < start) end = str.length();
		return str.substring(start, end);
	}

    // 分享
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards the result to the UMeng SSO handler registered for this requestCode, but
            // only after a successful load has created shareUtils.
            if(shareUtils!=null&&shareUtils.getMController()!=null){
	            /**
	             * 使用SSO授权必须添加如下代码
	             */
	            UMSsoHandler ssoHandler = shareUtils.getMController().getConfig().getSsoHandler(requestCode) ;
	            if(ssoHandler != null){
	               ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	            }
            }
    }
	
	/**
	 * Gson fills these fields from the JSON keys of the same names; sysdate is the server's
	 * current time in the same format as the product's start and end times.
	 */
	private class DetailResponse {
		private String msg;
		private String result;
		private String sysdate;
		private ProdObj prodObj;
		private List<Prod> mlist;
	}

}
