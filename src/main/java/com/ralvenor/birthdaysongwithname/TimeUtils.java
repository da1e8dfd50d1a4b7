/*
 * Holds the number of milliseconds in one minute as a constant.
 */
package com.ralvenor.birthdaysongwithname;

public class TimeUtils {
	private static String key = null;

	public class MilliSeconds {
		public static final int ONE_MINUTE = 60000;

		public MilliSeconds() {
		}
	}
}
