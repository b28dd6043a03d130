package cn.waps;

import android.content.Context;

/**
 * Stand-in for the ad and feedback SDK, which no registry serves: it shows no ad, opens no
 * feedback form and has no online settings, so every setting is its default.
 */
public class AppConnect {
	private static final AppConnect instance = new AppConnect();

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public void showPopAd(Context context) {
	}

	public void showFeedback() {
	}

	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}
}
