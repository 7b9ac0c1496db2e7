package com.ixlerel.dev23672.app871039;

import android.content.Context;

import java.io.Serializable;

/**
 * The settings each photo page gets, kept in its fragment arguments so that the pager can restore
 * pages.
 */
public final class ViewerSettings implements Serializable {

	/**
	 * How long the caption takes to fade in or out when captions are turned on or off.
	 */
	final long captionFadeMillis;

	private ViewerSettings(long captionFadeMillis) {

		this.captionFadeMillis = captionFadeMillis;

	}

	public static ViewerSettings create(Context context) {

		return new ViewerSettings(context.getResources().getInteger(android.R.integer.config_shortAnimTime));

	}

}
