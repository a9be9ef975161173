package com.raltarel.parser;

import java.io.Serializable;

/**
 * An id and a name: a city of cities.json, or a sub-category of eventsubcategoryV1.json.
 */
public class Cities implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = "";
	private String name = "";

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
}
