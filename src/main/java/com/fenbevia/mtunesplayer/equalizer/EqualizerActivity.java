/*
 * Builds an equalizer screen whose controls read their starting values from EqualizerUtils and
 * write each user change back to it: a menu switch for on/off, two rotary knobs for bass and
 * volume strength, one slider per band and a preset spinner. onCreate prepares the helper and the
 * shared knob layout params, then setupWidgets builds the controls in an order that matters,
 * because refreshSliders reads the slider rows that setupSliders added. The switch is set up from
 * both onCreate and onCreateOptionsMenu, and switchReady makes sure it is wired only once. onPause
 * releases the effects, and onResume broadcasts a request to open an audio effect session when no
 * bands are reported.
 */
package com.fenbevia.mtunesplayer.equalizer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevia.mtunesplayer.PlayerState;
import com.fenbevia.mtunesplayer.audiofx.AudioEffectsReceiver;
import com.fenbevia.mtunesplayer.audiofx.EqualizerUtils;
import com.fenbevia.mtunesplayer.widgets.EqualizerHelper;
import com.fenbevia.mtunesplayer.widgets.RotaryKnob;

import fenbevia.mtunesplayer.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Equalizer Activity
 */
public class EqualizerActivity extends AppCompatActivity {

    public RotaryKnob bassKnob, volumeKnob;
    Toolbar toolbar;
    /**
     * Shared by both knobs and set up in onCreate before setupWidgets runs, because the knob setup
     * methods apply it.
     */
    LinearLayout.LayoutParams knobParams;
    LinearLayout bassLayout, volumeLayout;
    EqualizerHelper equalizerHelper = EqualizerHelper.getInstance();
    /**
     * False until the switch has its state and listener; onCreate resets it before setupWidgets.
     */
    private boolean switchReady;
    private SwitchCompat equalizerSwitch;
    private Spinner presetsSpinner;

