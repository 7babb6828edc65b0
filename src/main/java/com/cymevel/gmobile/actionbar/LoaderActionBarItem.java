/*
 * Stacks the item's button and a small progress spinner at the centre of one frame, with the
 * spinner hidden at first; a click swaps the button for the spinner through onItemClicked, and the
 * owner swaps them back with setLoading(false).
 */
package com.cymevel.gmobile.actionbar;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An item that turns into a progress spinner when clicked, until setLoading(false) is called.
 */
public class LoaderActionBarItem extends ActionBarItem {

	private ProgressBar mProgressBar;

	@Override
	protected View createItemView() {
		FrameLayout frame = new FrameLayout(mActionBar.getContext());
		frame.addView(mButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mProgressBar = new ProgressBar(mActionBar.getContext(), null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		frame.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return frame;
	}

	@Override
	protected void onItemClicked() {
		setLoading(true);
	}

	public void setLoading(boolean loading) {
		// INVISIBLE rather than GONE keeps the button's space, so the frame keeps its size while
		// the spinner shows.
		mButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
