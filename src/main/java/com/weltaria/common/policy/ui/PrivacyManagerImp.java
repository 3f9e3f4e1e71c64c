/*
 * Shows the privacy agreement at startup and reports the user's answer to a PolicyCallback.
 * showPrivacy decides from the region, the AppLocation and ShowStartActPrivacyDlg settings and a
 * saved agree flag whether to prompt. If none is needed it reports agreement at once; otherwise it
 * builds the prompt text from a bundled asset with the permission description inserted, then shows
 * PrivacyAlertDialog. Refusing there can lead to a second dialog, PrivacyCheckDialog, when online
 * config asks for it. Only an agree choice stores the flag in the DBTPrivacy preferences, so after
 * a refusal the prompt appears again on the next showPrivacy.
 */
package com.weltaria.common.policy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

import com.weltaria.common.AdsConstantReader;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.policy.PolicyCallback;
import com.weltaria.common.policy.PolicyWebLauncher;
import com.weltaria.common.policy.ui.dialog.PrivacyAlertDialog;
import com.weltaria.common.policy.ui.dialog.PrivacyCheckDialog;
import com.weltaria.common.utils.ValueFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * 符合国内要求的隐私协议
 */
@Keep
public class PrivacyManagerImp implements PrivacyManager {

    private static final String TAG = "PrivacyManagerImp";
    static final String PrivacyManagerVersion = "1.0.0";

    /**
     * Held weakly; getContext returns null once the context is collected.
     */
    private WeakReference<Context> contextRef = null;
    private PolicyCallback mDelegate;
    SharedPreferences sharedPreferences;

    private final String DBT_PRIVACY_DLG = "dbt_privacy_dlg";
    private final String DBT_PRIVACY_AGREE = "dbt_privacy_agree";
    private final String DBT_PRIVACY_DISAGREE_PRE = "dbt_privacy_disagree_pre";
    private final String DBT_PRIVACY_AGREE_DLG2 = "dbt_privacy_agree_dlg2";
    private final String DBT_PRIVACY_DISAGREE_DLG2 = "dbt_privacy_disagree_dlg2";


    public PrivacyManagerImp() {
        super();
    }

    @Override
    public void showPrivacy(Context context, PolicyCallback delegate) {
        contextRef = new WeakReference<Context>(context);
        mDelegate = delegate;
        // Opened here so the agree flag is read from the same DBTPrivacy file that invalidAlert
        // writes.
        sharedPreferences = context.getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        if (isPopAlert()) {
            startPrivacyAlert();
        } else {
            if (mDelegate != null) {
                // No prompt is needed, so the caller hears agreement at once with result 1.
                mDelegate.onPolicyResult(1, "");
            }
        }
    }

    @Override
    public boolean isAgreePrivacy() {
        // Works even before showPrivacy, because getAlreadyAgree opens the preferences itself when
        // needed.
        return getAlreadyAgree();
    }

    //是否弹出提示框
    private boolean isPopAlert() {
        BaseActivityHelper.isInstallVersion(getContext());
        // Prompting needs all four checks below: channel "cn", ShowStartActPrivacyDlg true
        // (default true), not yet agreed, and AppLocation 0 (default 0).
        boolean countryFlag = "cn".equalsIgnoreCase(UserApp.curApp().getChannelLocal());
        int locationIndex = AdsConstantReader.getInt("AppLocation", 0);
        boolean appLocationFlag = locationIndex == 0;
        boolean pushStartActAlert = AdsConstantReader.getBoolean("ShowStartActPrivacyDlg", true);
        boolean alreadyAgree = getAlreadyAgree();

        UserApp.LogD(TAG, "CN地区：" + countryFlag + ",市场需要:" + pushStartActAlert + ",用户同意:" + alreadyAgree);

        return pushStartActAlert && countryFlag && !alreadyAgree && appLocationFlag;
    }

