/*
 * Consent contract: it reports an EEA-or-unknown location and whether the dialog should show, and
 * shows consent at launch or in the app through a GDPRDelegate.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface GDPRManager {
    String TAG = "DBT-GDPRManager";

    boolean locationInEeaOrUnknown();

    void init(Context context);

    void showGDPRInLuncher(Context activity, GDPRDelegate delegate);

    boolean isShowGDPRDialog();

    void showGDPRInApp(Context act, GDPRDelegate delegate);
}
