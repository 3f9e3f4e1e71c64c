package com.weltaria.api.utils;

/**
 * Error answered by the API ad server: AdParser.storeAdsResponse throws it with the server's
 * "msg" when the status is not "success" or the ad list is missing.
 */
public class SDKException extends Exception {

    public SDKException(String msg) {
        super(msg);
    }
}
