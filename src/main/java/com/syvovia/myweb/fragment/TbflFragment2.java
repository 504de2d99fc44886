/*
 * Runs a rebate search screen: a search box with live suggestions or saved history, and up to
 * three rebate store shortcuts filled from the server. Typing drives the text watcher, which
 * either requests suggestions or reloads the comma-separated history from preferences into
 * resultList, the one list the adapter shows. When the scroll view shrinks, sizeChanged scrolls
 * the search box up, shows the list and posts a message to mHandler, which hides the host's bottom
 * bar. Searches and store taps build the shared intent and go through toWebViewActivity, which
 * holds the intent in AppApplication when the user is not logged in. requestParams is one map
 * cleared and refilled before each request.
 */
package com.syvovia.myweb.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaobeiListActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.adapter.TbflSearchAdapter;
import com.syvovia.myweb.model.CommonResponse;
import com.syvovia.myweb.model.Result;
import com.syvovia.myweb.model.Store;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.ListViewForScrollView;
import com.syvovia.myweb.view.TbflScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the adapter's callback (clearHistory, close) and the scroll view's size listener.
 */
public class TbflFragment2 extends BackHandledFragment implements View.OnClickListener, TbflSearchAdapter.TbflSearchInterface, TbflScrollView.OnSizeChangedListener {

	
	private View ll_bottom;
	private Intent	intent;
	private TextView rebate1;
	private TextView rebate2;
	private TextView rebate3;
	private ImageView rebate_img1;
	private ImageView rebate_img2;
	private ImageView rebate_img3;
	private TextView[] textviews;
	private ImageView[] rebate_imgviews;
	private RequestQueue mQueue;
	private EditText search_edittext;
	private TextView searchBtn;
	private View search_cancel;
	private List<Store> stores;
	private ListViewForScrollView listView;
	private TbflSearchAdapter adapter;
	private Result result;
	private List<String[]> resultList;
	private String[] histories;
	
	private boolean hideBottomBar;
	
	private View bottomBar;
	private Context context;
	
	private TbflScrollView scrollView;
	private View rl_search;
	private SharedPreferences sp;
	private View rl_rebate1;
	private View rl_rebate2;
	private View rl_rebate3;
	private boolean fristTime=true;
	private HashMap<String, Object> requestParams;
	
