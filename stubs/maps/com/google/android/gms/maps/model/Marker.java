// Stand-in for the Google Maps / Play services API, written from this app's callers; it draws no tiles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

public final class Marker {
	/** What a marker needs from its map (plumbing of this stand-in, set up by GoogleMap.addMarker). */
	public interface Host {
		void changed();

		void infoWindow(Marker marker, boolean show);
	}

	private final Host host;
	private final float anchorU, anchorV, infoU, infoV;
	private volatile LatLng position;
	private volatile String title;
	private volatile String snippet;
	private volatile BitmapDescriptor icon;
	private volatile boolean visible = true;

	public Marker(MarkerOptions options, Host host) {
		this.host = host;
		position = options.position;
		title = options.title;
		icon = options.icon;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		infoU = options.infoU;
		infoV = options.infoV;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		host.changed();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		host.changed();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		host.changed();
	}

	public void showInfoWindow() {
		host.infoWindow(this, true);
	}

	public void hideInfoWindow() {
		host.infoWindow(this, false);
	}

	/** Where the icon lies on screen: its anchor point sits on the projected position. */
	private RectF frame(Projection projection) {
		Bitmap b = icon == null ? null : icon.bitmap;
		float w = b == null ? 0 : b.getWidth(), h = b == null ? 0 : b.getHeight();
		Point p = projection.toScreenLocation(position);
		float left = p.x - anchorU * w, top = p.y - anchorV * h;
		return new RectF(left, top, left + w, top + h);
	}

	/** Draws the icon, if the marker is visible (plumbing for the map view). */
	public void draw(Canvas canvas, Projection projection) {
		BitmapDescriptor d = icon;
		// With no icon nothing is drawn or hit, where the real map shows its default marker.
		if (visible && position != null && d != null && d.bitmap != null) {
			RectF r = frame(projection);
			canvas.drawBitmap(d.bitmap, r.left, r.top, null);
		}
	}

	/** Whether a tap at (x, y) falls on the visible icon (plumbing for the map view). */
	public boolean hit(Projection projection, float x, float y) {
		return visible && position != null && frame(projection).contains(x, y);
	}

	/** The screen point the info window's bottom centre sits on (plumbing for the map view). */
	public Point infoWindowPoint(Projection projection) {
		RectF r = frame(projection);
		return new Point(Math.round(r.left + infoU * r.width()), Math.round(r.top + infoV * r.height()));
	}
}
