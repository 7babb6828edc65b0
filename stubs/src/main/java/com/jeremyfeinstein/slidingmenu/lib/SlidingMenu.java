/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library
 * (jfeinstein10), which no registry serves; written for this app with only the members it uses.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu: a FrameLayout holding the menu behind and the activity's content above it. Opening
 * slides the content aside by the menu width so the menu shows; closing slides it back. With
 * TOUCHMODE_MARGIN a swipe starting at the menu-side edge of the content opens the menu, and a
 * tap on the content while the menu is open closes it.
 */
public class SlidingMenu extends FrameLayout {

	/** attachToActivity style: the window's content view (below the title) slides. */
	public static final int SLIDING_CONTENT = 1;

	/** Touch mode: the menu opens by a swipe from the edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** Mode: the menu is on the left. */
	public static final int LEFT = 0;

	private static final int MARGIN_DP = 48;
	private static final int ANIM_DURATION = 250;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private View mMenu;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private boolean mMenuShowing = false;

	private int mTouchSlop;
	private int mMarginWidth;
	private float mDownX, mDownY;
	private boolean mTracking = false;
	private boolean mClosingTap = false;

	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		mMarginWidth = (int) (MARGIN_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		updateBehindLayout();
	}

	public void setMode(int mode) {
		// Any mode other than LEFT puts the menu on the right in this stub, whereas the
		// SlidingMenu library also has LEFT_RIGHT and rejects an unknown mode with an exception.
		mMode = mode;
		updateBehindLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	private void setMenu(View view) {
		mMenu = view;
		mBehind.removeAllViews();
		mBehind.addView(mMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenu;
	}

	/** Width of the menu, which is also how far the content slides when the menu opens. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehindLayout();
		if (mMenuShowing) {
			mAbove.setTranslationX(getOpenOffset());
		}
	}

	/**
	 * Takes the activity's content view out of the window's content frame, puts this menu there
	 * and the content view inside it, above the menu. Call after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, so the content view always slides; the library also accepts
		// SLIDING_WINDOW and throws for any other style.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mAbove.removeAllViews();
		mAbove.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The content covers the menu while sliding, so it must not be transparent.
		if (content.getBackground() == null && background != 0) {
			content.setBackgroundResource(background);
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/** Opens the menu if it is closed, closes it otherwise. */
	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		mAbove.animate().translationX(getOpenOffset()).setDuration(ANIM_DURATION)
				.withEndAction(new Runnable() {
					public void run() {
						if (mOpenedListener != null) {
							mOpenedListener.onOpened();
						}
					}
				});
	}

	private void showContent() {
		mMenuShowing = false;
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		mAbove.animate().translationX(0).setDuration(ANIM_DURATION)
				.withEndAction(new Runnable() {
					public void run() {
						mBehind.setVisibility(View.INVISIBLE);
						if (mClosedListener != null) {
							mClosedListener.onClosed();
						}
					}
				});
	}

	private int getOpenOffset() {
		return mMode == LEFT ? mBehindWidth : -mBehindWidth;
	}

	private void updateBehindLayout() {
		mBehind.setLayoutParams(new LayoutParams(mBehindWidth,
				ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
	}

	/** Whether x is on the part of the content left visible beside the open menu. */
	private boolean isOnContent(float x) {
		return mMode == LEFT ? x >= mBehindWidth : x <= getWidth() - mBehindWidth;
	}

	private boolean isInMargin(float x) {
		return mMode == LEFT ? x <= mMarginWidth : x >= getWidth() - mMarginWidth;
	}

	/** Returns true once a swipe from the margin towards the content's far side is seen. */
	private boolean isOpeningSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mMode != LEFT) {
			dx = -dx;
		}
		return dx > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mClosingTap = mMenuShowing && isOnContent(mDownX);
			mTracking = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN
					&& isInMargin(mDownX);
			// While the menu is open the content takes no touches; a tap on it closes the menu.
			return mClosingTap;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isOpeningSwipe(ev)) {
				mTracking = false;
				// The menu opens by a fixed animation once the swipe is seen; the content does not
				// follow the finger as in the library.
				showMenu();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mClosingTap || mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isOpeningSwipe(ev)) {
				mTracking = false;
				showMenu();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mClosingTap && mMenuShowing) {
				showContent();
			}
			mClosingTap = false;
			mTracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mClosingTap = false;
			mTracking = false;
			break;
		}
		return true;
	}
}
