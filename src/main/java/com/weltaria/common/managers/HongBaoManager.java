/*
 * User and score contract: logins, score lookup, withdraw screen, per-activity score rule and
 * score exchange. Results come through a Callback typed String, or Integer for exchangeScore.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

@Keep
public interface HongBaoManager {
    String TAG = "DBT-HongBaoManager";

    void login(Callback<String> callback);

    void thirdUserLogin(Callback<String> callback);

    void getUserScore(Callback<String> callback);

    void showWithDraw();

    void getScoreRule(String activityId, Callback<String> callback);

    void exchangeScore(String userName, int userScore, String activityId, Callback<Integer> callback);
}
