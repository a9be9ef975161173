/*
 * Stand-in for the Google Maps Android API v2 (no registry here serves it, and it renders through
 * Google's services). It renders nothing; it keeps what the app gives it so the screen's state
 * can be read. Only the members MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
