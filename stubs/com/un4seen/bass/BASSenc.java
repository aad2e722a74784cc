/*
 * Stand-in for the BASSenc add-on of the BASS audio library (see BASS.java): its PCM encoder
 * writes what BASS_ChannelGetData hands out of the channel to a WAV file.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;

/**
 * Records what is read from a channel as a WAV file whose header sizes are rewritten when the
 * encoder stops.
 */
public class BASSenc {

    public static final int BASS_ENCODE_PCM = 64;

    static class Encoder {
        final RandomAccessFile file;
        final AudioFormat format;
        int dataLength;

        Encoder(String path, AudioFormat format) throws IOException {
            this.file = new RandomAccessFile(path, "rw");
            this.format = format;
            file.setLength(0);
            writeHeader();
        }

        void write(byte[] data) {
            try {
                file.write(data);
                dataLength += data.length;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        void close() throws IOException {
            file.seek(0);
            writeHeader();
            file.close();
        }

        private void writeHeader() throws IOException {
            int channels = format.getChannels();
            int bits = format.getSampleSizeInBits();
            int rate = (int) format.getSampleRate();
            file.writeBytes("RIFF");
            file.writeInt(Integer.reverseBytes(36 + dataLength));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) channels));
            file.writeInt(Integer.reverseBytes(rate));
            file.writeInt(Integer.reverseBytes(rate * format.getFrameSize()));
            file.writeShort(Short.reverseBytes((short) format.getFrameSize()));
            file.writeShort(Short.reverseBytes((short) bits));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes(dataLength));
        }
    }

    /** With BASS_ENCODE_PCM the command line is the WAV file's path. Returns 0 on failure. */
    public static int BASS_Encode_Start(int handle, String cmdline, int flags, Object proc, Object user) {
        BASS.Channel channel = BASS.get(handle);
        // Unlike BASSenc, which runs any other command line as an external encoder, this fails
        // without BASS_ENCODE_PCM and ignores other flags such as BASS_ENCODE_NOHEAD.
        if (channel == null || (flags & BASS_ENCODE_PCM) == 0) {
            return 0;
        }
        try {
            channel.encoder = new Encoder(cmdline, channel.root().format);
            return handle;
        } catch (IOException ex) {
            return 0;
        }
    }

    public static boolean BASS_Encode_Stop(int handle) {
        BASS.Channel channel = BASS.get(handle);
        if (channel == null || channel.encoder == null) {
            return false;
        }
        try {
            channel.encoder.close();
        } catch (IOException ex) {
            return false;
        } finally {
            channel.encoder = null;
        }
        return true;
    }
}
