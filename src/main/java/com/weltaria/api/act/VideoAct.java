/*
 * Full-screen activity that plays a downloaded video ad, swaps it for an end card and returns the
 * outcome through setResult. onCreate reads the intent extras, builds the VideoAdHandler, and adds
 * the video, countdown and mute button to the root layout. When the first frame renders, a
 * one-second Timer counts down on the UI thread, shows a skip button at videoDuration minus
 * keepSeconds, and at zero releases the video and shows the end card. Errors, skip and debug close
 * follow the same order: reportProgress, then releaseVideo, then showCadView or finish. onPause
 * and onResume save and restore the seek position and stop or restart the timer.
 */
package com.weltaria.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.RequestBuilder;
import com.weltaria.api.utils.StoragePathUtils;
import com.weltaria.api.utils.TouchInfo;
import com.weltaria.api.video.VideoAd;
import com.weltaria.api.video.VideoAdHandler;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.ResUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoAct extends Activity {

    private RelativeLayout rootLayout;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private TextView countdownView;
    private ImageView volumeButton;
    private Button skipButton;
    /**
     * Strings taken from the intent extras; imageName and iconFile are file names under
     * StoragePathUtils.getApiDir().
     */
    private String videoPath, cadStart, imageName, iconFile, title, subTitle;

    private String positionType = "video";
    /**
     * keepSeconds is replaced by the "keep" extra, which becomes 0 when the extra is missing
     * because Bundle.getInt defaults to 0.
     */
    private int actionType, apiId, clickPosType, videoDuration, keepSeconds = 5;

    /**
     * Seconds left; initCountdown overwrites this default with videoDuration.
     */
    private int countdown = 15;
    /**
     * Playback position in ms saved by onPause; 0 marks a first start rather than a resume.
     */
    private int seekPosition = 0;

    /**
     * Set only by the error listener; it makes the close button report an incomplete video and
     * delete the video file.
     */
    private boolean videoFailed;

    /**
     * Mute state is tracked by comparing the button's background with these exact instances, so
     * they must stay the same objects.
     */
    private Drawable muteDrawable;
    private Drawable unmuteDrawable;

    private VideoAdHandler adHandler;
    private Timer timer;

    /**
     * Returning true marks the error as handled, so VideoView does not run its own error handling.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            ApiLog.logDebug(positionType, "showView onError");
            videoFailed = true;
            reportProgress();
            releaseVideo();
            showCadView();
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            ApiLog.logDebug(positionType, "showView onPrepared");

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    ApiLog.logDebug(positionType, "showView what : " + what);
                    // Only the first-rendered-frame event is acted on; mediaPlayer is captured
                    // only here, so earlier mute taps just change the icon.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        VideoAct.this.mediaPlayer = mp;

                        ApiLog.logDebug(positionType, "showView mSeekPosition : " + seekPosition);
                        // A zero seekPosition means the first start: clear the black background,
                        // start the countdown and apply any pending mute. A positive one means a
                        // resume, where the volume is re-applied from the icon.
                        if (seekPosition == 0) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            adHandler.trackEvent("");
                            startTimer();
                            // a mute tapped before the first frame found no player yet
                            if (volumeButton != null && volumeButton.getBackground() == unmuteDrawable) {
                                mp.setVolume(0, 0);
                            }
                        } else if (seekPosition > 0) {
                            if (volumeButton != null) {
                                if (volumeButton.getBackground() == unmuteDrawable) {
                                    VideoAct.this.mediaPlayer.setVolume(0, 0);
                                } else {
                                    VideoAct.this.mediaPlayer.setVolume(1.0f, 1.0f);
                                }
                            }
                        }
                    }

                    return true;
                }
            });

            // Playback starts as soon as it is prepared, but the countdown waits for the
            // rendered-frame event above.
            videoView.start();
            adHandler.trackEvent("");
        }
    };

    /**
     * Attached to the root layout, so it sees touches over both the video and the end card; it
     * always returns true and consumes them.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        TouchInfo touchInfo = new TouchInfo();
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ApiLog.logDebug(positionType, "onTouch ");
            // For apiId 23, touches are ignored while the video view exists.
            if (apiId == 23 && videoView != null) {
                return true;
            }

            ApiLog.logDebug(positionType, "onTouch 1");
            // While the video view exists, only actionType 2 reaches click handling; once
            // releaseVideo clears videoView, every touch gets through.
            if (videoView != null && actionType != 2) {
                return true;
            }

            ApiLog.logDebug(positionType, "onTouch 2");
            int[] viewRawXY = new int[2];
            view.getLocationOnScreen(viewRawXY);
            int[] widthHeight = {view.getWidth(), view.getHeight()};

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // clickPosType 1 records screen coordinates, the view's location plus the
                    // local point. Otherwise it records local coordinates plus per-mille ratios: a
                    // touch at x 540 in a 1080-wide view gives downRatioX 500.
                    if (clickPosType == 1) {
                        touchInfo.downX = (int) (viewRawXY[0] + event.getX());
                        touchInfo.downY = (int) (viewRawXY[1] + event.getY());
                    } else {
                        touchInfo.downX = (int) event.getX();
                        touchInfo.downY = (int) event.getY();
                        touchInfo.downRatioX = (int) ((event.getX() / widthHeight[0]) * 1000);
                        touchInfo.downRatioY = (int) ((event.getY() / widthHeight[1]) * 1000);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (clickPosType == 1) {
                        touchInfo.upX = (int) (viewRawXY[0] + event.getX());
                        touchInfo.upY = (int) (viewRawXY[1] + event.getY());
                    } else {
                        touchInfo.upX = (int) event.getX();
                        touchInfo.upY = (int) event.getY();
                        touchInfo.upRatioX = (int) ((event.getX() / widthHeight[0]) * 1000);
                        touchInfo.upRatioY = (int) ((event.getY() / widthHeight[1]) * 1000);
                    }

                    // A click is reported only on ACTION_UP; one TouchInfo is reused, so each
                    // gesture overwrites the previous values.
                    adHandler.handleClick(VideoAct.this, touchInfo);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initAll, which uses videoPath and the durations, and
        // initLayout must run before it too because initAll adds views to rootLayout.
        super.onCreate(savedInstanceState);
        readIntent();
        initAdHandler();
        initLayout();
        initAll();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing extras bundle makes the calls below throw.
        Bundle bundle = intent.getExtras();
        positionType = bundle.getString("positionType");
        videoPath = bundle.getString("videoPath");
        cadStart = bundle.getString("cadStart");
        imageName = bundle.getString("");
        clickPosType = bundle.getInt("clickPosType");
        actionType = bundle.getInt("");
        apiId = bundle.getInt("apiId");
        // Missing extras give 0, so a missing duration starts the countdown at 0.
        videoDuration = bundle.getInt("videoDura");
        keepSeconds = bundle.getInt("keep");
        iconFile = bundle.getString("icon");
        title = bundle.getString("title");
        subTitle = bundle.getString("subtitle");

        if (UserApp.isDebugVersion()) {
            // Debug builds always play a 5-second countdown, whatever the extra says.
            videoDuration = 5;
        }
    }

    private void initAdHandler() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        adHandler = new VideoAdHandler(this);
        adHandler.loadFromBundle(bundle);
    }

    private void initLayout() {
        setContentView(ResUtils.getResId("layout", "video_act_main"));
        rootLayout = (RelativeLayout) findViewById(ResUtils.getResId("", "act_main"));
        rootLayout.setOnTouchListener(touchListener);
    }

    private void initAll() {
        initVideoView();
        initCountdown();
        initMuteButton();

        // 测试接口用到的临时按钮
        if (UserApp.isDebugVersion()) {
            initDebugButton();
        }
    }

    private void initVideoView() {
        videoView = new VideoView(this);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // RelativeLayout.TRUE and MATCH_PARENT are both -1, so this is the same as passing TRUE.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(videoView, params);
    }

    private void initCountdown() {
        // The full duration is shown before the first tick, which comes after one second.
        countdown = videoDuration;
        countdownView = new TextView(this);
        countdownView.setText(Integer.toString(countdown));
        countdownView.setTextSize(16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(40, 30, 0, 0);
        rootLayout.addView(countdownView, params);
    }

    private void initMuteButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(40, 0, 0, 30);

        muteDrawable = getResources().getDrawable(ResUtils.getResId("drawable", "ic_video_mute"));
        unmuteDrawable = getResources().getDrawable(ResUtils.getResId("drawable", "ic_video_unmute"));

        volumeButton = new ImageView(this);
        // The starting muteDrawable means sound is on; tapping swaps in unmuteDrawable and
        // silences the player, and tapping again reverses both.
        volumeButton.setBackgroundDrawable(muteDrawable);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getBackground() == muteDrawable) {
                    v.setBackgroundDrawable(unmuteDrawable);
                    // 静音
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    adHandler.trackEvent("");
                } else {
                    v.setBackgroundDrawable(muteDrawable);
                    // 取消静音
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    adHandler.trackEvent("");
                }
            }
        });

        // The button is still created for apiId 25 so the mute checks find the initial sound-on
        // state, but it is never shown.
        if (apiId != 25) {
            rootLayout.addView(volumeButton, layoutParams);
        }
    }

    /**
     * Debug-only exit that always reports video_complete false.
     */
    private void initDebugButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 40, 30);

        Button debugCloseButton = new Button(this);
        debugCloseButton.setText("");
        debugCloseButton.setTextSize(14);
        debugCloseButton.setTextColor(Color.BLACK);
        debugCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiLog.logDebug(positionType, "DebugCloseButton onClick");
                adHandler.trackEvent("");
                reportProgress();
                releaseVideo();

                Intent intent = getIntent();
                intent.putExtra("api_id", apiId);
                intent.putExtra("position_type", positionType);
                intent.putExtra("video_complete", false);
                if (adHandler.isClickReported()) {
                    intent.putExtra("video_click", true);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rootLayout.addView(debugCloseButton, params);
    }

    /**
     * The first tick comes 1 s after the start and then every 1 s. Ticks run on the Timer thread,
     * so the UI work is posted to the UI thread. Example: with videoDuration 15 and keep 5, the
     * skip button appears when countdown reaches 10 and the end card at 0. With keep 0 the check
     * can never match, because countdown is decremented before it is compared, so no skip button
     * appears.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped once the activity is finishing, but the timer keeps firing
                // until it is cancelled.
                if (isFinishing()) {
                    return;
                }

                VideoAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --countdown;
                        String countdownStr = String.valueOf(countdown);
                        countdownView.setText(countdownStr);
                        adHandler.trackProgress(countdownStr);
                        if (countdown == 0) {
                            reportProgress();

                            releaseVideo();
                            showCadView();
                        } else if (countdown == videoDuration - keepSeconds) {
                            showSkipButton();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Clears the field so onResume's startTimer makes a fresh Timer; releaseVideo cancels without
     * clearing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The "petk" event is sent only when the countdown finished. videoDuration is then overwritten
     * with the seconds left, so skipping at 8 left reports 8. Every caller follows with
     * releaseVideo, which cancels the timer before the changed value can move the skip threshold.
     */
    private void reportProgress() {
        if (countdown == 0) {
            adHandler.trackEvent("petk");
        }
        
        videoDuration = countdown;
        adHandler.trackEventAt(
                "",
                videoDuration);
    }

    /**
     * Null checks let it run after the video is already gone.
     */
    private void releaseVideo() {
        if (timer != null) {
            timer.cancel();
        }
        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            rootLayout.removeView(videoView);
            // A null videoView unlocks click handling in the touch listener and makes onPause and
            // onResume leave playback alone.
            videoView = null;
        }
    }

    /**
     * Builds the end card: it removes the skip and volume buttons, adds close, then lays out the
     * media square, subtitle, icon, title and action button around it.
     */
    private void showCadView() {
        ApiLog.logDebug(positionType, "showCadView mSubTitle ： " + subTitle + " mTitle ： " + title + "" + actionType +
                " mIconFile ： " + iconFile);

        if (skipButton != null) {
            rootLayout.removeView(skipButton);
        }

        if (volumeButton != null) {
            rootLayout.removeView(volumeButton);
        }

        addCloseButton(rootLayout);
        // The impression is tracked only for apiId 23, or for apiId 22 when actionType is not 2.
        if (apiId == 23 || (apiId == 22 && actionType != 2)) {
            ApiLog.logDebug(positionType, "showCadView track show");
            adHandler.trackImpression("Track_Show", null);
        }

        rootLayout.setBackgroundColor(0xffffffff);
        int width = BaseActivityHelper.getScreenWidth(this);
        // Example: a 1080-px-wide screen gives a 972-px media square and a 54-px side margin.
        int imgLen = (int) (width * 0.9);

        RelativeLayout mediaLayout = new RelativeLayout(this);
        // Fixed ids let the other views anchor to this layout with ABOVE, BELOW and RIGHT_OF.
        mediaLayout.setId(1000);
        mediaLayout.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(imgLen, imgLen);
        mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(mediaLayout, mediaParams);

        ImageView imgView = new ImageView(this);
        // The bitmap is scaled to the full screen width, not imgLen, and the ImageView fits it
        // into the square.
        Bitmap mediaBitmap = getBitmap(imageName, width);
        imgView.setImageBitmap(mediaBitmap);
        mediaLayout.addView(imgView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView subTextView = new TextView(this);
        subTextView.setId(1002);
        subTextView.setText(subTitle);
        subTextView.setTextSize(16);
        subTextView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams subLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subLayout.addRule(RelativeLayout.ABOVE, mediaLayout.getId());
        int margin = (int)(width * 0.05);
        subLayout.setMargins(margin, 0, 0, RequestBuilder.dipToPx(this, 10));
        rootLayout.addView(subTextView, subLayout);

        ImageView iconView = new ImageView(this);
        iconView.setId(1003);
        Bitmap iconBitmap = getBitmap(iconFile, RequestBuilder.dipToPx(this, 100));
        iconView.setImageBitmap(iconBitmap);
        RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayout.addRule(RelativeLayout.ABOVE, mediaLayout.getId());
        // The icon sits 80 dp above the media square, while the subtitle sits 10 dp above it.
        iconLayout.setMargins(margin, 0, 0, RequestBuilder.dipToPx(this, 80));
        rootLayout.addView(iconView, iconLayout);

        TextView tvTitle = new TextView(this);
        tvTitle.setId(1004);
        tvTitle.setText(title);
        tvTitle.setTextSize(24);
        tvTitle.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.ABOVE, mediaLayout.getId());
        // Without an icon the title is centred; otherwise it sits to the icon's right, aligned to
        // the icon's top.
        if (TextUtils.isEmpty(iconFile)) {
            titleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleLayout.setMargins(0, 0, 0, RequestBuilder.dipToPx(this, 80));
        } else {
            titleLayout.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            titleLayout.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            titleLayout.setMargins(RequestBuilder.dipToPx(this, 10), 0, 0, RequestBuilder.dipToPx(this, 80));
        }
        rootLayout.addView(tvTitle, titleLayout);

        int btnBgRes = ResUtils.getResId("drawable", "btn_action");
        // actionType 2 uses the install-style button background.
        if (actionType == 2) {
            btnBgRes = ResUtils.getResId("drawable", "install_bn_normal_bg_img");
        }

        ImageView actBtn = new ImageView(this);
        actBtn.setBackgroundDrawable(getResources().getDrawable(btnBgRes));
        RelativeLayout.LayoutParams actLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        actLayout.addRule(RelativeLayout.BELOW, mediaLayout.getId());
        actLayout.setMargins(0, RequestBuilder.dipToPx(this, 80), 0, 0);
        rootLayout.addView(actBtn, actLayout);
    }

    private void addCloseButton(RelativeLayout rootLayout) {
        Drawable closeButtonDrawable = getResources().getDrawable(ResUtils.getResId("drawable", ""));
        Button closeButton = new Button(this);
        closeButton.setBackgroundDrawable(closeButtonDrawable);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setId(103);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiLog.logDebug(positionType, "CloseButton onClick");
                adHandler.trackEvent("");
                Intent intent = getIntent();
                intent.putExtra("api_id", apiId);
                intent.putExtra("position_type", positionType);

                // Only a playback error reports the video as incomplete, and in that case the file
                // at videoPath is deleted.
                if (videoFailed) {
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        VideoAd.deleteRecursively(file);
                    }
                    intent.putExtra("video_complete", false);
                } else {
                    intent.putExtra("video_complete", true);
                }

                if (adHandler.isClickReported()) {
                    intent.putExtra("video_click", true);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.setMargins(0, 30, 40, 0);
        rootLayout.addView(closeButton, closeParams);
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and the ImageView is then left
     * empty.
     */
    private Bitmap getBitmap(String imgName, int width) {
        File file = new File(StoragePathUtils.getApiDir() + File.separator + imgName);
        if (file.exists()) {
            Bitmap oriBitmap = BitmapFactory.decodeFile(file.getPath());
            return resizeBitmap(oriBitmap, width);
        }
        return null;
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int scaleWidth) {
        if (bitmap == null) {
            return null;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        ApiLog.logDebug(positionType, "resizeSubImage scaleWidth : " + scaleWidth);
        ApiLog.logDebug(positionType, "resizeSubImage width : " + originalWidth + " height : " + originalHeight);

        // Uniform scaling to the target width: a 200x100 image scaled to 1000 gets factor 5 and
        // comes out 1000x500.
        float scale = (((float) scaleWidth) / originalWidth);
        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);
        Bitmap resizeBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, originalWidth, originalHeight, matrix, true);

        ApiLog.logDebug(positionType, "resizeSubImage getWidth : " +
                resizeBitmap.getWidth() + " getHeight : " + resizeBitmap.getHeight());
        return resizeBitmap;
    }

    private void showSkipButton() {
        Drawable btnDrawable = getResources().getDrawable(ResUtils.getResId("drawable", "ic_video_close"));
        skipButton = new Button(this);
        skipButton.setBackgroundDrawable(btnDrawable);
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiLog.logDebug(positionType, "SkipBtn onClick");
                adHandler.trackEvent("");
                reportProgress();
                releaseVideo();
                showCadView();
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 30, 40, 0);
        // The button is only added for "itst"; otherwise it is still assigned, and removeView in
        // showCadView does nothing.
        if (TextUtils.equals("itst", positionType)) {
            rootLayout.addView(skipButton, layoutParams);
        }
    }

    // Swallows the back and home keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Only a pause during playback sets seekPosition, so a first start is left to the prepared
        // listener. The countdown resumes from its saved value on a new timer.
        if (videoView != null && seekPosition != 0 && !videoView.isPlaying()) {
            videoView.seekTo(seekPosition);
            videoView.start();
            adHandler.trackEvent("");
            startTimer();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The pause, position save and timer stop happen only while the video is actually playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            seekPosition = videoView.getCurrentPosition();
            adHandler.trackEvent("");
            stopTimer();
        }

        super.onPause();
    }
}
