package cn.sharesdk.framework;

/**
 * Stand-in for the share SDK's social platform: there is no sign-in service here, so signing in
 * is cancelled and showing a user or sharing fails as not signed in.
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	public PlatformDb getDb() {
		return new PlatformDb();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (listener != null)
			listener.onCancel(this, ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		if (listener != null)
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("not signed in"));
	}

	public void share(ShareParams params) {
		if (listener != null)
			listener.onError(this, ACTION_SHARE, new IllegalStateException("not signed in"));
	}

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String comment;
	}
}
