/*
 * Base activity whose onCreate restores app info when recreated and then runs initControls, which
 * calls the setContentView hook and builds the BaseActivityHelper. Resume and pause are forwarded
 * to UserApp and the helper, onStop saves app info, and an FCM message carried in the launch
 * extras is handed to FCMManager. onStartRun runs on every resume until it sets bStarted, so
 * overrides need to call super.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FCMManager;

public class BaseAct extends Activity {
	// システムへの登録コントローラ
	protected BaseActivityHelper baseHelper = null;
	// 表示中か
	protected boolean bStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a recreated activity has a saved state, so a fresh launch skips the restore.
		if (savedInstanceState != null)
			UserApp.curApp().restoreAppInfo();
		super.onCreate(savedInstanceState);
		// コントロールの初期化を行う
		initControls();

		Bundle bundle = getIntent().getExtras();
		// Handled once, on create.
		if (DBTClient.getManager(FCMManager.class).isValidFCMBundle(bundle)) {
			DBTClient.getManager(FCMManager.class).receiveMessageFromBundle(bundle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		if (!bStarted)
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
		bStarted = true;
	}

	public void finishAct() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * システムへの登録コントローラの取得する
	 */
	public BaseActivityHelper getBaseHelper() {
		return baseHelper;
	}
}
