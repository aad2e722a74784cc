/*
 * Plays a recorded audio file through a list of voice effects and exports a chosen effect to a WAV
 * file, which can then be shared or set as the ringtone or notification sound. onCreate reads the
 * audio path from the intent and, only when it names an existing file, setupInfo binds the effect
 * list, first loading it from an asset through a DBTask when the shared TotalDataManager holds
 * none, then initialises BASS and a playback DBMediaPlayer. Adapter callbacks drive playback
 * (onPlayEffect) and export (onSaveEffect, onShareEffect), and each export renders through its own
 * DBMediaPlayer in startSaveEffect and records the result's name and path in Glob. The playing
 * flags live on the shared effect objects, so each reset calls TotalDataManager.onResetState and
 * then notifies the adapter.
 */
package lanrotra.callvoicechnager.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import lanrotra.callvoicechnager.R;
import lanrotra.callvoicechnager.adapters.VoiceEffectAdapter;
import lanrotra.callvoicechnager.basseffect.DBMediaPlayer;
import lanrotra.callvoicechnager.basseffect.IDBMediaListener;
import lanrotra.callvoicechnager.dataMng.JsonParsingUtils;
import lanrotra.callvoicechnager.dataMng.TotalDataManager;
import lanrotra.callvoicechnager.object.EffectObject;
import lanrotra.callvoicechnager.splashexitforphotovideo.Glob;
import lanrotra.callvoicechnager.task.DBTask;
import lanrotra.callvoicechnager.task.IDBCallback;
import lanrotra.callvoicechnager.task.IDBTaskListener;
import lanrotra.callvoicechnager.utils.ApplicationUtils;
import lanrotra.callvoicechnager.utils.IOUtils;
import lanrotra.callvoicechnager.utils.StringUtils;

public class MyEffectActivity extends AppCompatActivity implements VoiceEffectAdapter.OnEffectListener {

    /**
     * Guards BASS_Init so the device is set up once per activity instance; it is put back to false
     * when initialisation fails, so a later call tries again.
     */
    private boolean isInit = false;

    /**
     * Source file path taken from the intent extra; its parent folder is also where every exported
     * file is written and looked up.
     */
    private String mPathAudio;
    /**
     * Shared by startLoad and startSaveEffect, and each of them replaces it with a new dialog
     * before showing it.
     */
    ProgressDialog pdialog;

    public TotalDataManager mTotalMng;

    private ListView mListViewEffects;
    private VoiceEffectAdapter mEffectApdater;
    private ArrayList<EffectObject> mListEffectObjects;

    private DBMediaPlayer mDBMedia;

    /**
     * Export file name: onSaveEffect sets a default, the name dialog can replace it with the
     * user's text plus ".wav", and the share, ringtone and notification actions read it back.
     */
    private String mNameExportVoice;

    private Button btnOk;
    IDBCallback iDBCallback=null;

    private AVLoadingIndicatorView avi;

    /**
     * Opens ShareActivity; startSaveEffect has already stored the exported file's name and path in
     * Glob by the time this runs.
     */
    private void goNextForAds() {
        startActivity(new Intent(getApplicationContext(), ShareActivity.class));
    }

