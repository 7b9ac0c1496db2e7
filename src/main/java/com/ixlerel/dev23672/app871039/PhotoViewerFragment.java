package com.ixlerel.dev23672.app871039;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of the photo gallery: a photo from the app's assets, with its title and caption, which
 * the screen shows or hides. A long press on the photo opens the screen's photo menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_ASSET_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_SHOW_CAPTION = "showCaption";
	private static final String ARG_VIEWER_SETTINGS = "viewerSettings";

	private View captionPanel;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean showCaption, ViewerSettings viewerSettings) {

		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_SHOW_CAPTION, showCaption);
		args.putSerializable(ARG_VIEWER_SETTINGS, viewerSettings);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);

		ImageView photo = view.findViewById(R.id.photo);
		try (InputStream is = inflater.getContext().getAssets().open(args.getString(ARG_ASSET_PATH))) {
			photo.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			Log.w("PhotoViewerFragment", "cannot open " + args.getString(ARG_ASSET_PATH), e);
		}
		registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setVisibility(args.getBoolean(ARG_SHOW_CAPTION) ? View.VISIBLE : View.GONE);
		return view;

	}

	/**
	 * Shows or hides the title and caption. The state is kept in the arguments, so a page whose
	 * view is made later, or that the pager restores, starts in it.
	 */
	public void setCaptionState(boolean show, boolean animate) {

		getArguments().putBoolean(ARG_SHOW_CAPTION, show);
		if (captionPanel == null || (captionPanel.getVisibility() == View.VISIBLE) == show) return;

		if (animate) {
			AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(((ViewerSettings) getArguments().getSerializable(ARG_VIEWER_SETTINGS)).captionFadeMillis);
			captionPanel.startAnimation(fade);
		}
		captionPanel.setVisibility(show ? View.VISIBLE : View.GONE);

	}

}
