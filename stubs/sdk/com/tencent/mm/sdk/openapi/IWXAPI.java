// Stand-in for the WeChat SDK: the link to the WeChat app, which is not there. Nothing is sent;
// an answer handed in reads as a cancelled sign-in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
