/*
 * FragmentActivity base with BaseAct's lifecycle handling, without the FCM step, plus camera and
 * album permission checks. Each check stores its callback, then either answers it at once with the
 * current state or, on Android M and later when not yet granted, requests the permission and
 * answers it later from onRequestPermissionsResult. Request codes 9911 for camera and 9912 for
 * album link the result back to those checks.
 */
package com.weltaria.common;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltaria.common.permission.PermissionCallback;
import com.weltaria.common.permission.PermissionHelper;

// Fragmentを利用するActivityの基底
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseActFragment extends FragmentActivity {
	// システムへの登録コントローラ
	protected BaseActivityHelper baseHelper = null;
	// 表示中か
	protected boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores app info only when the activity is recreated from saved state.
		if (savedInstanceState != null)
			UserApp.curApp().restoreAppInfo();
		super.onCreate(savedInstanceState);
		// コントロールの初期化を行う
		initControls();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		UserApp.curApp().restoreAppInfo();
	}

	/**
	 * コントロールデータの初期化を行う
	 */
	protected void initControls() {
		setContentView();

		// システムへの登録コントローラ
		baseHelper = new BaseActivityHelper();
		baseHelper.init(this);
	}

	protected void setContentView() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		UserApp.curApp().onResume(this);
		BaseActivityHelper.onResume(this);

		// Runs on each resume until onStartRun sets started, so overrides must call super to make
		// it fire once.
		if (!started)
			onStartRun();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseActivityHelper.onPause(this);
	}

	@Override
	protected void onStop() {
		UserApp.curApp().saveAppInfo();
		super.onStop();
	}

	/**
	 * メイン処理のスタートを実行する。
	 */
	public void onStartRun() {
		started = true;
	}

	public void finishAct() {
		finish();
	}

	/**
	 * One slot shared by both checks, so starting a second check before the first result arrives
	 * replaces the first callback; it is not cleared after use.
	 */
	private PermissionCallback permissionCallback;

	public void checkCameraPermission(PermissionCallback callback){
		this.permissionCallback = callback;
		// Below Android M the else branch runs and passes along whatever has reports.
		boolean has = PermissionHelper.hasCameraPermission(this, 9911);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !has){
			PermissionHelper.requestCameraPermission(this, 9911);
		}else {
			if(callback != null){
				callback.onPermissionResult(has);
			}
		}
	}

	public void checkAlbumPermission(PermissionCallback callback){
		this.permissionCallback = callback;
		boolean has = PermissionHelper.hasAlbumPermission(this, 9912);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !has){
			PermissionHelper.requestAlbumPermission(this, 9912);
		}else {
			if(callback != null){
				callback.onPermissionResult(has);
			}
		}
	}

	/**
	 * Answers the callback of checkCameraPermission/checkAlbumPermission once the request returns.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode == 9911 || requestCode == 9912) && permissionCallback != null) {
			// Empty results, as when the request is cancelled, count as denied; otherwise every
			// entry must be granted, so [GRANTED, DENIED] gives false.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			permissionCallback.onPermissionResult(granted);
		}
	}
}
