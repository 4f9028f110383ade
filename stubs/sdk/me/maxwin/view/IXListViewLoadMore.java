// Stand-in for the XListView library (me.maxwin.view): told when the list asks for more rows.
package me.maxwin.view;

public interface IXListViewLoadMore {

	void onLoadMore();
}
