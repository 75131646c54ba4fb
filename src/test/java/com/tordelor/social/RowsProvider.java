/*
 * A ContentProvider for tests that answers every query, whatever its URI or selection, with a
 * MatrixCursor of one named column holding the given rows in order; all other operations return
 * null, 0 or true and change nothing. GalleryTest registers it as the media store, and
 * FacebookTest as the Facebook app's platform provider.
 */
package com.tordelor.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Plays another app's content provider: answers every query with one column of the given rows. */
class RowsProvider extends ContentProvider {
	private final String column;
	private final Object[] rows;

	/**
	 * Each vararg becomes one cursor row, so passing no rows gives an empty cursor.
	 */
	RowsProvider(String column, Object... rows) {
		this.column = column;
		this.rows = rows;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The projection is ignored, so the cursor always has only the one configured column.
		MatrixCursor cursor = new MatrixCursor(new String[] { column });
		for (Object row : rows) cursor.addRow(new Object[] { row });
		return cursor;
	}

	@Override
	public boolean onCreate() { return true; }
	@Override
	public String getType(Uri uri) { return null; }
	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
