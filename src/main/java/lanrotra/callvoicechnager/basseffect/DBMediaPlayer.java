/*
 * Either call prepareAudio for playback or call initMediaToSave for rendering, because every other
 * method works on the handles these create and a handle left at 0 makes those BASS calls do
 * nothing. The effects and the pitch and rate go on the tempo stream, and reverse goes on the
 * stream below it, so each of them holds for playback and for saving alike. The end of playback
 * reaches the listener through the main looper. releaseAudio frees the whole chain at once.
 */
package lanrotra.callvoicechnager.basseffect;

import android.os.Handler;
import android.os.Looper;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSenc;

import java.nio.ByteBuffer;

/**
 * Plays or renders one audio file through BASS: a decoding stream of the file, a reverse stream
 * on it and a tempo stream on top, which carries the effects and is played or saved.
 */
public class DBMediaPlayer {

    /**
     * Each read pulls up to 16384 bytes through the effects while a file is saved.
     */
    private static final int BUFFER_SIZE = 16384;

    private String mPath;
    /**
     * Holds the handle of the reverse stream. 0 means it has not been created.
     */
    private int mChanReverse;
    /**
     * Holds the handle of the top stream, the only one that is played, sought, measured or
     * encoded.
     */
    private int mChanTempo;
    /**
     * Handles of the effects currently set on the tempo stream. 0 means that effect is off.
     */
    private int mFxReverb, mFxEq, mFxFlanger, mFxEcho;
    private IDBMediaListener mListener;

    public DBMediaPlayer(String path) {
        mPath = path;
    }

