// Stand-in for LRecyclerView's (com.github.jdsjlzx) RecyclerViewStateUtils: reads and sets the state of the list's LoadingFooter.
package com.github.jdsjlzx.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;

public class RecyclerViewStateUtils {

	public static LoadingFooter.State getFooterViewState(LRecyclerView recyclerView) {
		LoadingFooter footer = footerOf(recyclerView);
		return footer == null ? LoadingFooter.State.Normal : footer.getState();
	}

	public static void setFooterViewState(LRecyclerView recyclerView, LoadingFooter.State state) {
		LoadingFooter footer = footerOf(recyclerView);
		if (footer != null) {
			footer.setState(state);
		}
	}

	/**
	 * A list holding less than one page is all there is, so it shows no footer text. The error
	 * listener answers a tap on the footer in the NetWorkError state.
	 */
	public static void setFooterViewState(Activity instance, LRecyclerView recyclerView, int pageSize,
			LoadingFooter.State state, View.OnClickListener errorListener) {
		LoadingFooter footer = footerOf(recyclerView);
		if (footer == null) {
			return;
		}
		footer.setState(state);
		LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) recyclerView.getAdapter();
		if (adapter.getInnerAdapter().getItemCount() < pageSize) {
			footer.setVisibility(View.GONE);
		}
		if (state == LoadingFooter.State.NetWorkError) {
			footer.setOnClickListener(errorListener);
		}
	}

	private static LoadingFooter footerOf(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof LRecyclerViewAdapter) {
			return ((LRecyclerViewAdapter) adapter).getFooterView();
		}
		return null;
	}
}
