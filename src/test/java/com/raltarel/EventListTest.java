/*
 * Drives the sub-category and event listing screens through Robolectric, checking paging,
 * pull-to-refresh, city changes, the empty-result message, row text, image loading and the back
 * button. Each test opens a screen, either from an intent or by clicking through from home. It
 * then runs queued work with Host.settle or the main looper before reading adapter counts and
 * views.
 */
package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltarel.common.ConstantCodes;

import org.junit.Test;

import stubs.Host;

public class EventListTest extends AppTest {

	/**
	 * Intent extras that open the category screen directly, without the home screen's button; the
	 * key names are kept exactly as the other tests use them.
	 */
	private static Intent category(String name, String cityId) {
		return new Intent().putExtra("categpryName", name).putExtra("cityId", cityId);
	}

	/** Waits for the image loader to fetch the first row's image from the server. */
	private static Bitmap shownImage(EventListingScreen list, ListView rows) throws InterruptedException {
		// Gives up after 100 tries, roughly 5 seconds of 50 ms sleeps. Between tries the main
		// looper runs its queued work, so a result handed to the main thread gets applied before
		// the next look.
		for (int tries = 0; tries < 100; tries++) {
			// Each try builds a new view for row 0 from the adapter, so it shows whatever image
			// the adapter holds at that moment.
			ImageView image = (ImageView) list.adapter.getView(0, null, rows).findViewById(R.id.img_events_list);
			// A drawable not created from a resource id reports -1, so the row no longer shows a
			// placeholder resource and holds a loaded bitmap.
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == -1) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test instead of returning null, so a missing image is reported here rather
		// than as a later cast or null error.
		throw new AssertionError("the event's image never showed");
	}

	@Test
	public void categoryListsItsSubCategoriesTenAPageAndFollowsTheCity() {
		HomeScreen home = start(HomeScreen.class, null);
		// Clicking the Music button must start the category screen, which follow then hands back.
		home.findViewById(R.id.btnMusic).performClick();
		EventCategotyScreen music = follow(EventCategotyScreen.class);
		assertEquals("Music", text(music, R.id.txtTilte));
		// The first load holds one page of 10 rows; the scroll below loads the next page, which
		// adds the remaining 2.
		assertEquals(10, music.adapter.getCount());

		PullToRefreshListView list = (PullToRefreshListView) music.findViewById(R.id.lst_event_category);
		ListView rows = list.getRefreshableView();
		// Reports a scroll where the visible count equals the total, so the last row is in view
		// when the scroll state turns idle; that is the point at which the list asks for more
		// rows.
		list.onScroll(rows, 0, rows.getCount(), rows.getCount());
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
		assertEquals(12, music.adapter.getCount());

		// A refresh starts again from the first page, so the count drops from 12 back to 10
		// instead of keeping the rows already loaded.
		music.onRefresh(list);
		Host.settle();
		assertEquals(10, music.adapter.getCount());

		((Spinner) music.findViewById(R.id.spnCityList)).setSelection(1);
		Host.settle();
		assertEquals(5, music.adapter.getCount());
		assertEquals("1", BaseActivity.selectedCityId);
		assertEquals(1, ((Spinner) home.findViewById(R.id.spnCityList)).getSelectedItemPosition());
	}

	@Test
	public void categoryWithoutEventsInTheCityShowsTheServersMessage() {
		// In city "3" Theatre has no sub-categories with events, so the list is empty and the
		// message text from the response is shown.
		EventCategotyScreen theatre = start(EventCategotyScreen.class, category("Theatre", "3"));
		assertEquals(0, theatre.adapter.getCount());
		assertEquals("No events found in Theatre.", text(theatre, R.id.txtNoRecords));
	}

	@Test
	public void subCategoryListsItsEventsWithDatesEntryAndImage() throws Exception {
		EventCategotyScreen music = start(EventCategotyScreen.class, category("Music", "0"));
		ListView rows = ((PullToRefreshListView) music.findViewById(R.id.lst_event_category)).getRefreshableView();
		// Clicking row position 1 must open the event list of the sub-category in that row,
		// Classical.
		rows.performItemClick(null, 1, 0);
		EventListingScreen classical = follow(EventListingScreen.class);
		assertEquals("Classical", text(classical, R.id.txtTilte));
		assertEquals(1, classical.adapter.getCount());

		View row = classical.adapter.getView(0, null, rows);
		assertEquals("Evening Raga", ((TextView) row.findViewById(R.id.txt_title_list)).getText().toString());
		// The detail text is built from the organization, the start and end dates with their
		// times, and one Entry line per fee, each on its own line.
		assertEquals("Delhi Music Society\nStart Date: 15-01-2027 (18:30 - 21:00)\n"
				+ "End Date: 17-01-2027 (18:30 - 21:00)\nEntry: Indian Citizen: Rs.200\n"
				+ "Entry: Foreign Citizen: Rs.500",
				((TextView) row.findViewById(R.id.txt_detail)).getText().toString());
		// The loaded bitmap must be as wide as ConstantCodes.LIST_IMAGE_WIDTH, the list image size
		// chosen from the screen width.
		assertEquals(ConstantCodes.LIST_IMAGE_WIDTH, shownImage(classical, rows).getWidth());

		// Back must start HomeScreen with FLAG_ACTIVITY_CLEAR_TOP, so the existing home screen is
		// brought forward with the screens above it finished.
		classical.findViewById(R.id.btnBack).performClick();
		Intent home = nextStarted();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
