/*
 * Loads a picture into the sticker editor, lets the user place and adjust stickers on it, and
 * saves or shares the result. onCreate reads the picture Uri and sticker type from the launching
 * intent, resolves a file path for saving, reads the picture's orientation into mRotation, and
 * starts BitmapWorkerTask to decode a downscaled, rotated copy off the UI thread and hand it to
 * the DrawClass view. Button listeners forward single rotate and resize steps to DrawClass, and
 * menu items save or share. Saving snapshots the view, turns it back by the rest of a full turn
 * from mRotation and writes a JPEG over the resolved file.
 */
package com.mirivo.kawaii_fy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class EditingActivity extends Activity implements View.OnTouchListener {

	// Instance Variables

	DrawClass mDrawClass;
	ImageView mEraseButton;
	ImageView mRotateRightButton;
	ImageView mRotateLeftButton;
	ImageView mResizeLargeButton;
	ImageView mResizeSmallButton;

	/**
	 * Orientation in degrees from rotationForImage. The task rotates the decoded picture forward
	 * by it and saveEdit rotates the snapshot by 360 minus it, so 90 becomes 270 on save.
	 */
	float mRotation;
	/**
	 * File that saveEdit overwrites; while it is null, saving only shows an error toast and
	 * sharing returns no intent.
	 */
	File mFile;

	/**
	 * Uri from the "picturePath" extra; the task decodes from it and sharePicture sends it.
	 */
	Uri mPicturePath;

	View.OnTouchListener rotateListener;
	View.OnTouchListener resizeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editing);
		init();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		Bundle retrievedExtras = getIntent().getExtras();
		mPicturePath = retrievedExtras.getParcelable("picturePath");
		
		if (mPicturePath != null) {
			// API 19 and above resolve the path through the document id; older versions read the
			// data column straight from the Uri.
			if(Build.VERSION.SDK_INT >= 19) {
				mFile = new File (getImagePathKitKat(mPicturePath));
			}
			else {
				mFile = new File(getRealPathFromURI(mPicturePath));
			}

			// Must be set before the task starts, because doInBackground reads mRotation.
			mRotation = rotationForImage(this, mPicturePath);

			//loads the picture on a background thread
			BitmapWorkerTask task = new BitmapWorkerTask(mDrawClass);
			task.execute(mPicturePath);
			
		}
		else{
			Toast.makeText(this, "Error: Picture file not found!", Toast.LENGTH_LONG).show();
		}

		// Bundle.getInt gives 0 when the key is absent, so type 0 is used then.
		int stickerNum = retrievedExtras.getInt(StickerActivity.SELECTED_MESSAGE);
		mDrawClass.setStickerType(stickerNum);

		// The task's onPostExecute runs on this UI thread only after onCreate returns, so this
		// reset cannot wipe the picture it loads.
		if (MainActivity.clearpic) {
			mDrawClass.reset();
			mDrawClass.clearStickers();
		}
	}

	//returns the rotation of an image in degrees
	public float rotationForImage(Context context, Uri uri){
		// For content Uris the orientation column of the first row is used; with no row the method
		// falls through to 0.
		if (uri.getScheme().equals("content")){
			String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			if (c.moveToFirst()){
				int orientation = c.getInt(0);
				c.close();
				return orientation;
			}
			c.close();
		}
		else if (uri.getScheme().equals("file")) {
			try {
				// For file Uris the EXIF orientation tag is converted to degrees; any other
				// scheme, or an EXIF read error, gives 0.
				ExifInterface exif = new ExifInterface(uri.getPath());
				// A missing tag reads as an unrotated image.
				return mathFunctions.exifToDegrees
												(exif.getAttributeInt
												(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			} catch (IOException e) {
				Log.e("IOexception", "Error checking exif; EditingActivity::rotationForImage()", e);
			}
		}
		return 0f;
	}

	//initializes in-screen buttons for editing and handling touches for resizing and rotating
	private void init() {	
		// Needs the layout set by setContentView first, or the lookups return null.
		mDrawClass = (DrawClass) findViewById(R.id.myDrawClass);

		mEraseButton = (ImageView) findViewById(R.id.eraseButton);
		mRotateLeftButton = (ImageView) findViewById(R.id.rotateLeftButton);
		mRotateRightButton = (ImageView) findViewById(R.id.rotateRightButton);
		mResizeLargeButton = (ImageView) findViewById(R.id.resizeLargeButton);
		mResizeSmallButton = (ImageView) findViewById(R.id.resizeSmallButton);

		// Each press applies one rotate or resize step; the move and up events of that touch apply
		// none.
		rotateListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
					rotate(view);
				return true;
			}
		};

		resizeListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
					resize(view);
				return true;
			}
		};

		// Both buttons of each pair share one listener; rotate(View) and resize(View) tell them
		// apart by identity.
		mRotateLeftButton.setOnTouchListener(rotateListener);
		mRotateRightButton.setOnTouchListener(rotateListener);
		mResizeLargeButton.setOnTouchListener(resizeListener);
		mResizeSmallButton.setOnTouchListener(resizeListener);
		// DrawClass.onTouch always returns true, so the view keeps receiving the move and up
		// events of each touch.
		mDrawClass.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return mDrawClass.onTouch(view, motionEvent);
			}
		});
	}
	
	//@SuppressLint("NewApi") hides the lint warning that getActionBar()
	//requires a newer API level than the minimum
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editing, menu);

		getActionBar().setDisplayShowTitleEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.editing_newpic:
			takeNewPicture();
			break;
		case R.id.editing_saveButton:
			saveEdit();
			break;
		case R.id.editing_shareButton:
			// Saves first so the file holds the picture with its stickers before the Uri is
			// shared.
			saveEdit();
			Intent share = sharePicture();
			if (share != null)
				startActivity(share);
			break;
		case R.id.action_about:
			Toast.makeText(getBaseContext(), "Kawaiify", Toast.LENGTH_SHORT).show();
			break;
		}

		return true;
	}

	public void takeNewPicture() {
		// The sticker list in DrawClass is static, so it is cleared here before MainActivity
		// starts.
		mDrawClass.clearStickers();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public Intent sharePicture() {
		Intent intent = null;
		if (mFile != null) {
			// mFile only gates sharing; the intent carries the original Uri, typed as JPEG to
			// match what saveEdit writes.
			String pathString = mPicturePath.toString();
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathString));
		} else {
			Log.i("nullfile", "File wasn't created.");
		}
		return intent;
	}

	//Saves and export the bitmap for the image created and edited in the editing activity
	public void saveEdit() {
		if (mFile == null) {
			Toast.makeText(this, "Error: Picture file not found!", Toast.LENGTH_LONG).show();
			return;
		}

		// Deselecting first keeps onDraw from painting the selection rectangle and handle box into
		// the snapshot.
		mDrawClass.prepareSave();

		mDrawClass.setDrawingCacheEnabled(true);
		mDrawClass.buildDrawingCache();

		// Copies the cache, since disabling the drawing cache on the next line discards it.
		Bitmap base = Bitmap.createBitmap(mDrawClass.getDrawingCache());
		mDrawClass.setDrawingCacheEnabled(false);

		Matrix matrix = new Matrix();

		if (mRotation != 0f) {
			float differenceInDegrees = 360f - mRotation;
			matrix.preRotate(differenceInDegrees);
		}

		// Rotates with bitmap filtering; with mRotation 0 the matrix is identity and the copy
		// keeps the view's orientation.
		Bitmap edited = Bitmap.createBitmap(base, 0,0, base.getWidth(), base.getHeight(), matrix, true);

		FileOutputStream ostream = null;
		try {
			// FileOutputStream truncates an existing file, so the picture is replaced by the
			// edited JPEG at quality 100.
			mFile.createNewFile();
			ostream = new FileOutputStream(mFile);
			edited.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			ostream.flush();
			ostream.close();	
			
			Toast.makeText(this, "Picture Saved!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Error: Picture not saved!", Toast.LENGTH_LONG).show();
			// On a failed write the stream, if opened, is still closed here.
			if (ostream != null)
				try {
					ostream.close();
				} catch (IOException closing) {
					closing.printStackTrace();
				}
		}
	}

	//The following methods call functions to handle the rotations, resizes
	//and erasing of the stickers added to the image.  

	public void rotate(View view) {
		// A view that is neither rotate button only triggers a redraw.
		if (view == mRotateLeftButton) {
			mDrawClass.rotate("left");
		} else if (view == mRotateRightButton) {
			mDrawClass.rotate("right");
		}

		mDrawClass.invalidate();
	}

	public void resize(View view) {
		if (view == mResizeSmallButton) {
			mDrawClass.resize("small");
		} else if (view == mResizeLargeButton) {
			mDrawClass.resize("large");
		}

		mDrawClass.invalidate();
	}

	public void eraseLast(View view) {
		mDrawClass.eraseLast();

		mDrawClass.invalidate();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mDrawClass.onTouch(v, event);			
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the static flag so the next editor launch does not reset the picture unless
		// MainActivity sets it again.
		MainActivity.clearpic = false;
	}

	//Acquire real filepath
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the media data column of the first row; returns null when the query gives no
		// cursor.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
			cursor.close();
		}
		return res;
	}

	//Obtains the actual path on KitKat and above
	public String getImagePathKitKat(Uri uri) {
		// Takes the text after the last colon of the first column as the id, or the whole text
		// when there is no colon, then looks that id up among external images to read its data
		// column.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String wholeID = cursor.getString(0);
		String id = wholeID.substring(wholeID.lastIndexOf(":")+1);
		cursor.close();

		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
		cursor.moveToFirst();

		String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return imagePath;
	}

	public Bitmap openPath(Uri picturePath) { 
		try {
			// Decodes at full size with no sampling and no rotation; returns null after any stream
			// error.
			InputStream input = this.getContentResolver().openInputStream(picturePath);
			Bitmap bitmap = BitmapFactory.decodeStream(input);		
			input.close();
			
			
			return bitmap;
			
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "Error: Picture file not found!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Toast.makeText(this, "Hello again!", Toast.LENGTH_SHORT).show();
	}
	
	public class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {
	    /**
	     * Weak, so a pending decode does not keep the view alive after the activity is gone.
	     */
	    private final WeakReference<DrawClass> mDrawClassReference;
	    private Uri mData;
	    

	    public BitmapWorkerTask(DrawClass drawclass) {
	    	mDrawClassReference = new WeakReference <DrawClass> (drawclass);
	    }

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(Uri... param) {
	    	
	    	mData = param[0];
	    	try {
		    	InputStream input = getContentResolver().openInputStream(mData);	
		    	
		    	// Decode image size first for scaling
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size and returns no bitmap; it consumes the
				// stream, so the stream is reopened for the real decode.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeStream(input, null, options);
				input.close();
		    	
				// Calculate scale factor
				int imgWidth = options.outWidth;
				int imgHeight = options.outHeight;
				Log.d("imaged", "width: " + Integer.toString(imgWidth));
				Log.d("imaged", "height: " + Integer.toString(imgHeight));
				
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Targets half the screen's width and height when choosing the power-of-two
				// sampling step.
				options.inSampleSize = mathFunctions.calculateInSampleSize(options, dm.widthPixels/2, dm.heightPixels/2);
		        // Decode bitmap with inSampleSize set
	            options.inJustDecodeBounds = false;

				input = getContentResolver().openInputStream(mData);
				Bitmap bmp = BitmapFactory.decodeStream(input, null, options);
				Matrix matrix = new Matrix();

				if (mRotation != 0f) {
					// Rotation is applied after decoding, on the already downscaled bitmap, to
					// keep the copy small.
					matrix.preRotate(mRotation);
				}
	    	
				input.close();
				
				// Null when the stream holds no decodable image.
				if (bmp == null)
					return null;
				return Bitmap.createBitmap(bmp,0,0,bmp.getWidth(), bmp.getHeight(), matrix, true);
				
	    	} catch (FileNotFoundException e) {
	    		// Toasts need a looper, which this background thread lacks.
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				Toast.makeText(getBaseContext(), "Error: Picture file not found!  BitmapWorkerTask::doInBackground()", 
	    						Toast.LENGTH_LONG).show();
	    			}
	    		});
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
			return null;
		}

	    // Once complete, set the result
		@Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // Runs on the UI thread; a null result leaves the view's current picture in place.
	        if (mDrawClassReference != null && bitmap != null) {
	            final DrawClass drawclass = mDrawClassReference.get();
	            if (drawclass != null) {
	                drawclass.setChosenPicture(bitmap);
	            }
	        }
	    }
	}
}
