// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Declared in the map screens' layouts; its view is a plain map area with no tiles. */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap(this);

	/** The same map on every call. */
	public GoogleMap getMap() {
		// Never null here, unlike Google Maps, whose getMap may return null before the map is
		// ready.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapSurface(inflater.getContext(), map);
	}
}
