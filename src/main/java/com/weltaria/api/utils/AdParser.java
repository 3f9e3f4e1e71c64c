/*
 * Turns ad-server JSON into stored rows and AdConfig2 objects, and builds local "platform" ads
 * from an AdConfigItem. storeAdsResponse checks the response status and writes each adsinfo entry
 * through ApiDbHelper. parseAdInfo maps one ad JSON object onto an AdConfig2, including trackers,
 * companion ads and rewarded-video details. selectAds chooses platforms from the config and passes
 * each to buildSelectedAd. buildSelectedAd copies the platform fields and loads bitmaps from a
 * locale-dependent resource directory. All methods are static and share no state.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltaria.api.config.bean.AdConfigItem;
import com.weltaria.api.config.bean.AdPlatform;
import com.weltaria.api.resource.BitmapLoader;
import com.weltaria.api.resource.AdCacheManager;
import com.weltaria.common.AdsConstantReader;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br> 类描述:AD信息解析类
 *
 */
public class AdParser {
	
	/**
	 * A null or empty response does nothing and throws nothing; otherwise the status must be
	 * "success" and "adsinfo" present, or an SDKException is thrown carrying the server's msg or
	 * the default message.
	 */
	public static void storeAdsResponse(String response,Context context) throws JSONException, SDKException {
		if(response != null && response.length() > 0) {
			JSONObject adListJsonObj = new JSONObject(response);
			String status = "error";
			String msg = "没有获取到正确的服务器返回的信息";
			String type = "error";
			int expires;
			int version;
			int adid;
			long adsReleaseTiem;
			long adsTimeRange;
			long downTime = System.currentTimeMillis();
			if(adListJsonObj.has("status")) {
				status = adListJsonObj.getString("status");
			}
			if(adListJsonObj.has("msg")) {
				msg = adListJsonObj.getString("msg");
			}
			if(adListJsonObj.has("count")) {
				expires = adListJsonObj.getInt("count");
			}
			if(adListJsonObj.has("type")) {
				type = adListJsonObj.getString("type");
			}
			if(adListJsonObj.has("DBTChange")) {
				version = adListJsonObj.getInt("DBTChange");
			}
			// A missing adid becomes 0, and every row of this response is inserted under that same
			// adid and type.
			adid = adListJsonObj.has("adid") ? adListJsonObj.getInt("adid") : 0;
			if(adListJsonObj.has("adsReleaseTiem")) {
				adsReleaseTiem = adListJsonObj.getLong("adsReleaseTiem");
			}
			if(adListJsonObj.has("adsTimeRange")) {
				adsTimeRange = adListJsonObj.getLong("adsTimeRange");
			}
			// Because status defaults to "error", a response without a status field always throws
			// here, even if adsinfo is present.
			if(adListJsonObj.has("adsinfo") && "success".equals(status)) {
				JSONArray tempJsonArray = adListJsonObj.getJSONArray("adsinfo");
				for(int i = 0 ; i < tempJsonArray.length() ; i++) {
					JSONObject tempJsonObj = tempJsonArray.getJSONObject(i);
					// Each array element is stored as its JSON text; a successful response with an
					// empty adsinfo array stores nothing and does not throw.
					ApiDbHelper.getInstance(context.getApplicationContext()).insertAdData(adid, type, tempJsonObj.toString());
				}
			} else {
				throw new SDKException(msg);
			}
		}
	}
	
