/*
 * Drives a search screen with three parts: a text box that fills a list with remote suggestions or
 * saved history, a strip of up to three store tiles loaded from the server, and a search button
 * that opens a web page or a result list. The path taken depends on a flag from the server. The
 * scroll view reports size changes through sizeChanged. A shrinking height opens the suggestion
 * list and posts to mHandler to hide the host's bottom bar. resultList is the adapter's backing
 * list and both the suggestion and history paths refill it in place. requestParams is shared by
 * every request builder, so each one clears it first, and stores is set by the tile response and
 * read by the tile clicks.
 */
package com.syvovia.myweb.storm.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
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
import com.syvovia.myweb.storm.adapter.TbflSearchAdapter;
import com.syvovia.myweb.storm.model.CommonResponse;
import com.syvovia.myweb.storm.model.Result;
import com.syvovia.myweb.storm.model.Store;
import com.syvovia.myweb.storm.view.ListViewForScrollView;
import com.syvovia.myweb.storm.view.TbflScrollView;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the search adapter's callback (clearHistory and close) and as the scroll view's
 * size listener.
 */
public class TbflFragment extends BackHandledFragment implements View.OnClickListener,
		TbflSearchAdapter.TbflSearchInterface, TbflScrollView.OnSizeChangedListener {

	private View view, topRefresh, search_cancel, ll_bottom, rl_search;
	private EditText search_edittext;
	private TextView searchBtn, rebate1, rebate2, rebate3, sou1TextView,
			sou2TextView, sou3TextView;
	private ObjectAnimator topRefreshanimator;
	private ImageView rebate_img1, rebate_img2, rebate_img3;
	private View rl_rebate1, rl_rebate2, rl_rebate3, showDetail, ll_above,
			ll_detail;
	private Intent intent;
	private Context context;
	private List<Store> stores;
	/**
	 * clickRefresh is true only from a tap on the refresh icon until that refresh succeeds, fails
	 * or finds no network, and it decides whether the spinner runs and toasts appear.
	 * isShowLocalHistory is true while the list holds saved history instead of suggestions.
	 */
	private boolean clickRefresh, isShowLocalHistory, hideBottomBar,
			fristTime = true;
	private TbflScrollView scrollView;
	/**
	 * str_clear and str_null are appended as the trailing row of suggestions and of history
	 * respectively, and the item-click handler ignores that last position.
	 */
	private String[] str_clear, str_null, histories;
	private TbflSearchAdapter adapter;
	private List<String[]> resultList;
	private ListViewForScrollView listView;
	private TextView[] textviews;
	private ImageView[] rebate_imgviews;
	private RequestQueue mQueue;
	private HashMap<String, Object> requestParams;
	private Result result;
	/**
	 * arg1 1 means the view shrank: hide the bottom bar and, if the box is empty, show history.
	 * arg1 2 means it grew back: restore the bar.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				hideBottomBar = true;
				bottomBar.setVisibility(View.GONE);
				if (search_edittext.getText().toString().trim().length() == 0) {// 输入框没有字符时本地历史
					isShowLocalHistory = true;
					getLongHistory();
				}
				break;
			case 2:
				hideBottomBar = false;
				bottomBar.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private View bottomBar;
	private ImageView tbfl1111;
	private FrameLayout.LayoutParams lp;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.tbfl_fragment, null);
		requestParams = new HashMap<String, Object>();
		resultList = new ArrayList<String[]>();
		mQueue = Volley.newRequestQueue(context);
		str_clear = new String[] { "随便写" };
		str_null = new String[1];
		// initView must run before setListener and fitData, because they use the views and arrays
		// it assigns. setBottom comes last because its response writes into those arrays.
		initView();
		setListener();
		fitData();
		setBottom();
		return view;
	}

	/**
	 * isNetworkAvailable returning 0 is treated as offline, and then no request is sent. The
	 * spinner turns forever (repeat count -1) only for a user-tapped refresh and stops in the
	 * response handlers.
	 */
	private synchronized void setBottom() {
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			if (clickRefresh) {
				clickRefresh = false;
				T.showShortNetError(context);
			}
		} else {
			if (clickRefresh) {
				topRefreshanimator = ObjectAnimator.ofFloat(topRefresh,
						"rotation", 0F, 360F);
				topRefreshanimator.setDuration(500);
				topRefreshanimator.setRepeatCount(-1);
				topRefreshanimator.start();
			}
			getBottomInfo();
		}

	}

	/**
	 * Requests the tile data with uid, convertUrlFlag=1 and attr=1. The same reply sets the global
	 * s8flag that routes later searches, and it switches between the banner image and the detail
	 * panel.
	 */
	private void getBottomInfo() {
		requestParams.clear();
		requestParams.put("uid", AppApplication.uid);
		requestParams.put("convertUrlFlag", 1);
		requestParams.put("attr", 1);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl(
				"getTbTipStore.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (clickRefresh) {
							T.showShort(context, "刷新完毕");
							clickRefresh = false;
						}
						// Runs on both success and error, so the spinner never outlives the
						// request.
						clearAnimator(topRefreshanimator);
						final CommonResponse commonResponse = GsonTools
								.changeGsonToBean(response,
										CommonResponse.class);
						// Read by the search button and the list-item click: "1" opens the web
						// view, and any other value, null included, opens the result-list
						// activity.
						AppApplication.s8flag = commonResponse.s8flag;
						if (commonResponse.tao1111 != null
								&& "1".equals(commonResponse.tao1111)) {
							ll_above.setBackgroundColor(Color
									.parseColor("#f12234"));
							ll_detail.setVisibility(View.GONE);
							tbfl1111.setVisibility(View.VISIBLE);
							ImageUtil.myImageLoader(commonResponse.tao1111pic,
									tbfl1111, R.drawable.tbfl1111,
									R.drawable.tbfl1111);
							tbfl1111.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// With no banner URL in the reply, a tap on the banner does
									// nothing.
									if (commonResponse.tao1111url != null) {
										Intent intent = new Intent(context,
												WebViewActivity.class);
										intent.putExtra("url",
												commonResponse.tao1111url);
										startActivity(intent);
									}
								}
							});
						} else {
							ll_above.setBackgroundColor(Color.WHITE);
							ll_detail.setVisibility(View.VISIBLE);
							tbfl1111.setVisibility(View.GONE);
						}

						// A null list leaves ll_bottom and the tiles as they were.
						stores = commonResponse.storeList;
						if (stores != null) {
							ll_bottom.setVisibility(View.VISIBLE);

							// Fills min(stores.size(), 3) tiles. For example, two stores fill the
							// first two tiles, and the third keeps whatever it showed before.
							for (int i = 0; i < stores.size() && i < textviews.length; i++) {
								ImageUtil.myDefaultImageLoader(
										stores.get(i).biglogname,
										rebate_imgviews[i]);
								textviews[i].setText(stores.get(i).cashtxt
										+ stores.get(i).cashback
										+ stores.get(i).unit);

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						clearAnimator(topRefreshanimator);
						if (clickRefresh) {
							T.showShort(context, "刷新失败");
							clickRefresh = false;
						}
					}
				});
		mQueue.add(stringRequest);
	}

	private void clearAnimator(ValueAnimator animator) {
		if (animator != null) {
			animator.cancel();
			ValueAnimator.clearAllAnimations();
		}
	}

	private void initView() {
		// The cast requires the host activity to be Main.
		bottomBar = ((Main) getActivity()).getBottomBar();
		// One Intent is reused for every store page; each launch overwrites the same extras.
		intent = new Intent(getActivity(), StoreWebActivity.class);
		// This preferences file holds the search history under "tbfl_history".
		sp = context.getSharedPreferences("network_url",
				Context.MODE_PRIVATE);
		scrollView = (TbflScrollView) view.findViewById(R.id.scrollView);

		scrollView.setOnSizeChangedListener(this);
		topRefresh = view.findViewById(R.id.topRefresh);
		search_edittext = (EditText) view.findViewById(R.id.search_edittext);
		String SHint = getResources().getString(
				R.string.tbfl_search_hint);
		SpannableString ss = new SpannableString(SHint);// 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);// 设置字体大小
		ss.setSpan(ass, 0, SHint.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_edittext.setHint(ss);
		searchBtn = (TextView) view.findViewById(R.id.searchBtn);
		sou1TextView = (TextView) view.findViewById(R.id.sou1);
		sou2TextView = (TextView) view.findViewById(R.id.sou2);
		sou3TextView = (TextView) view.findViewById(R.id.sou3);
		rebate1 = (TextView) view.findViewById(R.id.rebate1);
		rebate2 = (TextView) view.findViewById(R.id.rebate2);
		rebate3 = (TextView) view.findViewById(R.id.rebate3);
		rebate_img1 = (ImageView) view.findViewById(R.id.rebate_img1);
		rebate_img2 = (ImageView) view.findViewById(R.id.rebate_img2);
		rebate_img3 = (ImageView) view.findViewById(R.id.rebate_img3);
		rl_rebate1 = view.findViewById(R.id.rl_rebate1);
		rl_rebate2 = view.findViewById(R.id.rl_rebate2);
		rl_rebate3 = view.findViewById(R.id.rl_rebate3);
		search_cancel = view.findViewById(R.id.search_cancel);
		ll_bottom = view.findViewById(R.id.ll_bottom);
		rl_search = view.findViewById(R.id.rl_search);
		showDetail = view.findViewById(R.id.showDetail);
		ll_above = view.findViewById(R.id.ll_above);
		ll_detail = view.findViewById(R.id.ll_detail);
		tbfl1111 = (ImageView) view.findViewById(R.id.tbfl1111);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tbfl1111.getLayoutParams();
		// Banner height is two thirds of the screen width, so a 1080 px wide screen gives 720 px.
		lp.height = (int) (ScreenUtils.getScreenWidth(context) * 0.6666667f);
		tbfl1111.setLayoutParams(lp);

		listView = (ListViewForScrollView) view.findViewById(R.id.list);

		// Both arrays are index-aligned with stores: tile i shows stores.get(i).
		textviews = new TextView[] { rebate1, rebate2, rebate3 };
		rebate_imgviews = new ImageView[] { rebate_img1, rebate_img2,
				rebate_img3 };
	}

	private void fitData() {
		TextView tip4 = (TextView) view.findViewById(R.id.tbfl_tip4);
		tip4.getPaint().setFakeBoldText(true);
		String sou1 = "搜①  在淘宝复制宝贝标题";
		String sou2 = "买②  到这里搜索，购买拿返利";
		String sou3 = "返③  确认收货后，返利到账";
		// Character 0 is bold at 16dp and character 1 at 13dp. From index 2 up to but not
		// including the last character it is 16dp, so the final character keeps the view's own
		// size. The same pattern repeats for the two lines below.
		SpannableString span = new SpannableString(sou1);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(13, true), 1, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 2, sou1.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sou1TextView.setText(span);
		span = new SpannableString(sou2);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(13, true), 1, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 2, sou2.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sou2TextView.setText(span);
		span = new SpannableString(sou3);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(13, true), 1, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(16, true), 2, sou3.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sou3TextView.setText(span);

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// Consuming ACTION_MOVE keeps the list from scrolling by itself inside the scroll
				// view. Taps still pass through, so item clicks work.
				return ev.getAction() == MotionEvent.ACTION_MOVE;
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The last row is the sentinel (str_clear or str_null) and is never treated as a
				// search term.
				if (position != resultList.size() - 1) {
					SPUtils.saveHistory(sp, "tbfl_history",
							resultList.get(position)[0]);
					CharSequence key = resultList.get(position)[0];
					// setText runs the TextWatcher first. For a non-empty key it sets
					// isShowLocalHistory to false and requests suggestions, so the check below
					// sees that updated value.
					search_edittext.setText(key);
					// 将光标移至文字末尾
					search_edittext.setSelection(key.length());
					if (!isShowLocalHistory) {
						if ("1".equals(AppApplication.s8flag)) {
							toTbWebView(intent, key.toString());
						} else {
							toBaobeiList(key.toString());
						}
					}
				}
			}
		});
		// The field lp is sized to 92% of screen height and 95% of width, so a 1920×1080 screen
		// gives 1766×1026 px.
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.height = (int) (ScreenUtils.getScreenHeight(context) * 0.92);
		lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.95);

	}

	private void toBaobeiList(String str) {
		Intent intent = new Intent(context, BaobeiListActivity.class);
		intent.putExtra("searchContent", str);
		// Request code 66 identifies this launch in onActivityResult.
		startActivityForResult(intent, 66);
	}

	private void setListener() {
		topRefresh.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		rl_rebate1.setOnClickListener(this);
		rl_rebate2.setOnClickListener(this);
		rl_rebate3.setOnClickListener(this);
		showDetail.setOnClickListener(this);

		search_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit sends its own suggestion request, and stale replies are dropped in
				// getSearchResult's listener.
				CharSequence key = s.toString().trim();
				if (key.length() > 0) {
					search_cancel.setVisibility(View.VISIBLE);
					isShowLocalHistory = false;
					getSearchResult(key.toString());

				} else {
					search_cancel.setVisibility(View.GONE);
					isShowLocalHistory = true;
					getLongHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Go, Search and Done only hide the keyboard and the list; they do not start a search.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_DONE:
					close();
					handled = true;
					break;
				}
				return handled;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRefresh:
			// The flag must be set before setBottom so that the spinner and the result toasts
			// apply.
			clickRefresh = true;
			setBottom();
			break;
		case R.id.searchBtn:
			CharSequence key1 = search_edittext.getText().toString().trim();
			if (key1.length() == 0) {
				T.showShort(context, "请先输入宝贝标题！");
			} else {
				// History is saved before navigating, whichever route s8flag chooses.
				SPUtils.saveHistory(sp, "tbfl_history",
						key1.toString());
				if ("1".equals(AppApplication.s8flag)) {
					toTbWebView(intent, key1.toString());
				} else {
					toBaobeiList(key1.toString());
				}
			}

			break;
		case R.id.search_cancel:
			// Clearing the text fires the TextWatcher's empty branch, which loads the saved
			// history into the list.
			search_edittext.setText("");
			search_cancel.setVisibility(View.GONE);
			break;
		case R.id.showDetail:
			context.startActivity(new Intent(context, WebViewActivity.class));
			break;
		case R.id.rl_rebate1:
			// Each tile opens its store page with the same label text the tile shows.
			toWebViewActivity(intent, stores.get(0).redUrl,
					stores.get(0).cashtxt + stores.get(0).cashback
							+ stores.get(0).unit, stores.get(0).siteName,
					stores.get(0).logoname, stores.get(0).id);
			break;
		case R.id.rl_rebate2:
			toWebViewActivity(intent, stores.get(1).redUrl,
					stores.get(1).cashtxt + stores.get(1).cashback
							+ stores.get(1).unit, stores.get(1).siteName,
					stores.get(1).logoname, stores.get(1).id);
			break;
		case R.id.rl_rebate3:
			toWebViewActivity(intent, stores.get(2).redUrl,
					stores.get(2).cashtxt + stores.get(2).cashback
							+ stores.get(2).unit, stores.get(2).siteName,
					stores.get(2).logoname, stores.get(2).id);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the search URL from kw, type=2 and uid, and pairs it with a fixed title, site name,
	 * logo and id 615.
	 */
	private void toTbWebView(Intent intent, String key) {
		requestParams.clear();
		requestParams.put("kw", key);
		requestParams.put("type", 2);
		requestParams.put("uid", AppApplication.uid);
		toWebViewActivity(intent, CommonUtil.getGetUrl("tbSearch.do",
				requestParams), "最高返2~50%", "淘宝网",
				"http://img.example/opt/siteimg/bigstore/tabaofanli.png", 615);
	}

	private void toWebViewActivity(Intent intent, String url,
			String rebateTitle, String siteName, String biglogname, int id) {
		intent.putExtra("tip", "使用商城客户端下单，将不能获得返利");
		intent.putExtra("url", CommonUtil.replaceUidInUrl(url));
		intent.putExtra("rebateTitle", rebateTitle);
		intent.putExtra("siteName", siteName);
		intent.putExtra("biglogname", biglogname);
		intent.putExtra("id", id);
		// When not logged in, the intent is only stored in AppApplication.intent and is not
		// started here.
		if (CommonUtil.isNoLogin(context)) {
			AppApplication.intent = intent;
		} else
			startActivity(intent);
	}

	/**
	 * 获取搜索内容
	 * 
	 */
	private void getSearchResult(final String key) {
		// The reply is wrapped in a callback, so only the text between the first "(" and the last
		// ")" is parsed. For example, ShowTBSuggest({"result":[...]}) yields {"result":[...]}.
		try {
			requestParams.clear();
			requestParams.put("code", "utf-8");
			requestParams.put("callback", "ShowTBSuggest");
			requestParams.put("q", URLEncoder.encode(key, "utf-8"));
			StringRequest stringRequest = new StringRequest(CommonUtil
					.getTaobaoGetUrl("https://suggest.taobao.com/sug",
							requestParams),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Drops replies for text the user has since changed, so only the
							// latest keystroke's suggestions are shown.
							if (!key.equals(search_edittext.getText().toString().trim()))
								return;
							int start = response.indexOf("(");
							int end = response.lastIndexOf(")");
							if (start < 0 || end <= start)
								return;
							result = GsonTools.changeGsonToBean(
									response.substring(start + 1, end),
									Result.class);
							if (result == null)
								return;
							resultList.clear();
							if (result.result != null
									&& result.result.size() > 0) {
								// Keeps at most five suggestions, then adds the sentinel row. An
								// empty result leaves the list empty with no sentinel.
								if (result.result.size() > 5)
									resultList.addAll(result.result.subList(0, 5));
								else
									resultList.addAll(result.result);
								resultList.add(str_clear);
							}
							// The adapter is created lazily by whichever path fills the list
							// first, and both paths share it.
							if (adapter == null) {
								adapter = new TbflSearchAdapter(context,
										resultList, TbflFragment.this);
								listView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			mQueue.add(stringRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**************************************** 搜索记录开始 ********************************************/
	@Override
	public void clearHistory() {
		SharedPreferences sp = context.getSharedPreferences(
				"network_url", Context.MODE_PRIVATE);
		// Removes the whole stored history and empties the visible list.
		sp.edit().remove("tbfl_history").commit();
		resultList.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void close() {
		CommonUtil.hideInputMethod(context, search_edittext);
		listView.setVisibility(View.GONE);
	}

	private void getLongHistory() {
		resultList.clear();
		String longhistory = sp.getString(
				"tbfl_history", "");
		if (!longhistory.equals("")) {
			// History is stored comma-separated, so "a,b" becomes rows [a] and [b] followed by the
			// str_null sentinel. An empty store gives an empty list with no sentinel.
			histories = longhistory.split(",");

			for (int i = 0; i < histories.length; i++) {
				resultList.add(new String[] { histories[i] });
			}
			resultList.add(str_null);
		}

		if (adapter == null) {
			adapter = new TbflSearchAdapter(context, resultList,
					TbflFragment.this);
			listView.setAdapter(adapter);
		}

		adapter.notifyDataSetChanged();
	}

	/**************************************** 搜索记录结束 ********************************************/

	@Override
	public boolean onBackPressed() {
		if (CommonUtil.isInputMethodOpen(context))
			close();
		// Always returns false, so the host still handles the back press after the keyboard is
		// closed.
		return false;
	}

	@Override
	public void onPause() {
		// The spinner is stopped at each of pause, stop and destroy, so it cannot keep running
		// off-screen.
		clearAnimator(topRefreshanimator);
		super.onPause();
	}

	@Override
	public void onStop() {
		clearAnimator(topRefreshanimator);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Stopping the queue here stops dispatch of its queued requests once the views are gone.
		if (mQueue != null)
			mQueue.stop();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		clearAnimator(topRefreshanimator);
		super.onDestroy();
	}

	@Override
	public void sizeChanged(int w, int h, int oldw, int oldh) {
		Message msg = new Message();
		// A shorter height, as when the soft keyboard opens, scrolls the search box to 10dp below
		// the top and places the list 5dp under it. For example, with rl_search at top 300 px and
		// density 2, it scrolls to y=280.
		if (h < oldh) {
			fristTime = false;

			scrollView.scrollTo(0, rl_search.getTop()
					- CommonUtil.dip2px(context, 10));

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView
					.getLayoutParams();
			lp.topMargin = rl_search.getBottom()
					+ CommonUtil.dip2px(context, 5);
			listView.setLayoutParams(lp);
			listView.setVisibility(View.VISIBLE);
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		} else {
			// The handler runs the message after this method returns, so the bottom bar reappears
			// after the list is hidden and the scroll is reset.
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
			listView.setVisibility(View.GONE);
			scrollView.scrollTo(0, 0);
		}
	}

}
