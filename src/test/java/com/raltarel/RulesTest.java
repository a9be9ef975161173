/*
 * Tests rules that sit below the screens. These are GsonParser's handling of status codes and bare
 * arrays, DBHelper's saving, lookup and upgrade from version 1, and calendar entries made and
 * edited by BaseActivity. CityListAdapter's lookup of a city by id is checked as well. Each test
 * builds its input directly and checks the returned objects or the stored rows.
 */
package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.raltarel.adapter.CityListAdapter;
import com.raltarel.common.DBHelper;
import com.raltarel.parser.Cities;
import com.raltarel.parser.DataObject;
import com.raltarel.parser.Event;
import com.raltarel.parser.GsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RulesTest extends AppTest {

	/** Posts to a server that answers with the given status and body. */
	private static DataObject post(final int status, final String body, DataObject given) throws Exception {
		// The scripted server answers every path with the given body and status. Its port is read
		// back from its address, and the finally block stops it even when the post throws.
		HttpServer scripted = scripted(0, status, path -> body);
		try {
			return (DataObject) new GsonParser().PostRequest("http://127.0.0.1:" + scripted.getAddress().getPort()
					+ "/cities.json", "token=t", given, "cities", 5000);
		} finally {
			scripted.stop(0);
		}
	}

	@Test
	public void parserWrapsBareArraysReads406AndKeepsTheGivenObjectOtherwise() throws Exception {
		// A 200 body that is a bare JSON array is wrapped under the "cities" key passed to
		// PostRequest, so getCities can read it. A 406 body is still parsed, so its message comes
		// through.
		assertEquals("Delhi", post(200, "[{\"id\":\"1\",\"name\":\"Delhi\"}]", new DataObject()).getCities().get(0).getName());
		assertEquals("none", post(406, "{\"_resultflag\":\"0\",\"message\":\"none\"}", new DataObject()).getMessage());
		DataObject given = new DataObject();
		// A 500, or a 200 with an empty body, gives back the very object that was passed in,
		// unchanged.
		assertSame(given, post(500, "{\"message\":\"x\"}", given));
		assertSame(given, post(200, "", given));
	}

	private static Event event(String name, String from, String to) {
		// Builds the event from JSON so that only the fields these tests need are set, with delta
		// 0.
		return new Gson().fromJson("{\"id\":\"7\",\"name\":\"" + name + "\",\"from_date\":\"" + from
				+ "\",\"end_date\":\"" + to + "\",\"delta\":0}", Event.class);
	}

	@Test
	public void savedEventIsUpdatedByIdAndDeltaAndFoundByMonthAndDay() {
		DBHelper db = new DBHelper(start(NotificationMessageScreen.class, null));
		// Saving id 7 twice with the same numeric arguments replaces "Old" with "New" instead of
		// adding a row. Saving the undated event twice likewise leaves one row.
		db.insetEventDetail(event("Old", "10-03-2027", "12-03-2027"), 5, 0);
		db.insetEventDetail(event("New", "10-03-2027", "12-03-2027"), 5, 0);
		db.insetEventDetail(event("Undated", "", ""), 6, 3);
		db.insetEventDetail(event("Undated", "", ""), 6, 3);
		assertEquals(2, db.geteventInMonth("").size());
		// Month lookups take "MM-yyyy" and find only the replacement row in March; April finds
		// nothing.
		ArrayList<Event> march = db.geteventInMonth("03-2027");
		assertEquals(1, march.size());
		assertEquals("New", march.get(0).getName());
		assertEquals(0, db.geteventInMonth("04-2027").size());
		// Day lookups find the event on its first and last days, 10 and 12 March, but not on 13
		// March.
		assertEquals(1, db.geteventInDate("10-03-2027").size());
		assertEquals(1, db.geteventInDate("12-03-2027").size());
		assertEquals(0, db.geteventInDate("13-03-2027").size());
	}

	@Test
	public void upgradeFromVersionOneKeepsTheSavedEvents() {
		Context context = RuntimeEnvironment.getApplication();
		// Builds a version 1 database by hand with the old Eventdetail table, which has no delta
		// column, and one saved row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DB_NAME), null);
		old.execSQL("CREATE TABLE Eventdetail (id TEXT,name TEXT,language TEXT,description TEXT,organization TEXT,"
				+ "category TEXT,subcategory TEXT,contact_no TEXT,event_entry TEXT,fee_india TEXT,fee_foreign TEXT,"
				+ "entry_criteria TEXT,venue TEXT,By TEXT,person_name TEXT,lat TEXT,lng TEXT,from_date TEXT,"
				+ "end_date TEXT, calender_id TEXT)");
		old.execSQL("INSERT INTO Eventdetail (id, name, from_date, end_date) VALUES ('3', 'Kept', '01-05-2027', '02-05-2027')");
		old.setVersion(1);
		old.close();

		// Opening the database through DBHelper upgrades it; the old row must survive and read
		// back with delta 0.
		ArrayList<Event> may = new DBHelper(context).geteventInMonth("05-2027");
		assertEquals("Kept", may.get(0).getName());
		assertEquals(0, may.get(0).getDelta());
	}

	private static long column(ContentResolver resolver, long id, String name) {
		// Reads one numeric column of the calendar event row with that id.
		Cursor cursor = resolver.query(Uri.parse("content://com.android.calendar/events/" + id), null, null, null, null);
		cursor.moveToFirst();
		long value = cursor.getLong(cursor.getColumnIndex(name));
		cursor.close();
		return value;
	}

	@Test
	public void calendarEntryDefaultsToEightUntilElevenAndIsEditedInPlace() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// Blank start and end times default to 08:00 on the start date and 23:00 on the end date.
		long id = BaseActivity.addEventReminderInCalendar(resolver, "10-03-2027", "", "12-03-2027", "", new ContentValues());
		assertEquals(format.parse("10-03-2027 08:00").getTime(), column(resolver, id, "dtstart"));
		assertEquals(format.parse("12-03-2027 23:00").getTime(), column(resolver, id, "dtend"));
		// With no end date, the end falls on the start date at the given end time, so 10-03-2027
		// with end 21:00 ends at 10-03-2027 21:00.
		long sameDay = BaseActivity.addEventReminderInCalendar(resolver, "10-03-2027", "18:30", "", "21:00", new ContentValues());
		assertEquals(format.parse("10-03-2027 21:00").getTime(), column(resolver, sameDay, "dtend"));
		// Editing writes new times into the same row; here too the blank end date takes the start
		// day, giving an end of 11-03-2027 12:00.
		BaseActivity.editEvent(resolver, "11-03-2027", "10:00", "", "12:00", new ContentValues(), sameDay);
		assertEquals(format.parse("11-03-2027 12:00").getTime(), column(resolver, sameDay, "dtend"));

		// editEvent returns the id it edited, so the row is changed in place rather than replaced
		// by a new one.
		assertEquals(id, BaseActivity.editEvent(resolver, "11-03-2027", "10:00", "11-03-2027", "12:00", new ContentValues(), id));
		assertEquals(format.parse("11-03-2027 10:00").getTime(), column(resolver, id, "dtstart"));
		assertEquals(format.parse("11-03-2027 12:00").getTime(), column(resolver, id, "dtend"));
	}

	@Test
	public void cityPositionMatchesIdsIgnoringCaseAndFallsBackToTheFirst() {
		ArrayList<Cities> cities = new ArrayList<Cities>();
		for (String id : new String[] { "0", "d1", "m2" }) {
			Cities city = new Cities();
			city.setId(id);
			cities.add(city);
		}
		CityListAdapter adapter = new CityListAdapter(start(NotificationMessageScreen.class, null), cities);
		// "M2" matches the id "m2" at position 2 regardless of case, and an unknown id "9" falls
		// back to position 0.
		assertEquals(2, adapter.getItemPosition("M2"));
		assertEquals(0, adapter.getItemPosition("9"));
	}
}
