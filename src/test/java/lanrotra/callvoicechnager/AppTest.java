/*
 * Base class for the app tests. Before each test it points AsyncTask at a paused executor, marks
 * external storage as mounted, creates the app folder and registers MediaProvider under the
 * authority "media". Tests start screens and then call runTasks so the loaders finish. They write
 * one-sample WAV files with wav and read the samples back with samples.
 */
package lanrotra.callvoicechnager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app in these tests: mounted storage, a "media" provider that keeps its
 * rows, and AsyncTasks that run when a test asks; plus WAV files written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Queued AsyncTask work waits here until runTasks calls runAll.
     */
    protected final PausedExecutorService tasks = new PausedExecutorService();
    protected MediaProvider media;
    protected File folder;

    @Before
    public void setUpHost() {
        // Must run before any activity starts, so that every task queues on this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Call Voice Chnager");
        folder.mkdirs();
        media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
    }

    /** Runs the background work of the started tasks, then their main-thread ends. */
    protected void runTasks() {
        // The background work runs first, and then the main looper is idled so that the
        // onPostExecute calls it posted can run.
        tasks.runAll();
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static int iconOf(View view) {
        // The drawable resource id a view's background was created from, which is how the play and
        // pause icons are checked.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static File wav(File file, short... samples) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(samples);
        // The format is 8000 Hz, 16-bit, mono, signed, little-endian. Each short is one frame, so
        // wav(f, (short) 3) writes a two-byte data part holding 3.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data.array()), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    protected static short[] samples(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            byte[] data = in.readAllBytes();
            // Assumes 16-bit little-endian PCM, as wav writes, so two bytes become one sample.
            short[] samples = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    /** The media provider's part for the app's MediaStore rows: query, insert and update by one column. */
    public static class MediaProvider extends ContentProvider {

        /**
         * Rows are kept in insert order, and a row's _id is its one-based position.
         */
        public final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private static boolean matches(ContentValues row, String selection, String[] args) {
            // The column is the part of the selection before its first space, so "_data = ?"
            // compares _data with args[0]. A selection must have a space after the column name.
            return args[0].equals(row.getAsString(selection.substring(0, selection.indexOf(' '))));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only _id is returned, whatever the projection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (ContentValues row : rows) {
                if (matches(row, selection, args)) {
                    cursor.addRow(new Object[]{row.getAsString("_id")});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The id is set before the add, so with one row present the new row gets 2, matching
            // the returned URI.
            row.put("_id", rows.size() + 1);
            rows.add(row);
            // The files are on external storage, which the host does not place under /storage.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = 0;
            for (ContentValues row : rows) {
                if (matches(row, selection, args)) {
                    // Merges the new values into every matching row and counts them.
                    row.putAll(values);
                    count++;
                }
            }
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted, and the count is always 0.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/*";
        }
    }
}
