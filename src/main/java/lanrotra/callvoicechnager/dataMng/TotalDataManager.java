/*
 * Keeps the effects list in one shared instance, created lazily under a lock, so every screen sees
 * the same effect objects and their playing flags.
 */
package lanrotra.callvoicechnager.dataMng;

import java.util.ArrayList;

import lanrotra.callvoicechnager.object.EffectObject;

public class TotalDataManager {

    private static TotalDataManager instance;

    private ArrayList<EffectObject> mListEffectObjects;

    public static synchronized TotalDataManager getInstance() {
        if (instance == null) {
            instance = new TotalDataManager();
        }
        return instance;
    }

    public ArrayList<EffectObject> getListEffectObjects() {
        return mListEffectObjects;
    }

    /**
     * The list is stored as given and not copied, so later changes to it show through the getter.
     */
    public void setListEffectObjects(ArrayList<EffectObject> listEffectObjects) {
        mListEffectObjects = listEffectObjects;
    }

    /**
     * Clears every playing flag so that no row still shows pause. Nothing happens when no list has
     * been set.
     */
    public void onResetState() {
        if (mListEffectObjects != null) {
            for (EffectObject effect : mListEffectObjects) {
                effect.setPlaying(false);
            }
        }
    }
}
