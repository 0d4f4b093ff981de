package com.ellavel.smsb.bao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellavel.libary.util.ZipExtractorTask;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.constants.Constants;
import com.ellavel.smsb.utils.DownLoadThread;
import com.ellavel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The zip: downloaded through a temp file with progress, then unzipped beside it. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperFilesTest {

	@Test
	public void downloadReportsProgressAndRenamesTheTempFile() throws Exception {
		StubServer.start();
		File zip = new File(Constants.baoPath + "3210.zip");
		File tmp = new File(zip.getPath() + ".tmp");
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), "old".getBytes());
		Files.write(tmp.toPath(), "partial".getBytes());
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		new DownLoadThread(h, "http://media.example/upload/paper/3210.zip", null).start();
		TestSupport.waitUntil(() -> !got.isEmpty() && got.get(got.size() - 1).what != 159
				&& got.get(got.size() - 1).what != 156);

		assertEquals(159, got.get(0).what);
		Message done = got.get(got.size() - 1);
		assertEquals(158, done.what);
		assertEquals(zip.getPath(), done.obj);
		assertEquals(156, got.get(got.size() - 2).what);
		assertEquals(100, got.get(got.size() - 2).obj);
		assertEquals(25, new DownLoadThread(null, null).getProgress(1024, 4096));
		assertFalse(tmp.exists());
		assertEquals(3, new ZipFile(zip).size());

		// an issue the server does not have (404) is a failure, not a file
		got.clear();
		new DownLoadThread(h, "http://media.example/upload/paper/3209.zip", null).start();
		TestSupport.waitUntil(() -> got.size() == 2);
		assertEquals(157, got.get(1).what);
	}

	@Test
	public void unzipsIntoTheFolderThenCallsBack() throws Exception {
		File zip = new File(Constants.baoPath + "t.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "01.png", "02.png" }) {
			z.putNextEntry(new ZipEntry(name));
			z.write(name.getBytes());
			z.closeEntry();
		}
		z.close();
		final boolean[] done = new boolean[1];
		String out = Constants.baoPath + "t";
		new ZipExtractorTask(zip.getPath(), out, null, false, new ZipExtractorTask.ZipCompleteListener() {
			@Override
			public void OnComplete() {
				done[0] = true;
			}
		}).execute();
		TestSupport.waitUntil(() -> done[0]);
		String[] names = new File(out).list();
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] { "01.png", "02.png" }, names);
		assertEquals("02.png", new String(Files.readAllBytes(new File(out, "02.png").toPath())));
	}
}
