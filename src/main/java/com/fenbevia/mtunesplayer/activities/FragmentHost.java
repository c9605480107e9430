/*
 * Main screen. It needs audio read permission before the song list goes into R.id.container; it
 * either has it already or shows the list once the user grants it. Its menu starts the equalizer
 * or the video list. Objects registered through registerRefreshable are refreshed on every resume.
 */
package com.fenbevia.mtunesplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cynevel.mytv.activities.VideoListActivity;
import com.fenbevia.mtunesplayer.equalizer.EqualizerActivity;
import com.fenbevia.mtunesplayer.fragments.ScrollButtonHost;
import com.fenbevia.mtunesplayer.listeners.Refreshable;

import java.util.ArrayList;

import fenbevia.mtunesplayer.R;

public class FragmentHost extends AppCompatActivity {
    /**
     * Android 13 (API 33) split media access, so READ_MEDIA_AUDIO is asked for from there on and
     * READ_EXTERNAL_STORAGE below it.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Allows duplicates, so a Refreshable registered twice is refreshed twice on each resume.
     */
    private final ArrayList<Refreshable> refreshables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Without the permission the container stays empty until the result callback below.
        if (ActivityCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED)
            showSongs();
        else
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is read; a denial or an empty
        // result, as when the dialog is cancelled, leaves the screen empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showSongs();
    }

    private void showSongs() {
        // replace rather than add, so that calling this again, as after a recreation with the
        // permission already held, swaps in a fresh list instead of stacking two.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ScrollButtonHost()).commit();
    }

    public void registerRefreshable(Refreshable refreshable) {
        refreshables.add(refreshable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so anything registered by
        // then is refreshed straight away.
        for (Refreshable refreshable : refreshables)
            refreshable.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_host, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Anything other than the two screen entries goes to super, and its result is returned
        // unchanged.
        if (id != R.id.menu_equalizer && id != R.id.menu_videos)
            return super.onOptionsItemSelected(item);
        // One Intent serves both entries: the item id picks EqualizerActivity or
        // VideoListActivity.
        startActivity(new Intent(this, id == R.id.menu_equalizer ? EqualizerActivity.class : VideoListActivity.class));
        return true;
    }
}
