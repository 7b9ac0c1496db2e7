/*
 * Drives the photo gallery screen under Robolectric the way a user would. It launches the screen
 * from the launcher intent, pages with the pager, and taps toolbar items or long-press context
 * menu items. It then checks the pages' views, the intents the screen starts, its permission
 * requests and the bitmap that WallpaperManager receives. Every helper idles the main looper after
 * acting, so posted work such as page creation runs before the checks. Media store inserts and
 * queries for the media authority go to LegacyMediaStore, whose list of paths turns each returned
 * row id back into a file.
 */
package com.ixlerel.dev23672.app871039;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

	/**
	 * The permission the wallpaper flow asks for, with request code 2, as
	 * wallpaperWaitsForTheStoragePermission asserts.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that a test can recreate the screen; activity must be reassigned afterwards, since
	 * recreate builds a new instance.
	 */
	private ActivityController<Photogallery_1597243636_ae2a04971e_Content> controller;
	private Photogallery_1597243636_ae2a04971e_Content activity;

	@Test
	public void opensFromTheLauncherAndPages() {
		open(null);
		assertEquals("Photo Gallery", activity.getSupportActionBar().getTitle());
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals("Red", text(0, R.id.photo_title));
		assertEquals("A red placeholder photo", text(0, R.id.photo_caption));
		assertNotNull(((ImageView) page(0).findViewById(R.id.photo)).getDrawable());
		// The base activity posts onDelayedAdLoad one second after creation, so two seconds of
		// looper time run it. Exactly one child is expected because AdBannerLoader removes the
		// slot's views before adding its banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup ads = activity.findViewById(R.id.contentAdLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);

		goTo(1);
		assertEquals("Green", text(1, R.id.photo_title));
		assertEquals("A green placeholder photo", text(1, R.id.photo_caption));

		// A second launch with index_position 2 builds a fresh screen that starts on the third
		// page.
		open(2);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals("Blue", text(2, R.id.photo_title));
	}

	@Test
	public void captionsTurnOffAndOnOnEveryLivePage() {
		open(null);
		// The pager keeps the neighbour of the current page alive, so at page 0 both pages 0 and 1
		// have views, and one toggle must reach both.
		menu(R.id.captions);
		assertEquals(View.GONE, captions(0));
		assertEquals(View.GONE, captions(1));
		menu(R.id.captions);
		assertEquals(View.VISIBLE, captions(0));
		assertEquals(View.VISIBLE, captions(1));
	}

	@Test
	public void hiddenCaptionsStayHiddenWhenTheScreenIsRecreated() {
		// Captions are hidden while on page 1, then the whole screen is recreated. The restored
		// pages must start hidden, which relies on setCaptionState having written the state into
		// each fragment's arguments.
		open(1);
		menu(R.id.captions);
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, captions(0));
		assertEquals(View.GONE, captions(1));
		goTo(2);
		assertEquals(View.GONE, captions(2));
	}

	@Test
	public void setsThePhotoAsWallpaperThroughTheChooser() throws IOException {
		// Granted up front, so the menu item goes straight to saving and the chooser without a
		// permission request.
		shadowOf(app).grantPermissions(STORAGE);
		LegacyMediaStore media = registerMediaStore();
		open(null);
		menu(R.id.set_as_wallpaper);
		// The first save is named wallpaper.png, in a folder named after the gallery. A later save
		// of another photo is asserted below to be wallpaper1.png.
		File first = chosenWallpaper(media);
		assertEquals("wallpaper.png", first.getName());
		assertEquals("Happy Grandparent's Day", first.getParentFile().getName());
		assertArrayEquals(asset("red.png"), Files.readAllBytes(first.toPath()));

		goTo(1);
		// The long-press menu must reach the same action as the toolbar item, acting on the page
		// that was pressed.
		longPress(1, "Set as wallpaper");
		File second = chosenWallpaper(media);
		assertEquals("wallpaper1.png", second.getName());
		assertArrayEquals(asset("green.png"), Files.readAllBytes(second.toPath()));
	}

	@Test
	public void wallpaperWaitsForTheStoragePermission() {
		// No grant here, so the first tap must request the permission rather than save.
		LegacyMediaStore media = registerMediaStore();
		open(null);
		menu(R.id.set_as_wallpaper);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
		assertEquals(2, request.requestCode);
		// Cleared so that the null check below sees only activities started by the two results.
		shadowOf(activity).clearNextStartedActivities();
		// Neither a denial nor an empty result, as Android delivers when the request is
		// interrupted, may start the chooser.
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With a rationale due, the tap shows a dialog first. Its negative button leaves the last
		// request unchanged, while its positive button requests again with code 2.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		menu(R.id.set_as_wallpaper);
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(request, shadowOf(activity).getLastRequestedPermission());
		menu(R.id.set_as_wallpaper);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity).clearNextStartedActivities();

		// Once granted, a granted result resumes the save and starts the chooser.
		shadowOf(app).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertNotNull(chosenWallpaper(media));
	}

	@Test
	public void withNoAppForTheChooserTheWallpaperIsSetDirectly() {
		shadowOf(app).grantPermissions(STORAGE);
		registerMediaStore();
		open(null);
		// With checkActivities on, startActivity fails when no activity resolves the intent, so
		// the chooser has no taker and the screen must set the photo itself.
		shadowOf(app).checkActivities(true);
		menu(R.id.set_as_wallpaper);
		// The wallpaper's first pixel has the colour of the first page's photo, which shows that
		// this photo was the one set.
		assertEquals(Color.rgb(211, 47, 47), shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
		// No toast yet: the success message only appears after the wallpaper-changed broadcast,
		// which the test sends itself.
		assertNull(ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesThePhotoThroughTheFileProvider() throws IOException {
		open(null);
		goTo(1);
		menu(R.id.share);
		assertArrayEquals(asset("green.png"), shared());
		goTo(2);
		longPress(2, "Share");
		assertArrayEquals(asset("blue.png"), shared());
		// a failed copy shares nothing: a plain file stands where the files folder should be
		File files = activity.getFilesDir();
		for (File copy : files.listFiles()) copy.delete();
		// A directory can only be deleted once it is empty, hence the loop above. Both calls must
		// succeed, or the failing-copy setup does not hold.
		assertTrue(files.delete() && files.createNewFile());
		menu(R.id.share);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Uses the package's launch intent, as a launcher would; a non-null index adds the
	 * index_position extra that picks the starting page. setup takes the activity through create,
	 * start, resume and visible.
	 */
	private void open(Integer index) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (index != null) launch.putExtra("index_position", index);
		controller = Robolectric.buildActivity(Photogallery_1597243636_ae2a04971e_Content.class, launch).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Switches without smooth scrolling so the change is immediate, then idles so the pager
	 * creates the new neighbouring pages.
	 */
	private void goTo(int position) {
		activity.viewPager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds a live page's view by position through the adapter's fragmentRefs.
	 */
	private View page(int position) {
		return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	private String text(int position, int id) {
		return ((TextView) page(position).findViewById(id)).getText().toString();
	}

	private int captions(int position) {
		return page(position).findViewById(R.id.caption_panel).getVisibility();
	}

	/** Chooses the item from the toolbar's options menu, as a tap on it does. */
	private void menu(int id) {
		// performIdentifierAction returns false when no item with the id is performed, so the
		// assertion also proves the item exists in the toolbar menu.
		assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The long press opens the photo's context menu, which Robolectric shows as an AlertDialog
	 * listing MenuItems. Each item whose title matches is clicked.
	 */
	private void longPress(int position, String title) {
		assertTrue(page(position).findViewById(R.id.photo).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The rationale dialog is the support library's AlertDialog, not the framework class that
	 * longPress casts to.
	 */
	private void clickDialogButton(int which) {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each action here starts a chooser. This checks the chooser's title and returns the intent it
	 * wraps; getNextStartedActivity removes the start from the queue, so each call consumes one.
	 */
	private Intent chosen(String title) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The attach-data intent points at a media store row. LegacyMediaStore's ids are list
	 * positions plus one, so the first insert returns id 1 and its path is at index 0.
	 */
	private File chosenWallpaper(LegacyMediaStore media) {
		Intent attach = chosen("Set as");
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		long id = ContentUris.parseId(attach.getData());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(attach.getData()));
		return new File(media.paths.get((int) id - 1));
	}

	/**
	 * The stream must use the app's FileProvider authority, the package name plus .provider. Its
	 * bytes are read back through the content resolver and compared with the asset.
	 */
	private byte[] shared() throws IOException {
		Intent send = chosen("Share using");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
		try (InputStream is = app.getContentResolver().openInputStream(stream)) {
			return is.readAllBytes();
		}
	}

	/**
	 * Reads the gallery photo straight from the assets, to serve as the reference bytes.
	 */
	private byte[] asset(String name) throws IOException {
		try (InputStream is = app.getAssets().open("Photogallery_1597243636_ae2a04971e/gallery_0/" + name)) {
			return is.readAllBytes();
		}
	}

	/**
	 * Registering under the media authority sends the screen's MediaStore calls to this provider.
	 */
	private static LegacyMediaStore registerMediaStore() {
		LegacyMediaStore media = new LegacyMediaStore();
		ShadowContentResolver.registerProviderInternal("media", media);
		return media;
	}

	/** The media store as it was before Android 10, when apps gave it a file's path in _data. */
	static final class LegacyMediaStore extends ContentProvider {

		/**
		 * Index i holds the path of the row with id i + 1. Nothing is ever removed, so ids stay
		 * fixed.
		 */
		final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
			// Matches only on the first selection argument, taken as the file path; an unknown
			// path gives an empty cursor.
			int index = paths.indexOf(selectionArgs[0]);
			if (index >= 0) cursor.addRow(new Object[]{index + 1});
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The new row's id is the list size after adding, for example 1 for the first insert.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
