/*
 * Downloads one http URL to a local file on its own thread, reporting to an optional Handler. The
 * constructors and setSavePath derive the target path; run() writes the body to a .tmp file beside
 * it and renames that over the target when the stream ends. Codes sent: 159 at start, 156 with
 * each new whole percent, 158 with the save path on success.
 */
package com.ellavel.smsb.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {

	private String savePath;
	private Handler handler;
	private String downloadUrl;
	private Context context;

	public DownLoadThread(Handler handler, String savePath,String downloadUrl, Context context) {
		super();
		this.handler = handler;
		this.context = context;
		this.downloadUrl=downloadUrl;
		this.savePath=savePath;
		formatSavePath();
	}
	public DownLoadThread(Handler handler, String downloadUrl, Context context) {
		this(handler,"",downloadUrl,context);
	}
	public DownLoadThread(String downloadUrl, Context context) {
		this(null,"",downloadUrl,context);
	}
	public void setSavePath(String savePath){
		this.savePath=savePath;
		formatSavePath();
	}
	private String formatSavePath(){
		String result="";
		if(TextUtils.isEmpty(downloadUrl)){
		}else{
			if(TextUtils.isEmpty(savePath))savePath=downloadUrl;
			if(!savePath.startsWith("http")){
				if(savePath.startsWith(Environment.getExternalStorageDirectory().toString())){

				}else if(savePath.endsWith(".zip")){
					savePath=Constants.baoPath+savePath;
				}
			}else{
				String last=downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,downloadUrl.length());
				if(savePath.endsWith(".zip")){
					savePath=Constants.baoPath+last;
				}else if(savePath.endsWith(".png")||savePath.endsWith(".jpg")){
					savePath=Util.imagepath+last;
				}else{
					savePath=Util.path+last;
				}
			}
			result=savePath;
		}
		return result;
	}
	@Override
	public void run() {
		// Empty or non-http URLs end the thread before any message is sent.
		if (TextUtils.isEmpty(downloadUrl)
				|| (!downloadUrl.startsWith("http")))
			return;
		// 开始下载
		if (handler != null)
			handler.sendEmptyMessage(159);
		InputStream input = null;
		FileOutputStream fos = null;
		File file = new File(savePath.trim());
		// A parent path that exists but is not a directory is deleted so mkdirs can create the
		// folder.
		if (!file.getParentFile().isDirectory())
			file.getParentFile().delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		try {
			File fileTemp = new File(file.getPath() + ".tmp");
			if (fileTemp.exists()) {
				fileTemp.delete();
			}
			fos = new FileOutputStream(fileTemp);
			int pro = -1;
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				String contentLength = conn.getHeaderField("Content-Length");
				// Without a Content-Length header the total is 0, so progress stays 0 and only one
				// 156 message goes out.
				int totalByte = contentLength == null ? 0
						: Integer.parseInt(contentLength);
				input = conn.getInputStream();
				int count = 0;
				int num = 0;
				byte[] b = new byte[2048];
				while ((num = input.read(b)) != -1) {
					fos.write(b, 0, num);
					count += num;
					int current_progress = getProgress(count, totalByte);
					// Starting from -1, a message is sent only when the whole percent changes.
					if (pro != current_progress) {
						pro = current_progress;
						// 进度变化时发送消息到handler
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.obj = pro;
							msg.what = 156;
							msg.sendToTarget();
						}
					}

				}

				// The old target is removed first so renameTo can put the finished file in its
				// place.
				if (file.exists() && file.isFile())
					file.delete();
				fileTemp.renameTo(file);
			} else {
				// Any other answer downloaded nothing: it is reported as a failure (157).
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = savePath;
				msg.what = 158;
				msg.sendToTarget();
			}
		} catch (Exception e) {
			if (handler != null)
				handler.sendEmptyMessage(157);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public int getProgress(int count, int totalByte) {
		// Truncates: 1023 of 2048 bytes is 0.4995, giving 49; a total of 0 gives 0.
		float pro = totalByte > 0 ? (float) count / (float) totalByte : 0;
		int percent = (int) (100 * pro);
		return percent;
	}
}
