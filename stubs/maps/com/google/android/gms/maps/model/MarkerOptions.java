// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	/** Fractions of the icon: the anchor sits on the position, the info window's bottom centre on the other. */
	float anchorU = 0.5f, anchorV = 1f, infoU = 0.5f, infoV = 0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoU = u;
		infoV = v;
		return this;
	}
}
