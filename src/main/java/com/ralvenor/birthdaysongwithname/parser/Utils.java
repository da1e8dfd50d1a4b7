package com.ralvenor.birthdaysongwithname.parser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values stored in the app's preferences; the counter starts at 1 and isRated at false.
 */
public class Utils {
	// Cleared by "Remind later"; the rate dialog shows only while it is true.
	public static boolean dialog = true;

	/**
	 * Every key lives in one private preferences file named "Utils".
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("Utils", Context.MODE_PRIVATE);
	}

	public static int getPref(Context context, String key) {
		// An absent key reads as 1, so a fresh counter starts at 1.
		return prefs(context).getInt(key, 1);
	}

	public static void setPref(Context context, String key, int value) {
		// apply() writes to disk later, but a read straight after already sees the new value.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolPref(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBoolPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
