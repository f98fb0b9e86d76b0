/*
 * Downloads the package named by the url setting on a worker thread and writes it into the app's
 * external files directory, advancing a progress bar as it goes. It then opens the system
 * installer for the file through a FileProvider uri. download posts back to the main thread either
 * install or an error toast followed by finish, so the screen closes in both outcomes.
 */
package com.hp.hpwork.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.example.hpwork.R;
import com.hp.hpwork.utils.NToast;
import com.hp.hpwork.utils.ReadIni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the newest package from ReadIni's url into the app's external files, then hands it to
 * the package installer.
 */
public class DownloadActivity extends Activity {
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		progress = findViewById(R.id.download_progress);
		// Android refuses network reads on the main thread, so download gets its own thread.
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			String path = new ReadIni().getProperty("url");
			// The local name is the url's last path segment: a url ending in /app.apk is saved as
			// app.apk in the external files directory.
			final File file = new File(getExternalFilesDir(null), path.substring(path.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// The bar's maximum is the reported content length in bytes, and each chunk written
			// adds its own length, so a complete read fills the bar.
			progress.setMax(conn.getContentLength());
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					progress.incrementProgressBy(len);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					install(file);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NToast.shortToast(DownloadActivity.this, "下载失败：" + e.getMessage());
					finish();
				}
			});
		}
	}

	private void install(File file) {
		Uri uri = FileProvider.getUriForFile(this, "com.example.hpwork.fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		finish();
	}
}
