/*
 * Holds one Equalizer, BassBoost and Virtualizer, all on the same audio session, in static fields.
 * open replaces whatever is open and restores the saved settings; release saves the live settings
 * and frees the effects. A null equalizer marks the closed state. Except for release, getBandCount
 * and open, the accessors need the effects to be open.
 */
package com.fenbevia.mtunesplayer.audiofx;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;
import java.util.List;

import fenbevia.mtunesplayer.R;

/**
 * Equalizer, bass boost and a virtualizer for the volume knob. release keeps their settings in
 * SharedPreferences; open applies them again.
 */
public class EqualizerUtils {

    /**
     * Null when closed; release and getBandCount decide what is open by this field alone.
     */
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static Virtualizer virtualizer;
    // -1 when the band levels were set by hand.
    private static int preset = -1;

    /**
     * A private preferences file named "equalizer", shared by open and release.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
    }

    public static void open(Context context, int sessionId) {
        // Release comes first, so the settings of the effects being replaced are saved before they
        // are read back below; without it the new effects would get older saved values.
        release(context);
        SharedPreferences prefs = prefs(context);
        // The first argument is the effect priority, 0 for all three effects.
        equalizer = new Equalizer(0, sessionId);
        bassBoost = new BassBoost(0, sessionId);
        virtualizer = new Virtualizer(0, sessionId);
        // The kept levels are also those of the kept preset.
        for (short band = 0; band < getBandCount(); band++)
            equalizer.setBandLevel(band, (short) prefs.getInt("band" + band, 0));
        // Restored without usePreset, because the band levels set above already hold it; on a
        // first run it defaults to -1, custom.
        preset = prefs.getInt("preset", -1);
        bassBoost.setStrength((short) prefs.getInt("bass", 0));
        virtualizer.setStrength((short) prefs.getInt("volume", 0));
        // Enabled last and off by default, so a first open changes nothing audible until the
        // effects are switched on.
        setEnabled(prefs.getBoolean("enabled", false));
    }

    public static void release(Context context) {
        // With nothing open there is nothing to save, so a second release in a row does nothing.
        if (equalizer == null)
            return;
        // Values are read from the live effects, so changes made since open are what gets kept.
        SharedPreferences.Editor editor = prefs(context).edit()
                .putBoolean("enabled", isEnabled())
                .putInt("preset", preset)
                .putInt("bass", getBassStrength())
                .putInt("volume", getVolumeStrength());
        for (short band = 0; band < getBandCount(); band++)
            editor.putInt("band" + band, getBandLevel(band));
        // apply updates the in-memory preferences at once, so an open that follows straight after
        // reads these values even before they reach disk.
        editor.apply();
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        // Only the equalizer is cleared, and that alone is what marks the effects as closed.
        equalizer = null;
    }

    public static boolean isEnabled() {
        return equalizer.getEnabled();
    }

    public static void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        virtualizer.setEnabled(enabled);
    }

    /**
     * Entry 0 is the custom label, so spinner position i stands for preset i - 1; for example,
     * position 3 is preset 2, matching getPreset.
     */
    public static List<String> getPresetNames(Context context) {
        List<String> names = new ArrayList<>();
        names.add(context.getString(R.string.custom));
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
            names.add(equalizer.getPresetName(i));
        return names;
    }

    /** The spinner position: the preset plus one, or 0 for custom levels. */
    public static int getPreset() {
        return preset + 1;
    }

    public static void setPreset(short preset) {
        // usePreset changes the band levels, so later getBandLevel calls return the preset's
        // levels.
        equalizer.usePreset(preset);
        EqualizerUtils.preset = preset;
    }

    public static short getBandCount() {
        // Gives 0 when closed, so band loops run zero times, and EqualizerHelper uses it to tell
        // whether effects are open.
        return equalizer == null ? 0 : equalizer.getNumberOfBands();
    }

    public static short[] getBandLevelRange() {
        return equalizer.getBandLevelRange();
    }

    public static int getCenterFreq(short band) {
        return equalizer.getCenterFreq(band);
    }

    public static short getBandLevel(short band) {
        return equalizer.getBandLevel(band);
    }

    public static void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
        // A level set by hand marks the levels as custom, so getPreset gives 0 from then on.
        preset = -1;
    }

    public static short getBassStrength() {
        return bassBoost.getRoundedStrength();
    }

    public static void setBassStrength(short strength) {
        bassBoost.setStrength(strength);
    }

    public static short getVolumeStrength() {
        return virtualizer.getRoundedStrength();
    }

    public static void setVolumeStrength(short strength) {
        virtualizer.setStrength(strength);
    }
}
