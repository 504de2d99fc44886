// Stand-in for OneXListView's (com.youxiachai.onexlistview) XMultiColumnListView: the PLA list with XListView's pull-down refresh row and load-more footer.
package com.youxiachai.onexlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;

/**
 * Pulling the top of the list down past the refresh height and letting go calls the refresh
 * listener, until stopRefresh(). Reaching the end, or tapping the footer, calls the load-more
 * listeners once until stopLoadMore(); disablePullLoad() hides the footer and stops loading more
 * until setPullLoadEnable() turns it on again.
 */
public class XMultiColumnListView extends MultiColumnListView {

	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private boolean loadEnabled = true;
	private boolean loading;
	private boolean refreshing;
	private boolean tracking;
	private float lastY;
	private float pullHeight;
	private String lastRefreshTime;
	private final int refreshHeight;
	private final TextView headerText;
	private final TextView footerText;

	public XMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		FrameLayout header = new FrameLayout(context);
		headerText = newRowText(context, header);
		headerText.setVisibility(GONE);
		addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(context);
		footerText = newRowText(context, footer);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		updateFooter();
	}

	private TextView newRowText(Context context, FrameLayout row) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setMinHeight(refreshHeight * 2 / 3);
		row.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return text;
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		loadEnabled = true;
		updateFooter();
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		super.setOnLoadMoreListener(listener);
		updateFooter();
	}

	public void disablePullLoad() {
		loadEnabled = false;
		loading = false;
		updateFooter();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	/** Ends a refresh; the time is shown on the next pull. */
	public void stopRefresh(String time) {
		lastRefreshTime = time;
		refreshing = false;
		setPullHeight(0);
	}

	@Override
	protected void loadMore() {
		if (!loadEnabled || loading || refreshing) {
			return;
		}
		loading = true;
		updateFooter();
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
		super.loadMore();
	}

	private void updateFooter() {
		footerText.setText(loading ? "正在加载..." : "查看更多");
		footerText.setVisibility(loadEnabled ? VISIBLE : GONE);
	}

	/** Where a pull released past the refresh height ends: opens the pull row and calls the refresh listener. */
	public void refresh() {
		if (refreshListener == null || refreshing) {
			return;
		}
		refreshing = true;
		setPullHeight(refreshHeight);
		setSelection(0);
		refreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			lastY = ev.getRawY();
			pullHeight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				tracking = true;
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshListener != null && !refreshing && (pullHeight > 0 || (dy > 0 && !canScrollVertically(-1)))) {
				setPullHeight(pullHeight + dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (!refreshing) {
				if (pullHeight >= refreshHeight) {
					refresh();
				} else {
					setPullHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setPullHeight(float height) {
		pullHeight = Math.max(0, height);
		if (refreshing) {
			headerText.setText("正在刷新...");
		} else {
			String hint = pullHeight >= refreshHeight ? "松开刷新数据" : "下拉刷新";
			headerText.setText(lastRefreshTime == null ? hint : hint + "\n最近更新：" + lastRefreshTime);
		}
		headerText.setHeight((int) pullHeight);
		headerText.setVisibility(pullHeight > 0 ? VISIBLE : GONE);
	}
}
