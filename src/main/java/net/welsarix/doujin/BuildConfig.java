package net.welsarix.doujin;

public class BuildConfig {
	public static boolean DEBUG = false;
}
