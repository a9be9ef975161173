/*
 * Holds a person's name and an optional attribution, with getters that turn null or blank values
 * into empty strings for display.
 */
package com.raltarel.parser;

public class Person {

	private String By = "";
	private String person_name = "";

	/**
	 * A nonblank value such as admin comes back as " (admin)\n", ready to append after other text.
	 */
	public String getBy() {
		return By != null && By.trim().length() > 0 ? " (" + By
				+ ")\n" : "";
	}

	public void setBy(String by) {
		By = by;
	}

	public String getPerson_name() {
		return person_name != null && person_name.trim().length() > 0 ? person_name
				: "";
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}
}
