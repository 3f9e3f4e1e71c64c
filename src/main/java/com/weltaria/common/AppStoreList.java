/*
 * Holds two parallel arrays naming app stores: a short brand key and the Android package of that
 * store's market app.
 */
package com.weltaria.common;

public class AppStoreList{
    public AppStoreList() {}
    /**
     * Index i here pairs with index i in marketPackages, e.g. "huawei" at index 9 pairs with
     * "com.huawei.appmarket" at index 9. Both arrays hold 29 entries, so adding, removing or
     * reordering an entry needs the same change in the other array.
     */
    public static final String[] brandNames = {
            "ali", "anzhi", "baidu", "yidong", "tianyi",
            "liantong", "jinli", "google", "anzhuo", "huawei",
            "iqiyi", "lianxiang", "letv", "2345", "360",
            "4399", "meizu", "mumayi", "jiuyou", "oppo",
            "samsung", "sougou","tencent", "vivo", "wandoujia",
            "xiaomi", "yingyonghui", "zte", "amazon"
    };
    /**
     * Entries are installed package names, not brand keys; "com.android.vending" at index 7 lines
     * up with "google" at index 7.
     */
    public static final String[] marketPackages = {
            "app.aligame.cn",       //阿里
            "cn.goapk.market",      //安智
            "com.baidu.appsearch",  //百度手持
            "com.aspire.mm",        //移动MM
            "com.egame",            //天翼空间
            "com.infinit.wostore.ui",//联通沃商店
            "com.gionee.aora.market",//金立
            "com.android.vending",  //google
            "com.hiapk.marketpho",  //安卓
            "com.huawei.appmarket", //华为
            "com.qiyi.video",       //爱奇艺
            "com.lenovo.leos.appstore",//联想乐商店
            "com.letv.app.appstore",//乐视手机
            "com.market2345",       //2345
            "com.qihoo.appstore",   //360
            "com.m4399.gamecenter", //4399
            "com.meizu.store",      //魅族
            "com.mumayi.market.ui", //木蚂蚁
            "cn.ninegame.gamemanager.yz",//久游
            "com.oppo.market",      //OPPO
            "com.sec.android.app.samsungapps",//三星
            "com.sogou.androidtool",//搜狗
            "com.tencent.android.qqdownloader",//腾讯
            "com.bbk.appstore",     //VIVO
            "com.wandoujia.phoenix2",//豌豆荚
            "com.xiaomi.market",    //小米
            "com.yingyonghui.market",//应用汇
            "com.joinme.maindaemon",//中兴
            "com.amazon.venezia",
    };


}
