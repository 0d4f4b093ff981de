/*
 * A compile-time constant: callers inline it, so changing it means recompiling them.
 */
package com.utils;

public class FinalVariable {
	/** 产品编号，随请求发给服务器 */
	public static final String pid = "10130";
}
