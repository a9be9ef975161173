/*
 * Lists saved events from DBHelper for the month the calendar shows and, after a tap, for the
 * chosen day. onResume and onSelectedDayChange both work out the lookup keys and pass each result
 * to show(), which rewrites a heading and replaces that list's adapter. The monthEvents and
 * dayEvents fields must stay in step with those adapters, because onItemClick picks an event by
 * row position from whichever list was tapped and opens EvenDetailScreen with it.
 */
package com.raltarel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.common.ConstantCodes;
import com.raltarel.common.DBHelper;
import com.raltarel.parser.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The calendar of saved events: a month calendar, the saved events of the shown month under it
 * and, once a day is chosen, that day's saved events. An event opens its detail.
 */
public class CalendarView extends BaseActivity implements View.OnClickListener,
		android.widget.CalendarView.OnDateChangeListener, AdapterView.OnItemClickListener {

	private android.widget.CalendarView calendarView;
	private TextView txtMonthEvents, txtDayEvents;
	private ListView lstMonthEvents, lstDayEvents;
	/**
	 * Each list is replaced together with its adapter, so row n of a list is always element n
	 * here.
	 */
	private ArrayList<Event> monthEvents = new ArrayList<Event>();
	private ArrayList<Event> dayEvents = new ArrayList<Event>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_screen);
		context = this;

		TextView txtTitle = (TextView) findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "title");
		txtTitle.setText(getIntent().getStringExtra("Header"));
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCalender).setOnClickListener(this);

		calendarView = (android.widget.CalendarView) findViewById(R.id.calendarView);
		calendarView.setOnDateChangeListener(this);
		txtMonthEvents = (TextView) findViewById(R.id.txtMonthEvents);
		setTypeface(txtMonthEvents, "calender");
		txtDayEvents = (TextView) findViewById(R.id.txtDayEvents);
		setTypeface(txtDayEvents, "calender");
		lstMonthEvents = (ListView) findViewById(R.id.lstMonthEvents);
		lstMonthEvents.setOnItemClickListener(this);
		lstDayEvents = (ListView) findViewById(R.id.lstDayEvents);
		lstDayEvents.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saved events may have changed while away, so the shown month is read again.
		Calendar shown = Calendar.getInstance();
		// getDate() is the selected date in milliseconds; Calendar splits it into a year and a
		// zero-based month for showMonth.
		shown.setTimeInMillis(calendarView.getDate());
		showMonth(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH));
	}

	@Override
	public void onSelectedDayChange(android.widget.CalendarView view, int year, int month,
			int dayOfMonth) {
		// The month list is read again as well, since the tapped day may lie in a month other than
		// the one last listed.
		showMonth(year, month);
		// The day key is "dd-MM-yyyy" with a one-based month: (2027, 0, 16) gives "16-01-2027".
		// Locale.US keeps the digits ASCII whatever the device language is.
		String day = String.format(Locale.US, "%02d", dayOfMonth);
		String mm = String.format(Locale.US, "%02d", month + 1);
		dayEvents = new DBHelper(this).geteventInDate(day + "-" + mm + "-" + year);
		// The heading part reads "on 16 January 2027" for that example.
		show(txtDayEvents, lstDayEvents, dayEvents, "on " + day + " " + ConstantCodes.get_Month(mm) + " " + year);
	}

	private void showMonth(int year, int month) {
		String mm = String.format(Locale.US, "%02d", month + 1);
		// The month key is "MM-yyyy": month 0 of 2027 gives "01-2027".
		monthEvents = new DBHelper(this).geteventInMonth(mm + "-" + year);
		show(txtMonthEvents, lstMonthEvents, monthEvents, "in " + ConstantCodes.get_Month(mm) + " " + year);
	}

	/** The heading says when, or that nothing is saved then; each row names an event. */
	private void show(TextView heading, ListView list, ArrayList<Event> events, String when) {
		// An empty result gives "No saved events in ..." and an empty list.
		heading.setText((events.size() > 0 ? "Saved events " : "No saved events ") + when);
		ArrayList<String> rows = new ArrayList<String>();
		for (Event event : events) {
			// Each row has three lines: the name, "from - end", and the venue.
			rows.add(event.getName() + "\n" + event.getFrom_date() + " - " + event.getEnd_date()
					+ "\n" + event.getVenue());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped list is found by identity; a tap on any list other than the month list reads
		// from dayEvents.
		Event event = (parent == lstMonthEvents ? monthEvents : dayEvents).get(position);
		Intent intent = new Intent(this, EvenDetailScreen.class);
		// These are the same extra keys, spelling included, that AppTest.detailIntent builds for
		// the detail screen.
		intent.putExtra("eventId", event.getId());
		intent.putExtra("event_name", event.getName());
		intent.putExtra("categpryName", event.getCategory());
		intent.putExtra("delta", event.getDelta());
		startActivity(intent);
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
