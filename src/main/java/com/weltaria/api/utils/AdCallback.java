package com.weltaria.api.utils;

/**
 * Receives the result of an ad load; onFailure is required, and onSuccess does nothing by default.
 */
public abstract class AdCallback {

    public abstract void onFailure(String msg);

    public void onSuccess(AdConfig2 config) {

    }

}
