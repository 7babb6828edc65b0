/*
 * Clips the ImageView's normal drawing to a circle that is rebuilt on every draw from the current
 * width and height, so the circle follows any size change.
 */
package com.cymevel.gmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle fitting inside the view.
 */
public class CircularImage extends ImageView {
	private Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mClipPath.reset();
		// The circle is centred in the view with radius half the shorter side. A 200x120 view gets
		// centre (100, 60) and radius 60, so the image is trimmed on the left and right.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Save and restore bracket the clip, so it applies only to the image drawing and does not
		// stay on the canvas afterwards.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
