package com.weltaria.game;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.MainAct;

/**
 * 游戏主界面：把生命周期交给广告模板，并提供盖住 home 插屏出现前画面的欢迎图。
 */
public class MainGameAct extends MainAct {

    private ImageView welcomeView = null;

    @Override
    public void onResume() {
        super.onResume();
        AdsManagerTemplate.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsManagerTemplate.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        // Ads are torn down before the activity's own destroy, the reverse of resume, where the
        // activity goes first.
        AdsManagerTemplate.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        AdsManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // 广告（视频、插屏）正在显示时返回键先交给广告
        if (AdsManagerTemplate.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void addWelcomeImageView() {
        // Only one welcome image exists at a time. Repeated calls are ignored until
        // removeWeclomeBg runs.
        if (welcomeView != null) {
            return;
        }
        welcomeView = new ImageView(this);
        welcomeView.setImageResource(R.drawable.game_welcome_bg);
        welcomeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 盖住游戏画面，挡住触摸
        welcomeView.setClickable(true);
        // addContentView places the image above the existing content, filling the screen.
        addContentView(welcomeView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeWeclomeBg() {
        if (welcomeView == null) {
            return;
        }
        // A detached image is simply forgotten. The field is cleared either way, so a later add
        // creates a fresh view.
        if (welcomeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) welcomeView.getParent()).removeView(welcomeView);
        }
        welcomeView = null;
    }
}
