/*
 * Extracts every entry of one zip file on a background thread, creating folders as needed and
 * optionally keeping files that already exist. Only success is reported: onPostExecute calls the
 * listener when doInBackground returned true, while a failure is only logged and leaves any files
 * already written in place.
 */
package com.ellavel.libary.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台把zip文件解压到outDir，成功后在主线程回调listener(context未用到)
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {
	private final File mInput;
	private final File mOutput;
	/** 为false时已存在的文件不再覆盖 */
	private final boolean mReplaceAll;
	private final ZipCompleteListener mListener;

	public interface ZipCompleteListener {
		void OnComplete();
	}

	public ZipExtractorTask(String in, String out, Context context,
			boolean replaceAll, ZipCompleteListener listener) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			mOutput.mkdirs();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names resolve under mOutput, so "img/a.png" lands in mOutput/img/a.png.
				File file = new File(mOutput, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// With mReplaceAll false an existing file is skipped untouched, even if its
				// content differs.
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				// A file entry can come without its own directory entry, so its parents are
				// created here.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closed on both outcomes; a failure to close is ignored so the result stands.
				if (zip != null)
					zip.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result && mListener != null) {
			mListener.OnComplete();
		}
	}
}
