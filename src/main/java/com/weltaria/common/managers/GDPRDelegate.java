package com.weltaria.common.managers;

/**
 * Result of the GDPR consent flow. what: 0 init failed, 1 not an EEA user, 2 accepted, 3 refused,
 * 4 closed.
 */
public interface GDPRDelegate {
    /**
     * params carries text from the implementation; GDPRManagerTest passes its class name.
     */
    void onComplete(int what, String params);
}
