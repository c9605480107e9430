/*
 * Lists songs from SongLoader in a RecyclerView with a fast scroller and dividers. onCreateView
 * starts AdapterLoadTask, which builds the SongAdapter on a background thread and attaches it on
 * the main thread. Each sort choice from the options menu records an order with the shared
 * SortHelper and calls loadSongs, which swaps the adapter's list in place. The fragment registers
 * with its FragmentHost so the host can ask it to refresh, and scrolling shows or hides the
 * scroll-to-top button held by ScrollButtonHost.
 */
package com.fenbevia.mtunesplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevia.mtunesplayer.activities.FragmentHost;
import com.fenbevia.mtunesplayer.adapters.SongAdapter;
import com.fenbevia.mtunesplayer.listeners.Refreshable;
import com.fenbevia.mtunesplayer.loaders.SongLoader;
import com.fenbevia.mtunesplayer.models.Song;
import com.fenbevia.mtunesplayer.utils.SortHelper;
import com.fenbevia.mtunesplayer.widgets.DividerItemDecoration;
import com.fenbevia.mtunesplayer.widgets.FastScroller;

import java.util.ArrayList;

import fenbevia.mtunesplayer.R;

public class SongListFragment extends Fragment implements Refreshable {
    private RecyclerView recyclerView;
    /**
     * Built by AdapterLoadTask off the main thread, so it stays null until that task has run.
     */
    private SongAdapter songAdapter;
    private SortHelper sorter;

    /*
    Loads the all media files
     */
    private void loadSongs() {
        /* Async Task to load the Songs and notify the Adapter */
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The songs are read off the main thread; the adapter's list is swapped and the
                // adapter told in onPostExecute, on the main thread.
                return SongLoader.load(getActivity());
            }

            @Override
            protected void onPostExecute(Object o) {
                // Loads the Array List
                songAdapter.setSongs((ArrayList<Song>) o);
                // notifies the Adapter post execution which refreshes the entire RecycleView
                songAdapter.notifyDataChanged();
            }
        }.execute();
    }

    @Override
    public void refresh() {
        // The adapter is created asynchronously, so a refresh that arrives before it exists does
        // nothing.
        if (songAdapter != null)
            songAdapter.notifyDataChanged();
    }

    @Override
    public void onShown() {
        // Nothing here now, methods can be added when needed
    }

    @Override
    public void onHidden() {
        // Nothing here now, methods can be added when needed
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This turns on the fragment's sort entries in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the SortHelper instance
        sorter = SortHelper.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the options menu
        inflater.inflate(R.menu.song_sort_by, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        // RecycleView is initialized here
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // LayoutManager is specified here
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // делает скроллбар
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        // shows or hides the scroll button while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops, the button is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ScrollButtonHost.scrollToTopButton.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // && binds tighter than ||, so scrolling down always shows the button. Scrolling
                // up only calls show when the button is already shown, so an upward scroll alone
                // never brings it back.
                if (dy > 0 || dy < 0 && ScrollButtonHost.scrollToTopButton.isShown())
                    ScrollButtonHost.scrollToTopButton.show();

            }
        });
        // Tries to load the Songs on the Background thread
        new AdapterLoadTask().execute("");
        // Adds self as a Refreshable list
        ((FragmentHost) getActivity()).registerRefreshable(this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // Each sort item records an order string with the SortHelper, then reloads the
                // list through loadSongs.
                sorter.sortBy("title_key");
                loadSongs();
                return true;
            case R.id.menu_sort_by_za:
                sorter.sortBy("title_key DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_year:
                sorter.sortBy("year DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_duration:
                sorter.sortBy("duration DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_artist:
                sorter.sortBy("artist");
                loadSongs();
                return true;
            case R.id.menu_sort_by_album:
                sorter.sortBy("album");
                loadSongs();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class AdapterLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... code) {
            // The fragment may be detached by the time this background work runs; in that case no
            // adapter is built.
            if (getActivity() != null)
                songAdapter = new SongAdapter((AppCompatActivity) getActivity(), SongLoader.load(getActivity()), false, false);

            // onPostExecute does not read this result string.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread, where the RecyclerView may be changed.
            recyclerView.setAdapter(songAdapter);
            if (getActivity() != null)
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
    }
}
