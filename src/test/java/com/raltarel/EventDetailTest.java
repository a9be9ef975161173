/*
 * Drives EvenDetailScreen from end to end against the events server that AppTest starts. It checks
 * the header fields, the comment list, posting and its validation, the map button, favourites in
 * both the calendar provider and the local DB, sharing, and the calendar screen that lists saved
 * events. The helpers read the screen last opened by open(): row 0 of the header-wrapped list is
 * the event header, and choose() presses an entry of the popup that btnCalender opens. Each test
 * relies on what the server returns for event ids 101, 102 and 201.
 */
package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.raltarel.common.DBHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stubs.Host;

public class EventDetailTest extends AppTest {

	/**
	 * The screen last opened; list(), shown() and header() read from it, so open() must come
	 * first, and a later open() replaces it.
	 */
	private EvenDetailScreen detail;

	private EvenDetailScreen open(String eventId, String name, String category) {
		detail = start(EvenDetailScreen.class, detailIntent(eventId, name, category));
		return detail;
	}

	/**
	 * The list has header views, so ListView wraps its adapter in a HeaderViewListAdapter;
	 * getWrappedAdapter() gives only the comment rows.
	 */
	private HeaderViewListAdapter list() {
		return (HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.lst_event_category)).getAdapter();
	}

	/**
	 * Position 0 is the header itself, so this reads a view inside the event header. The text is
	 * trimmed, so padding around values does not matter.
	 */
	private String shown(int id) {
		return ((TextView) list().getView(0, null, null).findViewById(id)).getText().toString().trim();
	}

	private View header(int id) {
		return list().getView(0, null, null).findViewById(id);
	}

	/**
	 * Popup entries exist only after btnCalender opens the popup; Host.settle() then lets the work
	 * the entry starts finish.
	 */
	private void choose(int popupEntry) {
		detail.findViewById(R.id.btnCalender).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(popupEntry).performClick();
		Host.settle();
	}

	/**
	 * Counts the rows of a calendar provider table, such as "events" or "reminders", through the
	 * content resolver.
	 */
	private static int rows(String table) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void detailShowsTheServersEvent() {
		open("101", "Evening Raga", "Music");
		assertEquals(View.VISIBLE, header(R.id.img_eventImage).getVisibility());
		assertEquals("By: Delhi Music Society", shown(R.id.txtEventOrganizer));
		assertEquals("Start Date:", shown(R.id.lblEventDate));
		// The start date is followed by the time slot in parentheses; the end date uses the same
		// slot.
		assertEquals("15-01-2027 (18:30 - 21:00)", shown(R.id.txtEventDate));
		assertEquals("17-01-2027 (18:30 - 21:00)", shown(R.id.txtEventEndDate));
		assertEquals("Kamani Auditorium, Copernicus Marg", shown(R.id.txtAddress));
		assertEquals("Music | Classical", shown(R.id.txtgenre));
		assertEquals("Hindi, English", shown(R.id.txtlang));
		assertEquals("Ravi Kumar (Sitar) Amaan Ali (Sarod)", shown(R.id.txtinvitee));
		assertEquals("Three evenings of ragas on sitar and sarod.", shown(R.id.txtDescription));
		// The entry text gives the Indian fee on the first line and the foreign fee on the second.
		assertEquals("Indian Citizen: Rs.200\nForeign Citizen: Rs.500", shown(R.id.txtEntry));
		assertEquals("Children under 5 not admitted", shown(R.id.txtcriteria));
		assertEquals("Click Here", shown(R.id.txtMoreDetail));
	}

	@Test
	public void detailAnsweredWithoutARecordKeepsTheHeaderHiddenAndSharesNothing() throws Exception {
		// The regular server is stopped so a scripted one can take its port, read from
		// R.string.SERVER. Only eventdetailV1.json answers with an empty event_detail; every other
		// path gets _resultflag 0.
		server.stop();
		HttpServer empty = scripted(URI.create(RuntimeEnvironment.getApplication().getString(R.string.SERVER)).getPort(),
				200, path -> path.endsWith("eventdetailV1.json") ? "{\"_resultflag\":\"1\",\"event_detail\":[]}"
						: "{\"_resultflag\":\"0\",\"message\":\"none\"}");
		try {
			open("101", "Evening Raga", "Music");
			// With no event record, the whole header row is GONE.
			assertEquals(View.GONE, list().getView(0, null, null).getVisibility());
			choose(R.id.txtShare);
			// Share starts no activity when there is no event.
			assertNull(nextStarted());
		} finally {
			// stop(0) frees the port at once.
			empty.stop(0);
		}
	}

	@Test
	public void commentsAreListedUnderTheirLabelOnlyWhenThereAreSome() {
		open("101", "Evening Raga", "Music");
		// Event 101 has two comments and 102 has none, so the label shows only for 101.
		assertEquals(2, list().getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, header(R.id.lbl_rating_comment).getVisibility());

		open("102", "Jazz by the Bay", "Music");
		assertEquals(0, list().getWrappedAdapter().getCount());
		assertEquals(View.GONE, header(R.id.lbl_rating_comment).getVisibility());
	}

	@Test
	public void postedCommentIsListedAndTheFormResets() {
		open("101", "Evening Raga", "Music");
		((EditText) header(R.id.edt_name)).setText("Meera");
		((EditText) header(R.id.edt_mobile)).setText("9800000000");
		((EditText) header(R.id.edt_comment)).setText("Lovely & calm, 100% = worth it");
		((RatingBar) header(R.id.rating)).setRating(4);
		header(R.id.btnSubmit).performClick();
		Host.settle();

		// After a successful post, the name is cleared and the rating goes back to 5 even though 4
		// was set.
		assertEquals("Thank you, your comment has been posted.", dialogMessage());
		assertEquals("", shown(R.id.edt_name));
		assertEquals(5f, ((RatingBar) header(R.id.rating)).getRating(), 0);
		ListAdapter comments = list().getWrappedAdapter();
		// The two served comments plus the new one make 3, with the new one first. Its &, % and =
		// come back unchanged.
		assertEquals(3, comments.getCount());
		assertEquals("Meera", ((TextView) comments.getView(0, null, null).findViewById(R.id.txtCommentName)).getText());
		assertEquals("Lovely & calm, 100% = worth it",
				((TextView) comments.getView(0, null, null).findViewById(R.id.txtComment)).getText());
	}

	@Test
	public void submitAsksForTheFirstMissingField() {
		open("101", "Evening Raga", "Music");
		String[] fields = { "Meera", "9800000000", "Lovely" };
		int[] ids = { R.id.edt_name, R.id.edt_mobile, R.id.edt_comment };
		String[] messages = { "Please enter name.", "Please enter mobile number.", "Please enter comment.",
				"Please give rating." };
		// Each pass submits with one more field filled. Pass 0 has nothing, so it asks for the
		// name; pass 1 has the name, so it asks for the mobile number; and so on. Pass 3 has no
		// field left to fill, and since the rating is never set no comment is posted, so the count
		// stays 2.
		for (int i = 0; i < messages.length; i++) {
			header(R.id.btnSubmit).performClick();
			// Idling the main looper lets the dialog appear before its message is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(messages[i], dialogMessage());
			press(DialogInterface.BUTTON_POSITIVE);
			if (i < ids.length) {
				((EditText) header(ids[i])).setText(fields[i]);
			}
		}
		assertEquals(2, list().getWrappedAdapter().getCount());
	}

	@Test
	public void mapButtonShowsTheVenueMarked() {
		open("101", "Evening Raga", "Music");
		header(R.id.btnMap).performClick();
		// follow() checks that MapActivity was the last screen asked for and starts it with that
		// intent.
		MapActivity map = follow(MapActivity.class);
		Marker marker = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap().getMarkers().get(0);
		// The marker sits at the served coordinates, to within 1e-9 degrees.
		assertEquals(28.6253, marker.getPosition().latitude, 1e-9);
		assertEquals(77.2346, marker.getPosition().longitude, 1e-9);
		assertEquals("Kamani Auditorium, Copernicus Marg", marker.getTitle());
	}

	@Test
	public void mapButtonSaysWhatIsMissing() {
		// Event 201 is served without a usable location, so the first click reports it.
		open("201", "The Glass Menagerie", "Theatre");
		header(R.id.btnMap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Destination not Found", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		LocationManager location = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the map button asks the user to enable location and starts
		// nothing.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		header(R.id.btnMap).performClick();
		assertEquals(detail.getString(R.string.enable_loaction_service), dialogMessage());
		assertNull(nextStarted());
	}

	@Test
	public void favouriteSavesTheEventAndItsReminderOnce() {
		open("101", "Evening Raga", "Music");
		choose(R.id.txtFavourite);
		assertEquals(detail.getString(R.string.success_added), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// A second favourite of the same event is refused as already added.
		choose(R.id.txtFavourite);
		assertEquals(detail.getString(R.string.already_added), dialogMessage());

		// Exactly one calendar event and one reminder, at 15 minutes, are written, and the local
		// DB lists the event under month key "01-2027".
		assertEquals(1, rows("events"));
		Cursor reminder = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
		reminder.moveToFirst();
		assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
		assertEquals(1, reminder.getCount());
		reminder.close();
		assertEquals(1, new DBHelper(detail).geteventInMonth("01-2027").size());
	}

	@Test
	public void shareSendsTheEventsNameOrganiserVenueAndDate() {
		open("101", "Evening Raga", "Music");
		choose(R.id.txtShare);
		// Sharing goes through a chooser that wraps an ACTION_SEND whose text lines are the name,
		// organiser, venue and start date with its slot.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Event Name : Evening Raga\nOrganizer : Delhi Music Society\n"
				+ "Venue : Kamani Auditorium, Copernicus Marg\n15-01-2027 (18:30 - 21:00)",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void calendarListsTheSavedEventsOfTheMonthAndDayAndOpensThem() {
		open("101", "Evening Raga", "Music");
		choose(R.id.txtFavourite);
		// Dismisses the success dialog before the popup is opened again.
		press(DialogInterface.BUTTON_POSITIVE);
		choose(R.id.txtCalender);
		CalendarView calendar = follow(CalendarView.class);
		// The calendar screen takes its title from the "Header" extra the detail screen passes.
		assertEquals("Calender", text(calendar, R.id.txtTilte));

		// The listener is called directly with a null view. Month 0 is January, and the 16th lies
		// within the event's 15–17 January run, so both lists hold it.
		calendar.onSelectedDayChange(null, 2027, 0, 16);
		assertEquals("Saved events in January 2027", text(calendar, R.id.txtMonthEvents));
		assertEquals("Saved events on 16 January 2027", text(calendar, R.id.txtDayEvents));
		ListView day = (ListView) calendar.findViewById(R.id.lstDayEvents);
		// A click on row 0 of the day list runs onItemClick, which opens the detail screen for
		// event 101.
		day.performItemClick(null, 0, 0);
		Intent opened = nextStarted();
		assertEquals(EvenDetailScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals("101", opened.getStringExtra("eventId"));
		assertEquals("Music", opened.getStringExtra("categpryName"));

		// The 18th is after the event's end date, so the day list is empty.
		calendar.onSelectedDayChange(null, 2027, 0, 18);
		assertEquals("No saved events on 18 January 2027", text(calendar, R.id.txtDayEvents));
	}
}
