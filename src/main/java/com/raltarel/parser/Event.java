/*
 * A plain data holder whose field names must match the JSON keys exactly, because Gson maps them
 * by name, so renaming a field silently drops its value. All strings and both lists start
 * non-null. images has no default and stays null when the JSON lacks it. Only some fields have
 * setters; the rest are set by Gson alone.
 */
package com.raltarel.parser;

import java.util.ArrayList;

/**
 * One event of eventlistV1.json or eventdetailV1.json, filled by Gson by field name. Dates are
 * "dd-MM-yyyy". The strings start empty, since the screens trim them unguarded.
 */
public class Event {

	/**
	 * Sent as the "eventId" extra when an event is opened from the calendar.
	 */
	private String id = "";
	private String name = "";
	private String language = "";
	private String description = "";
	private String organization = "";
	private String category = "";
	private String subcategory = "";
	private String contact_no = "";
	private String event_entry = "";
	private String fee_india = "";
	private String fee_foreign = "";
	private String entry_criteria = "";
	private String venue = "";
	/**
	 * Starts empty, so callers can loop over it when the key is absent.
	 */
	private ArrayList<Person> by_whom = new ArrayList<Person>();
	/**
	 * The coordinates stay as text; MapActivity.toDegrees reads a blank one as 0.
	 */
	private String lat = "";
	private String lng = "";
	/**
	 * CalendarView builds its day keys in this same form, e.g. "16-01-2027".
	 */
	private String from_date = "";
	private String end_date = "";
	/**
	 * Passed unchanged as the "delta" extra when the detail screen is opened.
	 */
	private int delta = 0;
	private ArrayList<EventTime> event_time = new ArrayList<EventTime>();
	/**
	 * No initializer: this is null unless the JSON has an images object, so check it before
	 * calling getList_img or getDetail_img.
	 */
	private Images images;
	private String url = "";

	//Get and Set
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLanguage() {
		return language;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOrganization() {
		return organization;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getSubcategory() {
		return subcategory;
	}
	public String getContact_no() {
		return contact_no;
	}
	public String getEvent_entry() {
		return event_entry;
	}
	public String getFee_india() {
		return fee_india;
	}
	public String getFee_foreign() {
		return fee_foreign;
	}
	public String getEntry_criteria() {
		return entry_criteria;
	}
	public String getVenue() {
		return venue;
	}
	public void setVenue(String venue) {
		this.venue = venue;
	}
	public ArrayList<Person> getBy_whom() {
		return by_whom;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
	public String getFrom_date() {
		return from_date;
	}
	public void setFrom_date(String from_date) {
		this.from_date = from_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public int getDelta() {
		return delta;
	}
	public void setDelta(int delta) {
		this.delta = delta;
	}
	public ArrayList<EventTime> getEvent_time() {
		return event_time;
	}
	public Images getImages() {
		return images;
	}
	public String getUrl() {
		return url;
	}
}
