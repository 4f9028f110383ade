package com.talmeria.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talmeria.comm.PullListView;

/**
 * Pull-to-refresh list used by the club ban list. It is a comm.PullListView: its
 * OnRefreshListener, setOnRefreshListener and onRefreshComplete are inherited, so
 * PullListViewforRecommend.OnRefreshListener names PullListView.OnRefreshListener.
 */
public class PullListViewforRecommend extends PullListView {

	public PullListViewforRecommend(Context context) {
		super(context);
	}

	public PullListViewforRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListViewforRecommend(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
