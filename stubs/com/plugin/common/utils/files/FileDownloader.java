package com.plugin.common.utils.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.plugin.common.utils.CustomThreadPool;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the utility library's downloader: fetches a URL in the background into the app's
 * cache dir and tells the listener on the main thread. The last context given is kept.
 */
public class FileDownloader {

	public interface DownloadListener {
		void onDownloadFinished(boolean success, String localPath);
	}

	public static class DownloadRequest {
		final String url;
		final String suffix;

		public DownloadRequest(String url, String suffix) {
			this.url = url;
			this.suffix = suffix;
		}
	}

	private static final FileDownloader INSTANCE = new FileDownloader();
	private static Context context;

	public static FileDownloader getInstance(Context c) {
		if (c != null) context = c.getApplicationContext();
		return INSTANCE;
	}

	public void postRequest(final DownloadRequest request, final DownloadListener listener) {
		final File dir = context.getCacheDir();
		final Handler main = new Handler(Looper.getMainLooper());
		CustomThreadPool.asyncWork(() -> {
			String path = null;
			try (InputStream in = new URL(request.url).openStream()) {
				File file = File.createTempFile("download", "." + request.suffix, dir);
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				path = file.getPath();
			} catch (Exception e) {
				// a failure
			}
			final String result = path;
			main.post(() -> listener.onDownloadFinished(result != null, result));
		});
	}
}
