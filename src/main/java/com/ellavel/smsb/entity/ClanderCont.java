/*
 * Plain holder for one calendar entry, all strings defaulting to "". CalendarAdapter trims and
 * parses month and day as integers to place the entry in its grid, ignoring year. It shows title_s
 * in the cell and passes id, title, adddate and quote to the article screen on click.
 */
package com.ellavel.smsb.entity;

/**
 * 日历条目
 */
public class ClanderCont {
	private String id = "";
	private String title = "";
	private String title_s = "";
	private String quote = "";
	private String year = "";
	private String month = "";
	private String day = "";
	private String adddate = "";
	private String timestamp = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_s() {
		return title_s;
	}

	public void setTitle_s(String title_s) {
		this.title_s = title_s;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
