/*
 * Builds the personal-center screen: it wires twelve item rows, fills them from a user-settings
 * request and sends taps to account, order, coupon, message and web pages. onCreateView creates a
 * Volley queue, wires the views in initView and fetches data. onResume (through AppApplication
 * flags) and pull-to-refresh fetch the data again, and the parsed UserInfo is stored in
 * AppApplication. Rows 0–2 carry action buttons whose ids 0–2 become actions 1–3: a tap passes the
 * binding check, shows a progress dialog, queries the matching endpoint and then opens the
 * withdraw page, a message dialog or the binding page. Rows 3–11 use their array index as view id,
 * and onClick and onActivityResult switch on it.
 */
package com.syvovia.myweb.storm.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MoreActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.coupon.GetCouponListActivity2;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;
import com.syvovia.myweb.activity.hb.MyHbListActivity;
import com.syvovia.myweb.activity.myaccount.DrawCashBeikeJfbActivity;
import com.syvovia.myweb.activity.myaccount.MyAccountActivity;
import com.syvovia.myweb.activity.myaccount.MyCashcardListActivity;
import com.syvovia.myweb.activity.myaccount.ToBindAccountActivity;
import com.syvovia.myweb.activity.order.MyOrderListActivity2;
import com.syvovia.myweb.storm.model.MyAccountListResponse;
import com.syvovia.myweb.storm.model.MyBkResponse;
import com.syvovia.myweb.storm.model.UserInfo;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.PullToRefreshView;
import com.syvovia.myweb.storm.view.PullToRefreshView.OnHeaderRefreshListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.storm.view.SimpleDialog.OnConfirmListener;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class MyFragment extends BackHandledFragment implements OnClickListener, OnHeaderRefreshListener {
	/**
	 * Root view inflated in onCreateView; every view lookup in this class goes through it.
	 */
	private View myView;
	/**
	 * Created in each onCreateView and stopped in onDestroyView; both fetch methods queue their
	 * requests here.
	 */
	private RequestQueue mQueue;
	private ImageView headImg;
	private TextView accountName;
	private TextView accountId;
	private PullToRefreshView refresh_view;
	/**
	 * Row views in index order, so itemViews.get(i) is the row for position i of the three arrays
	 * below.
	 */
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * The three arrays are parallel: index i gives one row's icon, title and include id, and i
	 * also becomes a view id, so reordering them changes onClick routing and the fixed indexes 0–7
	 * used in the response handler.
	 */
	private int[] iconResids = { R.drawable.my_cashback, R.drawable.my_jifenbao, R.drawable.my_shell, R.drawable.my_order, R.drawable.my_coupon, R.drawable.my_hongbao, R.drawable.my_mission, R.drawable.my_message, R.drawable.my_invite, R.drawable.my_getcoupon, R.drawable.my_contact_service, R.drawable.my_more };
	private int[] itemTitleResids = { R.string.my_cash, R.string.my_jifenbao, R.string.my_shell, R.string.my_order, R.string.my_coupon, R.string.my_hongbao, R.string.my_mission_rebate, R.string.my_message, R.string.my_invite_reward, R.string.my_getcoupon, R.string.my_contact_service, R.string.my_more };
	private int[] includeLayoutResids = { R.id.my_cash, R.id.my_jifenbao, R.id.my_shell, R.id.my_order, R.id.my_coupon, R.id.my_hongbao, R.id.my_mission_rebate, R.id.my_message, R.id.my_invite_reward, R.id.my_getcoupon, R.id.my_contact_service, R.id.my_more };
	/**
	 * Query map shared by both requests; each request clears and refills it before building its
	 * URL.
	 */
	private HashMap<String, Object> requestParams = new HashMap<>();
	private View ll_vip;
	private ImageView vip_img;
	private TextView vip_text;
	private View my_introduce;
	private AlertDialog introduceDialog;
	private LinearLayout linearLayout;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	/**
	 * True only while a pull-to-refresh fetch is pending, so the header is completed once, on
	 * either response or error.
	 */
	private boolean isReresh;
	private SimpleDialog simpleDialog;
	private View setting;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.my, null);
		mQueue = Volley.newRequestQueue(context);
		initView();
		// Runs on every view creation, whether or not the login checks in onResume pass.
		getDataFromServer();
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen resets the scroll position to the top.
		scrollView.scrollTo(0, 0);
		if(AppApplication.isLogin){
			// Each flag is cleared before refetching so a later resume does not repeat the fetch;
			// if both are set, two requests are queued.
			if(AppApplication.reload){//重新刷新数据
				AppApplication.reload = false;
				getDataFromServer();
			}
			if(AppApplication.clickMyItem){
				AppApplication.clickMyItem = false;
				getDataFromServer();
			}
		}
		
	}
	
	private void initView() {
		setting = myView.findViewById(R.id.setting);
		scrollView = (ScrollView) myView.findViewById(R.id.scrollView);
		setting.setOnClickListener(this);
		headImg = (ImageView) myView.findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		accountName = (TextView) myView.findViewById(R.id.accountName);
		accountId = (TextView) myView.findViewById(R.id.accountId);
		accountId.setOnClickListener(this);
		initIntroduceDialog();
		
		for(int i = 0; i < itemTitleResids.length; i++){
			View itemView;
			itemView = myView.findViewById(includeLayoutResids[i]);
			itemViews.add(itemView);
			((TextView)itemView.findViewById(R.id.item_title)).setText(itemTitleResids[i]);
			((ImageView)itemView.findViewById(R.id.item_icon)).setImageResource(iconResids[i]);
			// Rows 0–2 hide the arrow and show a labelled action button; row 2 also hides its
			// divider, closing that group.
			if(i < 3){
				if(i == 0){
					((TextView)itemView.findViewById(R.id.drawcashButton)).setText("提现");
				}
				if(i == 1){
					((TextView)itemView.findViewById(R.id.drawcashButton)).setText("提取");
				}
				if(i == 2){
					itemView.findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
					((TextView)itemView.findViewById(R.id.drawcashButton)).setText("兑现");
				}
				itemView.findViewById(R.id.item_ll_arrow).setVisibility(View.GONE);
				itemView.findViewById(R.id.item_ll_drawcash).setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.item_ll_drawcash).setVisibility(View.VISIBLE);
				// NoDoubleClickListener filters repeated taps; its handler reads the id assigned
				// on the next line.
				itemView.findViewById(R.id.drawcashButton).setOnClickListener(noDoubleClickListener);
				// The button's id becomes i (0, 1 or 2), so a later lookup of R.id.drawcashButton
				// on this row no longer finds it.
				itemView.findViewById(R.id.drawcashButton).setId(i);
			}else {
				// Rows 3–11 are clickable as a whole and get id i, matching cases 3–11 in onClick.
				itemView.setOnClickListener(this);
				itemView.findViewById(R.id.item_ll_arrow).setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.item_ll_drawcash).setVisibility(View.GONE);
				itemView.setId(i);
			}
			// The last row hides its divider.
			if(i == itemTitleResids.length - 1){
				itemView.findViewById(R.id.item_line).setVisibility(View.INVISIBLE);
			}
		}
		
		my_introduce = myView.findViewById(R.id.my_introduce);
		my_introduce.setOnClickListener(this);
		
		refresh_view = (PullToRefreshView) myView.findViewById(R.id.refresh_view);
		// Only the pull-down header refresh is used on this screen.
		refresh_view.setmCanRefreshFoot(false);//禁用上拉加载
		refresh_view.setOnHeaderRefreshListener(this);
		
		//等级（VIP）
		ll_vip = myView.findViewById(R.id.ll_vip);
		//设置白色圆角背景
		int fillColor = Color.parseColor("#ffffff");
		// White rounded pill behind the level badge, with a 25dp corner radius converted to
		// pixels.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);//白色
		gd.setCornerRadius(CommonUtil.dip2px(context, 25));
		ll_vip.setBackgroundDrawable(gd);
		ll_vip.setOnClickListener(this);
		vip_img = (ImageView) myView.findViewById(R.id.vip_img);
		vip_text = (TextView) myView.findViewById(R.id.vip_text);
	}

	/**
	 * Builds the introduction dialog's content but does not attach it; onClick sets it as the
	 * content view after show() and sizes the window.
	 */
	private void initIntroduceDialog() {
		
		introduceDialog = new AlertDialog.Builder(context).create();
		introduceDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Restores full activity opacity after the 0.5 dimming applied when the dialog was
				// shown, however it is dismissed.
				ScreenUtils.setBackgroundAlpha(getActivity(), 1);					
			}
		});
		linearLayout = new LinearLayout(context);
    	LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	linearLayout.setLayoutParams(param);
    	int padding  = CommonUtil.dip2px(context, 10);
    	linearLayout.setPadding(padding, padding, padding, padding);
    	//设置白色背景和描边
		int fillColor = Color.parseColor("#ffffff");
		int strokeColor = Color.parseColor("#F05922");
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setStroke(CommonUtil.dip2px(context, 1.5f), strokeColor);
		linearLayout.setBackgroundDrawable(gd);
    	
		TextView introduceTextView = new TextView(context);
		introduceTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		introduceTextView.setText(getResources().getString(R.string.my_introduce_detail));
		introduceTextView.setTextColor(getResources().getColor(R.color.black));
		introduceTextView.setTextSize(14);
		
		TextView button = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(CommonUtil.dip2px(context, 2), CommonUtil.dip2px(context, 25),
				CommonUtil.dip2px(context, 2), CommonUtil.dip2px(context, 2));
		button.setLayoutParams(lp);
		button.setText("知道了");
		button.setTextColor(getResources().getColor(R.color.white));
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, CommonUtil.dip2px(context, 10), 0, CommonUtil.dip2px(context, 10));
		button.setTextSize(16);
		button.setBackgroundColor(getResources().getColor(R.color.my_dialog_confirm_bg));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				introduceDialog.dismiss();
			}
		});
		// Explicit indexes keep the text above the button.
		linearLayout.addView(introduceTextView, 0);
		linearLayout.addView(button, 1);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// Clearing matters because getDrawFromServer fills the same map with its own request.
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));

		String url = CommonUtil.getGetUrl("pcUserSetting.do", requestParams);
		final StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(isReresh){
							isReresh = false;
							refresh_view.onHeaderRefreshComplete();
						}
						// The updates below read fields straight from the parsed bean.
						UserInfo userInfo = GsonTools.changeGsonToBean(response, UserInfo.class);
						
						// Badge URL is the fixed prefix plus levelpic plus ".png", e.g. levelpic
						// "v2" gives prefix + "v2.png".
						ImageUtil.myDefaultImageLoader(ConstanValue.MY_VIP_IMG_URL + userInfo.levelpic+".png", vip_img);
						//设置监听，当图片加载完成时显示vip图片，以免图片未加载出来时显示一个圆形的背景
						ImageLoader.getInstance().setDefaultLoadingListener(new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								ll_vip.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								ll_vip.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						vip_text.setText(userInfo.levelname);
						accountName.setText(userInfo.username);
						// Rows 4, 5 and 7 show a count only when it is above zero, else blank;
						// e.g. noreadmsg 3 shows "3条", which onClick case 7 parses back to 3.
						accountId.setText("用户ID:" + userInfo.id);
						((TextView)itemViews.get(0).findViewById(R.id.item_cash_sum)).setText(userInfo.cashback+"元");
						((TextView)itemViews.get(1).findViewById(R.id.item_cash_sum)).setText(userInfo.jfb+"个");
						((TextView)itemViews.get(2).findViewById(R.id.item_cash_sum)).setText(userInfo.credits+"个");
						
						((TextView)itemViews.get(4).findViewById(R.id.item_text)).setText(userInfo.ccount>0?userInfo.ccount+"张":"");
						((TextView)itemViews.get(5).findViewById(R.id.item_text)).setText(userInfo.hbcount>0?userInfo.hbcount+"个":"");
						((TextView)itemViews.get(7).findViewById(R.id.item_text)).setText(userInfo.noreadmsg>0?userInfo.noreadmsg+"条":"");
						// The same default image is used while loading and on failure.
						ImageUtil.myImageLoader(userInfo.headimage, headImg, R.drawable.user_headimg_default,R.drawable.user_headimg_default);
						// Finds the mission row by the id 6 assigned in initView and hides it when
						// kkkk is 0.
						myView.findViewById(6).setVisibility(userInfo.kkkk == 0 ? View.GONE:View.VISIBLE);
						
						// The setting/head tap and checkMflagAndRflag read this; before the first
						// successful fetch they see null.
						AppApplication.userInfo = userInfo;
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the shown data stays as it was; only the refresh header is
						// reset.
						if(isReresh){
							isReresh = false;
							refresh_view.onHeaderRefreshComplete();
						}
					}
				});
		mQueue.add(stringRequest);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		// Cases mix resource ids with the row indexes set in initView; taps on the row 0–2 buttons
		// go to noDoubleClickListener, not here.
		switch (id) {
		case R.id.setting:
		case R.id.headImg:
			// userInfo stays null until a fetch succeeds, so the account page is not opened before
			// then.
			if(AppApplication.userInfo == null){
				T.showShort(context, "网络延迟,请刷新后再试!");
			}else {
				intent.setClass(context, MyAccountActivity.class);
				// Request 52 comes back with a new head image path, handled in onActivityResult.
				startActivityForResult(intent, 52);
			}
			break;
		case R.id.ll_vip:
		case R.id.accountId:
			Intent it_vip = new Intent(context,WebViewActivity.class);
			it_vip.putExtra("url", ConstanValue.MYLEVEL_URL);
			startActivity(it_vip);
			break;
		case 3:
			// Rows 3–5 check connectivity before opening native lists; rows 8, 9 and 11 open
			// without this check.
			if(CommonUtil.isNetworkAvailable(context) == 0){
				T.showShortNetError(context);
			}else {
				Intent intent3 = new Intent(context, MyOrderListActivity2.class);
				startActivity(intent3);
			}
			break;
		case 4:
			if(CommonUtil.isNetworkAvailable(context) == 0){
				T.showShortNetError(context);
			}else {
				context.startActivity(new Intent(context, MyCouponActivity2.class));
			}
			break;
		case 5:
			if(CommonUtil.isNetworkAvailable(context) == 0){
				T.showShortNetError(context);
			}else {
				context.startActivity(new Intent(context, MyHbListActivity.class));
			}
			break;
		case 6:
			toWebView("http://m.portal.example/mweb/html/task.html");
			break;
		case 7:
			// The unread count is read back from the row label: "5条" → text before "条" → 5; an
			// empty label passes null, so no msgNum extra is added.
			String msgStr = ((TextView)v.findViewById(R.id.item_text)).getText().toString();
			toWebViewForResult("http://m.portal.example/mweb/html/space/information.html",54,"msgNum", msgStr
					.equals("")?null:Integer.parseInt(msgStr.substring(0, msgStr.indexOf("条"))));
			break;
		case 8:
			context.startActivity(new Intent(context, InviteFriendsActivity.class));
			break;
		case 9:
			context.startActivity(new Intent(context, GetCouponListActivity2.class));
			break;
		case 10:
			toWebView("http://m.portal.example/mweb/html/space/lianxikefu0813.html");
			break;
		case 11:
			intent.setClass(context, MoreActivity.class);
			startActivityForResult(intent, 53);
			break;
			
		case R.id.my_introduce:
			// An AlertDialog from create() installs its own layout when first shown, so the custom
			// content is set after show().
			introduceDialog.show();
			introduceDialog.setContentView(linearLayout);
			introduceDialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params  = introduceDialog.getWindow().getAttributes();
			// Width is two thirds of the screen, e.g. 1080px → 720px; the height wraps the
			// content.
			params.width = ScreenUtils.getScreenWidth(context)*2/3;
			params.height = LayoutParams.WRAP_CONTENT;
			introduceDialog.getWindow().setAttributes(params);
			ScreenUtils.setBackgroundAlpha(getActivity(),0.5f);
			break;

		default:
			break;
		}
	}
	/**
	 * 去提现页面
	 * @param action
	 * 1 现金提现
	 * 2 积分宝提取
	 * 3 贝壳兑现
	 * @param accountListResponse
	 * @param bkResponse
	 */
	private void toDrawActivity(int action,
			MyAccountListResponse accountListResponse,MyBkResponse bkResponse) {
		Intent intent = new Intent(context, DrawCashBeikeJfbActivity.class);
		intent.putExtra("action", action);
		// Actions 1 and 2 read accountListResponse and any other action reads bkResponse, so the
		// matching argument must be non-null; drawnum is cashback, jfb or maxbeike as a string.
		if ((action == 1) || (action == 2)) {
			intent.putExtra("accountListResponse", accountListResponse);
			intent.putExtra("drawnum",
					(action == 1) ? accountListResponse.cashback + ""
							: accountListResponse.jfb + "");
		} else {
			intent.putExtra("bkResponse", bkResponse);
			intent.putExtra("drawnum", bkResponse.maxbeike + "");
		}
		startActivity(intent);
	}
	
	/**
	 * @return true 表示未绑定手机号/实名或未绑定银行卡，已跳转到对应页面
	 */
	private boolean checkMflagAndRflag() {
		// With no userInfo yet the check passes, so the withdraw request goes ahead.
		if (AppApplication.userInfo != null) {
			if (AppApplication.userInfo.mobile == null || AppApplication.userInfo.mobile.length() == 0
					|| AppApplication.userInfo.realname == null || AppApplication.userInfo.realname.length() == 0) {
				startActivity(new Intent(context, ToBindAccountActivity.class));
				return true;
			} else if (AppApplication.userInfo.hasbank == 0) {
				startActivity(new Intent(context, MyCashcardListActivity.class));
				return true;
			}
		}
		return false;
	}
	
	private void toWebView(String url) {
		if(CommonUtil.isNetworkAvailable(context) == 0){
			T.showShortNetError(context);
		}else {
			Intent intent = new Intent(context,WebViewActivity.class);
			// A URL with "#" gets "?opsys=apk" inserted before the fragment, e.g. "a.html#x" →
			// "a.html?opsys=apk#x"; otherwise the query adds a fixed channel value and the app
			// version code.
			intent.putExtra("url", url.contains("#")?url.replace("#", "?opsys=apk#"):url+
					"?opsys=apk&channel="+"tencentstore"+"&vcode="+CommonUtil.getVersionCode(context));
			context.startActivity(intent);
		}
	}
	private void toWebViewForResult(String url,int requestCode,String extraName,Object extraData){
		if(CommonUtil.isNetworkAvailable(context) == 0){
			T.showShortNetError(context);
		}else {
			Intent intent = new Intent(context,WebViewActivity.class);
			
			// Only String, Integer, Double, Float and Boolean values are added as the extra; null
			// or any other type adds nothing.
			if(extraData != null){
				if(extraData instanceof String) intent.putExtra(extraName, (String)extraData);
				if(extraData instanceof Integer) intent.putExtra(extraName, (Integer)extraData);
				if(extraData instanceof Double) intent.putExtra(extraName, (Double)extraData);
				if(extraData instanceof Float) intent.putExtra(extraName, (Float)extraData);
				if(extraData instanceof Boolean) intent.putExtra(extraName, (Boolean)extraData);
			}
			// Same "#" rule as toWebView, but without channel and version code.
			intent.putExtra("url", url.contains("#")?url.replace("#", "?opsys=apk#"):url+"?opsys=apk");
			// Started through the host activity, so the result for this request code is delivered
			// to the activity's onActivityResult.
			getActivity().startActivityForResult(intent, requestCode);
		}
	
	}
	
	@Override
	public boolean onBackPressed() {
		// Does not consume back presses, so the back press is left to the host.
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 52://跳转到我的账户修改了头像
			if(data != null){
				String headImgFilePath = data.getStringExtra("headImgFilePath");
				// A non-empty path is decoded and shown at once, without waiting for a refetch.
				if(!"".equals(headImgFilePath)){
					Bitmap bitmap = BitmapFactory.decodeFile(headImgFilePath);
					headImg.setImageBitmap(bitmap);
				}
			}
			break;
		case 54://从消息页面返回，更新未读消息数
			if(data != null){
				// Writes the count back in the same "N条" form case 7 parses, or blank for 0; the
				// row is found by its id 7.
				int finalMsgNum = data.getIntExtra("finalMsgNum", 0);
				((TextView)myView.findViewById(7).findViewById(R.id.item_text)).setText(finalMsgNum == 0 ? "" : finalMsgNum+"条");
			}
			break;
		case 53:
			//更多页面返回99时，切换到主界面的第一个页面
			if(resultCode == 99){
				// The cast needs the host to be Main; when More returns 99, clicking the first
				// radio button switches to the first tab.
				RadioButton radioButton1 = (RadioButton) ((Main)getActivity()).getRadioGroup().getChildAt(0);
				radioButton1.performClick();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * action picks the endpoint: 1 initApplyCash.do, 2 initApplyJfb.do, anything else
	 * initBeikeApply.do; the caller's progress dialog is hidden on every outcome.
	 */
	private void getDrawFromServer(final int action){
		if(CommonUtil.isNetworkAvailable(context) == 0){
			hideProgressDialog();
			T.showShortNetError(context);
		}else {
			requestParams.clear();
			requestParams.put("uid", AppApplication.uid);
			requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
			StringRequest stringRequest = new StringRequest(
					CommonUtil.getGetUrl((action == 1) ? "initApplyCash.do" : (action == 2) ? "initApplyJfb.do" : "initBeikeApply.do" , requestParams),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgressDialog();
						// Action 3 judges success by result; the other actions judge it by msg.
						if(action == 3){
							MyBkResponse bkResponse = GsonTools.changeGsonToBean(response, MyBkResponse.class);
							if("success".equals(bkResponse.result)){
								toDrawActivity(action, null,bkResponse);
							}else {
								handlerBtnflag(bkResponse.btnflag,bkResponse.data, bkResponse.btntxt);
							}
						}else {
							// Removes the exact text "result":"fail", from the JSON before
							// parsing, so that pair never reaches MyAccountListResponse; success
							// is then judged by msg.
							MyAccountListResponse accountListResponse = GsonTools.changeGsonToBean(response.replace("\"result\":\"fail\",", ""), MyAccountListResponse.class);
							if(accountListResponse.msg.equals("success")){
								toDrawActivity(action, accountListResponse,null);
							}else {
								handlerBtnflag(accountListResponse.btnflag,accountListResponse.data,accountListResponse.btntxt);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only closes the dialog and shows no message.
						hideProgressDialog();
					}
				});
			mQueue.add(stringRequest);
		}
	}
	/**
	 * btnflag 为 -1 且有提示信息时弹窗显示 data，否则跳转到绑定账户页面
	 * @param btnflag
	 * @param data
	 * @param btntxt
	 */
	private void handlerBtnflag(int btnflag, String data, String btntxt) {
		// The dialog is created on first need and reused; its confirm button only closes it.
		if(btnflag == -1 && data != null){
			if(simpleDialog == null){
				simpleDialog = new SimpleDialog(context, new OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						simpleDialog.dismissDialog();
					}
				});
			}
			simpleDialog.setMsg(data).show();
		}else {
			// Any other flag, or -1 with null data, opens the binding page with all three values.
			Intent intent = new Intent(context, ToBindAccountActivity.class);
			intent.putExtra("btnflag", btnflag);
			intent.putExtra("btntxt", btntxt);
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag tells both response handlers to complete the header refresh.
		isReresh = true;
		getDataFromServer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the progress dialog when leaving the screen; a pending request is not cancelled
		// here.
		hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping halts dispatch of queued requests; onCreateView builds a new queue next time.
		if(mQueue != null){
			mQueue.stop();
		}
	}

	private void hideProgressDialog() {
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Handles the action buttons of rows 0–2; nothing happens when checkMflagAndRflag has already
	 * redirected to a binding page.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			if(!checkMflagAndRflag()){
				if(progressDialog == null){
					progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("请稍候");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);	
				}else if(progressDialog.isShowing()){
					return ;
				}
		 		progressDialog.show();
				// Button id 0, 1 or 2 from initView becomes action 1 (cash), 2 (jifenbao) or 3
				// (shell).
				getDrawFromServer(v.getId() + 1);
			}
		}
	};
	
}
