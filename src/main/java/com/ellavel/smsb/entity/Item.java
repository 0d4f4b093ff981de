/*
 * Plain holder for one article of a day, strings defaulting to "". WXAdapter picks the large
 * layout when istop is "1" and loads thumb only when it is non-empty. To open the article, it
 * copies id, title, quote, thumb, adddate and timestamp into a DataEntity.
 */
package com.ellavel.smsb.entity;

/**
 * 微信精选中的一篇文章
 */
public class Item {
	private String id = "";
	private String title = "";
	private String thumb = "";
	private String quote = "";
	private String istop = "";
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
