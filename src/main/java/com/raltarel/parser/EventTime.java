package com.raltarel.parser;

/**
 * One time slot of an event, "HH:mm" to "HH:mm".
 */
public class EventTime {

	private String event_start_time = "";
	private String event_end_time = "";

	public String getEvent_start_time() {
		return event_start_time;
	}

	public String getEvent_end_time() {
		return event_end_time;
	}
}
