/*
 * Constant product tables. The three id arrays list the same six ids in the same order, and
 * productPrices has six price strings, so index i can pair any array's id with productPrices[i].
 */
package com.weltaria.ad;

public class ProductConfig {
	public static final String[] productIdsSecondary = {
			"com.youxi.test.10m",
			"com.youxi.test.60m",
			"com.youxi.test.260m",
			"com.youxi.test.550m",
			"com.youxi.test.1000m",
			"com.youxi.test.vip",
	};
	public static final String[] productIdsTertiary = {
			"com.youxi.test.10m",
			"com.youxi.test.60m",
			"com.youxi.test.260m",
			"com.youxi.test.550m",
			"com.youxi.test.1000m",
			"com.youxi.test.vip",
	};
	public static final String[] productIdsSVR = {
			"com.youxi.test.10m",
			"com.youxi.test.60m",
			"com.youxi.test.260m",
			"com.youxi.test.550m",
			"com.youxi.test.1000m",
			"com.youxi.test.vip",
	};
	public static final String[] productPrices = { "0.01", "0.02", "0.03", "0.04", "0.05", "0.06" };
}
