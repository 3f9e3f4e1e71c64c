/*
 * Static helpers for feed ads. They build a FeedAdsGameInfo from a loosely typed map, add ads to a
 * list while skipping duplicates and giving each kept ad a show type, drop repeated ParamHolder
 * entries, and make a rounded colored background. The show type depends on bigImage, which the
 * renderer sets, so its value depends on whether rendering has already run on that info.
 */
package com.weltaria.game.feed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.ad.ParamHolder;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeedAdsGameUtils {

	private static Object lock = new Object();

	/**
	 * 根据类型创建对象
	 */
	public static FeedAdsGameInfo create(GameAdsBtnType btnType, HashMap<String, Object> data,int index,AdsManagerTemplate manager){

		FeedAdsGameInfo info = new FeedAdsGameInfo();

		info.btnType = btnType;
		info.index=index;

		// Keys missing from the map leave the field at its default. A "type" value that is not a
		// FeedAdsType throws ClassCastException.
		if (data.containsKey("type")) {
			info.adType = (FeedAdsType) data.get("type");
		}

		if (data.containsKey("icon_url")) {
			info.iconUrl = ValueFormatter.toStringValue(data.get("icon_url"));
		}

		if (data.containsKey("img_url")) {
			info.imgUrl = ValueFormatter.toStringValue(data.get("img_url"));
		}

		if (data.containsKey("title")) {
			info.title = ValueFormatter.toStringValue(data.get("title"));
		}

		if (data.containsKey("sub_title")) {
			info.subTitle = ValueFormatter.toStringValue(data.get("sub_title"));
		}

		if (data.containsKey("click_button_txt")) {
			info.buttonText = ValueFormatter.toStringValue(data.get("click_button_txt"));
		}

		if(data.containsKey("parent_view")){
			Object object = data.get("parent_view");
			// View entries are kept only when they have the expected type. Null values and wrong
			// types are ignored, and the field stays null.
			if(object!=null&&object instanceof ViewGroup){
				info.parentView = (ViewGroup)object;
			}
		}
		if(data.containsKey("active_view")){
			Object object = data.get("active_view");
			if(object!=null&&object instanceof Button){
				info.activeView= (Button) object;
			}
		}
		if(data.containsKey("media_view")){
			Object object = data.get("media_view");
			if(object!=null&&object instanceof ViewGroup){
				info.mediaView = (ViewGroup)object;
			}
		}
		if(data.containsKey("img_view")){
			Object object = data.get("img_view");
			if(object!=null&&object instanceof ImageView){
				info.imgView= (ImageView) object;
			}
		}
		if(data.containsKey("icon_view")){
			Object object = data.get("icon_view");
			if(object!=null&&object instanceof View){
				info.iconView = (View)object;
			}
		}
		if(data.containsKey("title_view")){
			Object object = data.get("title_view");
			if(object!=null&&object instanceof TextView){
				info.titleView = (TextView) object;
			}
		}
		if(data.containsKey("subtitle_view")){
			Object object = data.get("subtitle_view");
			if(object!=null&&object instanceof TextView){
				info.subTitleView = (TextView) object;
			}
		}
		if(data.containsKey("text_view")){
			Object object = data.get("text_view");
			if(object!=null&&object instanceof TextView){
				info.textView = (TextView) object;
			}
		}

		if (data.containsKey("company")) {
			info.company = ValueFormatter.toStringValue(data.get("company"));
		}

		info.manager=manager;

		return info;
	}

	// #########################################################################################################################

	private static int getShowType(FeedAdsGameInfo info){

		// An adType outside the three handled types gives 0. DATA: a big image with an icon or
		// title view gives 2, a big image alone gives 1, and an icon main image gives 3. DATA_VIEW
		// and DATA_VIEW_ADMOB give 2 with an icon or title view and 1 without.
		int result=0;

		if(info.adType.equals(FeedAdsType.DATA)){
			if(info.bigImage){
				if(info.iconView!=null||info.titleView!=null){
					result=2;
				}else{
					result=1;
				}
			}else{
				// 主图为ICON时
				result=3;
			}

		}else if(info.adType.equals(FeedAdsType.DATA_VIEW)){

            if(info.parentView!=null){
                boolean show = info.parentView.getVisibility()== View.VISIBLE;
            }

			if(info.iconView!=null||info.titleView!=null){
				result=2;
			}else{
				result=1;
			}

		}else if(info.adType.equals(FeedAdsType.DATA_VIEW_ADMOB)){

            if(info.parentView!=null&&info.parentView.getVisibility()!= View.GONE){

                if(info.mediaView!=null){
                    boolean show = info.mediaView.getVisibility() == View.VISIBLE;
                }
            }

            if(info.iconView!=null||info.titleView!=null){
                result=2;
            }else{
                result=1;
            }

        }

		UserApp.LogD("Feed","设置广告展示类型为:"+result);

		return result;
	}



	// 添加不重复广告位(注意：不要在多线程调用该方法)
	public static void addIfNotDuplicate(List<FeedAdsGameInfo> list, FeedAdsGameInfo info) {
		boolean isDuplicate = false;
		// The scan runs over a copy. The copy is made by filling a list of list.size() nulls,
		// because Collections.copy needs a destination that already holds at least that many
		// elements.
		List<FeedAdsGameInfo> temp = new ArrayList<FeedAdsGameInfo>(Arrays.asList(new FeedAdsGameInfo[list.size()]));
		Collections.copy(temp, list);

		Iterator<FeedAdsGameInfo> it = temp.iterator();
		while (it.hasNext()) {
			FeedAdsGameInfo ads = it.next();
			// The question is asked from the new ad's side, so its button type decides which URL
			// is compared. The first match ends the scan.
			if (info.isSameAd(ads)) {
				isDuplicate = true;

				UserApp.LogD("DBT-FeedAdsGameUtils",String.format("两个相等的广告:" +
						"\n(1).%s" +
						"\n(2).%s",info.toString(),ads.toString()));

				break;
			}
		}

		if (!isDuplicate) {

            // Only ads that are actually added get a show type.
            info.showType = getShowType(info);

			list.add(info);
		}
	}

	// 删除重复素材
	public static List<ParamHolder> removeDuplicates(List<ParamHolder> list) {
	
	    // HashSet.add returns false for an element already seen, so the first occurrence is kept
	    // and the order is preserved. Equality depends on ParamHolder's equals and hashCode.
	    Set<ParamHolder> set = new HashSet<ParamHolder>();
	    List<ParamHolder> newList = new ArrayList<ParamHolder>();
	    for (Iterator<ParamHolder> iter = list.iterator(); iter.hasNext();) {
	    ParamHolder element = iter.next();
	    if (set.add(element))
	     newList.add(element);
	    }
	    
	    return newList;

	}

	public static GradientDrawable createBorderDrawable(int color) {
		
		GradientDrawable gd = new GradientDrawable();
		// The radius and stroke are in pixels. The fill and the stroke share one color, so the
		// border blends into the fill.
		gd.setCornerRadius(5);
		gd.setStroke(1, color);
		gd.setColor(color);

		return gd;

	}


}
