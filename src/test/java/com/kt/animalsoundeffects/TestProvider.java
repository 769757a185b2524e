/*
 * Keeps every row in one in-memory SQLite table, so a single class can be registered under both
 * the media and the contacts authority in tests.
 */
package com.kt.animalsoundeffects;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Android's media or contacts provider, which Robolectric lacks or only half fakes, for tests: one
 * table in memory. Inserts and queries go to the collection Uri, getType and update to an item's.
 */
public class TestProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// The table has the columns both media saves and contact records use, so either kind of
		// row fits.
		db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, artist TEXT,"
				+ " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
				+ " display_name TEXT, custom_ringtone TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The Uri is ignored; every query reads the same table.
		return db.query("rows", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		try (Cursor row = db.query("rows", new String[] { "mime_type" }, "_id=?", new String[] { uri.getLastPathSegment() },
				null, null, null)) {
			return row.moveToFirst() ? row.getString(0) : null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the Uri passed in, so inserting at a collection Uri
		// returns that item's Uri.
		return ContentUris.withAppendedId(uri, db.insert("rows", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("rows", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The selection arguments are ignored; the row is picked only by the id at the end of the
		// Uri.
		return db.update("rows", values, "_id=?", new String[] { uri.getLastPathSegment() });
	}
}
