/*
 * A fixed audio session id that EqualizerHelper passes to EqualizerUtils.open.
 */
package com.fenbevia.mtunesplayer;

/**
 * The app's playback. It has no player of its own, so its audio session is the output mix (0).
 */
public class PlayerState {

    public static int getAudioSessionId() {
        return 0;
    }
}
