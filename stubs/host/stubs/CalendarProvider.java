/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
 * lacks: the events and reminders tables the app writes, in an in-memory SQLite database. Insert
 * answers the new row's URI with its id; update and query take a row id on the URI, or a
 * selection. The start and the tests register it under that authority, as the device provides it.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
				+ " title TEXT, description TEXT, eventLocation TEXT, organizer TEXT, dtstart INTEGER,"
				+ " dtend INTEGER, allDay INTEGER, eventStatus INTEGER, guestsCanModify INTEGER,"
				+ " hasAlarm INTEGER, eventTimezone TEXT)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
				+ " minutes INTEGER, method INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 1) {
			return db.update(table(uri), values, "_id=?", new String[] { uri.getLastPathSegment() });
		}
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			return db.query(table(uri), projection, "_id=?", new String[] { uri.getLastPathSegment() },
					null, null, sortOrder);
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no calendar rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("events") && !table.equals("reminders")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}
}
