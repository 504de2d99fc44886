/*
 * Binds a list of BrandProd records to product rows in a list, showing images, three prices, a
 * flag badge and a sale state, and routes row taps to the product. Each row's clickable container
 * carries its BrandProd as a tag. The shared tap listener reads it back and either opens the
 * product right away or, for issale 1, first shows a confirm dialog whose confirm button opens it.
 * toTarget opens a WebViewActivity for isbc 0, or for isbc 1 fetches a numeric string through the
 * shared Volley queue and hands it to BcUtil.openTaokeDetail.
 */
package com.syvovia.myweb.storm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.syvovia.myweb.storm.model.BrandProd;
import com.syvovia.myweb.storm.view.NoDoubleClickListener;
import com.syvovia.myweb.storm.view.SimpleDialog;
import com.syvovia.myweb.util.BcUtil;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;

import java.util.List;

@SuppressLint("InflateParams")
public class BrandSearchResultAdapter extends BaseAdapter {

	/**
	 * Held by reference. getCount reports 0 when it is null, so the list never asks for rows of a
	 * null list.
	 */
	private List<BrandProd> prods;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RequestQueue mQueue;
    /**
     * One dialog serves every row, so it carries the tapped product via setProd and only the most
     * recent one is opened on confirm.
     */
    private SimpleDialog simpleDialog;
    /**
     * Used only by getUnionId to report a bad response; confirming just closes it.
     */
    private  SimpleDialog dialog;
    
