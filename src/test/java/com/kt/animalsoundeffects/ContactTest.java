/*
 * Robolectric tests for setting a quote's sound as a contact's ringtone: item 2 of QuoteDetail's
 * Set-as menu saves the sound, opens ChooseContactActivity for result, and the tapped contact's
 * row gets the saved Uri. Before each test TestProvider is registered for the media and contacts
 * authorities and Alice and Bob are inserted. The tests walk the rounds: the write-settings screen
 * first, then a runtime request for storage and both contact permissions, asking again for
 * whatever stays missing.
 */
package com.kt.animalsoundeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TestProvider contacts;

	@Before
	public void setUpProviders() {
		// The media provider is registered too, since the save inserts its media row before the
		// contact step.
		Robolectric.setupContentProvider(TestProvider.class, MediaStore.AUTHORITY);
		contacts = Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
		for (String name : new String[] { "Alice", "Bob" }) {
			ContentValues contact = new ContentValues();
			contact.put(Contacts.DISPLAY_NAME, name);
			// ChooseContactActivity sorts its list by name, so list row 0 is Alice and row 1 is
			// Bob.
			contacts.insert(Contacts.CONTENT_URI, contact);
		}
	}

	/**
	 * Returns the named contact's custom ringtone, or null while none was written; the name must
	 * exist, since on an empty cursor getString throws.
	 */
	private String ringtoneOf(String name) {
		try (Cursor row = contacts.query(Contacts.CONTENT_URI, new String[] { Contacts.CUSTOM_RINGTONE },
				Contacts.DISPLAY_NAME + "=?", new String[] { name }, null)) {
			row.moveToFirst();
			return row.getString(0);
		}
	}

	@Test
	public void savesAndSetsThePickedContactsRingtone() throws Exception {
		SetAsTest.setCanWriteSettings(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS);
		// Quote 1 is Cat Meow, which fixes the saved file name that assertSaved checks.
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		AlertDialog menu = SetAsTest.pick(detail, 2);

		// Type 0 skips the system-default check, since a contact ringtone is not a default; the
		// row must still carry only IS_RINGTONE.
		Uri saved = SetAsTest.assertSaved(app, "contacts", 0, MediaStore.Audio.Media.IS_RINGTONE);
		ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
		// The chooser is started for result with code 2, the same number as the picked menu item.
		assertEquals(2, chooser.requestCode);
		assertEquals(Intent.ACTION_EDIT, chooser.intent.getAction());
		assertEquals(ChooseContactActivity.class.getName(), chooser.intent.getComponent().getClassName());
		assertEquals(saved, chooser.intent.getData());

		// setup runs onCreate, so the contact query and adapter are built against the fake
		// contacts provider.
		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, chooser.intent).setup().get();
		assertEquals(2, choose.getListView().getCount());
		shadowOf(choose.getListView()).performItemClick(1);
		assertEquals(saved.toString(), ringtoneOf("Bob"));
		// Alice staying null shows the update is limited to the tapped row's id.
		assertNull(ringtoneOf("Alice"));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());

		// Back in QuoteDetail the result goes to the ad branch, which shows no dialog.
		shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		// No new alert dialog was made, so the latest one is still the Set-as menu.
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void contactPermissionRoundAsksAgainUntilAllAreGranted() {
		SetAsTest.setCanWriteSettings(app, false);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		SetAsTest.pick(detail, 2);
		ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
		// With write-settings refused, the settings screen opens first, before any runtime
		// permission is asked.
		assertEquals(200, settings.requestCode);

		SetAsTest.setCanWriteSettings(app, true);
		shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// OK on the dialog shown next leads to the runtime request, code 124, for storage and both
		// contact permissions in this order.
		SetAsTest.clickOk();
		ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS }, request.requestedPermissions);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
		detail.onRequestPermissionsResult(124, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		// The new dialog names only what is still missing: the permissionallow text followed by
		// Read Contacts.
		assertEquals(app.getString(R.string.permissionallow) + "Read Contacts",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File saved = new File(Environment.getExternalStorageDirectory(), "media/audio/contacts/Cat Meow.mp3");
		// Nothing is saved while one permission is still missing.
		assertFalse(saved.exists());

		SetAsTest.clickOk();
		request = shadowOf(detail).getLastRequestedPermission();
		// The second round asks only for the permission still denied.
		assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS }, request.requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		detail.onRequestPermissionsResult(124, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(saved.exists());
	}

	@Test
	public void savesWhenOnlySettingsWasMissing() {
		SetAsTest.setCanWriteSettings(app, false);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		SetAsTest.pick(detail, 2);
		ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
		SetAsTest.setCanWriteSettings(app, true);
		shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// With every runtime permission already held, returning from settings goes straight to the
		// contact chooser, code 2, with no dialog.
		assertEquals(2, shadowOf(detail).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void missingStorageIsAskedWithTheContactPermissions() {
		SetAsTest.setCanWriteSettings(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		SetAsTest.pick(detail, 2);
		// Only storage is missing, yet the request uses code 124, and granting it opens the
		// chooser.
		SetAsTest.clickOk();
		ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		detail.onRequestPermissionsResult(124, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(2, shadowOf(detail).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void refusedContactPermissionsShowRetryDialog() {
		SetAsTest.setCanWriteSettings(app, true);
		QuoteDetail detail = QuoteDetailTest.openFromLauncher(1);
		// A denial under code 124 shows the retry message; its OK then shows a dialog whose
		// message ends with Read Contacts.
		detail.onRequestPermissionsResult(124, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(SetAsTest.retryMessage(app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		SetAsTest.clickOk();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Read Contacts"));
	}
}
