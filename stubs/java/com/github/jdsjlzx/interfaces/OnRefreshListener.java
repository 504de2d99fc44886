// Stand-in for LRecyclerView's (com.github.jdsjlzx) refresh callback: called when the user pulls the list down.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {

	void onRefresh();
}
