/*
 * Supplies activities that extend this class with shared helpers: custom fonts, alert and progress
 * dialogs, keyboard and connectivity checks, navigation to other screens, a venue search box, date
 * and hash formatting, calendar provider writes and a PDF download. Several pieces share static
 * state: the static context is set by CheckConnectivity, showMessage and
 * showMessageNFinishActivity, and ShowProgressBar and the static server-error handler build their
 * dialogs on whatever activity last set it. The static title and detail fonts are loaded in
 * onCreate and reused by every dialog method, including the static handler, so onCreate must run
 * before any dialog is styled. The message dialogs use boolean flags that are set when a dialog
 * opens and cleared by its buttons or cancel listener, so only one dialog of each kind is open at
 * a time.
 */
package com.raltarel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltarel.common.CustomEditText;
import com.raltarel.parser.Cities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {
	/**
	 * Timeout in milliseconds: 30 * 1000 gives 30000.
	 */
	public static int DEFAULT_TIMEOUT = 30 * 1000;
	/**
	 * Static so the static server-error handler can style its dialog; onCreate reloads them on
	 * each activity creation.
	 */
	static Typeface mTitleFont, mdetail;
	Typeface mHeaderFont, mCalenderDay;
	protected static Context context;
	/**
	 * Static, so the city list and the chosen city id are shared by all activities built on this
	 * class for the life of the process.
	 */
	public static ArrayList<Cities> cities = new ArrayList<Cities>();
	public static String selectedCityId = "0";
	/**
	 * Static guard for the server-error dialog, shared across activities, unlike the per-instance
	 * flags further down.
	 */
	public static boolean isServerMessageShowing = false;
	ProgressDialog progDialog;
	public CustomEditText edtSearchByVenue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the default uncaught exception handler for every thread in the process each
		// time an activity of this type is created.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this,
				getResources().getString(R.string.app_name)));
		mHeaderFont = Typeface.createFromAsset(getAssets(), "header_font.ttf");
		mTitleFont = Typeface.createFromAsset(getAssets(), "title_font.ttf");
		mdetail = Typeface.createFromAsset(getAssets(), "detail_font.ttf");
		// Uses the same asset as the header font, so "header" and "calender" currently render
		// alike.
		mCalenderDay = Typeface.createFromAsset(getAssets(), "header_font.ttf");
	}

	/**
	 * Matches the type name without regard to case; a null or unrecognised type leaves the view's
	 * current typeface untouched.
	 */
	public void setTypeface(TextView txtView, String type) {
		if (type != null && type.equalsIgnoreCase("header")) {
			txtView.setTypeface(mHeaderFont);
		} else if (type != null && type.equalsIgnoreCase("title")) {
			txtView.setTypeface(mTitleFont);
		} else if (type != null && type.equalsIgnoreCase("detail")) {
			txtView.setTypeface(mdetail);
		} else if (type != null && type.equalsIgnoreCase("calender")) {
			txtView.setTypeface(mCalenderDay);
		}
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public void showSettingsAlert(final Context c) {
		// The dialog is built and shown on the passed context, and its Settings button starts the
		// location settings screen from that same context.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
		AlertDialog a = alertDialog.create();

		// Setting Dialog Title
		a.setTitle("Alert");

		// Setting Dialog Message
		a.setMessage(getResources().getString(
				R.string.enable_loaction_service));

		// On pressing Settings button
		a.setButton(DialogInterface.BUTTON_POSITIVE, "Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						c.startActivity(intent);
						dialog.cancel();
					}
				});

		// on pressing cancel button
		a.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// The title and message views only exist once the dialog is shown, so the fonts are
		// applied after show; their ids are looked up by name in the system resources.
		a.show(); // Showing Alert Message
		((TextView) a.findViewById(Resources.getSystem().getIdentifier(
				"alertTitle", "id", "android"))).setTypeface(mTitleFont);
		((TextView) a.findViewById(Resources.getSystem().getIdentifier(
				"message", "id", "android"))).setTypeface(mdetail);
	}

	/**
	 * Polls once a second: each run ends the list's refresh and, if the list still reports
	 * refreshing, posts itself again one second later, so it repeats until the refresh state
	 * clears.
	 */
	public void updateListView(final Handler handler,
			final PullToRefreshListView list) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				list.onRefreshComplete();
				if (list.isRefreshing())
					handler.postDelayed(this, 1000);

			}
		};

		handler.postDelayed(runnable, 1000);
	}

	public void hideSoftKeyBoard() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// When no view has focus getCurrentFocus returns null, and the resulting
					// exception is caught and printed instead of hiding the keyboard.
					IBinder iBinder = getCurrentFocus().getWindowToken();
					if (iBinder != null && keyboard != null) {
						keyboard.hideSoftInputFromWindow(iBinder, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Scales by the display density and truncates, e.g. 10 dp at density 1.5 gives 15.0, so 15; 3
	 * dp at 1.5 gives 4.5, so 4.
	 */
	public int convertdpToPixel(int value) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, r.getDisplayMetrics());
		return (int) px;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the back key; all keys, back included, still go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("Back", "BackPressed");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the dialog on the static context, so CheckConnectivity or one of the message methods
	 * must have set it first; a new dialog is made only when none is showing, so repeated calls do
	 * not stack dialogs.
	 */
	public void ShowProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progDialog == null || progDialog.isShowing() == false) {
					progDialog = new ProgressDialog(context);
					// Not cancellable, so the dialog stays until hideProgressBar dismisses it.
					progDialog.setCancelable(false);
					progDialog.setMessage(getResources().getString(
							R.string.pls_wait));
					progDialog.show();
					((TextView) progDialog.findViewById(Resources.getSystem()
							.getIdentifier("message", "id", "android")))
							.setTypeface(mdetail);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	public void hideProgressBar() {
		Message progressMsg = new Message();
		// arg1 is set but the handler does not read it; any message sent here closes the dialog.
		progressMsg.arg1 = 1;
		progressHandler.sendMessage(progressMsg);
	}

	public boolean CheckConnectivity() {
		// Also records this activity as the static context used by the progress dialog and the
		// server-error handler.
		context = this;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports both available and connected.
		return mConnectivityManager.getActiveNetworkInfo() != null
				&& mConnectivityManager.getActiveNetworkInfo().isAvailable()
				&& mConnectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Per-activity guard shared by showMessage and showMessageNFinishActivity, so a second call
	 * while either dialog is open is dropped, not queued.
	 */
	public boolean isMessageShowing = false;

	public void showMessage(final String title, final String message) {
		context = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isMessageShowing) {
						return;
					}
					// A null or blank message shows nothing and leaves the guard false.
					if (message != null && message.trim().length() > 0) {
						isMessageShowing = true;
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
								BaseActivity.this);

						myAlertDialog.setTitle(title);
						myAlertDialog.setMessage(message);
						// The dialog cannot be dismissed by back or outside taps, so in practice
						// only the OK button clears the guard.
						myAlertDialog.setCancelable(false);

						myAlertDialog.setPositiveButton(
								getString(android.R.string.ok),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										isMessageShowing = false;
									}
								});

						myAlertDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										isMessageShowing = false;
									}
								});

						AlertDialog a = myAlertDialog.create();
						a.show();
						((TextView) a.findViewById(Resources.getSystem()
								.getIdentifier("alertTitle", "id", "android")))
								.setTypeface(mTitleFont);
						((TextView) a.findViewById(Resources.getSystem()
								.getIdentifier("message", "id", "android")))
								.setTypeface(mdetail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Same flow as showMessage but with no title, and pressing OK also finishes the activity.
	 */
	public void showMessageNFinishActivity(final String message) {
		context = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isMessageShowing) {
						return;
					}
					if (message != null && message.trim().length() > 0) {
						isMessageShowing = true;
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
								BaseActivity.this);

						myAlertDialog.setMessage(message);
						myAlertDialog.setCancelable(false);

						myAlertDialog.setPositiveButton(
								getString(android.R.string.ok),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										isMessageShowing = false;
										finish();
									}
								});

						myAlertDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										isMessageShowing = false;
									}
								});

						AlertDialog a = myAlertDialog.create();
						a.show();
						((TextView) a.findViewById(Resources.getSystem()
								.getIdentifier("alertTitle", "id", "android")))
								.setTypeface(mTitleFont);
						((TextView) a.findViewById(Resources.getSystem()
								.getIdentifier("message", "id", "android")))
								.setTypeface(mdetail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Static handler created when the class is loaded; it shows the server-error text on the
	 * static context, so it relies on an activity having set that context and on the fonts loaded
	 * in onCreate.
	 */
	public static Handler timeOutNSeverErrorMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (!isServerMessageShowing) {
					isServerMessageShowing = true;
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
							context);

					myAlertDialog.setMessage(context
							.getString(R.string.msg_server));
					myAlertDialog.setPositiveButton(
							context.getString(android.R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									isServerMessageShowing = false;
								}
							});

					myAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isServerMessageShowing = false;
						}
					});

					AlertDialog a = myAlertDialog.create();
					a.show();
					((TextView) a.findViewById(Resources.getSystem()
							.getIdentifier("alertTitle", "id", "android")))
							.setTypeface(mTitleFont);
					((TextView) a.findViewById(Resources.getSystem()
							.getIdentifier("message", "id", "android")))
							.setTypeface(mdetail);
				}
			} catch (Exception e) {
				// Clearing the flag here lets a later message try again after a failed show.
				isServerMessageShowing = false;
				e.printStackTrace();
			}
		}
	};

	/**
	 * Guards against stacking several no-internet dialogs in the same activity.
	 */
	public boolean isConnectionMessageShowing = false;

	public void showConnectionMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (!isConnectionMessageShowing) {
						isConnectionMessageShowing = true;
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									// NEW_TASK lets the settings screen start in its own task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									dialog.dismiss();
									isConnectionMessageShowing = false;

									break;

								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									isConnectionMessageShowing = false;
									// Choosing Cancel closes the activity, as does cancelling the
									// dialog with back below, so the screen is never left open
									// without a connection decision.
									finish();
									break;
								}
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(
								BaseActivity.this);
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								isConnectionMessageShowing = false;
								finish();
							}
						});
						builder.setMessage(
								BaseActivity.this
										.getString(R.string.NoInternet))
								.setPositiveButton(
										BaseActivity.this
												.getString(R.string.setting_text),
										dialogClickListener)
								.setNegativeButton(
										BaseActivity.this
												.getString(R.string.cancel_text),
										dialogClickListener).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * CheckBox is tested first because it is itself a TextView; the two branches append the
	 * asterisk in different colours. The current text goes through Html.fromHtml, so any markup in
	 * it is interpreted, and each call adds another asterisk.
	 */
	public static void AddStar(View view) {
		if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			String data = cb.getText().toString();
			cb.setText(
					Html.fromHtml(data + "<font color='#A52A2A'>" + " *"
							+ "</font>"), TextView.BufferType.SPANNABLE);

		} else if (view instanceof TextView) {
			TextView txt = (TextView) view;
			String data = txt.getText().toString();
			txt.setText(Html.fromHtml(data + "<font color='#C11B17'>" + " *"
					+ "</font>"), TextView.BufferType.SPANNABLE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getEventDate(String startdate, String endDate) {
		// Input dates must be in day/month/year form with slashes; month names in the output
		// follow the device's default locale.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date startDate = null, EndDate = null;
		try {
			startDate = format.parse(startdate);
			EndDate = format.parse(endDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		String sDate = "", eDate = "";
		// The start part is dropped for a single day, widened to day only, or given month and year
		// depending on how the two dates differ. For example, days 12 and 14 of the same month give
		// "12-14 March <year>". The end date always carries day, full month name and year.
		if (startDate.equals(EndDate)) {
			sDate = "";
		} else if (startDate.getMonth() == EndDate.getMonth() && startDate.getYear() == EndDate.getYear()) {
			sDate = new SimpleDateFormat("dd").format(startDate) + "-";
		} else if (startDate.getYear() != EndDate.getYear()) {
			sDate = new SimpleDateFormat("dd MMMM yyyy").format(startDate)
					+ "-";
		} else {
			sDate = new SimpleDateFormat("dd MMMM").format(startDate) + "-";
		}

		eDate = new SimpleDateFormat("dd MMMM yyyy").format(EndDate);
		return sDate + eDate;

	}

	/**
	 * The string is encoded with the platform default charset before hashing, so the digest of
	 * non-ASCII text depends on that charset.
	 */
	public static String md5Hash(String str) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			byte[] bytes = str.getBytes();
			md.update(bytes, 0, bytes.length);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// MD5 gives 16 bytes, so the result is 32 lowercase hex characters.
		return convertToHexStr(md.digest());
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first.
	 */
	private static String convertToHexStr(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The unsigned shift and mask keep only the upper four bits even for negative bytes,
			// e.g. a byte of 0xA7 gives 0xA here and then 0x7 below.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;

			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public void gotoHomeActivity() {
		Intent i = new Intent(BaseActivity.this, HomeScreen.class);
		// CLEAR_TOP makes an existing HomeScreen in the task come to the front and closes the
		// activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(i);
	}

	public void searchEvent(String value) {
		hideSoftKeyBoard();
		Intent intent = new Intent(BaseActivity.this,
				EventListingScreen.class);
		// Every filter extra is sent empty except venue, so the listing screen receives a
		// venue-only search.
		intent.putExtra("categpryName", "");
		intent.putExtra("cityId", "");
		intent.putExtra("date", "");
		intent.putExtra("venue", value);
		intent.putExtra("sub_categoryId", "");
		intent.putExtra("sub_categoryName", "");
		startActivity(intent);
	}

	public void gotoCalenderActivity() {
		Intent i = new Intent(BaseActivity.this, CalendarView.class);
		i.putExtra("Header", "Calender");
		startActivity(i);
	}

	/**
	 * Matching is exact and case-sensitive; any name not listed falls through to the generic small
	 * placeholder. getDefaultImageDetail maps the same names to the large variants.
	 */
	public static int getDefaultImageList(String name) {
		if (name.equals("Music")) {
			return R.drawable.image_place_holder_music_small;
		} else if (name.equals("Theater") || name.equals("Theatre")) {
			return R.drawable.image_place_holder_theatre_small;
		} else if (name.equals("Dance")) {
			return R.drawable.image_place_holder_dance_small;
		} else if (name.equals("Exhibition")) {
			return R.drawable.image_place_holder_exibition_small;
		} else if (name.equals("Film Shows") || name.equals("Film Show")) {
			return R.drawable.image_place_holder_film_small;
		} else if (name.equals("Children")) {
			return R.drawable.image_place_holder_children_small;
		} else if (name.equals("Language and Literature")
				|| name.equals("Literature")) {
			return R.drawable.image_place_holder_literature_small;
		} else if (name.equals("Lectures")) {
			return R.drawable.image_place_holder_lecture_small;
		} else if (name.equals("Other") || name.equals("Others")) {
			return R.drawable.image_place_holder_india_abroad_small;
		}
		return R.drawable.image_place_holder_small;

	}

	public static int getDefaultImageDetail(String name) {
		if (name.equals("Music")) {
			return R.drawable.image_place_holder_music;
		} else if (name.equals("Theater") || name.equals("Theatre")) {
			return R.drawable.image_place_holder_theatre;
		} else if (name.equals("Dance")) {
			return R.drawable.image_place_holder_dance;
		} else if (name.equals("Exhibition")) {
			return R.drawable.image_place_holder_exibition;
		} else if (name.equals("Film Shows") || name.equals("Film Show")) {
			return R.drawable.image_place_holder_film;
		} else if (name.equals("Children")) {
			return R.drawable.image_place_holder_children;
		} else if (name.equals("Language and Literature")
				|| name.equals("Literature")) {
			return R.drawable.image_place_holder_literature;
		} else if (name.equals("Lectures")) {
			return R.drawable.image_place_holder_lecture;
		} else if (name.equals("Other") || name.equals("Others")) {
			return R.drawable.image_place_holder_india_abroad;
		}
		return R.drawable.image_place_holder;

	}

	public void addVenueSearch(final CustomEditText edtSearchText) {
		setTypeface(edtSearchText, "detail");
		// The right-side search icon is set twice, first by resource id and then by drawable; the
		// second call decides the final icon.
		edtSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.serch_icon, 0);
		edtSearchText
				.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.serch_icon),
						null);
		edtSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the cancel icon while the box holds non-blank text and the search icon
				// when it is empty or whitespace only.
				if (s != null && s.toString().trim().length() > 0) {
					edtSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.cancel, 0);

				} else {
					edtSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.serch_icon, 0);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The search key is always reported as handled, but a search starts only when the
				// trimmed text is non-empty; other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (edtSearchText.getText().toString().trim().length() > 0) {
						searchEvent(edtSearchText.getText().toString().trim());
					}
					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Inserts an event into the calendar provider and then a reminder 15 minutes before it for
	 * that event id, returning the new event id, or 0 when any step throws.
	 */
	public static long addEventReminderInCalendar(ContentResolver cr,
			String startdate, String starttime, String endDate,
			String endtime, ContentValues event) {

		try {
			String eventUriString = "content://com.android.calendar/events";
			long start = 0;
			long end = 0;
			try {
				// Dates are expected as day-month-year with dashes plus a 24-hour time; Locale.US
				// keeps the parse independent of the device language.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm", Locale.US);
				if (startdate != null && startdate.trim().length() > 0) {
					if (starttime != null
							&& starttime.trim().length() > 0) {
						startdate += " " + starttime;
					} else {
						// A start date with no time defaults to 8:00, e.g. a day-month-year string
						// becomes that string followed by " 8:00".
						startdate += " " + "8:00";
					}
				}
				Date convertedDate = dateFormat.parse(startdate);
				start = convertedDate.getTime();

				if (endDate != null && endDate.trim().length() > 0) {
					if (endtime != null
							&& endtime.trim().length() > 0) {
						endDate += " " + endtime;
					} else {
						endDate += " " + "23:00";
					}
				} else {
					// With no end date the end falls on the start's date part: an end time of
					// 18:30 gives that date at 18:30, and no end time gives 23:00.
					if (endtime != null
							&& endtime.trim().length() > 0) {
						endDate = startdate.split(" ")[0] + " " + endtime;
					} else {
						endDate = startdate.split(" ")[0] + " " + "23:00";
					}

				}

				convertedDate = dateFormat.parse(endDate);
				end = convertedDate.getTime();

			} catch (Exception e) {
				// If parsing throws, start and/or end stay 0 and those values are still written
				// into the event.
				e.printStackTrace();
			}
			event.put("dtstart", start);
			event.put("dtend", end);
			event.put("allDay", 0);
			event.put("eventStatus", 1);
			event.put("guestsCanModify", 0);
			event.put("hasAlarm", 1); // 0 for false, 1 for true
			event.put("eventTimezone", Time.getCurrentTimezone());
			// The provider returns the new row's URI, whose last path segment is the numeric event
			// id used to link the reminder.
			Uri eventUri = cr.insert(Uri.parse(eventUriString), event);
			long eventID = Long.parseLong(eventUri.getLastPathSegment());

			ContentValues reminderValues = new ContentValues();
			reminderValues.put("event_id", eventID);
			reminderValues.put("minutes", 15);
			reminderValues.put("method", 1);

			String reminderUriString = "content://com.android.calendar/reminders";
			cr.insert(Uri.parse(reminderUriString), reminderValues);
			return eventID;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Applies the same date and time rules as addEventReminderInCalendar to update the existing
	 * event with this id, but formats in the default locale and does not add or change a reminder.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long editEvent(ContentResolver cr, String startdate,
			String starttime, String endDate, String endtime,
			ContentValues event, long eventID) {
		try {
			String eventUriString = "content://com.android.calendar/events";
			long start = 0;
			long end = 0;
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm");

				if (startdate != null && startdate.trim().length() > 0) {
					if (starttime != null
							&& starttime.trim().length() > 0) {
						startdate += " " + starttime;
					} else {
						startdate += " " + "8:00";
					}
				}
				Date convertedDate = dateFormat.parse(startdate);
				start = convertedDate.getTime();

				if (endDate != null && endDate.trim().length() > 0) {
					if (endtime != null
							&& endtime.trim().length() > 0) {
						endDate += " " + endtime;
					} else {
						endDate += " " + "23:00";
					}
				} else {
					if (endtime != null
							&& endtime.trim().length() > 0) {
						endDate = startdate.split(" ")[0] + " " + endtime;
					} else {
						endDate = startdate.split(" ")[0] + " " + "23:00";
					}

				}

				convertedDate = dateFormat.parse(endDate);
				end = convertedDate.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}
			event.put("dtstart", start);
			event.put("dtend", end);
			event.put("allDay", 0);
			event.put("eventStatus", 1);
			event.put("guestsCanModify", 0);
			event.put("hasAlarm", 1); // 0 for false, 1 for true
			event.put("eventTimezone", Time.getCurrentTimezone());

			Uri eventsUri = Uri.parse(eventUriString);
			// The target row URI is the events URI with the event id appended.
			Uri eventUri = ContentUris.withAppendedId(eventsUri, eventID);
			cr.update(eventUri, event, null, null);
			return eventID;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Takes two arguments: the URL to download and a file name placed directly under the external
	 * storage root; the progress dialog is shown before the download and hidden afterwards.
	 */
	public class DownloadFileAsync extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ShowProgressBar();
		}

		@Override
		protected File doInBackground(String... aurl) {
			int count;
			File file = null;
			try {

				URL url = new URL(aurl[0]);
				// This connection is opened only to read the content length; the bytes themselves
				// come from a second stream opened by url.openStream.
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory() + "/"
								+ aurl[1]);
				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percentage of the reported length, e.g. 512 of 2048 bytes gives 25.
					publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();

				// The file is assigned only after a full copy, so any exception returns null.
				file = new File(Environment.getExternalStorageDirectory() + "/"
						+ aurl[1]);
			} catch (Exception e) {
			}
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(File result) {
			hideProgressBar();
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Hands the file to any viewer for PDFs; a null result makes building the intent
				// throw, which is caught and printed.
				intent.setDataAndType(Uri.fromFile(result), "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
