/*
 * Reads the session id extra, 0 when it is absent, and hands it to EqualizerUtils.open, which
 * first saves and releases any effects already open.
 */
package com.fenbevia.mtunesplayer.audiofx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On OPEN_AUDIO_EFFECT_SESSION, opens the audio effects with their kept settings on the session.
 */
public class AudioEffectsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EqualizerUtils.open(context, intent.getIntExtra("com.fenbevia.mtunesplayer.EXTRA_AUDIO_SESSION_ID", 0));
    }
}
