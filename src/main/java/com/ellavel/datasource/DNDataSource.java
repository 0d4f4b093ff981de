/*
 * Three sources of list pages: the network request returns raw json for JsonParser, the cache
 * lookup returns json stored through DBHelper, and favourites are paged in memory straight into a
 * Data. Callers count pages from 0 in all three.
 */
package com.ellavel.datasource;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DNDataSource {

	/**
	 * 从网络取列表第page页(从0起)的json。type是栏目sa；接口没有二级栏目和首次刷新的参数，part_type和first不发送
	 */
	public static String list_FromNET(String url, String type, int page, int size, String part_type,
			boolean first) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "list"));
		params.add(new BasicNameValuePair("sa", type));
		// The server counts pages from 1, so page 0 is sent as "1"; offset carries the page size.
		params.add(new BasicNameValuePair("page", String.valueOf(page + 1)));
		params.add(new BasicNameValuePair("offset", String.valueOf(size)));
		return MySSLSocketFactory.getinfo(url, params);
	}

	/**
	 * 本地缓存的第page页json，没有时返回null
	 */
	public static String list_FromDB(String type, int page, int size, String part_type) {
		// The key is type and page joined, e.g. type "news" and page 2 give "news2", so the writer
		// must insert under the same form; size and part_type are not used.
		return DBHelper.getDBHelper().getJson(type + page);
	}

	/**
	 * 收藏(应用的收藏表)中栏目type的第page页，type为空时取全部收藏
	 */
	public static Data list_Fav(String type, int page, int size) {
		List<DataEntity> favs = MyDataBaseHelper.getInstance().getFavList();
		List<DataEntity> inType = new ArrayList<DataEntity>();
		for (DataEntity e : favs) {
			if ("".equals(type) || type.equals(e.sa)) {
				inType.add(e);
			}
		}
		Data data = new Data();
		// Pages slice the filtered list: page 1 with size 10 takes indices 10 to 19, stopping
		// early at the list end, so a page past the end yields an empty list.
		for (int i = page * size; i < inType.size() && i < (page + 1) * size; i++) {
			Listitem li = new Listitem();
			// Only id and title are copied; the other Listitem fields stay null.
			li.nid = inType.get(i).id;
			li.title = inType.get(i).title;
			data.list.add(li);
		}
		return data;
	}
}
