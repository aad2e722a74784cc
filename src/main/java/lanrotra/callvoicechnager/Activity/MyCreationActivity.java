/*
 * Lists the .mp3 and .wav recordings kept in one folder on external storage, newest first, and
 * lets the user play, share, set as ringtone or notification sound, or delete each one. onCreate
 * initializes the BASS audio device once and then starts a DBTask whose GetAllFiles listener shows
 * a progress dialog, scans the folder and binds a MyCreationAdapter. The adapter calls back into
 * onPlayEffect and onShareEffect. Playback state lives in each SongObject's playing flag plus a
 * single DBMediaPlayer in mDBMedia. The song list, adapter and empty-view TextView are static
 * fields shared by the scan, the delete callback and playback code. Pressing back returns to
 * Splash_Activity_2 and shows an interstitial ad that is loaded in onResume.
 */
package lanrotra.callvoicechnager.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import lanrotra.callvoicechnager.R;
import lanrotra.callvoicechnager.adapters.MyCreationAdapter;
import lanrotra.callvoicechnager.basseffect.DBMediaPlayer;
import lanrotra.callvoicechnager.basseffect.IDBMediaListener;
import lanrotra.callvoicechnager.object.SongObject;
import lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess.Splash_Activity_2;
import lanrotra.callvoicechnager.splashexitforphotovideo.Glob;
import lanrotra.callvoicechnager.task.DBTask;
import lanrotra.callvoicechnager.task.IDBCallback;
import lanrotra.callvoicechnager.task.IDBTaskListener;
import lanrotra.callvoicechnager.utils.ApplicationUtils;
import lanrotra.callvoicechnager.utils.DBListExcuteAction;
import lanrotra.callvoicechnager.utils.StringUtils;

/**
 * Implements the adapter's OnGalleryListener so that play and share taps on a row are routed to
 * this activity.
 */
public class MyCreationActivity extends AppCompatActivity implements MyCreationAdapter.OnGalleryListener {

	public static final String TAG = "MyCreationActivity";
	/**
	 * Replaced by each folder scan; the adapter, the delete action and the playback loops all read
	 * it.
	 */
	public static ArrayList<SongObject> mListSongObjects;
	public static MyCreationAdapter mEffectApdater;
	public static TextView mTvNoResult;

