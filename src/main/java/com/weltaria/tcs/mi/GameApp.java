package com.weltaria.tcs.mi;

/**
 * Adds no behaviour of its own; onCreate only delegates to com.weltaria.game.GameApp.
 */
public class GameApp extends com.weltaria.game.GameApp {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
