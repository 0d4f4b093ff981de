/*
 * A plain enum of three values, with no data or behaviour attached.
 */
package com.ellavel.smsb.constants;

/**
 * 首页栏目状态：显示、隐藏、删除
 */
public enum Main_Column_State {
	SHOW, HIDE, DELETE
}
