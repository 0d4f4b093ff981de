/*
 * Plain holder for one question and its answer. Every field starts as "", so a getter returns null
 * only if a setter was given null. timestamp has a setter but no getter.
 */
package com.ellavel.smsb.entity;

/**
 * 问答
 */
public class AskCont {
	private String id = "";
	private String title = "";
	private String ask = "";
	private String answer = "";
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

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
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
