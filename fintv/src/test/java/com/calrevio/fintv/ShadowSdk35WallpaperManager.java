package com.calrevio.fintv;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks
 * (android.app.wallpaper.WallpaperDescription), so WallpaperManager can't load with it: this one
 * takes its place and keeps the bitmap set as wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowSdk35WallpaperManager {
	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
