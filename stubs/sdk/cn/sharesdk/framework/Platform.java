// Stand-in for ShareSDK: a sign-in / share platform. It never signs anyone in and never shares:
// showUser and share report a cancel to the registered listener, on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 1;
	private static final int ACTION_SHARE = 2;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 2;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Whether a user is signed in here: never. */
	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Would sign in and fetch the user; reports a cancel instead. */
	public void showUser(String account) {
		cancel(ACTION_USER_INFOR);
	}

	/** Would share; reports a cancel instead (nothing is shared). */
	public void share(ShareParams params) {
		cancel(ACTION_SHARE);
	}

	private void cancel(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onCancel(Platform.this, action);
				}
			}
		});
	}

	/** What to share (nothing is shared, so nothing of it is kept). */
	public static class ShareParams {

		public ShareParams() {
		}

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}
}
