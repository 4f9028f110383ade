package com.talmeria.comm;

import android.content.Context;

/**
 * Failure of a backend call. Extends Throwable directly (not Exception) because callers catch
 * Exception before it.
 * Codes: 0 network or HTTP status, 1 unreadable reply, 2 no data, 3 refused by the server (the
 * message is the server's text, "NO PERMISS" for missing rights), 5 wrong data.
 */
public class WSError extends Throwable {

	private static final long serialVersionUID = 1L;

	public static final int NETWORK = 0;
	public static final int PARSE = 1;
	public static final int NO_DATA = 2;
	public static final int SERVER = 3;
	public static final int DATA = 5;

	private final int code;

	public WSError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** Text to show the user for this error. */
	public String getTip(Context context) {
		String msg = getMessage();
		switch (code) {
		case NETWORK:
			return "网络连接异常，请检查网络后重试";
		case PARSE:
			return "数据解析失败，请稍后重试";
		case NO_DATA:
			return "暂无数据";
		case SERVER:
			if (msg == null || msg.trim().length() == 0) {
				return "服务器返回错误，请稍后重试";
			}
			if ("NO PERMISS".equalsIgnoreCase(msg.trim())) {
				return "您没有权限进行此操作";
			}
			return msg;
		case DATA:
			if (isReadable(msg)) {
				return msg;
			}
			return "数据错误，请重试";
		default:
			return isReadable(msg) ? msg : "未知错误，请稍后重试";
		}
	}

	/** True for a message written for users (contains Chinese text). */
	private static boolean isReadable(String msg) {
		if (msg == null) {
			return false;
		}
		for (int i = 0; i < msg.length(); i++) {
			Character.UnicodeBlock b = Character.UnicodeBlock.of(msg.charAt(i));
			if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "WSError(" + code + "): " + getMessage();
	}
}
