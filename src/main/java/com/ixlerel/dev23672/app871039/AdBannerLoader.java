package com.ixlerel.dev23672.app871039;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads the ad network's banners into the screens' ad slots.
 */
public final class AdBannerLoader {

	private AdBannerLoader() {}

	/**
	 * Loads a banner for the ad unit into the layout, in place of any banner that it holds.
	 */
	public static void load(Activity activity, LinearLayout layout, String adUnitId) {

		layout.removeAllViews();
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

	}

}
