/*
 * Holds one decoded server response: a result flag, a message, a total count and lists of Cities,
 * Event and Comment records. GsonParser fills it by passing this class to Gson, which maps JSON
 * keys onto these fields by their exact names. A key such as "_resultflag" or "event_list" must
 * therefore match a field name here.
 */
package com.raltarel.parser;

import java.io.Serializable;
import java.util.ArrayList;

public class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _resultflag = "";
	private String message = "";
	private int _totalcount = 0;
	/**
	 * Every list starts empty, so a reply that omits a key leaves an empty list rather than null.
	 * The getters return the live list itself, so a caller that adds to it changes this object.
	 */
	private ArrayList<Cities> cities = new ArrayList<Cities>();
	private ArrayList<Cities> subcat_listing = new ArrayList<Cities>();
	private ArrayList<Event> event_list = new ArrayList<Event>();
	private ArrayList<Event> event_detail = new ArrayList<Event>();
	private ArrayList<Comment> commentlist = new ArrayList<Comment>();
	
	//Get and Set
	public String get_resultflag() {
		return _resultflag;
	}
	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int get_totalcount() {
		return _totalcount;
	}
	public void set_totalcount(int _totalcount) {
		this._totalcount = _totalcount;
	}
	public ArrayList<Cities> getCities() {
		return cities;
	}
	public void setCities(ArrayList<Cities> cities) {
		this.cities = cities;
	}
	public ArrayList<Cities> getSubcat_listing() {
		return subcat_listing;
	}
	public void setSubcat_listing(ArrayList<Cities> subcat_listing) {
		this.subcat_listing = subcat_listing;
	}
	
	public ArrayList<Event> getEvent_list() {
		return event_list;
	}
	public void setEvent_list(ArrayList<Event> event_list) {
		this.event_list = event_list;
	}
	public ArrayList<Event> getEvent_detail() {
		return event_detail;
	}
	public void setEvent_detail(ArrayList<Event> event_detail) {
		this.event_detail = event_detail;
	}
	
	public ArrayList<Comment> getCommentlist() {
		return commentlist;
	}
	public void setCommentlist(ArrayList<Comment> commentlist) {
		this.commentlist = commentlist;
	}
	
	
}
