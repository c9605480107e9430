/*
 * Robolectric tests of the video screen against a YouTubeStandIn server that each test builds.
 * open starts VideoListActivity and returns the RecyclerView inside its UltimateRecyclerView.
 * waitFor runs the main looper until rows or views appear. row flattens a shown row into
 * "title|channel|duration|thumbnail URL" for comparing. The tests cover listing, playing, partial
 * failures, retry, an empty result and duration formatting.
 */
package com.cynevel.mytv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynevel.mytv.activities.VideoListActivity;
import com.cynevel.mytv.utils.DurationFormatter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.function.BooleanSupplier;

import fenbevia.mtunesplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Each test makes its own server; stopApi stops it after the test, so none outlives the test
     * that made it.
     */
    YouTubeStandIn api;
    Activity activity;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    RecyclerView open() {
        activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // mRecyclerView is the plain RecyclerView inside the library view, which is what holds the
        // row views.
        return ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of running posted main-thread work and sleeping 10 ms, so network
        // replies on other threads have time to arrive; the assert fails the test if the condition
        // never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Rows may arrive in either order, so the tests compare sets instead of lists.
     */
    static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    static String row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        String s = "";
        for (int id : new int[]{R.id.lblTitle, R.id.lblChannel, R.id.lblDuration}) {
            s += ((TextView) row.findViewById(id)).getText() + "|";
        }
        // The thumbnail URL is read from NetworkImageView's private mUrl field, because the view
        // has no getter for it.
        return s + ReflectionHelpers.getField(row.findViewById(R.id.imgThumbnail), "mUrl");
    }

    @Test
    public void listsEachChannelAndPlaylistVideo() throws Exception {
        api = new YouTubeStandIn(false);
        RecyclerView list = open();
        // Two rows are expected, one from the channel and one from the playlist, with durations
        // 245 s and 3723 s formatted as "04:05" and "1:02:03".
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(set("New song|Music Channel|04:05|https://i.ytimg.com/vi/m2/mqdefault.jpg",
                "Live one|Live Sessions|1:02:03|https://i.ytimg.com/vi/l1/mqdefault.jpg"), set(row(list, 0), row(list, 1)));
    }

    @Test
    public void firstArrivalPlaysThenTappedRowPlays() throws Exception {
        api = new YouTubeStandIn(false);
        RecyclerView list = open();
        WebView player = activity.findViewById(R.id.player);
        waitFor(() -> list.getChildCount() == 2);
        // The first video to arrive has already been loaded into the player before any tap.
        String first = shadowOf(player).getLastLoadedUrl();
        View row = list.getChildAt(1);
        // Tap at x 9 and 9 px below the second row's top, sent as a down then an up on the same
        // event.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, row.getTop() + 9, 0);
        list.dispatchTouchEvent(tap);
        tap.setAction(MotionEvent.ACTION_UP);
        list.dispatchTouchEvent(tap);
        // The two URLs must differ, since equal ones would make a one-item set; so tapping the
        // other row plays the other video.
        assertEquals(set("https://www.youtube.com/embed/m2", "https://www.youtube.com/embed/l1"),
                set(first, shadowOf(player).getLastLoadedUrl()));
    }

    @Test
    public void goneListOrVideoLeavesTheOthersListed() throws Exception {
        api = new YouTubeStandIn(false);
        // With the playlist id in api.gone, only the channel's video is listed.
        api.gone.add("PLlivesessions000000001");
        RecyclerView list = open();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("New song|Music Channel|04:05|https://i.ytimg.com/vi/m2/mqdefault.jpg", row(list, 0));
        api.gone.clear();
        // Second run: the channel video's id is gone and the playlists answer slowly, so the
        // single row comes late and is the playlist's video.
        api.gone.add("m2");
        api.slowPlaylists = true;
        RecyclerView second = open();
        waitFor(() -> second.getChildCount() == 1);
        assertEquals("Live one|Live Sessions|1:02:03|https://i.ytimg.com/vi/l1/mqdefault.jpg", row(second, 0));
    }

    @Test
    public void retryFillsListOnceServerIsBack() throws Exception {
        // A server started and stopped at once, so the first load gets no answer and the retry
        // layout appears.
        new YouTubeStandIn(false).stop();
        RecyclerView list = open();
        View retry = activity.findViewById(R.id.lytRetry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        api = new YouTubeStandIn(false);
        // Retry is pressed only after a new server is up; the list must fill and the retry layout
        // must go away.
        activity.findViewById(R.id.raisedRetry).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void noVideosShowsNoResult() throws Exception {
        // The argument true makes the server return no videos, which must show the no-result
        // label.
        api = new YouTubeStandIn(true);
        open();
        waitFor(() -> activity.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void durationFormatterRules() {
        assertEquals("04:05", DurationFormatter.format("PT4M5S"));
        assertEquals("1:02:03", DurationFormatter.format("PT1H2M3S"));
        assertEquals("00:45", DurationFormatter.format("PT45S"));
        // "P0D" matches one part, "0D", worth 0 seconds, and so formats as "00:00".
        assertEquals("00:00", DurationFormatter.format("P0D"));
    }
}
