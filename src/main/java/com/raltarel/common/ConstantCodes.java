/*
 * Holds pixel sizes for list and detail images, chosen by setImageSize from the width of the
 * default display. It also maps two-digit month strings to English month names.
 */
package com.raltarel.common;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ConstantCodes {

	/**
	 * All four sizes stay 0 until setImageSize has been called with a context.
	 */
	public static int LIST_IMAGE_WIDTH = 0;
	public static int LIST_IMAGE_HIEGHT = 0;
	public static int DETAIL_IMAGE_WIDTH = 0;
	public static int DETAIL_IMAGE_HIEGHT = 0;

	public static void setImageSize(Context ctx) {

		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Widths are checked from widest down, so the first match wins. For example, a width of
		// 800 px takes the 720 branch: list 253x176, detail 670x209. Widths under 480 get the same
		// sizes as the 480 branch.
		if (display.getWidth() >= 1080) {
			LIST_IMAGE_WIDTH = 253;
			LIST_IMAGE_HIEGHT = 176;
			DETAIL_IMAGE_WIDTH = 1004;
			DETAIL_IMAGE_HIEGHT = 313;
		} else if (display.getWidth() >= 720) {
			LIST_IMAGE_WIDTH = 253;
			LIST_IMAGE_HIEGHT = 176;
			DETAIL_IMAGE_WIDTH = 670;
			DETAIL_IMAGE_HIEGHT = 209;
		} else if (display.getWidth() >= 600) {
			LIST_IMAGE_WIDTH = 211;
			LIST_IMAGE_HIEGHT = 147;
			DETAIL_IMAGE_WIDTH = 558;
			DETAIL_IMAGE_HIEGHT = 174;
		} else if (display.getWidth() >= 480) {
			LIST_IMAGE_WIDTH = 169;
			LIST_IMAGE_HIEGHT = 117;
			DETAIL_IMAGE_WIDTH = 446;
			DETAIL_IMAGE_HIEGHT = 139;
		} else {
			LIST_IMAGE_WIDTH = 169;
			LIST_IMAGE_HIEGHT = 117;
			DETAIL_IMAGE_WIDTH = 446;
			DETAIL_IMAGE_HIEGHT = 139;
		}

	}

	/**
	 * @param s two-digit month number, "01" to "12"
	 * @return Month name, or null if not recognised
	 */
	public static String get_Month(String s) {
		// Only the zero-padded form matches, so "1" or "13" returns null; a null argument throws
		// NullPointerException.
		String m_name = null;

		if (s.equalsIgnoreCase("01")) {
			m_name = "January";

		} else if (s.equalsIgnoreCase("02")) {
			m_name = "February";
		} else if (s.equalsIgnoreCase("03")) {
			m_name = "March";
		} else if (s.equalsIgnoreCase("04")) {
			m_name = "April";
		} else if (s.equalsIgnoreCase("05")) {
			m_name = "May";
		} else if (s.equalsIgnoreCase("06")) {
			m_name = "June";
		} else if (s.equalsIgnoreCase("07")) {
			m_name = "July";
		} else if (s.equalsIgnoreCase("08")) {
			m_name = "August";
		} else if (s.equalsIgnoreCase("09")) {
			m_name = "September";
		} else if (s.equalsIgnoreCase("10")) {
			m_name = "October";
		} else if (s.equalsIgnoreCase("11")) {
			m_name = "November";
		} else if (s.equalsIgnoreCase("12")) {
			m_name = "December";
		}

		return m_name;

	}

}