    /**
     * Shows the spinner, then after 1000 ms, through a Handler on the calling thread, hides it and
     * opens ShareActivity. onSaveEffect calls it only once the exported file exists.
     */
    public void ShowProgressDialog() {
        avi.show();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HideProgressDialog();
                goNextForAds();
            }
        }, 1000);


    }

    public void HideProgressDialog() {
        avi.hide();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before setContentView so the layout is drawn fullscreen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_myeffect);

        avi= (AVLoadingIndicatorView) findViewById(R.id.avi);
        mListViewEffects = (ListView) findViewById(R.id.list_effects);

        // When the extra is missing, mPathAudio stays null and new File(null) throws a
        // NullPointerException; the catch below only prints it, so the screen stays without a list
        // or player.
        try {

            mTotalMng = TotalDataManager.getInstance();


            Intent i = getIntent();
            if (i != null) {
                mPathAudio = i.getStringExtra("KEY_PATH_AUDIO");
            }

            File file = new File(mPathAudio);
            // Only an existing regular file leads on to setupInfo; otherwise the user gets a toast
            // and mDBMedia stays null, which the null checks elsewhere depend on.
            if (file != null && file.exists() && file.isFile()) {
                setupInfo();
            } else {
                Toast.makeText(MyEffectActivity.this, "File not found exception", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a non-empty cached effect list, binds the adapter, initialises BASS and creates the
     * player. Otherwise it loads the list and calls itself again. The recursion stops because
     * startLoad fires its callback only after a non-empty list has been stored in the manager.
     */
    private void setupInfo() {

        mListEffectObjects = TotalDataManager.getInstance().getListEffectObjects();

        if (mListEffectObjects != null && mListEffectObjects.size() > 0) {
            mEffectApdater = new VoiceEffectAdapter(this, mListEffectObjects);
            mEffectApdater.setOnEffectListener(this);
            mListViewEffects.setAdapter(mEffectApdater);

            onInitAudioDevice();
            createDBMedia();
        } else {
            startLoad(new IDBCallback() {
                @Override
                public void onAction() {
                    setupInfo();
                }
            });
        }
    }


    /**
     * Runs the DBTask listener steps in order: show a non-cancelable wait dialog, read and parse
     * the "effects.dat" asset, then dismiss the dialog and call onFinished only when parsing gave
     * at least one effect.
     */
    private void startLoad(final IDBCallback onFinished) {
        new DBTask(new IDBTaskListener() {
            // Held in the listener so the post step can see what the background step parsed.
            ArrayList<EffectObject> mListEffects;

            @Override
            public void onPreExcute() {
                pdialog = new ProgressDialog(MyEffectActivity.this);
                pdialog.setMessage("Please wait...");
                pdialog.setCancelable(false);
                pdialog.show();
            }

            @Override
            public void onDoInBackground() {
                String jsonData = IOUtils.readStringFromAssets(MyEffectActivity.this, "effects.dat");
                mListEffects = JsonParsingUtils.parsingListEffectObject(jsonData);
                // An empty or null parse leaves the manager unchanged, so a failed load shows no
                // list and does not retry.
                if (mListEffects != null && mListEffects.size() > 0) {
                    mTotalMng.setListEffectObjects(mListEffects);
                }
            }

            @Override
            public void onPostExcute() {
                pdialog.dismiss();
                if (mListEffects != null && mListEffects.size() > 0) {
                    onFinished.onAction();

                }
            }
        }).execute();
    }

    /**
     * BASS_Init uses device -1 (the default output), a 44100 Hz sample rate and no flags. The
     * plugins are loaded by full path from the app's native library folder and only when init
     * succeeded.
     */
    public void onInitAudioDevice() {
        if (!isInit) {
            isInit = true;
            if (BASS.BASS_Init(-1, 44100, 0)) {
                String libFolder = getApplicationInfo().nativeLibraryDir;
                try {
                    BASS.BASS_PluginLoad(libFolder + "/libbass_fx.so", 0);
                    BASS.BASS_PluginLoad(libFolder + "/libbassenc.so", 0);
                    BASS.BASS_PluginLoad(libFolder + "/libbassmix.so", 0);
                    BASS.BASS_PluginLoad(libFolder + "/libbasswv.so", 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                new Exception("MyEffectActivity Can't initialize device").printStackTrace();
                isInit = false;
            }
        }

    }

    /**
     * Builds and prepares the playback player for the source path. On completion it clears every
     * effect's playing flag and refreshes the list, so no row still shows as playing.
     */
    private void createDBMedia() {
        if (!StringUtils.isEmptyString(mPathAudio)) {
            mDBMedia = new DBMediaPlayer(mPathAudio);
            mDBMedia.prepareAudio();
            mDBMedia.setOnDBMediaListener(new IDBMediaListener() {
                @Override
                public void onMediaCompletion() {
                    TotalDataManager.getInstance().onResetState();
                    mEffectApdater.notifyDataSetChanged();
                }

                @Override
                public void onMediaError() {

                }
            });
        }
    }


    /**
     * Toggles the tapped effect. If it is playing, it is paused. Otherwise every flag is cleared
     * first so only one effect is marked playing, and all of this effect's settings are applied
     * before startAudio.
     */
    @Override
    public void onPlayEffect(EffectObject effect) {
        if (effect.isPlaying()) {
            effect.setPlaying(false);

            if (mDBMedia != null) {
                mDBMedia.pauseAudio();
            }
        } else {
            TotalDataManager.getInstance().onResetState();
            effect.setPlaying(true);
            if (mDBMedia != null) {
                mDBMedia.setReverse(effect.isReverse());
                mDBMedia.setAudioPitch(effect.getPitch());
                mDBMedia.setAudioRate(effect.getRate());
                mDBMedia.setAudioReverb(effect.getReverb());
                mDBMedia.setAudioEQ(effect.getEq());
                mDBMedia.setFlangerEffect(effect.isFlanger());
                mDBMedia.setAudioEcho(effect.isEcho());

                // When another effect is already playing, the position is moved to the end for
                // reverse playback or to 0 otherwise. When the player is idle, no seek is made
                // here.
                if (mDBMedia.isPlaying()) {
                    if (effect.isReverse()) { //Start media from last point
                        mDBMedia.seekTo(mDBMedia.getDuration());
                    } else {
                        mDBMedia.seekTo(0);
                    }
                }

                mDBMedia.startAudio();
            }
        }

        //Notify data change
        mEffectApdater.notifyDataSetChanged();
    }

    /**
     * Stops playback, sets a default name, then asks for a name. Skip closes the dialog without
     * exporting anything.
     */
    @Override
    public void onSaveEffect(final EffectObject effect) {
        if (mDBMedia != null) {
            resetStateAudio();
        }

        // Name from epoch seconds, e.g. 1234567 ms gives 1234 and "voice_1234.wav".
        mNameExportVoice = String.format("voice_%1$s.wav", String.valueOf(System.currentTimeMillis() / 1000));
        showDialogEnterName(new IDBCallback() {
            @Override
            public void onAction() {
                if (mDBMedia != null) {
                    startSaveEffect(mNameExportVoice, effect, new IDBCallback() {
                        @Override
                        public void onAction() {
                            // ShareActivity opens only when the export really produced a file in
                            // the source folder.
                            File fileExport = new File(new File(mPathAudio).getParentFile(), mNameExportVoice);
                            if (fileExport != null && fileExport.exists() && fileExport.isFile()) {
                                ShowProgressDialog();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Exports under a temporary name with no name dialog, e.g. 1234 s gives "1234tempshare.wav",
     * then offers the share chooser if the file exists.
     */
    @Override
    public void onShareEffect(final EffectObject effect) {
        if (mDBMedia != null) {
            resetStateAudio();
        }

        final String temp = String.valueOf(System.currentTimeMillis() / 1000) + "tempshare";
        final String fileName = temp + ".wav";
        if (mDBMedia != null) {
            startSaveEffect(fileName, effect, new IDBCallback() {
                @Override
                public void onAction() {


                    File fileExport = new File(new File(mPathAudio).getParentFile(), fileName);
                    if (fileExport != null && fileExport.exists() && fileExport.isFile()) {
                        shareFile(fileName);
                    }
                }
            });
        }
    }

    /**
     * Clears every playing flag, refreshes the list when an adapter exists and pauses the player
     * only if it is playing.
     */
    private void resetStateAudio() {
        TotalDataManager.getInstance().onResetState();
        if (mEffectApdater != null) {
            mEffectApdater.notifyDataSetChanged();
        }

        if (mDBMedia != null && mDBMedia.isPlaying()) {
            mDBMedia.pauseAudio();
        }
    }

    /**
     * Renders the effect through a second DBMediaPlayer, so the playback player keeps its own
     * state. The output goes to the source file's folder under newFileName. If initMediaToSave
     * fails, nothing is written, but the post step still sets Glob and calls onFinished, so
     * callers check that the file exists.
     */
    private void startSaveEffect(final String newFileName, final EffectObject effect, final IDBCallback onFinished) {
        final File fileExport = new File(new File(mPathAudio).getParentFile(), newFileName);
        final DBMediaPlayer dBMediaPlayer=new DBMediaPlayer(mPathAudio);
        new DBTask(new IDBTaskListener() {
            @Override
            public void onPreExcute() {
                pdialog = new ProgressDialog(MyEffectActivity.this);
                pdialog.setMessage("Please wait...");
                pdialog.setCancelable(false);
                pdialog.show();
            }

            @Override
            public void onDoInBackground() {
                if (dBMediaPlayer != null) {
                    if (dBMediaPlayer.initMediaToSave()) {


                        // The same settings as in onPlayEffect are applied after initMediaToSave
                        // and before saveToFile, so the saved file carries the effect.
                        dBMediaPlayer.setReverse(effect.isReverse());
                        dBMediaPlayer.setAudioPitch(effect.getPitch());
                        dBMediaPlayer.setAudioRate(effect.getRate());
                        dBMediaPlayer.setAudioReverb(effect.getReverb());
                        dBMediaPlayer.setFlangerEffect(effect.isFlanger());
                        dBMediaPlayer.setAudioEcho(effect.isEcho());
                        dBMediaPlayer.setAudioEQ(effect.getEq());

                        dBMediaPlayer.saveToFile(fileExport.getAbsolutePath());
                        // Releases the export player right after saving; the next export creates a
                        // new one.
                        dBMediaPlayer.releaseAudio();
                    }
                }
            }

            @Override
            public void onPostExcute() {
                pdialog.dismiss();
                // Glob is set even when no file was written, so readers should check that the path
                // exists.
                Glob.voice_name = newFileName;
                Glob.voice_path = fileExport.getAbsolutePath();

                if (onFinished != null) {
                    onFinished.onAction();
                }
            }
        }).execute();
    }


    /**
     * Builds a dialog with share, ringtone and notification actions that all act on
     * mNameExportVoice; the delete entry is hidden.
     */
    private void showDiaglogShare(final EffectObject effect) {
        final Dialog dialog = new Dialog(MyEffectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.voice_share_dialog);
        TextView tvShare = (TextView) dialog.findViewById(R.id.tvShare);
        TextView tvSetRingtone = (TextView) dialog.findViewById(R.id.tvSetRingtone);
        TextView tvSetNotification = (TextView) dialog.findViewById(R.id.tvSetNotification);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        tvDelete.setVisibility(View.GONE);

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile(mNameExportVoice);
            }
        });

        tvSetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsRingtone();
            }
        });

        tvSetNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsNotification();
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

    private void shareFile(String filename) {
        File file = new File(new File(mPathAudio).getParentFile(), filename);
        if (file != null && file.exists() && file.isFile()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            if (filename.endsWith(".mp3")) {
                share.setType("audio/mp3");
            } else {
                share.setType("audio/*");
            }

            // The message text is the app name and link from Glob on two lines.
            share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By :" + Glob.app_link);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(share, "Share Via"));
        }
    }

    /**
     * Looks up a MediaStore row whose DATA equals the file path. With no row it inserts one,
     * otherwise it updates that row and builds its URI from the id. The URI is then made the
     * default ringtone.
     */
    private void saveAsRingtone() {
        File file = new File(new File(mPathAudio).getParentFile(), mNameExportVoice);
        if (file != null && file.isFile()) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // replace removes every ".wav", e.g. "voice_1.wav" becomes the title "voice_1".
            content.put(MediaStore.MediaColumns.TITLE, mNameExportVoice.replace(".wav", ""));
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri;
            String filePath = file.getAbsolutePath();
            String idFromContentUri = getIdFromContentUri(filePath);
            if (StringUtils.isEmptyString(idFromContentUri)) {
                ContentResolver contentResolver = getContentResolver();
                uri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(filePath), content);
            } else {
                ContentResolver contentResolver = getContentResolver();
                contentResolver.update(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        content,
                        "_id = ?",
                        new String[]{idFromContentUri});
                // Built from the external audio media path, to match the EXTERNAL_CONTENT_URI
                // table that was just updated.
                uri = android.net.Uri.parse(String.format("content://media/external/audio/media/%1$s", idFromContentUri));
            }

            RingtoneManager.setActualDefaultRingtoneUri(MyEffectActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(this, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same as saveAsRingtone, but flags the row with IS_NOTIFICATION and sets the default
     * notification sound.
     */
    private void saveAsNotification() {
        File file = new File(new File(mPathAudio).getParentFile(), mNameExportVoice);
        if (file != null && file.isFile()) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, mNameExportVoice.replace(".wav", ""));
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            Uri uri;
            String filePath = file.getAbsolutePath();
            String idFromContentUri = getIdFromContentUri(filePath);
            if (StringUtils.isEmptyString(idFromContentUri)) {
                ContentResolver contentResolver = getContentResolver();
                uri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(filePath), content);
            } else {
                ContentResolver contentResolver = getContentResolver();
                contentResolver.update(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        content,
                        "_id = ?",
                        new String[]{idFromContentUri});
                uri = android.net.Uri.parse(String.format("content://media/external/audio/media/%1$s", idFromContentUri));
            }

            RingtoneManager.setActualDefaultRingtoneUri(MyEffectActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
            Toast.makeText(this, R.string.notification_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the _ID of the first external audio row whose DATA column equals filePath, or null
     * when the path is null, no row matches or the query throws. The cursor is closed whenever it
     * is not null.
     */
    private String getIdFromContentUri(String filePath) {
        String id = null;
        try {
            if (filePath != null) {
                String[] projection = new String[]{MediaStore.Audio.Media._ID};
                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.DATA + " = ?",
                        new String[]{filePath}, null);
                if (cur != null && cur.moveToFirst()) {
                    id = cur.getString(cur.getColumnIndex(projection[0]));
                }
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * The dialog cannot be cancelled, so only Skip or OK closes it. OK hides the keyboard.
     * Non-empty text with a special character shows a toast and keeps the dialog open. Valid text
     * becomes the name, e.g. "hello" gives "hello.wav". Empty text keeps the default name. Only OK
     * calls onFinished.
     */
    private void showDialogEnterName(final IDBCallback onFinished) {
        final Dialog dialog = new Dialog(MyEffectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_name_dialog);

        dialog.setCancelable(false);

        final EditText etName = (EditText) dialog.findViewById(R.id.edt_name);
        btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnSkip = (Button) dialog.findViewById(R.id.btnSkip);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.hiddenVirtualKeyboard(MyEffectActivity.this, etName);

                String data = etName.getText().toString();
                if (!StringUtils.isEmptyString(data)) {
                    if (StringUtils.isContainsSpecialCharacter(data)) {
                        Toast.makeText(MyEffectActivity.this, R.string.name_valid, Toast.LENGTH_SHORT).show();
                    } else {
                        mNameExportVoice = data + ".wav";
                        dialog.dismiss();

                        if (onFinished != null) {
                            onFinished.onAction();
                        }
                    }
                }
                else{
                    dialog.dismiss();

                    if (onFinished != null) {
                        onFinished.onAction();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Stops playback and clears the flags whenever the screen leaves the foreground, so the list
     * shows no effect as playing on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDBMedia != null) {
            resetStateAudio();
        }
    }

    /**
     * Releases the playback player; it stays null when the source file was missing, hence the
     * check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDBMedia != null) {
            mDBMedia.releaseAudio();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Closes the screen; it takes a View so it can be used as a click handler.
     */
    public void goBack(View view) {
        finish();
    }
}
