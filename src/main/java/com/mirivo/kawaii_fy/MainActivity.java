package com.mirivo.kawaii_fy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class MainActivity extends Activity {

	/**
	 * Set when the sticker screen is left by back, so the next editing screen starts without
	 * the old stickers.
	 */
	public static boolean clearpic;

	private static final int TAKE_PICTURE = 1;
	private static final int CHOOSE_PICTURE = 2;

	Uri mImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Sticker copies these for every sticker placed.
		Assets.blush_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.blush);
		Assets.exclamation_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.exclamation);
		Assets.tearDrop_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.teardrop1);
		Assets.snot_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.snot);
		Assets.sparkles_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.sparkles);
		Assets.veins_GFX = BitmapFactory.decodeResource(getResources(), R.drawable.veins);
	}

	//The camera writes the picture into a new media row
	public void openCamera(View view) {
		mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	public void chooseLib(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		// The camera answers with no data: its picture is in the row made for it.
		Uri picturePath = (requestCode == TAKE_PICTURE) ? mImageUri : data.getData();

		Intent intent = new Intent(this, StickerActivity.class);
		intent.putExtra("picturePath", picturePath);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_about:
				Toast.makeText(getBaseContext(), "Kawaiify", Toast.LENGTH_SHORT).show();
				break;
		}
		return true;
	}
}
