package com.weltaria.api.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable holder for one ad's settings and loaded images. Nothing is validated or copied: each
 * getter hands back the same reference its setter stored, so a caller that changes a returned map
 * or list changes this config.
 */
public class AdConfig2 {
    private int closeBtnWidth;
    private int closeBtnHeight;

    public int getCloseBtnWidth() {
        return closeBtnWidth;
    }

    public void setCloseBtnWidth(int closeBtnWidth) {
        this.closeBtnWidth = closeBtnWidth;
    }

    public int getCloseBtnHeight() {
        return closeBtnHeight;
    }

    public void setCloseBtnHeight(int closeBtnHeight) {
        this.closeBtnHeight = closeBtnHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width and height have setters but no getters here. The close button sizes are kept
     * separately and start at 0.
     */
    private int width;
    private int height;
    private String url = "";
    private String logoUrl = "";
    private String adType = "1";
    /**
     * Starts as an empty map, so getActionMap returns non-null until setActionMap is given null.
     * Trackers starts null instead.
     */
    private Map<String, Object> actionMap = new HashMap<String, Object>();
    private Map<String, Object> trackers;

    private String title = "";
    private String subhead = "";
    private String text = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public Map<String, Object> getActionMap() {
        return actionMap;
    }

    public void setActionMap(Map<String, Object> actionMap) {
        this.actionMap = actionMap;
    }

    public Map<String, Object> getTrackers() {
        return trackers;
    }

    public void setTrackers(Map<String, Object> trackers) {
        this.trackers = trackers;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getH5Data() {
        return h5Data;
    }

    public void setH5Data(String h5Data) {
        this.h5Data = h5Data;
    }

    public void setNoCountDown(Boolean noCountDown) {
        this.noCountDown = noCountDown;
    }

    public void setIsCc(Boolean isCc) {
        this.isCc = isCc;
    }

    public void setIsCst(Boolean isCst) {
        this.isCst = isCst;
    }

    public void setIsSw(Boolean isSw) {
        this.isSw = isSw;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setClickReqNext(boolean clickReqNext) {
        this.clickReqNext = clickReqNext;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    /**
     * These defaults hold until a setter overwrites them. countDown is 5000, bgColor is "#FFFFFF",
     * isCst and clickReqNext start true, every other flag starts false, and dl starts null.
     */
    private String actionType = "";
    private String bgColor = "#FFFFFF";
    private int countDown = 5000;
    private String iconUrl = "";
    private String h5Data = "";
    /**
     * These flags are boxed Booleans, so their setters accept null and the field can end up null
     * rather than false.
     */
    private Boolean noCountDown = false;
    private Boolean isCc = false;
    private Boolean isCst = true;
    private Boolean isSw = false;
    private Boolean debug = false;
    private int showType = 0;
    private boolean clickReqNext = true;
    private String dl = null;

    /**
     * Everything from here down starts null or 0 until set. validTime is a boxed Long and can stay
     * null.
     */
    private String template;
    private int gameId;
    private String name;
    private String platformTitle;
    private String platformSubTitle;
    private String platformIconUrl;
    /**
     * The bitmaps are held by reference, so they stay in memory as long as this config is
     * reachable.
     */
    private Bitmap bannerBitmap;
    private Bitmap logoBitmap;
    private Bitmap iconBitmap;
    private List<Map<String, Object>> cAdList;
    private String delivery;
    private int keep;
    private int format;
    private int videoDuration;
    private String hs;
    private Long validTime;
    private String videoUrl;
    private String pgType;
    private Map<String, Object> pgData;
    private Map<String, Object> events;
    private List<String> deepLinks;

    private boolean downloadConfirm = false;
    private int clickPosType = 0;
    private String packageName = "";

    public boolean isDownloadConfirm() {
        return downloadConfirm;
    }

    public void setDownloadConfirm(boolean downloadConfirm) {
        this.downloadConfirm = downloadConfirm;
    }

    public int getClickPosType() {
        return clickPosType;
    }

    public void setClickPosType(int clickPosType) {
        this.clickPosType = clickPosType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformTitle(String platformTitle) {
        this.platformTitle = platformTitle;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public void setPlatformSubTitle(String platformSubTitle) {
        this.platformSubTitle = platformSubTitle;
    }

    public String getPlatformSubTitle() {
        return platformSubTitle;
    }

    public void setPlatformIconUrl(String platformIconUrl) {
        this.platformIconUrl = platformIconUrl;
    }

    public String getPlatformIconUrl() {
        return platformIconUrl;
    }

    public void setBannerBitmap(Bitmap bannerBitmap) {
        this.bannerBitmap = bannerBitmap;
    }

    public Bitmap getBannerBitmap() {
        return bannerBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    private boolean platformAd = false;

    public void setPlatformAd(boolean platformAd) {
        this.platformAd = platformAd;
    }

    public boolean isPlatformAd() {
        return platformAd;
    }

    public void setCAdList(List<Map<String, Object>> cAdList) {
        this.cAdList = cAdList;
    }

    public List<Map<String, Object>> getCAdList() {
        return cAdList;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public int getKeep() {
        return keep;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setHs(String hs) {
        this.hs = hs;
    }

    public void setValidTime(Long validTime) {
        this.validTime = validTime;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setPgType(String pgType) {
        this.pgType = pgType;
    }

    public String getPgType() {
        return pgType;
    }


    public void setPgData(Map<String, Object> pgData) {
        this.pgData = pgData;
    }

    public Map<String, Object> getPgData() {
        return pgData;
    }

    public void setEvents(Map<String, Object> events) {
        this.events = events;
    }

    public Map<String, Object> getEvents() {
        return events;
    }

    public List<String> getDeepLinks() {
        return deepLinks;
    }

    public void setDeepLinks(List<String> deepLinks) {
        this.deepLinks = deepLinks;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdTag() {
        return adTag;
    }

    private String adTag;
    /**
     * The field is boxed but setVideo takes a primitive, and the field starts false, so getVideo
     * never returns null.
     */
    private Boolean video = false;

    public void setVideo(boolean video) {
        this.video = video;
    }

    public Boolean getVideo() {
        return video;
    }


    private String apkFileName;

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public String getApkFileName() {
        return apkFileName;
    }


    /**
     * adId is 0 when never set.
     */
    private int adId;

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getAdId() {
        return adId;

    }
}
