/*
 * Static logging entry points. Each level method checks QlMobileApp's debug flag before doing
 * anything. The tagged variants build the message as tag + "--->" + info. The short names debug,
 * info and error forward to those methods, and error maps to the warn level.
 */
package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

public class LogUtil {


	public static void logVerbose(String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {

		}
	}

	public static void logInfo(String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {

		}
	}

	public static void logWarn(String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {

		}
	}

	public static void logDebugWithTag(String tag, String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {
			// The tag is joined in front of the message, e.g. tag "Quote" and info "ok" give
			// "Quote--->ok".
			info = tag + "--->" + info;

		}
	}

	public static void logVerboseWithTag(String tag, String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {
			info = tag + "--->" + info;

		}
	}

	public static void logInfoWithTag(String tag, String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {
			info = tag + "--->" + info;

		}
	}

	public static void logWarnWithTag(String tag, String info) {
		if (QlMobileApp.getInstance().getIsDebug()) {
			info = tag + "--->" + info;

		}
	}

	public static void logWithTag(String tag, String info) {
		logInfoWithTag(tag, info);
	}

	public static void debug(String tag, String info) {
		logDebugWithTag(tag, info);
	}

	public static void info(String tag, String info) {
		logInfoWithTag(tag, info);
	}

	public static void info(String info) {
		logInfo(info);
	}

	// 没有单独的错误级别，错误按警告记
	public static void error(String tag, String info) {
		logWarnWithTag(tag, info);
	}

	public static void error(String info) {
		logWarn(info);
	}

}
