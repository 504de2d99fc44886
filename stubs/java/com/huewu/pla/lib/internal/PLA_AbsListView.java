// Stand-in for PLA's (com.huewu.pla) PLA_AbsListView: reports scrolling in the PLA listener form.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Unlike PLA's own PLA_AbsListView, which tracks touch and scrolling itself, this stub only relays
 * the scroll reports of the ListView beneath it.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener scrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(PLA_AbsListView.this, state);
				}
				onListScrolled(state);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				onListScrolled(scrollState);
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/** Called after every scroll report, with the current scroll state. */
	protected abstract void onListScrolled(int scrollState);
}
