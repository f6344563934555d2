/*
 * Shows the sticker panel for a picture passed in by the previous screen and records the tapped
 * sticker as its Sticker.stickerTypes int. It then starts EditingActivity with that id and the
 * picture. The picture Uri is read once in onCreate and forwarded unchanged. The chosen id is kept
 * in a static field that onCreate resets to 0, which is blush's value.
 */
package com.mirivo.kawaii_fy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class StickerActivity extends Activity {

    /**
     * Static, so the last choice is shared by every instance of this activity.
     */
    private static int SELECTED_ID;
	public final static String SELECTED_MESSAGE = "selected sticker";
	Uri picturepath;

	View.OnClickListener totalListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);

			Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// If the picturePath entry is missing, picturepath stays null, and stickerSelected sends a
		// flag string instead of a Uri.
		picturepath = (Uri) extras.get("picturePath");
		SELECTED_ID = 0;
	}

	private void initializeBilling() {
	}

	public void StickerPanel2Selected(View view){
		
	}
	
	public void pack2sticker1selected(View view){
		
	}
	
	public void pack2sticker2selected(View view){
		
	}
	
	/**
	 * User has clicked a button in the sticker panel. Stores the chosen sticker and moves on
	 * @param view
	 */
	public void blushSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.blush.getValue();
        stickerSelected();
	}
	
	public void exclamationSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.exclamation.getValue();
        stickerSelected();
	}
	
	public void snotSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.snot.getValue();
        stickerSelected();
	}
	
	/**
	 * This button maps to the sparkles type.
	 */
	public void spiralSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.sparkles.getValue();
        stickerSelected();
	}
	
	public void veinsSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.veins.getValue();
		stickerSelected();
	}
	
	public void tearDropSelected(View view){
		SELECTED_ID = Sticker.stickerTypes.tearDrop.getValue();
		stickerSelected();
	}
	
	/**
	 * Non-button related stickerSelected(). Sets up intent and data
	 */
	public void stickerSelected(){
		Intent startNewActivity = new Intent(this, EditingActivity.class);
		Bundle stickerBundle = new Bundle();

		// Exactly one of the two keys is set: emulatorButton when there is no picture, and
		// picturePath otherwise.
		if (picturepath == null) {
			stickerBundle.putString("emulatorButton", "eb");
		} else {
			stickerBundle.putParcelable("picturePath", picturepath);
		}

		// Sticker.stickerTypes.convert maps this int back to a type and gives blush for any value
		// it does not know.
		stickerBundle.putInt(SELECTED_MESSAGE, SELECTED_ID);
		startNewActivity.putExtras(stickerBundle);
		startActivity(startNewActivity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sticker, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_about:
				Toast.makeText(getBaseContext(), "Kawaiify", Toast.LENGTH_SHORT)
						.show();
				break;
		}
		// Every menu item is reported as handled, including items other than about.
		return true;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// MainActivity's static clearpic flag is set only on back navigation, not when a sticker
		// is picked.
		MainActivity.clearpic = true;
	}

	@Override
	public void onResume() {

		Log.i("StickerOnResume", "StickerOnResume called");
		super.onResume();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState ) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("StickerOnRestoreInstanceState", "StickerOnRestoreInstanceState called");
	}

}
