package com.cymevel.gmobile.actionbar;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button of the ActionBar, made with ActionBar.newActionBarItem. The id given to addItem is
 * read back with getItemId.
 */
public abstract class ActionBarItem {

	public enum Type {
		Refresh
	}

	protected ActionBar mActionBar;
	protected ImageButton mButton;
	private View mItemView;
	private int mItemId;

	void init(ActionBar actionBar) {
		mActionBar = actionBar;
		mButton = new ImageButton(actionBar.getContext());
		mButton.setBackgroundColor(Color.TRANSPARENT);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionBar.onItemClicked(ActionBarItem.this);
			}
		});
		mItemView = createItemView();
	}

	/** The view the bar shows for this item; it holds mButton. */
	protected abstract View createItemView();

	/** Called on a click, before the bar's listener. */
	protected void onItemClicked() {
	}

	public ActionBarItem setDrawable(int resId) {
		mButton.setImageResource(resId);
		return this;
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription) {
		mButton.setContentDescription(contentDescription);
		return this;
	}

	public int getItemId() {
		return mItemId;
	}

	void setItemId(int itemId) {
		mItemId = itemId;
	}

	View getItemView() {
		return mItemView;
	}
}
