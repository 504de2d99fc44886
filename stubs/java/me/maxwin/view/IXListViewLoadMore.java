// Stand-in for XListView's (me.maxwin) load-more callback: called at the end of the list or on a tap of its footer.
package me.maxwin.view;

public interface IXListViewLoadMore {

	void onLoadMore();
}
