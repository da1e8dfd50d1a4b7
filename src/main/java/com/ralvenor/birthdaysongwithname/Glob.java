package com.ralvenor.birthdaysongwithname;

/**
 * The app's name, as its label shows it, and its store page.
 */
public class Glob {
	public static String app_name = "Birthday Song With Name";
	/**
	 * Follows the app name in the text sent with a shared song.
	 */
	public static String app_link = "https://play.google.com/store/apps/details?id=com.ralvenor.birthdaysongwithname";
}
