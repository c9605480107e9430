/*
 * One eagerly built instance. init keeps the application context and opens the audio effects only
 * if EqualizerUtils has none open. toPixels turns dp into pixels with that context, so init must
 * run first.
 */
package com.fenbevia.mtunesplayer.widgets;

import android.content.Context;

import com.fenbevia.mtunesplayer.PlayerState;
import com.fenbevia.mtunesplayer.audiofx.EqualizerUtils;

/**
 * Keeps the app context and opens the audio effects when none are open.
 */
public class EqualizerHelper {

    private static final EqualizerHelper instance = new EqualizerHelper();
    private Context context;

    public static EqualizerHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (EqualizerUtils.getBandCount() == 0)
            EqualizerUtils.open(this.context, PlayerState.getAudioSessionId());
    }

    public int toPixels(int dp) {
        // For example, 48 dp at density 2.0 gives 96 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
