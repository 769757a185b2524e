/*
 * Robolectric tests that drive the launcher list into the quote screen and check its play and back
 * buttons against a fake media player. openFromLauncher is shared with the other test classes, so
 * each of them reaches QuoteDetail the same way a user tap does.
 */
package com.kt.animalsoundeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuoteDetailTest {

	/** Opens the launcher, taps the quote at position and opens the screen that the tap starts. */
	static QuoteDetail openFromLauncher(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.getListView();
		shadowOf(list).performItemClick(position);
		Intent started = shadowOf(main).getNextStartedActivity();
		// Building from the intent the tap started means the position and sound extras come from
		// MainActivity itself.
		return Robolectric.buildActivity(QuoteDetail.class, started).setup().get();
	}

	private static int backgroundOf(Button button) {
		// Comparing the resource id a background was created from tells play from stop without
		// comparing drawables.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launcherListsQuotesAndOpensTheTappedOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Dog Bark", list.getAdapter().getItem(0));

		QuoteDetail detail = openFromLauncher(1);
		assertEquals("Cat Meow", ((TextView) detail.findViewById(R.id.quote)).getText().toString());
	}

	@Test
	public void playStopsAndResetsWhenTheSoundEnds() {
		// The fake player needs media info for the exact resource Uri it is given: 500 ms long, no
		// prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.kt.animalsoundeffects/" + R.raw.cat_meow),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		QuoteDetail detail = openFromLauncher(1);
		Button play = detail.findViewById(R.id.play_btn);

		play.performClick();
		assertEquals(R.drawable.stop, backgroundOf(play));
		play.performClick();
		assertEquals(R.drawable.play, backgroundOf(play));

		play.performClick();
		assertEquals(R.drawable.stop, backgroundOf(play));
		// One second passes the 500 ms length, so completion fires and the button goes back to
		// play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.play, backgroundOf(play));
	}

	@Test
	public void goBackStopsPlaybackAndCloses() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.kt.animalsoundeffects/" + R.raw.dog_bark),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
		// The player is created inside QuoteDetail, so its shadow is captured when it is made.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> created[0] = shadow);
		QuoteDetail detail = openFromLauncher(0);

		detail.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, created[0].getState());
		detail.findViewById(R.id.goback).performClick();
		// END is the state after release, so going back releases the player.
		assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
		assertTrue(detail.isFinishing());
	}
}
