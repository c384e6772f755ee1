// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final MapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
	volatile int mapType = MAP_TYPE_NORMAL;
	private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChange;
	private OnMarkerClickListener onMarkerClick;
	private OnInfoWindowClickListener onInfoWindowClick;
	private volatile OnMyLocationChangeListener onMyLocationChange;
	/** The marker whose info window is up, and that window's view (a child of the map view). */
	volatile Marker shown;
	volatile View infoView;

	private final Marker.Host host = new Marker.Host() {
		@Override
		public void changed() {
			redraw();
		}

		@Override
		public void infoWindow(final Marker marker, final boolean show) {
			onMain(new Runnable() {
				@Override
				public void run() {
					if (show) {
						showInfoWindow(marker);
					} else if (shown == marker) {
						hideInfoWindow();
					}
				}
			});
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			OnMyLocationChangeListener l = onMyLocationChange;
			if (l != null) {
				l.onMyLocationChange(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChange = listener;
	}

	/** Follows the platform's GPS (and network, if present) fixes on the main looper. */
	public void setMyLocationEnabled(boolean enabled) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Play services throws SecurityException here when location permission is missing; this
		// stub catches it, prints it and leaves the map without location updates.
		try {
			lm.removeUpdates(locationListener);
			if (enabled) {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					if (lm.getAllProviders().contains(provider)) {
						// This stub only forwards fixes to the listener; it draws no my-location
						// dot or button as Play services does.
						lm.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** Applies the update and redraws; the camera-change listener hears of it later, from the main loop. */
	public void moveCamera(CameraUpdate update) {
		int[] size = size();
		camera = update.apply(camera, size[0], size[1]);
		redraw();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChange != null) {
					onCameraChange.onCameraChange(camera);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		int[] size = size();
		return new Projection(camera, size[0], size[1]);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, host);
		markers.add(marker);
		redraw();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options, polylines, new Runnable() {
			@Override
			public void run() {
				redraw();
			}
		});
		polylines.add(line);
		redraw();
		return line;
	}

	/** A tap on the map view at (x, y): the topmost visible marker under it is clicked. */
	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.hit(projection, x, y)) {
				if (onMarkerClick == null || !onMarkerClick.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					marker.showInfoWindow();
				}
				return;
			}
		}
	}

	private void showInfoWindow(final Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		hideInfoWindow();
		MapSurface surface = (MapSurface) fragment.getView();
		// With no adapter, or when both adapter methods return null, this stub shows nothing,
		// whereas Play services falls back to its default window of the marker's title and
		// snippet.
		if (view == null || surface == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClick != null) {
					onInfoWindowClick.onInfoWindowClick(marker);
				}
			}
		});
		shown = marker;
		infoView = view;
		// The adapter's view is added live, so its children can take clicks; Play services draws
		// the window as an image and reports only clicks on the whole window.
		surface.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		View view = infoView;
		shown = null;
		infoView = null;
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** Redraws the map view; from any thread. A shown info window is laid out again to follow. */
	private void redraw() {
		final View surface = fragment.getView();
		if (surface != null) {
			surface.postInvalidate();
			if (infoView != null) {
				onMain(new Runnable() {
					@Override
					public void run() {
						surface.requestLayout();
					}
				});
			}
		}
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** The map view's size, or 480 x 800 px before it has one. */
	private int[] size() {
		View v = fragment.getView();
		return v != null && v.getWidth() > 0 && v.getHeight() > 0 ? new int[] { v.getWidth(), v.getHeight() }
				: new int[] { 480, 800 };
	}
}
