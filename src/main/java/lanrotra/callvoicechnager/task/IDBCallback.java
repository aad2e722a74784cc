/*
 * A single unit of work, which DBListExcuteAction runs on its worker thread.
 */
package lanrotra.callvoicechnager.task;

public interface IDBCallback {

    void onAction();
}
