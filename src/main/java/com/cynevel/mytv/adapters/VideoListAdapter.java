/*
 * Binds video rows in an UltimateRecyclerView, where each video is a map read by the keys "url",
 * "title", "channelName" and "duration". The row count is not taken from the list; setItemCount
 * sets it, so the owner decides how many of the held maps are shown. Thumbnails load through the
 * ImageLoader shared by VolleySingleton.
 */
package com.cynevel.mytv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynevel.mytv.utils.VolleySingleton;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import fenbevia.mtunesplayer.R;

public class VideoListAdapter extends UltimateViewAdapter<VideoListAdapter.ViewHolder> {

    private final ArrayList<HashMap<String, String>> videos;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * Starts at 0, so no rows show until setItemCount is called; it must not exceed videos.size(),
     * since each bound position indexes straight into videos.
     */
    private int itemCount = 0;

    public VideoListAdapter(Context context, ArrayList<HashMap<String, String>> videos) {
        this.videos = videos;
        inflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        // Rebinds every visible row, because the new count says nothing about which rows changed.
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        // The footer becomes the library's load-more view, shown after the last video row.
        setCustomLoadMoreView(footer);
    }

    @Override
    public int getAdapterItemCount() {
        return itemCount;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The map is looked up at bind time, so changes made to the shared videos list show up at
        // the next rebind.
        HashMap<String, String> video = videos.get(position);
        // The NetworkImageView fetches the URL through the shared image loader, so a thumbnail
        // already in its cache is not downloaded again.
        holder.thumbnail.setImageUrl(video.get("url"), imageLoader);
        holder.title.setText(video.get("title"));
        holder.channel.setText(video.get("channelName"));
        holder.duration.setText(video.get("duration"));
    }

    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Finds the four row_video views once when the holder is made, so binding only sets their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView thumbnail;
        final TextView title;
        final TextView channel;
        final TextView duration;

        ViewHolder(View view) {
            super(view);
            thumbnail = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
            title = (TextView) view.findViewById(R.id.lblTitle);
            channel = (TextView) view.findViewById(R.id.lblChannel);
            duration = (TextView) view.findViewById(R.id.lblDuration);
        }
    }
}
