/*
 * Plays back a voice recording whose name and path sit in the static Glob fields, shares it, or
 * makes it the device ringtone or notification sound. Clicks from every button arrive in onClick,
 * which dispatches to playback, share or sound-setting code; home and album buttons have their own
 * listeners. Playback keeps one MediaPlayer and an isPlaying flag in step. Setting a sound may
 * first need the write-settings permission, so isRingtoneSelect remembers the requested kind until
 * the result callback applies it. Pausing on onPause and releasing on onDestroy tie the player to
 * the activity's lifecycle.
 */
package lanrotra.callvoicechnager.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import lanrotra.callvoicechnager.R;
import lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess.Splash_Activity_2;
import lanrotra.callvoicechnager.splashexitforphotovideo.Glob;
import lanrotra.callvoicechnager.utils.DBLog;
import lanrotra.callvoicechnager.utils.StringUtils;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag passed to DBLog when preparing the player fails.
     */
    public static final String TAG = "ShareActivity";
    TextView tvVoiceName, tvVoiceLoation;
    ImageView btnPlay;
    LinearLayout btnRingtone, btnNotification;
    static int id;
    /**
     * Reassigned by each share case to the recording's file, rebuilt from the parent folder of
     * Glob.voice_path plus Glob.voice_name.
     */
    File mOutPutFile;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        ivHome = (ImageView) findViewById(R.id.icHome);
        icAlbum = (ImageView) findViewById(R.id.icAlbum);

        ivMore = (ImageView) this.findViewById(R.id.ivMore);
        ivFacebook = (ImageView) this.findViewById(R.id.ivFacebook);
        ivInsta = (ImageView) this.findViewById(R.id.ivInsta);
        ivWhatsapp = (ImageView) this.findViewById(R.id.ivWhatsapp);

        btnPlay = (ImageView) this.findViewById(R.id.btn_play);
        btnRingtone = (LinearLayout) this.findViewById(R.id.lyt_setringtone);
        btnNotification = (LinearLayout) this.findViewById(R.id.lyt_setnotification);
        tvVoiceName = (TextView) this.findViewById(R.id.txt_voicetitle);
        tvVoiceLoation = (TextView) this.findViewById(R.id.txt_voicelocation);


        btnPlay.setOnClickListener(this);
        btnRingtone.setOnClickListener(this);
        btnNotification.setOnClickListener(this);

             // This listener is replaced further down, because a later setOnClickListener call on
             // the same view overrides it, so home clicks end up in the anonymous listener that
             // opens the splash screen.
             ivHome.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivInsta.setOnClickListener(this);
        ivWhatsapp.setOnClickListener(this);

        // The extension is cut at the last dot, but only when some dot sits after the first
        // character: "robot.mp3" shows "robot" and "a.b.mp3" shows "a.b". When no such dot exists,
        // strName stays null.
        try {
            String strName = null;
            if (Glob.voice_name.indexOf(".") > 0) {
                strName = Glob.voice_name.substring(0, Glob.voice_name.lastIndexOf("."));
            }
            tvVoiceName.setText("File Name : " + strName);
            tvVoiceLoation.setText(""+ Glob.voice_path);
            // Selecting the location label lets a marquee-style TextView scroll a long path.
            tvVoiceLoation.setSelected(true);
        } catch (Exception e) {
        }


        ivHome.setVisibility(View.VISIBLE);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(ShareActivity.this,  Splash_Activity_2.class);
                // CLEAR_TOP drops any activities above an existing splash instance, and finish
                // removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();



            }
        });



        // The album icon has only this listener, so it does not pass through onClick.
        icAlbum.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(ShareActivity.this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });


    }
    /**
     * Fields declared mid-class still belong to the instance and are set up in onCreate.
     */
    private ImageView ivHome,icAlbum;
    /**
     * isRingtoneSelect is true for ringtone and false for notification, and the permission
     * callbacks read it; isPlaying follows whether mPlayer is actually playing.
     */
    private boolean isRingtoneSelect, isPlaying;
    /**
     * Request code shared by both sound setters and matched in both result callbacks.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION = 123;
    /**
     * Null when nothing is loaded; stopAudioPlaying releases it and sets it back to null.
     */
    private MediaPlayer mPlayer;
    private ImageView ivMore,ivFacebook, ivInsta, ivWhatsapp;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                // The same button toggles playback, going by the isPlaying flag rather than asking
                // the player.
                if (isPlaying) {
                    pauseAudioPlaying();
                } else {
                    startAudioPlaying(Glob.voice_path);
                }
                break;

            case R.id.lyt_setringtone:
                setAsRingtone();
                break;

            case R.id.lyt_setnotification:
                setAsNotification();
                break;

            default:
                break;
        }



        switch (view.getId()) {


            case R.id.ivMore:
                // Sharing only happens when the rebuilt path is an existing regular file, for
                // example "/x/y/robot.mp3" from a voice_path in "/x/y" and voice_name "robot.mp3";
                // otherwise the click does nothing.
                mOutPutFile = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
                if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (Glob.voice_name.endsWith(".mp3")) {
                        shareIntent.setType("audio/mp3");
                    } else {
                        shareIntent.setType("audio/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By :" + Glob.app_link );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mOutPutFile));
                    // The chooser lets the user pick any app that accepts ACTION_SEND for this
                    // type.
                    startActivity(Intent.createChooser(shareIntent, "Share Via"));
                }
                break;

            case R.id.ivFacebook:
                mOutPutFile = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
                if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (Glob.voice_name.endsWith(".mp3")) {
                        shareIntent.setType("audio/mp3");
                    } else {
                        shareIntent.setType("audio/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT,Glob.app_name + "\nCreated By :" + Glob.app_link );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mOutPutFile));
                    try {
                        // setPackage limits the intent to one app; if that app is not installed,
                        // startActivity throws ActivityNotFoundException, which is caught and
                        // turned into a toast.
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.ivInsta:
                mOutPutFile = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
                if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (Glob.voice_name.endsWith(".mp3")) {
                        shareIntent.setType("audio/mp3");
                    } else {
                        shareIntent.setType("audio/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT,Glob.app_name + "\nCreated By :" + Glob.app_link );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mOutPutFile));
                    try {
                        // Same targeted share as above, aimed at another app package.
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.ivWhatsapp:
                mOutPutFile = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
                if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (Glob.voice_name.endsWith(".mp3")) {
                        shareIntent.setType("audio/mp3");
                    } else {
                        shareIntent.setType("audio/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT,Glob.app_name + "\nCreated By :" + Glob.app_link );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mOutPutFile));
                    try {
                        // Same targeted share again, with the package name as the only difference.
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }

    }

    /**
     * A null player means a fresh start: build, prepare synchronously and play. A player that
     * exists but is not playing is a paused one, so it is resumed from the same position.
     */
    private void startAudioPlaying(String source) {
        if (!StringUtils.isEmptyString(source) && !isPlaying) {
            if (mPlayer == null) {
                try {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(source);
                    mPlayer.prepare();
                    mPlayer.start();
                    btnPlay.setBackgroundResource(R.drawable.icon_pause);
                    isPlaying = true;
                    // Listeners are attached after start; completion and error both release the
                    // player so the next press builds a new one.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudioPlaying();
                            btnPlay.setBackgroundResource(R.drawable.icon_play_circle);
                        }
                    });
                    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            stopAudioPlaying();
                            btnPlay.setBackgroundResource(R.drawable.icon_play_circle);
                            // Returning false makes MediaPlayer also call the completion listener
                            // after an error, so stopAudioPlaying can run twice; the second call
                            // finds mPlayer null and only clears the flag.
                            return false;
                        }
                    });
                } catch (IOException e) {
                    DBLog.d(TAG, "prepare() failed");
                    // Releases the player created before prepare failed; isPlaying was never set,
                    // so the button keeps its play icon.
                    stopAudioPlaying();
                }
            } else if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
                isPlaying = true;
                btnPlay.setBackgroundResource(R.drawable.icon_pause);
            }
        }
    }

    /**
     * Release frees the native player, and nulling the field is what makes startAudioPlaying build
     * a new one next time.
     */
    private void stopAudioPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * Only pauses when both the flag and the player agree it is playing; the player is kept so a
     * later start resumes it.
     */
    private void pauseAudioPlaying() {
        if (!isPlaying) {
            return;

        } else {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                isPlaying = false;
                btnPlay.setBackgroundResource(R.drawable.icon_play_circle);
            }
        }
    }

    private void setAsNotification() {
        try {
            isRingtoneSelect = false;
            // Below Android M, writing system settings needs no runtime grant, so the sound is
            // applied at once; from M on, Settings.System.canWrite decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                applyNotification();
            } else {
                if (Settings.System.canWrite(ShareActivity.this)) {
                    applyNotification();
                } else {
                    // This opens the system screen where the user grants this package permission
                    // to modify system settings. The sound is applied in onActivityResult when the
                    // user comes back with the permission granted.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers the file in MediaStore as a notification sound and makes its content Uri the
     * default notification sound.
     */
    private void applyNotification() {
        File src = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, src.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        // Looks for an existing MediaStore row for the same path, so the file is updated in place
        // rather than inserted a second time.
        String id = getIdFromContentUri(src.getAbsolutePath());
        Uri newUri;
        if (StringUtils.isEmptyString(id)) {
            // getContentUriForPath picks the internal or external audio table from the path before
            // inserting.
            newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(src.getAbsolutePath()), values);
        } else {
            getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[]{id});
            newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(this, "Set as notification sound successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as setAsNotification, with the flag set for ringtone.
     */
    private void setAsRingtone() {
        try {
            isRingtoneSelect = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                applyRingtone();
            } else {
                if (Settings.System.canWrite(ShareActivity.this)) {
                    applyRingtone();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same steps as applyNotification, but it marks the row as a ringtone and sets the
     * TYPE_RINGTONE default.
     */
    private void applyRingtone() {
        File src = new File(new File(Glob.voice_path).getParentFile(), Glob.voice_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, src.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        String id = getIdFromContentUri(src.getAbsolutePath());
        Uri newUri;
        if (StringUtils.isEmptyString(id)) {
            newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(src.getAbsolutePath()), values);
        } else {
            getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[]{id});
            newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(this, "Ringtone Set Successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_WRITE_SETTINGS_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "PERMISSION GRANTED", Toast.LENGTH_SHORT).show();
                    if (isRingtoneSelect)
                        applyRingtone();
                    else
                        applyNotification();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The write-settings screen returns no result code, so the permission itself is checked.
        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION && Settings.System.canWrite(this)) {
            if (isRingtoneSelect)
                applyRingtone();
            else
                applyNotification();
        }
    }

    /**
     * Returns the _ID of the first external audio row whose DATA column equals filePath, as a
     * string. Returns null for a null path, a null cursor, no match, or any exception; the cursor
     * is closed on both the match and no-match paths.
     */
    private String getIdFromContentUri(String filePath) {
        if (filePath != null) {
            try {
                final String[] columns = {MediaStore.Audio.Media._ID};
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String result = cursor.getString(cursor.getColumnIndex(columns[0]));
                        cursor.close();
                        return result;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Back goes to the splash screen with CLEAR_TOP, the same as the home icon, and then
        // finishes this activity.
        Intent intent = new Intent(ShareActivity.this, Splash_Activity_2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();

    }

    /**
     * Opens this package's store page through the market scheme, and falls back to the web URL
     * when no app handles that scheme.
     */
    public void gotoStore() {

        String package_name = getPackageName();
        Uri marketUri = Uri.parse("market://details?id=" + package_name);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NEW_TASK with CLEAR_TASK opens the store in a task of its own.
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException anf) {
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(marketIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the player, so playback can resume from the same position after the
        // activity returns.
        pauseAudioPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here frees the native player once the activity is gone.
        stopAudioPlaying();
    }

}
