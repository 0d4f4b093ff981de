/*
 * Holds one static path, null until ThisApplication.onCreate sets it.
 */
package com.ellavel.smsb.constants;

public class Constants {
	/** 电子报下载目录，ThisApplication启动时按Util.path设定 */
	public static String baoPath;
}
