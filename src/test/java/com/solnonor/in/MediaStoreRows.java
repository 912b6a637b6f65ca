package com.solnonor.in;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos for a test: real image files under DCIM, each with its MediaStore row
 * (path, folder, time), answered to the app's MediaStore queries newest first.
 */
public class MediaStoreRows extends ContentProvider {

	private static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Answers MediaStore queries from here on, with no photos yet. */
	public static void register() {
		rows.clear();
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
	}

	/**
	 * Writes a width x height picture, its left half red and its right half blue, into a folder
	 * and registers it as taken at the given second; answers its path.
	 */
	public static String add(String folder, String name, int width, int height, long second) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		write(file, width, height);
		file.setLastModified(second * 1000);
		rows.add(new Object[] { file.getAbsolutePath(), folder.hashCode(), folder, second });
		return file.getAbsolutePath();
	}

	public static void write(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		android.graphics.Paint blue = new android.graphics.Paint();
		blue.setColor(Color.BLUE);
		new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					100, out);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> columns = List.of(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED);
		List<Object[]> sorted = new ArrayList<Object[]>(rows);
		sorted.sort((a, b) -> Long.compare((Long) b[3], (Long) a[3]));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : sorted) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row[columns.indexOf(projection[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
