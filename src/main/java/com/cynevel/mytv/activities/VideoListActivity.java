/*
 * Shows a WebView player above a list of videos. On first creation it gives a VideoListFragment
 * three parallel string arrays from resources: channel names, video types and channel ids. When
 * the fragment reports a chosen video id, the player loads that video's YouTube embed page.
 */
package com.cynevel.mytv.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.cynevel.mytv.fragments.VideoListFragment;

import fenbevia.mtunesplayer.R;

public class VideoListActivity extends AppCompatActivity implements VideoListFragment.OnVideoSelectedListener {

    private WebView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        player = (WebView) findViewById(R.id.player);
        player.getSettings().setJavaScriptEnabled(true);
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself, and adding it again would put a second list in R.id.video_list.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putStringArray("channel_names", getResources().getStringArray(R.array.channel_names));
            args.putStringArray("video_type", getResources().getStringArray(R.array.video_type));
            args.putStringArray("channel_ids", getResources().getStringArray(R.array.channel_ids));
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.video_list, fragment).commit();
        }
    }

    @Override
    public void onVideoSelected(String videoId) {
        player.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
