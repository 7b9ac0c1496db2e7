/*
 * Empty stand-in for an Android 16 class that Robolectric's ShadowWallpaperManager names and the
 * SDK 35 jar lacks; with it, WallpaperManager loads in tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
