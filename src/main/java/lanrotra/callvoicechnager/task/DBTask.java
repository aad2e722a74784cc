/*
 * Adapts an IDBTaskListener to AsyncTask, so callers supply three callbacks instead of writing a
 * subclass. There is no input, no progress and no result.
 */
package lanrotra.callvoicechnager.task;

import android.os.AsyncTask;

/**
 * Runs the listener's onPreExcute and onPostExcute on the main thread and its onDoInBackground
 * on a background thread.
 */
public class DBTask extends AsyncTask<Void, Void, Void> {

    private IDBTaskListener mListener;

    public DBTask(IDBTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The listener must not be null, because it is called without a check.
        mListener.onPreExcute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        mListener.onDoInBackground();
        // Returns nothing, since the result type is Void.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onPostExcute();
    }
}