    public BrandSearchResultAdapter(Context context,List<BrandProd> prods) {
    	mContext=context;
    	this.prods=prods;
    	mLayoutInflater=LayoutInflater.from(mContext);
    	mQueue = CommonUtil.getSharedQueue(context);
    	// Reads the product from the dialog at confirm time rather than capturing it, because the
    	// same listener outlives every tap.
    	simpleDialog=new SimpleDialog(context, new SimpleDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if(simpleDialog.getProd()!=null){
					toTarget(simpleDialog.getProd());
				}
				simpleDialog.dismissDialog();
			}
		});
    	simpleDialog.setConfirmText("我知道了").setRlCancleVisible(true);
    	dialog = new SimpleDialog(mContext, new SimpleDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismissDialog();
			}
		});
	}

	@Override
	public int getCount() {
		return (prods==null)?0:prods.size();
	}

	@Override
	public Object getItem(int position) {
		return prods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandProd prod= prods.get(position);
		ViewHolder holder;
		// Item-independent setup (sizing, borders, badge background, click listener) runs once per
		// inflated view; recycled views reuse the holder stored in the tag.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_brand_search_result_lv_item, null);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Image height is half the screen width minus 5dp plus 8dp; for a 1080px width where
			// the dp values give 15 and 24px, that is 540 - 15 + 24 = 549px.
			rlp.height=ScreenUtils.getScreenWidth(mContext) / 2-CommonUtil.dip2px(mContext, 5.00f)+CommonUtil.dip2px(mContext, 8.00f);
			holder.prodImg.setLayoutParams(rlp);
			holder.storeIcon = (ImageView) convertView.findViewById(R.id.storeIcon);
			GradientDrawable drawable=new GradientDrawable();
			drawable.setStroke(CommonUtil.dip2px(mContext, 1.00f), Color.parseColor("#D9D9D9"));
			holder.prodImg.setBackgroundDrawable(drawable);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.nprice = (TextView) convertView.findViewById(R.id.nprice);
			holder.mprice = (TextView) convertView.findViewById(R.id.mprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.oprice);
			holder.fan = (TextView) convertView.findViewById(R.id.fan);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli);
			holder.alphaText=(TextView) convertView.findViewById(R.id.alphaText);
			holder.soldout=convertView.findViewById(R.id.soldout);
			holder.plj=(TextView) convertView.findViewById(R.id.plj);
			holder.ll_total=convertView.findViewById(R.id.ll_total);
			// The listener is attached once; the current product reaches it through the tag set on
			// every bind.
			holder.ll_total.setOnClickListener(this.noDoubleClickListener);
			GradientDrawable drawable2=new GradientDrawable();
			drawable2.setCornerRadius(CommonUtil.dip2px(mContext, 2.00f));
			drawable2.setColor(Color.parseColor("#FF5000"));
			holder.fan.setBackgroundDrawable(drawable2);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		ImageUtil.myDefaultImageLoader(prod.picture, holder.prodImg);
		ImageUtil.myDefaultImageLoader(prod.logourl, holder.storeIcon);
		holder.prodname.setText(prod.prodname);
		String nprice="￥"+prod.nprice;
		SpannableString spannableNprice=new SpannableString(nprice);
		// For nprice "99" the text is "￥99": index 0 to 1 (the sign) gets 13dp, 1 to 3 (the
		// digits) gets 18dp, and the whole string is bold.
		spannableNprice.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableNprice.setSpan(new AbsoluteSizeSpan(18, true), 1, nprice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableNprice.setSpan(new StyleSpan(Typeface.BOLD), 0, nprice.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nprice.setText(spannableNprice);
		
		holder.fanli.setText(prod.way);
		holder.oprice.setText(prod.oprice);
		// setFlags replaces the paint's flags rather than adding to them, leaving only
		// strike-through and anti-aliasing.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String mprice=prod.mprice;
		SpannableString spannableMprice=new SpannableString(mprice);
		// mprice must be non-null here because its length is read.
		spannableMprice.setSpan(new StyleSpan(Typeface.BOLD), 0, mprice.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mprice.setText(spannableMprice);
		// Re-tagged on each bind so a recycled container points at the product now shown.
		holder.ll_total.setTag(prod);
		if("1".equals(prod.pljflag)){
			holder.plj.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space so rows stay aligned.
			holder.plj.setVisibility(View.INVISIBLE);
		}
		// 0 is a plain row, 1 shows saledesc in an overlay but stays tappable, 2 disables the row
		// and shows the sold-out view; any other value keeps whatever state the recycled view had.
		switch (prod.issale) {
		case 0:
			holder.ll_total.setEnabled(true);
			holder.alphaText.setVisibility(View.GONE);
			holder.soldout.setVisibility(View.GONE);
			break;
		case 1:
			holder.ll_total.setEnabled(true);
			holder.alphaText.setText(prod.saledesc);
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.soldout.setVisibility(View.GONE);
			break;
		case 2:
			holder.ll_total.setEnabled(false);
			holder.alphaText.setVisibility(View.GONE);
			holder.soldout.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}
	private NoDoubleClickListener noDoubleClickListener=new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// issale 2 rows are disabled and do not reach here; values other than 0 and 1 do
			// nothing.
			BrandProd curProd=(BrandProd) v.getTag();
			if(curProd.issale==0){
				toTarget(curProd);
			}else if(curProd.issale==1){
				simpleDialog.setProd(curProd);
				simpleDialog.setMsg("亲,该商品的高返利活动还没开始喔!\n现在去购买是普通返利喔!").show();
			}
			
		}
	};
	private class ViewHolder  {
		private ImageView prodImg;
		private ImageView storeIcon;
		private TextView prodname;
		private TextView nprice;
		private TextView mprice;
		private TextView oprice;
		private TextView fanli;
		private TextView fan;
		private TextView alphaText;
		private TextView plj;
		private View soldout;
		
		private View ll_total;
		
	}
	/*
	 * 从链接中获取unionId
	 */
	private void getUnionId(final BrandProd brandProd) {
		// The link, after replaceUidInUrl, is fetched and its body is expected to be a number,
		// which is passed on to openTaokeDetail.
		StringRequest stringRequest=new StringRequest(CommonUtil.replaceUidInUrl(brandProd.link), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(!CommonUtil.isNumber(response)){
					
					dialog.setMsg("数据访问异常，请点击重试").show();
				}else if(response!=null&&response.length()>0){
					// Even with a numeric response, the product's itemid must pass isValidLong
					// before the detail is opened.
					if(CommonUtil.isValidLong(brandProd.itemid)){
						BcUtil.openTaokeDetail(mContext, response, brandProd);
					}else{
						dialog.setMsg("数据异常，请联系在线客服！").show();
					}
				}else{
					T.showShortNetError(mContext);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Reached on network or HTTP failure, independent of the body checks above.
				T.showShort(mContext, "系统异常,请稍候再试!");

			}
		});
		// Volley delivers both callbacks on the main thread, so they may show dialogs and toasts
		// directly.
		mQueue.add(stringRequest);
	}
	private void toTarget(BrandProd curProd) {
		if(curProd.isbc==0){
			Intent intent = new Intent(mContext,
					WebViewActivity.class);
			// "&opsys=apk" is appended after the uid replacement.
			intent.putExtra("url", CommonUtil.replaceUidInUrl(curProd.link)+"&opsys=apk");
			if(curProd.custominfo!=null&&curProd.custominfo.length()>0){
				intent.putExtra("custominfo", curProd.custominfo);
			}
			// When isNoLogin is true the intent is only stored in AppApplication.intent and not
			// started here.
			if(CommonUtil.isNoLogin(mContext)){
				AppApplication.intent = intent;
			}else{
				mContext.startActivity(intent);
			}
		}else if(curProd.isbc==1){
			// For isbc 1 nothing happens while isNoLogin is true; values other than 0 and 1 are
			// ignored.
			if(!CommonUtil.isNoLogin(mContext)){
				getUnionId(curProd);
			}
		}
	}
}