	/**
	 * <br> 功能简述:解析广告内容并返回广告类
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param adInfoJsonObj 服务端返回的广告JSON
	 * @return 根据服务端返回的JSON生成的广告类
	 * @throws JSONException
	 */
	public static AdConfig2 parseAdInfo(JSONObject adInfoJsonObj)throws JSONException{
		
		// 存放所有跟踪信息
		Map<String,Object> tTrackers = new HashMap<String,Object>();
		
		//实例化一个广告对象
		AdConfig2 cfg = new AdConfig2();
		
		// Keys absent from the JSON leave the corresponding AdConfig2 values untouched, so the
		// defaults of AdConfig2 apply.
		if(adInfoJsonObj.has("adid")) {
			cfg.setAdId(adInfoJsonObj.getInt("adid"));
		}
		if(adInfoJsonObj.has("adtype")){
		   cfg.setAdType(adInfoJsonObj.getString("adtype"));
		}
		if(adInfoJsonObj.has("url")) {
		   cfg.setUrl(adInfoJsonObj.getString("url"));
		}
		if(adInfoJsonObj.has("cbw")) {
			cfg.setCloseBtnWidth(adInfoJsonObj.getInt("cbw"));
		}
		if(adInfoJsonObj.has("cbh")) {
			cfg.setCloseBtnHeight(adInfoJsonObj.getInt("cbh"));
		}
		if(adInfoJsonObj.has("w")){
		   // Width and height are read as strings and converted by ValueFormatter.toInt with -1
		   // passed as the fallback; the same handling applies to "h" below.
		   cfg.setWidth(ValueFormatter.toInt(adInfoJsonObj.getString("w"),-1));
		}
		if(adInfoJsonObj.has("h")){
		   cfg.setHeight(ValueFormatter.toInt(adInfoJsonObj.getString("h"),-1));
		}
		if(adInfoJsonObj.has("LogoUrl")){
		   cfg.setLogoUrl(adInfoJsonObj.getString("LogoUrl"));
		}
		if(adInfoJsonObj.has("title")){
			cfg.setTitle(adInfoJsonObj.getString("title"));
		}
		if(adInfoJsonObj.has("subhead")){
			cfg.setSubhead(adInfoJsonObj.getString("subhead"));
		}
		if(adInfoJsonObj.has("text")){
			cfg.setText(adInfoJsonObj.getString("text"));
		}
		if(adInfoJsonObj.has("bgcolor")){
			cfg.setBgColor(adInfoJsonObj.getString("bgcolor"));
		}
		// rotate字段目前不使用
		adInfoJsonObj.has("rotate");
		if(adInfoJsonObj.has("Iconurl")){
			cfg.setIconUrl(adInfoJsonObj.getString("Iconurl"));
		}
		if(adInfoJsonObj.has("h5data")){
			cfg.setH5Data(HtmlWrapper.wrapHtml(adInfoJsonObj.getString("h5data")));
		}
		if(adInfoJsonObj.has("countdown")){
			String temp = adInfoJsonObj.getString("countdown");
			// The string "-1" switches the countdown off. Otherwise, for example, "3000" gives
			// 3000 ms, and "0" is replaced by 5000; 5000 is also the fallback passed for text that
			// toInt cannot convert.
			if(temp.equals("-1")){
				cfg.setNoCountDown(Boolean.valueOf(true));
			}else{
				cfg.setNoCountDown(Boolean.valueOf(false));
					int cd = ValueFormatter.toInt(temp,5000);
					cfg.setCountDown(cd==0?5000:cd);
			}
		}
		
		//支持广告分类控制以及多个广告平台轮播
		if(adInfoJsonObj.has("isCc")) {
			// org.json getBoolean accepts JSON booleans and the strings "true"/"false"; any other
			// value throws JSONException and aborts the whole parse.
			boolean isCC = adInfoJsonObj.getBoolean("isCc");
			cfg.setIsCc(Boolean.valueOf(isCC));
		}
		//支持闪屏是否显示广告开关以及广告是否可点击
		if(adInfoJsonObj.has("isCst")) {
			boolean isCst = adInfoJsonObj.getBoolean("isCst");
			cfg.setIsCst(Boolean.valueOf(isCst));
		}
		//支持广告是否第三方展示开关
		if(adInfoJsonObj.has("isSW")) {
			boolean isSW = adInfoJsonObj.getBoolean("isSW");
			cfg.setIsSw(Boolean.valueOf(isSW));
		}
		//支持广告调试开关
		if(adInfoJsonObj.has("dbug")) {
			boolean isApiDebug = adInfoJsonObj.getBoolean("dbug");
			cfg.setDebug(Boolean.valueOf(isApiDebug));
		}
		//关闭广告类型
		if(adInfoJsonObj.has("adsCloseType")) {
			// This show type can be overwritten later: a non-empty vDtl.vUrl forces it to 3.
			cfg.setShowType(adInfoJsonObj.getInt("adsCloseType"));
		}
		
		if(adInfoJsonObj.has("dl")) {
			cfg.setDl(adInfoJsonObj.getString("dl"));
		}
		
 	    //在请求API 弹窗确认
		Object downloadConfirm = adInfoJsonObj.has("dwconfrim")?adInfoJsonObj.get("dwconfrim"):null;
		// Only a real JSON boolean is applied; a string such as "true" is ignored here, unlike
		// clickReqNext below, which is parsed from text.
		if(downloadConfirm instanceof java.lang.Boolean){
			cfg.setDownloadConfirm((Boolean) downloadConfirm);
		}
		//请求广告是否由原生广告点击"请求下一个"调用
		if(adInfoJsonObj.has("clickReqNext")){
			String reqNext = adInfoJsonObj.getString("clickReqNext");
			if(reqNext != null){
				// Boolean.parseBoolean yields true only for "true" (any case), so "1" or "yes"
				// become false.
				cfg.setClickReqNext(Boolean.parseBoolean(reqNext));
			}
		}
		//点击位置类型
		if(adInfoJsonObj.has("click_pos_type")){
			String clickPosType = adInfoJsonObj.getString("click_pos_type");
			if(clickPosType != null){
				cfg.setClickPosType(ValueFormatter.toInt(clickPosType,0));//默认为0
			}
		}
		
	   if(adInfoJsonObj.has("action")) {
			//动作对象
		   JSONObject actionJsonObj = adInfoJsonObj.getJSONObject("action");
		   
		   String att = "";
		   
		   String atu = "";
		   
		   List<String> dlList = null;
		   
		   Map<String, Object> actionMap = new HashMap<String, Object>();
			
			//获取动作类型
			if(actionJsonObj.has("att")){
				att = actionJsonObj.getString("att");
				// An action with att but no atu sets only the action type; the action map and APK
				// file name stay unset.
				cfg.setActionType(att);
			}
			//获取动作URL
			if(actionJsonObj.has("atu")){
				atu = actionJsonObj.getString("atu");
				actionMap.put("atu", atu);
				cfg.setActionMap(actionMap);
				// 获取下载链接中的文件名
				String fileName = CommonUtil
						.getUrlFileName(atu, ".apk");
				// 保存文件名至配置类中
				cfg.setApkFileName(fileName);
			}
		
			//获取DeepLink
			if(actionJsonObj.has("dl")){
				JSONArray dlJsonArray = null;
				// An empty dl array still stores an empty, non-null list of deep links.
				dlList = new ArrayList<String>();
				dlJsonArray = actionJsonObj.getJSONArray("dl");
				if(dlJsonArray != null && dlJsonArray.length() > 0){
					for(int i = 0 ; i < dlJsonArray.length() ; i++){
						dlList.add(dlJsonArray.getString(i));
					}
				}
				cfg.setDeepLinks(dlList);
	
			}
			//获取包名
			if(actionJsonObj.has("dlpkg")){
				cfg.setPackageName(actionJsonObj.getString("dlpkg"));
			}
			
			// 下载
			if (actionJsonObj.has("download_track")) {
				// Download trackers go into the same tTrackers map as the "tracking" array below,
				// keyed by tkt. Entries without tkt are skipped, and an entry without tku maps to
				// an empty list.
				JSONArray tTrackArray = actionJsonObj
						.getJSONArray("download_track");
				for (int i = 0; i < tTrackArray.length(); i++) {
					JSONObject tTrackEntryJOBJ = tTrackArray.getJSONObject(i);
					List<String> tList = new ArrayList<String>();
					if (tTrackEntryJOBJ.has("tkt")) {
						// 获取tku倒扣参数
						JSONArray tkuJsonArray = null;
						if (tTrackEntryJOBJ.has("tku")) {
							tkuJsonArray = tTrackEntryJOBJ
									.getJSONArray("tku");
							if (tkuJsonArray != null && tkuJsonArray.length() > 0) {
								for (int j = 0; j < tkuJsonArray.length(); j++) {
									tList.add(tkuJsonArray.getString(j));
								}
							}
						}
						tTrackers.put(
								tTrackEntryJOBJ.getString("tkt"), tList);
					}
				}
			}
		}
		
		//获取数据上报URL
		if(adInfoJsonObj.has("tracking")){
			// Because this runs after download_track, a tkt that appears in both arrays keeps only
			// the list from "tracking"; within one array a repeated tkt keeps the later entry.
			JSONArray trackerArray = adInfoJsonObj.getJSONArray("tracking");
			
			for(int i = 0 ; i < trackerArray.length() ; i++) {
				JSONObject trackerInnerObj = trackerArray.getJSONObject(i);
				
				List<String> tList = new ArrayList<String>();
				if(trackerInnerObj.has("tkt")){
					//获取tku倒扣参数
					JSONArray tkuJsonArray = null;
					if(trackerInnerObj.has("tku")){
						tkuJsonArray = trackerInnerObj.getJSONArray("tku");
						if(tkuJsonArray != null && tkuJsonArray.length() > 0){
							for(int j = 0 ; j < tkuJsonArray.length() ; j++){
								tList.add(tkuJsonArray.getString(j));
							}
						}
					}
					tTrackers.put(trackerInnerObj.getString("tkt"), tList);
				}
				
			}
		}
		
		// The tracker map is always set, even when it is empty.
		cfg.setTrackers(tTrackers);
		
		if(adInfoJsonObj.has("cAd")){
			JSONArray cadJSONArray = adInfoJsonObj.getJSONArray("cAd");
			List<Map<String, Object>> cAdList = new ArrayList<Map<String, Object>>();
			Map<String, Object> cAdMap = null;
			for(int i = 0 ; i < cadJSONArray.length() ; i++){
				// Every cAd element yields its own map, even one with no recognised keys, and all
				// values stay strings, including the cAdh and cAdw sizes.
				cAdMap = new HashMap<String, Object>();
				JSONObject cAdJSONObject = cadJSONArray.getJSONObject(i);
				//发生事件
				if(cAdJSONObject.has("occasion")){
					cAdMap.put("occasion", cAdJSONObject.getString("occasion"));
				}
				//广告资源
				if(cAdJSONObject.has("cAdRes")){
					cAdMap.put("cAdRes", cAdJSONObject.getString("cAdRes"));
				}
				//所属广告类型
				if(cAdJSONObject.has("cAdType")){
					cAdMap.put("cAdType",cAdJSONObject.getString("cAdType"));
				}
				//替换的广告高度
				if(cAdJSONObject.has("cAdh")){
					cAdMap.put("cAdh", cAdJSONObject.getString("cAdh"));
				}
				//替换的广告宽度
				if(cAdJSONObject.has("cAdw")){
					cAdMap.put("cAdw", cAdJSONObject.getString("cAdw"));
				}
				cAdList.add(cAdMap);
			}
			cfg.setCAdList(cAdList);
		}
		//激励视频数据解析
	    if(adInfoJsonObj.has("vDtl")){
		   JSONObject vDtlJsonObj = adInfoJsonObj.getJSONObject("vDtl");
		   if(vDtlJsonObj.has("delivery")){
			   cfg.setDelivery(vDtlJsonObj.getString("delivery"));
		   }
		   if(vDtlJsonObj.has("keep")){
			   cfg.setKeep(vDtlJsonObj.getInt("keep"));
		   }
		   if(vDtlJsonObj.has("format")){
			   cfg.setFormat(vDtlJsonObj.getInt("format"));
		   }
		   //结束信息展示时长
		   if(vDtlJsonObj.has("vDura")){
			   cfg.setVideoDuration(vDtlJsonObj.getInt("vDura"));
		   }
		   if(vDtlJsonObj.has("hs")){
			   cfg.setHs(vDtlJsonObj.getString("hs"));
		   }
		   if(vDtlJsonObj.has("vaildTime")){
			   // The field name "vaildTime" is read exactly as spelled.
			   cfg.setValidTime(Long.valueOf(vDtlJsonObj.getLong("vaildTime")));
		   }
		   //视频文件地址
		   if(vDtlJsonObj.has("vUrl")){
			   String url = vDtlJsonObj.getString("vUrl");
			   cfg.setVideoUrl(url);
			   // A non-empty video URL marks the ad as video and overrides the show type with 3,
			   // whatever adsCloseType set.
			   if(!TextUtils.isEmpty(url)){
				   cfg.setShowType(3);
				   cfg.setVideo(true);
			   }
		   }
		   //跳转类型及跳转数据
		   if(vDtlJsonObj.has("pgt")){
				   JSONObject pgtJsonObj = vDtlJsonObj.getJSONObject("pgt");
				   //跳转类型
				   if(pgtJsonObj.has("pgty")){
					   cfg.setPgType(pgtJsonObj.getString("pgty"));
				   }
				   //跳转url
				   if(pgtJsonObj.has("pgtd")){
					   JSONObject pgtdJson = pgtJsonObj.getJSONObject("pgtd");
					   Map<String, Object> progressTrackers = new HashMap<String, Object>();
					   // Every key under pgtd must hold an array: getJSONArray throws otherwise,
					   // and that exception escapes and fails the whole parse, unlike "evt" below.
					   Iterator<String> keys = pgtdJson.keys();  
		                while (keys.hasNext()) {  
		                	String key = keys.next();
		                	JSONArray tkuUrlsArray = pgtdJson.getJSONArray(key);
		                	List<String> tkuUrl = new ArrayList<String>();
		                	for(int i = 0 ; i < tkuUrlsArray.length() ; i++){
		                		String url = tkuUrlsArray.getString(i);
		                		tkuUrl.add(url);
		                	}
		                	progressTrackers.put(key, tkuUrl);
		                }
		                cfg.setPgData(progressTrackers);
				   }
		   }
		   //激励视频中关键点上报数组的map
		   if(vDtlJsonObj.has("evt")){
			   JSONObject evt = vDtlJsonObj.getJSONObject("evt");
			   Map<String, Object> eventTrackers = new HashMap<String, Object>();
			   Iterator<String> keys = evt.keys();  
               while (keys.hasNext()) {  
               	String key = keys.next();
               	List<String> evtUrl = new ArrayList<String>();
               	// A key whose value is not an array is still recorded, with an empty list; an
               	// array that fails part-way keeps the URLs read before the failure.
               	try{//此key有可能是数组
               		JSONArray evtURlsArray = evt.getJSONArray(key);
               		for(int i = 0 ; i < evtURlsArray.length() ; i++){
               			String url = evtURlsArray.getString(i);
               			evtUrl.add(url);
               		}
               	}catch(Exception e){//不是数组时保留当前列表
               	}
               	eventTrackers.put(key, evtUrl);
               	
               }
               cfg.setEvents(eventTrackers); 
		   }
	    }
		return cfg;
	}
	 /**
	  * Returns null when the config has no platforms. "feeds" returns one ad per platform whose
	  * game id differs from the local GAMEID. Other types return a single platform picked at
	  * random, weighted by getWeight, and an empty list when those weights add up to 0.
	  */
	 public static List<AdConfig2> selectAds(Context context,AdConfigItem configItem) {
		//选中的平台
		AdPlatform platform = null;
		//根据广告类型获取到对应的广告数据
		String adType = configItem.getAdType();
		// The null return for an empty platform list differs from the empty list returned when
		// nothing is selected, so callers must handle both.
		List<AdConfig2> cfgs = new ArrayList<AdConfig2>();
		//获取到对应的平台数据
		List<AdPlatform> list = configItem.getPlatforms();
		if(list != null && list.size() >= 1) {
			
			// GAMEID defaults to 0; platforms whose game id equals it are excluded in both
			// branches.
			int localGameId = AdsConstantReader.getInt("GAMEID", 0);
			//信息流广告取所有非本游戏的平台
			if(TextUtils.equals("feeds", adType)){
				for (int i = 0; i < list.size(); i++) {
					platform = list.get(i);
					if(localGameId!= platform.getGameId()){
						// Feeds ads take every eligible platform in list order; the result is
						// empty if all of them match the local game id.
						cfgs.add(buildSelectedAd(adType, platform));
					}
				}
				return cfgs;
			}else{
				//按权重抽签
				int sum = 0;
				for (int i = 0; i < list.size(); i++) {
					platform = list.get(i);
					if(localGameId!= platform.getGameId()){
						sum = sum + platform.getWeight();
					}
				}
				LogUtil.logDebug(adType, " sum : "+sum);
				// No weight to draw from, for instance when every platform belongs to the local
				// game: no ad.
				if (sum <= 0) {
					return cfgs;
				}
				// Worked example: eligible weights 3, 0 and 5 give sum 8, so draw is 0..7. A draw
				// of 0–2 picks the first platform and 3–7 the third, and the zero-weight platform
				// can never be picked.
				int draw = new Random().nextInt(sum);
				LogUtil.logDebug(adType, " d : "+draw);
				int cumulativeWeight = 0;
				for (int i = 0; i < list.size(); i++) {
					platform = list.get(i);
					if(localGameId!= platform.getGameId()){
						cumulativeWeight = cumulativeWeight + platform.getWeight();	
						if (draw < cumulativeWeight) {
							// The break keeps platform pointing at the chosen entry; without it
							// the loop would leave platform as the last list element, even one
							// belonging to the local game.
							break;
						}
					}
				}
			}
			// Only the weighted branch reaches this line, adding exactly one ad.
			cfgs.add(buildSelectedAd(adType, platform));
		} else {
			LogUtil.logDebug(adType, "list null");
			return null;
		}
		return cfgs;
    }

