/*
 * Turns a list response into a Data of Listitem, checking the server's code field before any item
 * is read.
 */
package com.ellavel.datasource;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * 解析文章列表 {"code":"1","list":{"list":[{"id":..,"title":..},..]}}；code不是1时以服务器的msg抛出JSONException
	 */
	public static Data ParserArticleList(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		if (!"1".equals(jo.getString("code"))) {
			throw new JSONException(jo.getString("msg"));
		}
		// getJSONObject, getJSONArray and getString throw JSONException when a key is missing, so
		// one malformed item aborts the whole page rather than being skipped.
		JSONArray arr = jo.getJSONObject("list").getJSONArray("list");
		Data data = new Data();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Listitem li = new Listitem();
			li.nid = o.getString("id");
			li.title = o.getString("title");
			data.list.add(li);
		}
		return data;
	}
}
