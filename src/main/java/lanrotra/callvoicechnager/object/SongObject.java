/*
 * Stands for one saved voice in the My Creation list: its name, its date and the path of its file,
 * plus a playing flag that MyCreationAdapter reads to choose the row icon.
 */
package lanrotra.callvoicechnager.object;

import java.util.Date;

public class SongObject {

    private String mName;
    private Date mDate;
    private String mPath;
    /**
     * Starts false and is the only field that changes after construction.
     */
    private boolean isPlaying;

    public SongObject(String name, Date date, String path) {
        mName = name;
        mDate = date;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public Date getDate() {
        return mDate;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
