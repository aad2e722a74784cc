/*
 * Drives the effect screen under Robolectric against a four-sample WAV recording. Each test opens
 * MyEffectActivity on that file, then works its list rows, save dialog or share button, and checks
 * what PlayingStream reports, which files appear in the shared folder and which Glob fields the
 * share screen will read. Setup stops any stream still playing and clears the effect list held by
 * TotalDataManager, so no state from an earlier test carries over. The row, effect and saveDialog
 * helpers reach into the list's adapter and the latest dialog, so they only work after setup has
 * run.
 */
package lanrotra.callvoicechnager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.PlayingStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import lanrotra.callvoicechnager.Activity.MyEffectActivity;
import lanrotra.callvoicechnager.Activity.ShareActivity;
import lanrotra.callvoicechnager.basseffect.DBMediaPlayer;
import lanrotra.callvoicechnager.dataMng.JsonParsingUtils;
import lanrotra.callvoicechnager.dataMng.TotalDataManager;
import lanrotra.callvoicechnager.object.EffectObject;
import lanrotra.callvoicechnager.splashexitforphotovideo.Glob;
import lanrotra.callvoicechnager.utils.IOUtils;
import lanrotra.callvoicechnager.utils.StringUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EffectTest extends AppTest {

    /**
     * Adapter positions of the effects the tests use, in the order of the effect data in the
     * assets. effectsDataHoldsEverySetting checks the parsed list at these same positions:
     * position 5 is the reversed effect and 8 is the hall reverb.
     */
    private static final int NORMAL = 0, CHIPMUNK = 1, REVERSE = 5, HALL = 8;

    private File source;
    private ActivityController<MyEffectActivity> controller;
    private ListView list;

    @Before
    public void openWithVoice() throws Exception {
        PlayingStream.stopAll();
        TotalDataManager.getInstance().setListEffectObjects(null);
        // Samples 1, 2, 3, 4 make the direction of a render visible: a reversed save must read
        // back as 4, 3, 2, 1.
        source = wav(new File(folder, "source_voice"), (short) 1, (short) 2, (short) 3, (short) 4);
        // The path goes in the KEY_PATH_AUDIO extra, the same key that the home screen fills after
        // it copies a chosen file.
        controller = Robolectric.buildActivity(MyEffectActivity.class,
                new Intent().putExtra("KEY_PATH_AUDIO", source.getAbsolutePath())).setup();
        // Runs the pending work started by setup before the list is read.
        runTasks();
        list = (ListView) controller.get().findViewById(R.id.list_effects);
    }

    /**
     * Builds a fresh row from the adapter on every call, with no view to reuse, so each icon check
     * reflects the adapter's current state for that position.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private EffectObject effect(int position) {
        return (EffectObject) list.getAdapter().getItem(position);
    }

    @Test
    public void listsTheEffectsOfAssetsOrToastsForAMissingFile() {
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Chipmunk", effect(CHIPMUNK).getName());

        // Pointing KEY_PATH_AUDIO at the folder instead of a file is the missing-file case: the
        // screen shows a toast and leaves its list with no adapter.
        MyEffectActivity missing = Robolectric.buildActivity(MyEffectActivity.class,
                new Intent().putExtra("KEY_PATH_AUDIO", folder.getAbsolutePath())).setup().get();
        assertEquals("File not found exception", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) missing.findViewById(R.id.list_effects)).getAdapter());
    }

    @Test
    public void previewPlaysOneEffectAtATimeWithItsSettings() {
        // Chipmunk's setting shows up as a tempo pitch of 8 on the stream, and its row switches to
        // the pause icon.
        row(CHIPMUNK).findViewById(R.id.img_play).performClick();
        assertEquals(8, PlayingStream.attribute(BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0);
        assertEquals(R.drawable.icon_pause, iconOf(row(CHIPMUNK).findViewById(R.id.img_play)));

        // Starting a second effect replaces the first: the pitch returns to 0, a reverb is the
        // first effect on the stream, and the chipmunk row goes back to the play icon.
        row(HALL).findViewById(R.id.img_play).performClick();
        assertEquals(0, PlayingStream.attribute(BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0);
        assertTrue(PlayingStream.effects().iterator().next() instanceof BASS.BASS_DX8_REVERB);
        assertEquals(R.drawable.icon_play_circle, iconOf(row(CHIPMUNK).findViewById(R.id.img_play)));

        // The reverse effect leaves no effects on the stream, so the hall reverb was removed, and
        // the hall entry's playing flag is cleared.
        row(REVERSE).findViewById(R.id.img_play).performClick();
        assertTrue(PlayingStream.isReverse());
        assertTrue(PlayingStream.effects().isEmpty());
        assertFalse(effect(HALL).isPlaying());

        // A second click on the playing row stops it instead of restarting it.
        row(REVERSE).findViewById(R.id.img_play).performClick();
        assertFalse(PlayingStream.isPlaying());
        assertEquals(R.drawable.icon_play_circle, iconOf(row(REVERSE).findViewById(R.id.img_play)));
    }

    /**
     * Opens the save dialog for a row, types the name and presses OK. The dialog is returned so
     * the caller can check whether it closed.
     */
    private Dialog saveDialog(int position, String name) {
        row(position).findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    @Test
    public void savesTheVoiceWithTheEffectThenOpensShare() throws Exception {
        // The '!' counts as a special character (see the StringUtils test below), so the name is
        // refused with a toast and the dialog stays open.
        Dialog dialog = saveDialog(REVERSE, "my voice!");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog = saveDialog(REVERSE, "my voice");
        assertFalse(dialog.isShowing());
        // The saved file is only checked after the pending tasks have run, with the screen paused
        // and then resumed around them.
        controller.pause();
        runTasks();
        controller.resume();
        // The typed name gets .wav appended and lands in the shared folder. Because the effect is
        // reverse, the file reads back as 4, 3, 2, 1.
        File saved = new File(folder, "my voice.wav");
        assertArrayEquals(new short[]{4, 3, 2, 1}, samples(saved));
        assertEquals("my voice.wav", Glob.voice_name);
        assertEquals(saved.getAbsolutePath(), Glob.voice_path);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.avi).getVisibility());

        // The share screen starts only after one second on the main looper, and the loading view
        // stays visible until then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, controller.get().findViewById(R.id.avi).getVisibility());
        // Previews still play after the save has handed over to the share screen.
        row(CHIPMUNK).findViewById(R.id.img_play).performClick();
        assertTrue(PlayingStream.isPlaying());
    }

    @Test
    public void emptyNameKeepsTheDefaultAndSkipSavesNothing() throws Exception {
        // Skip closes the dialog without rendering anything, so the folder still holds only the
        // source file.
        row(NORMAL).findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        runTasks();
        assertEquals(1, folder.list().length);

        // Taken before the save. The default name carries a seconds count at least this large, in
        // the form voice_<seconds>.wav, so stripping the non-digits leaves a number that must be
        // no smaller.
        long seconds = System.currentTimeMillis() / 1000;
        saveDialog(NORMAL, "");
        runTasks();
        // An empty name falls back to the default name, and the normal effect saves the samples
        // unchanged.
        assertArrayEquals(new short[]{1, 2, 3, 4}, samples(new File(folder, Glob.voice_name)));
        assertTrue(Glob.voice_name.matches("voice_\\d+\\.wav"));
        assertTrue(Long.parseLong(Glob.voice_name.replaceAll("\\D", "")) >= seconds);
    }

    @Test
    public void sharesARenderedTempFileThroughTheChooser() {
        // Share renders to a temporary file whose name ends in tempshare.wav and wraps an
        // ACTION_SEND in a chooser. Its stream extra points at that file in the shared folder.
        row(NORMAL).findViewById(R.id.btn_share).performClick();
        runTasks();
        assertTrue(Glob.voice_name.endsWith("tempshare.wav"));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(folder, Glob.voice_name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingPausesThePreviewAndBackFinishes() {
        // Pausing the screen stops the stream and clears the effect's playing flag.
        row(CHIPMUNK).findViewById(R.id.img_play).performClick();
        controller.pause();
        assertFalse(PlayingStream.isPlaying());
        assertFalse(effect(CHIPMUNK).isPlaying());

        // goBack with a null view and onBackPressed both finish the screen. A second activity,
        // built from the same intent, tests the back key.
        controller.get().goBack(null);
        assertTrue(controller.get().isFinishing());
        MyEffectActivity other = Robolectric.buildActivity(MyEffectActivity.class, controller.getIntent()).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void effectsDataHoldsEverySetting() {
        // Parses the same asset the screen loads and checks each kind of setting at a known
        // position: rate, pitch, flanger, echo, the reverb's four values and the eq's three. An
        // effect without eq gives null, and unparseable text gives null instead of throwing.
        ArrayList<EffectObject> effects = JsonParsingUtils.parsingListEffectObject(
                IOUtils.readStringFromAssets(RuntimeEnvironment.getApplication(), "effects.dat"));
        assertEquals(10, effects.size());
        assertTrue(effects.get(REVERSE).isReverse());
        assertEquals(50, effects.get(3).getRate(), 0);
        assertEquals(-2, effects.get(7).getPitch());
        assertTrue(effects.get(7).isFlanger());
        assertTrue(effects.get(6).isEcho());
        assertArrayEquals(new float[]{0, -6, 2000, 0.001f}, effects.get(HALL).getReverb(), 0);
        assertArrayEquals(new float[]{1500, 12, 15}, effects.get(9).getEq(), 0);
        assertNull(effects.get(NORMAL).getEq());
        assertNull(JsonParsingUtils.parsingListEffectObject("{broken"));
    }

    @Test
    public void specialCharactersAreAnythingButLettersDigitsSpaceUnderscoreAndDash() {
        // Letters, digits, space, underscore and dash pass, while '.' and '/' are refused, so a
        // typed name cannot add its own extension or a folder.
        assertFalse(StringUtils.isContainsSpecialCharacter("My voice_2-b"));
        assertTrue(StringUtils.isContainsSpecialCharacter("a.b"));
        assertTrue(StringUtils.isContainsSpecialCharacter("a/b"));
    }

    @Test
    public void saveRendersTheWholeSourceAndRefusesAnUnreadableFile() throws Exception {
        // initMediaToSave must succeed before saveToFile. With setReverse(false) the render runs
        // forwards, so the output matches the source sample for sample.
        DBMediaPlayer player = new DBMediaPlayer(source.getAbsolutePath());
        assertTrue(player.initMediaToSave());
        player.setReverse(false);
        File out = new File(folder, "out.wav");
        player.saveToFile(out.getAbsolutePath());
        assertArrayEquals(new short[]{1, 2, 3, 4}, samples(out));

        // A folder path cannot be opened as audio, so initialization reports false.
        assertFalse(new DBMediaPlayer(folder.getAbsolutePath()).initMediaToSave());
    }
}
