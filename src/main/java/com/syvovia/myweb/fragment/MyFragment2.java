/*
 * Shows the signed-in user's account page: it loads a profile summary from the server into the
 * header views, sends taps on rows to other screens, and starts a withdrawal flow for three
 * balances. getDataFromServer sends uid and code in a Volley GET, parses the reply into UserInfo,
 * fills the views and stores the object in AppApplication.userInfo, which onClick and
 * checkMflagAndRflag read later. Balance taps pass through noDoubleClickListener, which checks the
 * user's binding, prepares a shared progress dialog and calls getDrawFromServer. That call either
 * opens the withdrawal screen or hands off to handlerBtnflag. onCreateView must run before
 * anything else, since it builds mQueue and binds every view the other methods use.
 */
package com.syvovia.myweb.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.InviteFriendsActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MoreActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.chain.SpinChainActivity;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;
import com.syvovia.myweb.activity.hb.MyHbListActivity;
import com.syvovia.myweb.activity.myaccount.DrawCashBeikeJfbActivity;
import com.syvovia.myweb.activity.myaccount.MyAccountActivity;
import com.syvovia.myweb.activity.myaccount.MyCashcardListActivity;
import com.syvovia.myweb.activity.myaccount.ToBindAccountActivity;
import com.syvovia.myweb.activity.order.MyOrderListActivity;
import com.syvovia.myweb.activity.sign.SignActivity;
import com.syvovia.myweb.model.MyAccountListResponse;
import com.syvovia.myweb.model.MyBkResponse;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.PullToRefreshView;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;

/**
 * 我的
 */
