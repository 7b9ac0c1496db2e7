package com.ixlerel.dev23672.app871039.ads;

/**
 * The ad units of the app's ad slots. This one is the ad network's sample banner unit.
 */
public final class Content_AdsCodes {

	public static final String FS_BANNER_DETAILS = "ca-app-pub-3940256099942544/6300978111";

	private Content_AdsCodes() {}

}
