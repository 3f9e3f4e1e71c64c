/*
 * Wraps an Android Dialog with a title-less, transparent window whose content view comes from the
 * subclass. The constructor builds the whole dialog at once: it asks createView for the layout and
 * the two shouldCancel hooks for the dismissal rules. show and dismiss then act on that one
 * dialog, and an optional listener is told when it closes.
 */
package com.weltaria.common.policy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * 基类：包含对话框基本的一些方法
 */
public abstract class BaseAlertDialog {
    /**
     * Held weakly so an open dialog does not keep a destroyed activity in memory; getActivity can
     * therefore return null.
     */
    protected WeakReference<Activity> activityRef;
    protected Dialog dialog;
    private DismissListener dismissListener;

    public BaseAlertDialog(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        dialog = new Dialog(activity);

        //对话框边框样式设置
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs the overridden createView from inside this constructor, before any subclass
        // constructor body or field initializer has run, so overrides must not depend on subclass
        // fields.
        dialog.setContentView(getContentView(activity));
        // Both hooks default to false, so unless a subclass overrides them, touching outside and
        // pressing back leave the dialog open.
        dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        dialog.setCancelable(shouldCancelOnBack());
        // A transparent window background lets the content view's own background and corners show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    protected View getContentView(Context context) {
        return createView(context);
    }

    public abstract View createView(Context context);


    //点击外部区域 控制对话框关闭
    protected boolean shouldCancelOnTouchOutside() {
        return false;
    }

    //按返回按钮 控制对话框关闭
    protected boolean shouldCancelOnBack() {
        return false;
    }


    public interface DismissListener {
        void onDismissed();
    }


    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        // Replaces any earlier listener on the dialog; the listener given must be non-null, since
        // it is called without a check when the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismissed();
            }
        });
    }


    protected Activity getActivity() {
        // Returns null both when no activity was given and when it has since been collected.
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Skips the call when the dialog is already showing, so repeated calls don't stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
