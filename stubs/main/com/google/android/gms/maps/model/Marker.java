/*
 * Stand-in for the Google Maps Android API v2 (no registry here serves it, and it renders through
 * Google's services). It renders nothing; it keeps what the app gives it so the screen's state
 * can be read. Only the members MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