public class MyFragment2 extends BackHandledFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Root view inflated in onCreateView; initView looks up every child through it.
	 */
	private View view;
	private ScrollView scrollView;

	// 设置按钮,新消息提示点
	private View settingIv, newMsgDotV;

	// 现金虫，积分币，贝壳
	private View ll_cash, ll_jfb, ll_beike;

	// 订单：全部，待审核，已确认，已取消
	private View ll_quanbu, ll_daishenhe, ll_queren, ll_quxiao;

	// 红包，优惠券，邀请朋友，签到，客服
	private View ll_hongbao, ll_youhuiquan, ll_yaoqing, ll_qiandao, ll_kefu, ll_zhanneixin, ll_more,ll_chain ;

	// 头像
	private ImageView headIv;

	// 会员等级图片，会员类型
	private ImageView vip_img;

	private TextView vipTv;
	private TextView  accountNameTv;
	// 现金虫，积分币，贝壳
	private TextView cashTv, jfbTv, beikeTv;

	private PullToRefreshView refresh_view;

	/**
	 * Created for each view in onCreateView and stopped in onDestroyView; both server calls add
	 * their requests to it.
	 */
	private RequestQueue mQueue;

	/**
	 * Shared by both request builders, which clear it and refill it so each URL carries only that
	 * call's uid and code.
	 */
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();
	/**
	 * True only from onHeaderRefresh until the next profile response or error, telling that
	 * callback to end the pull-down animation.
	 */
	private boolean isReresh;
	/**
	 * Built lazily on the first balance tap and reused afterwards; while it is showing, further
	 * balance taps are ignored.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume scrolls the page back to the top.
		scrollView.scrollTo(0, 0);
		// Each global flag is reset as it is read, so each one triggers a single reload; if both
		// are set, two profile requests go out.
		if (AppApplication.isLogin) {
			if (AppApplication.reload) {
				AppApplication.reload = false;
				getDataFromServer();
			}
			if (AppApplication.clickMyItem) {
				AppApplication.clickMyItem = false;
				getDataFromServer();

			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, so the back press is not handled by this fragment.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.framgment_my, null);
		// The queue must exist before getDataFromServer runs, and the views must be bound before
		// setListener attaches listeners to them.
		mQueue = Volley.newRequestQueue(context);
		initView();
		setListener();
		getDataFromServer();
		return view;
	}

	/**
	 * Header block whose height initView derives from the screen width.
	 */
	private View rl_userinfo;

	/**
	 * 初始化控件
	 */
	private void initView() {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		settingIv = view.findViewById(R.id.settingIv);

		newMsgDotV = view.findViewById(R.id.newMsgDotV);

		ll_cash = view.findViewById(R.id.ll_cash);
		ll_jfb = view.findViewById(R.id.ll_jfb);
		ll_beike = view.findViewById(R.id.ll_beike);

		ll_quanbu = view.findViewById(R.id.ll_quanbu);
		ll_daishenhe = view.findViewById(R.id.ll_daishenhe);
		ll_queren = view.findViewById(R.id.ll_queren);
		ll_quxiao = view.findViewById(R.id.ll_quxiao);

		ll_hongbao = view.findViewById(R.id.ll_hongbao);
		ll_youhuiquan = view.findViewById(R.id.ll_youhuiquan);
		ll_yaoqing = view.findViewById(R.id.ll_yaoqing);
		ll_qiandao = view.findViewById(R.id.ll_qiandao);
		ll_kefu = view.findViewById(R.id.ll_kefu);
		ll_zhanneixin = view.findViewById(R.id.ll_zhanneixin);
		ll_more = view.findViewById(R.id.ll_more);
		ll_chain = view.findViewById(R.id.ll_chain);

		headIv = (ImageView) view.findViewById(R.id.headIv);

		accountNameTv = (TextView) view.findViewById(R.id.accountNameTv);
		vip_img = (ImageView) view.findViewById(R.id.vip_img);
		vipTv = (TextView) view.findViewById(R.id.vipTv);
		cashTv = (TextView) view.findViewById(R.id.cashTv);
		jfbTv = (TextView) view.findViewById(R.id.jfbTv);
		beikeTv = (TextView) view.findViewById(R.id.beikeTv);
		refresh_view = (PullToRefreshView) view.findViewById(R.id.refresh_view);
		// Footer refresh is turned off, so only a pull from the top reaches onHeaderRefresh.
		refresh_view.setmCanRefreshFoot(false);
		refresh_view.setOnHeaderRefreshListener(this);
		
		rl_userinfo = view.findViewById(R.id.rl_userinfo);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_userinfo.getLayoutParams();
		// Keeps a 750:384 width-to-height ratio; for example, a 1080 px wide screen gives
		// 1080*384/750 = 552.96, truncated to 552 px.
		params.height = (int) (ScreenUtils.getScreenWidth(context)*384f/750);
		rl_userinfo.setLayoutParams(params);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// The three balance rows use the double-click guard; every other row is routed through
		// onClick.
		ll_cash.setOnClickListener(noDoubleClickListener);
		ll_jfb.setOnClickListener(noDoubleClickListener);
		ll_beike.setOnClickListener(noDoubleClickListener);

		headIv.setOnClickListener(this);
		vipTv.setOnClickListener(this);
		settingIv.setOnClickListener(this);
		ll_quanbu.setOnClickListener(this);
		ll_daishenhe.setOnClickListener(this);
		ll_queren.setOnClickListener(this);
		ll_quxiao.setOnClickListener(this);
		ll_hongbao.setOnClickListener(this);
		ll_youhuiquan.setOnClickListener(this);
		ll_yaoqing.setOnClickListener(this);
		ll_qiandao.setOnClickListener(this);
		ll_kefu.setOnClickListener(this);
		ll_zhanneixin.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_chain.setOnClickListener(this);
	}

	/**
	 * Handles balance taps: it stops early if checkMflagAndRflag has already sent the user to a
	 * binding screen or if a withdrawal request is still showing its dialog, and otherwise maps
	 * the row to action 1, 2 or 3.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {

			// A true result means another screen was just opened, so no withdrawal request is
			// made.
			if (checkMflagAndRflag()) {
				return;
			}
			if (progressDialog == null) {
				// 3: holo light dialog theme
				progressDialog = new ProgressDialog(context, 3);
				progressDialog.setMessage("请稍候");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			} else {
				// A dialog that is still showing means an earlier request has not returned yet.
				if (progressDialog.isShowing()) {
					return;
				}
			}
			switch (v.getId()) {
			case R.id.ll_cash: // 现金虫
				getDrawFromServer(DRAWCASH_TV);
				break;
			case R.id.ll_jfb: // 积分币
				getDrawFromServer(DRAWJFB_TV);
				break;
			case R.id.ll_beike: // 贝壳
				getDrawFromServer(DRAWBEIKE_TV);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// Builds a GET for pcUserSetting.do from the user's uid and a code derived from
		// AppApplication.safe.
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		String url = CommonUtil.getGetUrl("pcUserSetting.do", requestParams);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The pull-down animation is ended only when a pull started this request; loads
				// from onResume or onCreateView leave it alone.
				if (isReresh) {
					isReresh = false;
					refresh_view.onHeaderRefreshComplete();
				}
				UserInfo userInfo = GsonTools.changeGsonToBean(response, UserInfo.class);
				// The level badge URL is MY_VIP_IMG_URL followed by levelpic and ".png".
				ImageUtil.myDefaultImageLoader(ConstanValue.MY_VIP_IMG_URL + userInfo.levelpic + ".png", vip_img);
				vipTv.setText(userInfo.levelname);
				
				accountNameTv.setText(userInfo.username);
				cashTv.setText(userInfo.cashback);
				jfbTv.setText(userInfo.jfb);
				beikeTv.setText(userInfo.credits);
				// The unread-message dot shows for any count above zero, and msgNum keeps that
				// count for the message page.
				newMsgDotV.setVisibility(userInfo.noreadmsg > 0 ? View.VISIBLE : View.GONE);
				msgNum = userInfo.noreadmsg;
				ImageUtil.myImageLoader(userInfo.headimage, headIv, R.drawable.user_headimg_default,
						R.drawable.user_headimg_default);
				// Saved app-wide; onClick refuses to open the account screen while this is null,
				// and checkMflagAndRflag reads its mobile, realname and hasbank fields.
				AppApplication.userInfo = userInfo;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load only ends the refresh animation; the views keep whatever they
				// showed before.
				if (isReresh) {
					isReresh = false;
					refresh_view.onHeaderRefreshComplete();
				}
			}
		});
		mQueue.add(request);
	}

	/**
	 * Request codes that onActivityResult matches to decide how to read each result.
	 */
	private static final int ACTIVITY_REQUEST_PROFILE = 52;
	private static final int ACTIVITY_REQUEST_MORE = 53;
	private static final int ACTIVITY_WEBVIEW_ZHANNEIXIN = 54;

	@Override
	public void onClick(View v) {

		// The same Intent is reused by the branches that call setClass; other branches replace it
		// with a new one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.settingIv: // 设置
		// The avatar and the settings icon both open the account screen for a result, so a new
		// avatar path can come back.
		case R.id.headIv:// 设置
			
			if(AppApplication.userInfo == null){
				T.showShort(context, "网络延迟,请刷新后再试!");
				return ;
			} 
			
			intent.setClass(context, MyAccountActivity.class);
			startActivityForResult(intent, ACTIVITY_REQUEST_PROFILE);
			break;
		case R.id.ll_quanbu:// 全部
			toOrderListActivity(PARAM_ALLORDER);
			break;
		case R.id.ll_daishenhe:// 待审核
			toOrderListActivity(PARAM_APPLYORDER);
			break;
		case R.id.ll_queren:// 已确认
			toOrderListActivity(PARAM_CONFIRMORDER);
			break;
		case R.id.ll_quxiao:// 已取消
			toOrderListActivity(PARAM_CANCELORDER);
			break;
		case R.id.ll_hongbao:// 红包
			// The gift and coupon rows check the network first; the invite, sign-in and chain rows
			// open without that check.
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			intent = new Intent(context, MyHbListActivity.class);
			context.startActivity(intent);
			break;
		case R.id.ll_youhuiquan:// 优惠券
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			intent = new Intent(context, MyCouponActivity2.class);
			context.startActivity(intent);
			break;
		case R.id.ll_yaoqing:// 邀请
			context.startActivity(new Intent(context, InviteFriendsActivity.class));
			break;
		case R.id.ll_qiandao:// 签到
			intent.setClass(context, SignActivity.class);// SignActivity
			startActivity(intent);
			break;
		case R.id.ll_chain:// 现金链
			intent.setClass(context, SpinChainActivity.class);// SpinChain
			startActivity(intent);
			break;
		case R.id.ll_kefu:// 客服
			// toWebView adds the opsys, channel and vcode query parameters before opening the
			// page.
			toWebView("https://m.shop.example:6443/mweb/html/space/lianxikefu0813.html");
			break;
		case R.id.ll_zhanneixin:// 站内信息
			String zhanneixinUrl = "https://m.shop.example:6443/mweb/html/space/information.html";
			// Passes the current unread count as the int extra "msgNum"; the updated count comes
			// back in onActivityResult.
			toWebViewForResult(zhanneixinUrl, ACTIVITY_WEBVIEW_ZHANNEIXIN, "msgNum", msgNum);
			break;
		case R.id.ll_more: // 更多
			intent.setClass(context, MoreActivity.class);
			startActivityForResult(intent, ACTIVITY_REQUEST_MORE);
			break;
		case R.id.accountId:
		// The level page opens with the URL as it is, with no query parameters added.
		case R.id.vipTv: // 会员等级

			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", ConstanValue.MYLEVEL_URL);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Sent as the "index" extra to the order list; for example, the confirmed row sends 2.
	 */
	private static final int PARAM_ALLORDER = 0;
	private static final int PARAM_APPLYORDER = 1;
	private static final int PARAM_CONFIRMORDER = 2;
	private static final int PARAM_CANCELORDER = 3;

	private void toOrderListActivity(int param) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		Intent intent = new Intent(context, MyOrderListActivity.class);
		intent.putExtra("index", param);
		startActivity(intent);
	}

	/**
	 * These equal the action numbers 1, 2 and 3 that getDrawFromServer and toDrawActivity compare.
	 */
	private static final int DRAWCASH_TV = 1;
	private static final int DRAWJFB_TV = 2;
	private static final int DRAWBEIKE_TV = 3;

	/**
	 * For action 3 it attaches bkResponse and uses maxbeike as "drawnum"; for actions 1 and 2 it
	 * attaches accountListResponse and uses cashback or jfb, so action 2 sends drawnum as "" +
	 * jfb. The response that matches the action must be non-null.
	 */
	private void toDrawActivity(int param, MyAccountListResponse accountListResponse, MyBkResponse bkResponse) {
		Intent intent = new Intent(context, DrawCashBeikeJfbActivity.class);
		intent.putExtra("action", param);
		if (param != DRAWCASH_TV && param != DRAWJFB_TV) {
			intent.putExtra("bkResponse", bkResponse);
			intent.putExtra("drawnum", "" + bkResponse.maxbeike);
		} else {
			intent.putExtra("accountListResponse", accountListResponse);
			intent.putExtra("drawnum", param == DRAWCASH_TV ? "" + accountListResponse.cashback : "" + accountListResponse.jfb);
		}
		startActivity(intent);
	}

	/**
	 * Returns true after opening ToBindAccountActivity when mobile or realname is null or empty,
	 * or MyCashcardListActivity when hasbank is 0. It returns false otherwise, including when no
	 * profile has loaded, and in that case the withdrawal request still goes ahead.
	 */
	private boolean checkMflagAndRflag() {
		if (AppApplication.userInfo != null) {
			//获取接口接口数据无异常
			if (AppApplication.userInfo.mobile == null || AppApplication.userInfo.mobile.length() == 0
					|| AppApplication.userInfo.realname == null || AppApplication.userInfo.realname.length() == 0) {
				Intent intent = new Intent(context, ToBindAccountActivity.class);
				startActivity(intent);
				return true;
			} else if (AppApplication.userInfo.hasbank == 0) {
				Intent intent = new Intent(context, MyCashcardListActivity.class);
				startActivity(intent);
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	private void toWebView(String url) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);

		// Inserts the query before the fragment marker, so "a.html#x" becomes
		// "a.html?opsys=apk#x"; replace changes every "#". URLs without "#" get opsys, channel and
		// vcode appended.
		if (url.contains("#")) {
			url = url.replace("#", "?opsys=apk#");
		} else {
			url += "?opsys=apk" + "&channel=" + ConstanValue.CHANNEL + "&vcode="
					+ CommonUtil.getVersionCode(context);
		}

		intent.putExtra("url", url);

		context.startActivity(intent);
	}

	/**
	 * Adds the extra only when value is a String, Integer, Double, Float or Boolean; any other
	 * type is dropped. Unlike toWebView, it appends only opsys. The request starts from the host
	 * activity, so its result reaches this fragment only if that activity passes it on.
	 */
	private void toWebViewForResult(String url, int requestCode, String key, Object value) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);

		if (value != null) {
			if (value instanceof String) {
				intent.putExtra(key, (String) value);
			}
			if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			}
			if (value instanceof Double) {
				intent.putExtra(key, (Double) value);
			}
			if (value instanceof Float) {
				intent.putExtra(key, (Float) value);
			}
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			}
		}

		if (url.contains("#")) {
			url = url.replace("#", "?opsys=apk#");
		} else {
			url += "?opsys=apk";
		}

		intent.putExtra("url", url);

		getActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * Unread message count, taken from the last profile load or from the message page's result.
	 */
	private int msgNum;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_REQUEST_PROFILE:
			if (data != null) {
				String headImgFilePath = data.getStringExtra("headImgFilePath");
				// Only a non-empty returned path is decoded into the avatar image.
				if (!"".equals(headImgFilePath)) {
					headIv.setImageBitmap(BitmapFactory.decodeFile(headImgFilePath));
				}
			}
			break;
		case ACTIVITY_REQUEST_MORE: //从更多界面点击注销时，切换至第一个tab
			// The cast requires the host activity to be Main.
			if (resultCode == 99) {
				((RadioButton) ((Main) getActivity()).getRadioGroup().getChildAt(0)).performClick();
			}
			break;
		case ACTIVITY_WEBVIEW_ZHANNEIXIN:
			if (data != null) {
				// zhanneixin
				msgNum = data.getIntExtra("finalMsgNum", 0);
				newMsgDotV.setVisibility(msgNum == 0 ? View.GONE : View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param action
	 *            action=1提现，2积分币提现，3贝壳提现
	 */
	private void getDrawFromServer(final int action) {
		// progressDialog must already exist, since only noDoubleClickListener creates it; it is
		// shown before the network check, so the offline path hides it again.
		progressDialog.show();
		if (!CommonUtil.isNetworkAvailable(context)) {
			hideProgressDialog();
			T.showShortNetError(context);
			return;
		}
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// Action 1 selects initApplyCash.do, action 2 initApplyJfb.do, and any other value
		// initBeikeApply.do.
		String url = CommonUtil.getGetUrl(((action == DRAWCASH_TV) ? "initApplyCash.do"
				: ((action == DRAWJFB_TV) ? "initApplyJfb.do" : "initBeikeApply.do")), requestParams);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideProgressDialog();
				if (action == DRAWBEIKE_TV) {
					MyBkResponse bkResponse = GsonTools.changeGsonToBean(response, MyBkResponse.class);
					// Beike success is read from the result field, while cash and jfb success is
					// read from msg.
					if ("success".equals(bkResponse.result)) {
						toDrawActivity(action, null, bkResponse);
					} else {
						handlerBtnflag(bkResponse.btnflag, bkResponse.data, bkResponse.btntxt);
					}
				} else {
					// The exact text "result":"fail", is removed from the raw JSON before it is
					// parsed into MyAccountListResponse.
					MyAccountListResponse accountListResponse = GsonTools.changeGsonToBean(
							response.replace("\"result\":\"fail\",", ""), MyAccountListResponse.class);
					if (accountListResponse.msg.equals("success")) {
						toDrawActivity(action, accountListResponse, null);
					} else {
						handlerBtnflag(accountListResponse.btnflag, accountListResponse.data,
								accountListResponse.btntxt);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog is hidden and no message is shown.
				hideProgressDialog();
			}
		});
		mQueue.add(request);
	}

	/**
	 * Flag value that handlerBtnflag shows as a plain message instead of opening a screen.
	 */
	private static final int BTNFLAG_MESSAGE = -1;
	private SimpleDialog simpleDialog;

	private void handlerBtnflag(int btnflag, String data, String btntxt) {
		// A message dialog appears only for flag -1 with non-null data; any other flag, or null
		// data, opens ToBindAccountActivity with all three values as extras.
		if (btnflag == BTNFLAG_MESSAGE && data != null) {
			// The dialog is built once and reused; its confirm button only closes it.
			if (simpleDialog == null) {
				simpleDialog = new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						simpleDialog.dismissDialog();
					}
				});
			}
			simpleDialog.setMsg(data).show();
		} else {
			Intent intent = new Intent(context, ToBindAccountActivity.class);
			intent.putExtra("btnflag", btnflag);
			intent.putExtra("btntxt", btntxt);
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Marks the load as refresh-driven so the response callbacks end the header animation.
		isReresh = true;
		getDataFromServer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the dialog when the page is left; later callbacks call hideProgressDialog again,
		// which does nothing when the dialog is not showing.
		hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		// Stops this view's queue; the next onCreateView creates a new one.
		mQueue.stop();
		super.onDestroyView();
	}

	private void hideProgressDialog() {
		// The null check is needed because the dialog exists only after the first balance tap.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
