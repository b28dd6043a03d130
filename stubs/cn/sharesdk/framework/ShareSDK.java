package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Stand-in for the share SDK's entry point: it hands out the two platforms the app names.
 */
public class ShareSDK {
	public static Platform getPlatform(Context context, String name) {
		return Renren.NAME.equals(name) ? new Renren() : new QZone();
	}
}
