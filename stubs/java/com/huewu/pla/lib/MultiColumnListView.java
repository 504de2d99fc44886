// Stand-in for PLA's (com.huewu.pla) MultiColumnListView: a one-column list that calls its load-more listener when the user scrolls to the end.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener loadMoreListener;
	// Once per scroll gesture: set when the end is reported, cleared when the list comes to rest.
	private boolean endReported;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	protected void onListScrolled(int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			endReported = false;
			return;
		}
		boolean hasItems = getCount() > getHeaderViewsCount() + getFooterViewsCount();
		if (!endReported && hasItems && getLastVisiblePosition() >= getCount() - 1) {
			endReported = true;
			loadMore();
		}
	}

	/** The end of the list has been reached. */
	protected void loadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}
}
