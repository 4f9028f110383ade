// Stand-in for ShareSDK's one-key share: the hook that adjusts what is shared per platform. The
// share panel is not rebuilt, so nothing calls it and nothing is shown or shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
