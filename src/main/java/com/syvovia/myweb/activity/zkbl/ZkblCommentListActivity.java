/*
 * Shows the comments for one report, identified by the baoliaoid extra, and lets the user post a
 * new one. initView wires the views and listeners, then initData shows either the network-error
 * view or the no-comment view, or requests page 1. getDataFromServer loads pages of stepSize
 * comments into zkblCommentList and updates totalPage and currentPage, and the load-more listener
 * asks for the next page until totalPage is reached. A successful send reloads page 1 and raises
 * commentNum, which both exit paths return to the caller under result code 333.
 */
package com.syvovia.myweb.activity.zkbl;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaseActivity;
import com.syvovia.myweb.adapter.ZkblCommentListAdapter;
import com.syvovia.myweb.model.ZkblComment;
import com.syvovia.myweb.model.ZkblCommentResponse;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.GsonTools;
import com.syvovia.myweb.util.T;
import com.youxiachai.onexlistview.XMultiColumnListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曝料评论列表页面
 *
 */
public class ZkblCommentListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "commentNum" extra. Zero skips the first request, and each successful post
	 * adds one before it is returned on exit.
	 */
	private int commentNum;
	private List<ZkblComment> zkblCommentList;
	private ZkblCommentListAdapter adapter;
	private EditText edit;
	private View editImg, cancel, neterror, send;
	private TextView nocomment, centerRefresh;
	private XMultiColumnListView listView;
	/**
	 * Starts at 1, so a load-more before any response finds no next page.
	 */
	private int totalPage = 1;
	/**
	 * Set only when a response arrives, so a failed request leaves it unchanged and the next pull
	 * retries the same page.
	 */
	private int currentPage = 1;
	private int stepSize = 20;

	private String baoliaoid;
	/**
	 * Kept so that a page-1 response can turn pull loading back on after the last page turned it
	 * off.
	 */
	private IXListViewLoadMore loadMoreListener;

	@Override
	protected void initView() {
		setContentView(R.layout.zkbl_comments);

		baoliaoid = getIntent().getStringExtra("baoliaoid");
		commentNum = getIntent().getIntExtra("commentNum",0);
		requestParams = new HashMap<>();
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.zkbl_comment_title));
		listView = (XMultiColumnListView) findViewById(R.id.listView);
		cancel = findViewById(R.id.cancel);
		send = findViewById(R.id.send);
		editImg = findViewById(R.id.editImg);
		neterror = findViewById(R.id.neterror);
		edit = (EditText) findViewById(R.id.edit);
		nocomment = (TextView) findViewById(R.id.nocomment);
		centerRefresh = (TextView) findViewById(R.id.centerRefresh);
		zkblCommentList = new ArrayList<>();
		setListener();
		listView.setPullLoadEnable(loadMoreListener = new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				if (!CommonUtil.isNetworkAvailable(context)) {
					T.showShortNetError(context);
					// Here no request is made, so loading is stopped after one second. In the
					// other paths the response or error callback stops it.
					listView.postDelayed(new Runnable() {
						public void run() {
							listView.stopLoadMore();
						}
					}, 1000);
				} else {
					// With totalPage 3 and currentPage 2, page 3 is fetched. With currentPage 3,
					// pulling is turned off and a notice is shown.
					if (currentPage + 1 <= totalPage) {
						getDataFromServer(currentPage + 1);
					} else {
						listView.disablePullLoad();
						T.showShort(context, "已经是最后一条评论了");
						listView.postDelayed(new Runnable() {
							public void run() {
								listView.stopLoadMore();
							}
						}, 1000);
					}
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming touches while the network-error view is shown stops the list from
				// scrolling or being pulled.
				if (neterror.isShown()) {
					return true;
				}
				return false;
			}
		});

		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus swaps the edit icon for the cancel button. Cancel clears focus, which
				// swaps them back.
				if (hasFocus) {
					editImg.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
				} else {
					editImg.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
				}
			}
		});

	}

	private void setListener() {
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		centerRefresh.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (!CommonUtil.isNetworkAvailable(context)) {
			neterror.setVisibility(View.VISIBLE);
			return;
		} else {
			// When the count is zero, no request is made and only the empty view is shown.
			if (commentNum == 0) {
				neterror.setVisibility(View.GONE);
				nocomment.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				getDataFromServer(1);
			}
		}

	}

	/**
	 * 访问服务器拿到评论数据
	 */
	private void getDataFromServer(final int page) {
		// requestParams is shared with sendComment and never cleared, so each request's map still
		// holds the keys the other put last.
		requestParams.put("baoliaoid", baoliaoid);
		requestParams.put("stepSize", stepSize);
		requestParams.put("page", page);
		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("getBLPl.do", requestParams),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						neterror.setVisibility(View.GONE);
						nocomment.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						ZkblCommentResponse zkblCommentResponse = GsonTools.changeGsonToBean(response,
								ZkblCommentResponse.class);
						// Ceiling division: totalSize 45 gives 45/20 + 1 = 3 pages, 40 gives
						// exactly 2, and 0 gives 0, which is raised to 1 below.
						totalPage = zkblCommentResponse.totalSize % stepSize == 0
								? zkblCommentResponse.totalSize / stepSize
								: (zkblCommentResponse.totalSize / stepSize + 1);
						if (totalPage == 0) {
							totalPage = 1;
						}

						// Page 1 replaces the list, so a refresh or a reload after sending adds no
						// duplicates, while later pages append. A null blPlList leaves the list as
						// it is.
						if (zkblCommentResponse.blPlList != null) {
							if (page == 1) {
								zkblCommentList.clear();
							}
							zkblCommentList.addAll(zkblCommentResponse.blPlList);
						}

						// The adapter is created on the first response and only notified after
						// that, since it wraps this same list instance.
						if (adapter == null) {
							adapter = new ZkblCommentListAdapter(context, zkblCommentList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						currentPage = page;
						// A page-1 load turns pulling back on in case the last page had turned it
						// off.
						if (page == 1) {
							listView.setPullLoadEnable(loadMoreListener);
						}
						listView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortNetError(context);
						listView.stopLoadMore();
					}

				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String content = edit.getText().toString().trim();
			// Content shorter than 10 characters after trimming is rejected before the network
			// check.
			if (content.length() < 10) {
				T.showShort(ZkblCommentListActivity.this, "评论内容不能少于10个字哦~~");
				return;
			}
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(ZkblCommentListActivity.this);
				return;
			}
			try {
				sendComment(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				T.showShort(context, "请稍候再试~");
			}

			break;
		case R.id.cancel:
			edit.clearFocus();
			break;
		case R.id.centerRefresh:
			if (!CommonUtil.isNetworkAvailable(context)) {
				T.showShortNetError(context);
				return;
			}
			getDataFromServer(1);

			break;
		default:
			break;
		}

	}

	/**
	 * 发送评论
	 *
	 * @param content
	 * @throws UnsupportedEncodingException
	 */
	private void sendComment(String content) throws UnsupportedEncodingException {
		// Nothing is sent when isNoLogin returns true.
		if (CommonUtil.isNoLogin(ZkblCommentListActivity.this))
			return;

		// Encoding the content as UTF-8 here is where UnsupportedEncodingException can arise, and
		// onClick catches it.
		requestParams.put("content", URLEncoder.encode(content, "UTF-8"));
		requestParams.put("baoliaoid",baoliaoid);
		requestParams.put("uid", AppApplication.uid);

		StringRequest stringRequest = new StringRequest(CommonUtil.getGetUrl("saveBlpl.do", requestParams),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Only a "success" result reloads page 1, clears the input and counts
							// the new comment. The server's msg is shown whenever the reply
							// parses, and a parse failure is only logged.
							if ("success".equals(object.getString("result"))) {
								getDataFromServer(1);
								edit.setText("");
								commentNum++;
							}
							T.showShort(context, object.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, "评论失败,请您稍后再试！");
					}

				});
		mQueue.add(stringRequest);
	}

	@Override
	public void goback(View view) {
		CommonUtil.hideInputMethod(context, edit);
		Intent intent = new Intent();
		// The count is sent back as a String, not an int, with result code 333. onBackPressed does
		// the same before finishing.
		intent.putExtra("commentNum", commentNum + "");
		setResult(333, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		CommonUtil.hideInputMethod(context, edit);
		Intent intent = new Intent();
		intent.putExtra("commentNum", commentNum + "");
		setResult(333, intent);
		super.onBackPressed();
	}
}
