/*
 * Adds layout inflation by resource id and a button and dismiss callback on top of
 * BaseAlertDialog. The constructor forwards every dismissal to the callback's onDismiss and calls
 * init once the dialog is built. Subclasses supply getLayoutId and may use init for setup that
 * needs the finished dialog.
 */
package com.weltaria.common.policy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 带有上下文信息对话框 此处只负责View的加载
 */
public abstract class ContextAlertDialog extends BaseAlertDialog {
    protected ButtonCallback callback;
    protected WeakReference<Context> contextRef;

    public ContextAlertDialog(Context context, ButtonCallback callback) {
        // The context must be an Activity, or this cast throws ClassCastException.
        super((Activity) context);
        this.contextRef = new WeakReference<>(context);
        // Set only after super returns, so callback and contextRef are still null while createView
        // runs during the base constructor.
        this.callback = callback;
        setOnDismissListener(new DismissListener() {
            @Override
            public void onDismissed() {
                // Assumes a non-null callback; a null one would throw as soon as the dialog
                // closes.
                ContextAlertDialog.this.callback.onDismiss();
            }
        });
        // Called last, after the dismiss listener is attached, so overrides see a fully built
        // dialog.
        init();
    }

    @Override
    public View createView(Context context) {
        return inflateView(context, getLayoutId());
    }


    private View inflateView(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }


    protected int getLayoutId() {
        // Subclasses override this with a real layout; 0 is not a valid layout resource.
        return 0;
    }

    protected int getOrientation() {
        if (getActivity() == null) {
            // Falls back to portrait when the activity is gone.
            return Configuration.ORIENTATION_PORTRAIT;
        }

        return getActivity().getResources().getConfiguration().orientation;
    }

    protected void init() {
    }

    public interface ButtonCallback {
        //仅使用了onButtonClick回调
        boolean onButtonClick(int type, int kind);

        void onDismiss();
    }
}
