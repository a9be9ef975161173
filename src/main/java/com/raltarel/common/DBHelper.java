/*
 * Stores events saved as favourites in one SQLite table, Eventdetail, through SQLiteOpenHelper at
 * schema version 2. insetEventDetail flattens an Event into a row keyed by delta_id, updating a
 * matching row or inserting a new one, and reports the result in a dialog. geteventInMonth matches
 * rows by text inside their dates, while geteventInDate parses each row's dates and keeps the rows
 * whose range covers the given day. Every data method calls open() first and close() last, so
 * callers never hold the connection between calls.
 */
package com.raltarel.common;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltarel.R;
import com.raltarel.parser.Event;
import com.raltarel.parser.Person;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "Raltarel.db";
	/**
	 * Set by open() to the path of the opened database file; empty until then.
	 */
	public static String DB_PATH = "";
	private SQLiteDatabase mDatabase;
	private final Context mContext;

	/**
	 * Schema shared by onCreate and the version-2 upgrade. Every column except delta is TEXT, so
	 * dates and coordinates are stored as strings.
	 */
	public static String sCreteEventDetail = "CREATE TABLE IF NOT EXISTS Eventdetail ("
			+ "id TEXT,name TEXT,language TEXT,description TEXT,organization TEXT,category TEXT,"
			+ "subcategory TEXT,contact_no TEXT,event_entry TEXT,fee_india TEXT,fee_foreign TEXT,"
			+ "entry_criteria TEXT,venue  TEXT,By TEXT,person_name TEXT,lat TEXT,lng TEXT,from_date TEXT,"
			+ "end_date TEXT, calender_id TEXT,delta INT default 0,delta_id TEXT)";

	public DBHelper(Context context) {
		// Version 2 makes SQLiteOpenHelper call onUpgrade for databases created at version 1.
		super(context, DB_NAME, null, 2);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sCreteEventDetail);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 2 adds the delta and delta_id columns
		if (oldVersion < 2) {
			if (db != null && db.isOpen()) {
				String create_temp = "CREATE TABLE IF NOT EXISTS EventDetailNew ("
						+ "id TEXT,name TEXT,language TEXT,description TEXT,organization TEXT,category TEXT,"
						+ "subcategory TEXT,contact_no TEXT,event_entry TEXT,fee_india TEXT,fee_foreign TEXT,"
						+ "entry_criteria TEXT,venue  TEXT,By TEXT,person_name TEXT,lat TEXT,lng TEXT,from_date TEXT,"
						+ "end_date TEXT, calender_id TEXT,delta INT default 0,delta_id TEXT)";
				 
				db.execSQL(create_temp);
				 
				
				// SELECT * must yield exactly the twenty listed columns in this order, so the old
				// table must have the version-1 layout. delta takes its default of 0 and delta_id
				// stays null. SQLite ignores case in table names, so EventDetail and Eventdetail
				// are the same table.
				db.execSQL("INSERT INTO EventDetailNew "
						+ "(id,name ,language ,description ,organization ,category ,subcategory ,"
						+ "contact_no,event_entry ,fee_india ,fee_foreign ,entry_criteria ,venue ,"
						+ "By ,person_name ,lat ,lng ,from_date ,end_date , calender_id)"
						+ "SELECT * FROM EventDetail");
				
				// Copying first, then dropping, then renaming swaps in the new layout without
				// losing rows.
				db.execSQL("DROP TABLE IF EXISTS Eventdetail");
				db.execSQL("ALTER TABLE EventDetailNew RENAME TO Eventdetail");
			}
			else
			{
				open();
				String create_temp = "CREATE TABLE IF NOT EXISTS EventDetailNew ("
						+ "id TEXT,name TEXT,language TEXT,description TEXT,organization TEXT,category TEXT,"
						+ "subcategory TEXT,contact_no TEXT,event_entry TEXT,fee_india TEXT,fee_foreign TEXT,"
						+ "entry_criteria TEXT,venue  TEXT,By TEXT,person_name TEXT,lat TEXT,lng TEXT,from_date TEXT,"
						+ "end_date TEXT, calender_id TEXT,delta INT default 0,delta_id TEXT)";
				 
				mDatabase.execSQL(create_temp);
				 
				
				mDatabase.execSQL("INSERT INTO EventDetailNew "
						+ "(id,name ,language ,description ,organization ,category ,subcategory ,"
						+ "contact_no,event_entry ,fee_india ,fee_foreign ,entry_criteria ,venue ,"
						+ "By ,person_name ,lat ,lng ,from_date ,end_date , calender_id)"
						+ "SELECT * FROM EventDetail");
				
				mDatabase.execSQL("DROP TABLE IF EXISTS Eventdetail");
				mDatabase.execSQL("ALTER TABLE EventDetailNew RENAME TO Eventdetail");
			}
		}

	}

	public void open() throws SQLException {
		mDatabase = this.getWritableDatabase();
		DB_PATH = mDatabase.getPath();

	}

	@Override
	public void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}

	}

	/**
	 * Insert a Event detail to Eventdetail Table, or update it if already present.
	 */
	public long insetEventDetail(Event event, long Cal_id, int delta) {
		open();
		long l = 0;
		ContentValues cv = new ContentValues();
		// delta_id is the event id followed by the delta argument as text; for example, id "42"
		// and delta 3 give "423". The existence check below uses it to choose between update and
		// insert.
		cv.put("delta_id", event.getId()+""+delta);
		cv.put("id", event.getId());
		cv.put("name", event.getName());
		cv.put("description", event.getDescription());
		cv.put("organization", event.getOrganization());
		cv.put("category", event.getCategory());
		cv.put("subcategory", event.getSubcategory());
		cv.put("contact_no", event.getContact_no());
		cv.put("event_entry", event.getEvent_entry());
		cv.put("fee_india", event.getFee_india());

		cv.put("fee_foreign", event.getFee_foreign());

		cv.put("venue", event.getVenue());
		cv.put("calender_id", Cal_id);

		String byWhom = "";
		// Each person adds a line "name (by)". Once the text is longer than two characters the
		// trailing newline is cut, so one person "A" by "B" yields "A (B)".
		if (event.getBy_whom() != null && event.getBy_whom().size() > 0) {
			for (Person person : event.getBy_whom()) {
				byWhom = byWhom + person.getPerson_name() + " ("
						+ person.getBy() + ")" + "\n";

			}
		}
		if (byWhom.length() > 2) {

			byWhom = byWhom.substring(0, byWhom.length() - 1);
		}

		cv.put("By", byWhom);
		cv.put("lat", event.getLat());
		cv.put("lng", event.getLng());
		cv.put("from_date", event.getFrom_date());
		cv.put("end_date", event.getEnd_date());
		cv.put("delta", event.getDelta());
		// Saving the same event with the same delta twice finds this delta_id and keeps a single
		// row.
		Cursor c = mDatabase.rawQuery("Select delta_id from "
				+ "EventDetail where delta_id=?",
				new String[] { event.getId()+""+delta });
		c.moveToFirst();

		if (c != null && c.getCount() > 0) {
			try {

				// update returns the number of rows changed, which is never negative, so this
				// branch shows the already-added message unless an exception is thrown.
				l = mDatabase.update("Eventdetail", cv, "delta_id=?",
						new String[] { event.getId()+""+delta });
				if (l > -1) {
					showMessage(mContext.getResources().getString(
							R.string.already_added));

				} else {
					showMessage("Unable to insert event in your favorite");
				}
			} catch (Exception e) {
				showMessage(e.getMessage());
				e.printStackTrace();
			}
		} else {
			try {
				// insert returns the new row id, or -1 on failure, and that value picks the
				// message.
				l = mDatabase.insert("Eventdetail", null, cv);
				if (l > -1) {
					showMessage(mContext.getResources().getString(
							R.string.success_added));

				} else {
					showMessage("Unable to insert event in your favorite");
				}
			} catch (Exception e) {
				showMessage(e.getMessage());

				e.printStackTrace();
			}
		}
		c.close();
		close();
		// The result is the row id for an insert, or the count of changed rows for an update.
		return l;

	}

	public ArrayList<Event> geteventInMonth(String Date) {
		open();
		ArrayList<Event> tmpEventList = new ArrayList<Event>();
		// Matches the text anywhere in either date, so passing a month and year written in the
		// stored dd-MM-yyyy style returns rows that start or end in that month.
		Cursor c = mDatabase.rawQuery("SELECT * from " + "Eventdetail "
				+ "Where from_date LIKE ? OR end_date LIKE ?",
				new String[] { "%"+Date+"%", "%"+Date+"%" });
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			// Only id, name, description, category, venue, the two dates and delta are read back;
			// other Event fields are not set here.
			Event eve = new Event();
			eve.setId(c.getString(c.getColumnIndex("id")));
			eve.setName(c.getString(c.getColumnIndex("name")));
			eve.setDescription(c.getString(c.getColumnIndex("description")));
			eve.setCategory(c.getString(c.getColumnIndex("category")));
			eve.setVenue(c.getString(c.getColumnIndex("venue")));
			eve.setFrom_date(c.getString(c.getColumnIndex("from_date")));
			eve.setEnd_date(c.getString(c.getColumnIndex("end_date")));
			eve.setDelta(c.getInt(c.getColumnIndex("delta")));

			tmpEventList.add(eve);
			c.moveToNext();
		}
		c.close();
		close();

		return tmpEventList;
	}

	public ArrayList<Event> geteventInDate(String Date) {
		open();
		ArrayList<Event> tmpEventList = new ArrayList<Event>();
		SimpleDateFormat dateFormate = new SimpleDateFormat("dd-MM-yyyy",
				Locale.US);
		// Filtering is done in Java because dd-MM-yyyy text does not compare in day order inside
		// SQL.
		Cursor c = mDatabase.rawQuery("SELECT * from " + "Eventdetail ", null);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Date sdate = null;
			Date edate = null;
			Date dd = null;
			try {

				sdate = dateFormate.parse(c.getString(c
						.getColumnIndex("from_date")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {

				edate = dateFormate.parse(c.getString(c
						.getColumnIndex("end_date")));
			} catch (ParseException e) {
				e.printStackTrace();
				// When end_date can't be parsed it falls back to from_date, which makes the event
				// a single day.
				try {

					edate = dateFormate.parse(c.getString(c
							.getColumnIndex("from_date")));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			try {

				dd = dateFormate.parse(Date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// If Date or from_date fails to parse, the value stays null and the row is skipped.
			if (dd != null && sdate != null && edate != null && dd.compareTo(sdate) >= 0 && dd.compareTo(edate) <= 0) {

				// Both ends are inclusive, so a day equal to from_date or to end_date is kept.
				Event eve = new Event();
				eve.setId(c.getString(c.getColumnIndex("id")));
				eve.setName(c.getString(c.getColumnIndex("name")));
				eve.setDescription(c.getString(c.getColumnIndex("description")));
				eve.setCategory(c.getString(c.getColumnIndex("category")));
				eve.setVenue(c.getString(c.getColumnIndex("venue")));
				eve.setFrom_date(c.getString(c.getColumnIndex("from_date")));
				eve.setEnd_date(c.getString(c.getColumnIndex("end_date")));
				eve.setDelta(c.getInt(c.getColumnIndex("delta")));

				tmpEventList.add(eve);
			}
			c.moveToNext();
		}
		c.close();
		close();

		return tmpEventList;
	}

	/**
	 * Shows a dialog that can't be cancelled, with an empty title and an OK button that only
	 * dismisses it. mContext must be able to show windows, such as an Activity.
	 */
	public void showMessage(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder
				.setMessage(msg)

				.setCancelable(false)
				.setPositiveButton(
						mContext.getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
