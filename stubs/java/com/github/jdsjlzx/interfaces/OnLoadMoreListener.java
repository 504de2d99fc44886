// Stand-in for LRecyclerView's (com.github.jdsjlzx) load-more callback: called when the list is scrolled to its end.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {

	void onLoadMore();
}
