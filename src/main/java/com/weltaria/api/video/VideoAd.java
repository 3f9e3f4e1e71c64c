/*
 * Prepares one video ad for playback and exposes its files and settings. setAdData must come
 * first: it takes the config and derives the cached video name and event trackers. startLoading
 * then downloads the video in the background while Volley fetches the cover and icon images. After
 * a successful download, the last frame is saved as the end image, the play length is settled,
 * percent progress trackers are keyed by seconds left, and LoadCallback gets true. A failed
 * download or frame step gives false instead. Files live in the StoragePathUtils.getApiDir
 * directory and are reused when already there.
 */
package com.weltaria.api.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.utils.AdConfig2;
import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.ContextUtils;
import com.weltaria.api.utils.StoragePathUtils;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ValueFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VideoAd {
	
	private AdConfig2 adData;
	private String videoFileName;
	private String videoUrl;
	private String endImageFileName;
	private String cadImageFileName;
	private String iconFileName;
	/**
	 * Whole seconds, settled by setVideoDuration once the video is on disk; 0 before that.
	 */
	private int videoDuration;
	/**
	 * Keyed by seconds left in the video, filled by fillProgressTrackers.
	 */
	private Map<String, Object> progressTrackers = new HashMap<String, Object>();
	private Map<String, Object> eventTrackers = new HashMap<String, Object>();
	private LoadCallback callback;
	private String logTag = "video";
	protected VolleySingleton volleySingleton;
	
	/**
	 * Shared by the cover and icon requests; a failed cover only logs, and getEndImageName then
	 * falls back to the end frame.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ApiLog.logDebug(logTag, "网络请求视频覆盖页失败");
		}
	};
	
	/**
	 * Only the shared Volley queue is set up here, from the application context.
	 */
	public VideoAd(Context context) {
		volleySingleton = VolleySingleton.getInstance(context.getApplicationContext());
	} 
	
	public void setListener(LoadCallback call) {
		callback = call;
	}
	
	public void setAdData(AdConfig2 videoConfig) {
		adData = videoConfig;
		logTag = adData.getAdTag();
		resolveVideoFileName();
		loadEventTrackers();
	}
	
	private void resolveVideoFileName(){
		videoFileName = ContextUtils.getFileNameFromUrl(adData.getVideoUrl(), ".mp4");
	}
	
	private void loadEventTrackers() {
		eventTrackers = adData.getEvents();
	}

	/**
	 * The video task and the image requests run side by side; only the video outcome reaches the
	 * callback.
	 */
	public void startLoading() {
		new VideoDownloadTask().execute();
		loadImages();
	}
	
	private void loadVideoEndImage() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(StoragePathUtils.getApiDir() + File.separator + videoFileName);
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is in ms and integer division drops the rest, e.g. 15400 gives
			// 15.
			int time = Integer.valueOf(value)/1000;
			ApiLog.logDebug(logTag, "loadVideoEndImage time :" + time);
			setVideoDuration(time);
			// The frame time is in microseconds; the frame at the measured length is the last one,
			// e.g. 15 s would be 15,000,000.
			Bitmap bitmap = retriever.getFrameAtTime(time * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// The end image takes the video name up to its first dot plus .jpg, e.g. ab12.mp4
			// gives ab12.jpg; a name with no dot throws here and ends in the catch.
			int pos = videoFileName.indexOf(".");
			String filename = videoFileName.substring(0, pos);
			endImageFileName = filename + ".jpg";
			ApiLog.logDebug(logTag, "loadVideoEndImage mVideoEndFileName :" + endImageFileName);
			File f = new File(StoragePathUtils.getApiDir() + File.separator + endImageFileName);
			// An end image already on disk is kept as it is.
			if (!f.exists()) {
				saveBitmap (bitmap, endImageFileName);
			}
			fillProgressTrackers();
			if (callback != null) { 
				callback.onResult(true); 
			}
		} catch (Exception e) {
			// Any failure removes the cached video, so the next load downloads it again, and the
			// callback gets false.
			ApiLog.logDebug(logTag, "loadVideoEndImage e :" + e.getMessage());
			String videoFileCache = StoragePathUtils.getApiDir() + File.separator + videoFileName;
			File cacheFile = new File(videoFileCache);
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			if (callback != null) { 
				callback.onResult(false); 
			}
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The configured video duration, in ms, wins when it is at least one second; otherwise the measured
	 * length is used. E.g. a duration of 800 gives 0, so the measured seconds are used.
	 */
	private void setVideoDuration(int measuredSeconds) {
		videoDuration = adData.getVideoDuration() / 1000;
		ApiLog.logDebug(logTag, "setVideoDura mVideoDura :" + videoDuration);
		if (videoDuration < 1) { 
			videoDuration = measuredSeconds;
		}
	}
	
	/**
	 * Each percent key marks a point in the video, stored under the seconds still left there; e.g.
	 * 30 s at 25 gives 7, stored under 23. A key that is not a whole number throws into
	 * loadVideoEndImage's catch.
	 */
	private void fillProgressTrackers() {
		if (TextUtils.equals("percent", adData.getPgType())) {
			Map<String, Object> pgData = adData.getPgData();
			Set<Entry<String, Object>> entries = pgData.entrySet();
			for (Entry<String, Object> entry: entries) {
				int percent = Integer.parseInt(entry.getKey());
				int time = (videoDuration * percent)/100;
				progressTrackers.put(String.valueOf(videoDuration - time), entry.getValue());
			}
		}
	}
	
	/**
	 * Only the first cAdList entry's cAdRes is fetched as the cover; the icon URL comes from the
	 * config itself.
	 */
	private void loadImages() {
		List<Map<String, Object>> items = adData.getCAdList();
		if (items == null || items.size() < 1) {
			return;
		}
		Map<String, Object> map = items.get(0);
		String cadRes = (String) map.get("cAdRes");
		ApiLog.logDebug(logTag, "loadImage cadRes : " + cadRes);
		if (!TextUtils.isEmpty(cadRes)) {
			cadImageFileName = ContextUtils.getFileNameFromUrl(cadRes, ".jpg");
			downloadImage(cadRes, cadImageFileName);
		}
		
		String iconRes = adData.getIconUrl();
		ApiLog.logDebug(logTag, "loadImage iconRes : " + iconRes);
		if (!TextUtils.isEmpty(iconRes)) {
			iconFileName = ContextUtils.getFileNameFromUrl(iconRes, ".jpg");
			downloadImage(iconRes, iconFileName);
		}
	}
	
	private void downloadImage(String imageUrl, String filename) {
		File imageFile = new File(StoragePathUtils.getApiDir() + File.separator + filename);
		// Cached files are not fetched again; the listener carries the name to save under.
		if (!imageFile.exists()) {
			ImageResponseListener listener = new ImageResponseListener();
			listener.setFilename(filename);
			ImageRequest ir = new ImageRequest(imageUrl,
					listener, 0, 0, ImageView.ScaleType.FIT_XY,
					Bitmap.Config.RGB_565, errorListener);
			volleySingleton.addToRequestQueue(ir);
		}
	}
	
	private class ImageResponseListener implements Response.Listener {
		private String filename;
		private void setFilename(String name) {
			filename = name;
		}
		
		@Override
		public void onResponse(Object r) {
			handleBitmap((Bitmap) r);
		}
		
		public void handleBitmap(Bitmap bitmap) {
			ApiLog.logDebug(logTag, "网络请求视频覆盖页成功 filename : " + filename);
			saveBitmap(bitmap, filename);
		}
	}
	
	/**
	 * The bitmap is written in PNG form under the given name, replacing any file there; PNG
	 * ignores the quality value, and write errors are only printed.
	 */
	private void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			ApiLog.logDebug(logTag, "获取视频覆盖页为空");
			return; 
		}
		ApiLog.logDebug(logTag, "获取视频覆盖页成功");
		String path = StoragePathUtils.getApiDir();
		if (path != null) {
			File imageFile = new File(path + File.separator + fileName);
			FileOutputStream fOs;
			try {
				fOs = new FileOutputStream(imageFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOs);
					fOs.flush();
				} finally {
					fOs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears both cache directories when the stored day of year is more than 7 away from today,
	 * then stores today. The absolute gap makes a year change trigger it too, e.g. 360 stored and
	 * today 3 gives 357; with nothing stored, the default 0 clears on any day after the 7th.
	 */
	public void cleanExpiredFiles() {
		int lastCleanDay = UserApp.curApp().getSharePrefParamIntValue("key_video_file_load_time", 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (Math.abs(today - lastCleanDay) > 7) {
			String path = StoragePathUtils.getApiDir();
			if (path != null) {
				File videoDir = new File(path);
				deleteRecursively(videoDir);
			}
			path = StoragePathUtils.getDownloadDir();
			if (path != null) {
				File videoDownDir = new File(path);
				deleteRecursively(videoDownDir);
			}
			ApiLog.logDebug(logTag, "DAY_OF_YEAR :" + today);
			UserApp.curApp().setSharePrefParamIntValue("key_video_file_load_time", today);
		}
	}
	
	/**
	 * Only files are deleted; directories, the given one included, are walked but left in place.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if(files != null && files.length >= 1) {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
		} else {
			if (fileOrDirectory.exists()) {
				fileOrDirectory.delete();
			}
		}
	}
	
	private class VideoDownloadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return downloadVideo(params);
		}
		
		/**
		 * cleanExpiredFiles runs first, on the background thread, so a cleared cache forces a
		 * fresh download below.
		 */
		protected Boolean downloadVideo(Object... params) {
			cleanExpiredFiles();
			ApiLog.logDebug(logTag, "开始处理视频广告 file : " + videoFileName);
			String videoFileCache = StoragePathUtils.getApiDir() + File.separator + videoFileName;
			File file = new File(videoFileCache);
			try {
				if (!file.exists()) {
					// The file exists before any bytes arrive; the catch deletes it, so a failed
					// download is not later taken as cached by the exists check.
					file.createNewFile();
					URL videoUrl = new URL(adData.getVideoUrl());
					URLConnection videoConn = videoUrl.openConnection();
					InputStream inputStream = videoConn.getInputStream();
					byte[] buffer = new byte[1024];
					int readLen = -1;
					OutputStream output = new FileOutputStream(file);
					try {
						while((readLen = inputStream.read(buffer)) != -1) {
							output.write(buffer, 0, readLen);
						}
					} finally {
						output.close();
						inputStream.close();
					}
					ApiLog.logDebug(logTag, "开始处理视频广告end : ");
				} else {
					ApiLog.logDebug(logTag, "file.exists() true ");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (file.exists()) { file.delete(); }
				ApiLog.logDebug(logTag, "开始处理视频广告 e : " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, so the frame extraction and the callback run there as well.
			if ((Boolean)result) {
				loadVideoEndImage();
			} else if (callback != null) {
				callback.onResult(false);
			}
		}
	}
	
	public interface LoadCallback {
		public void onResult(Boolean result);
	}
	
	public String getVideoFilePath() {
		return StoragePathUtils.getApiDir() + File.separator + videoFileName;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	/**
	 * The cover image from the cAdList is preferred once it has been downloaded; otherwise the end
	 * frame from the video is used.
	 */
	public String getEndImageName() {
		if(TextUtils.isEmpty(cadImageFileName)) {
			return endImageFileName;
		}
		File file = new File(StoragePathUtils.getApiDir() + File.separator + cadImageFileName);
		if (file.exists()) {
			return cadImageFileName;
		} else {
			return endImageFileName;
		}
	}
	
	public String getIconFileName() {
		return iconFileName;
	}
	
	public String getAdTitle() {
		return adData.getTitle();
	}
	
	public String getAdDesc() {
		return adData.getSubhead();
	}
	
	public String getAdButton() {
		return adData.getText();
	}
	
	public int getVideoDuration() {
		return this.videoDuration;
	}
	
	public Serializable getProgressTrackersSerializable() {
		return toSerializable(progressTrackers);
	}
	
	public Serializable getEventTrackersSerializable() {
		return toSerializable(eventTrackers);
	}
	
	/**
	 * Wraps the map in a SerializableMap so it can be handed on as a Serializable.
	 */
	public static Serializable toSerializable(Map<String, Object> map) {
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		return serializableMap;
	}
	
	public String getDeepLink() {
		String url = adData.getDl();
		// Spaces are removed anywhere in the link; a null link stays null.
		if(url != null) {
			return url.replaceAll(" ", "");
		}
		return url;
	}
	
	public Serializable getDeepLinks() {
		List<String> links = new ArrayList<>();
		List<String> deepLinks = adData.getDeepLinks();
		// Null entries stay null, and a missing or empty list gives an empty list.
		if (deepLinks != null && deepLinks.size() > 0) {
			for (String item : deepLinks) {
				if (item != null) {
					item = item.replaceAll(" ", "");
				}
				links.add(item);
			}
		}
		return (Serializable) links;
	}
	
	public String getAtuParam() {
		Map<String, Object> actionMap = adData.getActionMap();
		// atu is read through ValueFormatter with null as the fallback, and spaces are stripped.
		String atu = ValueFormatter.format(actionMap.get("atu"), null);
		if(atu != null) {
			return atu.replaceAll(" ", "");
		}
		return atu;
	}
	
	public int getActionType() {
		// The action type is stored as text; a value that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(adData.getActionType());
	}
	
	public int getClickPosType() {
		return adData.getClickPosType();
	}
	
	public Serializable getTrackersSerializable() {
		return toSerializable(adData.getTrackers());
	}
	
	public String getPackageName() {
		return adData.getPackageName();
	}
	
	public int getKeep() {
		return adData.getKeep();
	}

}
