/*
 * Shows a paged list of products from a POST to getTaoBaodata.do, in one of two list views chosen
 * by a checkbox. Both views share one baobeilist. initData reads the keyword from the intent and
 * makes the first refresh request. Pull-to-refresh, the sort buttons, the price popup, the retry
 * button and the filter screen's result all call getDataFromServer(true); pull-up calls it with
 * false. Each request sends the current keyword, sort, area, price and mall fields. The success
 * handler replaces or extends the shared list and then builds or notifies the adapter of the
 * visible view. Back navigation hands the search box text back as this screen's result.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.adapter.BaobeiListAdapter;
import com.syvovia.myweb.adapter.DataSetAdapter;
import com.syvovia.myweb.model.Baobei;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.SimpleDialog;
import com.syvovia.myweb.view.SimpleDialog.OnConfirmListener;
import com.syvovia.myweb.view.VerticalRollingTextView;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

public class BaobeiListActivity extends BaseActivity implements
		OnClickListener, IXListViewRefreshListener, IXListViewLoadMore {
	/**
	 * Single-column view, shown while cb_changeShow is unchecked; its adapter is built with the
	 * last flag true.
	 */
	private XMultiColumnListView listViewOne;
	/**
	 * Shown while cb_changeShow is checked; its adapter is built with the last flag false.
	 */
	private XMultiColumnListView listViewTwo;
	private CheckBox cb_changeShow;
	private View changeShowImg;
	private TextView rebateSort;
	private TextView xlSort;
	private EditText search;
	private TextView searchBtn;
	private String searchContent;
	private View line;
	private TextView priceRange;
	private View ll_selectprice;
	private TextView confirm;
	/**
	 * Both have bounds set in initView because setCompoundDrawables draws nothing for a drawable
	 * without bounds.
	 */
	private Drawable arrowClosed ,arrowOpen;
	private EditText startPic;
	private VerticalRollingTextView notice;
	private View ll_notice;
	private View neterrorView;
	private View centerRefresh;
	private List<Baobei> baobeilist;//所有的宝贝列表集合
	private BaobeiListAdapter oneListAdapter;
	private int page = 1;//当前第几页
	private int totalpage = 1;//总共有几页
	/**
	 * 1 means the xlSort button is selected, 2 means rebateSort; it is sent as the "sort"
	 * parameter.
	 */
	private int sort =  1;//排序
	/**
	 * area, startPrice, endPrice and mall start empty and are sent as they are; only the price
	 * popup and the filter screen's result change them.
	 */
	private String area = "";
	private String startPrice = "";
	private String endPrice = "";
	private String mall = "";
	private PopupWindow popupWindow;
	private EditText endPic;
	private BaobeiListAdapter twoListAdapter;
	/**
	 * Last parsed response; the checkbox listener reads its isbc and pid to build adapters, and it
	 * is null until the first response arrives.
	 */
	private BaobeiListResponse  listResponse;
	/**
	 * Created on the first failed result and reused after that.
	 */
	private SimpleDialog simpleDialog;
	private ProgressBar progressbar_loading;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_baobeilist);
		requestParams = new HashMap<String, String>();
		baobeilist = new ArrayList<Baobei>();
		listViewOne = (XMultiColumnListView) findViewById(R.id.listView_one);
		listViewTwo =  (XMultiColumnListView) findViewById(R.id.listView_two);
		search = (EditText) findViewById(R.id.search);
		Drawable drawable = getResources().getDrawable(R.drawable.store_search);
        // The icon gets an 18dp square at the start of the search box; without bounds
        // setCompoundDrawables would not show it.
        drawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
        search.setCompoundDrawables(drawable, null, null, null);
		searchBtn = (TextView) findViewById(R.id.searchBtn);
		xlSort = (TextView) findViewById(R.id.xlSort);
		rebateSort = (TextView) findViewById(R.id.rebateSort);
		priceRange = (TextView) findViewById(R.id.priceRange);
		cb_changeShow = (CheckBox) findViewById(R.id.cb_changeShow);
		search = (EditText) findViewById(R.id.search);
		ll_notice = findViewById(R.id.ll_notice);
		notice = (VerticalRollingTextView) findViewById(R.id.notice);
		changeShowImg = findViewById(R.id.changeShowImg);
		line = findViewById(R.id.line);
		// Popup content is inflated once with no parent; the confirm button and the price fields
		// live inside it, not in the activity layout.
		ll_selectprice = inflater.inflate(R.layout.dialog_baobeilist_selectpricerange, null);
		confirm = (TextView) ll_selectprice.findViewById(R.id.confirm);
		startPic = (EditText) ll_selectprice.findViewById(R.id.startPic);
		endPic = (EditText) ll_selectprice.findViewById(R.id.endPic);
		arrowClosed = getResources().getDrawable(R.drawable.i1);
		arrowClosed.setBounds(0, 0, arrowClosed.getMinimumWidth(), arrowClosed.getMinimumHeight());
		arrowOpen = getResources().getDrawable(R.drawable.i2);
		arrowOpen.setBounds(0, 0, arrowOpen.getMinimumWidth(), arrowOpen.getMinimumHeight());
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		// Returning true consumes the touch, so the list can't be pulled or scrolled while the
		// error view shows or the visible list has no items.
		listViewOne.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return neterrorView.isShown() || (listViewOne.getVisibility() == View.VISIBLE && baobeilist.size() == 0);
			}
		});
		listViewTwo.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return neterrorView.isShown() || (listViewTwo.getVisibility() == View.VISIBLE && baobeilist.size() == 0);
			}
		});
	}


	@Override
	protected void initData() {
		// Not focusable, so a tap reaches onClick, which closes the screen, instead of opening the
		// keyboard.
		search.setFocusable(false);
		searchBtn.setText("筛选");
		searchContent = getIntent().getStringExtra("searchContent");// 获取搜索关键字
		search.setText(searchContent);
		setListener();
		getDataFromServer(true);
	}


	/**
	 * 联网获取宝贝列表数据
	 * @param isRefresh
	 */
	private void getDataFromServer(final boolean isRefresh){
		// When offline, no request is made: the spinner and the pull indicators stop and the retry
		// view is shown.
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			CommonUtil.hideView(progressbar_loading);
			stopRefreshAndLoadMore();
			neterrorView.setVisibility(View.VISIBLE);
			return;
		}
		// A refresh re-enables pull-up on the visible view, because onLoadMore disables it once
		// the last page is reached.
		if(isRefresh){
			if(cb_changeShow.isChecked()){
				listViewTwo.setPullLoadEnable(this);
			}else{
				listViewOne.setPullLoadEnable(this);
			}
		}
		CommonUtil.hideView(neterrorView);
		// Example: with page 3 loaded, a load-more asks for page 4, while a refresh asks for page
		// 1.
		final int reqPage = isRefresh ? 1 : page + 1;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonUtil.getPostUrl("getTaoBaodata.do"),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						listResponse = GsonTools.changeGsonToBean(response, BaobeiListResponse.class);
						// Any result other than "success" is shown as the text of a dialog, and
						// the list stays as it was.
						if("success".equals(listResponse.result)){
							// totalpage comes from each successful response, so onLoadMore's
							// last-page check follows the server's latest count.
							totalpage = listResponse.pages;
							page = reqPage;
							if(isRefresh || (listResponse.prodlist != null && listResponse.prodlist.size() > 0)){
								// A refresh always clears the old list, even when it brings no
								// items. An empty load-more result keeps the current list on
								// screen but still updates totalpage.
								if(isRefresh){
									baobeilist.clear();
									page = 1;
									// Dropping both adapters makes the branch below build a new
									// one with this response's isbc and pid.
									oneListAdapter = null;
									twoListAdapter = null;
									isShowNotice(listResponse.notice);
								}
								if(listResponse.prodlist != null)
									baobeilist.addAll(listResponse.prodlist);
								// Only the visible view's adapter is built or notified; the hidden
								// view gets a fresh adapter when the checkbox is toggled.
								if (!cb_changeShow.isChecked()) {// 单列模式
									if (oneListAdapter == null) {
										oneListAdapter = new BaobeiListAdapter(context, baobeilist, listResponse.isbc, listResponse.pid, true);
										listViewOne.setAdapter(oneListAdapter);
									} else {
										oneListAdapter.notifyDataSetChanged();
									}
								} else {
									if (twoListAdapter == null) {
										twoListAdapter = new BaobeiListAdapter(context, baobeilist, listResponse.isbc, listResponse.pid, false);
										listViewTwo.setAdapter(twoListAdapter);
									} else {
										twoListAdapter.notifyDataSetChanged();
									}
								}
								
							}
						}else{
							if(simpleDialog == null)
								simpleDialog = new SimpleDialog(context, new OnConfirmListener() {
									
									@Override
									public void onConfirm() {
										simpleDialog.dismissDialog();
									}
								});
							simpleDialog.setMsg(listResponse.result).show();//接口调用的失败提示
						}
						// Runs after both branches, so the header, the footer and the spinner
						// never stay spinning after a response.
						stopRefreshAndLoadMore();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A timeout is found by a substring of the error text; every other error
						// shows the general network message.
						if(error.toString().contains("Timeout")){
							T.showShort(context, "请求超时");
						}else{
							T.showShortNetError(context);
						}
						CommonUtil.hideView(progressbar_loading);
						stopRefreshAndLoadMore();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it sends the request, so it reads the filter fields as
				// they are then; only the page is fixed earlier, in reqPage.
				Map<String, String> map = new HashMap<String, String>();
				map.put("kw", searchContent);
				map.put("sort", sort+"");
				map.put("uid", AppApplication.uid);
				map.put("area", area);
				map.put("startPic", startPrice);
				map.put("endPic", endPrice);
				map.put("mall", mall);
				// A refresh always asks for page 1. A load-more asks for the page after the last
				// loaded one; page is only advanced once a response succeeds.
				map.put("page", reqPage + "");
				// The common parameters go in last, so any key they share with the ones above
				// overwrites them.
				map.putAll(CommonUtil.commonMapParams(context));
				return map;
			}

		};
		mQueue.add(stringRequest);
	}
	
	
	/**
	 * 是否显示公告
	 */
	private void isShowNotice(String pubnotice) {
		// A null or empty notice hides the notice bar.
		if(!TextUtils.isEmpty(pubnotice)){
			ll_notice.setVisibility(View.VISIBLE);
			// Each line becomes one rolling item; for example "a\nb" gives two items.
			String[] strings = pubnotice.split("\n");
			DataSetAdapter<String> myAdapter = new DataSetAdapter<String>(Arrays.asList(strings)) {

				@Override
				protected String text(String t) {
					return t;
				}
			};
			notice.setDataSetAdapter(myAdapter);
			notice.run();
		}else{
			ll_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 数据加载完毕,无论成功失败
	 */
	private void stopRefreshAndLoadMore(){
		// Only the visible view is stopped, matching the view that started the refresh or the
		// load.
		if(!cb_changeShow.isChecked()){
			listViewOne.stopRefresh(CommonUtil.formatDate());
			listViewOne.stopLoadMore();
		}else{
			listViewTwo.stopRefresh(CommonUtil.formatDate());
			listViewTwo.stopLoadMore();
		}
		CommonUtil.hideView(progressbar_loading);
	}
	
	private void setListener() {
		search.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		xlSort.setOnClickListener(this);
		rebateSort.setOnClickListener(this);
		priceRange.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cb_changeShow.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// With no parsed response yet there is no isbc or pid to build an adapter from, so
				// toggling only switches the visible list and starts a fresh load.
				if(listResponse == null){
					changeShowImg.setBackgroundResource(isChecked ? R.drawable.i4 : R.drawable.i3);
					listViewOne.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					listViewTwo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					progressbar_loading.setVisibility(View.VISIBLE);
					getDataFromServer(true);
					return;
				}
				// Toggling builds a new adapter over the shared list for the view that becomes
				// visible, without any new request.
				if (isChecked) {// 列表显示效果
					changeShowImg.setBackgroundResource(R.drawable.i4);
					listViewOne.setVisibility(View.GONE);
					listViewTwo.setVisibility(View.VISIBLE);
					twoListAdapter = new BaobeiListAdapter(context, baobeilist, listResponse.isbc, listResponse.pid, false);
					listViewTwo.setAdapter(twoListAdapter);
				} else {// 单列显示效果
					changeShowImg.setBackgroundResource(R.drawable.i3);
					listViewOne.setVisibility(View.VISIBLE);
					listViewTwo.setVisibility(View.GONE);
					oneListAdapter = new BaobeiListAdapter(context, baobeilist, listResponse.isbc, listResponse.pid, true);
					listViewOne.setAdapter(oneListAdapter);
				}
			}
		});
		// Both views get the refresh and load-more callbacks, so the checkbox can switch between
		// them freely.
		listViewOne.setPullRefreshEnable(this);
		listViewOne.setPullLoadEnable(this);
		listViewTwo.setPullRefreshEnable(this);
		listViewTwo.setPullLoadEnable(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// Retry button on the error view, which makes a full refresh.
		case R.id.centerRefresh:
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
			break;
		// Opens the filter screen with request code 65; its answer is handled in onActivityResult.
		case R.id.searchBtn:// 筛选
			 intent = new Intent(this, SortConditionActivity.class);
			 intent.putExtra("searchContent", searchContent);// 前往条件筛选界面
			 startActivityForResult(intent, 65);
			 break;
		case R.id.search:// 返回
				finish();
			 break;
		case R.id.xlSort:
			// Tapping the sort that is already active does nothing; otherwise it highlights the
			// button, stores the sort and refreshes from page 1.
			if(sort == 1){
				return;
			}
			xlSort.setTextColor(Color.parseColor("#ff4400"));
			rebateSort.setTextColor(Color.parseColor("#666666"));
			sort = 1;
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
			break;
		case R.id.rebateSort:
			if(sort == 2){
				return;
			}
			xlSort.setTextColor(Color.parseColor("#666666"));
			rebateSort.setTextColor(Color.parseColor("#ff4400"));
			sort = 2;
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
			break;
		case R.id.priceRange:
			// The popup is built on the first tap; on dismiss it restores the closed arrow and
			// hides the keyboard opened for the price fields.
			if(popupWindow == null){
				popupWindow = new PopupWindow(ll_selectprice, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				CommonUtil.initPopwindow(popupWindow);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						priceRange.setCompoundDrawables(null, null, arrowClosed, null);
						((InputMethodManager) BaobeiListActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(endPic.getWindowToken(), 0);
					}
				});
			}
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				popupWindow.showAsDropDown(line);
				priceRange.setCompoundDrawables(null, null, arrowOpen, null);
			}
			break;
		case R.id.confirm:
			startPrice = startPic.getText().toString().trim();
			endPrice = endPic.getText().toString().trim();
			// Label cases: empty start with an end of 50 shows "0-50"; both empty leave the label
			// unchanged; a start of 10 with an empty end shows "10-". The trimmed values are sent
			// as typed in all cases.
			if(startPrice.length() == 0){
				if(endPrice.length() > 0)
					priceRange.setText("0-" + endPrice);
			}else{
				priceRange.setText(startPrice + "-" + endPrice);
			}
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
			// Dismissing after the request starts also triggers the dismiss listener, which
			// restores the arrow.
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the filter screen's answer (request 65, result 101, with data) is applied.
		if (requestCode == 65 && resultCode == 101 && data != null) {
			area = data.getStringExtra("area");
			mall = data.getStringExtra("mall");
			String kw = data.getStringExtra("kw");
			// An empty keyword from the filter screen keeps the current search.
			if(kw.length() != 0){
				search.setText(kw);
				searchContent = kw;
			}
			String startpic = data.getStringExtra("startPic");
			String endpic = data.getStringExtra("endPic");
			// If either price is set, both are taken as they are; if both are empty, the range is
			// cleared and the label is reset.
			if (startpic.length() > 0 || endpic.length() > 0) {
				startPrice = startpic;
				endPrice = endpic;
				priceRange.setText(startPrice + "-" + endPrice);
			} else {
				startPrice = "";
				endPrice = "";
				priceRange.setText("价格区间");
			}
			progressbar_loading.setVisibility(View.VISIBLE);
			getDataFromServer(true);
		}
	}

	@Override
	public void onRefresh() {  
        // When offline, the header is stopped after 1000 ms rather than at once, so the pull
        // animation can finish before it closes.
        if(!CommonUtil.isNetworkAvailable(context)){
        	T.showShortNetError(context);
        	CommonUtil.hideView(progressbar_loading);
        	if(cb_changeShow.isChecked()){ // 列表显示效果
        		listViewTwo.postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
    	            	listViewTwo.stopRefresh(CommonUtil.formatDate());
    	            }
    	        }, 1000);
        	}else {// 单列显示效果
        		listViewOne.postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
    	            	listViewOne.stopRefresh(CommonUtil.formatDate());
    	            }
    	        }, 1000);
			}
        }else{
        	getDataFromServer(true);
        }
	}

	@Override
	public void onLoadMore() {
		// When offline, the footer is closed after 1000 ms with no request; page is unchanged, so
		// a later pull retries the same page.
		if(!CommonUtil.isNetworkAvailable(context)){
			T.showShortNetError(context);
			if(cb_changeShow.isChecked()){ // 列表显示效果
				listViewTwo.postDelayed(new Runnable() {
	   	            @Override
	   	            public void run() {
	   	            	listViewTwo.stopLoadMore();
	   	            }
	   	        }, 1000);
			}else {// 单列显示效果
				listViewOne.postDelayed(new Runnable() {
	   	            @Override
	   	            public void run() {
	   	            	listViewOne.stopLoadMore();
	   	            }
	   	        }, 1000);
			}
			return;
		}
		// Example: with page 3 of 3 loaded, pull-up is disabled and a no-more-data toast appears
		// after 1 s; the next refresh re-enables it.
		if (page >= totalpage) {// 如果已经是最后一页
			if (cb_changeShow.isChecked()) { // 列表显示效果
				listViewTwo.disablePullLoad();
				listViewTwo.postDelayed(new Runnable() {
					@Override
					public void run() {
						listViewTwo.stopLoadMore();
						T.showShort(context,"没有数据了");
					}
				}, 1000);
			} else {// 单列显示效果
				listViewOne.disablePullLoad();
				listViewOne.postDelayed(new Runnable() {
					@Override
					public void run() {
						listViewOne.stopLoadMore();
						T.showShort(context, "没有数据了");
					}
				}, 1000);
			}
			return;
		}
		getDataFromServer(false);
	}
	
	/** 
     * 拦截返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default handling closes the activity, so the caller gets
        // the current search text.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            returnResult();
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 返回结果
     */
    private void returnResult() {
        // Result code 0 carries the trimmed search box text under "searchContent".
        Intent it = new Intent();
        it.putExtra("searchContent", search.getText().toString().trim());
        setResult(0, it);
    }
    
    @Override
    public void goback(View view) {
    	// The title-bar back button sets the same result as the hardware back key before the base
    	// class handles it.
    	returnResult();
    	super.goback(view);
    }
	
	/**
	 * Gson fills this class, so its field names must match the response's JSON keys; pages feeds
	 * totalpage, and isbc and pid go to every adapter.
	 */
	private class BaobeiListResponse{
		public String result;
		public String notice;
		public int pages;//总共多少页
		public String pid;
		public int  isbc;
		public List<Baobei> prodlist;
	}
}