	/**
	 * Returns null only for a null platform, and callers add that null to their list unchanged.
	 */
	private static AdConfig2 buildSelectedAd(String adType, AdPlatform platform) {
		if(platform == null){
			LogUtil.logDebug(adType, "platform null");
			return null;
		}
		AdConfig2 cfg = new AdConfig2();
		cfg.setPlatformAd(true);//默认处理
		cfg.setAdType(adType);//外网对应广告类型
		cfg.setTemplate(platform.getTemplate());//资源模板
		cfg.setGameId(platform.getGameId());//外网对应adid
		cfg.setName(platform.getName());//名称
		cfg.setPlatformTitle(platform.getTitle());//标题
		cfg.setPlatformSubTitle(platform.getSubTitle());//副标题
		cfg.setPlatformIconUrl(platform.getIconUrl());//标志物地址，iconUrl
		
		// 接着获取图片流，直接本地加载图片
		loadAdImages(cfg, adType);
		LogUtil.logDebug(adType, "adtype : "+adType);
		// "ban" maps to show type 0, "splash" to 1, and every other type, including "feeds", to 3.
		if(TextUtils.equals("ban", adType)) {
			cfg.setShowType(0);//接口广告
		}else if(TextUtils.equals("splash", adType)) {
			cfg.setShowType(1);//接口广告
		}else{
			cfg.setShowType(3);//接口广告
		}
		//广告点
		cfg.setActionType(String.valueOf(platform.getAdPoint()));
		LogUtil.logDebug(adType, "platform.getAtu() : "+platform.getAtu());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atu", platform.getAtu());
		cfg.setActionMap(map);
		// The package name is taken from the platform name.
		cfg.setPackageName(platform.getName());
		cfg.setDl(platform.getDl());
		return cfg;
	}

