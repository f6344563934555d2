/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. Only what
 * the app calls: insert a picture row, query it by id, and open its file.
 */
package com.mirivo.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private static final String[] COLUMNS = {MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

	// Row n's file; its _id is n + 1.
	private final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Ignores both arguments, unlike Android's media provider, which stores the given values; each
	 * insert only names a file, never creating it.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		files.add(new File(getContext().getFilesDir(), "IMG_" + (files.size() + 1) + ".jpg"));
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
	}

	// By the Uri's trailing id, or by the argument of an "_id = ?" selection.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		long id = selectionArgs != null ? Long.parseLong(selectionArgs[0]) : ContentUris.parseId(uri);
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
		if (id < 1 || id > files.size())
			return cursor;
		File file = files.get((int) id - 1);
		MatrixCursor.RowBuilder row = cursor.newRow();
		row.add(MediaStore.Images.Media._ID, id);
		row.add(MediaStore.Images.Media.DATA, file.getPath());
		row.add(MediaStore.Images.Media.ORIENTATION, orientation(file));
		return cursor;
	}

	private static int orientation(File file) {
		try {
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > files.size())
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(files.get((int) id - 1), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * Changes nothing and returns 0 here and in delete, unlike Android's media provider, which
	 * updates or deletes the matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
