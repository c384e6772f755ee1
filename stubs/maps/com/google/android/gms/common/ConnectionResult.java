// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
