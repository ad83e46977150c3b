package com.veldevel.sanlink.app.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider that SyncService's sync adapter syncs for: it holds no rows of its own,
 * and the adapter only notifies its uri after each sync.
 */
public class AccountProvider extends ContentProvider {
    public static final String AUTHORITY = "com.veldevel.sanlink.account.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
