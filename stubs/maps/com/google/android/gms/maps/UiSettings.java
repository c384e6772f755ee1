// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

/** Keeps the settings; of them the stand-in map shows only its zoom controls. */
public final class UiSettings {
	private boolean myLocationButton = true;
	boolean zoomControls = true;
	private boolean scrollGestures = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}
}
