package com.cymevel.gmobile.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymevel.gmobile.view.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker showing the current item in the middle with its neighbours above and below.
 * Dragging up or down moves the current item one step for each item height dragged, a fling
 * moves several steps, and a tap reports the tapped item to the clicking listeners.
 */
public class WheelView extends LinearLayout {
	/**
	 * With five rows the current item is in row 2, the middle one.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Delay between the steps of a fling. */
	private static final int FLING_STEP_DELAY = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private GestureDetector gestureDetector;
	/**
	 * True between the scrolling-started and scrolling-finished notifications, so each is sent
	 * once per gesture.
	 */
	private boolean isScrollingPerformed = false;
	/** Drag distance not yet turned into steps. */
	private float dragOffset = 0;
	/** Steps left from a fling; the sign gives the direction. */
	private int flingSteps = 0;

	/**
	 * Any change in the adapter's data rebuilds every row.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void setVisibleItems(int count) {
		// With an even count the current item is in row count/2, just below the centre; row 2 of
		// 4.
		visibleItems = count;
		rebuildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is detached so its changes no longer rebuild this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise, as is any
	 * call before an adapter with items is set.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				// Brought up to zero or more before the modulo, since Java's % keeps the sign;
				// with 5 items -7 becomes 3, and 12 becomes 2 below.
				while (index < 0) {
					index += itemCount;
				}
				index %= itemCount;
			} else {
				return;
			}
		}
		// The same index rebuilds nothing and notifies no listener.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Item index shown in the given row (0 is the top row), or -1 for an empty row. */
	private int getItemIndexAtRow(int row) {
		int itemCount = viewAdapter.getItemsCount();
		// Row 0 is visibleItems/2 items before the current one; with five rows and current item 7
		// the rows show 5 to 9.
		int index = currentItem + row - visibleItems / 2;
		// The item count check keeps the loop from running forever on an empty adapter.
		if (isCyclic && itemCount > 0) {
			while (index < 0) {
				index += itemCount;
			}
			index %= itemCount;
		}
		// Past either end of a wheel that is not cyclic the row is empty.
		return (index >= 0 && index < itemCount) ? index : -1;
	}

	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int row = 0; row < visibleItems; row++) {
			int index = getItemIndexAtRow(row);
			View view = index != -1 ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			// A blank view keeps the row's share of the height when the adapter gives none.
			if (view == null) {
				view = new View(getContext());
			}
			// Rows other than the middle one, which shows the current item, are dimmed.
			view.setAlpha(row == visibleItems / 2 ? 1f : 0.4f);
			// Height 0 with weight 1 gives every row an equal share of the wheel's height.
			addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * Without a fixed height the wheel is as tall as visibleItems rows of its tallest item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an exact height the rows just share it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int itemHeight = 0;
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
					getPaddingLeft() + getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Measured with no height limit to get each item's natural height.
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
			}
			// A tallest item of 40 px with five rows and no padding gives 200 px.
			int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			// resolveSize keeps within a maximum from the parent; EXACTLY then lets the rows split
			// that height by weight.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getItemHeight() {
		// At least 1 px, so the divisions in onFling and onSingleTapUp never divide by zero and
		// the loops in onScroll always end.
		int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(visibleItems, 1);
		return Math.max(height, 1);
	}

	/** Moves the current item by steps; stops at the ends of a wheel that is not cyclic. */
	private boolean step(int steps) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return false;
		}
		int index = currentItem + steps;
		// Failing here at the ends is what stops a drag or a fling on a wheel that is not cyclic.
		if (!isCyclic && (index < 0 || index >= viewAdapter.getItemsCount())) {
			return false;
		}
		// On a cyclic wheel setCurrentItem wraps an index past either end.
		setCurrentItem(index);
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Drag left over from one gesture never carries into the next.
		dragOffset = 0;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private Runnable flingRunnable = new Runnable() {
		public void run() {
			int direction = flingSteps > 0 ? 1 : -1;
			// One step every FLING_STEP_DELAY ms; the fling ends when its steps run out or the
			// wheel reaches an end.
			if (flingSteps != 0 && step(direction)) {
				flingSteps -= direction;
				postDelayed(this, FLING_STEP_DELAY);
			} else {
				flingSteps = 0;
				finishScrolling();
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The wheel takes every touch; its rows are only for display.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are taken even when disabled or empty, so nothing under the wheel gets them.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running fling at once.
			removeCallbacks(flingRunnable);
			flingSteps = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// handled is true only when a fling started; the fling then finishes scrolling itself when
		// its steps end.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& !handled && flingSteps == 0) {
			finishScrolling();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event lets the detector follow the rest of the gesture.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// Dragging up (positive distance) brings the following items into the middle.
			dragOffset += distanceY;
			int itemHeight = getItemHeight();
			// With 40 px rows a drag of 95 px gives two steps and keeps 15 px for later.
			while (dragOffset >= itemHeight) {
				step(1);
				dragOffset -= itemHeight;
			}
			while (dragOffset <= -itemHeight) {
				step(-1);
				dragOffset += itemHeight;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// One step for every six item heights per second, truncated; at -1200 px/s with 40 px
			// rows that is 5 steps forward, while a slower fling gives 0.
			flingSteps = (int) (-velocityY / (getItemHeight() * 6));
			if (flingSteps == 0) {
				return false;
			}
			startScrolling();
			post(flingRunnable);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The tapped row from the tap's height; the padding above the rows is left out.
			int row = (int) ((e.getY() - getPaddingTop()) / getItemHeight());
			if (row >= 0 && row < visibleItems) {
				int index = getItemIndexAtRow(row);
				if (index != -1) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
			}
			// Returning false lets onTouchEvent treat the tap's ACTION_UP as the end of any
			// scrolling.
			return false;
		}
	};
}
