/*
 * Loads one ad config for a placement in a fixed order: report the tracking URL, fail at once when
 * the app's design mode is 1, answer from cache when a single ad is already available, and
 * otherwise fetch over the network with Volley. The network response is stored by AdParser and
 * then read back through the same cache path, so both branches hand the caller an AdConfig2 from
 * readCachedAd. For apiId 21 the cache is the AdConfigManager list, which must yield exactly one
 * ad. Other apiIds read a JSON row from ApiDbHelper, keyed by apiId and placement.
 */
package com.weltaria.api.base;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.api.config.AdConfigManager;
import com.weltaria.api.config.bean.AdConfigItem;
import com.weltaria.api.config.bean.AdListHolder;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.ApiDbHelper;
import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.AdConfig2;
import com.weltaria.api.utils.AdParser;
import com.weltaria.api.utils.RequestBuilder;
import com.weltaria.api.utils.SDKException;
import com.weltaria.api.utils.TrackReporter;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHelper {
    protected Context context;
    protected VolleySingleton requestQueue;

    //当前广告位id
    protected String placeId;

    private long lastTime = 0L;

    /**
     * The queue comes from the shared VolleySingleton, so every helper built on the same context
     * uses one request queue.
     */
    public ApiRequestHelper( Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        this.requestQueue = VolleySingleton.getInstance(context);
    }


    // 请求数据流程
    // [审核检查]-[读取缓存]-[请求并存储配置]-[返回 callback 广告内容数据]
    protected void loadAd(final int apiId, final String appId, final String locationId, String track_url, final AdCallback callback) {

        //先上报追踪地址
        TrackReporter trackReporter = new TrackReporter(context, requestQueue, apiId, placeId);
        // The tracking request fires before the review check and the cache lookup, so it is sent
        // on every loadAd call, including calls that end in failure or a cache hit.
        trackReporter.sendRequest(track_url);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // 存储广告配置
                    AdParser.storeAdsResponse(response, context);

                    // 读缓存
                    AdConfig2 mconfig = readCachedAd(apiId, placeId);
                    // When the stored response still yields no single ad, the caller hears a failure.
                    if (mconfig != null) {
                        callback.onSuccess(mconfig);
                    } else {
                        callback.onFailure("没有可用的广告");
                    }

                } catch (SDKException e) {
                    callback.onFailure("SDK返回错误：" + e.getMessage());
                    e.printStackTrace();

                } catch (JSONException e) {
                    callback.onFailure("解析JSON错误");
                    e.printStackTrace();
                }

            }
        };


        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailure("API数据请求错误:" + volleyError.getMessage());
            }
        };

        // The check comes after the listeners are built but before any cache read or request, so
        // in design mode 1 the caller gets this failure and nothing else runs.
        if (isReviewMode(context)) {
            callback.onFailure("shen he kai");
            return;
        }

        // On a cache hit onSuccess is called synchronously on the caller's thread and no network
        // request is made.
        AdConfig2 config = readCachedAd(apiId, placeId);
        if( config == null ) {
            StringRequest request = null;
            RequestBuilder requestBuilder = new RequestBuilder();

            String url = requestBuilder.buildUrl(context, placeId, apiId, appId, locationId);

            request = new StringRequest(url, listener, error);
            requestQueue.addToRequestQueue(request);
        }else{
            callback.onSuccess(config);
        }

    }


    /**
     * For a non-21 apiId, a missing row or a row that fails to parse as JSON both return null,
     * which sends loadAd to the network.
     */
    private AdConfig2 readCachedAd(int apiId, String currAdId) {
        // 类型21从广告配置列表中取，其余类型从数据库缓存中取
        if( apiId == 21) {
            return pickSingleAd(currAdId);

        }else {
            ApiDbHelper dbHelper = ApiDbHelper.getInstance(context.getApplicationContext());
            String adConfig = dbHelper.getAdData(apiId, currAdId);
            if (adConfig != null) {
                try {
                    JSONObject adConfigJson = new JSONObject(adConfig);

                    return AdParser.parseAdInfo(adConfigJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }


        return null;
    }

    // 列表中只有一个广告时返回该广告
    private AdConfig2 pickSingleAd(String currAdId){
        List<AdConfig2> dataList = buildAdList(currAdId);
        // Exactly one ad is required: a placement whose selection yields two ads returns null, and
        // the caller hears "no ad available".
        if(dataList != null && dataList.size() == 1){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * Returns null when there is no holder or its list is empty. Returns an empty list when no
     * item matches currAdId. Otherwise it returns what AdParser.selectAds gives for the matching
     * item.
     */
    private List<AdConfig2> buildAdList(String currAdId) {
        List<AdConfig2> dataList = new ArrayList<AdConfig2>();
        AdListHolder adsHolder = AdConfigManager.getInstance().getAdListHolder(context);
        //获得缓存的数据！
        if (adsHolder == null) {
            return null;
        }

        List<AdConfigItem> adsLists = adsHolder.getAdConfigItems();
        if ((adsLists == null) || (adsLists.size() < 1)) {

            ApiLog.logDebug("getResponseData", "adsLists null");

            return null;
        }
        for (int i = 0; i < adsLists.size(); i++) {
            AdConfigItem item = adsLists.get(i);
            if (!TextUtils.equals(currAdId, item.getPlaceId())) {
                continue;
            }

            //获得对应广告item的广告 list
            dataList = AdParser.selectAds(context, item);
            if (dataList != null) {
                dataList.size();
            }
            // Only the first item whose placeId matches is used; later duplicates are ignored.
            break;
        }
        return dataList;
    }

    private boolean isReviewMode(Context context) {
        boolean isReview = false;
        // A null context counts as not being in review mode.
        if ((context != null) && (UserApp.getDesignMode(context) == 1)) {
            isReview = true;
            ApiLog.logDebug(placeId, "isShenheOpen shenhe 1 ");
            return isReview;
        }
        return isReview;
    }
}
