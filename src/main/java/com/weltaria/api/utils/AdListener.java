package com.weltaria.api.utils;

import android.view.View;

/**
 * Ad lifecycle callbacks; every method must be implemented.
 */
public abstract class AdListener {
    /**
     * 接收广告被关闭
     *
     * @param adView 关闭广告View对象
     */
    public abstract void onClosedAd(View adView);


    /**
     * Called when the splash ad is about to close, before onClosedAd.
     */
    public abstract void onSpreadPrepareClosed();

    /**
     * 广告完成
     *
     * @param adView 完成广告View对象
     */
    public abstract void onCompleted(View adView);

    /**
     * 广告展示后执行的方法
     *
     * @param adView ，广告View对象
     */
    public abstract void onDisplayed(View adView);

    /**
     * 广告加载失败，会返回错误的原因
     *
     * @param adView  尝试加载该广告的View对象
     * @param errCode 错误信息
     */
    public abstract void onRecieveFailed(View adView, String errCode);

    /**
     * 广告加载成功
     *
     * @param adView 获取成功的广告View对象
     */
    public abstract void onRecieveSuccess(View adView);

    /**
     * 点击广告后执行
     *
     * @param adView 点击的广告View对象
     */
    public abstract void onClicked(View adView);
}
