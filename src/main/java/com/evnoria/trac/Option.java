package com.evnoria.trac;

/**
 * One row of the options table: an item of a pick list, filed under menu / submenu1 / submenu2.
 * A favourite of "1" lists the item first.
 */
public class Option {
	private long id;
	private String rawId;
	private String menu;
	private String submenu1;
	private String submenu2;
	private String text;
	private String subtitle;
	private String returnValue;
	private String position;
	private String favourite;

	public void setId(long id) {
		this.id = id;
	}

	public void setRawID(String rawId) {
		this.rawId = rawId;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public void setSubmenu1(String submenu1) {
		this.submenu1 = submenu1;
	}

	public void setSubmenu2(String submenu2) {
		this.submenu2 = submenu2;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFavourite() {
		return favourite;
	}

	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}
}
