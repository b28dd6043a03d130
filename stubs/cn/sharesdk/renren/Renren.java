package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's Renren platform.
 */
public class Renren extends Platform {
	public static final String NAME = "Renren";

	public static class ShareParams extends Platform.ShareParams {
	}
}
