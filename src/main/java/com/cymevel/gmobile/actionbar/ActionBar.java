package com.cymevel.gmobile.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;

import java.util.ArrayList;

/**
 * Top bar of a screen: a home/back button with the screen icon, the title, and the item buttons
 * on the right. The home button reports position -1 to the listener; an item reports its
 * position among the items currently added, so getItem(position) gives it back.
 */
public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	/**
	 * The home button reports -1. An added item's index from indexOf is never below 0, so the two
	 * cannot be confused.
	 */
	private static final int HOME_ITEM = -1;

	private ImageButton mHomeButton;
	private TextView mTitleView;
	private ArrayList<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mOnActionBarListener;

	public ActionBar(Context context) {
		super(context);
		initActionBar();
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initActionBar();
	}

	private void initActionBar() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.DKGRAY);

		mHomeButton = new ImageButton(getContext());
		mHomeButton.setBackgroundColor(Color.TRANSPARENT);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionBarListener != null) {
					mOnActionBarListener.onActionBarItemClicked(HOME_ITEM);
				}
			}
		});
		addView(mHomeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTitleView = new TextView(getContext());
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(18);
		mTitleView.setSingleLine(true);
		// Width 0 with weight 1 gives the title all the space left after the home button. Items
		// added later therefore sit at the right end.
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setIcon(int resId) {
		mHomeButton.setImageResource(resId);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mOnActionBarListener = listener;
	}

	/**
	 * Creates an item of the given class for this bar. It is shown only once added with addItem.
	 */
	public <T extends ActionBarItem> T newActionBarItem(Class<T> klass) {
		T item;
		try {
			// The class needs an accessible no-argument constructor. Any failure to build it is
			// rethrown as IllegalArgumentException.
			item = klass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + klass.getName(), e);
		}
		// init runs before the item is returned, so its button and view already exist when
		// setDrawable or setContentDescription is chained.
		item.init(this);
		return item;
	}

	/**
	 * Adds an item of a predefined type: Refresh is a loader item with the refresh icon.
	 */
	public void addItem(ActionBarItem.Type type, int itemId) {
		ActionBarItem item = null;
		// Each Type value needs a case here. Otherwise item stays null.
		switch (type) {
		case Refresh:
			item = newActionBarItem(LoaderActionBarItem.class).setDrawable(R.drawable.ptz_default_set)
					.setContentDescription("refresh");
			break;
		}
		addItem(item, itemId);
	}

	/**
	 * Adds the item at the right end with the given id. An item removed by clearItem can be added
	 * again.
	 */
	public void addItem(ActionBarItem item, int itemId) {
		// The item must come from newActionBarItem, because its view is only made in init.
		item.setItemId(itemId);
		mItems.add(item);
		addView(item.getItemView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	/** Removes all items; home button and title stay. */
	public void clearItem() {
		// Only item views are removed. The home button and title are not in mItems.
		for (ActionBarItem item : mItems) {
			removeView(item.getItemView());
		}
		mItems.clear();
	}

	void onItemClicked(ActionBarItem item) {
		item.onItemClicked();
		if (mOnActionBarListener != null) {
			// The position is the item's index at click time. After clearItem and new adds,
			// positions count from 0 again.
			mOnActionBarListener.onActionBarItemClicked(mItems.indexOf(item));
		}
	}
}
