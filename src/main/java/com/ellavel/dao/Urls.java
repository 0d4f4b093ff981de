/*
 * Single endpoint constant for the article-list request.
 */
package com.ellavel.dao;

public class Urls {
	/** 文章列表接口 */
	public static final String list_url = "http://cms.example/api_v2.php";
}
