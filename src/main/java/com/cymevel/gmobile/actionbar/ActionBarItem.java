package com.cymevel.gmobile.actionbar;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 * A button of the ActionBar, made with ActionBar.newActionBarItem. The id given to addItem is
 * read back with getItemId.
 */
public abstract class ActionBarItem {

	public enum Type {
		Refresh
	}

	protected ActionBar mActionBar;
	protected Button mButton;
	private View mItemView;
	private int mItemId;

	void init(ActionBar actionBar) {
		mActionBar = actionBar;
		// The button is made before createItemView, because subclasses place mButton in the view
		// they return.
		mButton = new Button(actionBar.getContext());
		mButton.setBackgroundColor(Color.TRANSPARENT);
		mButton.setTextColor(Color.WHITE);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click goes through the bar. The item's own onItemClicked runs first, then
				// the bar's listener.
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
		// The drawable goes in the top slot, above the button's text.
		mButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		return this;
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription) {
		mButton.setContentDescription(contentDescription);
		// The placeholder art is a plain shape, so the item also shows its word.
		mButton.setText(contentDescription);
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
