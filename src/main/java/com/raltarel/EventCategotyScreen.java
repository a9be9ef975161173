/*
 * Shows the sub-categories of one event category as a paged pull-to-refresh list, filtered by a
 * city spinner, and opens an event listing for the tapped sub-category. The category name and
 * starting city id arrive as intent extras. onResume fetches the city list when it is empty, and
 * picking a city in the spinner resets paging and starts GetSubCategoryTask. The spinner,
 * pull-to-refresh and last-item callbacks share the paging state (index, totalSize, isloading) and
 * CategoryList with that task, which appends one page of ten at a time. Spinner position changes
 * are forwarded to a static listener.
 */
package com.raltarel;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltarel.adapter.CityListAdapter;
import com.raltarel.adapter.EventCategoryAdapter;
import com.raltarel.common.CustomEditText;
import com.raltarel.parser.Cities;
import com.raltarel.parser.DataObject;
import com.raltarel.parser.GsonParser;

import java.util.ArrayList;

public class EventCategotyScreen extends BaseActivity implements OnClickListener, OnItemClickListener, OnRefreshListener<ListView>, SpinnerChangeListner {
	ImageButton btnBack, btnCalender;
	TextView txtTitle, txtNoRecords;
	PullToRefreshListView lst_event_category;
	EventCategoryAdapter adapter;
	/**
	 * Holds every page loaded so far; each reset path clears it before requesting index 0 again.
	 */
	ArrayList<Cities> CategoryList = new ArrayList<Cities>();
	CityListAdapter mCityAdapter;

