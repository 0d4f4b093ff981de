/*
 * Serializable base holding the row flags that Listitem inherits.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 列表单项的标记：ishead为"true"是列表头部，isad为"true"是广告位，sa是广告位名称
 */
public class AdType implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ishead;
	public String isad;
	public String sa;
}