    private void setupSwitch() {
        // The switch lives in the menu's action view, which may not exist yet when onCreate calls
        // this. The later call from onCreateOptionsMenu then does the work, and the flag stops a
        // second listener from being attached.
        if (switchReady || equalizerSwitch == null)
            return;

        // The state is set before the listener is attached, so this initial value is not written
        // back through setEnabled.
        equalizerSwitch.setChecked(EqualizerUtils.isEnabled());
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EqualizerUtils.setEnabled(isChecked);
            }
        });
        switchReady = true;
    }

    private void setupWidgets() {
        setupSwitch();
        setupBassKnob();
        setupVolumeKnob();
        // setupSliders must come before refreshSliders, which looks up each band's row by its
        // child index.
        setupSliders();
        refreshSliders();
        setupPresets();

    }

    private void setupPresets() {
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, EqualizerUtils.getPresetNames(this));
        presetsSpinner = (Spinner) findViewById(R.id.presets_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetsSpinner.setAdapter(adapter);
        // The stored preset value is used directly as the spinner position.
        presetsSpinner.setSelection(EqualizerUtils.getPreset());
        presetsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is the custom setting, not a preset
                if (position >= 1) {
                    try {
                        // Position 1 maps to preset 0, position 2 to preset 1, and so on. Any
                        // exception is swallowed, and the sliders are still refreshed.
                        EqualizerUtils.setPreset((short) (position - 1));
                    } catch (Exception e) {
                    }
                }
                // This also runs for position 0, which a hand-moved band slider selects, so the
                // sliders just reread their current levels.
                refreshSliders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupBassKnob() {
        bassLayout = (LinearLayout) findViewById(R.id.bassLayout);
        // Both drawables are sized at 200 through equalizerHelper.toPixels, which relies on the
        // init call made in onCreate.
        bassKnob = new RotaryKnob(this, R.drawable.stator, R.drawable.rotoron, R.drawable.rotoron, equalizerHelper.toPixels(200), equalizerHelper.toPixels(200));
        bassKnob.setLayoutParams(knobParams);
        bassLayout.addView(bassKnob);

        // Strength out of 1000 becomes a percentage: 500 gives 50 and 1000 gives 100. Integer
        // division drops the remainder, so 999 gives 99. A failure while setting the rotor leaves
        // the knob where it started.
        int percent = (EqualizerUtils.getBassStrength() * 100) / 1000;
        try {
            bassKnob.setRotorPercentage(percent);
        } catch (Exception e) {
        }

        bassKnob.setListener(new RotaryKnob.RotaryKnobListener() {
            @Override
            public void onProgressChanged(int intProgress) {
                // This is the inverse of the scaling above: progress 50 writes a strength of 500.
                EqualizerUtils.setBassStrength((short) (intProgress * 10));
            }

            @Override
            public void onTrackingChanged(boolean isTracking) {

            }
        });
    }

    private void setupVolumeKnob() {
        volumeLayout = (LinearLayout) findViewById(R.id.volLayout);
        volumeKnob = new RotaryKnob(this, R.drawable.stator, R.drawable.rotoron, R.drawable.rotoron, equalizerHelper.toPixels(200), equalizerHelper.toPixels(200));
        volumeKnob.setLayoutParams(knobParams);
        volumeLayout.addView(volumeKnob);

        // Volume strength uses the same scaling as bass: 250 out of 1000 gives 25.
        int percent = (EqualizerUtils.getVolumeStrength() * 100) / 1000;
        try {
            volumeKnob.setRotorPercentage(percent);
        } catch (Exception e) {
        }
        volumeKnob.setListener(new RotaryKnob.RotaryKnobListener() {
            @Override
            public void onProgressChanged(int intProgress) {
                EqualizerUtils.setVolumeStrength((short) (intProgress * 10));
            }

            @Override
            public void onTrackingChanged(boolean isTracking) {

            }
        });
    }

    private void setupSliders() {
        ViewGroup equalizerLayout = (ViewGroup) findViewById(R.id.equalizer_layout);

        // This array is replaced by the {min, max} pair of band levels.
        short[] bandLevelRange = new short[0];
        try {
            bandLevelRange = EqualizerUtils.getBandLevelRange();
        } catch (Exception e) {
        }
        // A height of 0 with weight 1 splits the container's height evenly across the band rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        short bands = EqualizerUtils.getBandCount();
        for (short band = 0; band < bands; ++band) {
            View v = getLayoutInflater().inflate(R.layout.equalizer_slider, equalizerLayout, false);

            DiscreteSeekBar seekbar = (DiscreteSeekBar) v.findViewById(R.id.seek_bar);
            assert bandLevelRange != null;
            // The bar counts from zero, so its span is max minus min: a range of -1500 to 1500
            // gives a maximum of 3000.
            seekbar.setMax(bandLevelRange[1] - bandLevelRange[0]);
            // The band index is stored on the tag so the listener can tell which band moved.
            seekbar.setTag(band);
            final TextView levelTV = (TextView) v.findViewById(R.id.level);
            // The range is copied into a final local so the anonymous listener can capture it.
            final short[] finalBandLevelRange = bandLevelRange;
            seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // Only user drags write levels. The setProgress calls in refreshSliders also
                    // land here and must not feed back.
                    if (fromUser) {
                        short band = (short) seekBar.getTag();
                        // Progress is shifted back by the minimum. With a minimum of -1500,
                        // progress 1800 gives level 300, shown as +3dB, since the level is divided
                        // by 100 for decibels.
                        short level = (short) (seekBar.getProgress() + finalBandLevelRange[0]);
                        EqualizerUtils.setBandLevel(band, level);
                        levelTV.setText((level > 0 ? "+" : "") + (level / 100) + "dB");
                        // Moving a band by hand leaves the current preset, so the spinner jumps to
                        // the custom entry.
                        presetsSpinner.setSelection(0);
                    }
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            assert equalizerLayout != null;
            // Each row is inserted at its band index, so child i is band i; refreshSliders depends
            // on this.
            equalizerLayout.addView(v, band, params);
        }
    }

    private void refreshSliders() {
        ViewGroup equalizerLayout = (ViewGroup) findViewById(R.id.equalizer_layout);

        short[] bandLevelRange = new short[0];
        try {
            bandLevelRange = EqualizerUtils.getBandLevelRange();
        } catch (Exception e) {
        }
        short bands = EqualizerUtils.getBandCount();
        for (short band = 0; band < bands; ++band) {
            assert equalizerLayout != null;
            View layoutV = equalizerLayout.getChildAt(band);
            final TextView frequencyTV = (TextView) layoutV.findViewById(R.id.frequency);
            final TextView levelTV = (TextView) layoutV.findViewById(R.id.level);
            DiscreteSeekBar seekbar = (DiscreteSeekBar) layoutV.findViewById(R.id.seek_bar);
            // Dividing by 1000 gives Hz, so the value comes in thousandths of a hertz. 60000 shows
            // 60Hz, and 14000000 reaches the threshold and shows 14kHz.
            int freq = EqualizerUtils.getCenterFreq(band);
            if (freq < 1000000)
                frequencyTV.setText((freq / 1000) + "Hz");
            else
                frequencyTV.setText((freq / 1000000) + "kHz");

            short level = EqualizerUtils.getBandLevel(band);
            // A level becomes bar progress by subtracting the minimum: level 300 with a minimum of
            // -1500 gives 1800.
            seekbar.setProgress(level - (bandLevelRange != null ? bandLevelRange[0] : 0));
            // The plus sign is added only for positive levels: 0 shows 0dB and -1500 shows -15dB.
            levelTV.setText((level > 0 ? "+" : "") + (level / 100) + "dB");
        }
    }

    // OnCreate method called on activity being created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is initialised before setupWidgets, because the knobs use its toPixels
        // conversion.
        super.onCreate(savedInstanceState);
        try {
            //Initialise the helper with current context
            equalizerHelper.init(this);
        } catch (Exception e) {
        }

        // Main setter to change the layout to activity_equalizer
        setContentView(R.layout.activity_equalizer);
        //Inflate and setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Equalizer");

        //Initialise the layout params for everyone
        knobParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        knobParams.gravity = Gravity.CENTER;
        switchReady = false;
        //Initialise the widgets
        setupWidgets();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer, menu);

        // The switch sits inside the menu item's action view, so it exists only after this
        // inflation.
        equalizerSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.action_switch)).findViewById(R.id.switch_button);
        setupSwitch();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Effects are released whenever the screen leaves the foreground.
        EqualizerUtils.release(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A band count of zero is treated as no open effect session. A broadcast then asks
            // AudioEffectsReceiver to open one for the player's current audio session id.
            if (EqualizerUtils.getBandCount() == 0) {
                Intent intent = new Intent(this, AudioEffectsReceiver.class);
                intent.setAction("com.fenbevia.mtunesplayer.OPEN_AUDIO_EFFECT_SESSION");
                intent.putExtra("com.fenbevia.mtunesplayer.EXTRA_AUDIO_SESSION_ID", PlayerState.getAudioSessionId());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }
}
