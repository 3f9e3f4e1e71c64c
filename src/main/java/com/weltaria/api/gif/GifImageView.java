/*
 * Animated image view built on android.graphics.Movie. setGifResource decodes the bytes, and when
 * they give no usable animation it drops the Movie so that measuring and drawing fall back to
 * ImageView's bitmap path. With a Movie, onMeasure sizes the view to the gif and onDraw stretches
 * each frame to fill the view. play() starts the clock, and each frame drawn while playing asks
 * for the next.
 */
package com.weltaria.api.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Shows a gif from its bytes and animates it once play() is called. Bytes that do not decode as an
 * animation are shown as a still image.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long movieStart;
    private boolean playing;

    public GifImageView(Context context) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(byte[] gif) {
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        // A zero duration would break the modulo in onDraw and a zero width or height would break
        // the scale, so such movies go to the bitmap path as well.
        if (movie == null || movie.duration() <= 0 || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
        }
        requestLayout();
        invalidate();
    }

    public void play() {
        playing = true;
        // Zero marks the clock as unset, so the next onDraw takes its own time as frame 0.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Example: with a duration of 1000 ms, a frame drawn 2500 ms after start shows time 500.
        // Before play() the view stays on frame 0.
        movie.setTime(playing ? (int) ((now - movieStart) % movie.duration()) : 0);
        canvas.save();
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
