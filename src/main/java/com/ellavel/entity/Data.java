/*
 * Holds one list's items plus its display settings: type picks how the list and refresh component
 * show, loadmorestate tracks the footer, and obj keeps data across clearing.
 */
package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

public class Data extends Entity {
	// 本类存储几类列表数据各个列表的特有属性，以满足需求
	public List list = new ArrayList();
	public int type =1;// 当type=1显示list列表，不显示刷新组建(适用于只显示内容)2，显示list列表，显示刷新组建（适用于分类别显示内容） 3，显示list列表前台不显示内容，显示空白组建（适用于分类别显示列表，但是点击某类的内容在其他页面显示）4,显示list列表，不显示刷新组建，适用于离线下载列表5,适用于视频说说的个人中心
	public int headtype=-1;//当头部显示类别标题特殊处理使用 
	public Object obj;//在清空该列表的同时保留的数据
	public Object obj1;
	public int loadmorestate = 1;// 1是没有加载更多状态：上拉加载更多 2是加载更多状态：正在加载... 
	public String date;
}
