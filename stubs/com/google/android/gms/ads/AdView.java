/*
 * Stand-in for the ad network's banner view, which is not served here. It fetches no ad: a loaded
 * banner is a plain placeholder of the ad size, labelled "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth(Math.round(adSize.getWidth() * density));
		setMinHeight(Math.round(adSize.getHeight() * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(96, 125, 139));
		setTextColor(Color.WHITE);
		setText("Ad");
	}
}
