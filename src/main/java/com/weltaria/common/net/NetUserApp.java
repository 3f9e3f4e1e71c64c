/*
 * Extends the application object with server addressing, user session state, request URLs and a
 * response cache for a networked client. initServerAddr picks the active server from a resource
 * list, and the getCt*Url methods build query URLs against it from device and version details.
 * Login state lives both in the inherited userProps map and in the cookie and session fields; the
 * setters keep the two in step and persist through saveUserInfo, while restoreUserInfo and
 * loadUserInfo refill them. getCvtList and getCvData fetch JSON through NetUtil, and the cache
 * methods delegate to a lazily created CacheUtil that doAppExit closes.
 */
package com.weltaria.common.net;

import android.content.SharedPreferences;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.ValueFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetUserApp extends UserApp {
    /**
     * Expiry durations are in milliseconds, e.g. SHORT is 60,000 * 5 = 300,000 and DECADE is 3,650
     * days (no leap days), which still fits easily in a long.
     */
    public static final long CAHCE_EXPIRE_TIME_IMMEDIA = 0;
	public static final long CAHCE_EXPIRE_TIME_MINUTE = 60 * 1000;
	public static final long CAHCE_EXPIRE_TIME_SHORT = CAHCE_EXPIRE_TIME_MINUTE * 5;
	public static final long CAHCE_EXPIRE_TIME_HALFHOUR = CAHCE_EXPIRE_TIME_MINUTE * 30;
	public static final long CAHCE_EXPIRE_TIME_HOUR = CAHCE_EXPIRE_TIME_MINUTE * 60;
	public static final long CAHCE_EXPIRE_TIME_TWOHOURS = CAHCE_EXPIRE_TIME_MINUTE * 120;
	public static final long CAHCE_EXPIRE_TIME_HALFDAY = CAHCE_EXPIRE_TIME_MINUTE * 720;
	public static final long CAHCE_EXPIRE_TIME_DAY = CAHCE_EXPIRE_TIME_MINUTE * 1440;
    public static final long CAHCE_EXPIRE_TIME_WEEK = CAHCE_EXPIRE_TIME_DAY * 7;
    public static final long CAHCE_EXPIRE_TIME_MONTH = CAHCE_EXPIRE_TIME_DAY * 30;
	public static final long CAHCE_EXPIRE_TIME_YEAR = CAHCE_EXPIRE_TIME_DAY * 365;
	public static final long CAHCE_EXPIRE_TIME_DECADE = CAHCE_EXPIRE_TIME_YEAR * 10;
	
	/**
	 * Parallel to cacheExpNames by index; getCacheExpireTm depends on the two arrays keeping the
	 * same order and length.
	 */
	public static final long[] cacheExpTms = {
		CAHCE_EXPIRE_TIME_IMMEDIA,
		CAHCE_EXPIRE_TIME_MINUTE,
		CAHCE_EXPIRE_TIME_SHORT,
		CAHCE_EXPIRE_TIME_HALFHOUR,
		CAHCE_EXPIRE_TIME_HOUR,
		CAHCE_EXPIRE_TIME_TWOHOURS,
		CAHCE_EXPIRE_TIME_HALFDAY,
		CAHCE_EXPIRE_TIME_DAY,
		CAHCE_EXPIRE_TIME_WEEK,
		CAHCE_EXPIRE_TIME_MONTH,
		CAHCE_EXPIRE_TIME_YEAR,
		CAHCE_EXPIRE_TIME_DECADE,
	};

	public static final String[] cacheExpNames = {
		"IMMEDIA",
		"MINUTE",
		"SHORT",
		"HALFHOUR",
		"HOUR",
		"TWOHOURS",
		"HALFDAY",
		"DAY",
        "WEEK",
		"MONTH",
		"YEAR",
		"DECADE",
	};

    /**
     * Delegates to curNetApp, so the cast there applies: if the current application is not a
     * NetUserApp, a ClassCastException is thrown.
     */
    public static UserApp curApp() {
        return curNetApp();
    }

	private static boolean autoSetServer = false;
	
	public String sessionId = "";
	protected String loginETCookie = null;
	public String loginMXCookie = "";
	public String clientInfo = null;
	public String usessionId = "";
	
	
	public static boolean isAutoSetServer() {
		return autoSetServer;
	}

	public static void setAutoSetServer(boolean autoSet) {
		autoSetServer = autoSet;
	}

    /**
     * Shared by all static and instance URL builders; getServerUrl reads it on every call, so a
     * change takes effect for the next URL built.
     */
    protected static String serverAddr = "";
    public static String networkType = "cmnet";
    public static String serverAddrList = "";
    public static String serverSwitchList = "";
    
    public static int timeoutConnection = 20000;
    public static int timeoutSocket = 90000; 

    /**
     * Relies on the inherited curApp(null) returning this application instance; the cast fails for
     * any other subclass.
     */
    public static NetUserApp curNetApp() {
        return (NetUserApp) curApp(null);
    }

	@Override
	public void initApp() {
		LogD("app init...");
		UserAppEnv.appContext = this;
		UserAppEnv.getAppEnv().jniCall("2", "1");
		LogD("app init End...");
	}

    public void resetNetLogs() {
        NetUtil.resetNetLogs();
    }

    /**
     * Joins the resource entries with newlines, then splits them again, so serverAddrList and
     * serverSwitchList hold the same newline-separated text. With an empty resource array the
     * joined text is "", and splitting "" yields one empty element, so serverAddr becomes "".
     * Release builds persist the first entry. Debug builds instead let a saved "serverAddr"
     * preference override it without writing it back. Both branches call curNetApp, so the
     * application must already be current.
     */
    public void initServerAddr() {
        String[] servers = getResources().getStringArray(R.array.servers_list);  
    	serverAddrList = "";
    	for(String server : servers) {
    		if(serverAddrList.length() > 0) {
    			serverAddrList = serverAddrList + "\n" + server;
    		} else {
    			serverAddrList = server;    			
    		}
    	}
    	
    	serverSwitchList = serverAddrList;
    	
    	String[] serverAddrs = serverSwitchList.split("\n");
    	if(serverAddrs.length > 0) {
    		serverAddr = serverAddrs[0];
    	}
    	if(!isDebugVersion()) {
    		NetUserApp.setServerAddr(serverAddr);    		
    	} else { //DEBUG
    		String spServerAddr = curNetApp().getSharePrefParamValue("serverAddr", "");
    		if(spServerAddr != null && spServerAddr.length() > 0) {
    			serverAddr = spServerAddr;
    		}
    	}
    }
    
    public static String getServerAddr() {
    	return serverAddr;
    }

    /**
     * Updates the static field and also writes it to shared preferences, so the choice survives a
     * restart.
     */
    public static void setServerAddr(String newAddr) {
    	serverAddr = newAddr;
    	curNetApp().setSharePrefParamValue("serverAddr", serverAddr);
    }

    public String getServerUrl() {
    	return "http://" + serverAddr + "/";
    }

	public String getCtServerUrl() {
		return getServerUrl();
	}
	
	public String getCtServerUrl_ne() {
		String ssUrl = getCtServerUrl();
		return ssUrl.substring(0, ssUrl.length() - 1);
	}
	
	/**
	 * Parameter values are appended unencoded; only getCtSignOnUrl encodes its clientinfo value.
	 */
	public String getCtServerCvUrl() {
		return getCtServerUrl() + "cvData.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				;
	}
	
	public String getCtServerCvtUrl() {
		return getCtServerUrl() + "cvtData.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				;
	}
	
	/**
	 * Unlike its siblings, this returns a relative path with no server prefix, so the caller must
	 * supply the base URL.
	 */
	public String getCtSignOnUrl() {
		return "signon.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				+ "&" + "clientinfo" + "=" + NetUtil.urlEncode(getPhoneInfo())
				;
	}
	
	public String getCtSignOffUrl() {
		return getCtServerUrl() + "signoff.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				;
	}
	
	/**
	 * Matches on the page name followed by "?", so a bare "signon.do" without a query is not
	 * recognised. The upload and download pages are not in this set.
	 */
	public static boolean isCtReqUrl(String url) {
		return (url.indexOf("signon.do" + "?") > -1 
				|| url.indexOf("signoff.do" + "?") > -1
				|| url.indexOf("cvData.do" + "?") > -1
				|| url.indexOf("cvtData.do" + "?") > -1);
	}
	
	/**
	 * Any key other than "CV" or "CVT" yields null.
	 */
	public String getSystemUrl(String url) {
		if (url.equals("CV"))
			return getCtServerCvUrl();
		else if (url.equals("CVT")) {
			return getCtServerCvtUrl();
		} else
			return null;
	}

    public String getCtServerUploadUrl() {
		return getCtServerUrl() + "uploadFile.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				;
	}
	
	public String getCtServerDownloadUrl() {
		return getCtServerUrl() + "downloadFile.do"
				+ "?isWM=1"
				+ "&" + "dataver" + "=" + getDataVersion()
				+ "&" + "clientver" + "=" + getVersionName(null)
				+ "&" + "clientid" + "=" + getDeviceId(true)
				+ "&" + "clienttype" + "=" + getAppType()
				+ "&" + "clientmac" + "=" + getLocalMacAddress()
				+ "&" + "clientcpu" + "=" + getCpuId()
				+ "&" + "clientimei" + "=" + getIMEI()
				+ "&" + "clientimsi" + "=" + getIMSI()
				;
	}
    
    public void checkNetworkType() {
        try {
            // Any Throwable from the lookup, including errors, leaves networkType as "" rather
            // than propagating.
            networkType = NetUtil.getNetworkType(this);
        } catch (Throwable e) {
            networkType = "";
        }
    }

	@Override
	public void doAppExit() {
		NetUtil.releaseAll();
		// Nulling the field lets getCacheUtil build a fresh CacheUtil if the cache is used again
		// after exit.
		if(cacheUtil != null){
			cacheUtil.close();
			cacheUtil = null;
		}
		super.doAppExit();
	}

    @Override
    public void initDefUserProps() {
		// USERID, ORGID and DEPTID are stored as Integer while the rest are strings; readers go
		// through ValueFormatter so either form works.
		userProps.clear();
		userProps.put("USERID", 0);
		userProps.put("USERNAME", "guest");
		userProps.put("REALNAME", "\u6e38\u5ba2");
		userProps.put("PHONENUM", "");	
		userProps.put("PASSWORD", "");	
		userProps.put("SAVEPWD", "0");
		userProps.put("LOGGEDIN", "0");
		userProps.put("ROLENAMES", "");
		
		userProps.put("ORGID", 1);
		userProps.put("DEPTID", 1);
		userProps.put("ORGNAME", "");
		userProps.put("DEPTNAME", "");
		userProps.put("DEPTFULLNAME", "");
		
		// Resets the field as well as the map entry, since other code reads loginMXCookie
		// directly.
		loginMXCookie = "";
		userProps.put("MXCOOKIE", loginMXCookie);
	}

    public String getLoginETCookie() {
        // Built once as app type, "@" and version name, then reused for the life of the object.
        if(loginETCookie == null) {
            loginETCookie = String.valueOf(getAppType()) + "@" + getVersionName(null);
        }
        return loginETCookie;
    }

    /**
     * Each of these setters persists immediately; saveUserInfo then copies the session fields over
     * the map again.
     */
    public void setLoginMXCookie(String newMxCookie) {
    	loginMXCookie = newMxCookie;
		userProps.put("MXCOOKIE", loginMXCookie);
    	saveUserInfo();
    }

    public void setLoginSessionId(String newSessionId) {
    	sessionId = newSessionId;
		userProps.put("JSESSIONID", sessionId);
    	saveUserInfo();
    }

    public void setUSessionId(String newUsessionId) {
    	usessionId = newUsessionId;
		userProps.put("USESSIONID", usessionId);
    	saveUserInfo();
    }
    
    public void clearSessionId() {
    	usessionId = "";
		userProps.put("USESSIONID", usessionId);

		sessionId="";
		userProps.put("JSESSIONID", "");
		
		saveUserInfo();
    }
    
    /**
     * Reads only the keys already present in userProps, so initDefUserProps must have run first;
     * keys missing from the preferences come back as "". Nothing is applied unless a username is
     * stored and both SAVEPWD and LOGGEDIN are "1". After putAll, USERID and the other numeric
     * defaults become strings. Only loginMXCookie is refreshed from the map here, not sessionId or
     * usessionId.
     */
    public void loadUserInfo() {
		SharedPreferences preferences = getSharedPreferences("USER_INFO", 0);
		String username = preferences.getString("USERNAME", null);
		if (username == null || username.length() == 0) {
			return;
		}
		
		Map<String, String> parasMap = new HashMap<String, String>();
		for(String key : userProps.keySet()) {
			parasMap.put(key, preferences.getString(key, ""));
		}
		
		String savepwd = parasMap.get("SAVEPWD");
		String loggedin = parasMap.get("LOGGEDIN");
		
		if("1".equals(savepwd) && "1".equals(loggedin)) {
			userProps.putAll(parasMap);
			
			loginMXCookie = (String) userProps.get("MXCOOKIE");
		}
	}
	
	@Override
	public void saveUserInfo() {
		// The fields are treated as the source of truth: whatever the map held for these two keys
		// is overwritten before the parent saves.
		userProps.put("JSESSIONID", sessionId);
        userProps.put("USESSIONID", usessionId);
		super.saveUserInfo();
	}
	
	public boolean isLoggedIn() {
		Object loggedin = userProps.get("LOGGEDIN");
		// Compares against the string "1", which is how setIsLoggedIn stores the flag.
		if ("1".equals(loggedin)) {
			return true;
		}
		return false;
	}
	
	public void setIsLoggedIn(boolean isLoggedin) {
		if (isLoggedin) {
			userProps.put("LOGGEDIN", "1");
		} else {
			userProps.put("LOGGEDIN", "0");
		}
	}

	public String getUserName() {
		return getUserPropValue("USERNAME");
	}

	public String getUserRealName() {
		return getUserPropValue("REALNAME");
	}
	
	public String getUserPhoneNum() {
		String phonenum= getUserPropValue("PHONENUM");
		// Turns a null conversion result into "" so callers can use the value without a null
		// check.
		if (phonenum == null) {
			return "";
		}
		return phonenum;
	}
	
	@Override
	public int getUserId() {
		return ValueFormatter.toInt(getUserPropValue("USERID"));
	}

	public String getUserPropValue(String propName) {
		return ValueFormatter.toStringValue(userProps.get(propName));
	}
	
	public String getUrlData(String urlString) {
	    return getUrlData(urlString, null);
	}

	public String getUrlData(String url, Map<String, Object> paras) {
	   return NetUtil.getUrlData(url, paras, this);
	}

	public JSONObject getUrlJsonData(String urlString, Map<String, Object> data, long cacheExpTm) {
		return NetUtil.getUrlJsonData(urlString, data, this, cacheExpTm);
	}

	/**
	 * Normalises the extra parameters: null gives "", "a=1" gives "&a=1", and "&a=1" is left as
	 * is. The result is fetched through NetUtil with a one-minute cache expiry.
	 */
	public JSONObject getCvtList(int cvTypeId, String paramStr){
		if (paramStr == null) {
			paramStr = "";
		} else if (paramStr.length() > 0 && !paramStr.startsWith("&")) {
			paramStr = "&" + paramStr;
		}
		String url = getSystemUrl("CVT")
			+ "&" + "cvtid"
			+ "=" + Integer.toString(cvTypeId)
			+ paramStr;

		return NetUtil.getUrlJsonData(url, null, this, NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
	}

	/**
	 * Same parameter handling as getCvtList, but against the "CV" URL with a "cvId" parameter.
	 */
	public JSONObject getCvData(int cvId, String paramStr){
		if (paramStr == null) {
			paramStr = "";
		} else if (paramStr.length() > 0 && !paramStr.startsWith("&")) {
			paramStr = "&" + paramStr;
		}
		String url = getSystemUrl("CV")
			+ "&" + "cvId"
			+ "=" + Integer.toString(cvId)
			+ paramStr;

		return NetUtil.getUrlJsonData(url, null, this, NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
	}

	/**
	 * Case-insensitive lookup, so "hour" returns 3,600,000. A name not in the table, such as
	 * "5000", is converted with ValueFormatter.toLong instead.
	 */
	public static long getCacheExpireTm(String cacheTypeName) {
		for(int i = 0; i < cacheExpNames.length; i++) {
			if(cacheExpNames[i].equalsIgnoreCase(cacheTypeName)){
				return cacheExpTms[i];
			}
		}
		return ValueFormatter.toLong(cacheTypeName);
	}
	
	/****************************** BEG: CACHE FUNCTION ******************************/
	CacheUtil cacheUtil = null;

	/**
	 * Created on first use and kept until doAppExit closes it.
	 */
	public CacheUtil getCacheUtil(){
		if(cacheUtil == null){
			cacheUtil = new CacheUtil(this);
		}
		return cacheUtil;
	}
    
    public Object executeCacheUrl(String urlString, Map<String, Object> data) {
    	return getCacheUtil().executeCacheUrl(urlString, data);
    }

    public Object executeCacheUrl(String url) {
    	return getCacheUtil().executeCacheUrl(url);
    }
    
    public boolean isCacheTableInited(String tbName) {
    	return getCacheUtil().isCacheTableInited(tbName);
    }
    
    public void putToCache(String tbName, String pkVal, String typeName, Object val, long expTime) {
    	getCacheUtil().putToCache(tbName, pkVal, typeName, val, expTime);
    }

	public Object getFromCache(String tbName, String pkVal) {
    	return getCacheUtil().getFromCache(tbName, pkVal);
    }

    public void removeFromCache(String tbName, String pkVal, String typeName) {
    	getCacheUtil().removeFromCache(tbName, pkVal, typeName);
    }
    
    public Object getCommonCache(String pkVal) {
    	return getFromCache("ct_common_cache", pkVal);
    }

    /**
     * Stores with a null type name and an expiry of 0 (CAHCE_EXPIRE_TIME_IMMEDIA) in the shared
     * "ct_common_cache" table.
     */
    public void putCommonCache(String pkVal, Object val) {
    	putToCache("ct_common_cache", pkVal, null, val, CAHCE_EXPIRE_TIME_IMMEDIA);
    }
	/************************* END: CACHE FUNCTION ********************************/
    
    @Override
	public void restoreUserInfo() {
		// After the parent refills userProps, copies the cookie and both session ids into their
		// fields so direct readers see the restored values.
		super.restoreUserInfo();
		loginMXCookie = ValueFormatter.toStringValue(userProps.get("MXCOOKIE"));
		sessionId = ValueFormatter.toStringValue(userProps.get("JSESSIONID"));
		usessionId = ValueFormatter.toStringValue(userProps.get("USESSIONID"));
	}
	
    /**
     * Synchronized so concurrent callers each get a distinct value. The stored id is parsed
     * (defaulting to 0) and incremented, so "" gives "1" and "41" gives "42". The new id is not
     * persisted until the next saveUserInfo.
     */
    public synchronized String getNewUsessionId() {
    	long usid = ValueFormatter.toLong(usessionId, 0L) + 1L;
    	usessionId = ValueFormatter.toStringValue(usid);
    	return usessionId;
    }

	@Override
	public void clearSaveAppInfo() {
		super.clearSaveAppInfo();
		// Runs after the parent clears its data, and blanks both session ids in the fields and the
		// map before saving.
		clearSessionId();
	}
}
