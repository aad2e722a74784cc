/*
 * Stand-in for the BASS audio library (a native audio engine and sound device, not served by any
 * registry here), with only the members that this app calls. It decodes PCM WAV files with the
 * JDK's javax.sound.sampled and hands their samples out through BASS_ChannelGetData, backwards
 * while the reverse direction is set on the chain; an encoder started with BASSenc receives what
 * passes. Tempo, pitch and DX8 effects are kept on the channel, not rendered; play, pause and
 * position are state only, as there is no sound device.
 */
package com.un4seen.bass;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class BASS {

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_FLANGER = 4;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter, fBandwidth, fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fInGain, fReverbMix, fReverbTime, fHighFreqRTRatio;
    }

    /** A stream: the decoded file at the root of a chain, or a reverse or tempo stream on top. */
    static class Channel {
        Channel source;
        byte[] pcm;
        AudioFormat format;
        long position;
        int flags;
        int state = BASS_ACTIVE_STOPPED;
        final Map<Integer, Float> attributes = new HashMap<Integer, Float>();
        final Map<Integer, Object> effects = new HashMap<Integer, Object>();
        SYNCPROC endSync;
        Object endSyncUser;
        BASSenc.Encoder encoder;

        Channel root() {
            return source == null ? this : source.root();
        }

        boolean reverse() {
            Float dir = attributes.get(BASS_FX.BASS_ATTRIB_REVERSE_DIR);
            return dir != null ? dir < 0 : source != null && source.reverse();
        }
    }

    static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
    private static int nextHandle = 1;

    static synchronized int add(Channel channel) {
        channels.put(nextHandle, channel);
        return nextHandle++;
    }

    static synchronized Channel get(int handle) {
        return channels.get(handle);
    }

    /**
     * Always succeeds in this stub, whereas BASS returns false when the device cannot be
     * initialized.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    /**
     * Always returns 0, the value BASS gives for a plugin that failed to load, so no plugin is
     * ever loaded here.
     */
    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    /** Opens a PCM WAV file; returns 0 when it cannot be read. */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(file))) {
            Channel channel = new Channel();
            channel.format = in.getFormat();
            channel.pcm = in.readAllBytes();
            channel.flags = flags;
            return add(channel);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Also frees every source under the handle, whatever its flags. In BASS_FX, a source is freed
     * with the stream on top of it only when that stream was created with BASS_FX_FREESOURCE.
     */
    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        while (channel != null && channel.source != null) {
            channels.values().remove(channel.source);
            channel = channel.source;
        }
        return true;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        channel.attributes.put(attrib, value);
        return true;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = get(handle);
        if (channel == null || (channel.flags & BASS_STREAM_DECODE) != 0) {
            return false;
        }
        channel.state = BASS_ACTIVE_PLAYING;
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = get(handle);
        if (channel == null || channel.state != BASS_ACTIVE_PLAYING) {
            return false;
        }
        channel.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    /** A decoding channel is active while it has data left in its direction. */
    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = get(handle);
        if (channel == null) {
            return BASS_ACTIVE_STOPPED;
        }
        if ((channel.flags & BASS_STREAM_DECODE) != 0) {
            Channel root = channel.root();
            boolean left = channel.reverse() ? root.position > 0 : root.position < root.pcm.length;
            return left ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
        }
        return channel.state;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = get(handle);
        return channel == null ? -1 : channel.root().pcm.length;
    }

    /**
     * The mode argument is ignored and every position is taken as bytes of the root's data, while
     * BASS reads the position according to the mode.
     */
    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        Channel root = channel.root();
        int frame = root.format.getFrameSize();
        root.position = Math.max(0, Math.min(root.pcm.length, pos / frame * frame));
        return true;
    }

    /**
     * An unknown handle throws here, whereas BASS returns a negative number.
     */
    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        AudioFormat format = get(handle).root().format;
        return (double) pos / format.getFrameSize() / format.getFrameRate();
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        AudioFormat format = get(handle).root().format;
        return (long) (pos * format.getFrameRate()) * format.getFrameSize();
    }

    /**
     * Only end syncs are kept, one per channel, and param is ignored; BASS accepts many sync types
     * and returns a distinct handle for each sync.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = get(handle);
        if (channel == null || type != BASS_SYNC_END) {
            return 0;
        }
        channel.endSync = proc;
        channel.endSyncUser = user;
        return 1;
    }

    /**
     * Copies up to length bytes of the decoded audio into buffer, frame by frame in the chain's
     * direction, and passes them to the channel's encoder. Returns the count, or -1 at the end.
     */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Channel channel = get(handle);
        if (channel == null) {
            return -1;
        }
        Channel root = channel.root();
        int frame = root.format.getFrameSize();
        boolean reverse = channel.reverse();
        long left = reverse ? root.position : root.pcm.length - root.position;
        int count = (int) Math.min(left, Math.min(length, buffer.remaining()) / frame * frame);
        if (count <= 0) {
            if (channel.endSync != null) {
                channel.endSync.SYNCPROC(1, handle, 0, channel.endSyncUser);
            }
            return -1;
        }
        byte[] out = new byte[count];
        for (int i = 0; i < count; i += frame) {
            int from = (int) (reverse ? root.position - i - frame : root.position + i);
            System.arraycopy(root.pcm, from, out, i, frame);
        }
        root.position += reverse ? -count : count;
        buffer.put(out);
        if (channel.encoder != null) {
            channel.encoder.write(out);
        }
        return count;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return 0;
        }
        int fx = nextHandle++;
        channel.effects.put(fx, type);
        return fx;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Channel channel = channels.get(handle);
        return channel != null && channel.effects.remove(fx) != null;
    }

    public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
        for (Channel channel : channels.values()) {
            if (channel.effects.containsKey(fx)) {
                channel.effects.put(fx, params);
                return true;
            }
        }
        return false;
    }
}
