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
		shown.setTimeInMillis(calendarView.getDate());
		showMonth(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH));
	}

	@Override
	public void onSelectedDayChange(android.widget.CalendarView view, int year, int month,
			int dayOfMonth) {
		showMonth(year, month);
		String day = String.format(Locale.US, "%02d", dayOfMonth);
		String mm = String.format(Locale.US, "%02d", month + 1);
		dayEvents = new DBHelper(this).geteventInDate(day + "-" + mm + "-" + year);
		String when = day + " " + ConstantCodes.get_Month(mm) + " " + year;
		txtDayEvents.setText(dayEvents.size() > 0 ? "Saved events on " + when
				: "No saved events on " + when);
		lstDayEvents.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, describe(dayEvents)));
	}

	private void showMonth(int year, int month) {
		String mm = String.format(Locale.US, "%02d", month + 1);
		monthEvents = new DBHelper(this).geteventInMonth(mm + "-" + year);
		String when = ConstantCodes.get_Month(mm) + " " + year;
		txtMonthEvents.setText(monthEvents.size() > 0 ? "Saved events in " + when
				: "No saved events in " + when);
		lstMonthEvents.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, describe(monthEvents)));
	}

	private static ArrayList<String> describe(ArrayList<Event> events) {
		ArrayList<String> rows = new ArrayList<String>();
		for (Event event : events) {
			rows.add(event.getName() + "\n" + event.getFrom_date() + " - " + event.getEnd_date()
					+ "\n" + event.getVenue());
		}
		return rows;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Event event = (parent == lstMonthEvents ? monthEvents : dayEvents).get(position);
		Intent intent = new Intent(this, EvenDetailScreen.class);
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
