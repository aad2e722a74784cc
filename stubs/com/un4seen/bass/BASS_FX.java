/*
 * Stand-in for the BASS_FX add-on of the BASS audio library (see BASS.java): reverse and tempo
 * streams over a source stream. Tempo and pitch are kept as attributes, not rendered.
 */
package com.un4seen.bass;

/**
 * Reverse and tempo streams wrap a registered source channel; unlike BASS_FX, dec_block is ignored
 * and the source need not be a decoding channel.
 */
public class BASS_FX {

    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_REVERSE_DIR = 0x11000;
    public static final int BASS_FX_RVS_REVERSE = -1;
    public static final int BASS_FX_RVS_FORWARD = 1;

    /** A reverse stream starts backwards from the end of its source. */
    public static int BASS_FX_ReverseCreate(int chan, float dec_block, int flags) {
        BASS.Channel channel = create(chan, flags);
        if (channel == null) {
            return 0;
        }
        channel.attributes.put(BASS_ATTRIB_REVERSE_DIR, (float) BASS_FX_RVS_REVERSE);
        channel.root().position = channel.root().pcm.length;
        return BASS.add(channel);
    }

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        BASS.Channel channel = create(chan, flags);
        return channel == null ? 0 : BASS.add(channel);
    }

    private static BASS.Channel create(int chan, int flags) {
        BASS.Channel source = BASS.get(chan);
        if (source == null) {
            return null;
        }
        BASS.Channel channel = new BASS.Channel();
        channel.source = source;
        channel.flags = flags;
        return channel;
    }
}