	private static void loadAdImages(AdConfig2 cfg, String adType) {
		Bitmap bannerbBitmap = loadImageBitmap(cfg.getPlatformTitle(), adType);
		cfg.setBannerBitmap(bannerbBitmap);
		Bitmap logoBitmap = loadImageBitmap(cfg.getPlatformSubTitle(), adType);
		cfg.setLogoBitmap(logoBitmap);
		Bitmap icoBitmap = loadImageBitmap(cfg.getPlatformIconUrl(), adType);
		cfg.setIconBitmap(icoBitmap);
	}
 
	/**
	 * Returns null for an empty name or an extension other than ".png"/".jpg"; this check is
	 * case-sensitive, so ".PNG" is rejected.
	 */
	private static Bitmap loadImageBitmap(String url, String adType) {
		LogUtil.logDebug(adType, "doDbtApiImage name : "+url);
		if(TextUtils.isEmpty(url)){
			return null;
		}else{
			if(url.contains("/")){
				// Keeps only the last path segment, e.g. "img/ads/banner.png" becomes
				// "banner.png".
				url = url.split("/")[url.split("/").length-1];
			}
			if(url.endsWith(".png")||url.endsWith(".jpg")){
                // Files are looked up under adType plus CN_PATH for Chinese locales, or adType
                // plus DEFAULT_PATH otherwise.
                return BitmapLoader.loadBitmap(url, BitmapLoader.getResourcePath(isChineseLocale() ? adType+AdCacheManager.CN_PATH : adType+ AdCacheManager.DEFAULT_PATH, false));
			}else{
				LogUtil.logDebug(adType, "doDbtApiImage name is not png jpg: "+url);
				return null;
			}
		}
	}

	private static boolean isChineseLocale() {
		// Locale.toString gives forms such as "zh_CN" or "en_US"; plain "zh" and the zh_CN, zh_TW
		// and zh_HK prefixes count as Chinese, while "zh_SG" does not.
		String localeLanguage = Locale.getDefault().toString();
		if(TextUtils.isEmpty(localeLanguage)){
			return false;}
		if ("zh".equals(localeLanguage) || localeLanguage.startsWith("zh_CN")
				||localeLanguage.startsWith("zh_TW")|| localeLanguage.startsWith("zh_HK")) {//中文包含香港
			return true;
		}else {
			return false;
		}
	}
}
