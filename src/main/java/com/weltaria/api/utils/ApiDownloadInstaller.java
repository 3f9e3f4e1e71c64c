/*
 * Opens an advertised app when its package is already installed, otherwise installs a previously
 * downloaded APK or downloads it with the system DownloadManager and installs it when the download
 * finishes. openOrDownload is the entry point; it registers downloadReceiver and enqueues a
 * download, whose completion broadcast leads to onDownloadComplete, then installApkFile, which
 * registers installReceiver to notice when the package appears. reportEvent sends each stage to
 * the trackers and also unregisters the matching receiver on the final events, so the receivers
 * live only from their registration to that event. A shared-preference flag keyed by the APK file
 * name marks a finished download, so later calls install instead of downloading again.
 */
package com.weltaria.api.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ApiDownloadInstaller {

	private Context context = null;
	private TrackReporter tracker = null;
	private DownloadManager downloadManager = null;
	private String url = null;

	/**
	 * 根据mDlpkg判断是否已安装
	 */
	private String dlPackage = null;
	private Map<String, Object> trackers;
	private String fileName = null;
	/**
	 * Package name read from the downloaded APK just before installing; installReceiver compares
	 * each broadcast package against it.
	 */
	private String packageName = null;
	/**
	 * Id returned by enqueue; onDownloadComplete filters its query by it, so it only means
	 * something after this instance has enqueued a download.
	 */
	private long downloadId = 0;
	private int apiId = 0;
	/**
	 * Tracks registration so that unregisterDownloadReceiver never calls unregisterReceiver for a
	 * receiver that is not registered, which would throw.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Static, so it is shared by all instances and rewritten by every constructor.
	 */
	private static String downloadRootDir;

	private boolean installReceiverRegistered = false;

	/**
	 * Preference that downloadReceiver resets to 0 on each broadcast; this class does not read it.
	 */
	private final String loadSumKey = "key_load_sum";

	/**
	 * With a null config, dlPackage, trackers and fileName stay null, so reportEvent only logs and
	 * the local file path ends in "null".
	 */
	public ApiDownloadInstaller(Context ctx, String url, AdConfig2 config, TrackReporter tracker) {
		this.context = ctx;
		this.url = url;
		this.tracker = tracker;
		if (null != config) {
			setValue(config.getPackageName(), config.getTrackers(), config.getApkFileName());
			setApiId(config.getAdId());
		}
		ApiLog.logDebug("API", "installAPK url: " + url);
		ApiLog.logDebug("API", "installAPK fileName : " + fileName);

		downloadRootDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
		ApiLog.logDebug("API", "installAPK downloadRootDir : " + downloadRootDir);
	}

	public void setValue(final String dlpkg, Map<String, Object> trackers, final String fileName) {
		ApiLog.logDebug("API", "setValue dlpkg: " + dlpkg);
		this.dlPackage = dlpkg;
		this.trackers = trackers;
		this.fileName = fileName;
	}

	public void setApiId(int apiId) {
		this.apiId = apiId;
	}

	public void openOrDownload() {
		ApiLog.logDebug("API", "installAPK mDlpkg: "
				+ dlPackage);

		// Three cases: installed app is launched, existing file is installed, or a missing file is
		// downloaded.
		if (ContextUtils.isPackageInstalled(context, dlPackage)) {
			reportEvent("download_open");
			Intent pickAppIntent = context.getPackageManager().getLaunchIntentForPackage(dlPackage);
			// An installed app with no launcher activity has no launch intent: nothing to open.
			if (null != context && null != pickAppIntent) {
				pickAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pickAppIntent.setAction(Intent.ACTION_MAIN);
				context.startActivity(pickAppIntent);
			}
		} else {
			File file = getLocalFile();
			if (null == file) {
				ApiLog.logDebug("API", "invalid fileName : " + fileName);
				return;
			}

			ApiLog.logDebug("API", "file.exists() : " + file.exists());
			if (file.exists()) {
				ApiLog.logDebug("API", "fileName : " + fileName);
				// The value is "1" only after this class has seen STATUS_SUCCESSFUL for the file;
				// an existing file without it is treated as a download still in progress, and
				// installApkFile then only shows a toast.
				String loadNum = UserApp.curApp().getSharePrefParamValue(fileName,null);
				ApiLog.logDebug("API", "loadNum : " + loadNum);
				if (TextUtils.isEmpty(loadNum)) {
					installApkFile(file, false);
				} else {
					// 安装
					installApkFile(file, true);
				}
			} else {
				try {
					Toast.makeText(context, "开始下载", 200).show();
					reportEvent("download_begin");
					// The receiver is registered before enqueue so the completion broadcast cannot
					// arrive before anyone listens.
					registerDownloadReceiver();
					Uri resource = Uri.parse(url);
					// 创建request
					DownloadManager.Request request = new DownloadManager.Request(resource);
					request.setAllowedOverRoaming(false);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					// Type comes from the URL's extension and is null when the extension is
					// unknown.
					String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
					// The destination is the same path getLocalFile builds, so the next
					// openOrDownload finds the file there.
					request.setDestinationUri(Uri.fromFile(file));
					request.setMimeType(mimeString);
					request.setVisibleInDownloadsUi(true);
					request.setTitle(fileName);
					request.setDescription("");
					downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					downloadId = downloadManager.enqueue(request);

				} catch (Exception ex) {
					reportEvent("download_fail");
					fallbackToBrowser();
				}
			}
		}
	}

	/**
	 * The query filters by this instance's downloadId, not by the id in the broadcast, so any
	 * completion broadcast re-checks this download's status.
	 */
	private void onDownloadComplete(Context context) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			switch (c.getInt(columnIndex)) {
				case DownloadManager.STATUS_FAILED: {
					ApiLog.logDebug("API",
							">>>下载失败");
					reportEvent("download_fail");
					fallbackToBrowser();
					break;
				}
				// Paused and pending fall through to running, so all three only log and wait for a
				// later broadcast.
				case DownloadManager.STATUS_PAUSED:
					ApiLog.logDebug("API",
							">>>下载暂停");
				case DownloadManager.STATUS_PENDING:
					ApiLog.logDebug("API",
							">>>下载延迟");
				case DownloadManager.STATUS_RUNNING:
					ApiLog.logDebug("API",
							">>>正在下载");
					break;
				case DownloadManager.STATUS_SUCCESSFUL: {
					ApiLog.logDebug("API",
							">>>下载完成");
					reportEvent("download_access");
					ApiLog.logDebug("API", "STATUS_SUCCESSFUL  fileName : " + fileName);
					// Marks the file as fully downloaded so a later openOrDownload installs it
					// instead of showing the downloading toast.
					UserApp.curApp().setSharePrefParamValue(fileName, "1");

					File file = getLocalFile();
					if (null != file) {
						installApkFile(file, true);
					}
					break;
				}
			}
		}
		c.close();
	}

	/**
	 * Returns the file only when its canonical path stays inside the download directory: "a.apk"
	 * resolves to ".../Download/a.apk" and is kept, while "../a.apk" resolves one level up and
	 * gives null, as does an IOException.
	 */
	private File getLocalFile() {
		File file = new File(downloadRootDir + fileName);
		try {
			String base = new File(downloadRootDir).getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			ApiLog.logDebug("API", "getLocalFile e : " + e.getMessage());
		}
		return null;
	}

	/**
	 * Reports the failure to the crash service as a caught exception, then opens the URL with
	 * ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
	 */
	private void fallbackToBrowser() {
		ApiLog.logDebug("API", "api广告点击下载失败mApiID:" + apiId
				+ " url:" + url);

		Throwable t = new Throwable("api广告点击下载失败mApiID:" + apiId
				+ " url:" + url);

		BuglyLog.e("Download failed", "api广告点击下载失败 mApiID:" + apiId
				+ " url:" + url);

		CrashReport.postCatchedException(t);
		Uri uri = Uri.parse(url);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(viewIntent);
	}

	/**
	 * canInstall false means the file may still be downloading, so the user only gets a toast; the
	 * package name is read before the receiver is registered so the receiver has a name to compare
	 * with.
	 */
	protected void installApkFile(File file, boolean canInstall) {

		if (null == context) {
			ApiLog.logDebug("API", "ctx为空");
			return;
		}

		if (!file.exists()) {
			ApiLog.logDebug("API", "文件不存在:" + file.getPath());
			return;
		}

		if (!canInstall) {
			Toast.makeText(context, "正在下载", 200).show();
			return;
		}

		try {
			ApiLog.logDebug("API", "installAPK : " + file.getPath());
			packageName = getPackageNameFromApk(context, file.getAbsolutePath());

			registerInstallReceiver();
			BaseActivityHelper.installApk(context, file);
		} catch (Exception ex) {
			ApiLog.logDebug("API", "安装异常"+ex.getMessage());
		}
	}

	/**
	 * Returns null when the archive cannot be parsed as a package.
	 */
	public String getPackageNameFromApk(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo( path, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			return appInfo.packageName;  //得到安装包名称
		}
		return null;
	}

	/**
	 * Besides reporting, ends receiver lifetimes: download_fail and download_access unregister the
	 * download receiver, download_install the install receiver.
	 */
	private void reportEvent(String eventACT) {
		if (tracker != null && trackers != null) {
			ApiLog.logDebug("API", "下载类App上报：" + eventACT);
			tracker.reportList(trackers, eventACT, null);
		} else {
			ApiLog.logDebug("API", "下载类上报对象错误，请程序员检查代码." );
		}
		if ("download_fail".equals(eventACT) || "download_access".equals(eventACT)) {
			unregisterDownloadReceiver();
		} else if ("download_install".equals(eventACT)) {
			unregisterInstallReceiver();
		}
	}

	/**
	 * unregisterDownloadReceiver sets the field to null, so after one download ends, later calls
	 * register nothing and this instance handles only one download completion.
	 */
	private void registerDownloadReceiver() {
		if (null != downloadReceiver) {
			ApiLog.logDebug("API", "注册下载广播");
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			if (null != context) {
				context.registerReceiver(downloadReceiver, intentFilter);
				receiverRegistered = true;
			}
		}
	}

	//解绑
	private void unregisterDownloadReceiver() {
		if (null != downloadReceiver) {
			ApiLog.logDebug("API", "解绑下载广播");
			if (null != context && receiverRegistered) {
				context.unregisterReceiver(downloadReceiver);
				receiverRegistered = false;
			}

			downloadReceiver = null;
		}
	}

	/**
	 * PACKAGE_ADDED and PACKAGE_REPLACED carry "package:" data URIs, so the filter needs that data
	 * scheme to match them; the flag keeps it to a single registration.
	 */
	private void registerInstallReceiver() {
		ApiLog.logDebug("API", "注册安装广播");
		if (null != context && null != installReceiver && !installReceiverRegistered) {
			ApiLog.logDebug("API", "注册安装广播");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			intentFilter.addDataScheme("package");
			context.registerReceiver(installReceiver,intentFilter);
			installReceiverRegistered = true;
		}
	}

	private void unregisterInstallReceiver() {
		if (null != context && installReceiverRegistered && null != installReceiver) {
			ApiLog.logDebug("API", "解绑安装广播");
			context.unregisterReceiver(installReceiver);
			installReceiverRegistered = false;
			installReceiver = null;
		}
	}

	//-----------------------------------------------   安装、下载广播接收者定义-----------------------------------------
	//下载的广播接收者
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ApiLog.logDebug("API", " receiverDownload  ");
			// Runs on every broadcast, before the intent and action are checked.
			UserApp.curApp().setSharePrefParamIntValue(loadSumKey, 0);
			if (null == intent || null == intent.getAction()) {
				return;
			}
			if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, intent.getAction())) {
				onDownloadComplete(context);
			}
		}
	};

	//安装的广播接收者
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ApiLog.logDebug("API", "receiverInstall intent ： " + intent);
			if (null == intent || null == intent.getAction()) {
				return;
			}
			ApiLog.logDebug("API", "receiverInstall intent.getAction() ： " + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
				// Data arrives as "package:com.example.app"; the part after the colon,
				// "com.example.app", is compared with the name read from the APK.
				if (packageName.split(":").length > 1) {
					packageName = packageName.split(":")[1];
				}
				ApiLog.logDebug("API", String.format("packageName = %s, 安装应用:%s",ApiDownloadInstaller.this.packageName, packageName));
				// Only the package installed from this instance's APK reports download_install,
				// which also unregisters this receiver.
				if (TextUtils.equals(ApiDownloadInstaller.this.packageName, packageName)) {
					reportEvent("download_install");
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String packageName = intent.getDataString();
				ApiLog.logDebug("API", String.format("packageName = %s, 覆盖安装应用 = %s", ApiDownloadInstaller.this.packageName, packageName));
				if (packageName.split(":").length > 1) {
					packageName = packageName.split(":")[1];
				}
				if (TextUtils.equals(ApiDownloadInstaller.this.packageName, packageName)) {
					reportEvent("download_install");
				}
			}
		}
	};
}
