// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

/** Only keeps the settings; the stand-in map has no buttons or gestures for them to switch. */
public final class UiSettings {
	private boolean myLocationButton = true;
	private boolean zoomControls = true;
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
