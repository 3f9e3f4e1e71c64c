package com.weltaria.common.onlinetime;

/**
 * 用户在线时长返回监听
 */
public interface TimeCallback {

    /**
     * 返回时长信息
     * @param totalLiveTime  总在线时长 s
     * @param addLiveTime   增加的在线时长 s
     */
    void onTimeUpdated(Long totalLiveTime,int addLiveTime);

}
