/*
 * A single lazily created instance holds one single-thread executor, so every caller shares one
 * queue. Actions run in the order they were queued and never overlap.
 */
package lanrotra.callvoicechnager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lanrotra.callvoicechnager.task.IDBCallback;

/**
 * Runs the queued actions one after another on one background thread.
 */
public class DBListExcuteAction {

    private static DBListExcuteAction instance;

    /**
     * The thread is created once and is never shut down here.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized DBListExcuteAction getInstance() {
        if (instance == null) {
            instance = new DBListExcuteAction();
        }
        return instance;
    }

    /**
     * Returns at once, and the action runs later on the worker thread, never on the caller's
     * thread.
     */
    public void queueAction(final IDBCallback action) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If one action throws, that action ends, and the executor goes on to the next
                // one.
                action.onAction();
            }
        });
    }
}
