/*
 * Stand-in for the Google Maps Android API v2 (no registry here serves it, and it renders through
 * Google's services). It renders nothing; it keeps what the app gives it so the screen's state
 * can be read. Only the members MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
