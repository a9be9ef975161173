/*
 * Opens a map at the venue passed in by the intent. The "Address" extra titles both the screen and
 * the marker. The two coordinate extras go through toDegrees, the map fragment is found or added,
 * and then one marker is placed and the camera moved to it.
 */
package com.raltarel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the venue on a map: centred on the "latitude" and "longitude" extras, with one marker
 * there titled with "Address".
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen);
		context = this;
		String address = getIntent().getStringExtra("Address");

		TextView txtTitle = (TextView) findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "header");
		txtTitle.setText(address);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCalender).setOnClickListener(this);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Without a fragment under R.id.map, one is added, and executePendingTransactions attaches
		// it right away so that getMap below can reach it.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		// EvenDetailScreen opens the map when either coordinate is set; an empty one reads as 0.
		LatLng venue = new LatLng(toDegrees(getIntent().getStringExtra("latitude")),
				toDegrees(getIntent().getStringExtra("longitude")));
		GoogleMap map = mapFragment.getMap();
		map.addMarker(new MarkerOptions().position(venue).title(address));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(venue, 15));
	}

	private static double toDegrees(String value) {
		// A null or blank value gives 0. Other text is trimmed and parsed, so " 28.6253 " gives
		// 28.6253, and text that is not a number makes parseDouble throw NumberFormatException.
		return value != null && value.trim().length() > 0 ? Double.parseDouble(value.trim()) : 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			gotoHomeActivity();
			break;
		case R.id.btnCalender:
			gotoCalenderActivity();
			break;
		default:
			break;
		}
	}
}
