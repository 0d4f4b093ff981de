/*
 * Shared integer status codes for data loads (start, update, network failure, data error, no data,
 * idle no data) plus a string key; ArticleActivity treats DATA_UPDATE as a successful response.
 */
package com.ellavel.libary.constant;

import java.io.Serializable;

public class Constant implements Serializable {

    private static final long serialVersionUID = -3146359671873672756L;

    //初始化开始
    public static final int DATA_START = 0;
    //更新
    public static final int DATA_UPDATE = 1;
    //网络错误
    public static final int DATA_NETWORK_FAIL = 2;
    //数据错误
    public static final int DATA_ERROR = 3;
    //无数据
    public static final int DATA_NODATA = 4;
    //无数据，什么都不做
    public static final int DATA_NODATA_INIT = 5;
    public static final String REDMODE = "redmode";

}
