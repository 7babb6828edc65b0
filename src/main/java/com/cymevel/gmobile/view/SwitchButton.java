/*
 * Draws the whole switch in onDraw without calling the CheckBox drawing, so no text or button
 * image appears. onMeasure asks for a 52x30 dp track plus padding. onDraw fills the padded area
 * with a pill-shaped track and a white knob, and setChecked requests a redraw on each call.
 */
package com.cymevel.gmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off slide switch: a checkable button drawn as a rounded track with a round knob, the knob on
 * the right and the track green when checked. A tap toggles it and notifies the
 * OnCheckedChangeListener like any CompoundButton.
 */
public class SwitchButton extends CheckBox {
	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mTrack = new RectF();

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The redraw moves the knob and changes the colour at once, including for changes made in
		// code.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the wanted size unless the parent's spec limits or fixes it. At
		// density 2 the wanted width is 104 px plus the left and right padding.
		int w = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Half the height makes the track's ends full semicircles, so a 60 px tall track gets
		// radius 30.
		float radius = mTrack.height() / 2;
		// A disabled switch is drawn at 110 of 255 alpha. The alpha is set after each setColor
		// because setColor replaces it with the colour's own alpha.
		int alpha = isEnabled() ? 255 : 110;

		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mPaint.setAlpha(alpha);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);

		// The knob's radius is 2 dp less than the track's, leaving a thin ring of track colour
		// round it. Its centre sits one track radius in from the left end when unchecked and from
		// the right end when checked.
		float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
		float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
		mPaint.setColor(COLOR_KNOB);
		mPaint.setAlpha(alpha);
		canvas.drawCircle(cx, mTrack.centerY(), knobRadius, mPaint);
	}
}
