package com.ixlerel.dev23672.app871039;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo gallery's pager.
 */
public class PhotoViewPager extends ViewPager {

	/**
	 * The page in use; the screen clears it when another page is selected.
	 */
	View activePage;

	public PhotoViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

}
