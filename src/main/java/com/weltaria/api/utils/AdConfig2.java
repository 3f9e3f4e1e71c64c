package com.weltaria.api.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfig2 {
    private int minWidth;
    private int minHeight;

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    private int maxWidth;
    private int maxHeight;
    private String title = "";
    private String subtitle = "";
    private String version = "1";
    private Map<String, Object> extras = new HashMap<String, Object>();
    private Map<String, Object> params;

    private String url = "";
    private String imageUrl = "";
    private String iconUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public void setShowClose(Boolean showClose) {
        this.showClose = showClose;
    }

    public void setAutoPlay(Boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setClickable(Boolean clickable) {
        this.clickable = clickable;
    }

    public void setReward(Boolean reward) {
        this.reward = reward;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    private String targetUrl = "";
    private String bgColor = "#FFFFFF";
    private int timeout = 5000;
    private String buttonText = "";
    private String buttonUrl = "";
    private Boolean showClose = false;
    private Boolean autoPlay = false;
    private Boolean visible = true;
    private Boolean clickable = false;
    private Boolean reward = false;
    private int retryCount = 0;
    private boolean enabled = true;
    private String cacheKey = null;

    private String type;
    private int status;
    private String pageName;
    private String label;
    private String footer;
    private String logo;
    private Bitmap icon;
    private Bitmap banner;
    private Bitmap thumbnail;
    private List<Map<String, Object>> items;
    private String region;
    private int page;
    private int pageSize;
    private int total;
    private String token;
    private Long expireTime;
    private String sign;
    private String nonce;
    private Map<String, Object> headers;
    private Map<String, Object> cookies;
    private List<String> tags;

    private boolean loaded = false;
    private int loadCount = 0;
    private String adId = "";

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setBanner(Bitmap banner) {
        this.banner = banner;
    }

    public Bitmap getBanner() {
        return banner;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    private boolean closed = false;

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }


    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setCookies(Map<String, Object> cookies) {
        this.cookies = cookies;
    }

    public Map<String, Object> getCookies() {
        return cookies;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTagline() {
        return tagline;
    }

    private String tagline;
    private Boolean flag = false;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Boolean getFlag() {
        return flag;
    }


    private String ext;

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }


    private int kind;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;

    }
}
