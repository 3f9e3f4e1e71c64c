/*
 * ActivityGroup base with BaseAct's lifecycle handling minus the FCM step: app info is restored on
 * recreation and saved in onStop, initControls calls the setContentView hook and builds the
 * BaseActivityHelper, and resume and pause are forwarded to UserApp and the helper. onStartRun
 * fires on every resume until it sets started.
 */
package com.weltaria.common;

import android.app.ActivityGroup;
import android.os.Bundle;

// ActivityGroupを利用するActivityの基底
public class BaseActGroup extends ActivityGroup {
	// システムへの登録コントローラ
	protected BaseActivityHelper baseHelper = null;
	// 表示中か
	protected boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Skipped on a fresh launch, since only recreation supplies a saved state.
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

}
