package com.cymevel.gmobile.common.component.pulltorefresh;

/**
 * Holds the app's refresh callback type. The pulling itself is done by the pulltorefresh library
 * (com.handmark.pulltorefresh.library), see PullToRefreshListView.
 */
public final class PullToRefreshBase {

	/** Called when the user has pulled the list to refresh it. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Not instantiated; the class only holds OnRefreshListener.
	 */
	private PullToRefreshBase() {
	}
}