    private boolean createStreams(int flags) {
        // The file stream is decode-only because it only feeds the reverse stream and is never
        // played by itself.
        int chan = BASS.BASS_StreamCreateFile(mPath, 0, 0, BASS.BASS_STREAM_DECODE);
        if (chan != 0) {
            // Decodes in blocks of 2 seconds so the audio can be read backwards. FREESOURCE makes
            // freeing this stream free the file stream too.
            mChanReverse = BASS_FX.BASS_FX_ReverseCreate(chan, 2f, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
            // flags is 0 for a playable stream and BASS_STREAM_DECODE for one that is only pulled
            // while saving.
            mChanTempo = BASS_FX.BASS_FX_TempoCreate(mChanReverse, flags | BASS_FX.BASS_FX_FREESOURCE);
        }
        // Success depends only on the tempo handle. A file that cannot be opened leaves this
        // handle as it was.
        return mChanTempo != 0;
    }

    public void prepareAudio() {
        if (createStreams(0)) {
            // The end sync is added only when the streams were created, so a failed prepare never
            // fires a completion.
            BASS.BASS_ChannelSetSync(mChanTempo, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
                @Override
                public void SYNCPROC(int handle, int channel, int data, Object user) {
                    // BASS runs the sync on its own thread, so the callback is posted to the main
                    // thread and the listener is read there, which means a listener set after
                    // prepare still receives it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onMediaCompletion();
                            }
                        }
                    });
                }
            }, null);
        }
    }

    /**
     * Opens the same streams for decoding only; returns whether the file could be opened.
     */
    public boolean initMediaToSave() {
        return createStreams(BASS.BASS_STREAM_DECODE);
    }

    /**
     * Renders the whole stream, with its effects, into a WAV file.
     */
    public void saveToFile(String path) {
        // Starts a WAV encoder on the decode stream, and when it cannot start, no file is written
        // and nothing is pulled.
        if (BASSenc.BASS_Encode_Start(mChanTempo, path, BASSenc.BASS_ENCODE_PCM, null, null) != 0) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            // A decode stream stays active until its end is reached, and every chunk pulled here
            // is passed through the effects into the encoder.
            while (BASS.BASS_ChannelIsActive(mChanTempo) == BASS.BASS_ACTIVE_PLAYING) {
                buffer.clear();
                // A negative count ends the loop early rather than spinning on a failing stream.
                if (BASS.BASS_ChannelGetData(mChanTempo, buffer, BUFFER_SIZE) < 0) {
                    break;
                }
            }
            // Stopping the encoder finishes the file that has been written.
            BASSenc.BASS_Encode_Stop(mChanTempo);
        }
    }

    public void setOnDBMediaListener(IDBMediaListener listener) {
        mListener = listener;
    }

    public void startAudio() {
        BASS.BASS_ChannelPlay(mChanTempo, false);
    }

    public void pauseAudio() {
        BASS.BASS_ChannelPause(mChanTempo);
    }

    public boolean isPlaying() {
        return BASS.BASS_ChannelIsActive(mChanTempo) == BASS.BASS_ACTIVE_PLAYING;
    }

    public void seekTo(int ms) {
        // Turns milliseconds into seconds before the byte position is computed, so 1500 becomes
        // 1.5 s.
        BASS.BASS_ChannelSetPosition(mChanTempo, BASS.BASS_ChannelSeconds2Bytes(mChanTempo, ms / 1000.0), BASS.BASS_POS_BYTE);
    }

    public int getDuration() {
        // Converts the length from bytes to seconds and then to milliseconds, truncated, so 2.3456
        // s gives 2345.
        return (int) (BASS.BASS_ChannelBytes2Seconds(mChanTempo, BASS.BASS_ChannelGetLength(mChanTempo, BASS.BASS_POS_BYTE)) * 1000);
    }

    public void releaseAudio() {
        // Because of FREESOURCE, freeing the tempo stream also frees the reverse stream and the
        // file stream beneath it.
        BASS.BASS_StreamFree(mChanTempo);
        // Cleared so that the streams that were freed are not used again through this field.
        mChanTempo = 0;
    }

    /**
     * When not playing, the stream also moves to where that direction starts: the end when
     * reversed, else the beginning.
     */
    public void setReverse(boolean reverse) {
        // Direction is set on the reverse stream, under the tempo stream, so effects and tempo
        // still work on the reversed audio.
        BASS.BASS_ChannelSetAttribute(mChanReverse, BASS_FX.BASS_ATTRIB_REVERSE_DIR,
                reverse ? BASS_FX.BASS_FX_RVS_REVERSE : BASS_FX.BASS_FX_RVS_FORWARD);
        if (!isPlaying()) {
            // Starting in reverse means starting from the last byte, so a stopped stream is moved
            // there or back to 0 before play.
            BASS.BASS_ChannelSetPosition(mChanReverse, reverse ? BASS.BASS_ChannelGetLength(mChanReverse, BASS.BASS_POS_BYTE) : 0, BASS.BASS_POS_BYTE);
        }
    }

    public void setAudioPitch(int pitch) {
        // Pitch is given in semitones, as EffectObject holds it.
        BASS.BASS_ChannelSetAttribute(mChanTempo, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
    }

    public void setAudioRate(float rate) {
        // The tempo change is given in percent, as EffectObject holds it.
        BASS.BASS_ChannelSetAttribute(mChanTempo, BASS_FX.BASS_ATTRIB_TEMPO, rate);
    }

    /**
     * Removes the effect already set, if any, and sets a new one of that type when on.
     */
    private int resetFX(int fx, int type, boolean on) {
        // The old effect is removed first so that effects of one type never stack when set again.
        if (fx != 0) {
            BASS.BASS_ChannelRemoveFX(mChanTempo, fx);
        }
        // Returns the new effect handle, or 0 when the effect is off. The caller stores this as
        // the current handle.
        return on ? BASS.BASS_ChannelSetFX(mChanTempo, type, 0) : 0;
    }

    /**
     * reverb holds in gain, reverb mix, reverb time and high frequency ratio; null turns it off.
     */
    public void setAudioReverb(float[] reverb) {
        // The handle is reset before the parameters are set, and with null the effect stays off
        // and the parameter block is skipped.
        mFxReverb = resetFX(mFxReverb, BASS.BASS_FX_DX8_REVERB, reverb != null);
        if (reverb != null) {
            BASS.BASS_DX8_REVERB params = new BASS.BASS_DX8_REVERB();
            // reverb must hold at least four values.
            params.fInGain = reverb[0];
            params.fReverbMix = reverb[1];
            params.fReverbTime = reverb[2];
            params.fHighFreqRTRatio = reverb[3];
            BASS.BASS_FXSetParameters(mFxReverb, params);
        }
    }

    /**
     * eq holds center, bandwidth and gain; null turns it off.
     */
    public void setAudioEQ(float[] eq) {
        mFxEq = resetFX(mFxEq, BASS.BASS_FX_DX8_PARAMEQ, eq != null);
        if (eq != null) {
            // eq must hold at least three values.
            BASS.BASS_DX8_PARAMEQ params = new BASS.BASS_DX8_PARAMEQ();
            params.fCenter = eq[0];
            params.fBandwidth = eq[1];
            params.fGain = eq[2];
            BASS.BASS_FXSetParameters(mFxEq, params);
        }
    }

    public void setFlangerEffect(boolean flanger) {
        // The flanger runs with its default parameters, and none are set here.
        mFxFlanger = resetFX(mFxFlanger, BASS.BASS_FX_DX8_FLANGER, flanger);
    }

    public void setAudioEcho(boolean echo) {
        // The echo runs with its default parameters, and none are set here.
        mFxEcho = resetFX(mFxEcho, BASS.BASS_FX_DX8_ECHO, echo);
    }
}
