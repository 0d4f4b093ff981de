/*
 * Six callbacks, one for each handler outcome, each given the Message that carried it.
 */
package com.ellavel.libary.base.listener;

import android.os.Message;

/**
 * 处理Handler返回结果的接口，what值见BaseActivity.initHandler
 */
public interface HandlerOperate {
	void hstart(Message msg);

	void hupdate(Message msg);

	void hnetWorkFail(Message msg);

	void herror(Message msg);

	void hnodata(Message msg);

	void hinitNodata(Message msg);
}
