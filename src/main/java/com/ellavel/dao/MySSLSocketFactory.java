/*
 * Thin bridge for list requests: the params are form-encoded by Util.formBody and sent as a POST
 * body through Util.httpRequest.
 */
package com.ellavel.dao;

import com.ellavel.libary.util.Util;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class MySSLSocketFactory {

	/**
	 * 以表单POST参数到url，返回响应内容；连接失败或响应码不是200时抛出IOException
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws IOException {
		return Util.httpRequest(url, Util.formBody(params));
	}
}
