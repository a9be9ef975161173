/*
 * Checks helpers that do not need a full screen flow: NotificationMessageScreen's download task,
 * and BaseActivity's event date text, MD5 and required-field star. It also checks ConstantCodes'
 * image sizes by screen width and its month names.
 */
package com.raltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.common.ConstantCodes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.Host;

public class HelpersTest extends AppTest {

	@Test
	public void downloadSavesTheFileAndOpensItAsPdf() {
		NotificationMessageScreen screen = start(NotificationMessageScreen.class, null);
		// DownloadFileAsync is an inner class, so it is created on a screen instance; its
		// arguments are the source URL and the file name to save under.
		screen.new DownloadFileAsync().execute(screen.getString(R.string.SERVER) + "images/photo_list.png", "guide.pdf");
		Host.settle();

		File saved = new File(Environment.getExternalStorageDirectory(), "guide.pdf");
		// The saved file must be the same length as the image the server sends for that path. The
		// name guide.pdf and the application/pdf viewer type are used whatever the content is.
		assertEquals(new File("stubs/data/images/photo_list.png").length(), saved.length());
		Intent viewer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(saved), viewer.getData());
		assertEquals("application/pdf", viewer.getType());
	}

	@Test
	public void eventDateNamesTheStartOnlyAsFarAsItDiffers() {
		// The start date is trimmed to what differs from the end: the same day gives one date, and
		// the same month gives "12-14 March 2027". Different months give "28 February-03 March
		// 2027" with one year, and different years name both years.
		assertEquals("14 March 2027", BaseActivity.getEventDate("14/03/2027", "14/03/2027"));
		assertEquals("12-14 March 2027", BaseActivity.getEventDate("12/03/2027", "14/03/2027"));
		assertEquals("28 February-03 March 2027", BaseActivity.getEventDate("28/02/2027", "03/03/2027"));
		assertEquals("14 March-14 April 2027", BaseActivity.getEventDate("14/03/2027", "14/04/2027"));
		assertEquals("28 December 2026-02 January 2027", BaseActivity.getEventDate("28/12/2026", "02/01/2027"));
	}

	@Test
	public void md5HashGivesTheKnownDigest() {
		// Standard MD5 digests in 32 lowercase hex characters, for an empty input and a sentence.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", BaseActivity.md5Hash(""));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6",
				BaseActivity.md5Hash("The quick brown fox jumps over the lazy dog"));
	}

	@Test
	public void addStarMarksLabelsAndCheckBoxesInTheirColours() {
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		label.setText("Name");
		CheckBox check = new CheckBox(RuntimeEnvironment.getApplication());
		check.setText("Agree");
		// AddStar appends " *" with a ForegroundColorSpan whose colour differs between a CheckBox
		// and a plain TextView; starColour reads the first such span.
		BaseActivity.AddStar(label);
		BaseActivity.AddStar(check);
		assertEquals("Name *", label.getText().toString());
		assertEquals(0xFFC11B17, starColour(label));
		assertEquals("Agree *", check.getText().toString());
		assertEquals(0xFFA52A2A, starColour(check));
	}

	private static int starColour(TextView view) {
		Spanned text = (Spanned) view.getText();
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void imageSizesFollowTheScreenWidth() {
		// Each row gives the screen width in dp, then the expected list width, list height, detail
		// width and detail height. Widths 480 and 320 expect the same sizes.
		int[][] bands = { { 1080, 253, 176, 1004, 313 }, { 720, 253, 176, 670, 209 }, { 600, 211, 147, 558, 174 },
				{ 480, 169, 117, 446, 139 }, { 320, 169, 117, 446, 139 } };
		for (int[] band : bands) {
			// The mdpi qualifier makes one dp one pixel, so the configured width is also the pixel
			// width.
			RuntimeEnvironment.setQualifiers("w" + band[0] + "dp-h2000dp-mdpi");
			// The sizes are static fields, so each call overwrites the previous band's values
			// before they are checked.
			ConstantCodes.setImageSize(RuntimeEnvironment.getApplication());
			assertEquals(band[1], ConstantCodes.LIST_IMAGE_WIDTH);
			assertEquals(band[2], ConstantCodes.LIST_IMAGE_HIEGHT);
			assertEquals(band[3], ConstantCodes.DETAIL_IMAGE_WIDTH);
			assertEquals(band[4], ConstantCodes.DETAIL_IMAGE_HIEGHT);
		}
	}

	@Test
	public void monthNamesNeedTwoDigits() {
		assertEquals("January", ConstantCodes.get_Month("01"));
		assertEquals("December", ConstantCodes.get_Month("12"));
		// Months are looked up by two-digit strings only, so an unpadded "1" gives null.
		assertNull(ConstantCodes.get_Month("1"));
	}
}
