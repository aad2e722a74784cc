/*
 * Starts the app through its launcher intent under Robolectric and follows the home screen's
 * buttons. Choosing a voice must copy the picked file into the shared folder and open the effect
 * screen on that copy, and the creation button must open My Creation.
 */
package lanrotra.callvoicechnager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import lanrotra.callvoicechnager.Activity.MyCreationActivity;
import lanrotra.callvoicechnager.Activity.MyEffectActivity;
import lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess.Splash_Activity_2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** Starts the app as the launcher does; the README's start command runs this. */
    private Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The start activity is resolved from the package's launch intent instead of being named,
        // so the test follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("Started " + home.getComponentName().flattenToShortString());
        return home;
    }

    @Test
    public void launcherOpensHome() throws Exception {
        Activity home = launch();
        assertEquals(Splash_Activity_2.class, home.getClass());
        assertNotNull(home.findViewById(R.id.btn_choose));
    }

    @Test
    public void chosenVoiceIsCopiedAndOpensTheEffects() throws Exception {
        Activity home = launch();
        // The choose button asks for any audio through ACTION_GET_CONTENT. The result is then fed
        // back as if the picker had returned a file URI.
        home.findViewById(R.id.btn_choose).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());

        File chosen = wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.wav"), (short) 1, (short) 2);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent effects = nextStarted();
        assertEquals(MyEffectActivity.class.getName(), effects.getComponent().getClassName());
        // The effect screen gets the copy's path, not the picked URI. The copy sits directly in
        // the shared folder and matches the picked file byte for byte.
        File copy = new File(effects.getStringExtra("KEY_PATH_AUDIO"));
        assertEquals(folder, copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void myCreationOpensFromHome() throws Exception {
        launch().findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
