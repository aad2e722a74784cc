/*
 * Test helper that looks at the channels in BASS.channels. It picks the first one whose state is
 * playing and exposes what was set on it: attributes, direction and effects. stopAll empties the
 * map, so no channel is left over for the next test to find.
 */
package com.un4seen.bass;

import java.util.Collection;

/**
 * What the app has set on the BASS stand-in's stream that plays now (a test helper).
 */
public class PlayingStream {

    /**
     * Returns null when no channel plays, so the three readers below must be called only while one
     * plays.
     */
    private static synchronized BASS.Channel now() {
        for (BASS.Channel channel : BASS.channels.values()) {
            if (channel.state == BASS.BASS_ACTIVE_PLAYING) {
                return channel;
            }
        }
        return null;
    }

    public static void stopAll() {
        synchronized (BASS.class) {
            BASS.channels.clear();
        }
    }

    public static boolean isPlaying() {
        return now() != null;
    }

    public static float attribute(int attrib) {
        Float value = now().attributes.get(attrib);
        // An attribute that was never set reads as 0.
        return value == null ? 0 : value;
    }

    public static boolean isReverse() {
        return now().reverse();
    }

    public static Collection<Object> effects() {
        return now().effects.values();
    }
}
