/*
 * JsonParsingUtils builds one of these for each item in the list. Every field is fixed at
 * construction except the playing flag, which the adapters read to pick the row icon.
 */
package lanrotra.callvoicechnager.object;

/**
 * One voice effect of assets/effects.dat. Pitch is in semitones, rate is the tempo change in
 * percent; reverb (in gain, reverb mix, reverb time, high frequency ratio) and eq (center,
 * bandwidth, gain) are null when the effect has none.
 */
public class EffectObject {

    private String mName;
    private int mPitch;
    private float mRate;
    /**
     * The arrays are kept as passed and not copied, so changing the caller's array changes this
     * effect.
     */
    private float[] mReverb;
    private float[] mEq;
    private boolean isFlanger;
    private boolean isEcho;
    private boolean isReverse;
    /**
     * Starts false and is the only field that changes after construction.
     */
    private boolean isPlaying;

    public EffectObject(String name, int pitch, float rate, float[] reverb, float[] eq,
                        boolean flanger, boolean echo, boolean reverse) {
        mName = name;
        mPitch = pitch;
        mRate = rate;
        mReverb = reverb;
        mEq = eq;
        isFlanger = flanger;
        isEcho = echo;
        isReverse = reverse;
    }

    public String getName() {
        return mName;
    }

    public int getPitch() {
        return mPitch;
    }

    public float getRate() {
        return mRate;
    }

    public float[] getReverb() {
        return mReverb;
    }

    public float[] getEq() {
        return mEq;
    }

    public boolean isFlanger() {
        return isFlanger;
    }

    public boolean isEcho() {
        return isEcho;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
