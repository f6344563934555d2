package com.mirivo.kawaii_fy;

import android.graphics.Bitmap;

/**
 * Shared sticker bitmaps held in static fields. MainActivity loads them, and each Sticker
 * copies one.
 */
public class Assets {
	public static Bitmap veins_GFX;
	public static Bitmap blush_GFX;
	public static Bitmap exclamation_GFX;
	public static Bitmap snot_GFX;
	public static Bitmap sparkles_GFX;
	public static Bitmap tearDrop_GFX;
}
