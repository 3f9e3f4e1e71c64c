/*
 * Receives the privacy prompt's outcome: 1 agreed, 0 refused.
 */
package com.weltaria.common.policy;

public interface PolicyCallback {

    /**
     * 返回用户同意(1)或者拒绝（0），后续操作ID
     */
    void onPolicyResult(int result, String data);

}
