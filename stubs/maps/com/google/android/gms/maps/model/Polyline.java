// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Polyline> owner;
	private final Runnable changed;
	private volatile boolean visible = true;

	/** Made by GoogleMap.addPolyline, which passes its list of lines and its redraw (plumbing). */
	public Polyline(PolylineOptions options, List<Polyline> owner, Runnable changed) {
		points = new ArrayList<LatLng>(options.points);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(options.color);
		paint.setStrokeWidth(options.width);
		this.owner = owner;
		this.changed = changed;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed.run();
	}

	public void remove() {
		owner.remove(this);
		changed.run();
	}

	/** Draws the line through the projected points (plumbing for the map view). */
	public void draw(Canvas canvas, Projection projection) {
		if (!visible || points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
