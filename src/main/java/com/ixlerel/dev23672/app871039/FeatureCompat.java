package com.ixlerel.dev23672.app871039;

/**
 * The features that this build turns off. Answered without a Context, since field initialisers ask
 * before the activity has one.
 */
public final class FeatureCompat {

	private FeatureCompat() {}

	/**
	 * This build keeps setting the wallpaper on.
	 */
	public static boolean isWallpaperDisabled() {

		return false;

	}

}
