/*
 * Checks the rules under the editing jobs without any screen: picture sampling and EXIF turn in
 * mathFunctions, the strict touch bounds, and the limits of Sticker type numbers, resizing and
 * scaling. Each check feeds fixed numbers and compares exact results, so a change to a limit or a
 * rounding rule shows up here first.
 */
package com.mirivo.kawaii_fy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the editing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Only outWidth and outHeight are set, as after a bounds-only decode, which is all the
	 * sampling rule reads.
	 */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return mathFunctions.calculateInSampleSize(options, reqWidth, reqHeight);
	}

	@Test
	public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAboveTheRequest() {
		// 4000x3000 sampled by 4 is 1000x750, not greater than the request, so 2 wins; one pixel
		// less asked makes 4 fit, and 800x600 sampled by 2 is already too small.
		assertEquals(2, sampleSize(4000, 3000, 1000, 750));
		assertEquals(4, sampleSize(4000, 3000, 999, 749));
		assertEquals(1, sampleSize(800, 600, 1000, 750));
		// One side already small enough stops the halving.
		assertEquals(1, sampleSize(4000, 1000, 1000, 750));
	}

	@Test
	public void exifOrientationsGiveTheirTurn() {
		// Orientation 6 is 90, 3 is 180 and 8 is 270; any other value, such as 1 or 0, gives no
		// turn.
		assertEquals(90, mathFunctions.exifToDegrees(6));
		assertEquals(180, mathFunctions.exifToDegrees(3));
		assertEquals(270, mathFunctions.exifToDegrees(8));
		assertEquals(0, mathFunctions.exifToDegrees(1));
		assertEquals(0, mathFunctions.exifToDegrees(0));
	}

	/**
	 * The box runs from 0 to 100; the checks below accept 98.5 but reject 0 and 99 on both axes.
	 */
	private static boolean inBounds(float x, float y) {
		return mathFunctions.inBounds(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0),
				new RectF(0, 0, 100, 100));
	}

	@Test
	public void inBoundsIsStrictOnEveryEdge() {
		assertTrue(inBounds(50, 50));
		assertTrue(inBounds(98.5f, 98.5f));
		assertFalse(inBounds(0, 50));
		assertFalse(inBounds(50, 0));
		assertFalse(inBounds(99, 50));
		assertFalse(inBounds(50, 99));
	}

	@Test
	public void unknownStickerNumbersFallBackToBlush() {
		// Numbers 0 to 5 give the six types; anything outside, such as 6 or -1, gives blush.
		assertEquals(Sticker.stickerTypes.veins, Sticker.stickerTypes.convert(5));
		assertEquals(Sticker.stickerTypes.blush, Sticker.stickerTypes.convert(6));
		assertEquals(Sticker.stickerTypes.blush, Sticker.stickerTypes.convert(-1));
	}

	private static Sticker sticker() {
		// Blush art of 100x100 px sets the base size the resize and scale limits are measured
		// against.
		Assets.blush_GFX = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		return new Sticker(Sticker.stickerTypes.blush, new Point(200, 200));
	}

	@Test
	public void resizeStopsPastItsLimits() {
		Sticker sticker = sticker();
		// A hundred steps each way run past both ends, so the width must stop at 355 px, with the
		// box following, and at 20 px.
		for (int i = 0; i < 100; i++)
			sticker.resize("large");
		assertEquals(355f, sticker.currentWidth, 0f);
		assertEquals(355f, sticker.collisionBox.width(), 0f);
		for (int i = 0; i < 100; i++)
			sticker.resize("small");
		assertEquals(20f, sticker.currentWidth, 0f);
	}

	@Test
	public void scaleFollowsTheDistanceFromTheCentreBetweenThreeTenthsAndThree() {
		Sticker sticker = sticker();
		// A point 50 px right of the centre gives a width of 50; 10 px out is clamped at 30, three
		// tenths of the 100 px art, and 400 px out at 300, three times it.
		sticker.scale(250, 200);
		assertEquals(50f, sticker.currentWidth, 0.01f);
		sticker.scale(sticker.collisionBox.centerX() + 10, sticker.collisionBox.centerY());
		assertEquals(30f, sticker.currentWidth, 0.01f);
		sticker.scale(sticker.collisionBox.centerX() + 400, sticker.collisionBox.centerY());
		assertEquals(300f, sticker.currentWidth, 0.01f);
	}
}
