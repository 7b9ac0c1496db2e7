package com.ixlerel.dev23672.app871039;

import android.os.Build;

/**
 * Features that the app turns off on devices that lack them. Answered without a Context, since
 * field initialisers ask before the activity has one.
 */
public final class FeatureCompat {

	private FeatureCompat() {}

	/**
	 * Amazon's Fire OS does not let apps change the wallpaper.
	 */
	public static boolean isWallpaperDisabled() {

		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);

	}

}
