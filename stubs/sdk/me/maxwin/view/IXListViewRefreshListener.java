// Stand-in for the XListView library (me.maxwin.view): told when the list is pulled down to
// refresh.
package me.maxwin.view;

public interface IXListViewRefreshListener {

	void onRefresh();
}
