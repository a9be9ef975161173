package com.raltarel.parser;

/**
 * Image URLs of an event: list_img for its row, detail_img for its detail screen.
 */
public class Images {

	private String list_img = "";
	private String detail_img = "";

	public String getList_img() {
		return list_img;
	}

	public String getDetail_img() {
		return detail_img;
	}
}
