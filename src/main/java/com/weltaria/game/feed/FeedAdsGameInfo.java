/*
 * Holds one feed ad's data, the views it is drawn into, and its latest reporting state.
 * FeedAdsGameUtils.create fills the fields from a map, and the renderer later sets bigImage,
 * adLayout and the views it builds. The report methods send show, click and close events to the
 * manager under this ad's index and record the latest event in status. toString and isSameAd read
 * either the raw text fields or the bound views, depending on adType.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.game.R;

public class FeedAdsGameInfo {

    public enum GameAdsStatus{
        UNKNOW,SHOW,CLICK,CLOSE
    }

    /**
     * Position handed to the manager with every tracked event. create sets it from its caller.
     */
    public int index = 0;

    public AdsManagerTemplate manager = null;
    public int adSlot = 0;
    public GameAdsBtnType btnType = GameAdsBtnType.UNKNOW;
    public FeedAdsType adType = FeedAdsType.DATA;
    public String company = "unknow";
    /**
     * Starts as UNKNOW. Each successful report call overwrites it, so it only reflects the most
     * recent event.
     */
    public GameAdsStatus status=GameAdsStatus.UNKNOW;
    public String sourceName = null;
    public  String buttonText = null;
    // 广告类型
    public int showType = 0;
    public ViewGroup contentView = null;
    public ViewGroup adLayout = null;
    // 大横条
    public boolean bigImage = false;

    // 图片地址
    public String imgUrl = "";
    public String iconUrl = "";
    public String title = "";
    public String subTitle = "";
    public String description = "";
    public ViewGroup parentView = null;
    public ViewGroup mediaView = null;
    public Button activeView = null;
    public ImageView imgView = null;
    public View iconView = null;
    public TextView titleView = null;
    public TextView subTitleView = null;
    @Deprecated
    public TextView textView = null;



    public String toString(){
        StringBuffer sb=new StringBuffer();

        sb.append(String.format("%d号广告位, 下标(index):%d, status:%s, 公司:%s", adSlot,index,status.toString(),company));

        // DATA ads print their raw strings. Other types read the text back from the bound views,
        // which create may have taken from the map.
        if(adType.equals(FeedAdsType.DATA)){

            if(!TextUtils.isEmpty(title)){
                sb.append(",title:"+title);
            }

            if(!TextUtils.isEmpty(subTitle)){
                sb.append(",sub_title:"+subTitle);
            }

        }else{

            if(titleView!=null){
                sb.append(",title:"+titleView.getText().toString());
            }

            if(subTitleView!=null){
                sb.append(",sub_title:"+subTitleView.getText().toString());
            }
        }

        return sb.toString();
    }


    public boolean isSameAd(FeedAdsGameInfo other) {

        if (other == null) {
            return false;
        }

        // Only DATA ads with a known button type can match, so other ads are never counted as
        // duplicates. This ad's own button type alone picks the field. OVER_SCENE_BIG compares
        // imgUrl and every other type compares iconUrl. For example, two ads with the same iconUrl
        // but different imgUrl match unless this one is OVER_SCENE_BIG.
        if (adType.equals(FeedAdsType.DATA) && !btnType.equals(GameAdsBtnType.UNKNOW)) {

            if (btnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
                if (imgUrl.equals(other.imgUrl)) {
                    return true;
                }
            } else {
                if (iconUrl.equals(other.iconUrl)) {
                    return true;
                }
            }

        }

        return false;
    }


    public void reportShow(View renderView){

        // With no manager nothing is reported: status stays as it was and no log line is written.
        if(manager==null){
            return ;
        }

        // Status is set before tracking so that the toString in the log below already shows the
        // new state.
        status =GameAdsStatus.SHOW;
        manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW,index,renderView);

        UserApp.LogD("DBT-FeedAdsGameUtils","上报展示:"+toString());
    }

    public void reportClick(View renderView){

        if(manager==null){
            return ;
        }

        status =GameAdsStatus.CLICK;
        manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK,index,renderView);

        UserApp.LogD("DBT-FeedAdsGameUtils","上报点击:"+toString());
    }

    public void reportClose(View renderView){

        if(manager==null){
            return ;
        }

        status =GameAdsStatus.CLOSE;
        manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE,index,renderView);

        UserApp.LogD("DBT-FeedAdsGameUtils","上报关闭:"+toString());
    }


    public boolean isOverSceneBig(){
        // For enum constants, comparing ordinals gives the same result as an equality check.
        return btnType.ordinal() == GameAdsBtnType.OVER_SCENE_BIG.ordinal();
    }

    /**
     * 是否有相同的公司名称
     */
    public boolean matchesCompany(String cmp) {

        // Tries a substring test first, then exact matches against the lower- and upper-cased
        // company. For example, company "abc" with cmp "ABC" fails contains, fails the lower-case
        // test, and matches the upper-case one.
        if (company.contains(cmp)) {
            return true;
        }

        if (company.toLowerCase().equals(cmp)) {
            return true;
        }

        if (company.toUpperCase().equals(cmp)) {
            return true;
        }

        return false;
    }


    /**
     * 获取跳转按钮文本来源
     */
    public String getButtonText(Context ctx){

        String text = buttonText;

        // Falls back to the app's string resource when the ad supplied no button text or an empty
        // one.
        if(TextUtils.isEmpty(text)){
            text = ctx.getResources().getString(R.string.ads_action_txt);
        }

        return text;
    }

}
