/*
 * Robolectric tests of the song screen. setUp grants the Android 13 audio permission and registers
 * a content provider class under the MediaStore authority "media". It then inserts four tracks;
 * the non-music one, "R", must never show. start adds extra tracks, launches FragmentHost and
 * waits until rows are drawn. The tests cover the counts, the fast scroller, the menu's screen and
 * sort entries, sort order kept across launches, the scroll-to-top button and a refresh on resume.
 */
package com.fenbevia.mtunesplayer;

import static com.fenbevia.mtunesplayer.fragments.ScrollButtonHost.scrollToTopButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbevia.mtunesplayer.activities.FragmentHost;
import com.fenbevia.mtunesplayer.adapters.SongAdapter;
import com.fenbevia.mtunesplayer.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import fenbevia.mtunesplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    private ActivityController<FragmentHost> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Granting this up front lets FragmentHost show the list straight away on API 33 and up,
        // with no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Fields are title, artist, album, year, duration and is_music, so the sorts below order
        // the three music tracks A, B and C differently for each key.
        add("A", "Z", "B", 2010, 200, 1);
        add("B", "A", "C", 1990, 300, 1);
        add("C", "M", "A", 2000, 100, 1);
        add("R", "R", "R", 0, 0, 0);
    }

    private static void add(Object... song) {
        ContentValues v = new ContentValues();
        String[] keys = {"title", "artist", "album", "year", "duration", "is_music"};
        for (int i = 0; i < keys.length; i++)
            v.put(keys[i], song[i].toString());
        // title_key, the default sort column, is filled from the title, so the default order is A,
        // B, C, then S10 and up.
        v.put("title_key", song[0].toString());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private FragmentHost start(int extra) {
        for (int i = 10; i < 10 + extra; i++)
            add("S" + i, "S", "S", 0, 0, 1);
        controller = Robolectric.buildActivity(FragmentHost.class).setup();
        // The assignment inside the condition keeps the list found in the field, and waiting for
        // children means the first load has been bound.
        waitFor(() -> (list = controller.get().findViewById(R.id.recyclerview)) != null && list.getChildCount() > 0);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of running 20 ms of main-looper time and parking 5 ms, so the song load
        // has time to finish on its background thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            LockSupport.parkNanos(5000000);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String rows() {
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++)
            s += ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText();
        return s;
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
    }

    private static String select(FragmentHost host, int id) {
        ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Returns the started Intent as text, so the tests match the class name it names; "null"
        // if nothing started.
        return String.valueOf(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void launchShowsSongsAndMenuOpensOtherScreens() {
        FragmentHost host = start(30);
        View scroller = host.findViewById(R.id.fastscroller);
        // 30 extra tracks plus A, B and C give 33; R is left out because its is_music is 0.
        assertEquals(33, list.getAdapter().getItemCount());
        // The default title order puts A first, and its artist is "Z".
        assertEquals("Z", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText());
        // A touch at the scroller's full height gives fraction 1, so the list jumps to position 33
        // - 1 = 32, the last row.
        touch(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight());
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 32);
        assertTrue(select(host, R.id.menu_equalizer).contains("equalizer.EqualizerActivity"));
        assertTrue(select(host, R.id.menu_videos).contains("activities.VideoListActivity"));
    }

    @Test
    public void menuSortsAndKeepsOrder() {
        FragmentHost host = start(0);
        int[] ids = {R.id.menu_sort_by_za, R.id.menu_sort_by_az, R.id.menu_sort_by_year,
                R.id.menu_sort_by_duration, R.id.menu_sort_by_artist, R.id.menu_sort_by_album};
        // Expected titles per sort. Z-A reverses the titles. Year is newest first: 2010, 2000,
        // 1990 gives ACB. Duration is longest first: 300, 200, 100 gives BAC. Artist A, M, Z gives
        // BCA. Album A, B, C gives CAB.
        String[] orders = {"CBA", "ABC", "ACB", "BAC", "BCA", "CAB"};
        for (int i = 0; i < ids.length; i++) {
            select(host, ids[i]);
            String order = orders[i];
            waitFor(() -> rows().equals(order));
        }
        // A fresh launch must keep the last chosen sort, album, so the saved order persists across
        // activities.
        start(0);
        assertEquals("CAB", rows());
    }

    @Test
    public void sortPickedWhileScrollingKeepsRowsInStep() throws Exception {
        FragmentHost host = start(30);
        select(host, R.id.menu_sort_by_za);
        CountDownLatch loaded = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only
        // after any task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        // No main-looper idle happens between the latch and this scroll. The rows bound by the
        // scroll must still be in ascending title order, the order already on screen, rather than
        // mixing in rows from the Z-A result.
        list.scrollBy(0, list.getHeight() / 2);
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
        String[] ascending = shown.clone();
        Arrays.sort(ascending);
        assertArrayEquals(ascending, shown);
    }

    @Test
    public void scrollButtonGoesToTop() {
        start(30);
        // The button starts hidden.
        assertTrue(!scrollToTopButton.isShown());
        // A drag up from y 300 to 100 scrolls the list down and must show the button; once the
        // finger is lifted it must hide again.
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_MOVE, 100);
        assertTrue(scrollToTopButton.isShown());
        touch(list, MotionEvent.ACTION_UP, 100);
        waitFor(() -> !scrollToTopButton.isShown());
        // Pressing the button must bring position 0 fully into view.
        scrollToTopButton.performClick();
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
    }

    @Test
    public void resumeRefreshesList() {
        start(0);
        ((SongAdapter) list.getAdapter()).setSongs(new ArrayList<>(Arrays.asList(new Song("D", "N"))));
        controller.pause().resume();
        waitFor(() -> rows().equals("D"));
    }
}
