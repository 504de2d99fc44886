// Stand-in for XListView's (me.maxwin) refresh callback: called when the user pulls the list down and lets go.
package me.maxwin.view;

public interface IXListViewRefreshListener {

	void onRefresh();
}
