package com.renvanex.platform.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程中下载文件：先写入 .tmp，完成后改名为目标文件
 */
public class DownloadTask {

	/** 连接或读写失败 */
	public static final int ERROR_IO = 1;
	/** 服务器没有返回 200 */
	public static final int ERROR_HTTP = 2;

	private final DownloadListener listener;

	public DownloadTask(Context context, DownloadListener listener) {
		// The context is not kept.
		this.listener = listener;
	}

	/**
	 * Each call runs on a new thread, so all listener callbacks come off the main thread.
	 */
	public void start(final DownloadFile file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(file);
			}
		}).start();
	}

	private void download(DownloadFile file) {
		listener.onBegin(file);
		File target = new File(file.filePath);
		File temp = new File(file.filePath + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(file.url).openConnection();
			// Any status other than 200 reports ERROR_HTTP before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onError(ERROR_HTTP, file);
				return;
			}
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			file.downedSize = 0;
			// Ends when read returns -1 at end of stream. onUpdate fires after every chunk with
			// the running total.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				file.downedSize += n;
				listener.onUpdate(file);
			}
			out.close();
			in.close();
			// The target appears only after a full download, so a partly written file never sits
			// at filePath.
			if (!temp.renameTo(target)) {
				listener.onError(ERROR_IO, file);
				return;
			}
			listener.onComplete(file);
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partial .tmp file is removed.
			temp.delete();
			listener.onError(ERROR_IO, file);
		}
	}
}
