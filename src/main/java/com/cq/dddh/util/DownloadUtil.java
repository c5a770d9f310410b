/*
 * Downloads a URL on the shared OkHttp client's worker threads into a temporary file beside
 * localPath, then renames it into place once complete. The outcome is posted to the listener on
 * the main thread. The listener must not be null, since deliver calls it directly.
 */
package com.cq.dddh.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 下载文件到本地路径，结果在主线程回调
 */
public class DownloadUtil {
	private static Handler mDelivery = new Handler(Looper.getMainLooper());

	public static void downloadFile(String url, final String localPath, final DownloadFileListener listener) {
		Request request = new Request.Builder().url(url).build();
		OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				deliver(listener, false);
			}

			@Override
			public void onResponse(Response response) {
				File file = new File(localPath);
				// 先写临时文件，完整下载后再改名，避免留下半个文件被当作缓存
				File tmp = new File(localPath + ".tmp");
				boolean ok = false;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// An error status becomes an IOException, so it takes the same cleanup and
					// failure report as a network error.
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					is = response.body().byteStream();
					fos = new FileOutputStream(tmp);
					byte[] buf = new byte[2048];
					int len;
					while ((len = is.read(buf)) != -1)
						fos.write(buf, 0, len);
					// Closed and nulled before the rename, so all data is on disk first and the
					// finally block does not close the stream again.
					fos.close();
					fos = null;
					// If the rename fails, ok stays false and the temporary file is deleted below.
					ok = tmp.renameTo(file);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
						response.body().close();
					} catch (IOException e) {
					}
					if (!ok)
						tmp.delete();
				}
				deliver(listener, ok);
			}
		});
	}

	private static void deliver(final DownloadFileListener listener, final boolean success) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (success)
					listener.onDownloadSuccess();
				else
					listener.onDownloadFailed();
			}
		});
	}

	public interface DownloadFileListener {
		void onDownloadSuccess();

		void onDownloadFailed();
	}
}
