/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with options to toggle captions, share the current photo, or set it as wallpaper.
 * PhotoPagerAdapter builds each page from three parallel string-array resources and keeps weak
 * references to live fragments, so caption changes can reach pages that already exist. The shared
 * captionState is saved with the instance state and pushed to fragments on every scroll and page
 * selection. Sharing copies the asset into private storage and exposes it through a file provider.
 * The wallpaper flow asks for storage permission, copies the photo to the public Pictures folder,
 * registers it with the media store and opens a "set as" chooser, with a direct WallpaperManager
 * fallback.
 */
package com.ixlerel.dev23672.app871039;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerel.dev23672.app871039.ads.Content_AdsCodes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity is the pager's own listener, registered in onCreate, so the OnPageChangeListener
 * overrides below get its callbacks.
 */
public class Photogallery_1597243636_ae2a04971e_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so every instance shares it; only isParentReachable uses it.
	 */
	private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult handles that value in
	 * its case 2, so the two must stay equal.
	 */
	@SuppressWarnings("FieldCanBeLocal") private int permissionRequestCode;

	int pendingIndex = -1;
	/**
	 * Never reassigned here, so onCreate always honours the index_position extra.
	 */
	private boolean scrollToIndexOnStart = true;

	/**
	 * Gates the wallpaper context item, the options item and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = !FeatureCompat.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	// track wallpaper setting state for ACTION_WALLPAPER_CHANGED
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on IOException;
	 * WallpaperSetReceiver clears it after showing the success toast.
	 */
	private boolean wallpaperPending = false;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * Starts from captionsEnabled and is overwritten in onCreate, either from saved state or from
	 * captionsEnabled again.
	 */
	private boolean captionState = captionsEnabled;

	private ViewerSettings viewerSettings = null;

	@Override
	protected void setContentView() {

		setContentView(R.layout.photo_main);

	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
	 * is consumed without any action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int index = viewPager.getCurrentItem();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				return true;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareChooser(index);
					if (shareIntent != null) startActivity(shareIntent);
				}
				return true;

			case 2:
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setToolbarTitle(R.string.Photogallery_1597243636_ae2a04971e_activity_title);

		// Reads the "CaptionState" key written by onSaveInstanceState, defaulting to shown
		// captions when the key is absent.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		viewerSettings = ViewerSettings.create(this);

		// start listening for the wallpaper set successful broadcast
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the current screen. For example, at density 2.0 the margin
		// between pages is 32px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		// Makes this activity receive page callbacks, which keep captions in step while swiping.
		viewPager.setOnPageChangeListener(this);

		if (scrollToIndexOnStart) {
			int scrollIndex = -1;
			// get the intent that started this activity
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// For example, an extra index_position of 4 opens the fifth photo, jumping there
				// without animation because of the false argument.
				scrollIndex = bundle.getInt("index_position", -1);
			}
			if (scrollIndex != -1) {
				viewPager.setCurrentItem(scrollIndex, false);
			}
		}

		// show the ads immediately
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		// The same banner is loaded again in onDelayedAdLoad.
		AdBannerLoader.load(this, layout, Content_AdsCodes.FS_BANNER_DETAILS);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		int groupId;
		int itemId;
		int order;

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Group ids double as action keys in onContextItemSelected, so they must match the switch
		// there.
		groupId = 1;
		itemId = 0;
		order = 0;
		if (wallpaperEnabled) menu.add(groupId, itemId, order, R.string.photo_context_menu_wallpaper);

		groupId = 3;
		itemId = 0;
		order = 0;
		if (shareEnabled) menu.add(groupId, itemId, order, R.string.photo_context_menu_share);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}

		// Added in code with id R.id.share so that the share case in onOptionsItemSelected handles
		// it; SHOW_AS_ACTION_ALWAYS keeps it on the toolbar.
		if (shareEnabled) {
			int groupId = Menu.NONE;
			int itemId = R.id.share;
			int order = Menu.NONE;
			MenuItem item = menu.add(groupId, itemId, order, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected int getDetailOverridesResId() {

		// Swaps the two unpinned detail styles for their pinned variants; any other style is
		// returned unchanged.
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;

	}

	@Override
	public void onDelayedAdLoad() {

		super.onDelayedAdLoad();

		// load the ads into the content layout
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, layout, Content_AdsCodes.FS_BANNER_DETAILS);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// stop listening for the wallpaper set successful broadcast
		unregisterReceiver(wallpaperReceiver);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;

			case R.id.share:
				Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
				if (shareIntent != null) startActivity(shareIntent);
				return true;

			// Flips the shared state, then animates the visible page first. It then updates every
			// other live fragment through the adapter's weak references without animation. Pages
			// not yet created pick up the new state later from getItem.
			case R.id.captions:

				// toggle captions
				captionState = !captionState;
				{

					// set the caption state for the current visible first
					int currentItem = viewPager.getCurrentItem();
					updateFragmentState(currentItem, captionState, true);

					int count = pagerAdapter.getCount();
					for (int i = 0; i < count; i++) {

						Fragment fragment = null;
						// Entries are missing for pages never created and cleared for destroyed
						// ones, so fragment may be null and is skipped.
						WeakReference<Fragment> refObj = pagerAdapter.fragmentRefs.get(i);
						if (refObj != null) {
							fragment = refObj.get();
						}
						PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
						if (i != currentItem && photoFragment != null) {
							photoFragment.setCaptionState(captionState, false);
						}
					}

				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// While swiping, part of the next page is visible, so both pages are updated. On the last
		// page position + 1 is out of range and updateFragmentState ignores it.
		updateFragmentState(position, captionState, false);
		updateFragmentState(position + 1, captionState, false);

	}

	@Override
	public void onPageSelected(int position) {

		viewPager.activePage = null;
		updateFragmentState(position, captionState, false);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 2:

				// Code 2 is the one set in setWallpaperWithPermission. An empty grantResults
				// array, as when the request is cancelled, leads to no action.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(viewPager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Restored before super so that fragments restored by super see the saved caption
			// state.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Written under the key read back in onCreate and onRestoreInstanceState.
		if (outState != null) outState.putBoolean("CaptionState", captionState);

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public String[] getParentClassNamesArray() {

		return getResources().getStringArray(R.array.activity_000_classes);

	}

	@Override
	protected boolean isDetailActivity() {

		return true;

	}

	@Override
	protected boolean isParentReachable() {

		// Decides through the shared static helper whether the parent can be navigated to, passing
		// "material".
		return navHelper.canReachParent(this, "material");

	}

	@Override
	protected boolean getHandleCustomWindowColor() {

		return false;

	}

	@Override
	protected boolean isToolbarEnabled() {

		return true;

	}

	@Override
	protected String getActivityTitleForAnalytics() {

		return getString(R.string.Photogallery_1597243636_ae2a04971e_activity_title);

	}

	@Override
	protected String getActivityTypeForAnalytics() {

		return "Photo";

	}

	/**
	 * If the storage permission is already held, the wallpaper is set at once. Otherwise it is
	 * requested, after a rationale dialog when the system asks for one. A grant then arrives in
	 * onRequestPermissionsResult, which sets the wallpaper from the current page.
	 */
	private void setWallpaperWithPermission() {

		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Only the OK button requests the permission; Cancel leaves the
							// wallpaper unchanged.
							ActivityCompat.requestPermissions(Photogallery_1597243636_ae2a04971e_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}

					}

				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		} else {
			setWallpaper(viewPager.getCurrentItem());
		}

	}

	/**
	 * The page count is the length of the photo files array. getItem indexes the titles and
	 * captions arrays at the same position, so both need at least as many entries as files, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a page position to its fragment. Weak references keep this map from holding
		 * destroyed fragments alive, and entries are cleared but never removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {

			super(fm);

		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clear the fragment's reference kept in the map
			super.destroyItem(container, position, object);

			// Cleared after super.destroyItem so that later lookups for this position get null
			// instead of a detached fragment.
			WeakReference<Fragment> refObj = fragmentRefs.get(position);
			if (refObj != null) {
				refObj.clear();
			}
		}

		@Override
		public final int getCount() {

			String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1597243636_ae2a04971e_photo_files);
			return photoFiles.length;

		}

		@Override
		public final Fragment getItem(int position) {

			Fragment result = null;

			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Photogallery_1597243636_ae2a04971e_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Photogallery_1597243636_ae2a04971e_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Photogallery_1597243636_ae2a04971e_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Builds the asset path from the file name; for example "a.jpg" becomes
					// "Photogallery_1597243636_ae2a04971e/gallery_0/a.jpg". Passing the current
					// captionState makes newly built pages match the last toggle.
					result = PhotoViewerFragment.newInstance(
							"Photogallery_1597243636_ae2a04971e/gallery_0/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionState, viewerSettings);
				}
			}

			return result;

		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Let the FragmentStatePagerAdapter instantiate the fragment
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				// Maintain a reference of the fragment in a WeakReference
				WeakReference<Fragment> refObj = fragmentRefs.get(position);
				// Clears the previous reference for this position before replacing it.
				if (refObj != null) {
					refObj.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}

	}

	/**
	 * Builds an ACTION_SEND intent for one photo. The asset is copied into the app's files
	 * directory under a millisecond-timestamp name that keeps the extension, and a file provider
	 * content Uri is attached. Any failure while copying returns null, so callers skip
	 * startActivity.
	 */
	private Intent createShareIntent(int position) {

		if (!shareEnabled) return null;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		String photoPath = getPhotoPath(position);
		if (photoPath != "") {

			// Keeps the dot, so "gallery_0/rose.png" yields ".png".
			String suffix = photoPath.substring(photoPath.lastIndexOf("."));

			// copy the asset to a private file so it can be shared through the file provider
			String filename = String.valueOf(System.currentTimeMillis()) + suffix;
			File f = new File(getFilesDir(), filename);
			try (InputStream is = getAssets().open(photoPath);
					FileOutputStream fos = new FileOutputStream(f)) {
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = is.read(buffer, 0, 1024)) > 0) {
					fos.write(buffer, 0, size);
				}

				Context context = this.getApplicationContext();
				// Must equal the authority of the file provider declared for this package.
				String authority = getPackageName() + ".provider";

				Uri uri = FileProviderWrapper.getUriForFile(context, authority, f);
				// Lets the receiving app open the content Uri without holding its own storage
				// permission.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			} catch (Exception e) {
				return null;
			}

			return shareIntent;

		}

		return null;

	}

	/**
	 * Wraps the share intent in a chooser titled share_using; a null intent passes through as
	 * null.
	 */
	private Intent createShareChooser(int position) {

		if (!shareEnabled) return null;

		Intent shareIntent = createShareIntent(position);
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;

	}

	/**
	 * Returns the asset-relative path for a page, or "" for an index outside the files array;
	 * every caller checks for "".
	 */
	private String getPhotoPath(int position) {

		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1597243636_ae2a04971e_photo_files);
		if (position >= 0 && position < photoFiles.length) {
			String filePath = photoFiles[position];
			if (filePath != "") {
				return "Photogallery_1597243636_ae2a04971e/gallery_0/" + filePath;
			}
		}
		return "";

	}

	/**
	 * Takes the chooser route on every device at GINGERBREAD (API 9) or above, or whenever
	 * WallpaperUtils prefers a chooser. Only otherwise is the asset streamed straight into
	 * WallpaperManager.
	 */
	@SuppressWarnings("deprecation")
	private void setWallpaper(int position) {

		if (!wallpaperEnabled) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.prefersChooser()) {
			setAsWallpaperIntent(position);
			return;
		}

		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			try {
				// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast this causes
				// shows the success toast.
				wallpaperPending = true;
				InputStream is = getResources().getAssets().open(photoPath);
				WallpaperManager.getInstance(this).setStream(is);
				getActivityTitleForAnalytics();
			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Saves a copy named "wallpaper" plus the asset's extension to Pictures, then resolves its
	 * media store Uri and launches an ACTION_ATTACH_DATA chooser with it. If no activity can
	 * handle the chooser, it shows the WallpaperUtils fallback when there is one, or else sets the
	 * wallpaper directly. A failed save or media lookup shows the failure toast.
	 */
	private void setAsWallpaperIntent(int position) {

		if (!wallpaperEnabled) return;

		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			Uri wallpaperUri = saveToPictures(position, wallpaperEnabled);
			Uri mediaUri = wallpaperUri == null ? null : getMediaStoreUri(this, new File(wallpaperUri.getPath()));
			if (mediaUri != null) {
				Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				setAsIntent.setDataAndType(mediaUri, "image/*");
				setAsIntent.putExtra("mimeType", "image/*");
				setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException e) {
					// The fallback takes over completely, so the direct WallpaperManager path
					// below runs only when there is none.
					if (WallpaperUtils.hasFallback()) {
						WallpaperUtils.showFallback(this);
						return;
					}

					try {
						if (photoPath != "") {
							try {
								wallpaperPending = true;
								InputStream is = getResources().getAssets().open(photoPath);
								WallpaperManager.getInstance(this).setStream(is);
								getActivityTitleForAnalytics();
							} catch (IOException e1) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					} catch (NullPointerException ignored) {
					}
				}
			} else {
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Returns the media store content Uri of the given image file, inserting a record
	 * for it when the media database does not contain it yet.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {

		// First, determine if the image is in the media database and compute it's id if so
		String imagePath = imageFile.getAbsolutePath();
		// Looks for a row whose DATA column equals the file's absolute path; only the _ID column
		// is fetched.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{imagePath}, null);

		// Uses the first matching row. For example, _ID 42 yields EXTERNAL_CONTENT_URI with "/42"
		// appended.
		if (cursor != null && cursor.moveToFirst()) {

			int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();

			// Append our image id to the media store Uri
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));

		} else {

			// The image is not in the media database yet
			if (cursor != null) cursor.close();
			// Inserts a new row only for a file that exists on disk; otherwise the method returns
			// null.
			if (imageFile.exists()) {
				// Add image to media store
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			}
		}

		return null;

	}

	private static String uniqueFileName(String path, String name, String ext) {

		String finalName = name + ext;
		File finalFile = new File(path, finalName);
		int index = 0;
		while (finalFile.exists()) {
			index++;
			finalName = name + index + ext;
			finalFile = new File(path, finalName);
		}

		return "file://" + path + File.separator + finalName;

	}

	private Uri saveToPictures(int position, boolean asWallpaper) {

		String photoPath = getPhotoPath(position);
		String saveTo = "";
		if (photoPath != "") {

			Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				String imageName = fileName;
				// For example, ".../gallery_0/rose.png" gives fileName "rose.png" and imageExt
				// ".png".
				String imageExt = fileName.substring(fileName.lastIndexOf("."));
				if (asWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						imageName = "wallpaper";
						imageExt = fileName.substring(fileName.lastIndexOf("."));
					} else {
						imageName = "wallpaper";
						imageExt = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						imageName = "image";
						imageExt = ".jpg";
					}
				}

				File pictures;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Happy Grandparent's Day");
				} else {
					pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Happy Grandparent's Day");
				}
				if (!pictures.exists()) {
					// mkdirs also creates any missing parent folders.
					pictures.mkdirs();
				}

				String picturesPath = pictures.getAbsolutePath();
				saveTo = picturesPath;

				if (picturesPath != null) {
					saveTo = uniqueFileName(saveTo, imageName, imageExt);
				}

				Uri outUri = null;
				File f = null;
				if (saveTo != null) {
					outUri = Uri.parse(saveTo);
					if (outUri != null) {
						f = new File(outUri.getPath());
					}
				}

				if (f != null) {
					try {
						// openFd only works for assets stored uncompressed in the APK. A
						// compressed asset throws IOException here. On IOException the trace is
						// printed and null is returned.
						copyAssetToFile(getResources().getAssets().openFd(photoPath), f);
						// Asks the media scanner to index the new file so it appears in gallery
						// apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}

				return outUri;

			}

		}

		return null;

	}

	/**
	 * Copies through 8 KB buffered streams until read returns -1. Both streams are closed in
	 * finally, and an IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

	}

	/**
	 * Both buttons share one listener, so the listener must tell them apart by the which argument.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener permissionDialogClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setPositiveButton(android.R.string.ok, permissionDialogClickListener)
			.setNegativeButton(android.R.string.cancel, permissionDialogClickListener)
			.create()
			.show();

	}

	/**
	 * Updates the caption state of the Fragment at the given position.
	 *
	 * @param position The position of the page in the ViewPager.
	 * @param showCaption Whether the caption is on or off.
	 * @param animateCaption Whether the caption view should animate the change.
	 */

	private void updateFragmentState(int position, boolean showCaption, boolean animateCaption) {

		// Out-of-range positions, such as position + 1 on the last page, do nothing.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Fetches the existing fragment, or creates one, through the adapter; this also
			// refreshes the adapter's weak reference for the position.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionState(showCaption, animateCaption);
			}
		}

	}

	/**
	 * Toasts only while wallpaperPending is set, so wallpaper changes this activity did not start
	 * through setStream are ignored.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}

		}

	}
}
