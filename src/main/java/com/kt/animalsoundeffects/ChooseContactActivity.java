/*
 * Shows every contact's name, sorted by name; tapping a row writes this activity's intent data Uri
 * into that contact's custom ringtone, returns RESULT_OK and closes.
 */
package com.kt.animalsoundeffects;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the contacts by name; a tap gives that contact the ringtone whose Uri started this screen.
 */
public class ChooseContactActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The _ID column is needed because CursorAdapter requires a column named _id, and it also
		// supplies the id that onListItemClick receives.
		Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		// The starting intent must carry a data Uri, otherwise getData() returns null and
		// toString() throws.
		values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
		setResult(RESULT_OK);
		finish();
	}
}
