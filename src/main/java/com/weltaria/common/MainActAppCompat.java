/*
 * Review-prompting main activity built directly on AppCompatActivity, so it gets none of BaseAct's
 * lifecycle forwarding and only inflates the options menu without handling its items. At start it
 * registers itself with UserApp, checks for updates and runs the launch-counting review check:
 * three launches, more than a day since the last prompt and fewer than three counted prompts show
 * the dialog. A return from the comment screen marks done_comment, and finishing the activity also
 * exits the app.
 */
package com.weltaria.common;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.weltaria.common.utils.ValueFormatter;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainActAppCompat extends AppCompatActivity {
	// レビュー依頼を行うか
	protected boolean reputationEnabled = false;
	// レビュー依頼の起動回数
	private int reputationRequests = -1;
	// レビュー依頼の回数
	private int reputationCount = -1;
	// 前回依頼日
	private long reputationTime = -1;
	// レビュー依頼時の表示コントローラ
	private Dialog reputationDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initApp()) {
			return;
		}
	}

	/**
	 * メイン処理の初期化を実行します。
	 *
	 * @return 初期化処理が中断された場合はfalseを返します。
	 */
	protected boolean initApp() {
		// Nothing in initApp returns false, so onCreate always completes.
		UserApp.curApp().onAppStart();
		UserApp.curApp().setMainAct(this);

		BaseActivityHelper.checkUpdate(this);

		checkReputation();
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Finishing this activity also exits the app through UserApp.
		UserApp.curApp().doAppExit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * レビュー依頼時チェック
	 */
	private void checkReputation() {
		if (!reputationEnabled) {
			return;
		}

		if (reputationRequests < 0) {
			String value = UserApp.curApp().getSharePrefParamValue("reputation_req_times", "0");
			// A stored value that is not a whole number makes Integer.parseInt throw.
			reputationRequests = Integer.parseInt(value);
		}
		// Each launch adds one and saves it, e.g. a stored "0" becomes 1, and no prompt appears
		// until the count reaches 3.
		reputationRequests++;
		UserApp.curApp().setSharePrefParamValue("reputation_req_times", ValueFormatter.format(reputationRequests));

		// 3回プレイするたびにGoodレビュー依頼
		if (reputationRequests >= 3) {
			// 表示回数は3回まで
			if (reputationCount < 0) {
				String value = UserApp.curApp().getSharePrefParamValue("reputation_times", "0");
				reputationCount = Integer.parseInt(value);
			}
			if (reputationCount < 3) {
				// 依頼後1日立つ
				if (reputationTime < 0) {
					String value = UserApp.curApp().getSharePrefParamValue("reputation_time", "0");
					reputationTime = Long.parseLong(value);
				}
				long curTime = new Date().getTime();
				// The window is 86,400,000 ms, which still fits in int arithmetic; with the
				// default stored time of 0 the first check passes.
				if (curTime > reputationTime + 24 * 60 * 60 * 1000) {
					if (reputationDialog == null) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						View reputationDialogView = View.inflate(this, R.layout.dialog_reputation, null);

						alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info).setView(reputationDialogView).setCancelable(false);

						reputationDialog = alertDialogBuilder.create();
					}
					reputationDialog.show();

					reputationTime = curTime;
					UserApp.curApp().setSharePrefParamValue("reputation_time", ValueFormatter.format(reputationTime));

					String doneComment = UserApp.curApp().getSharePrefParamValue("done_comment", "0");
					// The count only grows once a comment screen has returned; until then prompts
					// keep appearing every three launches after a day.
					if ("1".equals(doneComment)) {
						reputationCount++;
						UserApp.curApp().setSharePrefParamValue("reputation_times", ValueFormatter.format(reputationCount));
					}

					// Counting starts again from zero after each prompt.
					reputationRequests = 0;
					UserApp.curApp().setSharePrefParamValue("reputation_req_times", ValueFormatter.format(reputationRequests));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// レビュー依頼時チェック
		if (reputationEnabled && BaseActivityHelper.REQUEST_CODE_COMMENT == requestCode) {
			UserApp.curApp().setSharePrefParamValue("done_comment", "1");
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	/**
	 * Relies on checkReputation having built the dialog; any view but the yes button only
	 * dismisses it.
	 */
	public void clickReputation(View view) {
		if (view.getId() == R.id.btn_reputation_yes) {
			reputationDialog.dismiss();
			// コメントを表示
			BaseActivityHelper.showCommentForResult(this);
		} else {
			reputationDialog.dismiss();
		}
	}
}
