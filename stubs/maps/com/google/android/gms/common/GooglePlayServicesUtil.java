// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** The stand-in map is always present. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS and the context is ignored, unlike Play services, which checks what is
		// installed on the device.
		return ConnectionResult.SUCCESS;
	}
}
