package com.weltaria.common.policy.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.weltaria.common.R;
import com.weltaria.common.policy.ui.ContextAlertDialog;

/**
 * The confirmation after a decline. Reports to the callback: kind 0 with type 1 (agree) or type 0
 * (exit), kind 1 (terms page), kind 2 (privacy page); cancelling counts as exit.
 */
public class PrivacyCheckDialog extends ContextAlertDialog {

    public static final int KIND_CHOICE = 0;
    public static final int KIND_TERMS = 1;
    public static final int KIND_PRIVACY = 2;

    public PrivacyCheckDialog(Context context, ButtonCallback callback, boolean cancelable) {
        super(context, callback);
        dialog.setCancelable(cancelable);
        // Back or an outside tap (when cancelable) is reported as exit. Its return value is
        // ignored because the dialog is already closing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (PrivacyCheckDialog.this.callback != null) {
                    PrivacyCheckDialog.this.callback.onButtonClick(0, KIND_CHOICE);
                }
            }
        });
        // Terms and privacy taps dismiss only if the callback returns true, so the dialog can stay
        // open after a page is shown.
        bind(R.id.privacy_check_agree, 1, KIND_CHOICE);
        bind(R.id.privacy_check_exit, 0, KIND_CHOICE);
        bind(R.id.privacy_check_terms, 0, KIND_TERMS);
        bind(R.id.privacy_check_privacy, 0, KIND_PRIVACY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy_check;
    }

    private void bind(int viewId, final int type, final int kind) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback returns true when the choice is final.
                if (callback != null && callback.onButtonClick(type, kind)) {
                    dismiss();
                }
            }
        });
    }
}
