/*
 * Shows a home menu of event category buttons with a city spinner, and registers the device for
 * push messages. On each resume, if connected, it binds the spinner to the inherited cities list
 * or fetches that list in GetCitiesTask, which puts an "All" entry first. Picking a city stores
 * its id in selectedCityId, and each category button sends that id, the category name and the list
 * to EventCategotyScreen. Until the preference flag isRegForGCM is true, register() obtains a GCM
 * registration id, and onRegistercompleted stores it and starts PushNotificationTask. That task
 * posts the id to the server and sets the flag when the server reports success.
 */
package com.raltarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.raltarel.adapter.CityListAdapter;
import com.raltarel.common.CustomEditText;
import com.raltarel.parser.Cities;
import com.raltarel.parser.DataObject;
import com.raltarel.parser.GsonParser;

public class HomeScreen extends BaseActivity implements View.OnClickListener,
		SpinnerChangeListner {
	/**
	 * Passed to GCMRegistrar.register; checkNotNull rejects only null, so any non-null value goes
	 * through.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private ImageButton btnMusic;
	private ImageButton btnTheater;
	private ImageButton btnDance;
	private ImageButton btnExhibition;
	private ImageButton btnFilmShows;
	private ImageButton btnChildren;
	private ImageButton btnLiterature;
	private ImageButton btnLectures;
	private ImageButton btnIndianAbroad;
	private ImageButton btnCalender;
	private ImageButton btnBack;
	private Spinner spnCityList;

	private String reg_id;

	/**
	 * Loaded in onResume; register() is only reached from there, so onRegistercompleted and
	 * PushNotificationTask always find it set.
	 */
	SharedPreferences pref;
	/**
	 * Stays null until the first binding, so onResume does not rebuild an adapter the spinner
	 * already has; onChangeSpinerItem also needs it non-null before it moves the selection.
	 */
	CityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		context = this;
		// Must come before addListner, which attaches listeners to the buttons looked up here.
		initComponent();
		addListner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pref = getSharedPreferences(getResources()
				.getString(R.string.pref_name), Context.MODE_PRIVATE);
		if (CheckConnectivity()) {
			// A list that is already filled is only bound once; an empty or null list triggers a
			// fetch from the server.
			if (cities != null && cities.size() > 0) {
				if (spnCityList != null && adapter == null) {
					adapter = new CityListAdapter(HomeScreen.this, cities);
					adapter.notifyDataSetChanged();
					spnCityList.setAdapter(adapter);
				}
			} else {
				new GetCitiesTask().execute();
			}
			// The flag turns true only after the server accepts the device, so registration is
			// retried on every connected resume until then.
			boolean isregister = pref.getBoolean("isRegForGCM", false);
			if (!isregister) {
				register();
			}
		} else {
			// When offline, neither the city fetch nor push registration is attempted on this
			// resume.
			showConnectionMessage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver is registered only when register() ran. On other runs,
			// unregisterReceiver throws IllegalArgumentException, which the catch absorbs, and
			// GCMRegistrar.onDestroy is then skipped.
			if (mHandleMessageReceiver != null) {
				unregisterReceiver(mHandleMessageReceiver);
				GCMRegistrar.onDestroy(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initComponent() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "header");

		TextView txtfooter = (TextView) findViewById(R.id.txtfooter);
		setTypeface(txtfooter, "detail");

		TextView txt_youarein = (TextView) findViewById(R.id.txt_youarein);
		setTypeface(txt_youarein, "detail");

		btnMusic = (ImageButton) findViewById(R.id.btnMusic);
		btnTheater = (ImageButton) findViewById(R.id.btnTheater);
		btnDance = (ImageButton) findViewById(R.id.btnDance);
		btnExhibition = (ImageButton) findViewById(R.id.btnExhibition);
		btnFilmShows = (ImageButton) findViewById(R.id.btnFilmShows);
		btnChildren = (ImageButton) findViewById(R.id.btnChildren);
		btnLiterature = (ImageButton) findViewById(R.id.btnLiterature);
		btnLectures = (ImageButton) findViewById(R.id.btnLectures);
		btnIndianAbroad = (ImageButton) findViewById(R.id.btnIndianAbroad);
		btnCalender = (ImageButton) findViewById(R.id.btnCalender);
		btnBack = (ImageButton) findViewById(R.id.btnBack);

		spnCityList = (Spinner) findViewById(R.id.spnCityList);
		spnCityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions map directly to list indexes because the adapter is built from
				// this same list, so position 0 gives the "All" entry with id "0".
				if (cities != null && cities.size() > position) {
					selectedCityId = cities.get(position).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		edtSearchByVenue = (CustomEditText) findViewById(R.id.edtSearchByVenue);
		edtSearchByVenue.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.serch_icon, 0);
		addVenueSearch(edtSearchByVenue);
	}

	private void addListner() {
		btnMusic.setOnClickListener(this);
		btnTheater.setOnClickListener(this);
		btnDance.setOnClickListener(this);
		btnExhibition.setOnClickListener(this);
		btnFilmShows.setOnClickListener(this);
		btnChildren.setOnClickListener(this);
		btnLiterature.setOnClickListener(this);
		btnLectures.setOnClickListener(this);
		btnIndianAbroad.setOnClickListener(this);
		btnCalender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The instance supplies the class for the Intent and receives this activity as its spinner
		// listener.
		EventCategotyScreen eventCategotyScreen = new EventCategotyScreen();
		eventCategotyScreen.setSpinnerChangeListner(this);
		Intent intent = new Intent(HomeScreen.this, eventCategotyScreen
				.getClass());
		// Each category case sends its label under the key "categpryName", spelled as it stands,
		// plus the selected city id and the whole city list. For example, btnIndianAbroad sends
		// "Others", and the calendar button ignores the prepared intent.
		switch (v.getId()) {
		case R.id.btnCalender:
			gotoCalenderActivity();
			break;
		case R.id.btnMusic: {
			intent.putExtra("categpryName", "Music");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnTheater: {
			intent.putExtra("categpryName", "Theatre");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnDance: {
			intent.putExtra("categpryName", "Dance");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnExhibition: {
			intent.putExtra("categpryName", "Exhibition");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnFilmShows: {
			intent.putExtra("categpryName", "Film Shows");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnChildren: {
			intent.putExtra("categpryName", "Children");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnLiterature: {
			intent.putExtra("categpryName", "Language and Literature");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnLectures: {
			intent.putExtra("categpryName", "Lectures");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		case R.id.btnIndianAbroad: {
			intent.putExtra("categpryName", "Others");
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("Cities", cities);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	private void register() {
		checkNotNull(SENDER_ID, "SENDER_ID");

		// Registered before the registration request, so the broadcast that reports the result can
		// reach mHandleMessageReceiver.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
		// A failed device or manifest check is only printed, and registration still goes ahead.
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty id means none is stored yet, so one is requested; otherwise the stored id is
		// sent to the server straight away.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
			Log.e("registration id", "registration requested");
		} else {
			onRegistercompleted();
		}
	}

	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	/**
	 * Reads the "message" extra and completes registration only when the trimmed text equals the
	 * gcm_registered or server_registered string; any other message is only logged.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("enter in on recive", "true");
			String newMessage = intent.getExtras().getString("message");
			Log.e("newMessage", newMessage);
			if (newMessage.trim().equals(getString(R.string.gcm_registered))
					|| newMessage.trim().equals(
							getString(R.string.server_registered))) {
				reg_id = GCMRegistrar.getRegistrationId(HomeScreen.this);
				Log.i("push registration id", "received");
				onRegistercompleted();
			}
		}
	};

	/**
	 * The id is committed before the task starts, because PushNotificationTask reads it back from
	 * preferences rather than from reg_id.
	 */
	private void onRegistercompleted() {
		reg_id = GCMRegistrar.getRegistrationId(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(getResources().getString(R.string.gcmid), reg_id);
		editor.commit();
		new PushNotificationTask().execute();
	}

	@Override
	public void onChangeSpinerItem(int index) {
		// Ignores indexes past the list end; for example, index 3 with two cities leaves the
		// selection unchanged.
		if (spnCityList != null && cities != null && adapter != null
				&& cities.size() > index) {
			spnCityList.setSelection(index);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class GetCitiesTask extends AsyncTask<String, Void, DataObject> {

		protected void onPreExecute() {
			ShowProgressBar();
			super.onPreExecute();
		};

		@Override
		protected DataObject doInBackground(String... params) {

			// Builds the form body "token=" followed by the md5String resource.
			String param = "token"
					+ "="
					+ getResources().getString(R.string.md5String);
			GsonParser gsonParser = new GsonParser();
			DataObject object = new DataObject();
			// Posts to the SERVER resource plus "cities.json" and parses the "cities" key into a
			// DataObject.
			DataObject dObject = (DataObject) gsonParser.PostRequest(
					getResources().getString(R.string.SERVER) + "cities.json",
					param.trim(), object, "cities",
					DEFAULT_TIMEOUT);
			return dObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			hideProgressBar();
			// Only a result flag of "1" replaces the list; a null result or any other flag leaves
			// the spinner as it was.
			if (result != null
					&& result.get_resultflag().trim().length() > 0) {
				if (result.get_resultflag().equalsIgnoreCase("1")) {
					// The list is cleared and then rebuilt with "All" first; for example, three
					// server cities give four spinner entries, with the server city at index 0
					// moving to position 1.
					cities.clear();
					// first entry stands for all cities
					Cities allCities = new Cities();
					allCities.setId("0");
					allCities.setName("All");
					cities.add(allCities);
					for (int i = 0; i < result.getCities().size(); i++) {
						cities.add(result.getCities().get(i));
					}
					// A new adapter is bound after each successful fetch, replacing the one
					// onResume may have set.
					adapter = new CityListAdapter(HomeScreen.this, cities);
					spnCityList.setAdapter(adapter);
				}
			}
			super.onPostExecute(result);
		}
	}

	private class PushNotificationTask extends AsyncTask<String, Void, DataObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected DataObject doInBackground(String... params) {

			TelephonyManager mTelephonyMgr;
			String device_id = "";

			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			device_id = mTelephonyMgr.getDeviceId();

			// Sends the keys plateform, notification_token, device_id and token, spelled as they
			// stand, with the stored GCM id and the telephony device id.
			String param = "plateform=Android&notification_token=" + pref.getString(getResources().getString(R.string.gcmid), "") + "&device_id="
					+ device_id + "&token" + "=" + getResources().getString(R.string.md5String);
			GsonParser gsonParser = new GsonParser();
			DataObject object = new DataObject();
			// Posts to the SERVER resource plus "registerdevice.json" and parses the reply under
			// the "GroupList" key.
			DataObject dObject = (DataObject) gsonParser.PostRegisterDevice(getResources().getString(R.string.SERVER) + "registerdevice.json",
					param.trim(), object, "GroupList", DEFAULT_TIMEOUT);
			return dObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			if (result != null && result.get_resultflag().trim().length() > 0) {
				if (result.get_resultflag().equalsIgnoreCase("1")) {
					// Marks the device as registered only on flag "1"; any other outcome leaves
					// the flag false, so the next connected resume repeats the whole registration.
					pref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("isRegForGCM", true);
					editor.commit();
				}
			}
			super.onPostExecute(result);
		}
	}
}
