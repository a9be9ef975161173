/*
 * Read-only holder of a commenter's name, text and float rating, starting as empty strings and 0.
 */
package com.raltarel.parser;

/**
 * One row of commentlist.json.
 */
public class Comment {

	private String name = "";
	private String comment = "";
	private float rating = 0;

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public float getRating() {
		return rating;
	}
}
