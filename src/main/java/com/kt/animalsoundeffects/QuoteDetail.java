/*
 * Shows one quote with its sound, plays that sound on demand, and copies the sound to external
 * storage so it can become the ringtone, alarm, notification or a contact's ringtone. onCreate
 * reads the quote position and raw sound id from the launching intent, wires the play, back and
 * set-as buttons, and builds a four-item menu whose indices 1 to 4 choose the target. Below
 * Android M a choice saves at once. On M and later it first needs system-settings write access and
 * storage permission, plus both contact permissions for index 2. When access is missing, the index
 * goes into pendingAction and a chain starts: the settings screen (code 200), then permission
 * requests (124 for contacts, 125 for storage), and their callbacks resume the save once access is
 * granted.
 */
package com.kt.animalsoundeffects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose playback and save paths both read soundResId and quoteText, which are set once in
 * onCreate.
 */
public class QuoteDetail extends Activity {

	ViewFlipper flipper;
	/**
	 * Raw resource id of the sound, taken from the intent extra "sound" and 0 when that extra is
	 * absent; playback and every save use it.
	 */
	private int soundResId;
	/**
	 * Text of the displayed quote; each save uses it as the file name before ".mp3", as the media
	 * title and in the toast.
	 */
	private String quoteText;
	/**
	 * Active player, or null when idle; the play button treats null as "not playing", so every
	 * release also sets the field back to null.
	 */
	private MediaPlayer player;
	private Button playButton;
	/**
	 * Drawable put back on the play button when playback completes and on resume.
	 */
	private int playIcon;
	/**
	 * Menu index (1 ringtone, 2 contact, 3 notification, 4 alarm) recorded before a permission
	 * round trip, so the callbacks know which save to resume.
	 */
	private int pendingAction;
	/**
	 * Resource id last passed to saveAsContact.
	 */
	int savedResId = 0;
	
	/**
	 * Set-as menu, built in onCreate and turned into a dialog by onCreateDialog.
	 */
	private SoundMenu menu = null;
	
	/**
	 * Managed dialog id passed to showDialog and matched in onCreateDialog; it is also given to
	 * the SoundMenu constructor.
	 */
	private static final int MENU_SETAS = 1;
	
	
	/**
	 * Set true by saveAsContact; after that, onActivityResult shows an ad instead of the retry
	 * dialog for any result that is not a granted settings request, such as the return from the
	 * contact chooser.
	 */
	boolean adPending = false;
	/**
	 * Created during field initialisation with this activity; showAd asks it for the interstitial.
	 */
	AdManager ads = new AdManager(this);

    /**
     * Results of the latest permission checks; each decision re-reads them from the system instead
     * of relying on earlier values.
     */
    public boolean canWriteSettings;
    public boolean storagePermission;
    public boolean writeContactsPermission;
    public boolean readContactsPermission;


	/**
	 * Shows the interstitial if it is already loaded, otherwise a Unity video for placement
	 * "video" if one is ready; when neither is ready nothing is shown and nothing is retried.
	 */
	private void showAd(){
		com.google.android.gms.ads.InterstitialAd interstitial = ads.getInterstitial();
		
		if(interstitial.isLoaded()){
			interstitial.show();
		}
		else if(UnityAds.isReady("video")){
			UnityAds.show(QuoteDetail.this, "video");
		}
	}

