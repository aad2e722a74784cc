/*
 * Binds the voice effects to list rows, one row per EffectObject, and sends each row's play, save
 * and share taps to a single OnEffectListener that the screen sets. The adapter holds no playing
 * state of its own and reads the flag from each effect whenever a row is bound, so the caller sets
 * the flags and then redraws the list.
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
import lanrotra.callvoicechnager.object.EffectObject;

public class VoiceEffectAdapter extends ArrayAdapter<EffectObject> {

    /**
     * One callback for each of the row's three buttons, each given the effect of that row.
     */
    public interface OnEffectListener {
        void onPlayEffect(EffectObject effect);

        void onSaveEffect(EffectObject effect);

        void onShareEffect(EffectObject effect);
    }

    /**
     * Must be set before any row is tapped, because the three click handlers call it without a
     * check.
     */
    private OnEffectListener mOnEffectListener;

    public VoiceEffectAdapter(Context context, ArrayList<EffectObject> listObjects) {
        super(context, R.layout.item_effect, listObjects);
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mOnEffectListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated, and a recycled one is filled again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_effect, parent, false);
        }
        final EffectObject effect = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(effect.getName());
        ImageView imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
        // The icon follows the effect's playing flag at the moment the row is bound: pause while
        // it plays, play otherwise.
        imgPlay.setBackgroundResource(effect.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play_circle);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The effect is captured at bind time, so a reused view reports its current effect
                // and not an earlier one.
                mOnEffectListener.onPlayEffect(effect);
            }
        });
        // Save and share are wired again on every bind, for the same reason as play.
        convertView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEffectListener.onSaveEffect(effect);
            }
        });
        convertView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEffectListener.onShareEffect(effect);
            }
        });
        return convertView;
    }
}
