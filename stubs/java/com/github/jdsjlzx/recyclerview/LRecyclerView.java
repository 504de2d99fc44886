// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView with pull-down refresh and load-more at the end of the list.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.view.LoadingFooter;

/**
 * Pulling the top of the list down by more than the refresh height and letting go calls the
 * refresh listener; the pull row stays open until refreshComplete(). Reaching the end of the list
 * by a scroll calls the load-more listener once, unless load-more is off or the footer says
 * TheEnd; it may be called again after the data changes, refreshComplete() or a scroll away
 * from the end.
 */
public class LRecyclerView extends RecyclerView {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean endReported;
	private boolean tracking;
	private float lastY;
	private float pullHeight;
	private final int refreshHeight;
	private final TextView refreshHeader;
	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			endReported = false;
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			endReported = false;
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			endReported = false;
		}
	};

	public LRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshHeader = new TextView(context);
		refreshHeader.setGravity(Gravity.CENTER);
		refreshHeader.setTextColor(Color.GRAY);
		refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		if (old != null) {
			old.unregisterAdapterDataObserver(dataObserver);
		}
		if (adapter instanceof LRecyclerViewAdapter) {
			LRecyclerViewAdapter wrapper = (LRecyclerViewAdapter) adapter;
			wrapper.refreshHeader = refreshHeader;
			if (wrapper.footer == null) {
				wrapper.footer = new LoadingFooter(getContext());
			}
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/** true: the footer says there is no more and scrolling to the end loads nothing. */
	public void setNoMore(boolean noMore) {
		LoadingFooter footer = footer();
		if (footer != null) {
			footer.setState(noMore ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
		}
	}

	/** Ends a refresh: the pull row closes. */
	public void refreshComplete() {
		refreshing = false;
		endReported = false;
		setPullHeight(0);
	}

	/** Where a pull released past the refresh height ends: opens the pull row and calls the refresh listener. */
	public void refresh() {
		if (refreshListener == null || refreshing) {
			return;
		}
		refreshing = true;
		setPullHeight(refreshHeight);
		scrollToPosition(0);
		refreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			lastY = e.getRawY();
			pullHeight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				tracking = true;
				lastY = e.getRawY();
			}
			float dy = e.getRawY() - lastY;
			lastY = e.getRawY();
			if (refreshListener != null && !refreshing && (pullHeight > 0 || (dy > 0 && isAtTop()))) {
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
		return super.onTouchEvent(e);
	}

	// The pull row is laid out and shows at the very top.
	private boolean isAtTop() {
		LayoutManager manager = getLayoutManager();
		View first = manager == null ? null : manager.findViewByPosition(0);
		return first != null && first.getTop() >= getPaddingTop();
	}

	private void setPullHeight(float height) {
		pullHeight = Math.max(0, height);
		if (refreshing) {
			refreshHeader.setText("正在刷新...");
		} else {
			refreshHeader.setText(pullHeight >= refreshHeight ? "释放立即刷新" : "下拉刷新");
		}
		ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
		lp.height = (int) pullHeight;
		refreshHeader.setLayoutParams(lp);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (canScrollVertically(1)) {
			endReported = false;
		} else if (dy > 0) {
			checkLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && !canScrollVertically(1)) {
			checkLoadMore();
		}
	}

	private void checkLoadMore() {
		LoadingFooter footer = footer();
		if (loadMoreListener == null || !loadMoreEnabled || refreshing || endReported || footer == null
				|| footer.getState() == LoadingFooter.State.TheEnd
				|| ((LRecyclerViewAdapter) getAdapter()).getInnerAdapter().getItemCount() == 0) {
			return;
		}
		endReported = true;
		loadMoreListener.onLoadMore();
	}

	private LoadingFooter footer() {
		Adapter adapter = getAdapter();
		return adapter instanceof LRecyclerViewAdapter ? ((LRecyclerViewAdapter) adapter).footer : null;
	}
}
