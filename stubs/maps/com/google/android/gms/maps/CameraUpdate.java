// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
	private final LatLng target;
	private final float zoom; // NaN keeps the current zoom
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, for a view of width x height px. */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds == null) {
			float z = Float.isNaN(zoom) ? current.zoom : zoom;
			return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)));
		}
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double north = Projection.y(ne.latitude), south = Projection.y(sw.latitude);
		double dx = Projection.x(ne.longitude) - Projection.x(sw.longitude);
		// the zoom at which the bounds fit inside the view less its padding
		double fit = Math.min(Math.max(1, width - 2 * padding) / (256 * dx),
				Math.max(1, height - 2 * padding) / (256 * (south - north)));
		float z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
		double lat = ne.latitude == sw.latitude ? ne.latitude : Projection.lat((north + south) / 2);
		return new CameraPosition(new LatLng(lat, (sw.longitude + ne.longitude) / 2), z);
	}
}
