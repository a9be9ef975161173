/*
 * Shows one event's details, a comment form and the event's comments in a single ListView. The
 * details and the form live in a header view above the comment rows. onCreate reads the event id,
 * category name, event name and delta from the launching intent and builds the views. It then
 * starts two background tasks that post form-encoded requests to the server. The detail result
 * fills the header and is kept in eventinfo, while comment results are appended to commentList,
 * which the adapter displays. The menu popup opens the calendar screen, copies the event into the
 * device calendar (tracked in shared preferences and a local database), or shares it as plain
 * text.
 */
package com.raltarel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltarel.adapter.EventCommentAdapter;
import com.raltarel.common.ConstantCodes;
import com.raltarel.common.CustomEditText;
import com.raltarel.common.DBHelper;
import com.raltarel.lazyloading.ImageLoader;
import com.raltarel.parser.Comment;
import com.raltarel.parser.DataObject;
import com.raltarel.parser.Event;
import com.raltarel.parser.GsonParser;
import com.raltarel.parser.Person;

import java.util.ArrayList;

public class EvenDetailScreen extends BaseActivity implements OnClickListener {

	private ListView lst_Comment_list;
	/**
	 * The adapter is built on this same list object, so it must be cleared and filled in place and
	 * never replaced, or the adapter would keep showing the old list.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private EventCommentAdapter adapter;
	private TextView txtTitle;
	private String categpryName = "";
	private String event_name = "";
	private String eventId = "";
	private TextView txtEventTitle;
	/**
	 * Inflated detail-and-form layout added as the list's header; it stays GONE until the detail
	 * request returns a record.
	 */
	private View listHeader;
	ImageView imageView;
	private ImageButton imgShowOnMap;
	private ImageButton btnCalender;
	private ImageButton btnBack;
	private PopupWindow popupMessage;
	private TextView txtEventDate;
	private TextView txtEventEndDate;
	/**
	 * Stays null until GetEventDetailTask succeeds; the calendar and share actions check it first.
	 */
	Event eventinfo;
	/**
	 * Offset sent with the comment-list request; it is reset to 0 on resume and after a posted
	 * comment, and nothing here advances it.
	 */
	int index = 0;
	/**
	 * Set when onCreate found no connection, so that onResume can retry both requests once
	 * connectivity returns.
	 */
	Boolean isConnectionOFf = false;
	/**
	 * Intent value passed on to the detail request and stored with the event when it is copied
	 * into the calendar.
	 */
	int mDelta = 0;
	private EditText edt_name;
	private EditText edt_mobile;
	private EditText edt_comment;
	private RatingBar rating;
	TextView lblEventDate;
	TextView lblventEndDate;
	TextView lblAddress;
	TextView lblgenre;
	TextView lbl_lang;
	TextView lbl_invitees;
	TextView lblDescription;
	TextView lblEntry;
	TextView lblcriteria;
	TextView lbl_name;
	TextView lbl_mobile;
	TextView lbl_comment;
	TextView lbl_more;
	TextView lbl_add_rating;
	TextView lbl_rating_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_list_screen);
		ConstantCodes.setImageSize(this);
		lst_Comment_list = (ListView)findViewById(R.id.lst_event_category);
		// The header is added here, before initComponent calls setAdapter; on older Android
		// versions addHeaderView throws if it is called after an adapter is set.
		listHeader = getLayoutInflater().inflate(R.layout.event_detail_screen, null);
		lst_Comment_list.addHeaderView(listHeader);
		
		
		categpryName = getIntent().getStringExtra("categpryName");
		event_name = getIntent().getStringExtra("event_name");
		eventId= getIntent().getStringExtra("eventId");
		mDelta = getIntent().getIntExtra("delta", 0);
		
		if(commentList != null)
			commentList.clear();
		else
			commentList = new ArrayList<Comment>();
		
		initComponent();
		addListner();
		// Both tasks start together and may finish in either order, so comments can arrive while
		// the header is still hidden.
		if(CheckConnectivity())
		{
			isConnectionOFf = false;
			new GetEventDetailTask().execute();
			new GetCommentListTask().execute();
		}
		else
		{
			isConnectionOFf = true;
			showConnectionMessage();
		}
		// Set after the tasks start; the map button's click handler reads context when it fetches
		// the location service.
		context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts the comment offset at 0.
		index = 0;
		context = this;
		ConstantCodes.setImageSize(this);
		// Right after onCreate succeeds the flag is false, so resuming does not fetch twice; the
		// retry runs only if the first attempt was offline.
		if(isConnectionOFf)
		{
			if(CheckConnectivity())
			{
				isConnectionOFf = false;
				new GetEventDetailTask().execute();
				new GetCommentListTask().execute();
			}
		}
	}
	/**
	 * Looks up the fixed labels, applies fonts, wires the adapter and shows a category placeholder
	 * image; it needs no event data, so it runs before any request.
	 */
	private void initComponent()
	{
		
		lblEventDate = (TextView)findViewById(R.id.lblEventDate);
		setTypeface(lblEventDate, "header");
		lblventEndDate = (TextView)findViewById(R.id.lblventEndDate);
		setTypeface(lblventEndDate, "header");
		lblAddress = (TextView)findViewById(R.id.lblAddress);
		setTypeface(lblAddress, "header");
		lblgenre = (TextView)findViewById(R.id.lblgenre);
		setTypeface(lblgenre, "header");
		lbl_lang= (TextView)findViewById(R.id.lbl_lang);
		setTypeface(lbl_lang, "header");
		lbl_invitees = (TextView)findViewById(R.id.lbl_invitees);
		setTypeface(lbl_invitees, "header");
		lblDescription = (TextView)findViewById(R.id.lblDescription);
		setTypeface(lblDescription, "header");
		lblEntry = (TextView)findViewById(R.id.lblEntry);
		setTypeface(lblEntry, "header");
		lbl_more = (TextView)findViewById(R.id.lbl_more);
		setTypeface(lbl_more, "header");
		lblcriteria = (TextView)findViewById(R.id.lblcriteria);
		setTypeface(lblcriteria, "header");
		lbl_add_rating = (TextView)findViewById(R.id.lbl_add_rating);
		setTypeface(lbl_add_rating, "header");
		
		lbl_name = (TextView)findViewById(R.id.lbl_name);
		setTypeface(lbl_name, "detail");
		TextView lbl_rating = (TextView)findViewById(R.id.lbl_rating);
		setTypeface(lbl_rating, "detail");
		lbl_mobile = (TextView)findViewById(R.id.lbl_mobile);
		setTypeface(lbl_mobile, "detail");
		lbl_comment = (TextView)findViewById(R.id.lbl_comment);
		setTypeface(lbl_comment, "detail");
		
		lbl_rating_comment = (TextView)findViewById(R.id.lbl_rating_comment);
		setTypeface(lbl_rating_comment, "header");
		
		txtTitle = (TextView)findViewById(R.id.txtTilte);
		setTypeface(txtTitle, "title");
		TextView txtfooter = (TextView)findViewById(R.id.txtfooter);
		setTypeface(txtfooter, "detail");
		
		txtTitle.setText("Event Detail");
		
		txtEventTitle = (TextView)findViewById(R.id.txtEventTitle);
		setTypeface(txtEventTitle, "header");
		txtEventTitle.setText(event_name);
		
		btnCalender = (ImageButton)findViewById(R.id.btnCalender);
		// The large right padding sets the menu icon in from the button's edge.
		btnCalender.setPadding(convertdpToPixel(5), convertdpToPixel(5), convertdpToPixel(30), convertdpToPixel(5));
		btnCalender.setImageResource(R.drawable.menu_btn);
		btnCalender.setBackgroundColor(Color.TRANSPARENT);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		
		adapter = new EventCommentAdapter(this, commentList);
		lst_Comment_list.setAdapter(adapter);
		// Hidden so that empty labels are not shown while the detail request is pending;
		// GetEventDetailTask makes it visible.
		listHeader.setVisibility(View.GONE);
		
		imageView = (ImageView)listHeader.findViewById(R.id.img_eventImage);
		// Shows the category's default picture until initListHeader loads the event image.
		int resorces = getDefaultImageDetail(categpryName);
		imageView.setImageResource(resorces);
		
		// edtSearchByVenue is not declared in this class; addVenueSearch attaches the venue search
		// behaviour to it.
		edtSearchByVenue = (CustomEditText)findViewById(R.id.edtSearchByVenue);
		addVenueSearch(edtSearchByVenue);
	}
	
	/**
	 * Fills the header from one event. For each field, the label and its value are hidden together
	 * when the value is null or blank, so empty rows take no space.
	 */
	private void initListHeader(final Event event)
	{
		txtEventTitle.setText(event.getName());
		TextView txtEventOrganizer = (TextView)listHeader.findViewById(R.id.txtEventOrganizer);
		txtEventDate = (TextView)listHeader.findViewById(R.id.txtEventDate);
		txtEventEndDate = (TextView)listHeader.findViewById(R.id.txtEventEndDate);
		TextView txtAddress = (TextView)listHeader.findViewById(R.id.txtAddress);
		TextView txtgenre = (TextView)listHeader.findViewById(R.id.txtgenre);
		TextView txtlang = (TextView)listHeader.findViewById(R.id.txtlang);
		TextView txtinvitee = (TextView)listHeader.findViewById(R.id.txtinvitee);
		TextView txtDescription = (TextView)listHeader.findViewById(R.id.txtDescription);
		TextView txtEntry = (TextView)listHeader.findViewById(R.id.txtEntry);
		TextView txtcriteria = (TextView)listHeader.findViewById(R.id.txtcriteria);
		setTypeface(txtcriteria, "header");
		
		// The organizer is prefixed with "By: " and rendered as HTML; a blank organizer hides the
		// line.
		if (event.getOrganization() != null &&
				event.getOrganization().trim().length() > 0)
		{
			txtEventOrganizer.setVisibility(View.VISIBLE);
			txtEventOrganizer.setText(Html.fromHtml("By: " + event.getOrganization()));
		}
		else
		{
			txtEventOrganizer.setVisibility(View.GONE);
		}
		
		String date = "";
		
		// Only the first time slot is used: a from date F with slot 10:00 to 18:00 gives "F (10:00
		// - 18:00)"; without slots the bare from date is shown.
		if(event.getEvent_time() != null && event.getEvent_time().size() > 0)
		{
			date = event.getFrom_date() + " ("+event.getEvent_time().get(0).getEvent_start_time()+" - "+event.getEvent_time().get(0).getEvent_end_time()+")";
		}
		else
		{
			date = event.getFrom_date();
		}
		setTypeface(txtEventDate, "detail");
		if (date != null && date.trim().length() > 0)
		{
			lblEventDate.setVisibility(View.VISIBLE);
			txtEventDate.setVisibility(View.VISIBLE);
			// The label reads "start date" only when an end date exists and differs from the from
			// date, ignoring case; otherwise it reads plain "date".
			if(event.getEnd_date() != null && event.getEnd_date().trim().length() > 0 && !event.getEnd_date().equalsIgnoreCase(event.getFrom_date()))
			{
				lblEventDate.setText(Html.fromHtml(getResources().getString(R.string.start_date)));
			}
			else
			{
				lblEventDate.setText(Html.fromHtml(getResources().getString(R.string.date)));
			}
			txtEventDate.setText(Html.fromHtml(date));
		}
		else
		{
			txtEventDate.setVisibility(View.GONE);
			lblEventDate.setVisibility(View.GONE);
		}
		
		String enddate = "";
		
		if(event.getEvent_time() != null && event.getEvent_time().size() > 0)
		{
			// The end date reuses the first slot's times, so a multi-day event shows the same
			// hours on both lines.
			enddate = event.getEnd_date()+ " ("+event.getEvent_time().get(0).getEvent_start_time()+" - "+event.getEvent_time().get(0).getEvent_end_time()+")";
		}
		else
		{
			enddate = event.getEnd_date();
		}
		setTypeface(txtEventEndDate, "detail");
		
		// The end-date row is shown under the same test as the start-date label, so an end date
		// equal to the from date is hidden as redundant.
		if(event.getEnd_date() != null && event.getEnd_date().trim().length() > 0 && !event.getEnd_date().equalsIgnoreCase(event.getFrom_date()))
		{
			if (enddate != null && enddate.trim().length() > 0)
			{
				lblventEndDate.setVisibility(View.VISIBLE);
				txtEventEndDate.setVisibility(View.VISIBLE);
				lblventEndDate.setText(getResources().getString(R.string.end_date));
				txtEventEndDate.setText(Html.fromHtml(enddate));
			}
			else
			{
				lblventEndDate.setVisibility(View.GONE);
				txtEventEndDate.setVisibility(View.GONE);
			}
		}
		else
		{
			lblventEndDate.setVisibility(View.GONE);
			txtEventEndDate.setVisibility(View.GONE);
		}
		
		setTypeface(txtAddress, "detail");
		if (event.getVenue() != null && event.getVenue().trim().length() > 0)
		{
			lblAddress.setVisibility(View.VISIBLE);
			txtAddress.setText(Html.fromHtml(event.getVenue()));
		}
		else
		{
			lblAddress.setVisibility(View.GONE);
			txtAddress.setVisibility(View.GONE);
		}
		
		setTypeface(txtgenre, "detail");
		// Genre needs both category and subcategory, shown as "category | subcategory"; if either
		// is blank the row is hidden.
		if (event.getCategory() != null && event.getCategory().trim().length() > 0 &&
    			event.getSubcategory() != null && event.getSubcategory().trim().length() > 0)
		{
			lblgenre.setVisibility(View.VISIBLE);
			txtgenre.setText(Html.fromHtml(event.getCategory() + " | " + event.getSubcategory()));
		}
		else {
			lblgenre.setVisibility(View.GONE);
			txtgenre.setVisibility(View.GONE);
		}
		
		setTypeface(txtlang, "detail");
		if(event.getLanguage() != null && event.getLanguage().trim().length() > 0)
		{
			// Adds a space after each comma, so "Hindi,English" becomes "Hindi, English".
			String strEventLanguage = event.getLanguage().replaceAll(",", ", ");
			lbl_lang.setVisibility(View.VISIBLE);
			txtlang.setText(Html.fromHtml(strEventLanguage));
		}
		else 
		{
			lbl_lang.setVisibility(View.GONE);
			txtlang.setVisibility(View.GONE);
		}
		
		String byWhom = "";
		// Each person contributes name followed directly by getBy() with no separator added here;
		// the joined string is trimmed before the test and before display.
		if (event.getBy_whom() != null && event.getBy_whom().size() > 0 )
		{
			for (Person person : event.getBy_whom()) 
			{
				byWhom = byWhom + person.getPerson_name() + person.getBy();
			}
		}
		
		setTypeface(txtinvitee, "detail");
		if (byWhom.trim() != null && byWhom.trim().length() > 0)
		{
			lbl_invitees.setVisibility(View.VISIBLE);
			txtinvitee.setText(Html.fromHtml(byWhom.trim()));
		}
		else
		{
			lbl_invitees.setVisibility(View.GONE);
			txtinvitee.setVisibility(View.GONE);
		}
		setTypeface(txtDescription, "detail");
		// getDescription() and, below, getEvent_entry() are trimmed directly, so a null value
		// throws NullPointerException here.
		if (event.getDescription().trim() != null && event.getDescription().trim().length() > 0)
		{
			lblDescription.setVisibility(View.VISIBLE);
			txtDescription.setVisibility(View.VISIBLE);
			txtDescription.setText(Html.fromHtml(event.getDescription()));
		}
		else
		{
			lblDescription.setVisibility(View.GONE);
			txtDescription.setVisibility(View.GONE);
		}
		String entry = "";
		// An entry value equal to "free" in any case is shown as given; anything else shows Indian
		// and foreign fees on two lines, split by a br tag that Html.fromHtml renders as a line
		// break.
		if (event.getEvent_entry().trim().equalsIgnoreCase("free"))
		{
			entry = event.getEvent_entry().trim();
		}
		else
		{
			entry = "Indian Citizen: Rs." + event.getFee_india() + "<br/>Foreign Citizen: Rs." + event.getFee_foreign();
		}
		setTypeface(txtEntry, "detail");
		// In the fee case the string always has text, so the entry row is hidden only when the
		// entry value is blank.
		if (entry.trim() != null && entry.trim().length() > 0) {
			lblEntry.setVisibility(View.VISIBLE);
			txtEntry.setVisibility(View.VISIBLE);
			txtEntry.setText(Html.fromHtml(entry));
		}
		else 
		{
			lblEntry.setVisibility(View.GONE);
			txtEntry.setVisibility(View.GONE);
		}
		setTypeface(txtcriteria, "detail");
		if (event.getEntry_criteria() != null && event.getEntry_criteria().trim().length() > 0)
		{
			lblcriteria.setVisibility(View.VISIBLE);
			txtcriteria.setVisibility(View.VISIBLE);
			txtcriteria.setText(Html.fromHtml(event.getEntry_criteria()));
		}
		else
		{
			lblcriteria.setVisibility(View.GONE);
			txtcriteria.setVisibility(View.GONE);
		}
		
		TextView txtMoreDetail = (TextView)listHeader.findViewById(R.id.txtMoreDetail);
		setTypeface(txtMoreDetail, "detail");
		
		if (event.getUrl() != null &&
				event.getUrl().trim().length() > 0)
		{
			
			txtMoreDetail.setVisibility(View.VISIBLE);
			lbl_more.setVisibility(View.VISIBLE);
			// The anchor only styles the text; the click listener below is what opens the URL,
			// through an ACTION_VIEW intent.
			String mMoreLink = "<a href=\""+ event.getUrl() +"\">"+ " Click Here " +"</a>";
			txtMoreDetail.setText(Html.fromHtml(mMoreLink));
			
			txtMoreDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));					
				}
			});
		}
		else
		{
			txtMoreDetail.setVisibility(View.GONE);
			lbl_more.setVisibility(View.GONE);
		}
		imgShowOnMap = (ImageButton) listHeader.findViewById(R.id.btnMap);
		// Checks run in order: connectivity, then whether the network or GPS provider is enabled
		// (a settings alert if neither is), then coordinates. Either latitude or longitude being
		// non-blank is enough to open MapActivity with both values and the venue.
		imgShowOnMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if(!CheckConnectivity())
				{
					showConnectionMessage();
				}
				else if (!mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						&& !mLocationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					showSettingsAlert(EvenDetailScreen.this);
				} 
				else 
				{
					if (event.getLat().trim().length() > 0
							|| event.getLng().trim().length() > 0) 
					{
						Intent intent = new Intent(
								EvenDetailScreen.this,
								MapActivity.class);
						intent.putExtra("latitude",
								event.getLat());
						intent.putExtra("longitude",
								event.getLng());
						intent.putExtra("Address",
								event.getVenue());
						startActivity(intent);
					}
					else
					{
						showMessage("", "Destination not Found");
					}
				}
			}
		});
		edt_name = (EditText)listHeader.findViewById(R.id.edt_name);
		setTypeface(edt_name, "detail");
		edt_mobile = (EditText)listHeader.findViewById(R.id.edt_mobile);
		setTypeface(edt_mobile, "detail");
		edt_comment = (EditText)listHeader.findViewById(R.id.edt_comment);
		setTypeface(edt_comment, "detail");
		edt_comment.setVerticalScrollBarEnabled(true);
		
		rating = (RatingBar)listHeader.findViewById(R.id.rating);
		// Step size 1 restricts the bar to whole stars.
		rating.setStepSize(1f);
		
		ImageView btnSubmit = (ImageView)listHeader.findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in order (name, mobile, comment, rating), and only the first
				// failure is reported; a rating of 0 counts as none given.
				if(edt_name.getText().toString().trim().length() <= 0)
				{
					showMessage("Message", "Please enter name.");
				}
				else if(edt_mobile.getText().toString().trim().length() <= 0)
				{
					showMessage("Message", "Please enter mobile number.");
				}
				else if(edt_comment.getText().toString().trim().length() <= 0)
				{
					showMessage("Message", "Please enter comment.");
				}
				else if(rating.getRating() == 0.0)
				{
					showMessage("Message", "Please give rating.");
				}
				else
				{
					if(CheckConnectivity())
					{
						TelephonyManager mTelephonyMgr;
						mTelephonyMgr = (TelephonyManager) 
				        getSystemService(Context.TELEPHONY_SERVICE); 
						// The device id from TelephonyManager is sent with every posted comment.
						String device_id = mTelephonyMgr.getDeviceId(); 
						
						// Name, mobile and comment are Uri.encode'd so that an & or = typed by the
						// user cannot split the form body; eventId and device_id are appended as
						// they are, and the rating's float form gives values such as "4.0".
						String param = "token=" + getResources().getString(R.string.md5String)
								+ "&event_id=" + eventId
								+ "&name=" + Uri.encode(edt_name.getText().toString())
								+ "&mobile=" + Uri.encode(edt_mobile.getText().toString())
								+ "&comment=" + Uri.encode(edt_comment.getText().toString())
								+ "&rating=" + rating.getRating()
								+ "&device_id=" + device_id;
						new PostCommentTask().execute(param);
					}
					else
					{
						showConnectionMessage();
					}
				}
			}
		});
		ImageLoader lazyLoading = new ImageLoader(this);
		int resorces = getDefaultImageDetail(categpryName);
			
		// The detail image is loaded lazily at the detail size, with the category default as its
		// placeholder; when images or the detail URL is missing or blank, the default picture
		// stays.
		if (event.getImages() != null)
		{
				
			if (event.getImages().getDetail_img() !=null &&
					event.getImages().getDetail_img().trim().length() > 0)
			{
				if (event.getImages().getDetail_img().trim().length() > 0)
				{
					lazyLoading.DisplayImage(event.getImages().getDetail_img().trim(),
							imageView,
							ConstantCodes.DETAIL_IMAGE_HIEGHT,
							ConstantCodes.DETAIL_IMAGE_WIDTH, resorces);
				}
				else
				{
					lazyLoading.DisplayImage(event.getImages().getList_img().trim(),
							imageView,
							ConstantCodes.DETAIL_IMAGE_HIEGHT,
							ConstantCodes.DETAIL_IMAGE_WIDTH, resorces);
				}
			}
			else
			{
				imageView.setImageResource(resorces);
			}
		}
		else
		{
			imageView.setImageResource(resorces);
		}

	}
	/**
	 * Only the back and menu buttons use the activity's onClick; every other listener here is an
	 * anonymous class.
	 */
	private void addListner() {
		btnCalender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Back goes to the home screen; the menu button opens the popup anchored to itself.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			gotoHomeActivity();
			break;
		case R.id.btnCalender:
			displayPopUp(btnCalender);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Copies the loaded event into the device calendar, keyed by eventId in shared preferences.
	 * With no stored id, or a stored -1, a new entry is created and a non-zero result is saved
	 * under eventId. With a stored id, that entry is edited instead. Either way the event is
	 * written to the local database with the calendar id and mDelta. Does nothing until the detail
	 * has loaded.
	 */
	private void addInCalender() 
	{
		if(eventinfo != null)
		{
			ShowProgressBar();
			DBHelper dbHelper = new DBHelper(this);
			try
			{
				ContentValues event = new ContentValues();
				
				// Every entry is written to calendar id "1".
				event.put( "calendar_id" , "1");
				event.put( "title" , eventinfo.getName() );
				event.put( "description" , eventinfo.getDescription());
				event.put( "eventLocation" , eventinfo.getVenue());
				event.put( "organizer" , eventinfo.getOrganization());
				
				try
				{
					// The preferences map each event id to its calendar entry id.
					SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        			if(pref.contains(eventId))
        			{
        				long id = pref.getLong(eventId, -1);
        				// A stored -1 is treated like a missing key, so a fresh entry is created.
        				if (id == -1)
        				{
        					// Without time slots the entry runs from 8:00 to 23:00; with slots,
        					// only the first slot's times are used.
        					String stime="8:00"; 
        					String etime="23:00";
        					if(eventinfo.getEvent_time() != null && eventinfo.getEvent_time().size() > 0)
        					{
        						stime = eventinfo.getEvent_time().get(0).getEvent_start_time();
        						etime = eventinfo.getEvent_time().get(0).getEvent_end_time();
        					}
        					long value = addEventReminderInCalendar(getContentResolver(), eventinfo.getFrom_date(), stime, eventinfo.getEnd_date(), etime, event);
        					// A zero id means the insert produced no entry, so neither the
        					// preference nor the database row is written and the next attempt
        					// creates again.
        					if (value != 0) {
        						SharedPreferences.Editor editor = (getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE)).edit();
        						editor.putLong(eventId, value);
        						editor.commit();
        						dbHelper.insetEventDetail(eventinfo, value, mDelta);
        					}
        				}
        				else
        				{
        					String stime="8:00"; 
        					String etime="23:00";
        					if(eventinfo.getEvent_time() != null && eventinfo.getEvent_time().size() > 0)
        					{
        						stime = eventinfo.getEvent_time().get(0).getEvent_start_time();
        						etime = eventinfo.getEvent_time().get(0).getEvent_end_time();
        					}
        					// The edit path writes the database row with whatever editEvent
        					// returns, without the zero check used when creating.
        					long value =editEvent(getContentResolver(), eventinfo.getFrom_date(), stime, eventinfo.getEnd_date(), etime, event, id);
        					dbHelper.insetEventDetail(eventinfo, value, mDelta);
        				}
        			}
        			else
        			{
        				String stime="8:00"; 
    					String etime="23:00";
    					if(eventinfo.getEvent_time() != null && eventinfo.getEvent_time().size() > 0)
    					{
    						stime = eventinfo.getEvent_time().get(0).getEvent_start_time();
    						etime = eventinfo.getEvent_time().get(0).getEvent_end_time();
    					}
        				long value = addEventReminderInCalendar(getContentResolver(), eventinfo.getFrom_date(), stime, eventinfo.getEnd_date(), etime, event);
        				if (value != 0) {
    						SharedPreferences.Editor editor = (getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE)).edit();
    						editor.putLong(eventId, value);
    						editor.commit();
        					dbHelper.insetEventDetail(eventinfo, value, mDelta);
    					}
        			}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Reached even after an exception, because both catch blocks only print the trace.
			hideProgressBar();
		}
	}
	
	/**
	 * A new PopupWindow is built on each call; outside touches dismiss it only because a
	 * background drawable is set.
	 */
	public void displayPopUp(View v)
	{
		popupMessage = new PopupWindow(this);
		popupMessage.setFocusable(true);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop_view, null, false);
		
		popupMessage.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupMessage.setContentView(layout);
		popupMessage.setTouchable(true);
		popupMessage.setBackgroundDrawable(new BitmapDrawable());
		
		popupMessage.setOutsideTouchable(true);
		
		TextView txtCalender = (TextView)layout.findViewById(R.id.txtCalender);
		setTypeface(txtCalender, "title");
		txtCalender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoCalenderActivity();
				popupMessage.dismiss();
			}
		});
		TextView txtFavrite = (TextView)layout.findViewById(R.id.txtFavourite);
		setTypeface(txtFavrite, "title");
		txtFavrite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				addInCalender();
				popupMessage.dismiss();
			}
		});
		TextView txtShare = (TextView)layout.findViewById(R.id.txtShare);
		setTypeface(txtShare, "title");
		txtShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the detail loads there is nothing to share, so the popup just closes.
				if (eventinfo == null) {
					popupMessage.dismiss();
					return;
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
		    	sharingIntent.setType("text/plain"); 
		    	// The date line is copied from the header's text view, so it carries the same
		    	// first-slot times shown on screen.
		    	String shareBody = "Event Name : " + eventinfo.getName() 
		    			+ "\nOrganizer : " + eventinfo.getOrganization() 
		    			+ "\nVenue : " + eventinfo.getVenue() 
		    			+ "\n" + txtEventDate.getText().toString();

		    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)); 
		    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); 
		    	startActivity(Intent.createChooser(sharingIntent, "Share via")); 
		    	popupMessage.dismiss();
			}
		});
		
		// Drops the popup below the anchor, shifted 100dp to the left.
		popupMessage.showAsDropDown(v, convertdpToPixel(-100), 0);
	}
	
	/**
	 * Fetches up to 10 comments starting at index and appends them to commentList, so anything
	 * that reloads must clear the list first, as PostCommentTask does.
	 */
	private class GetCommentListTask extends AsyncTask<String, Void, DataObject>
	{

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) 
		{
			int totalRecord = 10;
			DataObject mObject = new DataObject();
			GsonParser mParser = new GsonParser();
						
			String param = "token=" + getResources().getString(R.string.md5String)
					+ "&event_id=" + eventId
					+ "&index=" + index
					+ "&totalrecord=" + totalRecord;
			
			// The server base URL from resources is joined with "commentlist.json"; the parsed
			// DataObject or null is returned to onPostExecute.
			mObject = (DataObject) mParser.PostRequest(getResources().getString(R.string.SERVER)+"commentlist.json",
					param.trim(), mObject, "commentlist", DEFAULT_TIMEOUT);
			
			return mObject;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(DataObject result) 
		{
			// This task never shows the progress bar itself; the call hides the bar left by
			// PostCommentTask, which chains into this task, or by GetEventDetailTask.
			hideProgressBar();
			if (result != null)
			{
				if(result.get_resultflag().trim().length() > 0)
				{
					if(result.get_resultflag().equalsIgnoreCase("1"))
					{
						// Results are added before the heading is updated; the heading is shown
						// only when the list is non-empty after the append, and hidden on any
						// failure or null result.
						commentList.addAll(result.getCommentlist());
						adapter.notifyDataSetChanged();
						if(commentList != null && commentList.size() > 0)
						{
							listHeader.findViewById(R.id.lbl_rating_comment).setVisibility(View.VISIBLE);
						}
						else
							listHeader.findViewById(R.id.lbl_rating_comment).setVisibility(View.GONE);
					}
					else
					{
						listHeader.findViewById(R.id.lbl_rating_comment).setVisibility(View.GONE);
					}
				}
				else
				{
					listHeader.findViewById(R.id.lbl_rating_comment).setVisibility(View.GONE);
				}
			} 
			else
			{
				listHeader.findViewById(R.id.lbl_rating_comment).setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Sends the prepared form body to "postcomment.json"; the server's message is always shown,
	 * whatever the result flag.
	 */
	private class PostCommentTask extends AsyncTask<String, Void, DataObject>
	{
		String param;
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) 
		{
			param = params[0];
			DataObject mObject = new DataObject();
			GsonParser mParser = new GsonParser();
			
			mObject = (DataObject) mParser.PostRequest(getResources().getString(R.string.SERVER)+"postcomment.json",
					param.trim(), mObject, "postcomment", DEFAULT_TIMEOUT);
			
			return mObject;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(DataObject result) 
		{
			if (result != null) {
				showMessage("Message", result.getMessage());
				if (result.get_resultflag().trim().length() > 0) {
					// On success the form is reset, the rating set to 5, and comments reloaded
					// from offset 0; the progress bar stays up until that reload finishes and
					// hides it.
					if (result.get_resultflag().equalsIgnoreCase("1")) {
						edt_name.setText("");
						edt_mobile.setText("");
						edt_comment.setText("");
						rating.setRating(5.0f);
						commentList.clear();
						adapter.notifyDataSetChanged();
						index = 0;
						new GetCommentListTask().execute();
					}
					else {
						hideProgressBar();
					}
				}
				else {
					hideProgressBar();
				}
			} else {
				hideProgressBar();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Requests the event by id and delta. A success flag of "1" with at least one record shows and
	 * fills the header; a success with no records leaves it hidden.
	 */
	private class GetEventDetailTask extends AsyncTask<String, Void, DataObject>
	{

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// The bar shown here is not hidden in this task's onPostExecute; GetCommentListTask's
			// onPostExecute hides it.
			ShowProgressBar();
			super.onPreExecute();
		}

		@Override
		protected DataObject doInBackground(String... params) 
		{
			DataObject mObject = new DataObject();
			GsonParser mParser = new GsonParser();
						
			String param = "token=" + getResources().getString(R.string.md5String)
					+ "&id=" + eventId
					+"&delta=" + mDelta;
			
			mObject = (DataObject) mParser.PostRequest(getResources().getString(R.string.SERVER)+"eventdetailV1.json",
					param.trim(), mObject, "eventdetail", DEFAULT_TIMEOUT);
			
			return mObject;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(DataObject result) 
		{
			if (result != null
					&& result.get_resultflag().trim().length() > 0
					&& result.get_resultflag().equalsIgnoreCase("1")) 
			{
				if (result.getEvent_detail() != null && result.getEvent_detail().size() > 0) 
				{
					listHeader.setVisibility(View.VISIBLE);
					// Only the first record is used. It is kept in eventinfo because adding to the
					// calendar and sharing read it later; both do nothing before this runs.
					eventinfo = result.getEvent_detail().get(0);
					initListHeader(result.getEvent_detail().get(0));
				}
			}
			else if (result != null && result.getMessage().trim().length() > 0){
				showMessageNFinishActivity(result.getMessage());
			}
			super.onPostExecute(result);
		}
	}
}
