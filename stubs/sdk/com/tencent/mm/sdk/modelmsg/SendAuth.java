// Stand-in for the WeChat SDK: the sign-in exchange. Only its answer type is used; WeChat
// sign-in never succeeds here, so the code is never filled in.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Resp extends BaseResp {

		/** The sign-in code WeChat hands back on success. */
		public String code;
	}
}
