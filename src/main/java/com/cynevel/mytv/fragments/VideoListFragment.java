/*
 * Fetches the newest videos of each configured YouTube channel or playlist, looks up their
 * durations in one more request, and shows the merged entries in a list, telling the host activity
 * which video was chosen. onCreateView reads three parallel string arrays from the fragment
 * arguments, builds the adapter over the videos list and calls loadChannelVideos, which queues one
 * Volley request per channel. Every answer, whether success or error, raises completedRequests;
 * the one that reaches the channel count calls loadVideoDurations. That request pairs each
 * duration with its entry in pageResults by id and appends the finished entries to videos.
 * showList, showRetry and showNoResult switch between the three views, and the Retry button reruns
 * the whole pass.
 */
package com.cynevel.mytv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.cynevel.mytv.adapters.VideoListAdapter;
import com.cynevel.mytv.utils.DurationFormatter;
import com.cynevel.mytv.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import fenbevia.mtunesplayer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnVideoSelectedListener; onAttach checks this and throws if it
 * does not.
 */
public class VideoListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = VideoListFragment.class.getSimpleName();
    private UltimateRecyclerView recyclerView;
    private VideoListAdapter adapter = null;

    private OnVideoSelectedListener listener;
    private TextView noResultText;
    private CircleProgressBar progressBar;
    private LinearLayout retryLayout;
    /**
     * Videos of the current pass that are still waiting for a duration, each a map of videoId,
     * title, channelName and url; replaced at the start of a pass and after durations are merged.
     */
    private ArrayList<HashMap<String, String>> pageResults = new ArrayList<>();
    /**
     * Finished entries, also holding duration; the same list object is handed to the adapter, and
     * item clicks index into it, so it must stay in adapter order.
     */
    private ArrayList<HashMap<String, String>> videos = new ArrayList<>();
    /**
     * These three lists are parallel: index i of each describes the same channel, and all must
     * have the same size.
     */
    private ArrayList<String> channelNames;
    private ArrayList<String> videoTypes;
    private ArrayList<String> channelIds;
    /**
     * Appended as the pageToken parameter of every channel request; an empty value asks for the
     * first page.
     */
    private String nextPageToken = "";
    /**
     * Counts both success and error answers of the current pass, so that the last answer to arrive
     * can be recognised.
     */
    private int completedRequests = 0;
    /**
     * Comma-separated ids with a trailing comma, for example "a,b," after two videos, sent as the
     * id parameter of the duration lookup.
     */
    private String videoIds = "";
    /**
     * While true, an empty answer with an empty adapter shows the no-result text instead of the
     * list.
     */
    private boolean firstPage = true;
    /**
     * Lets only the first video found be sent to the listener automatically; onCreateView does not
     * reset it, so this happens once per fragment instance.
     */
    private boolean autoSelectFirst = true;

    /**
     * Sends every channel request at once; answers are handled in whatever order they arrive, so
     * pageResults and the list follow arrival order, not channel order.
     */
    private void loadChannelVideos() {
        // Each pass counts its own answers and collects its own ids and results, so Retry and a
        // recreated view start afresh.
        completedRequests = 0;
        videoIds = "";
        pageResults = new ArrayList<>();

        for (int i = 0; i < channelIds.size(); i++) {
            String url;
            //playlist videos
            final int type = Integer.parseInt(videoTypes.get(i));
            if (type == 2) {
                url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,id&fields=nextPageToken,pageInfo(totalResults),items(snippet(title,thumbnails,publishedAt,resourceId(videoId)))&key=" + getResources().getString(R.string.youtube_apikey) + "&playlistId=" + channelIds.get(i) + "&pageToken=" + nextPageToken + "&maxResults=1";
            }
            //channel videos
            else {
                url = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&channelId=" + channelIds.get(i) + "&pageToken=" + nextPageToken + "&maxResults=1";
            }
            // The snippet's own publish time is never read; each video shows its channel's name.
            final String channelName = channelNames.get(i);
            // The listeners capture type and channelName per iteration, so each answer is parsed
            // with the settings of the channel that sent it.
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                JSONObject snippet;
                JSONObject idObject;
                JSONObject thumbnails;
                JSONArray items;
                JSONObject resourceId;

                @Override
                public void onResponse(JSONObject response) {
                    // The answer is counted before the detached check, so the tally stays complete
                    // even when some answers arrive while the fragment is not added.
                    completedRequests++;
                    if (getActivity() == null || !isAdded()) {
                        return; // don't bother doing any work
                    }
                    try {
                        items = response.getJSONArray("items");
                        if (items.length() > 0) {
                            showList();
                            for (int x = 0; x < items.length(); x++) {
                                HashMap<String, String> singleVideo = new HashMap<>();
                                JSONObject vid = items.getJSONObject(x);
                                snippet = vid.getJSONObject("snippet");

                                // Playlist items carry the video id in snippet.resourceId, while
                                // search results carry it in a separate id object.
                                if (type == 2) {
                                    resourceId = snippet.getJSONObject("resourceId");
                                    singleVideo.put("videoId", resourceId.getString("videoId"));
                                    videoIds = videoIds + resourceId.getString("videoId") + ",";

                                } else {
                                    idObject = vid.getJSONObject("id");
                                    singleVideo.put("videoId", idObject.getString("videoId"));
                                    videoIds = videoIds + idObject.getString("videoId") + ",";
                                }
                                // The first id of the first answer with items goes to the listener
                                // at once, before its duration is known.
                                if (autoSelectFirst && x == 0) {
                                    autoSelectFirst = false;
                                    listener.onVideoSelected(singleVideo.get("videoId"));
                                }
                                singleVideo.put("title", snippet.getString("title"));
                                singleVideo.put("channelName", channelName);
                                // Only the medium thumbnail is read; if it is missing, a
                                // JSONException ends this answer's loop, and the videos already
                                // added stay in pageResults.
                                thumbnails = snippet.getJSONObject("thumbnails");
                                thumbnails = thumbnails.getJSONObject("medium");
                                singleVideo.put("url", thumbnails.getString("url"));

                                pageResults.add(singleVideo);

                            }

                            // The token is kept only when exactly eight items came back; any other
                            // count clears it, so the next pass asks for the first page again.
                            if (items.length() == 8) {
                                nextPageToken = response.getString("nextPageToken");
                            } else {
                                nextPageToken = "";
                            }

                            firstPage = false;


                        } else {
                            // With no items, the no-result text appears only if no earlier answer
                            // had items and nothing is shown yet.
                            if (firstPage && adapter.getItemCount() <= 0) {
                                showNoResult();
                            }
                        }

                    } catch (JSONException e) {
                        Log.d("Tubecraft:" + TAG, "JSON Parsing error: " + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                    // This runs after every answer, empty, unparsable or failed (below) too, so the
                    // one that brings the count up to the number of channels sends the duration
                    // lookup once, when some channel has added ids to videoIds.
                    if (completedRequests == channelIds.size() && !pageResults.isEmpty()) {
                        loadVideoDurations();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are counted too; otherwise one failed channel would keep the count
                    // below the channel count and no duration lookup would be sent.
                    completedRequests++;
                    if (getActivity() == null || !isAdded()) {
                        return; // don't bother doing any work
                    }
                    Log.d("Tubecraft:" + TAG, "on Error Response get video data: " + error.getMessage());
                    try {
                        String message = "";
                        if (error instanceof NoConnectionError) {
                            message = getResources().getString(R.string.no_internet_connection);
                        } else {
                            message = getResources().getString(R.string.response_error);

                        }
                        // With nothing shown yet, the retry layout replaces the list; otherwise
                        // the adapter's footer is removed and the list keeps its entries.
                        if (videos.size() == 0) {
                            showRetry();
                        } else {
                            adapter.setFooterView(null);
                            adapter.notifyDataSetChanged();
                        }
                        if (completedRequests == channelIds.size() && !pageResults.isEmpty()) {
                            loadVideoDurations();
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        Log.d("Tubecraft:" + TAG, "failed catch volley " + exception.toString());
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // The timeout comes from DurationFormatter.REQUEST_TIMEOUT, and a retry count of zero
            // means a timed-out request fails at once.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(DurationFormatter.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(objectRequest);
        }
    }

    // launches a new request with all videoIds of page results to get the duration of each video
    private void loadVideoDurations() {

        // One request covers every id collected in this pass; the trailing comma of videoIds is
        // sent as it stands.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&fields=pageInfo(totalResults),items(id,contentDetails(duration))&key="
                + getResources().getString(R.string.youtube_apikey) +
                "&id=" + videoIds;


        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            JSONObject contentDetails;
            JSONArray items;

            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || !isAdded()) {
                    return; // don't bother doing any work
                }
                try {
                    showList();
                    items = response.getJSONArray("items");

                    // Both checks are needed: an empty items array or an already cleared
                    // pageResults leaves nothing to pair.
                    if (items.length() > 0 && !pageResults.isEmpty()) {
                        for (int x = 0; x < items.length(); x++) {
                            // A new map is built for each video, so the entries in pageResults are
                            // only read here.
                            HashMap<String, String> singleVideo = new HashMap<>();
                            JSONObject vid = items.getJSONObject(x);
                            // Unavailable videos are left out of the response, so each item is
                            // paired with its page result by id, not by position.
                            int p = 0;
                            while (!pageResults.get(p).get("videoId").equals(vid.getString("id"))) {
                                p++;
                            }
                            contentDetails = vid.getJSONObject("contentDetails");
                            // DurationFormatter.format turns the duration string from
                            // contentDetails into the text shown in the list.
                            singleVideo.put("duration", DurationFormatter.format(contentDetails.getString("duration")));

                            //get other video details from previous request
                            singleVideo.put("url", pageResults.get(p).get("url"));
                            singleVideo.put("title", pageResults.get(p).get("title"));
                            singleVideo.put("videoId", pageResults.get(p).get("videoId"));
                            singleVideo.put("channelName", pageResults.get(p).get("channelName"));
                            videos.add(singleVideo);
                            // The adapter is told the new count after each append, while the
                            // videos list it shares grows in place.
                            adapter.setItemCount(videos.size());
                        }
                        // Clearing this leaves the next pass only its own results to pair.
                        pageResults.clear(); //clear previous search results
                        pageResults = new ArrayList<>();

                    } else {
                        //no results for the given search
                        if (firstPage && adapter.getItemCount() <= 0) {
                            showNoResult();
                        }
                    }

                } catch (JSONException e) {
                    Log.d("Tubecraft:" + TAG, "JSON Parsing error: " + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed lookup, the entries already in pageResults stay there until the next
                // pass replaces the list.
                if (getActivity() == null || !isAdded()) {
                    return; // don't bother doing any work
                }
                Log.d("Tubecraft:" + TAG, "on Error Response get duration: " + error.getMessage());
                try {
                    String message = "";
                    // The chosen message is only assigned here; the visible outcome depends on
                    // whether any videos are shown.
                    if (error instanceof NoConnectionError) {
                        message = getResources().getString(R.string.no_internet_connection);
                    } else {
                        message = getResources().getString(R.string.response_error);
                    }
                    //if results till then are 0, then show retry button layout
                    if (videos.size() == 0) {
                        showRetry();
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception exception) {
                    Log.d("Tubecraft:" + TAG, "failed catch volley " + exception.toString());
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DurationFormatter.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(objectRequest);
    }

    /**
     * The three show methods each make exactly one of the retry layout, the list and the no-result
     * text visible.
     */
    private void showRetry() {
        retryLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
    }

    private void showList() {
        retryLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
    }

    private void showNoResult() {
        retryLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so a wrong host fails
            // as soon as it attaches.
            listener = (OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnVideoSelectedListener");
        }
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The retry button is the only view that registers this fragment as its click listener.
        switch (view.getId()) {
            case R.id.raisedRetry:
                // The spinner and the list come back before the pass restarts; loadChannelVideos
                // resets the count, the ids and the page results itself.
                progressBar.setVisibility(View.VISIBLE);
                showList();
                loadChannelVideos();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        Bundle bundle = this.getArguments();
        setHasOptionsMenu(true);
        // The arguments must hold all three arrays; copying each into an ArrayList makes them
        // resizable, so remove(0) below works.
        channelNames = new ArrayList<>(Arrays.asList(bundle.getStringArray("channel_names")));
        videoTypes = new ArrayList<>(Arrays.asList(bundle.getStringArray("video_type")));
        channelIds = new ArrayList<>(Arrays.asList(bundle.getStringArray("channel_ids")));

        //drop the first entry of each list
        channelNames.remove(0);
        videoTypes.remove(0);
        channelIds.remove(0);

        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.ultimate_recycler_view);
        noResultText = (TextView) rootView.findViewById(R.id.lblNoResult);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.lytRetry);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.prgLoading);
        Button raisedRetryButton = (Button) rootView.findViewById(R.id.raisedRetry);
        raisedRetryButton.setOnClickListener(this);
        // Set the color scheme of the CircularProgressBar
        progressBar.setColorSchemeResources(R.color.accent_color);
        progressBar.setVisibility(View.VISIBLE);

        // Each new view gets a fresh videos list and adapter, and firstPage is reset so an empty
        // first answer can show the no-result text again.
        firstPage = true;
        videos = new ArrayList<>();
        adapter = new VideoListAdapter(getActivity(), videos);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        ItemTouchListenerAdapter.RecyclerViewOnItemClickListener itemClickListener = new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View child, int position) {
                // Positions beyond the videos list, such as a footer row, are ignored.
                if (position < videos.size()) {
                    listener.onVideoSelected(videos.get(position).get("videoId"));
                }
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View child, int position) {
            }
        };
        // The touch listener is attached to the inner RecyclerView that UltimateRecyclerView
        // exposes as mRecyclerView.
        ItemTouchListenerAdapter touchListener = new ItemTouchListenerAdapter(recyclerView.mRecyclerView, itemClickListener);
        recyclerView.mRecyclerView.addOnItemTouchListener(touchListener);

        // The first pass starts here, so the arguments and every view above must be set up before
        // this call.
        loadChannelVideos(); //load first set of channel videos

        return rootView;
    }

    /**
     * Receives the id of a video, either picked by the user or chosen automatically as the first
     * result.
     */
    public interface OnVideoSelectedListener {
        void onVideoSelected(String videoId);
    }
}
