package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The geofence circle drawn over the map's centre: radius is in pixels, and the circle fills the
 * view's bounds.
 */
public class RingView extends View {
	/**
	 * Read only in onMeasure, so a new radius takes effect after the next layout, not on the next
	 * draw.
	 */
	public double radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context) {
		super(context);
		// The caller resizes the view by changing its layout params in place, without asking for
		// a layout; the next frame asks for it.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Only an exact width (zero or more) is compared; MATCH_PARENT and WRAP_CONTENT
				// are negative and never trigger a layout.
				int width = getLayoutParams() == null ? -1 : getLayoutParams().width;
				if (width >= 0 && width != getWidth())
					requestLayout();
				// Returning true lets this frame draw at the old size; the new size shows on a
				// later frame.
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// NaN and negative radii give an empty view.
		int size = radius > 0 ? (int) radius * 2 : 0;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by 2 px so the 3 px stroke, centred on the circle's edge, stays inside the view: a
		// 100x80 view gives r = 38.
		float r = Math.min(getWidth(), getHeight()) / 2f - 2;
		if (r <= 0)
			return;
		paint.setStyle(Paint.Style.FILL);
		// The fill is about a quarter opaque (0x40 of 0xFF), so the map shows through under the
		// solid outline drawn next.
		paint.setColor(Color.argb(0x40, 0xFF, 0x33, 0x00));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(0xFF, 0x33, 0x00));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
