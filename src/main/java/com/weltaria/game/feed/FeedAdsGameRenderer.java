/*
 * Turns one feed ad into a RelativeLayout plus title, subtitle, icon and button views, using
 * images downloaded with Volley, and returns the filled info through RenderCallback.
 * requestMainImage starts the chain: it downloads the main image on the app thread pool and may
 * fetch the icon as a second step. renderLayout then chooses a wide-image or an icon layout and
 * stores the views on the info. Logos are attached later, after the layout has been measured.
 * Failures found along the way go to onAdError, and success goes to onAdReady with the info given
 * to the constructor.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.ResUtils;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * 渲染器 渲染场景广告布局
 *
 */

public class FeedAdsGameRenderer {

    public interface RenderCallback {
        public void onAdReady(FeedAdsGameInfo info);

        public void onAdError(String desc);
    }

    /**
     * Used to create views, decode resources and reach the Volley queue. renderLayout stops if it
     * is null or belongs to a finishing Activity.
     */
    private Context context = null;

    private RenderCallback callback = null;

    /**
     * The ad being rendered. Its fields decide which URLs are used, and the resulting views are
     * written back into it.
     */
    private FeedAdsGameInfo info=null;

    public FeedAdsGameRenderer(Context ctx, FeedAdsGameInfo info, RenderCallback callback) {
        this.context = ctx;
        this.info=info;
        this.callback = callback;
    }


    public void requestMainImage(){
        // getMainUrl returns imgUrl for OVER_SCENE_BIG ads and iconUrl for all others, so the main
        // bitmap can be either a banner or an icon.
        final String mainUrl =getMainUrl(info);

        if (TextUtils.isEmpty(mainUrl)) {
            notifyError("请求URL为空");
            return;
        }

        UserApp.LogD("DBT-Feed-AsynRequestAdsData", "开始请求主图素材：" + mainUrl);
        // If the app has no thread pool, the task never runs and neither callback fires.
        ExecutorService fixedThreadPool = UserApp.curApp().getThreadPool();
        ImageFetchTask imageFetchTask = new ImageFetchTask(mainUrl,
                new ImageCallback() {

                    @Override
                    public void onBitmap(Bitmap bitmap) {

                        if (bitmap == null) {
                            notifyError("获取广告主图为空");
                            return;
                        }

                        // A second request for the icon is made only when isImageOnlyLayout is
                        // true. The main bitmap travels along so that both can be rendered
                        // together.
                        if (isImageOnlyLayout(bitmap, info)) {

                            requestIcon(info, bitmap);
                        } else {

                            renderLayout(info,bitmap, null);
                        }
                    }


                    @Override
                    public void onBitmapError(VolleyError error) {
                        notifyError("请求"+mainUrl+"出错:"+error.getMessage());
                    }
                });

        if(fixedThreadPool!=null){
            fixedThreadPool.execute(imageFetchTask);
        }
    }

    private void notifyReady(FeedAdsGameInfo info) {
        if (callback != null) {
            callback.onAdReady(info);
        }
    }

    private void notifyError(String desc) {
        if (callback != null) {
            callback.onAdError(desc);
        }
    }

    /**
     * Runs the icon download as a second task on the same pool and still finishes rendering
     * whatever the result.
     */
    private void requestIcon(final FeedAdsGameInfo adInfo, final Bitmap mainBitmap) {

        UserApp.LogD("DBT-Feed-AsynRequestAdsData", "开始请求ICON素材：" + adInfo.iconUrl);

        ImageFetchTask imageFetchTask = new ImageFetchTask(adInfo.iconUrl, new ImageCallback() {

            @Override
            public void onBitmap(Bitmap bitmap) {

                renderLayout(adInfo,mainBitmap, bitmap);
            }

            @Override
            public void onBitmapError(VolleyError error) {
                // An icon failure is not fatal: rendering goes on without an icon bitmap, so the
                // ad can become ready with only its main image.
                renderLayout(adInfo,mainBitmap, null);
            }
        });
        ExecutorService fixedThreadPool = UserApp.curApp().getThreadPool();
        if(fixedThreadPool!=null){
            fixedThreadPool.execute(imageFetchTask);
        }
    }

    private interface ImageCallback {
        public void onBitmap(Bitmap bitmap);

        public void onBitmapError(VolleyError error);
    }

    /**
     * Runs on the pool only to build and enqueue a Volley request. The bitmap arrives later
     * through the Volley listeners.
     */
    private class ImageFetchTask extends TimerTask {

        ImageCallback listener;
        String url;

        public ImageFetchTask(String url, ImageCallback listener) {
            this.url = url;
            this.listener = listener;
        }

