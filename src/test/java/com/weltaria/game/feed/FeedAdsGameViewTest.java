/*
 * Runs a local HTTP server that answers every path with the same PNG and records each requested
 * path, points the ad SDK's creative URL at it, and adds a FeedAdsGameView to a GameAct's content
 * frame. The view is placed from game layout nodes and asked for an ad. The main looper is then
 * pumped until the view has children. After that the test checks the SDK's show, click and remove
 * log entries, the single image request and where the title sits.
 */
package com.weltaria.game.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltaria.tcs.mi.GameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A feed ad view placed by the game, filled from the SDK with images
 * fetched by Volley from a local server, clicked and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdsGameViewTest {

    /**
     * Encodes a zero-filled RGB image of w by h pixels as PNG bytes; the server sends these same
     * bytes for every request.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * One layout node as the game gives it: a name that says which part of the view it places,
     * plus position and size, which the root node's checks below show are applied unchanged as
     * margins and size.
     */
    private static FeedAdsViewData node(String name, int x, int y, int w, int h) {
        FeedAdsViewData data = new FeedAdsViewData();
        data.name = name;
        data.x = x;
        data.y = y;
        data.width = w;
        data.height = h;
        return data;
    }

    /**
     * Messages logged under the "AdsSDK" tag that start with prefix, in log order; callers end the
     * prefix with a space so that the rest of the message is the ad title.
     */
    private static List<String> sdk(String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsSDK")) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @Test
    public void feedAdFromLocalImagesShownClickedAndRemoved() throws Exception {
        final byte[] icon = png(64, 64);
        final List<String> paths = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress(); a backlog
        // of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread while the test reads paths on its own
            // thread, so both sides lock the list.
            synchronized (paths) {
                paths.add(exchange.getRequestURI().getPath());
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The length sent is the exact byte count of the PNG, so the client gets a complete
            // body.
            exchange.sendResponseHeaders(200, icon.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(icon);
            }
        });
        server.start();
        try {
            // Must be set before the view asks for ads, because the SDK reads it when building
            // native image URLs; the finally block clears it so later tests get the default.
            System.setProperty("adsdk.creative.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            GameAct act = Robolectric.buildActivity(GameAct.class).setup().get();
            FrameLayout frame = act.findViewById(android.R.id.content);
            FeedAdsGameView view = new FeedAdsGameView(act, 0);
            frame.addView(view);

            // The root node places the whole view in its parent frame: margins 10 and 20, size 300
            // by 120, as checked just below.
            view.applyData(node(Cocos2dxAdsViewHelper.VNRoot, 10, 20, 300, 120));
            view.applyData(node(Cocos2dxAdsViewHelper.VNTitle, 80, 10, 200, 30));
            FrameLayout.LayoutParams root = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertEquals(List.of(10, 20, 300, 120), List.of(root.leftMargin, root.topMargin, root.width, root.height));

            // The ad arrives asynchronously: the SDK answers on the main looper and the image is
            // fetched from the server on another thread.
            view.addAds(GameAdsBtnType.OVER_SCENE.ordinal(), 7);
            // Up to 200 rounds of 25 ms (about 5 s), each running pending main-looper tasks, until
            // the view has added a child.
            for (int i = 0; i < 200 && view.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // A final idle runs whatever the last round posted, before the log is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shows = sdk("native show NATIVE_OVER ");
            assertEquals(1, shows.size());
            // The title is generated by the SDK, so it is read from the log and reused to match
            // the text view and the click and remove messages.
            String title = shows.get(0).substring("native show NATIVE_OVER ".length());
            synchronized (paths) {
                // Only one image is requested, and it is the icon.
                assertEquals(1, paths.size());
                assertTrue(paths.get(0), paths.get(0).startsWith("/icon/"));
            }
            // the title sits at the node the game gave for it
            TextView titleView = view.findViewById(502);
            assertEquals(title, titleView.getText().toString());
            RelativeLayout.LayoutParams tl = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            assertEquals(List.of(80, 10), List.of(tl.leftMargin, tl.topMargin));

            // A click on the whole view is reported to the SDK for the ad it shows.
            view.performClick();
            assertEquals(List.of("native click NATIVE_OVER " + title), sdk("native click"));

            // Removal tells the SDK, detaches the view from its parent and empties it.
            view.removeAds();
            assertEquals(List.of("native remove NATIVE_OVER " + title), sdk("native remove"));
            assertNull(view.getParent());
            assertEquals(0, view.getChildCount());
        } finally {
            // Stops with no delay and clears the property even when an assertion failed.
            server.stop(0);
            System.clearProperty("adsdk.creative.url");
        }
    }
}
