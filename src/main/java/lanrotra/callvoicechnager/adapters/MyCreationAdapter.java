package lanrotra.callvoicechnager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lanrotra.callvoicechnager.R;
import lanrotra.callvoicechnager.object.SongObject;

public class MyCreationAdapter extends BaseAdapter {

    public interface OnGalleryListener {
        void onPlayEffect(SongObject song);

        void onShareEffect(SongObject song);
    }

    private Context mContext;
    private ArrayList<SongObject> mListObjects;
    private OnGalleryListener mOnGalleryListener;

    public MyCreationAdapter(Context context, ArrayList<SongObject> listObjects) {
        mContext = context;
        mListObjects = listObjects;
    }

    public void setOnGalleryListener(OnGalleryListener listener) {
        mOnGalleryListener = listener;
    }

    @Override
    public int getCount() {
        return mListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_creation, parent, false);
        }
        final SongObject song = mListObjects.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(song.getName());
        ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
        imgPlay.setBackgroundResource(song.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play_circle);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
