/*
 * Plain holder for one video, with string fields defaulting to "". title, thumb, length and url
 * have getters, while id, adddate and timestamp are only set.
 */
package com.ellavel.smsb.entity;

/**
 * 视频
 */
public class SeeCont {
	private String id = "";
	private String title = "";
	private String thumb = "";
	private String length = "";
	private String url = "";
	private String adddate = "";
	private String timestamp = "";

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

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