	private String[] str_clear;
	private String[] str_null;
	private View view;
	/**
	 * Bounds of a tap rectangle on fl_bg in pixels, set in initView from 750-unit coordinates
	 * times scale.
	 */
	private float showDetailMinX;
	private float showDetailMaxX;
	private float showDetailMinY;
	private float showDetailMaxY;
	private View fl_bg;
	/**
	 * Screen width divided by 750, so values written for a 750-wide layout become pixels; a 1080
	 * px screen gives 1.44.
	 */
	private float scale;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The order below matters: context, scale and view must exist before initView, and the
		// views must be found before setListener and fitData attach to them.
		context=getActivity();
		scale=1.0f*ScreenUtils.getScreenWidth(context)/750f;
		view=inflater.inflate(R.layout.fragment_tbfl, null);
		requestParams=new HashMap<String, Object>();
		resultList=new ArrayList<String[]>();
		mQueue=Volley.newRequestQueue(context);
		// Sentinel rows added after the real rows, so the list's final row is never a search term;
		// clicks on the last row are ignored in onItemClick.
		str_clear=new String[]{"随便写"};
		str_null=new String[]{null};
		initView();
		setListener();
		fitData();
		setBottom();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue so responses still pending do not update views that are gone.
		mQueue.stop();
	}
	
	private synchronized void setBottom() {
		getBottomInfo();
	}
	
	/**
	 * 获取返利导航信息
	 */
	private void getBottomInfo() {
		// The URL is built from the map before this method returns, so clearing the shared map
		// here cannot change a request already queued.
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("attr", 1);
		StringRequest	getStoreUrl=new StringRequest(CommonUtil.getGetUrl("getTbTipStore.do", requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonResponse commonResponse=GsonTools.changeGsonToBean(response, CommonResponse.class);
				// Saved globally; a value of "1" sends searches to the web search page instead of
				// the item list.
				AppApplication.s8flag=commonResponse.s8flag;
				stores=commonResponse.storeList;
				if(stores==null)
					return;
				ll_bottom.setVisibility(View.VISIBLE);
				// Bounded by both sizes: five stores fill only the three slots, and two stores
				// leave the third slot as it was.
				for(int i=0;i<stores.size()&&i<textviews.length;i++){
					ImageUtil.myDefaultImageLoader(stores.get(i).biglogname, rebate_imgviews[i]);
					textviews[i].setText(stores.get(i).cashtxt+stores.get(i).cashback+stores.get(i).unit);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		mQueue.add(getStoreUrl);
	}
	
	private void initView(){
		// With scale 1.44 the hot area spans x 388.8 to 604.8 and y 748.8 to 783.36 pixels.
		showDetailMinX=scale*270f;
		showDetailMaxX=scale*420f;
		showDetailMinY=scale*520f;
		showDetailMaxY=scale*544f;
		// The host activity must be Main, or this cast fails.
		bottomBar=((Main)getActivity()).getBottomBar();
		intent=new Intent(getActivity(),StoreWebActivity.class);
		sp=context.getSharedPreferences("network_url", Context.MODE_PRIVATE);
		scrollView=(TbflScrollView) view.findViewById(R.id.scrollView);
		scrollView.setOnSizeChangedListener(this);
		search_edittext=(EditText) view.findViewById(R.id.search_edittext);
		String hint=getResources().getString(R.string.tbfl_search_hint);
		SpannableString spannableString = new SpannableString(hint);//这个是提示文字
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14,true);//这个是提示文字的大小，true表示按照dp来设置文字大小
		spannableString.setSpan(absoluteSizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_edittext.setHint(spannableString);
		searchBtn=(TextView) view.findViewById(R.id.searchBtn);
		rebate1=(TextView) view.findViewById(R.id.rebate1);
		rebate2=(TextView) view.findViewById(R.id.rebate2);
		rebate3=(TextView) view.findViewById(R.id.rebate3);
		rebate_img1=(ImageView) view.findViewById(R.id.rebate_img1);
		rebate_img2=(ImageView) view.findViewById(R.id.rebate_img2);
		rebate_img3=(ImageView) view.findViewById(R.id.rebate_img3);
		rl_rebate1=view.findViewById(R.id.rl_rebate1);
		rl_rebate2=view.findViewById(R.id.rl_rebate2);
		rl_rebate3=view.findViewById(R.id.rl_rebate3);
		search_cancel=view.findViewById(R.id.search_cancel);
		ll_bottom=view.findViewById(R.id.ll_bottom);
		rl_search=view.findViewById(R.id.rl_search);
		fl_bg=view.findViewById(R.id.fl_bg);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_bg.getLayoutParams();
		// The background height and the search box margin below scale the same way, so the box
		// keeps its position on the background.
		layoutParams.height=(int) (scale*722);
		fl_bg.setLayoutParams(layoutParams);
		
		FrameLayout.LayoutParams rl_search_layoutParams = (FrameLayout.LayoutParams) rl_search.getLayoutParams();
		rl_search_layoutParams.topMargin=(int) (scale*294);
		rl_search.setLayoutParams(rl_search_layoutParams);
		
		listView=(ListViewForScrollView) view.findViewById(R.id.list);
		
		// Slots are matched to stores by index, in getBottomInfo and in onClick.
		textviews=new TextView[]{rebate1,rebate2,rebate3};
		rebate_imgviews=new ImageView[]{rebate_img1,rebate_img2,rebate_img3};
	}
	
	private void fitData() {
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming move events keeps the list from scrolling itself; other events return
				// false so taps still reach the item click listener.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					return true;
				}
				return false;
			}
		});
		//设置listview的行点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Skips the trailing sentinel row; with no rows there is nothing to click, so the
				// -1 result never matters.
				if(position!=resultList.size()-1){//点击的不是最后一行
					SPUtils.saveHistory(sp,"tbfl_history",resultList.get(position)[0]);
					CharSequence text = resultList.get(position)[0];
					// setText runs the text watcher at once, which sets isShowLocalHistory to
					// false for any non-blank text, so the check below sees the updated flag and
					// opens the search even for a history row.
					search_edittext.setText(text);
					search_edittext.setSelection(text.length());
					if(!isShowLocalHistory){
						if("1".equals(AppApplication.s8flag)){
							//在淘宝网页中搜索
							toTbWebView(intent, text.toString());
						}else{
							//查询宝贝列表
							toBaobeiList(text.toString());
						}
					}
				}
			}

		});
	}
	
	//跳转到宝贝列表查询
	private void toBaobeiList(String keywords) {
		Intent intent=new Intent(context,BaobeiListActivity.class);
		intent.putExtra("searchContent", keywords);
		// The request code is not read anywhere in this class.
		startActivityForResult(intent, 66);
	}
	
	private void setListener() {
		searchBtn.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		rl_rebate1.setOnClickListener(this);
		rl_rebate2.setOnClickListener(this);
		rl_rebate3.setOnClickListener(this);
		
		
		search_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank input (after trim) counts as empty, so "   " shows the history instead of
				// requesting suggestions.
				String keywords=s.toString().trim();
				if(keywords.length()>0){
					search_cancel.setVisibility(View.VISIBLE);
					isShowLocalHistory=false;
					getSearchResult(keywords);
				}else{
					search_cancel.setVisibility(View.GONE);
					isShowLocalHistory=true;
					getLongHistory();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // All three keyboard actions only close the keyboard and list; they do not start a
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH  
                        || actionId == EditorInfo.IME_ACTION_DONE  
                        || actionId == EditorInfo.IME_ACTION_GO) {  
                    //关闭键盘  
                	close();
                	return true;
                }  
                return false;  
            }  

        });  
		fl_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					float x = event.getX();
					float y = event.getY();
					//范围判断
					if(x>showDetailMinX&&x<showDetailMaxX&&y>showDetailMinY&&y<showDetailMaxY){
						context.startActivity(new Intent(context, WebViewActivity.class));
					}
				}
				// Returns true for every event, so fl_bg consumes all touches that reach it.
				return true;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.showDetail:
			context.startActivity(new Intent(context, WebViewActivity.class));
			break;
		case R.id.rl_rebate1:
			// Each size guard keeps a tap from indexing past the stores the server returned,
			// including when none have loaded yet.
			if(stores==null||stores.size()<1) break;
			toWebViewActivity(intent, stores.get(0).redUrl, stores.get(0).cashtxt+stores.get(0).cashback+stores.get(0).unit, stores.get(0).siteName, stores.get(0).logoname, stores.get(0).id);
			break;
		case R.id.rl_rebate2:
			if(stores==null||stores.size()<2) break;
			toWebViewActivity(intent, stores.get(1).redUrl, stores.get(1).cashtxt+stores.get(1).cashback+stores.get(1).unit, stores.get(1).siteName, stores.get(1).logoname, stores.get(1).id);
			break;
		case R.id.rl_rebate3:
			if(stores==null||stores.size()<3) break;
			toWebViewActivity(intent, stores.get(2).redUrl, stores.get(2).cashtxt+stores.get(2).cashback+stores.get(2).unit, stores.get(2).siteName, stores.get(2).logoname, stores.get(2).id);
			break;
		case R.id.searchBtn:
			String keyworks=search_edittext.getText().toString().trim();
			// Only non-blank terms are saved to history and searched.
			if(keyworks.length()==0){
				T.showShort(context, "请先输入宝贝标题！");
				return;
			}else{
				SPUtils.saveHistory(sp,"tbfl_history",keyworks);
			}
			if("1".equals(AppApplication.s8flag)){
				toTbWebView(intent, keyworks);
			}else{
				toBaobeiList(keyworks);
			}
			break;
		case R.id.search_cancel:
			// The text watcher fires on this empty text and loads the local history into the list.
			search_edittext.setText("");
			search_cancel.setVisibility(View.GONE);
			break;

		}
	}

	private void toTbWebView(Intent intent, String keywords) {
		requestParams.clear();
		requestParams.put("kw", keywords);
		requestParams.put("type", 2);
		requestParams.put("uid", AppApplication.uid);
		// The title, site name, logo and id are fixed values for this web search, in place of a
		// store's own fields.
		toWebViewActivity(intent, CommonUtil.getGetUrl("tbSearch.do", requestParams), 
				"最高返2~50%", "淘宝网", 
				"https://img.example/opt/siteimg/bigstore/tabaofanli.png", 615);
	}
	
	/**
	 * 用给定的intent打开商城页面，未登录时先暂存intent
	 */
	private void toWebViewActivity(Intent intent,String url,String rebateTitle,String siteName,String biglogname,int id){
		// The same intent object is reused for every launch; all six extras are put on each call,
		// so values from an earlier launch are replaced.
		intent.putExtra("tip", "使用商城客户端下单，将不能获得返利");
		intent.putExtra("url", CommonUtil.replaceUidInUrl(url));
		intent.putExtra("rebateTitle", rebateTitle);
		intent.putExtra("siteName", siteName);
		intent.putExtra("biglogname", biglogname);
		intent.putExtra("id", id);
		// When not logged in, the intent is kept in AppApplication.intent and no activity starts
		// here.
		if(CommonUtil.isNoLogin(context)){
			AppApplication.intent=intent;
			return;
		}
		startActivity(intent);
	}
	
	
	private boolean isShowLocalHistory;

	private void getSearchResult(String name) {
		try{
			requestParams.clear();
			requestParams.put("code", "utf-8");
			requestParams.put("callback", "ShowTBSuggest");
			// The term is URL-encoded before the URL is built; an encoding failure is caught below
			// and no request is sent.
			requestParams.put("q", URLEncoder.encode(name,"utf-8"));
			StringRequest request=new StringRequest(CommonUtil.getTaobaoGetUrl(ConstanValue.TB_SUGGEST_URL, requestParams), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Drops late suggestions if the box was cleared while the request was pending,
					// so they do not overwrite the history rows.
					if(isShowLocalHistory)
						return;
					// The suggest response is JSONP. The JSON is taken from between the first "("
					// and the last ")".
					int start=response.indexOf("(");
					int end=response.lastIndexOf(")");
					if(start<0||end<start)
						return;
					String json=response.substring(start+1, end);
					result=GsonTools.changeGsonToBean(json, Result.class);
					resultList.clear();
					if(result.result!=null&&result.result.size()>0){
						// At most five suggestions are kept plus the sentinel: eight results give
						// rows 0 to 4 and a sixth row for the sentinel.
						if(result.result.size()>5){
							resultList.addAll(result.result.subList(0, 5));
						}else{
							resultList.addAll(result.result);
						}
						resultList.add(str_clear);
					}
					// The adapter is made once, by whichever of this callback or getLongHistory
					// runs first; both then refresh the same resultList.
					if(adapter==null){
						adapter=new TbflSearchAdapter(context, resultList,TbflFragment2.this);
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			mQueue.add(request);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes when the scroll view shrinks and message 2 when it does not; message
			// 1 also loads history if the box is empty.
			switch (msg.arg1) {
			case 1:
				hideBottomBar=true;
				bottomBar.setVisibility(View.GONE);
				if(search_edittext.getText().toString().trim().length()==0)
				{
					isShowLocalHistory=true;
					getLongHistory();
				}
				break;
			case 2:
				hideBottomBar=false;
				bottomBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void clearHistory() {
		// Writes to the same "network_url" preferences that sp reads; the list is then emptied and
		// refreshed. The adapter already exists when it calls back here.
		context.getSharedPreferences("network_url", Context.MODE_PRIVATE).edit().remove("tbfl_history").commit();
		resultList.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void close() {
		// Hides the keyboard and the list but keeps the text and resultList, so the rows are still
		// there when the list shows again.
		CommonUtil.hideInputMethod(context, search_edittext);
		listView.setVisibility(View.GONE);
	}
	
	private void getLongHistory() {
		resultList.clear();
		String allHistory = sp.getString("tbfl_history", "");
		// An empty stored string leaves resultList empty, and no sentinel is added, so the list
		// shows no rows.
		if(!allHistory.equals("")){
			// Stored history is one comma-separated string, so "a,b" gives rows a and b followed
			// by the null sentinel.
			histories = allHistory.split(",");
			for (int i = 0; i < histories.length; i++) {
				resultList.add(new String[]{histories[i]});
			}
			resultList.add(str_null);
		}
		if(adapter==null){
			adapter=new TbflSearchAdapter(context, resultList, this);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false in every case; it only closes the keyboard and list when the input method
		// is open.
		if(CommonUtil.isInputMethodOpen(context)){
			close();
		}
		return false;
	}

	@Override
	public void sizeChanged(int w, int h, int oldw, int oldh) {
		Message msg=new Message();
		// A smaller height sets up the search view; any equal or larger height restores the list
		// hidden and scrolled to the top.
		if(h<oldh){
			fristTime=false;
			// Puts the search box 10 dp below the top of the visible area, and the list 5 dp below
			// the box.
			scrollView.scrollTo(0, rl_search.getTop()-CommonUtil.dip2px(context, 10));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			layoutParams.topMargin=rl_search.getBottom()+CommonUtil.dip2px(context, 5);
			listView.setLayoutParams(layoutParams);
			listView.setVisibility(View.VISIBLE);
			msg.arg1=1;
			// The bottom bar change is posted to mHandler, so it runs later on the handler's
			// thread rather than inside this size callback.
			mHandler.sendMessage(msg);
		}else{
			msg.arg1=2;
			mHandler.sendMessage(msg);
			listView.setVisibility(View.GONE);
			scrollView.scrollTo(0, 0);
		}
	}
	
}
