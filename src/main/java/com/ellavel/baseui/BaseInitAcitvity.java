/*
 * Base for a launch screen whose subclass supplies setup, views and the move to the next screen;
 * any handler message other than 1001 is ignored.
 */
package com.ellavel.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 启动页基类：onCreate中先initDataUserInfo(设置布局及启动流程)，再initView；
 * handler收到消息1001时调用begin_StartActivity进入下一页
 */
public abstract class BaseInitAcitvity extends Activity {
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper and begin_StartActivity runs on the UI thread; a subclass posts 1001,
	 * delayed if wanted, to move on.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				begin_StartActivity();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataUserInfo();
		initView();
	}

	protected abstract void initView();

	public abstract void initDataUserInfo();

	public abstract void begin_StartActivity();

}
