/*
 * Serves a fixed set of image rows as a content provider. query builds a cursor with exactly the
 * requested columns, in the requested order, and fills each cell by column name from the row's
 * values. The URI, selection, arguments and sort order are ignored, so every query returns all
 * rows in the order they were given. Inserts, updates and deletes do nothing and report no change.
 */
package com.veldevel.sanlink;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The phone's gallery (the media store's images) for the picker tests: a row a picture, as its id,
 * data (its path), display name and size.
 */
public class Gallery extends ContentProvider {
    private final Object[][] rows;

    public Gallery(Object[]... rows) {
        this.rows = rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Any column other than id, data and display name gets the row's fourth value, so
                // a size column reads it, and so would any other requested column.
                values[i] = column.equals(MediaStore.Images.ImageColumns._ID) ? row[0]
                        : column.equals(MediaStore.Images.ImageColumns.DATA) ? row[1]
                        : column.equals(MediaStore.Images.ImageColumns.DISPLAY_NAME) ? row[2] : row[3];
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
