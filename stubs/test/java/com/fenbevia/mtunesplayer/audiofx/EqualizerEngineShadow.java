// Stand-in for the device's equalizer engine: a Robolectric shadow giving a level range, centre frequencies and presets.
package com.fenbevia.mtunesplayer.audiofx;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class EqualizerEngineShadow extends ShadowEqualizer {
    private static final String[] NAMES = {"Normal", "Rock", "Jazz"};
    private static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
    @RealObject
    private Equalizer equalizer;

    // The real one asks the engine for preset names.
    @Implementation
    protected void __constructor__(int priority, int audioSession) {
    }

    @Implementation
    protected short[] getBandLevelRange() {
        // Fixed at -1500 to 1500 millibels, where the real engine reports the range of the
        // device's own equalizer.
        return new short[] {-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return new int[] {60000, 230000, 910000, 3600000, 14000000}[band];
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) NAMES.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return NAMES[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        for (short band = 0; band < LEVELS[preset].length; band++)
            equalizer.setBandLevel(band, LEVELS[preset][band]);
    }
}