	/**
	 * Returns true when the permission is granted. Otherwise it adds the permission to
	 * permissionList and returns shouldShowRequestPermissionRationale. That value is false both on
	 * a first request and after the user chose not to be asked again, so callers add a readable
	 * name only in those cases.
	 */
	private boolean checkPermission(List<String> permissionList, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(permission);
			return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
		}
		return true;
	}

	private void requestContactPermissions() {
		// permissionRequiredList gathers every missing permission to request; permissionName holds
		// display names only for missing ones whose rationale flag is false.
		List<String> permissionRequiredList = new ArrayList<>();
		List<String> permissionName = new ArrayList<>();

		if (!checkPermission(permissionRequiredList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // write storage

			permissionName.add("Write External Storage");
		}
		if (!checkPermission(permissionRequiredList, Manifest.permission.WRITE_CONTACTS)) { //write contact
			permissionName.add("Write Contacts");
		}

		if (!checkPermission(permissionRequiredList, Manifest.permission.READ_CONTACTS)) { //read contact
			permissionName.add("Read Contacts");
		}

		// When every permission is already granted, nothing is requested and the result is
		// handled at once as granted.
		if (permissionRequiredList.size() > 0) {

			if (permissionName.size() > 0) {

				// With two named permissions the message reads like "<permissionallow>Write
				// External Storage, Write Contacts"; OK in the dialog sends the request and Cancel
				// drops it.
				String message = getString(R.string.permissionallow) + permissionName.get(0);

				for (int i = 1; i < permissionName.size(); i++)
					message = message + ", " + permissionName.get(i);
				showPermissionDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Request code 124 sends the answer to the contact branch of
						// onRequestPermissionsResult.
						ActivityCompat.requestPermissions(QuoteDetail.this, permissionRequiredList.toArray(new String[permissionRequiredList.size()]),
								124);
					}
				});
			} else {
				// When every missing permission has a true rationale flag, they are requested
				// directly without the explanatory dialog.
				ActivityCompat.requestPermissions(QuoteDetail.this, permissionRequiredList.toArray(new String[permissionRequiredList.size()]), 124);
			}
		} else {
			// The single GRANTED result makes the 124 branch recheck all three permissions and go
			// straight on to saveAsContact.
			onRequestPermissionsResult(124, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		}
	}

	/**
	 * First step of the chain on M and later; below M it does nothing. If settings are writable,
	 * it moves on to the contact or storage request. If storage is already granted and the action
	 * is not 2, neither branch runs.
	 */
	private void requestWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			canWriteSettings = Settings.System.canWrite(getApplicationContext());
			if (!canWriteSettings) {

				Intent getSettingsPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getPackageName()));

				// The answer comes back to onActivityResult with code 200, which continues the
				// chain only if write access now holds.
				startActivityForResult(getSettingsPermission, 200);

			} else {

				// The contact action asks for storage and contacts together under code 124; the
				// others ask for storage alone.
				if (!storagePermission && pendingAction != 2) {
					requestStoragePermission();
				} else if (pendingAction == 2) {
					requestContactPermissions();
				}
			}
		}
	}

	/**
	 * Same pattern as requestContactPermissions, but for storage alone and with request code 125;
	 * that handler resumes the save recorded in pendingAction (1, 3 or 4).
	 */
	private void requestStoragePermission() {
		List<String> permissionRequiredList = new ArrayList<>();
		List<String> permissionName = new ArrayList<>();

		if (!checkPermission(permissionRequiredList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // write storage

			permissionName.add("Write External Storage");
		}

		if (permissionRequiredList.size() > 0) {

			if (permissionName.size() > 0) {

				String message = getString(R.string.permissionallow) + permissionName.get(0);

				for (int i = 1; i < permissionName.size(); i++)
					message = message + ", " + permissionName.get(i);
				showPermissionDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(QuoteDetail.this, permissionRequiredList.toArray(new String[permissionRequiredList.size()]),
								125);
					}
				});
			} else {
				ActivityCompat.requestPermissions(QuoteDetail.this, permissionRequiredList.toArray(new String[permissionRequiredList.size()]), 125);
			}
		} else {
			// With storage already granted, the 125 branch runs at once and performs the pending
			// save.
			onRequestPermissionsResult(125, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		}
	}

	/**
	 * Two-button dialog: OK runs okListener and Cancel only dismisses, so declining stops the
	 * chain until the user picks a menu item again.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(QuoteDetail.this).setMessage(message).setPositiveButton(getString(R.string.ok), okListener)
				.setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	/**
	 * Receives both the settings screen (code 200) and the contact chooser (code 2); below M
	 * nothing here runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Write access is read again from the system rather than from resultCode; once
			// granted, action 2 goes on to the contact permissions and every other action to
			// storage.
			if (requestCode == 200 && Settings.System.canWrite(this)) {
				if (pendingAction == 2)
					requestContactPermissions();
				else
					requestStoragePermission();
			} else {
				// Reached when settings are still not writable or on any other request code,
				// including the contact chooser's return; once adPending is set this shows an ad
				// instead of asking to retry.
				if(!adPending){
					showPermissionDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " "
									+ getString(R.string.pleasetryagainend),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestWriteSettings();
								}
							});
				}
				else{
					showAd();
				}
			}
		}
	}

	/**
	 * Only grantResults[0] picks between the granted and denied paths; the granted path then
	 * re-reads each needed permission from the system before saving.
	 */
	@Override

	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

			switch (permsRequestCode) {

				case 124:

					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						// With only part of the three permissions granted, the chain asks again
						// through requestContactPermissions instead of saving. Below M this path
						// does nothing, since the menu saves directly there.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

							storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
							writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
							readContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
							if (storagePermission && writeContactsPermission && readContactsPermission) {

								saveAsContact(soundResId);
							} else
								requestContactPermissions();
						}
					} else {
						// On denial a retry dialog appears whose OK repeats the contact request.
						showPermissionDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " "
										+ getString(R.string.pleasetryagainend),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										requestContactPermissions();
									}
								});
					}
					break;

				case 125:

					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						// Only indices 1, 3 and 4 are handled here; index 2 goes through code 124.
						switch (pendingAction) {

							case 1:
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

									storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
									if (storagePermission) {

										saveAsRingtone(soundResId);
									}
								}
								break;
							case 3: {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

									storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

									if (storagePermission) {
										saveAsNotification(soundResId);
									}
								}
							}
							break;
							case 4: {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

									storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

									if (storagePermission) {

										saveAsAlarm(soundResId);
									}
								}
							}
							break;
						}

					} else {

						// On denial a retry dialog appears whose OK repeats the storage request.
						showPermissionDialog(getString(R.string.pleasetryagain) + getString(R.string.app_name) + " "
										+ getString(R.string.pleasetryagainend),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										requestStoragePermission();
									}
								});
					}
					break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quote_detail);
		
        // Hardware volume keys adjust the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Resources res = getResources();
		
		flipper = findViewById(R.id.ViewFlipper01);
		flipper.setDisplayedChild(1);
	
		// The ids 1 to 4 given here are the index values the listener switches on and that
		// pendingAction stores.
		menu = new SoundMenu(this, MENU_SETAS);

		menu.addItem(res, getString(R.string.setringtone), R.drawable.speaker, 1);
        menu.addItem(res, getString(R.string.setcontact), R.drawable.contact, 2);
        menu.addItem(res, getString(R.string.setnotification), R.drawable.notification, 3);
        menu.addItem(res, getString(R.string.setalarm), R.drawable.alarm, 4);
		
		Intent intent = getIntent();
		
		// Both extras default to 0 when missing; position 0 selects the first entry of the quote
		// list.
		int pos = intent.getIntExtra("position", 0);
		soundResId = intent.getIntExtra("sound", 0);
		
		
	
		QuoteList quoteList = new QuoteList();
	
		playButton = findViewById(R.id.play_btn);
        playIcon = R.drawable.play;
		
		TextView quoteLabel = findViewById(R.id.quote);
		// getQuotes holds string resource ids; the resolved text is kept in quoteText for file
		// names and titles.
		int quote = quoteList.getQuotes().get(pos);
		quoteLabel.setText(getResources().getString(quote));
		quoteText = quoteLabel.getText().toString();
		
		// Each selection first stops playback and resets the play icon, so no save runs while the
		// sound is playing.
		menu.setListener(new SoundMenu.SoundMenuListener() {
	        @Override
	        public void onSelected(int index) {
	        	int sdkversion = Build.VERSION.SDK_INT;
	        	
	        	stopPlayback();
                playButton.setBackgroundResource(R.drawable.play);
	        	
	        	switch(index){
	        		case 1:
	        			// Below M the save runs at once. On M and later both the settings-write
	        			// and storage checks must pass, otherwise the choice is recorded in
	        			// pendingAction and the chain starts at requestWriteSettings.
	        			if (sdkversion< Build.VERSION_CODES.M) 
			            {
			            	 saveAsRingtone(soundResId);
			            }
	        			else if (sdkversion >=  Build.VERSION_CODES.M) {

							 canWriteSettings = Settings.System.canWrite(QuoteDetail.this);
							 storagePermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
						 
						 	 if(canWriteSettings && storagePermission){
							 
							 	saveAsRingtone(soundResId);
						 	}
							 else{
						 		 pendingAction = 1;
						 		 requestWriteSettings();
							 }

			            }
	        			break;
	        		
	        		// The contact action also requires read and write contacts permission before
	        		// it may save.
	        		case 2:
	        			 if (sdkversion< Build.VERSION_CODES.M) 
			             {
	        			 	saveAsContact(soundResId);
			             }
			             else if (sdkversion >=  Build.VERSION_CODES.M) {

			        		 canWriteSettings = Settings.System.canWrite(QuoteDetail.this);
			        		 storagePermission= ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			        		 writeContactsPermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
			        		 readContactsPermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

			        		 if(canWriteSettings && storagePermission && writeContactsPermission && readContactsPermission){
			        		 
			        			saveAsContact(soundResId);
			        		}
			        		 else{
			        			 pendingAction = 2;
			        			 requestWriteSettings();
			        		 }
			        			
			        			
			        	}

	        			break;
	        		// Same gate as the ringtone case, recording index 3 for the notification save.
	        		case 3:
	        			 if (sdkversion< Build.VERSION_CODES.M) 
			             {
	        				 saveAsNotification(soundResId);
			             }
			             else if (sdkversion >=  Build.VERSION_CODES.M) {

			        		 canWriteSettings = Settings.System.canWrite(QuoteDetail.this);
			        		 storagePermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			        		 
			        		 if(canWriteSettings && storagePermission){
							 
			        			 saveAsNotification(soundResId);
			        		 }
			        		 else{
			        			 pendingAction = 3;
			        			 requestWriteSettings();
			        		 }
			        		 
			            }
	        			
	        			break;
	        		// Same gate again, recording index 4 for the alarm save.
	        		case 4:
	        			 if (sdkversion< Build.VERSION_CODES.M) 
			             {
	        				 saveAsAlarm(soundResId);
			             }
			             else if (sdkversion >=  Build.VERSION_CODES.M) {

			        		 canWriteSettings = Settings.System.canWrite(QuoteDetail.this);
			        		 storagePermission = ContextCompat.checkSelfPermission(QuoteDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			        		 
			        		 if(canWriteSettings && storagePermission){
							 
			        			 saveAsAlarm(soundResId);
			        		 }
			        		 else{
			        			 pendingAction = 4;
			        			 requestWriteSettings();
			        		 }
			        		 
			            }
	        			break;
	        			
	        		default:
	        			break;
	        	}
	        	
	        }
	    });
		
		Button goBack = findViewById(R.id.goback);
		goBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			
				stopPlayback();
				
				// Playback is released first, then the default Activity back behaviour runs.
				QuoteDetail.super.onBackPressed();
			}
		});
		
	Button accept = findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Shows the set-as menu as a managed dialog; onCreateDialog builds it the first
				// time this id is shown.
				showDialog(MENU_SETAS);
			
			}
		});
		

		playButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

                // A non-null player means a sound is active, so this click works as stop and turns
                // the icon back to play.
                if(player != null){
					if(player.isPlaying())
						player.stop();
					player.release();
					player = null;
					playButton.setBackgroundResource(R.drawable.play);
				}
					
				else
				{
					playSound();
					playButton.setBackgroundResource(R.drawable.stop);
				}
					
			}
			
			// Releases any earlier player before creating a new one for soundResId and playing it
			// once; the completion listener releases it and sets the field to null so the next
			// click plays again.
			void playSound() {
				
				stopPlayback();

				player = MediaPlayer.create(QuoteDetail.this, soundResId );
				player.setLooping(false); // Set looping
				player.start();
				player.setOnCompletionListener(new OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						
						player.release();
						player = null;
						playButton.setBackgroundResource(playIcon);
                    }
				});
			}
		});
			
	}	

	/**
	 * Only MENU_SETAS is built here, from the menu with the setas_menu title; other ids go to the
	 * default handler.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    if (id == MENU_SETAS)
	        return menu.createDialog(getString(R.string.setas_menu)); 
	    else
	        return super.onCreateDialog(id);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player if this screen is destroyed while a sound is still playing.
		stopPlayback();
		
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause frees the player when the screen leaves the foreground; onResume then
        // puts back the play icon to match the null player.
        stopPlayback();
    }

	@Override
	protected void onResume() {
		super.onResume();

		playButton.setBackgroundResource(playIcon);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
  
	
	/**
	 * Does nothing when player is null; otherwise stops it if playing, releases it and clears the
	 * field. It leaves the button icon alone, which callers change themselves.
	 */
	public void stopPlayback() {
		
		if(player != null){
			if(player.isPlaying())
			player.stop();
			player.release();
			player = null;
		}
	}	
		
	/**
	 * Copies the sound into the alarms folder, registers it in the media store as an alarm, makes
	 * it the default alarm sound, then shows a toast and tries to show an ad. A read or write
	 * failure returns silently, with no toast and no ad.
	 */
	public void saveAsAlarm(int tone) {
					
		InputStream raw = getBaseContext().getResources().openRawResource(tone);
		byte[] buffer;
		  try {
		    // The buffer size comes from available() and is filled by a single read call.
		    buffer = new byte[raw.available()];  
		   
		    raw.read(buffer);
		        raw.close();
		    
		  } catch (IOException e) {
			 return;
		  }
				
		  // For a quote "Moo" the file is <external storage>/media/audio/alarms/Moo.mp3; saving
		  // the same quote again overwrites that file.
		  String path = Environment.getExternalStorageDirectory()+"/media/audio/alarms/";
		    String filename = quoteText+".mp3";
		   
		    // Make sure the alarms directory exists
		    if (!(new File(path)).exists()) 
		    {
		        (new File(path)).mkdirs();
		    }
		    try {
		    	FileOutputStream fos;
				try {
					fos = new FileOutputStream(path + filename);
					fos.write(buffer);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					
					return;
				}
				
			} catch (IOException e) {
				return;
			}
				
			// Asks the media scanner to index the file that was just written.
			this.sendBroadcast(new Intent(  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://" +  path+filename)));
			
			File file = new File(path, filename);
 			
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, quoteText);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			 
	 
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

			// Deleting any row with the same DATA path before inserting keeps a single media store
			// entry when the same quote is saved again.
			getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			Uri newUri = getContentResolver().insert(uri, values);

			// The insert's URI becomes the default alarm; on M and later this relies on the
			// settings-write access checked before the save.
			RingtoneManager.setActualDefaultRingtoneUri( QuoteDetail.this,  RingtoneManager.TYPE_ALARM, newUri);
			Toast.makeText( QuoteDetail.this, quoteText + " " +getString(R.string.setasalarm), Toast.LENGTH_SHORT).show();
			showAd();
	}	
		
	/**
	 * Writes the sound to the contacts folder as a ringtone entry but sets no default; it hands
	 * the new media URI to a contact chooser instead. adPending is set first so that the chooser's
	 * return to onActivityResult shows an ad.
	 */
	public void saveAsContact(int tone) {
		adPending = true;
		savedResId = tone;
		InputStream raw = getBaseContext().getResources().openRawResource(savedResId);
		byte[] buffer = null;
		try {					
			buffer = new byte[raw.available()];  								
			raw.read(buffer);
			raw.close();
		  } catch (IOException e) {
			e.printStackTrace();
			return;
		  }
				
		   String path = Environment.getExternalStorageDirectory()+"/media/audio/contacts/";
		   String filename = quoteText+".mp3";
		   
		    // Make sure the contacts directory exists
		    if (!(new File(path)).exists()) 
		    {
		        (new File(path)).mkdirs();
		    }
		    try {		    
		    		FileOutputStream fos = new FileOutputStream(path + filename);	    		
		    		
					fos.write(buffer);
					fos.flush();
					fos.close();//close the stream
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
							
			this.sendBroadcast(new Intent(  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://" +  path+filename)));
						
			
			File file = new File(path, filename);
 			
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, quoteText);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			 
		 
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

			getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			Uri newUri = getContentResolver().insert(uri, values);
                
			
			  try {
                // ACTION_EDIT on the new media URI goes explicitly to ChooseContactActivity in the
                // package named by the package_url string; request code 2 brings its return to
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
                intent.setClassName(
                		getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivityForResult(intent, 2);
              } catch (Exception e) {
                // If the chooser cannot be started the error is only logged, and the written file
                // and media row stay in place.
                Log.e("Ringdroid", "Couldn't open Choose Contact window");
      
            }
			  
	}	
		
	/**
	 * Same steps as saveAsAlarm, but using the notifications folder, setting IS_NOTIFICATION and
	 * making the file the default notification sound.
	 */
	public void saveAsNotification(int tone) {
		InputStream raw = getBaseContext().getResources().openRawResource(tone);
		byte[] buffer;
		  try {
		    buffer = new byte[raw.available()];  
		   
		    raw.read(buffer);
		        raw.close();
		    
		  } catch (IOException e) {
			 return;
		  }
				
		  String path = Environment.getExternalStorageDirectory()+"/media/audio/notifications/";
		    String filename = quoteText+".mp3";
		   
		    // Make sure the notifications directory exists
		    if (!(new File(path)).exists()) 
		    {
		        (new File(path)).mkdirs();
		    }
		    try {
		    	FileOutputStream fos;
				try {
					fos = new FileOutputStream(path + filename);
					fos.write(buffer);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					
					return;
				}
				
			} catch (IOException e) {
				return;
			}
				
			this.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://" +  path+filename)));
	
			File file = new File(path, filename);
 			
			ContentValues values = new ContentValues();
			 values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			 values.put(MediaStore.MediaColumns.TITLE, quoteText);
			 values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			 values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
			 values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			 values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			 values.put(MediaStore.Audio.Media.IS_ALARM, false);
			 values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			 
			 Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

			 getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			 Uri newUri = getContentResolver().insert(uri, values);
			 RingtoneManager.setActualDefaultRingtoneUri( QuoteDetail.this,  RingtoneManager.TYPE_NOTIFICATION, newUri);
			 Toast.makeText( QuoteDetail.this, quoteText + " " +getString(R.string.setasnotification), Toast.LENGTH_SHORT).show();
			 showAd();
		}
		
		
	/**
	 * Same steps as saveAsAlarm, but using the ringtones folder, setting IS_RINGTONE and making
	 * the file the default phone ringtone.
	 */
	public void saveAsRingtone(int tone) {

		InputStream raw = getBaseContext().getResources().openRawResource(tone);
		byte[] buffer;
		  try {
		    buffer = new byte[raw.available()];  
		   
		    raw.read(buffer);
		        raw.close();
		    
		  } catch (IOException e) {
			 return;
		  }
				
		  String path =  Environment.getExternalStorageDirectory()+"/media/audio/ringtones/";
		    String filename = quoteText+".mp3";
		   
		    // Make sure the ringtones directory exists
		    if (!(new File(path)).exists()) 
		    {
		        (new File(path)).mkdirs();
		    }
		    try {
		    	FileOutputStream fos;
				try {
					fos = new FileOutputStream(path + filename);
					fos.write(buffer);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					return;
				}
				
		  } catch (IOException e) {
			return;
		  }
			

		this.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://" +  path+filename)));
			
 			File file = new File(path, filename);
 			
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, quoteText);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			
			// The returned URI for the new row becomes the default ringtone, then the toast and ad
			// follow.
			Uri newUri = getContentResolver().insert(uri, values);
			RingtoneManager.setActualDefaultRingtoneUri( QuoteDetail.this,  RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText( QuoteDetail.this, quoteText + " " +getString(R.string.setasringtone), Toast.LENGTH_SHORT).show();
			showAd();
	}	
	
}