	/**
	 * index is the page number sent to the server; totalSize is the total count reported by the
	 * last successful sub-category response.
	 */
	int index = 0, totalSize = 0;
	private boolean isloading = false, isFromFilter = false;
	private String categpryName = "";
	private Spinner spnCityList;
	Handler handler;
	/**
	 * Static, so one listener is shared by every instance of this screen; it is set through
	 * setSpinnerChangeListner.
	 */
	private static SpinnerChangeListner spinnerChangeListner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_screen);
		// This extra must be present, because initComponent calls trim on it and passes it to
		// Uri.encode in the request.
		categpryName = getIntent().getStringExtra("categpryName");
		selectedCityId = getIntent().getStringExtra("cityId");
		context = this;
		initComponent();
		addListner();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (CheckConnectivity()) {
			// Cities are fetched only when the list is null or empty, so coming back to the screen
			// does not reload them.
			if (cities == null || cities.size() <= 0) {
				new GetCitiesTask().execute();
			}
		} else {
			showConnectionMessage();
		}

	}

	private void initComponent() {
		spnCityList = (Spinner) findViewById(R.id.spnCityList);
		mCityAdapter = new CityListAdapter(this, cities);
		mCityAdapter.notifyDataSetChanged();
		spnCityList.setAdapter(mCityAdapter);

		btnCalender = (ImageButton) findViewById(R.id.btnCalender);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTilte);
		txtNoRecords = (TextView) findViewById(R.id.txtNoRecords);
		setTypeface(txtTitle, "title");
		setTypeface(txtNoRecords, "header");

		TextView txtfooter = (TextView) findViewById(R.id.txtfooter);
		setTypeface(txtfooter, "detail");

		TextView txt_youarein = (TextView) findViewById(R.id.txt_youarein);
		setTypeface(txt_youarein, "detail");

		// Two server category names get shorter display titles; any other name is shown unchanged.
		if (categpryName.trim().equals("Theater")) {
			txtTitle.setText("Theatre");
		} else if (categpryName.trim().equals("Language and Literature")) {
			txtTitle.setText("Literature");
		} else {
			txtTitle.setText(categpryName);
		}
		edtSearchByVenue = (CustomEditText) findViewById(R.id.edtSearchByVenue);
		lst_event_category = (PullToRefreshListView) findViewById(R.id.lst_event_category);
		adapter = new EventCategoryAdapter(this, CategoryList);
		lst_event_category.setAdapter(adapter);
		lst_event_category.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				System.out.println(String.valueOf(totalSize) + "  " + (index * 10));
				// With totalSize 25, pages 1, 2 and 3 are requested in turn as index goes 0→1→2→3,
				// and at index 3 the test 25 > 30 fails. A list of 10 or fewer never pages, and
				// isloading blocks a second request while one is running.
				if (totalSize > (index * 10) && totalSize > 10 && isloading == false) {
					if (CheckConnectivity()) {
						// index is advanced before the task starts, so doInBackground sends the
						// new page number.
						index = index + 1;
						new GetSubCategoryTask().execute();
					} else {
						// Without a request, this still closes any running pull-to-refresh
						// indicator after the delay.
						updateListView();
						showConnectionMessage();
					}
				}
			}
		});

		edtSearchByVenue = (CustomEditText) findViewById(R.id.edtSearchByVenue);
		addVenueSearch(edtSearchByVenue);

		spnCityList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// Guards against a position beyond the current cities list, which leaves the
				// previous selectedCityId in place.
				if (cities != null && cities.size() > position) {
					selectedCityId = cities.get(position).getId();
				}
				if (spinnerChangeListner != null) {
					spinnerChangeListner.onChangeSpinerItem(position);
				}
				if (CheckConnectivity()) {
					index = 0;
					totalSize = 0;
					CategoryList.clear();
					adapter.notifyDataSetChanged();
					// Position 0 is the "All" entry that GetCitiesTask puts first, so only later
					// positions count as a city filter.
					if (position > 0) {
						isFromFilter = true;
					} else {
						isFromFilter = false;
					}
					new GetSubCategoryTask().execute();

				} else {
					updateListView();
					showConnectionMessage();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		
		// setSelection fires onItemSelected, which loads the first page for the matching city. The
		// return only leaves the loop, since nothing follows it.
		if (cities != null && cities.size() > 0) {
			for (int i = 0; i < cities.size(); i++) {
				if (cities.get(i).getId().trim().equalsIgnoreCase(selectedCityId)) {
					spnCityList.setSelection(i);
					selectedCityId = cities.get(i).getId();
					return;
				}
			}
		}
	}

	private void addListner() {
		btnCalender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		lst_event_category.setOnItemClickListener(this);
		lst_event_category.setOnRefreshListener(this);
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
		}
	}

	public void updateListView() {
		handler = new Handler();
		// A new Handler is made on each call and the runnable is posted one second later.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// the pull-to-refresh header occupies the first list position
		final int pos = position - 1;
		EventListingScreen eventListingScreen = new EventListingScreen();
		eventListingScreen.setSpinnerChangeListner(this);
		Intent intent = new Intent(this, EventListingScreen.class);
		intent.putExtra("categpryName", categpryName);
		intent.putExtra("cityId", selectedCityId);
		intent.putExtra("date", "");
		intent.putExtra("venue", "");
		// pos is -1 when the header is tapped; out-of-range positions start the listing without
		// sub-category extras.
		if (CategoryList != null && pos >= 0 && CategoryList.size() > pos) {
			intent.putExtra("sub_categoryId", CategoryList.get(pos).getId());
			intent.putExtra("sub_categoryName", CategoryList.get(pos).getName());

		}
		startActivity(intent);
	}

	/**
	 * Ends the pull-to-refresh animation and posts itself again each second while the view still
	 * reports that it is refreshing.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			lst_event_category.onRefreshComplete();
			if (lst_event_category.isRefreshing()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private class GetSubCategoryTask extends AsyncTask<String, Void, DataObject> {

		@Override
		protected void onPreExecute() {
			// Set before the request and cleared in onPostExecute, so the last-item callback
			// cannot start overlapping page loads.
			isloading = true;
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) {
			GsonParser gsonParser = new GsonParser();
			DataObject mObject = new DataObject();
			// Form-encoded body. Only the category name is URI-encoded, the city id is added
			// as-is, and the page size is fixed at 10 to match the index * 10 paging test.
			String param = "token=" + getResources().getString(R.string.md5String) + "&category_name=" + Uri.encode(categpryName) + "&index=" + index + "&city="
					+ selectedCityId + "&totalrecord=10";

			mObject = (DataObject) gsonParser.PostRequest(getResources().getString(R.string.SERVER) + "eventsubcategoryV1.json", param.trim(),
					mObject, "eventsubcategoryV1", DEFAULT_TIMEOUT);
			return mObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			hideProgressBar();
			updateListView();
			isloading = false;
			// A result flag of "1" means success. Any other flag, or a null result, goes to the
			// else branch.
			if (result != null && result.get_resultflag().trim().length() > 0 && result.get_resultflag().equalsIgnoreCase("1")) {
				try {

					totalSize = result.get_totalcount();
					// Appends rather than replaces, so pages build up until a refresh or city
					// change clears the list.
					CategoryList.addAll(result.getSubcat_listing());
					if (CategoryList != null && CategoryList.size() > 0) {
						adapter.notifyDataSetChanged();
						lst_event_category.setVisibility(View.VISIBLE);
						txtNoRecords.setVisibility(View.GONE);
					} else {
						// With a city filter, the server message goes to
						// showMessageNFinishActivity. Without one, it is shown in txtNoRecords,
						// and an empty message is passed instead.
						if (isFromFilter) {
							txtNoRecords.setText("");
							showMessageNFinishActivity(result.getMessage());
						} else {
							txtNoRecords.setText(result.getMessage());
							showMessageNFinishActivity("");
						}
						txtNoRecords.setVisibility(View.VISIBLE);
						lst_event_category.setVisibility(View.GONE);
						txtNoRecords.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A failure is shown only when nothing has been loaded yet, so a failed later page
				// keeps the rows already on screen.
				if ((CategoryList == null || CategoryList.size() <= 0) && result != null && result.getMessage().trim().length() > 0) {
					try {
						if (isFromFilter) {
							txtNoRecords.setText(result.getMessage());
						} else {
							showMessageNFinishActivity(result.getMessage());
							txtNoRecords.setText("");
						}
						txtNoRecords.setVisibility(View.VISIBLE);
						lst_event_category.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onChangeSpinerItem(int index) {
		// Keeps this spinner in step with a position chosen elsewhere. setSelection can fire
		// onItemSelected, which reloads the list.
		if (spnCityList != null && cities != null && mCityAdapter != null && cities.size() > index) {
			spnCityList.setSelection(index);
		}
		if (spinnerChangeListner != null) {
			spinnerChangeListner.onChangeSpinerItem(index);
		}
	}

	public void setSpinnerChangeListner(SpinnerChangeListner spinnerChangeListner) {
		EventCategotyScreen.spinnerChangeListner = spinnerChangeListner;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-to-refresh starts over from page 0, and the list is cleared first so old rows are
		// not duplicated.
		if (CheckConnectivity()) {
			index = 0;
			totalSize = 0;
			CategoryList.clear();
			adapter.notifyDataSetChanged();
			new GetSubCategoryTask().execute();
		} else {
			updateListView();
			showConnectionMessage();
		}

	}

	private class GetCitiesTask extends AsyncTask<String, Void, DataObject> {

		@Override
		protected void onPreExecute() {
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) {
			GsonParser gsonParser = new GsonParser();
			DataObject mObject = new DataObject();
			String param = "token=" + getResources().getString(R.string.md5String);
			mObject = (DataObject) gsonParser.PostRequest(getResources().getString(R.string.SERVER) + "cities.json", param.trim(), mObject,
					"cities", DEFAULT_TIMEOUT);
			return mObject;
		}

		@Override
		protected void onPostExecute(DataObject result) {
			hideProgressBar();
			if (result != null && result.get_resultflag().trim().length() > 0) {
				if (result.get_resultflag().equalsIgnoreCase("1")) {
					// The list is rebuilt with a synthetic "All" entry (id "0") at position 0,
					// followed by the server's cities in order.
					cities.clear();
					Cities c = new Cities();
					c.setId("0");
					c.setName("All");
					cities.add(c);
					for (int i = 0; i < result.getCities().size(); i++) {
						cities.add(result.getCities().get(i));
					}
					// A new adapter is bound so the spinner shows the rebuilt list.
					mCityAdapter = new CityListAdapter(EventCategotyScreen.this, cities);
					spnCityList.setAdapter(mCityAdapter);
					if (cities != null && cities.size() > 0) {
						for (int i = 0; i < cities.size(); i++) {
							// Ids are matched after trim and ignoring case. The first match is
							// selected, which triggers onItemSelected and loads that city's
							// sub-categories.
							if (cities.get(i).getId().trim().equalsIgnoreCase(selectedCityId)) {
								spnCityList.setSelection(i);
								selectedCityId = cities.get(i).getId();
								break;
							}
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
