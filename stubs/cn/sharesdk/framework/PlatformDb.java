package cn.sharesdk.framework;

/**
 * Stand-in for the share SDK's stored account of a platform: nobody can sign in here, so the
 * user id is always "".
 */
public class PlatformDb {
	public String getUserId() {
		return "";
	}
}
