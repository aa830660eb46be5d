/*
 * Writes debug, warning and error lines to the Android log under one shared tag, and only while
 * DEBUG is true. Each line is built by buildMessage as "[threadId] Caller.method: message", with
 * the caller label read from the current stack trace.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.util.Log;

import java.util.Locale;

public class AppLog {
	public static boolean DEBUG;

	public static String TAG = "94Percent";

	public static void d(String message, Object... params) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(message, params));
		}
	}

	public static void w(String message, Object... params) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(message, params));
		}
	}

	public static void e(String message, Object... params) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(message, params));
		}
	}

	/**
	 * With no extra params the varargs array is empty, not null, so the message always goes
	 * through String.format and a literal % must be written as %%.
	 */
	private static String buildMessage(String message, Object... args) {

		if (args != null) {
			message = String.format(Locale.US, message, args);
		}

		String caller = "<unknown>";

		StackTraceElement[] trace = new Throwable().fillInStackTrace()
				.getStackTrace();

		for (int i = 2; i < trace.length; i++) {
			Class<?> clazz = trace[i].getClass();

			if (!clazz.equals(AppLog.class)) {
				String callingClass = trace[i].getClassName();
				// Trims package and outer class names, so "a.b.Outer$Inner" becomes "Inner".
				callingClass = callingClass.substring(callingClass
						.lastIndexOf('.') + 1);
				callingClass = callingClass.substring(callingClass
						.lastIndexOf('$') + 1);

				caller = callingClass + "." + trace[i].getMethodName();
				break;
			}
		}

		long threadId = java.lang.Thread.currentThread().getId();
		return String.format(Locale.US, "[%d] %s: %s", threadId, caller,
				message);
	}

}
