/*
 * Resolves the launcher screen's class from the launch intent rather than naming it, builds that
 * screen, and advances the main looper by two seconds so that delayed work such as the ad load has
 * run. It reads what it prints from the views on screen and renders the decor view with real
 * pixels.
 */
package com.ixlerel.dev23672.app871039;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (see README): opens the app as a launcher does, prints what the screen shows and
 * saves the drawn window to target/start.png. -Dindex_position=N passes that extra.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String index = System.getProperty("index_position");
		if (index != null) launch.putExtra("index_position", Integer.parseInt(index));
		// The class comes from the launch intent's component, so the test follows whichever screen
		// the manifest marks for the launcher.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ViewPager pager = activity.findViewById(R.id.pager);
		// Asks the adapter for the fragment at the current position and reads its view.
		View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
		ViewGroup ads = activity.findViewById(R.id.contentAdLayout);
		System.out.println("toolbar title: " + activity.getSupportActionBar().getTitle());
		System.out.println("pages: " + pager.getAdapter().getCount() + ", showing page " + (pager.getCurrentItem() + 1));
		System.out.println("photo title: " + ((TextView) page.findViewById(R.id.photo_title)).getText());
		System.out.println("photo caption: " + ((TextView) page.findViewById(R.id.photo_caption)).getText());
		System.out.println("ad slot: " + (ads.getChildCount() == 1 ? "holds a banner" : ads.getChildCount() + " views"));

		View window = activity.getWindow().getDecorView();
		// Needs a laid-out window, since createBitmap rejects a zero width or height. NATIVE
		// graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative, so a target folder must exist under the working directory, or
		// opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved to target/start.png");
	}
}
