package com.kt.animalsoundeffects;

import java.util.Arrays;
import java.util.List;

/**
 * The quotes' string ids and, at the same positions, their raw sounds.
 */
public class QuoteList {

	public List<Integer> getQuotes() {
		return Arrays.asList(R.string.dog_bark, R.string.cat_meow, R.string.cow_moo);
	}

	public List<Integer> getSounds() {
		return Arrays.asList(R.raw.dog_bark, R.raw.cat_meow, R.raw.cow_moo);
	}
}
