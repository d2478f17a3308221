/*
 * Checks for a newer app version and, if the user agrees, downloads it and opens the package
 * installer. The constructor starts a thread for checkUpdate, which queries the server and posts
 * either the notice dialog or, for manual checks, a toast. Accepting the dialog shows an
 * indeterminate progress dialog and downloads on a second thread, whose result is posted back to
 * close that dialog and then launch the installer or report a network error. All UI work goes
 * through mHandler.
 */
package com.galbetra.app.taxi.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.VersionInfo;
import com.galbetra.app.taxi.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检查更新：后台取服务器最新版本，有新版本时提示下载安装。
 * isAuto为true时（启动自动检查）已是最新不提示。
 */
public class UpdateManager {
	private Context mContext;
	private boolean isAuto;
	/**
	 * Bound to the main looper, so runnables posted from the worker threads run on the UI thread
	 * wherever this object is built.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Dialog downloadDialog;

	public UpdateManager(Context context, boolean isAuto) {
		this.mContext = context;
		this.isAuto = isAuto;
		new Thread() {
			public void run() {
				checkUpdate();
			}
		}.start();
	}

	private void checkUpdate() {
		// Fallback used, and compared against the server's answer, when the installed version name
		// cannot be read.
		String current = "1.0";
		try {
			String name = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			if (name != null)
				current = name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Network call on the worker thread; a null reply means no answer, which a manual check
		// reports as a network error.
		final VersionInfo info = TaxiApiConnection.updateVersion(current);
		// the server answers the newest version: any other name is newer than ours
		final boolean hasNew = info != null && info.getVersion() != null
				&& !info.getVersion().equals(current);
		mHandler.post(new Runnable() {
			public void run() {
				if (hasNew) {
					showNoticeDialog(info.getUrl());
				} else if (!isAuto) {
					ToastUtil.showToast(mContext, info == null ? R.string.no_network_err
							: R.string.version);
				}
			}
		});
	}

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle(R.string.title_update)
				.setMessage(R.string.confirm_install_hint)
				.setPositiveButton(R.string.confirm_install,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showDownloadDialog(url);
							}
						}).setNegativeButton(R.string.Cancel, null).show();
	}

	private void showDownloadDialog(final String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.updata_progress, null);
		// the stream gives no length, so the bar just runs
		((ProgressBar) v.findViewById(R.id.down_progress)).setIndeterminate(true);
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_update).setView(v).show();
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
	}

	private void download(String url) {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null)
			dir = mContext.getCacheDir();
		// The file name is fixed, so each download overwrites the previous one; app-specific
		// external storage is preferred, and the cache directory is used when it is unavailable.
		final File apk = new File(dir, "update.apk");
		boolean ok = false;
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			try {
				FileOutputStream os = new FileOutputStream(apk);
				byte[] buf = new byte[4096];
				int n;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((n = is.read(buf)) > 0)
					os.write(buf, 0, n);
				os.close();
				is.close();
				// Set only after both streams have closed without an exception, so the installer
				// is launched only for a complete copy.
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final boolean done = ok;
		mHandler.post(new Runnable() {
			public void run() {
				// downloadDialog was assigned on the main thread before this download thread
				// started, so it is set by the time this runs.
				downloadDialog.dismiss();
				if (done) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					ToastUtil.showToast(mContext, R.string.no_network_err);
				}
			}
		});
	}
}
