/*
 * Stand-in for the Google Maps Android API v2 (no registry here serves it, and it renders through
 * Google's services). It renders nothing; it keeps what the app gives it so the screen's state
 * can be read. Only the members MapActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The stand-in's own: the markers added so far. */
	public List<Marker> getMarkers() {
		return markers;
	}
}
