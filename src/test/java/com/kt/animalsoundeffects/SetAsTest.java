/*
 * Robolectric tests for saving the current quote's sound as ringtone, notification or alarm from
 * QuoteDetail's Set-as menu, plus helpers that ContactTest reuses. setCanWriteSettings flips the
 * write-settings app-op, pick taps a 1-based menu item, clickOk presses a dialog's positive button
 * and drains the main looper, and assertSaved checks the copied file, its media row and the system
 * default. The tests follow the order QuoteDetail expects: the write-settings screen with code 200
 * first, then the storage permission with code 125, then the save and a toast.
 */
package com.kt.animalsoundeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetAsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUpMedia() {
		// Only the media provider is needed; these saves write no contact.
		Robolectric.setupContentProvider(TestProvider.class, MediaStore.AUTHORITY);
	}

	/** Opens the Set-as dialog and picks the item; returns the dialog. */
	static AlertDialog pick(QuoteDetail detail, int item) {
		detail.findViewById(R.id.accept).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// clickOnItem counts from 0, so items are numbered from 1: in these tests 1 is ringtone, 2
		// contact, 3 notification and 4 alarm.
		shadowOf(menu).clickOnItem(item - 1);
		return menu;
	}

	static void setCanWriteSettings(Context context, boolean allowed) {
		// MODE_ALLOWED grants and MODE_ERRORED refuses the write-settings app-op for this app's
		// uid and package.
		shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so any permission request or dialog it leads to
		// exists before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String retryMessage(Context context) {
		// Joined as pleasetryagain, app name, a space, then pleasetryagainend, matching the retry
		// dialog's message.
		return context.getString(R.string.pleasetryagain) + context.getString(R.string.app_name) + " "
				+ context.getString(R.string.pleasetryagainend);
	}

	/** The saved file holds the raw sound, its row has only the type's flag, and it is the type's default. */
	static Uri assertSaved(Context context, String folder, int type, String flag) throws Exception {
		// The name is always Cat Meow, so callers must have opened quote 1.
		File file = new File(Environment.getExternalStorageDirectory(), "media/audio/" + folder + "/Cat Meow.mp3");
		// The file must equal the raw resource byte for byte.
		assertArrayEquals(context.getResources().openRawResource(R.raw.cat_meow).readAllBytes(),
				Files.readAllBytes(file.toPath()));
		// Callers pass 0 when the save sets no system default, as for a contact ringtone.
		Uri saved = type == 0 ? null : RingtoneManager.getActualDefaultRingtoneUri(context, type);
		// The volume follows the path: Robolectric's external storage lies outside /storage, so "internal".
		Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		try (Cursor row = context.getContentResolver().query(media, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null)) {
			// Exactly one row for the path, so a second row for the same file would fail here.
			assertEquals(1, row.getCount());
			row.moveToFirst();
			for (String f : new String[] { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
					MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC })
				assertEquals(f, f.equals(flag) ? 1 : 0, row.getInt(row.getColumnIndexOrThrow(f)));
			Uri rowUri = Uri.withAppendedPath(media,
					row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
			// The row must be the type's default; its Uri is returned so ContactTest can match it
			// against the chooser's data.
			if (saved != null)
				assertEquals(rowUri, saved);
			return rowUri;
		}
	}

	@Test
	public void savesAsRingtone() throws Exception {
		setCanWriteSettings(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		AlertDialog menu = pick(detail, 1);
		// Picking an item closes the menu.
		assertFalse(menu.isShowing());
		assertSaved(app, "ringtones", RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
		// The toast reads the quote title, then "set as" and the type.
		assertEquals("Cat Meow set as ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesAsNotificationAfterSettingsAndStorageAreGranted() throws Exception {
		setCanWriteSettings(app, false);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		pick(detail, 3);
		ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
		// Write-settings is missing, so request 200 opens the system write-settings screen first.
		assertEquals(200, settings.requestCode);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());

		setCanWriteSettings(app, true);
		shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// After settings is granted, OK on the next dialog leads to the storage request with code
		// 125.
		clickOk();
		ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
		assertEquals(125, request.requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		detail.onRequestPermissionsResult(125, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

		assertSaved(app, "notifications", RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION);
		assertEquals("Cat Meow set as notification", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesAsRingtoneWhenOnlySettingsWasMissing() throws Exception {
		setCanWriteSettings(app, false);
		// Storage is already granted, so returning from settings saves at once with no dialog.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		pick(detail, 1);
		ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
		setCanWriteSettings(app, true);
		shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertSaved(app, "ringtones", RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
	}

	@Test
	public void savesAsAlarm() throws Exception {
		setCanWriteSettings(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		pick(QuoteDetailTest.openFromLauncher(1), 4);
		assertSaved(app, "alarms", RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
		assertEquals("Cat Meow set as alarm", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsComingBackWithoutGrantAsksAgain() {
		setCanWriteSettings(app, false);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		pick(detail, 1);
		ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(200, settings.requestCode);

		// Canceled and still not allowed: the retry dialog appears, and its OK opens the settings
		// screen again.
		shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(retryMessage(app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickOk();
		assertEquals(200, shadowOf(detail).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void refusedStorageShowsRetryDialog() {
		setCanWriteSettings(app, true);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		pick(detail, 1);
		// Settings is allowed but storage is not, so OK on the dialog shown asks for storage.
		clickOk();
		ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
		assertEquals(125, request.requestCode);

		detail.onRequestPermissionsResult(125, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(retryMessage(app), shadowOf(retry).getMessage().toString());
		// A refused storage permission leaves no file.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Cat Meow.mp3").exists());
	}
}
