/*
 * Shows one brand's subject page from getgaofanliSubjectnew.do: the brand name as title, a header
 * image and the product list, with optional category tabs. initView builds the fixed request
 * parameters from intent extras and sets up the views, setListener wires the back-to-top button
 * and tab selection, and initData makes the first request. Each call to getDataFromServer sends
 * the current cateid and replaces the whole list, since there is no paging. Tabs are built at most
 * once, guarded by hasInit, and firstTab stops the automatic selection of the first added tab from
 * sending a duplicate request.
 */
package com.syvovia.myweb.activity.brand;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.GaofanliSubjectnewAdapter;
import com.syvovia.myweb.model.BrandDetailResponse;
import com.syvovia.myweb.model.Cate;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GaofanliSubjectnewActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleTv;
	private ImageView topIv;
	private ProgressBar progressbar_loading;
	private View toTopImg;
	private View neterrorView;
	private View centerRefresh;
	private View ll_cate;
	private TabLayout tabLayout;
	private RecyclerView lRecyclerView;
	private GaofanliSubjectnewAdapter gaofanliSubjectnewAdapter;
	private BrandDetailResponse listResponse;
	/**
	 * Empty means no category filter; the selected tab sets it.
	 */
	private String cateid="";
	/**
	 * Marks a request caused by choosing the first tab, so its response does not rebuild the tabs.
	 */
	private boolean clickAll;
	private List<Cate> cateList = new ArrayList<Cate>();
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_gaofanli_subjectnew);
		Intent intent=getIntent();
		String prodid=intent.getStringExtra("prodid");
		String adid=intent.getStringExtra("adid");
		String fromPage=intent.getStringExtra("fromPage");
		String id=intent.getStringExtra("id");
		requestParams = new HashMap<String, Object>();
		// An empty or missing prodid is sent as "0".
		requestParams.put("prodid", TextUtils.isEmpty(prodid)?"0":prodid);
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("id", id);
		requestParams.put("code", CommonUtil.getCode(AppApplication.safe));
		// The ad source is sent only when an ad id is present and is not "0".
		if (adid != null && !"0".equals(adid)) {
			requestParams.put("fromPage", fromPage);
			requestParams.put("adcontentid", adid);
		}
		titleTv = (TextView) findViewById(R.id.title);
		topIv=(ImageView) findViewById(R.id.topIv);
		progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
		toTopImg = findViewById(R.id.toTopImg);
		neterrorView = findViewById(R.id.neterror);
		centerRefresh = neterrorView.findViewById(R.id.centerRefresh);
		centerRefresh.setOnClickListener(this);
		ll_cate=findViewById(R.id.ll_cate);
		ll_cate.setVisibility(View.GONE);
		findViewById(R.id.rl_arrow).setVisibility(View.GONE);
		tabLayout=(TabLayout) findViewById(R.id.tabLayout);
		lRecyclerView=(RecyclerView) findViewById(R.id.lRecyclerView);
		// Nested scrolling is turned off so the list does not coordinate its scrolling with a
		// nested-scrolling parent.
		lRecyclerView.setNestedScrollingEnabled(false);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		gaofanliSubjectnewAdapter = new GaofanliSubjectnewAdapter(this);
		lRecyclerView.setAdapter(gaofanliSubjectnewAdapter);
		setListener();
	}

	private void setListener() {
		toTopImg.setOnClickListener(this);
		lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The back-to-top button appears only once the first visible position is 3 or
				// more.
				if (((LinearLayoutManager) lRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 3) {
					toTopImg.setVisibility(View.GONE);
				} else {
					toTopImg.setVisibility(View.VISIBLE);
				}
			}
		});
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int selectPos=tab.getPosition();
				if(firstTab){
					firstTab=false;
				}else{
					// The first tab is the synthetic entry with an empty id, so selecting it
					// reloads without a category filter.
					if(selectPos==0){
						clickAll=true;
					}
					cateid=cateList.get(selectPos).id;
					getDataFromServer();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
	}

	@Override
	protected void initData() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		neterrorView.setVisibility(View.GONE);
		getDataFromServer();
	}

	private void getDataFromServer() {
		// Every request shows the central spinner, including those started by tab changes.
		progressbar_loading.setVisibility(View.VISIBLE);
		requestParams.put("cateid", cateid);
		StringRequest request = new StringRequest(CommonUtil.getGetUrl(
				"getgaofanliSubjectnew.do", requestParams), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listResponse = GsonTools.changeGsonToBean(response,
						BrandDetailResponse.class);
				// A non-success result only hides the spinner, leaving the previous content and
				// showing no message.
				if ("success".equals(listResponse.result)) {
					if(clickAll){
						clickAll = false;
					}else if(refreshAll){
						if(!hasInit&&listResponse.pordcatelist!=null&&listResponse.pordcatelist.size()>0){
							cateList.clear();
							Cate cate=new Cate();
							cate.name="全部";
							cate.id="";
							cateList.add(0,cate);
							cateList.addAll(listResponse.pordcatelist);
							initTablayout();
							hasInit=true;
						}
					}
					titleTv.setText(listResponse.brand.brandname);
					ImageUtil.myDefaultImageLoader(listResponse.brandhd.mtoppic,topIv);
					lRecyclerView.scrollToPosition(0);
					// The list is replaced, not appended, on each success.
					gaofanliSubjectnewAdapter.setDataList(listResponse.prods);
				}
				progressbar_loading.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressbar_loading.setVisibility(View.GONE);
				// Clears clickAll so a failed first-tab request cannot suppress tab building on a
				// later response.
				if (clickAll) {
					clickAll = false;
				}
				if (error.toString().contains("TimeoutError")) {
					T.showShort(context, "请求超时");
				} else {
					T.showShortNetError(context);
				}
			}
		});
		mQueue.add(request);
	}

	private void initTablayout(){
		tabLayout.removeAllTabs();
		// Raised before adding tabs because the first added tab is selected automatically, and the
		// tab listener then ignores that selection.
		firstTab=true;
		for(Cate cate:cateList){
			tabLayout.addTab(tabLayout.newTab().setText(cate.name));
		}
		if(!ll_cate.isShown()){
			ll_cate.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toTopImg:
			if (toTopImg.getVisibility() == View.VISIBLE) {
				toTopImg.setVisibility(View.GONE);
			}
			lRecyclerView.scrollToPosition(0);
			break;
		// Retry from the network error view: rechecks connectivity, then reruns the initial
		// request.
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			neterrorView.setVisibility(View.GONE);
			progressbar_loading.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}
}