	private ListView mListViewGallery;
	/**
	 * Guards the BASS initialization so it runs once per activity instance.
	 */
	private boolean isInit;
	/**
	 * The last song tapped for play; onPlayEffect compares against it to choose between toggling
	 * the same row and switching to another song.
	 */
	private SongObject mCurrentSong;
	/**
	 * The single active player; createDBMedia releases the previous one before building a new one.
	 */
	private DBMediaPlayer mDBMedia;
	/**
	 * Created in onPreExcute and dismissed in onPostExcute, so the scan must run its hooks in that
	 * order.
	 */
	ProgressDialog pdialog;
	SongObject songObject;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mycreation);

		mListViewGallery = (ListView) findViewById(R.id.list_voices);
		mTvNoResult = (TextView) findViewById(R.id.tv_no_result);
		// The audio device is set up before the scan so that a list tap can play at once.
		onInitAudioDevice();
		startGetAllFile();

	}

	// init audio device
	public void onInitAudioDevice() {
		// isInit is set back to false on failure, so a later call can try again.
		if (!isInit) {
			isInit = true;
			// Uses device -1 (the default output) at 44100 Hz with no flags, and loads the bass_fx
			// plugin from the app's native library folder only after a successful init.
			if (BASS.BASS_Init(-1, 44100, 0)) {
				BASS.BASS_PluginLoad(
						getApplicationInfo().nativeLibraryDir + "/libbass_fx.so",
						0);
			} else {
				// The exception is only built to print a stack trace; it is not thrown, so the
				// activity continues without audio.
				new Exception(TAG + " Can't initialize device").printStackTrace();

				isInit = false;
			}
		}
	}

	private void startGetAllFile() {
		// Without external storage no task runs and only the empty view is shown.
		if (ApplicationUtils.hasSDcard()) {
			new DBTask(new GetAllFiles()).execute();
		} else {
			// No SD card available
			mTvNoResult.setVisibility(View.VISIBLE);
			mListViewGallery.setVisibility(View.GONE);
		}
	}

	/**
	 * Supplies the three hooks that DBTask drives: progress dialog, folder scan, then list
	 * binding.
	 */
	class GetAllFiles implements IDBTaskListener {

		@Override
		public void onPreExcute() {

			pdialog = new ProgressDialog(MyCreationActivity.this);
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		public void onDoInBackground() {
			File parent = new File(Environment.getExternalStorageDirectory(),
					"Call Voice Chnager");
			// Creates the folder on first use, so listFiles then returns an empty array rather
			// than failing on a missing folder.
			if (!parent.exists()) {
				parent.mkdirs();
			}
			// listFiles can return null, which the check below treats the same as an empty folder.
			File[] files = parent.listFiles();
			// The list is made anew on every scan, so an empty folder shows the empty view.
			mListSongObjects = new ArrayList<SongObject>();
			if (files != null && files.length > 0) {
				for (File f : files) {
					String name = f.getName();
					// Only .mp3 and .wav files are kept, and the extension is stripped for the
					// display name, e.g. "take1.wav" becomes "take1".
					if (!StringUtils.isEmptyString(name)
							&& (name.endsWith(".mp3") || name.endsWith(".wav"))) {
						mListSongObjects.add(new SongObject(name.replace(
								".mp3", "").replace(".wav", ""),
								new Date(f.lastModified()), f.getAbsolutePath()));
					}
				}
				// Sorting happens in the background step, so the adapter receives the list already
				// ordered.
				Collections.sort(mListSongObjects, new SongDateComparator());
			}
		}

		@Override
		public void onPostExcute() {
			pdialog.dismiss();
			// Both a null list and an empty list hide the ListView and show the no-result text.
			if (mListSongObjects == null || mListSongObjects.size() == 0) {
				mTvNoResult.setVisibility(View.VISIBLE);
				mListViewGallery.setVisibility(View.GONE);
			} else {
				mTvNoResult.setVisibility(View.GONE);
				mListViewGallery.setVisibility(View.VISIBLE);
				// A new adapter is built on every scan and wired back to this activity for row
				// callbacks.
				mEffectApdater = new MyCreationAdapter(MyCreationActivity.this,
						mListSongObjects);
				mEffectApdater.setOnGalleryListener(MyCreationActivity.this);
				mListViewGallery.setAdapter(mEffectApdater);
			}
			
		}
		
		class SongDateComparator implements Comparator<SongObject> {

			@Override
			public int compare(SongObject lhs, SongObject rhs) {
				// Compares rhs to lhs rather than lhs to rhs, which gives descending order: a file
				// modified later sorts before an older one.
				return rhs.getDate().compareTo(lhs.getDate());
			}
			
		}
	}

	
	/**
	 * Takes a View so that it can be bound as a click handler; it goes through onBackPressed, so
	 * the splash screen and ad logic apply.
	 */
	public void goBack(View v){
		this.onBackPressed();
	}
	@Override
	public void onPlayEffect(SongObject song) {
		if (mCurrentSong != null && mCurrentSong.equals(song)) {
			if (song.isPlaying()) {
				song.setPlaying(false);
				if (mDBMedia != null) {
					mDBMedia.pauseAudio();
				}
			} else {
				// All flags are cleared before one is set, so at most one row shows as playing.
				for (SongObject s : mListSongObjects) {
					s.setPlaying(false);
				}
				song.setPlaying(true);
				createDBMedia(song);
				if (mDBMedia != null) {
					if (mDBMedia.isPlaying()) {
						mDBMedia.seekTo(0);
					}
					mDBMedia.startAudio();
				}
			}
			// Refreshes the rows so their play and pause icons follow the changed flags.
			mEffectApdater.notifyDataSetChanged();
		} else {
			mCurrentSong = song;
			for (SongObject s : mListSongObjects) {
				s.setPlaying(false);
			}
			song.setPlaying(true);
			createDBMedia(song);
			if (mDBMedia != null) {
				if (mDBMedia.isPlaying()) {
					mDBMedia.seekTo(0);
				}
				mDBMedia.startAudio();
			}
			mEffectApdater.notifyDataSetChanged();
		}
	}

	@Override
	public void onShareEffect(final SongObject song) {
		// Stops playback and clears the row icons before the action dialog opens.
		resetStateAudio();

		showDialogShare(song);
	}

	/**
	 * Every action first dismisses the dialog and then runs its handler; Cancel only dismisses.
	 */
	private void showDialogShare(final SongObject song) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.voice_share_dialog);
		
		TextView tvSetRingtone = (TextView) dialog.findViewById(R.id.tvSetRingtone);
		TextView tvSetNotification = (TextView) dialog.findViewById(R.id.tvSetNotification);
		TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		TextView tvShare = (TextView) dialog.findViewById(R.id.tvShare);
		tvShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareFile(song);
			}
		});
		tvSetRingtone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveAsRingtone(song);
			}
		});
		tvSetNotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveAsNotification(song);
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialogDelete(song);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void shareFile(final SongObject song) {
		File fileShare = new File(song.getPath());
		// Nothing happens when the file is missing or is a directory.
		if (fileShare != null && fileShare.exists() && fileShare.isFile()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (song.getPath().endsWith(".mp3")) {
				intent.setType("audio/mp3");
			} else {
				intent.setType("audio/*");
			}
			// The share text is made from Glob.app_name and Glob.app_link.
			intent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By :" + Glob.app_link);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileShare));
			startActivity(Intent.createChooser(intent, "Share Via"));
		}
	}

	private void saveAsRingtone(final SongObject song) {
		File file = new File(song.getPath());
		if (file.isFile()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, song.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
					.getAbsolutePath());

			Uri newUri = null;
			// The lookup returns null when no row matches, and that case leads to the insert.
			if (StringUtils.isEmptyString(getIdFromContentUri(file
					.getAbsolutePath()))) {
				newUri = getContentResolver().insert(uri, values);
			} else {
				String id = getIdFromContentUri(file.getAbsolutePath());
				getContentResolver().update(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						values,
						MediaStore.MediaColumns._ID
								+ " = ?",
						new String[] { id });
				newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
			}

			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(this, "2131689548",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as saveAsRingtone, but it flags the row IS_NOTIFICATION and sets the default
	 * notification sound.
	 */
	private void saveAsNotification(final SongObject song) {
		File file = new File(song.getPath());
		if (file.isFile()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, song.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
					.getAbsolutePath());

			Uri newUri = null;
			if (StringUtils.isEmptyString(getIdFromContentUri(file
					.getAbsolutePath()))) {
				newUri = getContentResolver().insert(uri, values);
			} else {
				String id = getIdFromContentUri(file.getAbsolutePath());
				getContentResolver().update(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						values,
						MediaStore.MediaColumns._ID
								+ " = ?",
						new String[] { id });
				newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
			}

			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION, newUri);
			Toast.makeText(this, "2131689547",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the _id of the first MediaStore audio row whose DATA equals the path. It returns
	 * null when the path is null, the query returns no cursor, no row matches or the query throws.
	 */
	private String getIdFromContentUri(final String path) {
		if (path != null) {
			try {
				String[] cols = new String[] { "_id" };
				Cursor myCursor = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
						MediaStore.Audio.Media.DATA + " = ?",
						new String[] { path }, null);

				String id = "";
				if (myCursor != null) {
					if (myCursor.moveToFirst()) {
						id = myCursor.getString(myCursor
								.getColumnIndex(cols[0]));
					} else {
						id = null;
					}
					// The cursor is closed before the id is returned.
					myCursor.close();
					return id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Deletion runs only after the user confirms; it is handed to DBListExcuteAction's queue
	 * rather than done inside the click handler.
	 */
	private void showDialogDelete(final SongObject song) {
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
				this);
		alertDialogBuilderUserInput.setTitle("Confirm");
		alertDialogBuilderUserInput.setMessage("Are you sure to delete this voice?");
		alertDialogBuilderUserInput.setPositiveButton(R.string.title_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogBox, int id) {
						// A song with an empty path is ignored.
						if (!StringUtils.isEmptyString(song.getPath())) {
							DBListExcuteAction.getInstance().queueAction(
									new IDBCallback() {

										// Updates the empty view and the adapter; it is posted
										// through runOnUiThread, so the view changes happen on the
										// UI thread whichever thread runs onAction.
										class DeleteNofity implements Runnable {

											@Override
											public void run() {
												if (mListSongObjects == null
														|| mListSongObjects
																.size() == 0) {
													mTvNoResult
															.setVisibility(View.VISIBLE);
												} else {
													mTvNoResult
															.setVisibility(View.GONE);
												}
												if (mEffectApdater != null) {
													mEffectApdater
															.notifyDataSetChanged();
												}
											}
										}

										@Override
										public void onAction() {
											Log.e("---DeleteFile", ""
													+ song.getPath());
											File fileDelete = new File(
													song.getPath());
											if (fileDelete != null
													&& fileDelete.exists()
													&& fileDelete.isFile()) {
												fileDelete.delete();
											}
											// The song is removed from the shared list even when
											// the file was already gone, so the row disappears
											// either way.
											mListSongObjects.remove(song);
											runOnUiThread(new DeleteNofity());
										}
									});
						}
					}
				});
		alertDialogBuilderUserInput.setNegativeButton(R.string.title_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialogBuilderUserInput.show();
	}

	/**
	 * Releasing the old player first keeps a single DBMediaPlayer alive. A song with an empty path
	 * leaves mDBMedia unchanged.
	 */
	private void createDBMedia(SongObject song) {
		if (!StringUtils.isEmptyString(song.getPath())) {
			if (mDBMedia != null) {
				mDBMedia.releaseAudio();
				mDBMedia = null;
			}
			mDBMedia = new DBMediaPlayer(song.getPath());
			mDBMedia.prepareAudio();
			mDBMedia.setReverse(false);
			mDBMedia.setOnDBMediaListener(new DBMediaListener());
		}
	}

	/**
	 * Pauses only a player that is playing, and keeps mDBMedia and mCurrentSong. A later tap on
	 * the same song therefore takes the not-playing branch of onPlayEffect.
	 */
	private void resetStateAudio() {
		for (SongObject s : mListSongObjects) {
			s.setPlaying(false);
		}
		if (mEffectApdater != null) {
			mEffectApdater.notifyDataSetChanged();
		}
		if (mDBMedia != null && mDBMedia.isPlaying()) {
			mDBMedia.pauseAudio();
		}
	}

	/**
	 * On completion all flags are cleared so every row returns to its play icon; errors are
	 * ignored.
	 */
	class DBMediaListener implements IDBMediaListener {

		@Override
		public void onMediaError() {

		}

		@Override
		public void onMediaCompletion() {
			for (SongObject s : mListSongObjects) {
				s.setPlaying(false);
			}
			mEffectApdater.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback, but only once a player has been created.
		if (mDBMedia != null) {
			resetStateAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's audio resources when the activity is destroyed.
		if (mDBMedia != null) {
			mDBMedia.releaseAudio();
		}
	}
	
	
	/**
	 * Replaced with a new ad object on every onResume and shown only from onBackPressed.
	 */
	private InterstitialAd interstitialAdFB;
	/**
	 * The listener callbacks are empty; the ad is shown only when showFBInterstitial finds it
	 * loaded.
	 */
	private void loadFBInterstitialAd() {
		interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed

			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});
		interstitialAdFB.loadAd();
	}
	
	
	
	private void showFBInterstitial() {
		// If the ad has not finished loading, back navigation happens without an ad.
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		loadFBInterstitialAd();
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		// Both branches open Splash_Activity_2 with FLAG_ACTIVITY_CLEAR_TOP, finish this activity
		// and try to show the ad; the backshare branch also resets Glob.backshare to false.
		if (Glob.backshare) {

			Intent i=new Intent(MyCreationActivity.this,Splash_Activity_2.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			Glob.backshare = false;
			showFBInterstitial();
		} else{
			Intent i=new Intent(MyCreationActivity.this,Splash_Activity_2.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			showFBInterstitial();
		}

	}
}
