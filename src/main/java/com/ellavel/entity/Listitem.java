/*
 * One list row; nid and title are filled by JsonParser and DNDataSource.list_Fav.
 */
package com.ellavel.entity;

/**
 * 文章列表单项
 */
public class Listitem extends AdType {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String title;
}
