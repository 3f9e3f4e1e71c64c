package com.weltaria.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextUtils {
	/**
	 * 从url中获取文件名，如果没有合适的名字，则根据url生成对应唯一的名字
	 * 
	 * @param url
	 *            下载资源的链接
	 * @param defFix
	 *            默认的后缀
	 * @return 对应的文件名
	 */
	public static String getFileNameFromUrl(String url, String defFix) {
		if (url == null) {
			LogUtil.logDebug("", "getUrlFileName url is null");
			return null;
		}
		String suffixes = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
		Pattern pat = Pattern.compile("[\\w\\.\\-]+[\\.](" + suffixes + ")");
		Matcher mc = pat.matcher(url);
		String fileName = null;
		// The last match wins, so the file name comes from the final segment with a known suffix.
		// For "a.zip?f=b.apk", the result is "b.apk".
		while (mc.find()) {
			fileName = mc.group();
		}
		// When no known suffix is found, the name becomes the URL hash plus defFix. If hashing
		// throws, null is returned.
		if (TextUtils.isEmpty(fileName)) {
			try {
				fileName = new StringBuilder().append(HashUtil.hash(url)).append(defFix)
						.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	/**
	 * <br> 功能简述:将一个bitmap按比例缩放至给定的dp高度
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param originBitmap
	 * @param targetHeightDp 目标高度(dp)
	 * @return
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap originBitmap,int targetHeightDp) {
		int bitmapWidth = originBitmap.getWidth();
		int bitmapHeight = originBitmap.getHeight();

			// The target height is converted from dp to px. Width scales by the same factor, so
			// the aspect ratio is kept.
			int standardHeight = RequestBuilder.dipToPx(context, targetHeightDp);
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		float scaleHeight = ((float) standardHeight) / bitmapHeight;
		matrix.postScale(scaleHeight, scaleHeight);
		return Bitmap.createBitmap(originBitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
	}

	/**
	 * <br> 功能简述:判断当前context使用到的上下文，是否是处于最上方展示的activity，还是不是
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param context
	 * @return 返回true表示该activity是最顶层的，返回false则是不是最顶层的
	 */
	public static boolean isTopActivity(Context context) {
		// Compares class names only, so two instances of the same Activity class count as a match.
		String currentRunningActivity = context != null ? context.getClass().getName() : null;
		if (context != null && !TextUtils.isEmpty(currentRunningActivity)) {
			if (!UserApp.isBackground()) {
				// 获取最顶层的activity的名字
				Activity topAct = UserApp.getTopAct();
				if (topAct == null) {
					return false;
				} else if (TextUtils.equals(currentRunningActivity,
						topAct.getClass().getName())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Fits the image to a height of 100dp, shrinking further so the width never exceeds the screen
	 * width. For example, 200x50 with hh=300 and sW=1080 gives scale 6, width 1200, which is over
	 * the screen; scale becomes 5.4, giving 1080x270.
	 */
	public static IntPair computeImageSize(Context context,int width,int height){
		IntPair wh = new IntPair();
		int sW = RequestBuilder.getScreenWidth(context);
		RequestBuilder.getScreenHeight(context);
		int hh = RequestBuilder.dipToPx(context, 100);
		//计算缩放比例
		float scale = hh/(float)height;
		if (scale*(float)width>sW){
			scale = sW/(float)width;
		}
		wh.first = (int) (width*scale);
		wh.second = (int) (height*scale);
		return wh;
	}
	/**
	 * 通过类型名称以及ID获取资源的ID
	 * <br>功能描述：
	 * <br>注意:
	 * @param context
	 * @param type 类型名称
	 * @param name ID名称
	 * @return
	 */
	public static int getResId(Context context, String type, String name) {
		try {
			String className = context.getPackageName() + ".R";
			Class<?>[] classes = Class.forName(className).getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; i++) {
				// R inner classes are named like "pkg.R$drawable"; the part after "$" is compared
				// with type.
				if (classes[i].getName().split("\\$")[1].equals(type)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null) {
				Field field = desireClass.getField(name);
				return field.getInt(desireClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logError("API", name+" is not exits");
		}
		// Returns -1 when the type or field is missing, which findChildById treats as "no id".
		return -1;
	}	
	/**
	 * 判断url是否是http链接
	 * 
	 * @param url
	 * @return true如果是http链接，反之
	 */
	public static boolean isHttpUrl(String url) {
		// Any string starting with "http" qualifies, including "https" and also "httpfoo". The
		// literal "(null)" is rejected.
		return !(url == null) && !(url.length() == 0)
				&& !(!url.startsWith("http")) && !url.equals("(null)");
	}

	/**
	 * 通过id寻找某个view中包含的子View中是否包含给定的id的子view，包含则返回子view，不包含着返回null
	 * 
	 * @param viewGroup
	 * @param viewId
	 * @return
	 */
	public static View findChildById(ViewGroup viewGroup, int viewId) {
		if (viewId == -1 || viewGroup == null
				|| viewGroup.getChildCount() == 0) {
			return null;
		}
		View finded = null;
		// Only direct children are searched, not deeper descendants.
		for (int index = 0; index < viewGroup.getChildCount(); index++) {
			View child = viewGroup.getChildAt(index);
			if (child.getId() == viewId) {
				finded = child;
				break;
			}
		}
		return finded;
	}

	/**
	 * 将传入的html文件内容存储到文件
	 * 
	 * @param content
	 * @return 返回存储好后的fileUrl
	 */
	public static String saveHtmlToFile(Context context, String name,
			String content) {
		if (content == null) {
			return null;
		}
		try {

			File dir = new File(context.getFilesDir(), "/html/");
			if (!dir.exists()) {
				// Only one directory level is created, and the result is not checked; a failure
				// surfaces as an exception that makes the method return null.
				dir.mkdir();
			}
			File indexFile = new File(dir.getAbsolutePath() + "/" + name);
			if (!indexFile.exists()) {
				indexFile.createNewFile();
			}
			// The content is encoded with the platform default charset.
			FileOutputStream out = new FileOutputStream(indexFile);
			try {
				out.write(content.getBytes());
			} finally {
				out.close();
			}
			return "file://" + indexFile.getAbsolutePath();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * <br> 功能简述:调起应用实现方式 - for api sdk
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param context 上下文
	 * @param tgturl 要调起的deeplink
	 * @return 0：不是deeplink，1：调起成功，2：调起失败
	 */
	public static int openDeepLink(Context context,String tgturl) {
		if (tgturl == null || tgturl.length() == 0){
			return 0;
		}
		// http and ftp links are reported as 0, "not a deeplink", so callers handle them as normal
		// URLs.
		if (tgturl.startsWith("http") || tgturl.startsWith("ftp")) {
			return 0;
		}
		try {
			LogUtil.logDebug("API", "使用Deeplink:" + tgturl);
			Intent i = Intent.parseUri(tgturl, Intent.URI_INTENT_SCHEME);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Setting the component and the selector to null and adding BROWSABLE means an intent
			// URI cannot name an explicit target component.
			i.setComponent(null);
			i.setSelector(null);
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return 1;
	}
	
	/**
	 * <br> 功能简述:判断包名对应得程序是否已经安装
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param packageName 包名
	 * @return true/false
	 */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        } 
        
        PackageManager pm = context.getPackageManager();
        
        try {
            // Returns true only if the package manager resolves the name. A NameNotFoundException
            // means the package is not installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.logDebug("API", packageName+"未安装.");
			return false;
        }
    }
}