    //获取是否同意隐私协议
    private boolean getAlreadyAgree() {
        if (sharedPreferences == null) {
            sharedPreferences = UserApp.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }

        // Defaults to false, so a fresh install counts as not yet agreed.
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    //记录隐私同意
    private void invalidAlert() {
        if (sharedPreferences == null) {
            sharedPreferences = UserApp.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }

        // commit writes synchronously, so the flag is on disk before the caller's next step.
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", true).commit();
    }

    //0:仅有协议 1:双重协议
    private boolean isShowSecondAlert() {
        String value = BaseActivityHelper.getOnlineConfigParams("privacy_alert_kind");
        // Only the value 1 turns on the second dialog; 0 is the fallback passed in for a missing
        // or unparsable value.
        return ValueFormatter.parseInt(value, 0) == 1;
    }

    //开始弹出协议
    private void startPrivacyAlert() {
        String privacyText = getPrivacyStringFromAsset();
        if (privacyText != null) {
            String permisString = PermissionHelper.getPermissionDescription();
            UserApp.LogD(TAG,"权限描述:"+permisString);
            // Swaps the <!--Content--> placeholder for the permission description; skipped when
            // the asset could not be read.
            privacyText = privacyText.replace("<!--Content-->", permisString);//替换协议里面权限字符串
        }
        ContextAlertDialog.ButtonCallback callback = new ContextAlertDialog.ButtonCallback() {
            @Override
            public boolean onButtonClick(int type, int kind) {
                //kind 0:同意 -1:预拒绝 其他:拒绝
                boolean secondAlert = isShowSecondAlert();
                if (kind == PrivacyAlertDialog.KIND_AGREE) {//同意
                    if (mDelegate != null) {
                        mDelegate.onPolicyResult(1, "");
                    }
                    // The delegate hears the answer before the flag is stored.
                    invalidAlert();

                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree");
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);//隐私弹框上报事件
                } else if (kind == -1) {//预拒绝
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_pre");
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE);//隐私弹框上报事件
                    // Pre-refusal only records events and returns false; it is the only branch
                    // here that does not return true.
                    return false;
                } else {//拒绝
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree");
                    if (secondAlert) {
                        // The user has refused but the delegate is not told yet; the second dialog
                        // gives the final answer.
                        startPrivacyCheckAlert(true);
                    } else {
                        if (mDelegate != null) {
                            mDelegate.onPolicyResult(0, "");
                        }
                    }
                }

                return true;
            }

            @Override
            public void onDismiss() {

            }
        };
        PrivacyAlertDialog alertDialog = new PrivacyAlertDialog(
                getContext(), callback, new PrivacyAlertDialog.LinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                // Checked in this order, so a URL containing both "privacy" and "xieyi" opens the
                // privacy page.
                if (url.contains("privacy")) {
                    // Assumes the stored context is an Activity, as ContextAlertDialog already
                    // does.
                    PolicyWebLauncher.gotoPrivacyPolicyStatic((Activity) getContext());

                } else if (url.contains("xieyi")) {
                    PolicyWebLauncher.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, "", "", privacyText == null ? "协议加载不正确" : privacyText, "");
        alertDialog.show();
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG);//隐私弹框上报事件

    }


    //开始第二重弹窗
    private void startPrivacyCheckAlert(boolean cancelable) {
        ContextAlertDialog.ButtonCallback callback = new ContextAlertDialog.ButtonCallback() {
            @Override
            public boolean onButtonClick(int type, int kind) {
                //kind 0:确认选择 1:服务条款 2:隐私政策
                if (kind == PrivacyCheckDialog.KIND_CHOICE) {
                    // On the choice button, type 1 means agree; any other type counts as a
                    // refusal.
                    if (type == 1) {
                        if (mDelegate != null) {
                            mDelegate.onPolicyResult(1, "");
                        }
                        invalidAlert();

                        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE_DLG2);//隐私第二弹框上报事件
                    } else {
                        // A refusal here stores nothing, so a later showPrivacy prompts again if
                        // the other conditions still hold.
                        if (mDelegate != null) {
                            mDelegate.onPolicyResult(0, "");
                        }

                        BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_DLG2);//隐私第二弹框上报事件
                    }

                    return true;
                } else if (kind == PrivacyCheckDialog.KIND_TERMS) {//服务条款
                    PolicyWebLauncher.gotoTermsServiceStatic((Activity) getContext());
                    // Opening a linked page returns false, like pre-refusal above.
                    return false;
                } else if (kind == PrivacyCheckDialog.KIND_PRIVACY) {//隐私政策
                    PolicyWebLauncher.gotoPrivacyPolicyStatic((Activity) getContext());
                    return false;
                }

                return true;
            }

            @Override
            public void onDismiss() {

            }
        };
        PrivacyCheckDialog privacyCheckDialog = new PrivacyCheckDialog(
                getContext(), callback, cancelable);
        privacyCheckDialog.show();
    }

    private Context getContext() {
        // Returns the referent, or null once the context has been collected.
        if (contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * 得到Asset文件内容
     */
    public String getPrivacyStringFromAsset() {
        AssetManager assetManager = null;
        try {
            // Needs a live context; if it has been collected, getContext returns null and this
            // line throws.
            assetManager = getContext().getAssets();
            InputStream stream = assetManager.open("UserPrivacyContent.txt");
            // A missing asset throws IOException, which is logged and turns into a null return.
            return getPrivacyString(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回字符串
     */
    private String getPrivacyString(InputStream stream) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(stream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        // Every line gets "\n" appended, so CRLF files come back with plain "\n" endings, a
        // non-empty file always ends with one, and an empty file gives "".
        StringBuffer buffer = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing the buffered reader also closes the wrapped reader and the asset stream.
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return buffer.toString();
    }


}
