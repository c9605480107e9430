/*
 * Shows each Song as a two-line platform list row, with the title on top and the artist below. The
 * list can be swapped with setSongs, which does not notify, so the rows only change once
 * notifyDataChanged or another notify call follows.
 */
package com.fenbevia.mtunesplayer.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevia.mtunesplayer.models.Song;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must not be null, since getItemCount calls size() on it.
     */
    private ArrayList<Song> songs;

    public SongAdapter(AppCompatActivity activity, ArrayList<Song> songs, boolean unused1, boolean unused2) {
        this.songs = songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(songs.get(position).title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(songs.get(position).artist);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
