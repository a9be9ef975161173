/*
 * Exercises the home screen and app-wide behaviour: the city spinner, one-time push registration,
 * a pushed message opening its screen, and venue search. It also covers the no-network dialog, the
 * server error dialog and the uncaught-exception handler. Most tests start a screen through
 * Robolectric and run queued work. They then check views, started intents, shown dialogs or what
 * the test server recorded.
 */
package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Spinner;

import com.raltarel.common.CustomEditText;
import com.raltarel.parser.Cities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stubs.Host;

public class HomeScreenTest extends AppTest {

	@Test
	public void homeListsAllThenTheServersCitiesAndPickingOneSelectsIt() {
		HomeScreen home = start(HomeScreen.class, null);
		Spinner cities = (Spinner) home.findViewById(R.id.spnCityList);
		// The spinner holds an "All" entry first, followed by the cities from the response, for 4
		// in all; each item is a Cities object.
		assertEquals(4, cities.getCount());
		assertEquals("All", ((Cities) cities.getItemAtPosition(0)).getName());
		assertEquals("Mumbai", ((Cities) cities.getItemAtPosition(2)).getName());

		cities.setSelection(2);
		// Idling the main looper lets the spinner's selection callback run, which stores that
		// city's id "2" in the static selectedCityId.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", BaseActivity.selectedCityId);
	}

	@Test
	public void homeRegistersForPushMessagesOnce() {
		// setup() runs the activity through create, start and resume, and keeping the controller
		// lets the test drive pause and resume later.
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
		Host.settle();
		HomeScreen home = controller.get();
		SharedPreferences pref = home.getSharedPreferences(home.getString(R.string.pref_name), Context.MODE_PRIVATE);
		// The registration id is saved under the gcmid key, and isRegForGCM marks registration as
		// done. The server keeps each device under that same id, together with the posted
		// "plateform" field.
		String id = pref.getString(home.getString(R.string.gcmid), "");
		assertTrue(pref.getBoolean("isRegForGCM", false));
		assertEquals("Android", server.devices.get(id).get("plateform"));

		// Pausing and resuming with the flag already set must neither start a service nor register
		// again, so the server still holds one device.
		controller.pause().resume();
		assertNull(shadowOf(home.getApplication()).getNextStartedService());
		Host.settle();
		assertEquals(1, server.devices.size());
	}

	@Test
	public void pushedMessageIsNotifiedAndOpensTheMessageScreen() {
		// Simulates a push with the GCM receive action and a "message" extra, handled directly by
		// GCMIntentService without sending a broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Tickets on sale");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);

		// The notification's content PendingIntent keeps the intent it wraps; starting the screen
		// with that intent checks that the message reaches txtMessage.
		NotificationMessageScreen screen = start(NotificationMessageScreen.class,
				shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Tickets on sale", text(screen, R.id.txtMessage));
		// Back finishes the message screen and starts HomeScreen with CLEAR_TOP, returning to home
		// instead of to whatever screen was below.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Intent home = nextStarted();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void venueSearchListsThatVenuesEventsAndBlankTextStartsNothing() {
		HomeScreen home = start(HomeScreen.class, null);
		CustomEditText search = (CustomEditText) home.findViewById(R.id.edtSearchByVenue);
		// Text that is only spaces counts as blank, so the search action starts no screen.
		search.setText("  ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(nextStarted());

		// A lowercase venue query must still find the events at that venue.
		search.setText("ncpa");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		EventListingScreen list = follow(EventListingScreen.class);
		assertEquals("Searched Event", text(list, R.id.txtTilte));
		// A search result hides the "your city" row and lists the 3 matching events.
		assertEquals(View.GONE, list.findViewById(R.id.ll_your_city).getVisibility());
		assertEquals(3, list.adapter.getCount());
		ImageView jazz = (ImageView) list.adapter.getView(0, null, null).findViewById(R.id.img_events_list);
		// Nothing is settled here, so the first row still shows the small music placeholder
		// resource.
		assertEquals(R.drawable.image_place_holder_music_small, shadowOf(jazz.getDrawable()).getCreatedFromResId());

		// The list screen's own search field starts out holding the query it was opened with.
		CustomEditText listSearch = (CustomEditText) list.findViewById(R.id.edtSearchByVenue);
		assertEquals("ncpa", listSearch.getText().toString());
		// An ACTION_UP one pixel inside the field's right edge must empty the field.
		listSearch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, listSearch.getWidth() - 1, 1, 0));
		assertEquals("", listSearch.getText().toString());
	}

	@Test
	public void withoutNetworkTheScreenOffersSettingsAndCancelClosesIt() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, starting the screen shows the NoInternet dialog, and its
		// negative button finishes the screen.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HomeScreen home = start(HomeScreen.class, null);
		assertEquals(home.getString(R.string.NoInternet), dialogMessage());

		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void failedLoadsShowOneServerErrorDialog() {
		// With the server stopped, every load the listing screen makes fails.
		server.stop();
		server = null;
		EventListingScreen list = start(EventListingScreen.class, new Intent().putExtra("categpryName", "Music")
				.putExtra("cityId", "0").putExtra("sub_categoryId", "11").putExtra("venue", "").putExtra("date", ""));
		// Counts only alert dialogs whose message is msg_server; exactly one must have been shown,
		// however many loads failed.
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && list.getString(R.string.msg_server)
					.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				shown++;
			}
		}
		assertEquals(1, shown);
	}

	@Test
	public void uncaughtExceptionIsReportedUnderTheAppName() {
		start(NotificationMessageScreen.class, null);
		// Starting any screen installs UnCaughtException as the default handler. Handling a crash
		// logs the throwable under the tag "Raltarel" and kills the app's own process.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UnCaughtException);

		RuntimeException crash = new RuntimeException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, ShadowLog.getLogsForTag("Raltarel").get(0).throwable);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
