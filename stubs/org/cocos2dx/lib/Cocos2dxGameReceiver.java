/* Stand-in for the game the Cocos2d-x engine runs: it receives the events the Android side sends to the game
   (video button status, reward, reward failed), logs each (tag "Cocos2dxGame") and keeps them in order, so a run
   can read what the game was told. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGameReceiver {

    private static final List<String> events = new ArrayList<>();

    public static synchronized void onGameEvent(String event, int value) {
        String entry = event + ":" + value;
        Log.d("Cocos2dxGame", entry);
        events.add(entry);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
