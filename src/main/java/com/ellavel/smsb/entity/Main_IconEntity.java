/*
 * Serializable holder for one home-screen icon row, with string fields named after the table
 * columns and empty-string defaults except defaultShow and extra1.
 */
package com.ellavel.smsb.entity;

import java.io.Serializable;

public class Main_IconEntity implements Serializable {
	private static final long serialVersionUID = -954546222289969580L;
	public String id = "";
	public String title = "";
	public String icon_path = "";
	public String sa = "";
	public String isfixed = "";
//	表示是否 首页显示  1收藏首页  0删除home 2不显示全部
	public String defaultShow = "0";
//	首页显示排列的顺序
	public String extra1 = "0";
	public String extra2 = "";
	public String extra3 = "";
	public Main_IconEntity(){
	}
	public Main_IconEntity(String t){
		title = t;
	}
}
