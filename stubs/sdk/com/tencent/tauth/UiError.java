// Stand-in for the Tencent QQ open SDK: what went wrong in a QQ call.
package com.tencent.tauth;

public class UiError {

	private UiError() {
	}
}
