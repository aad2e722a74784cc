/*
 * Checks the share screen that opens after a save. The screen takes its file from Glob.voice_name
 * and Glob.voice_path, which setup fills before building the activity with no intent. The tests
 * then play the file, set it as the ringtone or notification sound, and hand it to other apps or
 * screens. The sound checks read the rows gathered in media and the default URIs that
 * RingtoneManager reports. When write-settings access is denied, the sound is applied only after
 * the user returns from the system settings screen.
 */
package lanrotra.callvoicechnager;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import lanrotra.callvoicechnager.Activity.MyCreationActivity;
import lanrotra.callvoicechnager.Activity.ShareActivity;
import lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess.Splash_Activity_2;
import lanrotra.callvoicechnager.splashexitforphotovideo.Glob;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    private File saved;
    private ShareActivity activity;

    @Before
    public void openSavedVoice() throws Exception {
        // Glob must hold the file before the activity is built, because the screen reads its file
        // from there and gets an empty intent.
        saved = wav(new File(folder, "my voice.wav"), (short) 1);
        Glob.voice_name = saved.getName();
        Glob.voice_path = saved.getAbsolutePath();
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsNameWithoutExtensionAndLocation() {
        // The title drops the .wav extension, while the location shows the full path.
        assertEquals("File Name : my voice", ((TextView) activity.findViewById(R.id.txt_voicetitle)).getText().toString());
        assertEquals(saved.getAbsolutePath(), ((TextView) activity.findViewById(R.id.txt_voicelocation)).getText().toString());
    }

    @Test
    public void playPausesAndResetsAtTheEnd() {
        // Robolectric's media player needs a registered duration for this path, here 1000 ms.
        // After two seconds on the looper, playback has ended and the button shows the play icon
        // again.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.btn_play);
        assertEquals(R.drawable.icon_pause, iconOf(activity.findViewById(R.id.btn_play)));
        click(R.id.btn_play);
        assertEquals(R.drawable.icon_play_circle, iconOf(activity.findViewById(R.id.btn_play)));
        click(R.id.btn_play);
        assertEquals(R.drawable.icon_pause, iconOf(activity.findViewById(R.id.btn_play)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.icon_play_circle, iconOf(activity.findViewById(R.id.btn_play)));
    }

    @Test
    public void ringtoneAndNotificationRegisterTheFileAndMakeItDefault() {
        // Setting both sounds inserts the file into the media store only once. That row's URI,
        // media/1, becomes both the ringtone and the notification default.
        click(R.id.lyt_setringtone);
        click(R.id.lyt_setnotification);
        assertEquals(1, media.rows.size());
        assertEquals(saved.getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        Uri row = Uri.parse("content://media/external/audio/media/1");
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void withoutWriteSettingsTheSystemScreenOpensAndTheSoundAppliesOnReturn() {
        Context app = RuntimeEnvironment.getApplication();
        // Denies WRITE_SETTINGS to this app, so the click opens the system screen for managing
        // write settings for this package and writes nothing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.lyt_setnotification);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertTrue(media.rows.isEmpty());

        // The permission is granted, then the result comes back. Even a RESULT_CANCELED return
        // applies the pending notification sound once the permission holds.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void moreSharesThroughTheChooser() {
        click(R.id.ivMore);
        // The wrapped ACTION_SEND inside the chooser carries the file's URI.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesToAnAppOrToastsWhenItIsMissing() {
        // The WhatsApp button targets com.whatsapp directly instead of going through a chooser.
        click(R.id.ivWhatsapp);
        Intent send = nextStarted();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // Facebook button falls through to its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.ivFacebook);
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAndBackReturnHomeAndAlbumOpensMyCreation() {
        click(R.id.icHome);
        Intent home = nextStarted();
        assertEquals(Splash_Activity_2.class.getName(), home.getComponent().getClassName());
        // Home starts the splash screen with FLAG_ACTIVITY_CLEAR_TOP as its only flag and finishes
        // this screen. Back also goes home, and the album button opens My Creation.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(activity.isFinishing());

        ShareActivity other = Robolectric.buildActivity(ShareActivity.class).setup().get();
        other.onBackPressed();
        assertEquals(Splash_Activity_2.class.getName(), nextStarted().getComponent().getClassName());

        other = Robolectric.buildActivity(ShareActivity.class).setup().get();
        other.findViewById(R.id.icAlbum).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
