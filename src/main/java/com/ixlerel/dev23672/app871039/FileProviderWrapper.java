package com.ixlerel.dev23672.app871039;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands out content Uris for the app's own files through the support library's FileProvider,
 * which the manifest declares.
 */
public final class FileProviderWrapper {

	private FileProviderWrapper() {}

	public static Uri getUriForFile(Context context, String authority, File file) {

		return FileProvider.getUriForFile(context, authority, file);

	}

}
