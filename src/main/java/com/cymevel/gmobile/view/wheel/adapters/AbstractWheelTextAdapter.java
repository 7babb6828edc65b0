/*
 * Supplies WheelView items as text views. getItem makes or reuses a view, finds its TextView and
 * fills it from getItemText, while getEmptyItem makes the views for wheel rows with no item.
 * itemResourceId says how an item view is made: TEXT_VIEW_ITEM_RESOURCE for a TextView made in
 * code, otherwise a layout id to inflate. itemTextResourceId says where the text sits inside that
 * view.
 */
package com.cymevel.gmobile.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items show a text: either a plain TextView made in code
 * (TEXT_VIEW_ITEM_RESOURCE) or an item layout holding a TextView with the id given by
 * setItemTextResource. Subclasses supply getItemsCount and getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Item resource: a TextView made in code. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: no layout / the item layout itself is the text view. */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Empty rows default to NO_RESOURCE, so getEmptyItem returns null unless a view is passed in
	 * or this field is changed.
	 */
	protected int emptyItemResourceId = NO_RESOURCE;

	private DataSetObservable dataSetObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		// By default an item is a TextView made in code, and with NO_RESOURCE as the text id that
		// view is itself the text view.
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The text shown for the item at index. */
	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		// Outside 0..getItemsCount()-1 the result is null, which covers any index when there are
		// no items.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// A null text is shown as empty, so a reused view never keeps an earlier item's
				// text.
				textView.setText(text == null ? "" : text);
				// Only views made in code get the default styling; inflated layouts keep the look
				// from their XML.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
		}
		// The instanceof check skips styling when the passed-in convertView is not a TextView.
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(DEFAULT_TEXT_SIZE);
		view.setLines(1);
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE the view must itself be a TextView. Otherwise null is returned and
		// getItem sets no text.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			// If the layout has no view with that id, findViewById gives null and getItem sets no
			// text.
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			// The parent supplies the layout params, but attachToRoot is false, so the caller adds
			// the view itself.
			return inflater.inflate(resource, parent, false);
		}
	}
}
