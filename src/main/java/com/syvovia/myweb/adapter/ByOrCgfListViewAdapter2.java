/*
 * Shows products in a list and decides what happens when a row or its coupon strip is tapped.
 * getView inflates one of two layouts depending on isReverse, sets the image height from half the
 * screen width, and binds price, badges, coupon, rebate, sold-out and video state for each item.
 * One shared NoDoubleClickListener reads the Prod from the tapped view's tag. It then shows the
 * tip dialog (when fansflag is "1"), handles the coupon, or picks a destination from the product's
 * flags. getUnionId fetches a numeric id through the shared Volley queue and passes it to BcUtil2.
 * On several paths, when CommonUtil.isNoLogin reports true, the Intent is stored in
 * AppApplication.intent instead of being started.
 */
package com.syvovia.myweb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.util.BcUtil2;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.HandlerCouponUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.util.TaoBaoAuthenAndLogin;
import com.syvovia.myweb.view.NoDoubleClickListener;
import com.syvovia.myweb.view.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class ByOrCgfListViewAdapter2 extends BaseAdapter {
	
	/**
	 * Held by reference; getCount accepts null, while getItem and getView index the list directly.
	 */
	private List<Prod> prods;
	
	private Context mContext;
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared queue from CommonUtil, used by getUnionId and passed to CommonUtil.openJdWeb.
	 */
	private RequestQueue mQueue;
	
	/**
	 * One map reused for every coupon request; its entries are overwritten rather than rebuilt.
	 */
	private HashMap<String, Object> requestParams;
	/**
	 * Created lazily on the first coupon tap whose link contains "cno-".
	 */
	private HandlerCouponUtil handlerCouponUtil;
	
	/**
	 * These four fields are filled together by initTipDialog; a null tipDialog means they are not
	 * built yet.
	 */
	private AlertDialog tipDialog;
	private View tipDialogView;
	private TextView tip;
	private TextView confirm;
	
	/**
	 * Error-message dialog used by getUnionId; its confirm callback only dismisses it.
	 */
	private SimpleDialog dialog;
	
	/**
	 * Chooses the row layout and the image height formula; stays false with the two-argument
	 * constructor.
	 */
	private boolean isReverse;
	
	public ByOrCgfListViewAdapter2(Context mContext, List<Prod> prods, boolean isReverse){
		init(mContext, prods);
		this.isReverse = isReverse;
	}
	
	public ByOrCgfListViewAdapter2(Context mContext, List<Prod> prods){
		init(mContext, prods);
	}
	
	/**
	 * requestParams copies uid and code here, and they are copied again before each coupon request
	 * made by this adapter.
	 */
	private void init(Context mContext, List<Prod> prods){
		this.mContext = mContext;
		this.prods = prods;
		mLayoutInflater = LayoutInflater.from(mContext);
		mQueue = CommonUtil.getSharedQueue(mContext);
		requestParams = new HashMap<String, Object>();
		requestParams.put("userid", AppApplication.uid);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// The listener refers to the field dialog, which this statement assigns; it can only run
		// on confirm, after the assignment.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Prod prod = prods.get(position);
		
		ViewHolder holder;
		
		View v;
		
		// Lookups, image sizing, backgrounds and click listeners are done once per inflated row;
		// per-item binding below runs for new and recycled rows alike.
		if(convertView == null){
			holder = new ViewHolder();
			
			v = mLayoutInflater.inflate(isReverse ? R.layout.activity_reverse_lv_item : R.layout.homepage_lv_item2, null);
			
			holder.cdImg = (ImageView) v.findViewById(R.id.cdImg);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int dificiency ;
			
			// Example: with a screen width of 1080 and dip2px(20) returning 60, the height is 540
			// - 60 = 480. In the other branch, if dip2px gives 15 and 24, the height is 540 - 15 +
			// 24 = 549.
			if(isReverse){
				dificiency = CommonUtil.dip2px(mContext, 20);
				params.height = (ScreenUtils.getScreenWidth(mContext) / 2) - dificiency;
			}else{
				dificiency = CommonUtil.dip2px(mContext, 5);
				int dificiencyBottom = CommonUtil.dip2px(mContext, 8);
				params.height = (ScreenUtils.getScreenWidth(mContext) / 2) - dificiency + dificiencyBottom;
			}
			holder.cdImg.setLayoutParams(params);
			
			holder.cdName = (TextView) v.findViewById(R.id.cdName);
			holder.cdCurPrice = (TextView) v.findViewById(R.id.cdCurPrice);
			holder.cdOrginalPrice = (TextView) v.findViewById(R.id.cdOrginalPrice);
			
			holder.reducePrice = (TextView) v.findViewById(R.id.reducePrice);
			
			holder.fan = (TextView) v.findViewById(R.id.fan);
			
			GradientDrawable myGrad = new GradientDrawable();
			myGrad.setCornerRadius(CommonUtil.dip2px(mContext, 2));
			myGrad.setStroke(CommonUtil.dip2px(mContext, 1), Color.parseColor("#FF6600"));
			holder.fan.setBackgroundDrawable(myGrad);
			
			holder.storeIcon = (ImageView) v.findViewById(R.id.storeIcon);
			
			holder.ll_total = v.findViewById(R.id.ll_total);
			holder.ll_couponmoney = v.findViewById(R.id.ll_couponmoney);
			holder.ll_rebate = v.findViewById(R.id.ll_rebate);
			
			holder.couponmoney = (TextView) v.findViewById(R.id.couponmoney);
			
			holder.rebate = (TextView) v.findViewById(R.id.rebate);
			holder.norebate = (TextView) v.findViewById(R.id.norebate);
			
			holder.fanli = (TextView) v.findViewById(R.id.fanli);
			
			holder.pailijian = (TextView) v.findViewById(R.id.pailijian);
			holder.showNew = (TextView) v.findViewById(R.id.showNew);
			
			holder.brandflag = (TextView) v.findViewById(R.id.brandflag);
			
			GradientDrawable brandflagShape = new GradientDrawable();
			// Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the bottom-left corner is rounded by 4dp.
			brandflagShape.setCornerRadii(new float[] {0, 0, 0, 0, 0,0, 1f * CommonUtil.dip2px(mContext, 4), 1f * CommonUtil.dip2px(mContext, 4)});
			brandflagShape.setColor(Color.parseColor("#FF5000"));
			holder.brandflag.setBackgroundDrawable(brandflagShape);
			
			holder.soldout = v.findViewById(R.id.soldout);
			
			holder.playBtn = v.findViewById(R.id.playBtn);
			
			// Both views share one listener instance, which dispatches on the view id.
			holder.ll_total.setOnClickListener(noDoubleClickListener);
			holder.ll_couponmoney.setOnClickListener(noDoubleClickListener);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
		}
		
		ImageUtil.myDefaultImageLoader(prod.pic, holder.cdImg);
		// The tags are reset on every bind, so a recycled row's listener reads the current Prod.
		holder.ll_total.setTag(prod);
		holder.cdName.setText(prod.tbpname);

		// Each branch sets both views, so a recycled row never keeps the visibility from its
		// previous item.
		if(prod.tlevel == 1){
			holder.pailijian.setVisibility(View.VISIBLE);
			holder.showNew.setVisibility(View.GONE);
		}else if(prod.tlevel == 2){
			holder.pailijian.setVisibility(View.GONE);
			holder.showNew.setVisibility(View.VISIBLE);
		}else{
			holder.pailijian.setVisibility(View.GONE);
			holder.showNew.setVisibility(View.GONE);
		}
		
		// The badge appears only when hdid > 0; any prodgroup other than "2", including null, gets
		// the same label as "1".
		if(prod.hdid > 0){
			if("1".equals(prod.prodgroup)){
				holder.brandflag.setText("品牌");
			}else if("2".equals(prod.prodgroup)){
				holder.brandflag.setText("超值");
			}else{
				holder.brandflag.setText("品牌");
			}
			holder.brandflag.setVisibility(View.VISIBLE);
		}else{
			holder.brandflag.setVisibility(View.GONE);
		}
		
		// Example: price 9.9 gives "¥9.9"; index 0 is drawn at 13dp, indices 1 to 3 at 18dp, and
		// the whole string in bold.
		String orginPrice = "¥" + prod.price;
		SpannableString spa = new SpannableString(orginPrice);
		
		AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(13, true);
		spa.setSpan(span1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(18, true);
		spa.setSpan(span2, 1, orginPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		spa.setSpan(boldSpan, 0, spa.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);
		spa.setSpan(boldSpan2, 0, orginPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.cdCurPrice.setText(spa);
		
		holder.cdOrginalPrice.setText(prod.way);
		
		ImageUtil.myDefaultImageLoader(prod.logourl, holder.storeIcon);
		
		// 这里设置为true是因为有可能由于置灰这个组件leave view设为了false，而prod是复用缓存里面的
		holder.ll_couponmoney.setEnabled(true);
		// A new drawable is built on each bind; its colour is set only for "0" and "1".
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(CommonUtil.dip2px(mContext, 2));
		// "0" shows the amount in grey with the strip disabled, "1" shows it in orange and
		// clickable, and "2" hides the strip.
		switch (prod.hascoupon) {
		case "0":
			holder.ll_couponmoney.setVisibility(View.VISIBLE);
			holder.couponmoney.setText(prod.couponmoney + "元");
			shape.setColor(Color.parseColor("#929292"));
			holder.couponmoney.setTextColor(Color.parseColor("#929292"));
			holder.ll_couponmoney.setTag(prod);
			holder.ll_couponmoney.setEnabled(false);
			break;
		case "1":
			holder.ll_couponmoney.setVisibility(View.VISIBLE);
			holder.couponmoney.setText(prod.couponmoney + "元");
			shape.setColor(Color.parseColor("#FF6600"));
			holder.couponmoney.setTextColor(Color.parseColor("#FF6600"));
			holder.ll_couponmoney.setTag(prod);
			break;
		case "2":
			holder.ll_couponmoney.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		holder.ll_couponmoney.setBackgroundDrawable(shape);
		
		// Runs after the switch, so it decides the final enabled state: a limited item with
		// nothing remaining disables both tap targets, otherwise the coupon strip stays disabled
		// only for hascoupon "0".
		if(prod.limitnums > 0 && prod.remain <= 0){
			holder.soldout.setVisibility(View.VISIBLE);
			holder.ll_total.setEnabled(false);
			holder.ll_couponmoney.setEnabled(false);
		}else{
			holder.soldout.setVisibility(View.GONE);
			holder.ll_total.setEnabled(true);
			holder.ll_couponmoney.setEnabled(!"0".equals(prod.hascoupon));
		}
		
		// Shows either the cashback strip or the wfan text, never both.
		if("1".equals(prod.hasfan)){
			holder.ll_rebate.setVisibility(View.VISIBLE);
			holder.rebate.setText(prod.cashback);
			holder.norebate.setVisibility(View.GONE);
		}else{
			holder.ll_rebate.setVisibility(View.GONE);
			holder.norebate.setText(prod.wfan);
			holder.norebate.setVisibility(View.VISIBLE);
		}
		
		if("1".equals(prod.isvideo)){
			holder.playBtn.setVisibility(View.VISIBLE);
		}else{
			holder.playBtn.setVisibility(View.GONE);
		}
		return v;
	}
	
	/**
	 * Cached in the row root's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		
		private ImageView cdImg;
		private TextView cdName;
		private TextView cdCurPrice;
		private TextView cdOrginalPrice;
		
		private TextView reducePrice;
		
		private TextView fan;
		
		private ImageView storeIcon;
		
		private View ll_total;
		private View ll_couponmoney;
		private View ll_rebate;
		
		private TextView couponmoney;
		
		private TextView rebate;
		private TextView norebate;
		
		private TextView fanli;
		
		private TextView pailijian;
		
		private TextView showNew;
		
		private TextView brandflag;
		
		private View soldout;
		
		private View playBtn;
	}
	
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(){
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()){
				case R.id.ll_couponmoney:
					final Prod prod = (Prod) v.getTag();
					// With fansflag "1", an empty or null custominfo makes the tap do nothing;
					// otherwise the tip dialog is shown, and its confirm leads to getUnionId(prod,
					// true).
					if("1".equals(prod.fansflag)){
						if(prod.custominfo == null || prod.custominfo.length() <= 0) {
							return ;
						}
						if(tipDialog == null){
							initTipDialog();
						}
						showTipDialog(prod);
					}else{
						handlerTickIconClick(prod);
					}
					break;

				case R.id.ll_total:
					final Prod curProd = (Prod) v.getTag();
					// Video products open their detail screen before any fansflag check.
					if("1".equals(curProd.isvideo)){
						Intent intent = new Intent(mContext, VideoProdDetailActivity.class);
						intent.putExtra("pid", curProd.id);
						mContext.startActivity(intent);
					}else{
						if("1".equals(curProd.fansflag)){
							if(curProd.custominfo == null || curProd.custominfo.length() <= 0) {
								return ;
							}
							if(tipDialog == null){
								initTipDialog();
							}
							showTipDialog(curProd);
						}else{
							handlerTotalClick(curProd);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * With openWithUrl, "&sc=bc" is appended to clink before the uid is replaced. A numeric
	 * response then opens couponlink through showUrlOpenTaobao; otherwise the response opens the
	 * detail page, which requires tbpid to pass isValidLong.
	 */
	private void getUnionId(final Prod prod, final boolean openWithUrl){
		StringRequest request = new StringRequest(CommonUtil.replaceUidInUrl(openWithUrl ? (prod.clink + "&sc=bc") : prod.clink), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A non-numeric body is treated as a failure and offers a retry message instead of
				// calling BcUtil2.
				if(!CommonUtil.isNumber(response)){
					dialog.setMsg("数据访问异常，请点击重试").show();
					return ;
				}
				if (response != null && response.length() > 0) {
					if(openWithUrl){
						BcUtil2.showUrlOpenTaobao(mContext, prod.couponlink, prod.pid, response);
					}else{
						if(CommonUtil.isValidLong(prod.tbpid)){
							BcUtil2.showDetailOpenTaobao(mContext, response, prod.pid, prod.tbpid);
						}else{
							dialog.setMsg("数据异常，请联系在线客服！").show();
						}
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

		// The request is asynchronous; Volley delivers both listeners on the main thread, so they
		// may touch the UI.
		mQueue.add(request);
	}
	
	/**
	 * Returns the text between the last "cno-" and the last "/". Example: "a/cno-789/" gives
	 * substring(6, 9), which is "789". Without a "/" after "cno-", the id runs to the end of the link.
	 */
	private String getCouponid(String link){
		int start = link.lastIndexOf("cno-") + 4;
		int end = link.lastIndexOf("/");
		if (end < start) end = link.length();
		return link.substring(start, end);
	}
	
	/**
	 * Built once and reused; the confirm button reads its Prod from its own tag, which
	 * showTipDialog sets before each show.
	 */
	private void initTipDialog() {
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialogView = LayoutInflater.from(mContext).inflate(R.layout.queqiao_dialog, null);
		int radiuscorner = CommonUtil.dip2px(mContext , 12);
		int bg = Color.parseColor("#f0f0f0");
		GradientDrawable drawable_top = new GradientDrawable();
		drawable_top.setColor(bg);
		drawable_top.setCornerRadius(radiuscorner);
		tipDialogView.setBackgroundDrawable(drawable_top);

		tip = (TextView) tipDialogView.findViewById(R.id.tip);

		int bg1 = Color.parseColor("#FF7200");
		GradientDrawable drawable_gold = new GradientDrawable();
		drawable_gold.setColor(bg1);
		drawable_gold.setCornerRadius(CommonUtil.dip2px(mContext, 20));
		confirm = (TextView) tipDialogView.findViewById(R.id.confirm);
		confirm.setBackgroundDrawable(drawable_gold);

		tipDialogView.findViewById(R.id.cancle).setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					tipDialog.dismiss();
				}
			});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag holds the Prod set by the most recent showTipDialog call.
				final Prod value = (Prod) view.getTag();
				getUnionId(value, true);
				tipDialog.dismiss();
			}
		});
	}
	
	/**
	 * Content and window attributes are applied after show(). Example width: 585 * 1080 / 750 =
	 * 842.4, truncated to 842.
	 */
	private void showTipDialog(Prod value) {
		confirm.setTag(value);
		tip.setText(value.custominfo);
		tipDialog.show();
		tipDialog.setContentView(tipDialogView);
		tipDialog.setCanceledOnTouchOutside(false);
		Window window = tipDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (585f * ScreenUtils.getScreenWidth(mContext) / 750);
		params.dimAmount = 0.5F;
		window.setAttributes(params);
	}
	
	/**
	 * Checked in priority order: zflag "1" opens the free-buy detail, isbc == 1 fetches an id
	 * through getUnionId, iskpl "1" calls openJdWeb, hdid > 0 opens BrandActivity, and anything
	 * else opens clink in WebViewActivity.
	 */
	private void handlerTotalClick(final Prod curProd){
		if("1".equals(curProd.zflag)){
			Intent intent = new Intent();
			intent.setClass(mContext, FreeBuyDetailActivity3.class);
			intent.putExtra("notFromList", "notFromList");
			intent.putExtra("id", curProd.id + "");
			if(CommonUtil.isNoLogin(mContext)){
				AppApplication.intent = intent;
			}else{
				mContext.startActivity(intent);
			}
		}else{
			if(curProd.isbc == 1){
				// Unlike the Intent branches, the isbc and iskpl paths just return when isNoLogin
				// reports true, with nothing stored for later.
				if(CommonUtil.isNoLogin(mContext)){
					return ;
				}
				if(!CommonUtil.isNetworkAvailable(mContext)){
					T.showShortNetError(mContext);
					return ;
				}
				// A non-null global authenflag overrides the product's own flag. When it is "1",
				// the id is fetched only from onSuccess after the login flow; the cast requires
				// mContext to be an Activity.
				if(AppApplication.authenflag != null){
					if("1".equals(AppApplication.authenflag)){
						new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
							
							@Override
							public void onSuccess() {
								getUnionId(curProd, false);
							}
						}).showTaobaoLogin();
					}else{
						getUnionId(curProd, false);
					}
				}else{
					if("1".equals(curProd.authenflag)){
						new TaoBaoAuthenAndLogin((Activity) mContext, new TaoBaoAuthenAndLogin.OnTBLoginListener() {
							
							@Override
							public void onSuccess() {
								getUnionId(curProd, false);
							}
						}).showTaobaoLogin();
					}else{
						getUnionId(curProd, false);
					}
				}
			}else if("1".equals(curProd.iskpl)){
				if(CommonUtil.isNoLogin(mContext)){
					return ;
				}
				if(!CommonUtil.isNetworkAvailable(mContext)){
					T.showShortNetError(mContext);
					return ;
				}
				CommonUtil.openJdWeb(mQueue, mContext, curProd.clink);
			}else if(curProd.hdid > 0){
				Intent intent = new Intent();
				intent.setClass(mContext, BrandActivity.class);
				intent.putExtra("id", curProd.hdid + "");
				if(CommonUtil.isNoLogin(mContext)){
					AppApplication.intent = intent;
				}else{
					mContext.startActivity(intent);
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.clink));
				// The custominfo extra is added only when non-empty.
				if(!(curProd.custominfo == null || curProd.custominfo.length() <= 0)) {
					intent.putExtra("custominfo", curProd.custominfo);
				}
				if(CommonUtil.isNoLogin(mContext)){
					AppApplication.intent = intent;
				}else{
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	private void handlerTickIconClick(final Prod prod){
		String couponlink = prod.couponlink;
		// A link containing "cno-" is handled as a coupon id request; any other link opens in
		// WebViewActivity.
		if(couponlink.contains("cno-")){
			boolean isNoLogin = CommonUtil.isNoLogin(mContext);
			if (isNoLogin) {
				return;
			}
			if (handlerCouponUtil == null) {
				handlerCouponUtil = new HandlerCouponUtil(mContext);
			}
			// Values are read again here rather than reused from init, so the request carries the
			// current uid and code.
			requestParams.put("userid", AppApplication.uid);
			requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
			handlerCouponUtil.getItemDetailFromServer(requestParams, getCouponid(couponlink));
		}else{
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", couponlink);
			if(CommonUtil.isNoLogin(mContext)){
				AppApplication.intent = intent;
			}else{
				mContext.startActivity(intent);
			}
		}
	}

}
