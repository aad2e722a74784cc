/*
 * Binds the saved voices of My Creation to list rows, one row per SongObject, and sends each row's
 * play and share taps to a single OnGalleryListener that the screen sets. The play icon is read
 * from the song's playing flag each time a row is bound, so the list shows a changed state only
 * after it redraws.
 */
package lanrotra.callvoicechnager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lanrotra.callvoicechnager.R;
import lanrotra.callvoicechnager.object.SongObject;

public class MyCreationAdapter extends ArrayAdapter<SongObject> {

    /**
     * Receives the taps of every row along with the song of that row.
     */
    public interface OnGalleryListener {
        void onPlayEffect(SongObject song);

        void onShareEffect(SongObject song);
    }

    /**
     * Must be set before any row is tapped, because the click handlers call it without a check.
     */
    private OnGalleryListener mOnGalleryListener;

    public MyCreationAdapter(Context context, ArrayList<SongObject> listObjects) {
        super(context, R.layout.item_creation, listObjects);
    }

    public void setOnGalleryListener(OnGalleryListener listener) {
        mOnGalleryListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the old view, and the name, icon and both listeners below are set
        // again for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_creation, parent, false);
        }
        final SongObject song = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(song.getName());
        ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
        // Shows a pause icon while this song plays and a play icon otherwise.
        imgPlay.setBackgroundResource(song.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play_circle);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is captured when the row is bound, so a recycled view always reports
                // its current item.
                mOnGalleryListener.onPlayEffect(song);
            }
        });
        convertView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnGalleryListener.onShareEffect(song);
            }
        });
        return convertView;
    }
}