        public void run() {
            try {
                // A maximum width and height of 0 let ImageRequest decode at the image's own size,
                // and RGB_565 uses two bytes per pixel. The retry policy below allows 5000 ms per
                // attempt and up to 3 retries, and a backoff multiplier of 1.0 keeps every retry
                // at the same timeout.
                ImageRequest request = new ImageRequest(url,
                        // 请求成功
                        new Response.Listener<Bitmap>() {

                            @Override
                            public void onResponse(Bitmap response) {
                                deliver(response);
                            }

                            @SuppressLint("NewApi")
                            public void deliver(Bitmap response) {

                                if (listener != null) {
                                    listener.onBitmap(response);
                                }
                            }
                        },
                        //宽
                        0,
                        //高
                        0,
                        //拉伸方式
                        ImageView.ScaleType.CENTER,
                        //RGB565
                        Bitmap.Config.RGB_565,
                        //失败
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (listener != null) {
                                    listener.onBitmapError(error);
                                }
                            }
                        });

                // 重取机制
                request.setRetryPolicy(new DefaultRetryPolicy(5000,
                        3,
                        1.0f));

                // 添加请求到队列
                VolleySingleton.getInstance(context).addToRequestQueue(request);
            } catch (Exception e) {
                // Exceptions while building or enqueueing the request are only logged. In that
                // case the ImageCallback receives neither a bitmap nor an error.
                UserApp.LogE("DBT-Feed-AsynRequestAdsData","获取广告素材线程异常，error:"+e.getMessage());
            }

        }

    }


    // #########################################Render###################################################
    //注意：修改该方法，一定要查看是否要对isImageOnlyLayout做相对应修改，保持一致逻辑
    private String getMainUrl(FeedAdsGameInfo info){

        // OVER_SCENE_BIG ads render from the large image, and all other button types use the icon
        // as their main image.
        if(info.isOverSceneBig()){
            return info.imgUrl;
        }

        return info.iconUrl;
    }

    private boolean isImageOnlyLayout(Bitmap mainBitmap, FeedAdsGameInfo info) {

        // True only for OVER_SCENE_BIG ads with a non-null iconUrl and either a non-empty title or
        // an empty subtitle. For example, an empty title with subtitle "x" gives false, so no icon
        // is fetched.
        if (info.isOverSceneBig() && info.iconUrl != null) {

            if (!TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.subTitle)) {

                return true;
            }

            return false;
        }

        return false;
    }

    private void renderLayout(final FeedAdsGameInfo adInfo, Bitmap mainBitmap, Bitmap iconBitmap) {

        // Creating views needs a live context, so nothing is built once the Activity is finishing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            notifyError("ctx为空，不继续渲染");
            return;
        }

        if (mainBitmap == null) {

            notifyError("获取广告主图为空");
            return;
        }

        UserApp.LogD("DBT-Feed-AsynRequestAdsData", "开始渲染Data广告素材");

        // 包装布局
        final RelativeLayout layout = new RelativeLayout(context);

        // 大图模式

        final boolean bigMode = ((float) mainBitmap.getWidth()) / mainBitmap.getHeight() > 1.2f;
        // 横图

        if (bigMode) {

            // Big mode means width divided by height is above 1.2. A 640×360 image gives 1.78 and
            // fills the layout, while a 100×100 icon gives 1.0 and takes the icon branch. After
            // the image is added, mainBitmap is replaced by the icon bitmap, so the icon view
            // built below shows the icon, or null if there is none.
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(mainBitmap);
            imageView.setId(500);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            layout.addView(imageView, mainParams);
            // 大横条
            adInfo.bigImage = true;
            // 赋值
            mainBitmap = iconBitmap;

        } else {
            // In icon mode nothing is added to the layout here. mainBitmap keeps the main image,
            // which becomes the icon view below.
            UserApp.LogD("DBT-Feed-AsynRequestAdsData", "主图为Icon，切换布局模式");
            // ICON
            adInfo.bigImage = false;
        }


        // Logos are added after the first layout, because their size depends on layout.getWidth(),
        // which is 0 before measuring. The listener is removed after its first pass.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Runs after the first layout pass. Before that, layout.getWidth() is 0, which
                // would make the width-based logo scale 0.
                addLogos(adInfo,layout);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });


        // Stored even when no text views are built below. Logos appear on it only after it has
        // been attached and laid out.
        adInfo.adLayout = layout;


        // Because && binds tighter than ||, the views are built when there is a bitmap for the
        // icon, or when both title and subtitle are non-empty. In big mode with no icon and an
        // empty title, nothing is built and the info keeps any views that create gave it.
        if (mainBitmap != null
                || !TextUtils.isEmpty(adInfo.title)
                && !TextUtils.isEmpty(adInfo.subTitle)) {


            // These views are not added to the layout here. They are only stored on the info, with
            // fixed ids 501 to 504.
            ImageView iconView = new ImageView(context);
            // 针对计算
            iconView.setId(501);
            // 图片存储
            iconView.setImageBitmap(mainBitmap);
            adInfo.iconView = iconView;

            TextView titleView = new TextView(context);
            // 文本
            titleView.setText(adInfo.title);
            titleView.setId(502);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setSingleLine();
            titleView.setTextColor(Color.parseColor("#FFFFFF"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The title is one bold line capped at 10 ems and cut with an ellipsis at the end. The
            // subtitle allows 20 ems at a smaller size.
            titleView.setMaxEms(10);
            titleView.setEllipsize(TruncateAt.END);
            titleView.setMaxLines(1);
            adInfo.titleView = titleView;


            TextView subTitleView = new TextView(context);
            // 文本
            subTitleView.setText(adInfo.subTitle);
            subTitleView.setId(503);
            subTitleView.setSingleLine();
            subTitleView.setTextColor(Color.parseColor("#FFFFFF"));
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            subTitleView.setMaxEms(20);
            subTitleView.setEllipsize(TruncateAt.END);
            subTitleView.setMaxLines(1);
            adInfo.subTitleView = subTitleView;


            // 添加按钮
            Button actionView = new Button(context);
            actionView.setId(504);
            actionView.setText(adInfo.getButtonText(context));
            actionView.setTextSize(10);
            // Made non-clickable, so the button does not take taps on its own.
            actionView.setClickable(false);
            actionView.setPadding(0, 0, 0, 0);
            adInfo.activeView = actionView;
        }

        // Ready is reported right away, before the layout listener has added the logos.
        notifyReady(adInfo);
    }

    private void addLogos(final FeedAdsGameInfo adInfo, final RelativeLayout layout){
        // A company matching "GDT" gets its own logo drawable and every other company gets the
        // generic one, so one logo is added whenever the resource decodes.
        boolean addGDT = adInfo.matchesCompany("GDT");
        boolean addTTAdLogo = adInfo.matchesCompany("TTAd");

        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),
                addGDT ? R.drawable.logo_gdt : R.drawable.guanggao);
        if (logoBitmap != null) {
            // 水印
            ImageView logoView = new ImageView(context);
            logoView.setImageBitmap(logoBitmap);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int w = logoBitmap.getWidth();
            int h = logoBitmap.getHeight();

            // 缩放
            float scale;

            if (adInfo.isOverSceneBig()) {
                    // OVER_SCENE_BIG logos get a fixed width from CommonUtil.dip2px: 40 for "GDT"
                    // ads and 30 otherwise. The height follows through the same scale.
                    scale = CommonUtil.dip2px(context, addGDT ? 40 : 30) / (float) w;
            } else {

                // Non-big logos are sized to one third of the layout width. For a layout 300 px
                // wide and a logo 60 px wide, scale = 100/60, so the logo becomes 100 px wide.
                scale = (layout.getWidth() / 3.0f) / (float) w;
            }

            // One scale sets both sides, which keeps the aspect ratio. The casts truncate, so
            // 100.9 becomes 100.
            params.width = (int) (w * scale);
            params.height = (int) (h * scale);

            // 右下
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The logo is pinned to the bottom-right corner.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            logoView.setLayoutParams(params);

            layout.addView(logoView);
        }

        // TTAd标识
        if (addTTAdLogo) {
            // The "TTAd" mark is a separate view at the bottom-left, so it can appear together
            // with the bottom-right logo.
            ImageView logoView = new ImageView(context);
            logoView.setBackgroundResource(ResUtils.getResourceId("drawable", "tt_ad_logo_small"));
            logoView.setScaleType(ImageView.ScaleType.FIT_XY);

            // 根据分辨率进行转换

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);

            int sizeW;
            int sizeH;

            // The side is 30, or 20 for other types, times the density, halved and rounded. At
            // density 3.0 that is 30×3/2+0.5 = 45.5, cast to a 45 px square.
            if (adInfo.isOverSceneBig()) {
                // 绘制成图标
                sizeW = (int) (30.0f * dm.density / 2 + 0.5f);
                sizeH = sizeW;
            } else {
                sizeW = (int) (20.0f * dm.density / 2 + 0.5f);
                sizeH = sizeW;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeW, sizeH);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.setMargins(0, 0, 0, 0);
            logoView.setLayoutParams(params);

            layout.addView(logoView);
        }
    }

}
