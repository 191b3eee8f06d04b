package com.picstudiolab.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Looks up MediaStore's video row whose _data path equals the file's absolute path.
 */
public class ExtractThumbUtility {
	/**
	 * The content uri of the file's row in MediaStore's video table, or null where it has none.
	 */
	public static Uri getVideoContentUri(Context context, File file) {
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.Video.Media._ID},
				MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
		// Only the first matching row is used; a file with no row gives null.
		Uri uri = cursor.moveToFirst() ? ContentUris.withAppendedId(videos, cursor.getLong(0)) : null;
		cursor.close();
		return uri;
	}
}
