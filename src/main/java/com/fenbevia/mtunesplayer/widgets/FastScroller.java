/*
 * A FrameLayout holding a single 48 dp handle. A scroll listener moves the handle in proportion to
 * the list's scroll offset, and a touch anywhere in the view jumps the list to the row at the same
 * fraction of its height. setRecyclerView must be called before any touch, because onTouchEvent
 * uses recyclerView directly.
 */
package com.fenbevia.mtunesplayer.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fenbevia.mtunesplayer.R;

/** A handle beside a list: it follows the list's scroll, and dragging it scrolls the list. */
public class FastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        handle.setBackgroundResource(R.color.accent_color);
        // 48 dp turned into pixels, full width.
        addView(handle, LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Total content height minus the visible part; when everything fits it is 0, and
                // the handle stays where it was.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                if (range > 0)
                    handle.setY((getHeight() - handle.getHeight()) * rv.computeVerticalScrollOffset() / range);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to 0..1, so touches dragged above or below the view go to the first or last row.
        float fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
        // With 33 items, a touch at the very bottom gives round(1 * 32) = 32, the last position.
        recyclerView.scrollToPosition(Math.round(fraction * (recyclerView.getLayoutManager().getItemCount() - 1)));
        return true;
    }
}
