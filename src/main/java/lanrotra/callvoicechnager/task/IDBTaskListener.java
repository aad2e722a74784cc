/*
 * DBTask calls these in order: first on the main thread, then in the background, then on the main
 * thread again.
 */
package lanrotra.callvoicechnager.task;

public interface IDBTaskListener {

    void onPreExcute();

    void onDoInBackground();

    void onPostExcute();
}
