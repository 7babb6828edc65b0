package com.cymevel.gmobile.util;

import android.content.Context;

import com.cymevel.gmobile.model.GlobalModels;

/**
 * Unit conversion for screen sizes.
 */
public class DensityUtil {

	/** dp to pixels for this screen's density. */
	public static int dip2px(Context context, float dipValue) {
		// Only forwards, so it always matches GlobalModels.dip2px.
		return GlobalModels.dip2px(context, dipValue);
	}
}
