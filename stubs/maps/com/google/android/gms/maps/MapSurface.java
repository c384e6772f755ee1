// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/** The map fragment's view: a plain area with the polylines and marker icons at their projected points. */
final class MapSurface extends FrameLayout {
	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	MapSurface(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? 0xffc8d2bf : 0xfff2efe9);
		Projection projection = map.getProjection();
		for (Polyline line : map.polylines) {
			line.draw(canvas, projection);
		}
		for (Marker marker : map.markers) {
			marker.draw(canvas, projection);
		}
		if (map.getUiSettings().zoomControls) {
			// zoom in over zoom out, at the bottom left
			int size = zoomSize();
			paint.setTextSize(size * 0.7f);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < 2; i++) {
				int top = getHeight() - size * (2 - i) - 8;
				paint.setColor(Color.WHITE);
				canvas.drawRect(8, top, 8 + size, top + size - 2, paint);
				paint.setColor(0xff333333);
				canvas.drawText(i == 0 ? "+" : "-", 8 + size / 2f, top + size * 0.72f, paint);
			}
		}
	}

	private int zoomSize() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	/** Puts the info window's bottom centre on its marker's info-window anchor. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View view = map.infoView;
		Marker marker = map.shown;
		if (view != null && marker != null && view.getParent() == this) {
			Point p = marker.infoWindowPoint(map.getProjection());
			int x = p.x - view.getMeasuredWidth() / 2, y = p.y - view.getMeasuredHeight();
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is handled, so drags and pinches do not move the camera, unlike the
		// Play services map, which pans and zooms on gestures.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int size = zoomSize();
			int row = (int) (event.getY() - (getHeight() - size * 2 - 8)) / size;
			if (map.getUiSettings().zoomControls && event.getX() >= 8 && event.getX() < 8 + size
					&& event.getY() >= getHeight() - size * 2 - 8 && row < 2) {
				CameraPosition camera = map.getCameraPosition();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + (row == 0 ? 1 : -1)));
			} else {
				map.tap(event.getX(), event.getY());
			}
		}
		return true;
	}
}
