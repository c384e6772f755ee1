// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

/** Of these settings the stand-in map shows only its zoom controls; it has no location button or gestures. */
public final class UiSettings {
	boolean zoomControls = true;

	UiSettings() {
	}

	/**
	 * Ignored here, unlike the real setting.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}
}
