package com.ixlerel.dev23672.app871039;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;

/**
 * The base of the app's screens: it applies the detail style overrides, sets the content and the
 * toolbar, calls onDelayedAdLoad a little after the screen is created, and reports the screen to
 * analytics when it resumes. Analytics is a service that is not part of this app: the report goes
 * to the log.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	private static final long DELAYED_AD_LOAD_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable delayedAdLoad = this::onDelayedAdLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);

		setContentView();

		if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue color = new TypedValue();
			if (getTheme().resolveAttribute(R.attr.colorPrimaryDark, color, true)) {
				getWindow().setStatusBarColor(color.data);
			}
		}

		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}

		handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);

	}

	@Override
	public void onResume() {

		super.onResume();

		Log.i("Analytics", "screen view: " + getActivityTypeForAnalytics() + " " + getActivityTitleForAnalytics());

	}

	@Override
	public void onDestroy() {

		handler.removeCallbacks(delayedAdLoad);
		super.onDestroy();

	}

	protected void setToolbarTitle(int resId) {

		setTitle(resId);

	}

	/**
	 * Called once, a little after the screen is created, so that screens load their ads again.
	 */
	public void onDelayedAdLoad() {}

	/**
	 * The class names of the screens that this one goes up to; none here.
	 */
	public String[] getParentClassNamesArray() {

		return new String[0];

	}

	/**
	 * The style applied over the theme of a detail screen. The base screens have no background
	 * image.
	 */
	protected int getDetailOverridesResId() {

		return R.style.DetailOverrides_UnpinnedNoImage;

	}

	protected abstract void setContentView();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	/**
	 * Whether the status bar takes its colour from the theme's colorPrimaryDark.
	 */
	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isToolbarEnabled();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	public static class NavigationHelper {

		/**
		 * Whether the activity names a parent screen, other than itself, that this app can start.
		 * Every navigation style goes up the same way.
		 */
		public boolean canReachParent(AndromoActivity activity, String navStyle) {

			for (String className : activity.getParentClassNamesArray()) {
				Intent parent = new Intent().setClassName(activity, className);
				if (!className.equals(activity.getClass().getName())
						&& parent.resolveActivity(activity.getPackageManager()) != null) {
					return true;
				}
			}
			return false;

		}

	}

}
