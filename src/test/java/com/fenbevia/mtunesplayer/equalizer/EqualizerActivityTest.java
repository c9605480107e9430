/*
 * Drives the equalizer screen under Robolectric, with EqualizerEngineShadow giving a fixed level
 * range, centre frequencies and presets. Each test gets a fully set-up activity, acts on views by
 * touch, click or spinner selection, then checks both the views and the values read back through
 * static EqualizerUtils calls. Because that state is read statically, tearDown releases it after
 * every test.
 */
package com.fenbevia.mtunesplayer.equalizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevia.mtunesplayer.audiofx.EqualizerEngineShadow;
import com.fenbevia.mtunesplayer.audiofx.EqualizerUtils;

import fenbevia.mtunesplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerEngineShadow.class)
public class EqualizerActivityTest {
    private ActivityController<EqualizerActivity> controller;
    private EqualizerActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so views are attached before each test
        // acts on them.
        controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        EqualizerUtils.release(activity);
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private View slider(int band) {
        // Band rows are the children of equalizer_layout in band order; getChildAt gives null past
        // the last child, which proves there are exactly five bands.
        return ((ViewGroup) activity.findViewById(R.id.equalizer_layout)).getChildAt(band);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.presets_spinner);
    }

    @Test
    public void showsBandsPresetsKnobsAndSwitch() {
        // The shadow reports 60000 and 14000000 millihertz, shown as 60Hz and 14kHz.
        assertEquals("60Hz", text(slider(0), R.id.frequency));
        assertEquals("14kHz", text(slider(4), R.id.frequency));
        assertNull(slider(5));
        // Row 0 is Custom, so engine presets sit one row lower: Rock, engine preset 1, is row 2.
        assertEquals("Custom", spinner().getItemAtPosition(0));
        assertEquals("Rock", spinner().getItemAtPosition(2));
        assertEquals(activity.findViewById(R.id.bassLayout), activity.bassKnob.getParent());
        assertEquals(activity.findViewById(R.id.volLayout), activity.volumeKnob.getParent());
        assertTrue(activity.findViewById(R.id.switch_button).isShown());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movingSliderSetsBandLevelAndCustom() {
        // Starting from Rock makes the later switch back to Custom (row 0, preset 0) observable.
        spinner().setSelection(2);
        idleMainLooper();
        SeekBar bar = slider(1).findViewById(R.id.seek_bar);
        float x = bar.getWidth() * 0.9f, y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
        idleMainLooper();
        // Progress 0 stands for the shadow's -1500 millibels, so level = progress - 1500; the
        // label divides by 100 with integer division, e.g. 1100 shows as +11dB.
        int level = bar.getProgress() - 1500;
        assertTrue(level > 500);
        assertEquals(level, EqualizerUtils.getBandLevel((short) 1));
        assertEquals("+" + level / 100 + "dB", text(slider(1), R.id.level));
        assertEquals(0, spinner().getSelectedItemPosition());
        assertEquals(0, EqualizerUtils.getPreset());
    }

    @Test
    public void pickingPresetAppliesItToSliders() {
        spinner().setSelection(2);
        idleMainLooper();
        assertEquals(2, EqualizerUtils.getPreset());
        assertEquals(500, EqualizerUtils.getBandLevel((short) 0));
        assertEquals("+5dB", text(slider(0), R.id.level));
    }

    @Test
    public void knobsSetBassAndVolumeStrength() {
        View volume = activity.volumeKnob;
        // This touch uses the volume knob's width, so it hits the bass knob's top centre only
        // while both knobs are equally wide; top centre is expected to give 500, and the volume
        // knob's right edge 830.
        touch(activity.bassKnob, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, 0);
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth(), volume.getHeight() / 2f);
        assertEquals(500, EqualizerUtils.getBassStrength());
        assertEquals(830, EqualizerUtils.getVolumeStrength());
    }

    @Test
    public void switchTurnsEffectsOnAndOff() {
        View button = activity.findViewById(R.id.switch_button);
        // Effects start disabled after setup, so the first click turns them on.
        button.performClick();
        assertTrue(EqualizerUtils.isEnabled());
        button.performClick();
        assertFalse(EqualizerUtils.isEnabled());
    }

    @Test
    public void resumeReopensWithKeptSettings() {
        EqualizerUtils.setPreset((short) 1);
        EqualizerUtils.setBassStrength((short) 300);
        EqualizerUtils.setVolumeStrength((short) 700);
        EqualizerUtils.setEnabled(true);
        // Pausing leaves no bands, so the values asserted after resume must have been restored.
        controller.pause();
        assertEquals(0, EqualizerUtils.getBandCount());
        controller.resume();
        idleMainLooper();
        // setPreset(1) reads back as 2 with Rock's 500 on band 0, the same numbers that choosing
        // spinner row 2 gives.
        assertEquals(2, EqualizerUtils.getPreset());
        assertEquals(500, EqualizerUtils.getBandLevel((short) 0));
        assertEquals(300, EqualizerUtils.getBassStrength());
        assertEquals(700, EqualizerUtils.getVolumeStrength());
        assertTrue(EqualizerUtils.isEnabled());
    }
}
