/*
 * DBMediaPlayer calls onMediaCompletion on the main thread once playback reaches its end.
 */
package lanrotra.callvoicechnager.basseffect;

public interface IDBMediaListener {

    void onMediaCompletion();

    void onMediaError();
}
