/*
 * The pick button starts the system content picker for any audio. When a file is chosen, its bytes
 * are copied into the app folder and MyEffectActivity opens with the copy's path. The creation
 * button goes straight to MyCreationActivity. The copy has to be written before the next screen
 * starts, because that screen receives only a path.
 */
package lanrotra.callvoicechnager.splashexitforphotovideo.Activitiess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lanrotra.callvoicechnager.Activity.MyCreationActivity;
import lanrotra.callvoicechnager.Activity.MyEffectActivity;
import lanrotra.callvoicechnager.R;

/**
 * The home screen: choose a voice to open it with the effects, or open My Creation.
 */
public class Splash_Activity_2 extends AppCompatActivity {

    /**
     * Identifies the picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_AUDIO = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_CONTENT lets any provider supply the audio, so the result comes back as a
                // content URI and not a file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, REQUEST_PICK_AUDIO);
            }
        });

        findViewById(R.id.btn_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash_Activity_2.this, MyCreationActivity.class));
            }
        });
    }

    /**
     * The chosen voice is copied into the app folder under a name that My Creation does not list,
     * so the saved effects land beside it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI does nothing.
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // mkdirs has no effect when the folder already exists.
            File parent = new File(Environment.getExternalStorageDirectory(), "Call Voice Chnager");
            parent.mkdirs();
            // The name is fixed, so every pick overwrites the previous copy.
            File copy = new File(parent, "source_voice");
            // Both streams are closed whether the copy succeeds or fails.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException ex) {
                // On a failed copy the user sees a message and the effects screen does not open.
                Toast.makeText(this, "File not found exception", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, MyEffectActivity.class);
            // The effects screen reads the path of the copy under this key.
            intent.putExtra("KEY_PATH_AUDIO", copy.getAbsolutePath());
            startActivity(intent);
        }
    }
}
