/*
 * Turns ShareSDK share outcomes into a toast by posting itself to the given Handler. Each callback
 * sets shareString before posting, so run() shows the last outcome set.
 */
package com.ellavel.smsb.utils;

import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class MyPlatformActionListener implements PlatformActionListener ,Runnable{
	private Handler handler ;
	static final String share_Success="分享成功",share_Failes="分享失败",share_Cancel="分享已取消";
	String shareString=share_Success;
	public MyPlatformActionListener(Handler hander) {
		handler=hander;
	}
	@Override
	public void onError(Platform platform,int action, Throwable t) {
		Log.e(platform.getName(), t.toString());
		// A missing WeChat client gets an install-WeChat message instead of the generic failure
		// text.
		if("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(t.toString())){
			shareString="请安装微信客户端";
			handler.post(this);
		}else {
			shareString=share_Failes;
			handler.post(this);
		}
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		String platname=platform.getName().toLowerCase();
		// Only platforms whose name contains sina or wechat show a success toast.
		if(platname.contains("sina")||platname.contains("wechat")){
			shareString=share_Success;
			handler.post(this);
		}
	}
	@Override
	public void onCancel(Platform platform, int action) {
		shareString=share_Cancel;
		handler.post(this);
	}
	@Override
	public void run() {
		MyUtils.Toasts(shareString);
	}
}
