package com.weltaria.game;

import com.weltaria.app.DobestApp;

/**
 * 游戏的 Application，广告与支付的启动都来自 DobestApp。
 */
public class GameApp extends DobestApp {
}
