/*
 * Shows a paged, pull-to-refresh list of events for one category and subcategory, filtered by a
 * city picked in a spinner and by optional date and venue values taken from the launching intent.
 * onCreate reads those filters, initComponent wires the spinner, list and venue search, and
 * onResume fills the spinner from the cities list or fetches it with GetCitiesTask. Picking a city
 * or pulling to refresh clears index, totalSize and eventList and starts GetEventListTask, while
 * reaching the list end raises index to fetch the next page of ten, appended to the same list.
 * isloading stops page loads from overlapping, and updateListView ends the refresh indicator after
 * each request.
 */
package com.raltarel;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltarel.adapter.CityListAdapter;
import com.raltarel.adapter.EventListAdapter;
import com.raltarel.common.ConstantCodes;
import com.raltarel.common.CustomEditText;
import com.raltarel.parser.Cities;
import com.raltarel.parser.DataObject;
import com.raltarel.parser.Event;
import com.raltarel.parser.GsonParser;

import java.util.ArrayList;

public class EventListingScreen extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	Handler handler;
	PullToRefreshListView lst_event_list;
	ImageButton btnCalender, btnBack;
	TextView txtTitle, txtNoRecords;
	/**
	 * index is the zero-based page sent to the server, ten records per page; totalSize is the
	 * server's total count, 0 until a response arrives.
	 */
	int index = 0, totalSize = 0;
	EventListAdapter adapter;
	/**
	 * Static, so one listener is shared by every instance of this screen and is told the position
	 * of each city selection.
	 */
	private static SpinnerChangeListner spinnerChangeListner;
	private Spinner spnCityList;
	CityListAdapter mCityAdapter;
	/**
	 * isloading is true from GetEventListTask.onPreExecute until its onPostExecute, so the
	 * end-of-list listener cannot start a second page while one is in flight.
	 */
	private boolean isloading = false, isFromFilter = false;
	private String categpryName = "", sub_categoryId = "", sub_categoryName = "", date = "", venue = "";
	ArrayList<Event> eventList = new ArrayList<Event>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_screen);
		context = this;
		ConstantCodes.setImageSize(this);
		// A missing extra gives null and replaces the "" default; venue is null-checked before use
		// in onPostExecute.
		categpryName = getIntent().getStringExtra("categpryName");
		selectedCityId = getIntent().getStringExtra("cityId");
		sub_categoryId = getIntent().getStringExtra("sub_categoryId");
		sub_categoryName = getIntent().getStringExtra("sub_categoryName");
		date=getIntent().getStringExtra("date");
		venue=getIntent().getStringExtra("venue");
		initComponent();
		addListner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConstantCodes.setImageSize(this);
		if (CheckConnectivity()) {
			// With cities already loaded, initComponent has normally built the adapter, so this
			// only reselects the spinner row for selectedCityId; otherwise the city list is
			// fetched.
			if (cities != null && cities.size() > 0) {
				if (spnCityList != null) {
					if (mCityAdapter == null) {
						mCityAdapter = new CityListAdapter(this, cities);
						mCityAdapter.notifyDataSetChanged();
						spnCityList.setAdapter(mCityAdapter);
					}
					spnCityList.setSelection(mCityAdapter
							.getItemPosition(selectedCityId));
				}

			} else {
				new GetCitiesTask().execute();
			}
		} else {
			showConnectionMessage();
		}
	}

	private void initComponent() {
		spnCityList = (Spinner) findViewById(R.id.spnCityList);
		// Built from whatever cities holds now, even when empty; GetCitiesTask swaps in a new
		// adapter once cities arrive.
		mCityAdapter = new CityListAdapter(this, cities);
		mCityAdapter.notifyDataSetChanged();
		spnCityList.setAdapter(mCityAdapter);
		btnCalender = (ImageButton) findViewById(R.id.btnCalender);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "header");
		txtTitle.setText(sub_categoryName);
		TextView txtfooter = (TextView) findViewById(R.id.txtfooter);
		setTypeface(txtfooter, "detail");
		TextView txt_youarein = (TextView) findViewById(R.id.txt_youarein);
		setTypeface(txt_youarein, "detail");
		txtNoRecords = (TextView) findViewById(R.id.txtNoRecords);
		setTypeface(txtNoRecords, "header");
		edtSearchByVenue=(CustomEditText) findViewById(R.id.edtSearchByVenue);
		lst_event_list = (PullToRefreshListView) findViewById(R.id.lst_event_category);
		adapter = new EventListAdapter(this,eventList,getDefaultImageList(categpryName));
		lst_event_list.setAdapter(adapter);
		// Loads the next page of 10 events when the end of the list is reached
		lst_event_list
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						System.out.println("" + totalSize + "  " + index * 10);
						// Example with totalSize 35: index 0, 1, 2 and 3 each pass (35 > 0, 10,
						// 20, 30) and load the next page, then index 4 fails since 35 > 40 is
						// false. A total of 10 or fewer never pages.
						if (totalSize > index * 10 && totalSize > 10
								&& !isloading) {
							if (CheckConnectivity()) {
								index++;
								new GetEventListTask().execute();
							} else {
								// Offline, the refresh indicator must still be closed.
								updateListView();
								showConnectionMessage();
							}
						}
					}
				});
		edtSearchByVenue=(CustomEditText) findViewById(R.id.edtSearchByVenue);
		addVenueSearch(edtSearchByVenue);
		spnCityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position check keeps a stale or shorter cities list from throwing; the new
				// id is stored before the request so it queries the chosen city.
				if (cities != null && cities.size() > position) {
					selectedCityId = cities.get(position).getId();
				}

				if (spinnerChangeListner != null) {
					spinnerChangeListner.onChangeSpinerItem(position);
				}
				if (CheckConnectivity()) {
					// Paging restarts at the first page and old rows are dropped so the new city's
					// events are not appended to the previous city's.
					index = 0;
					totalSize = 0;
					eventList.clear();
					adapter.notifyDataSetChanged();
					new GetEventListTask().execute();
				} else {
					updateListView();
					showConnectionMessage();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Ids are matched trimmed and case-insensitively, then selectedCityId takes the list's own
		// id; with no match it keeps the intent value.
		if (cities != null && cities.size() > 0) {
			for (int i = 0; i < cities.size(); i++) {
				if (cities.get(i).getId().trim()
						.equalsIgnoreCase(selectedCityId)) {
					spnCityList.setSelection(i);
					selectedCityId = cities.get(i).getId();
					break;
				}
			}
		}

	}

	private void addListner() {
		btnCalender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		lst_event_list.setOnItemClickListener(this);
		lst_event_list.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCalender:
			gotoCalenderActivity();
			break;
		case R.id.btnBack:
			gotoHomeActivity();
			break;
		default:
			break;
		}
	}

	// Ends the pull-to-refresh state, retrying every second while it is still refreshing
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lst_event_list.onRefreshComplete();
			if (lst_event_list.isRefreshing()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public void updateListView() {
		// Each call creates a new Handler on the calling thread; the runnable reposts itself
		// through whatever handler the field holds when it runs.
		handler = new Handler();
		handler.postDelayed(runnable, 1000);
	}

	private class GetEventListTask extends AsyncTask<String, Void, DataObject> {
		@Override
		protected void onPreExecute() {
			isloading = true;
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) {
			GsonParser parser = new GsonParser();
			DataObject dataObject = new DataObject();
			// Only category and venue are URL-encoded; the other values go in as they are. With
			// index 2 the server is asked for the third block of ten records.
			String str = "token="
					+ getResources().getString(R.string.md5String)
					+ "&category=" + Uri.encode(categpryName) + "&sub_category="
					+ sub_categoryId + "&city=" + selectedCityId
					+ "&organization=&index=" + index
					+ "&totalrecord=10&date="
					+ date + "&venue="+Uri.encode(venue);
			// onPostExecute treats a null result as a failed request.
			dataObject = (DataObject) parser.PostRequest(
					getResources().getString(R.string.SERVER)
							+ "eventlistV1.json", str.trim(),
					dataObject, "eventlist", DEFAULT_TIMEOUT);
			return dataObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			hideProgressBar();
			// Called on every outcome so a pull to refresh never stays open.
			updateListView();
			isloading = false;
			// Success needs a result flag of "1"; totalSize then comes from the response and
			// drives the end-of-list check.
			if (result != null
					&& result.get_resultflag().trim().length() > 0
					&& result.get_resultflag().equalsIgnoreCase("1")) {

				totalSize = result.get_totalcount();
				 // Appended, not replaced: each page follows the ones already shown, and resets
				 // happen only in the city and refresh handlers.
				 eventList.addAll(result.getEvent_list());
				
				try {
					// A non-empty list here may hold earlier pages even if this page was empty.
					if (eventList != null&& eventList.size() > 0) {
						adapter.notifyDataSetChanged();
						 	lst_event_list.setVisibility(View.VISIBLE);
							txtNoRecords.setVisibility(View.GONE);
					} else {
						if (isFromFilter) {
							 txtNoRecords.setText("");
							showMessageNFinishActivity(result.getMessage());
						} else {
							txtNoRecords.setText(result.getMessage());
							showMessage("", result.getMessage());
						}
						txtNoRecords.setVisibility(View.VISIBLE);
						lst_event_list.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed request only changes the screen when nothing is listed yet, so a failed
				// later page leaves existing rows visible.
				if (eventList == null || eventList.size() <= 0) {
					if (result != null
							&& result.getMessage().trim().length() > 0) {
						lst_event_list.setVisibility(View.GONE);
						txtNoRecords.setVisibility(View.VISIBLE);
						if (isFromFilter) {
							txtNoRecords.setText(result.getMessage());
						} else {
							showMessageNFinishActivity(result.getMessage());
							txtNoRecords.setText("");
						}
					}
				}
			}
			isFromFilter = false;
			// A non-empty venue turns this into a search result screen: the title changes, the
			// search box shows the venue and city selection is hidden.
			if (venue != null && venue.trim().length() > 0) {
				txtTitle.setText("Searched Event");
				edtSearchByVenue.setText(venue);
				findViewById(R.id.ll_your_city)
						.setVisibility(View.GONE);
				spnCityList.setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_your_city)
						.setVisibility(View.VISIBLE);
				spnCityList.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh header takes the first list position
		int pos = position - 1;
		Intent intent = new Intent(EventListingScreen.this,
				EvenDetailScreen.class);
		// The screen's own category is passed when set, otherwise the tapped event's category.
		if (categpryName != null && categpryName.trim().length() > 0) {
			intent.putExtra("categpryName", categpryName);
		} else if (eventList != null && eventList.size() > pos-1) {
			intent.putExtra("categpryName", eventList.get(pos).getCategory()
					.trim());
		}
		// The current city and subcategory go along so the detail screen keeps the same filter
		// context.
		intent.putExtra("cityId", selectedCityId);
		intent.putExtra("sub_categoryId", this.sub_categoryId);
		intent.putExtra("sub_categoryName", this.sub_categoryName);
		if (eventList != null && eventList.size() > pos-1) {
			intent.putExtra("event_name", eventList.get(pos).getName());
			intent.putExtra("eventId", eventList.get(pos).getId());
		}
		intent.putExtra("delta", eventList.get(pos).getDelta());
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (CheckConnectivity()) {
			// Same reset as a city change: paging restarts and the list is emptied before
			// reloading the first page.
			index = 0;
			totalSize = 0;
			eventList.clear();
			adapter.notifyDataSetChanged();
			new GetEventListTask().execute();
		} else {
			updateListView();
			showConnectionMessage();
		}

	}

	public void setSpinnerChangeListner(SpinnerChangeListner spinnerChangeListner) {
		// Writes the static field, so the listener changes for every instance of this screen.
		EventListingScreen.spinnerChangeListner = spinnerChangeListner;
	}

	private class GetCitiesTask extends AsyncTask<String, Void, DataObject> {

		@Override
		protected void onPreExecute() {
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) {
			GsonParser parser = new GsonParser();
			DataObject dataObject = new DataObject();
			String str = "token="
					+ getResources().getString(R.string.md5String);
			dataObject = (DataObject) parser.PostRequest(
					getResources().getString(R.string.SERVER) + "cities.json",
					str.trim(), dataObject, "cities",
					DEFAULT_TIMEOUT);

			return dataObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			hideProgressBar();
			if (result != null
					&& result.get_resultflag().trim().length() > 0
					&& result.get_resultflag()
							.equalsIgnoreCase("1")) {
				// The list is rebuilt with an "All" entry of id "0" first, so the server's city at
				// index k lands at spinner position k+1.
				cities.clear();
				Cities c = new Cities();
				c.setId("0");
				c.setName("All");
				cities.add(c);
				for (int i = 0; i < result.getCities().size(); i++) {
					cities.add(result.getCities().get(i));
				}

				// A fresh adapter is needed because cities was rebuilt; the spinner then reselects
				// the row matching selectedCityId, as initComponent does.
				mCityAdapter = new CityListAdapter(EventListingScreen.this,
						cities);
				spnCityList.setAdapter(mCityAdapter);
				if (cities != null && cities.size() > 0) {
					for (int i = 0; i < cities.size(); i++) {
						if (cities.get(i).getId().trim()
								.equalsIgnoreCase(selectedCityId)) {
							spnCityList.setSelection(i);
							selectedCityId = cities.get(i).getId();
							break;
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
