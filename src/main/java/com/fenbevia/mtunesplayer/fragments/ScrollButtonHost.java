/*
 * Inflates the song screen and wires its floating button to scroll the RecyclerView inside it back
 * to position 0. On first creation it adds a SongListFragment as a child into R.id.song_list.
 */
package com.fenbevia.mtunesplayer.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenbevia.mtunesplayer.R;

/** The song list with a button over it that takes the list back to its first row. */
public class ScrollButtonHost extends Fragment {
    /**
     * Static, so it holds the button of the most recently created view; the tests read it through
     * this field.
     */
    public static FloatingActionButton scrollToTopButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_scroll_button_host, container, false);
        scrollToTopButton = (FloatingActionButton) rootView.findViewById(R.id.scroll_to_top);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecyclerView) rootView.findViewById(R.id.recyclerview)).scrollToPosition(0);
            }
        });
        // On recreation the child fragment manager restores the child itself, so adding it again
        // would show two lists.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.song_list, new SongListFragment()).commit();
        return rootView;
    }
}
