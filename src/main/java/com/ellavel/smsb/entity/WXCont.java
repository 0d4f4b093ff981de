/*
 * One day's date text and its articles. list starts empty, so WXAdapter can iterate it unless
 * setList was given null.
 */
package com.ellavel.smsb.entity;

import java.util.ArrayList;

/**
 * 微信精选的一天：日期及当天的文章
 */
public class WXCont {
	private String showdate = "";
	private ArrayList<Item> list = new ArrayList<Item>();

	public String getShowdate() {
		return showdate;
	}

	public void setShowdate(String showdate) {
		this.showdate = showdate;
	}

	public ArrayList<Item> getList() {
		return list;
	}

	public void setList(ArrayList<Item> list) {
		this.list = list;
	}
}
