/*
 * Fills the launcher list with the text of each QuoteList string id, in list order, so a row's
 * position also indexes the matching sound; a tap starts QuoteDetail with that position and sound
 * id.
 */
package com.kt.animalsoundeffects;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: lists the quotes; a tap opens QuoteDetail with that quote and its sound.
 */
public class MainActivity extends ListActivity {

	private final QuoteList quoteList = new QuoteList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> quotes = new ArrayList<>();
		for (int quote : quoteList.getQuotes())
			quotes.add(getString(quote));
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, quotes));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The (int) cast unboxes the Integer so the int overload of putExtra is used; e.g. tapping
		// position 1 sends the cat_meow raw id.
		startActivity(new Intent(this, QuoteDetail.class).putExtra("position", position)
				.putExtra("sound", (int) quoteList.getSounds().get(position)));
	}
}
