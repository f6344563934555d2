/*
 * Runs each job of the app through Robolectric as a person would: the start screen, a picture from
 * the camera or the library, the sticker screen, then the editing screen. setUp registers
 * MediaProvider under the media authority, so inserted rows, their files and their EXIF turn reach
 * the app through the content resolver. setUp also makes AsyncTask background work finish before
 * execute returns. The helpers chain: galleryPicture writes a JPEG row, pickFromLibrary answers
 * the pick intent with it, and chooseSticker opens the editor and idles the main looper so the
 * loaded picture reaches the view. Placed stickers live in DrawClass's static stickerList, read by
 * reflection, and MainActivity.clearpic decides whether a new editor keeps them.
 */
package com.mirivo.kawaii_fy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.mirivo.stubs.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Each job run as a person would, from the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	/**
	 * Fill colour of every written picture, so assertColour can tell the picture apart from
	 * sticker art drawn over it.
	 */
	private static final int PICTURE_COLOUR = Color.rgb(40, 90, 40);
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Without this, inserts and queries on EXTERNAL_CONTENT_URI have no provider, because
		// Robolectric has no media provider of its own.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// BitmapWorkerTask's background work runs on its own thread when it is started; a crash
		// there fails the test.
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			// A one-slot array, because the lambda below can only write through an effectively
			// final reference.
			Throwable[] crash = new Throwable[1];
			Thread thread = new Thread(work);
			// An exception on another thread never reaches JUnit, so it is caught here and
			// rethrown on the test thread after the join.
			thread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
			thread.start();
			try {
				// Blocks the test thread until the background work is done; anything it posted to
				// the main thread still waits for the main looper to be idled.
				thread.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (crash[0] != null)
				throw new IllegalStateException(crash[0]);
		});
		// As after back from the sticker screen: each editing screen starts with no stickers.
		MainActivity.clearpic = true;
	}

	// --- helpers: the camera or gallery app, and the steps a person takes ---

	private void writePicture(Uri uri, int width, int height, int exifOrientation) throws Exception {
		// Writes a plain one-colour JPEG at quality 95 through the resolver, as a camera or
		// gallery app would into the row's file.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PICTURE_COLOUR);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// EXIF is written into the finished file by its path, so it has to come after the JPEG is
		// closed; 0 leaves the tag out, and 6 is read by the app as a 90 degree turn (see
		// RulesTest).
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(path(uri));
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
			exif.saveAttributes();
		}
	}

	/**
	 * Looks up the row's DATA column, which the provider fills with the file path; it assumes the
	 * row exists.
	 */
	private String path(Uri uri) {
		try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private Uri galleryPicture(int width, int height, int exifOrientation) throws Exception {
		// The row is made before any bytes exist; writePicture then creates its file through
		// openOutputStream.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		writePicture(uri, width, height, exifOrientation);
		return uri;
	}

	/**
	 * Robolectric only records started intents, so each one is checked for the expected target
	 * class and then built by hand; setup() runs the activity through to resumed and visible.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private StickerActivity pickFromLibrary(Uri picture) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.chooseLib).performClick();
		// The click should start a pick intent, which is then answered with RESULT_OK and the
		// picture Uri as data, as a gallery app would.
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return open(StickerActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private EditingActivity chooseSticker(StickerActivity stickers, int button) {
		stickers.findViewById(button).performClick();
		EditingActivity editing = open(EditingActivity.class, shadowOf(stickers).getNextStartedActivity());
		// Runs what the picture loading posted to the main thread, so the editor shows its picture
		// before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return editing;
	}

	private EditingActivity editPicture(int exifOrientation, int button) throws Exception {
		return chooseSticker(pickFromLibrary(galleryPicture(1000, 600, exifOrientation)), button);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are 0, and x and y are in the view's own coordinates, since the
		// event goes to the view directly.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// Always looks the field up on DrawClass, whatever the owner; a null owner reads a static
		// field.
		Field field = DrawClass.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static Sticker selected(DrawClass view) throws Exception {
		return field(view, "chosenSticker");
	}

	private static List<Sticker> stickers() throws Exception {
		return field(null, "stickerList");
	}

	private static Bitmap picture(EditingActivity editing) {
		// Gives the bitmap held by the view's drawable; the jobs below expect null where loading
		// failed.
		return ((BitmapDrawable) editing.mDrawClass.getDrawable()).getBitmap();
	}

	private static Bitmap shown(View view) {
		// Draws the view into a bitmap of its own size, so a pixel shows picture and stickers
		// together, as the screen would.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertColour(int expected, int actual) {
		// Checks blue, green and red (shifts 0, 8 and 16), ignoring alpha, with each channel
		// allowed to differ by up to 39 for JPEG and scaling loss; against rgb(40, 90, 40), green
		// passes from 51 to 129.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 40);
	}

	// The sticker art is a disc with its word across the middle: 20 px below the centre is plain colour.
	private static int art(Bitmap sticker) {
		return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2 + 20);
	}

	// --- the jobs ---

	@Test
	public void startScreenIsTheLauncherAndLoadsTheStickerArt() {
		// Resolved from the manifest, so this checks that MainActivity is the launcher entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		Robolectric.buildActivity(MainActivity.class, launcher).setup();
		// MainActivity's onCreate decodes all six sticker images into these statics.
		for (Bitmap art : new Bitmap[] {Assets.blush_GFX, Assets.exclamation_GFX, Assets.tearDrop_GFX,
				Assets.snot_GFX, Assets.sparkles_GFX, Assets.veins_GFX})
			assertNotNull(art);
	}

	@Test
	public void takePictureOpensTheStickerScreenWithTheCameraPicture() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.openCamera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture has to be in the output Uri before the result arrives, because MainActivity
		// hands that Uri on and the camera result carries no data.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(output, 200, 100, 0);

		// A cancelled result must start nothing; the later OK result with null data must still
		// open the sticker screen.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		StickerActivity stickers = open(StickerActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(output, stickers.picturepath);
	}

	@Test
	public void openLibraryHandsThePickedPictureToTheStickerScreen() throws Exception {
		Uri picture = galleryPicture(200, 100, 0);
		assertEquals(picture, pickFromLibrary(picture).picturepath);
	}

	@Test
	public void eachStickerButtonOpensTheEditorWithThePictureTurnedAndSampled() throws Exception {
		Uri picture = galleryPicture(1000, 600, 6);
		StickerActivity stickers = pickFromLibrary(picture);
		// Buttons in sticker number order, so the button at index n must send n as the selected
		// sticker.
		int[] buttons = {R.id.blush, R.id.exclamation, R.id.tearDrop, R.id.snot, R.id.sparkles, R.id.veins};
		for (int number = 0; number < buttons.length; number++) {
			stickers.findViewById(buttons[number]).performClick();
			Intent editing = shadowOf(stickers).getNextStartedActivity();
			assertEquals(number, editing.getIntExtra(StickerActivity.SELECTED_MESSAGE, -1));
			assertEquals(picture, editing.getParcelableExtra("picturePath"));
		}

		EditingActivity editing = chooseSticker(stickers, R.id.blush);
		// EXIF orientation 6 must give a quarter turn.
		assertEquals(90f, editing.mRotation, 0f);
		Bitmap loaded = picture(editing);
		// 1000x600 sampled by 2 for half of the 320x470 screen, then turned a quarter.
		assertEquals(300, loaded.getWidth());
		assertEquals(500, loaded.getHeight());

		// A row whose file is missing, or holds no image, opens the editor without a picture.
		Uri missing = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		assertNull(picture(chooseSticker(pickFromLibrary(missing), R.id.blush)));
		assertEquals("Error: Picture file not found!  BitmapWorkerTask::doInBackground()",
				ShadowToast.getTextOfLatestToast());
		// The file exists but holds text, so decoding gives no picture.
		Uri notAPicture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		try (OutputStream out = resolver.openOutputStream(notAPicture)) {
			out.write("not a picture".getBytes());
		}
		assertNull(picture(chooseSticker(pickFromLibrary(notAPicture), R.id.blush)));
	}

	@Test
	public void tapPlacesTheChosenStickerAndTheHandleDragsScaleAndTurnIt() throws Exception {
		DrawClass view = editPicture(0, R.id.exclamation).mDrawClass;
		// The first tap places a sticker centred on it; the pixel 20 px below that centre must
		// show its art.
		tap(view, 100, 100);
		Sticker sticker = selected(view);
		assertEquals(1, stickers().size());
		assertColour(art(Assets.exclamation_GFX), shown(view).getPixel(100, 120));

		// A drag that starts inside the sticker moves its centre to the end point, and the old
		// place shows the picture again.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 160, 200);
		touch(view, MotionEvent.ACTION_UP, 160, 200);
		assertEquals(160f, sticker.collisionBox.centerX(), 0.5f);
		assertEquals(200f, sticker.collisionBox.centerY(), 0.5f);
		assertColour(art(Assets.exclamation_GFX), shown(view).getPixel(160, 220));
		assertColour(PICTURE_COLOUR, shown(view).getPixel(100, 120));

		// The handle sits on the bottom-right corner.
		float width = sticker.currentWidth;
		// Starting on the bottom-right corner of the box grabs the handle, so dragging out from
		// (160, 200) to (260, 300) must enlarge and turn the sticker, not place a second one.
		touch(view, MotionEvent.ACTION_DOWN, sticker.collisionBox.right, sticker.collisionBox.bottom);
		touch(view, MotionEvent.ACTION_MOVE, 260, 300);
		touch(view, MotionEvent.ACTION_UP, 260, 300);
		assertTrue(sticker.currentWidth > width);
		assertNotEquals(0f, sticker.getDegrees(), 0f);
		assertEquals(1, stickers().size());
	}

	@Test
	public void editingButtonsTurnResizeAndEraseStickers() throws Exception {
		EditingActivity editing = editPicture(0, R.id.blush);
		DrawClass view = editing.mDrawClass;
		// Three stickers are placed; the fourth tap lands on the first one and selects it instead
		// of adding another.
		tap(view, 60, 60);
		tap(view, 160, 60);
		tap(view, 260, 60);
		tap(view, 60, 60);
		Sticker first = selected(view);

		// Each tap on a button is one step.
		tap(editing.findViewById(R.id.rotateRightButton), 1, 1);
		// One rotate tap turns by 2 degrees and one resize tap adds 5 px, each undone by its
		// opposite button.
		assertEquals(2f, first.getDegrees(), 0f);
		tap(editing.findViewById(R.id.rotateLeftButton), 1, 1);
		assertEquals(0f, first.getDegrees(), 0f);

		float width = first.currentWidth;
		tap(editing.findViewById(R.id.resizeLargeButton), 1, 1);
		assertEquals(width + 5, first.currentWidth, 0f);
		tap(editing.findViewById(R.id.resizeSmallButton), 1, 1);
		assertEquals(width, first.currentWidth, 0f);

		List<Sticker> placed = stickers();
		Sticker middle = placed.get(1);
		// The first erase takes the selected sticker; the second takes the one at (260, 60),
		// leaving only the middle one.
		editing.findViewById(R.id.eraseButton).performClick();
		assertEquals(2, placed.size());
		assertTrue(!placed.contains(first));
		editing.findViewById(R.id.eraseButton).performClick();
		assertEquals(List.of(middle), placed);
	}

	@Test
	public void saveWritesTheStickersIntoThePictureTurnedBack() throws Exception {
		// The picture turned by 90 degrees on loading must be turned back on saving, so the saved
		// width equals the view's height.
		EditingActivity editing = editPicture(6, R.id.snot);
		DrawClass view = editing.mDrawClass;
		// The sticker is centred at (100, 80), so view point (100, 100) is where art() samples, 20
		// px below that centre.
		tap(view, 100, 80);
		shadowOf(editing).clickMenuItem(R.id.editing_saveButton);
		assertEquals("Picture Saved!", ShadowToast.getTextOfLatestToast());

		Bitmap saved = BitmapFactory.decodeFile(editing.mFile.getPath());
		assertEquals(view.getHeight(), saved.getWidth());
		assertEquals(view.getWidth(), saved.getHeight());
		// Turned back by 270 degrees, the view's (x, y) stands at (y, width - x).
		assertColour(art(Assets.snot_GFX), saved.getPixel(100, view.getWidth() - 100));
	}

	@Test
	public void shareSavesThenSendsThePicture() throws Exception {
		EditingActivity editing = editPicture(0, R.id.veins);
		// Share must save first, as the toast shows, and then send the saved picture as a JPEG
		// stream.
		shadowOf(editing).clickMenuItem(R.id.editing_shareButton);
		assertEquals("Picture Saved!", ShadowToast.getTextOfLatestToast());
		Intent share = shadowOf(editing).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(editing.mPicturePath, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void newPictureClearsTheStickersAndGoesToTheStartScreen() throws Exception {
		EditingActivity editing = editPicture(0, R.id.tearDrop);
		tap(editing.mDrawClass, 100, 100);
		// New picture must empty the sticker list and start the start screen.
		shadowOf(editing).clickMenuItem(R.id.editing_newpic);
		assertTrue(editing.mDrawClass.isStickerListEmpty());
		open(MainActivity.class, shadowOf(editing).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheNameOnEveryScreen() throws Exception {
		StickerActivity stickers = pickFromLibrary(galleryPicture(200, 100, 0));
		Activity[] screens = {Robolectric.buildActivity(MainActivity.class).setup().get(), stickers,
				chooseSticker(stickers, R.id.blush)};
		for (Activity screen : screens) {
			// Cleared for each screen, so the toast checked is the one that screen showed.
			ShadowToast.reset();
			shadowOf(screen).clickMenuItem(R.id.action_about);
			assertEquals("Kawaiify", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backFromStickersClearsOldStickersAndBackFromEditingKeepsThem() throws Exception {
		Uri picture = galleryPicture(200, 100, 0);
		// With clearpic false, the first editor keeps whatever is in the list; the back press on
		// the sticker screen must set it again.
		MainActivity.clearpic = false;
		StickerActivity stickers = pickFromLibrary(picture);
		tap(chooseSticker(stickers, R.id.blush).mDrawClass, 100, 100);

		stickers.onBackPressed();
		stickers = pickFromLibrary(picture);
		EditingActivity editing = chooseSticker(stickers, R.id.blush);
		assertTrue(editing.mDrawClass.isStickerListEmpty());
		tap(editing.mDrawClass, 100, 100);

		// Back from the editor returns to the same sticker screen, so the next editor still holds
		// the one sticker placed after clearing.
		editing.onBackPressed();
		chooseSticker(stickers, R.id.snot);
		assertEquals(1, stickers().size());
	}

	@Test
	public void editingWithoutAPictureSaysSoAndStillTakesStickers() throws Exception {
		// The sticker screen gets only the "emulatorButton" extra and no picture, so the editor
		// opens without one and shows the shorter error toast.
		Intent noPicture = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
				.putExtra("emulatorButton", "eb");
		StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, noPicture).setup().get();
		EditingActivity editing = chooseSticker(stickers, R.id.sparkles);
		assertEquals("Error: Picture file not found!", ShadowToast.getTextOfLatestToast());
		tap(editing.mDrawClass, 100, 100);
		assertEquals(1, stickers().size());

		// With no file, save says so and share sends nothing.
		ShadowToast.reset();
		// Save has no file to write into, so it shows the same error, and share then starts no
		// activity.
		shadowOf(editing).clickMenuItem(R.id.editing_saveButton);
		assertEquals("Error: Picture file not found!", ShadowToast.getTextOfLatestToast());
		shadowOf(editing).clickMenuItem(R.id.editing_shareButton);
		assertNull(shadowOf(editing).getNextStartedActivity());
	}
}
