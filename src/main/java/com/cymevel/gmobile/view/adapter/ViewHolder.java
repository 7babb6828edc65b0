/*
 * Holds one row's text view and image view for reuse.
 */
package com.cymevel.gmobile.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView textView;
	ImageView imageView;
}
