/*
 * Reads app ids and keys for Wechat, QQ and Twitter from an XML asset into a static map keyed by
 * tag name. The map is built on the first loadShareConfigs call and returned on every later call;
 * parseShareXml fills it and closes the stream.
 */
package com.weltaria.common.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ShareConfigLoader {

    /**
     * Null until the first load; after that, the same map instance is returned to every caller, so
     * a change made by one caller is seen by all.
     */
    private static Map<String, LoginShareConfig> shareConfigs;

    public static Map<String, LoginShareConfig> loadShareConfigs(Context context) {
        // The map is created before parsing, so if the asset is missing or unreadable the result
        // is an empty map and the load is not tried again.
        if (shareConfigs == null) {
            shareConfigs = new HashMap<>();
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().getAssets().open("ShareSDK.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final List<String> platformNames = new ArrayList<>();
            platformNames.add("Wechat");
            platformNames.add("QQ");
            platformNames.add("Twitter");

            parseShareXml(inputStream, platformNames);
        }
        return shareConfigs;
    }


    private static void parseShareXml(InputStream inputStream, List<String> platformNames) {
        try {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例

            parser.setInput(inputStream, "UTF-8");   //为pull解析器设置要解析的XML数据

            int eventType = parser.getEventType();
            String platformName = "";
            LoginShareConfig config = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // A platform tag starts a new config from its attributes: AppId or
                        // ConsumerKey fill the id, and AppKey, ConsumerSecret or AppSecret fill
                        // the key; other attributes are ignored. Tag names must match exactly,
                        // including case.
                        if (platformNames.contains(parser.getName())) {
                            platformName = parser.getName();
                            config = new LoginShareConfig();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if ("AppId".equals(attrName) || "ConsumerKey".equals(attrName)) {
                                    config.setAppId(attrValue);
                                } else if ("AppKey".equals(attrName) || "ConsumerSecret".equals(attrName) || "AppSecret".equals(attrName)) {
                                    config.setAppKey(attrValue);
                                }
                            }
                        } else {
                            // Any other start tag clears the name, so a platform element with
                            // child elements is never stored; only entries with no nested tags,
                            // such as <QQ AppId="1" AppKey="k"/>, reach the map.
                            platformName = "";
                        }


                        break;

                    case XmlPullParser.END_TAG:
                        if (config != null && !TextUtils.isEmpty(platformName)) {
                            // The end tag name is checked as a substring of the current platform
                            // name; a later tag with the same name overwrites the earlier entry.
                            if (platformName.contains(parser.getName())) {
                                shareConfigs.put(platformName, config);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here whatever happened during parsing, so loadShareConfigs does
            // no cleanup of its own.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
