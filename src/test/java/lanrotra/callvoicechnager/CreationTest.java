/*
 * Drives MyCreationActivity over real WAV files in the app folder. It checks which files are
 * listed and in what order, single playback with pause and resume, sharing, setting the ringtone
 * and notification through MediaProvider, deleting, and going back. Each test starts with no
 * playing channel and an empty folder. Every file is written with a given day as its last-modified
 * time, so the day sets its place in the list.
 */
package lanrotra.callvoicechnager;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.un4seen.bass.PlayingStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import lanrotra.callvoicechnager.Activity.MyCreationActivity;
import lanrotra.callvoicechnager.object.SongObject;
import lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess.Splash_Activity_2;
import lanrotra.callvoicechnager.task.IDBCallback;
import lanrotra.callvoicechnager.utils.DBListExcuteAction;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreationTest extends AppTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private MyCreationActivity activity;
    private ListView list;

    @Before
    public void clearFolder() {
        // Clears channels left by an earlier test so that PlayingStream only sees this test's
        // playback.
        PlayingStream.stopAll();
        for (File f : folder.listFiles()) {
            f.delete();
        }
    }

    private File voice(String name, int day) throws Exception {
        // The file holds one sample equal to day, whatever its extension.
        File file = wav(new File(folder, name), (short) day);
        // day 3 gives 3 × 86400000 = 259200000 ms, so a higher day means a newer file.
        file.setLastModified(day * DAY);
        return file;
    }

    private void open() {
        // setup takes the screen to resumed, and runTasks then lets the voice list load before the
        // list is looked up.
        activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        runTasks();
        list = (ListView) activity.findViewById(R.id.list_voices);
    }

    private SongObject song(int position) {
        return (SongObject) list.getAdapter().getItem(position);
    }

    private View row(int position) {
        // A new row is built from the adapter each time, so icons are read from the current
        // playing flags and taps go through the adapter's listener.
        return list.getAdapter().getView(position, null, list);
    }

    private Dialog shareDialog(int position) {
        row(position).findViewById(R.id.btn_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private int noResult() {
        return activity.findViewById(R.id.tv_no_result).getVisibility();
    }

    @Test
    public void listsSavedVoicesNewestFirstWithoutExtension() throws Exception {
        voice("old.wav", 3);
        voice("new.mp3", 5);
        voice("middle.wav", 4);
        // source_voice has no extension and notes.txt is not audio, so neither of them is listed
        // even though both are newer.
        voice("source_voice", 6);
        voice("notes.txt", 7);
        open();
        assertEquals(3, list.getAdapter().getCount());
        // Sorted newest first by day: new (5), middle (4), old (3), with the extension removed.
        assertEquals("new", song(0).getName());
        assertEquals("middle", song(1).getName());
        assertEquals("old", song(2).getName());
        assertEquals(View.GONE, noResult());
    }

    @Test
    public void emptyFolderOrNoStorageShowsNoResult() throws Exception {
        File only = voice("only.wav", 1);
        open();
        // Opening again after the delete shows the empty state for a folder that now has no
        // voices.
        only.delete();
        open();
        assertEquals(View.VISIBLE, noResult());

        // With storage removed, a voice file in the folder still leads to the empty state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        voice("other.wav", 2);
        open();
        assertEquals(View.VISIBLE, noResult());
    }

    @Test
    public void playsOneVoiceAtATimeAndPausesOnASecondTap() throws Exception {
        voice("a.wav", 2);
        voice("b.wav", 1);
        open();
        row(0).findViewById(R.id.img_play).performClick();
        assertTrue(song(0).isPlaying());
        assertTrue(PlayingStream.isPlaying());

        // Tapping a second row stops the first song and marks the second as playing.
        row(1).findViewById(R.id.img_play).performClick();
        assertFalse(song(0).isPlaying());
        assertEquals(R.drawable.icon_pause, iconOf(row(1).findViewById(R.id.img_play)));

        // A second tap on the row that is playing pauses it and restores the play icon.
        row(1).findViewById(R.id.img_play).performClick();
        assertFalse(PlayingStream.isPlaying());
        assertEquals(R.drawable.icon_play_circle, iconOf(row(1).findViewById(R.id.img_play)));

        // A third tap plays the same row again.
        row(1).findViewById(R.id.img_play).performClick();
        assertTrue(song(1).isPlaying());
        assertTrue(PlayingStream.isPlaying());
    }

    @Test
    public void shareDialogSharesTheFileOrCancels() throws Exception {
        File file = voice("a.wav", 1);
        open();
        Dialog dialog = shareDialog(0);
        dialog.findViewById(R.id.tvShare).performClick();
        assertFalse(dialog.isShowing());
        // The started activity wraps the send intent in EXTRA_INTENT, and that intent carries the
        // file URI as its stream.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog = shareDialog(0);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ringtoneAndNotificationInsertOnceThenUpdateTheSameRow() throws Exception {
        ContentValues other = new ContentValues();
        other.put("_data", "/other.wav");
        // An unrelated row is inserted first, so the voice's row gets _id 2 and the test shows the
        // app uses the id it gets back rather than a fixed one.
        media.insert(Uri.parse("content://media/external/audio/media"), other);
        File file = voice("a.wav", 1);
        open();
        Uri row = Uri.parse("content://media/external/audio/media/2");

        shareDialog(0).findViewById(R.id.tvSetRingtone).performClick();
        // Setting the ringtone twice still leaves two rows, because the second time updates the
        // row the first insert created.
        shareDialog(0).findViewById(R.id.tvSetRingtone).performClick();
        assertEquals(2, media.rows.size());
        assertEquals(file.getAbsolutePath(), media.rows.get(1).getAsString("_data"));
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Setting the notification updates that same row, sets is_notification and points the
        // default notification at it.
        shareDialog(0).findViewById(R.id.tvSetNotification).performClick();
        assertEquals(2, media.rows.size());
        assertTrue(media.rows.get(1).getAsBoolean("is_notification"));
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    private void deleteRow(int position) throws Exception {
        shareDialog(position).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        // The queue runs its actions one at a time in order, so once this latch action runs,
        // anything the confirm queued before it has finished.
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
            @Override
            public void onAction() {
                done.countDown();
            }
        });
        done.await();
        // Lets results posted back to the main thread update the list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File first = voice("a.wav", 2);
        voice("b.wav", 1);
        open();
        // Row 0 is a.wav, the newer file, and deleting it leaves only b.wav.
        deleteRow(0);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, noResult());

        deleteRow(0);
        // The second delete empties the folder, and the empty state appears.
        assertEquals(0, folder.list().length);
        assertEquals(View.VISIBLE, noResult());
    }

    @Test
    public void backReturnsHome() throws Exception {
        open();
        activity.goBack(null);
        Intent home = nextStarted();
        assertEquals(Splash_Activity_2.class.getName(), home.getComponent().getClassName());
        // Checks the clear-top flag on the home intent, and the screen finishes as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }
}
