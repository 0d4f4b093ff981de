/*
 * Plain holder for one audio clip, with string fields defaulting to "" and a play flag. Only
 * title, length and url can be read back here; the other fields are only ever set.
 */
package com.ellavel.smsb.entity;

/**
 * 音频
 */
public class HearCont {
	private String id = "";
	private String title = "";
	private String length = "";
	private String url = "";
	private String adddate = "";
	private String timestamp = "";
	/** 是否正在播放 */
	private boolean play;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setPlay(boolean play) {
		this.play = play;
	}
}
