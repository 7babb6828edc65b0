package com.cymevel.gmobile.common.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The library's pull-to-refresh ListView, taking the app's argument-less OnRefreshListener.
 * getRefreshableView and onRefreshComplete come from the library.
 */
public class PullToRefreshListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overloads the library's setter and wraps the listener; the library's refreshView argument is
	 * dropped, so listeners cannot see which view refreshed.
	 */
	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener listener) {
		setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}
		});
	}
}
