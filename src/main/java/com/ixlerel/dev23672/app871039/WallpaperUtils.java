package com.ixlerel.dev23672.app871039;

import android.app.Activity;
import android.content.Intent;

/**
 * How the photo screens set a wallpaper. The chooser hands the photo, saved to Pictures, to an app
 * that crops and sets it. Where no app takes it, the fallback, when this build has one, opens the
 * system's wallpaper picker, from which the saved photo can be picked; else the screen sets the
 * photo directly.
 */
final class WallpaperUtils {

	private WallpaperUtils() {}

	/**
	 * This build goes through the chooser on every release.
	 */
	static boolean prefersChooser() {

		return true;

	}

	/**
	 * This build has no fallback: the photo is set directly.
	 */
	static boolean hasFallback() {

		return false;

	}

	static void showFallback(Activity activity) {

		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.set_as_chooser_title)));

	}

}
