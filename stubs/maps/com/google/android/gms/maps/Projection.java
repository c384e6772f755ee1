// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator with 256-px tiles: at zoom z the world is 256 * 2^z px wide, and the camera target
 * sits at the centre of a view of the given size.
 */
public final class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		// Bearing and tilt are not applied here, unlike the real projection of a rotated or tilted
		// map.
		double scale = scale(camera.zoom);
		double wx = x(camera.target.longitude) + (point.x - width / 2.0) / scale;
		double wy = y(camera.target.latitude) + (point.y - height / 2.0) / scale;
		double lng = ((wx * 360) % 360 + 360) % 360 - 180;
		return new LatLng(lat(Math.max(0, Math.min(1, wy))), lng);
	}

	public Point toScreenLocation(LatLng location) {
		double scale = scale(camera.zoom);
		double dx = x(location.longitude) - x(camera.target.longitude);
		dx -= Math.floor(dx + 0.5); // the nearest copy of the world
		double dy = y(location.latitude) - y(camera.target.latitude);
		return new Point((int) Math.round(width / 2.0 + dx * scale), (int) Math.round(height / 2.0 + dy * scale));
	}

	static double scale(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** Longitude to the world's x in 0..1. */
	static double x(double lng) {
		return (lng + 180) / 360;
	}

	/** Latitude to the world's y in 0..1 (north at 0). */
	static double y(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double lat(double y) {
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI))) - 90;
	}
}
