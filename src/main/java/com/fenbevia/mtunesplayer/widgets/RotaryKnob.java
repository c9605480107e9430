/*
 * A square dial: the stator is drawn fixed and the rotor is drawn over it, rotated by the current
 * percent. Each touch turns the finger's angle round the centre into a percent, redraws and
 * reports it to the listener. Down, up and cancel also switch the rotor image and report the
 * tracking state. The listener must be set before the first touch, since it is called without a
 * check.
 */
package com.fenbevia.mtunesplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * The rotor image turns over the stator from -135 degrees (0 %) to +135 (100 %) as it is dragged
 * round the centre; the "on" rotor shows while dragging.
 */
public class RotaryKnob extends View {

    public interface RotaryKnobListener {
        void onProgressChanged(int percent);

        void onTrackingChanged(boolean isTracking);
    }

    private final Drawable stator, rotorOn, rotorOff;
    /**
     * Preferred size in pixels; onMeasure uses it only as the wanted size.
     */
    private final int width, height;
    /**
     * 0..100 when set by touch; setRotorPercentage takes any int as given.
     */
    private int percent;
    private boolean tracking;
    private RotaryKnobListener listener;

    public RotaryKnob(Context context, int statorRes, int rotorOnRes, int rotorOffRes, int width, int height) {
        super(context);
        stator = ContextCompat.getDrawable(context, statorRes);
        rotorOn = ContextCompat.getDrawable(context, rotorOnRes);
        rotorOff = ContextCompat.getDrawable(context, rotorOffRes);
        this.width = width;
        this.height = height;
    }

    public void setListener(RotaryKnobListener listener) {
        this.listener = listener;
    }

    public void setRotorPercentage(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are resolved against the parent's limits, and the smaller one is used for
        // both sides, so the dial is always square.
        int size = Math.min(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width stands for both sides, since onMeasure made the view square.
        int size = getWidth();
        Drawable rotor = tracking ? rotorOn : rotorOff;
        stator.setBounds(0, 0, size, size);
        rotor.setBounds(0, 0, size, size);
        stator.draw(canvas);
        // 2.7 degrees per percent, so 50 % leaves the rotor unrotated.
        canvas.rotate(percent * 2.7f - 135, size / 2f, size / 2f);
        rotor.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Move events leave tracking as it was; only down sets it true, and up or cancel set
            // it false.
            tracking = action == MotionEvent.ACTION_DOWN;
            listener.onTrackingChanged(tracking);
        }
        // Angle from the centre, 0 straight up, clockwise positive.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // A touch straight right of the centre is at 90 degrees, so (90 + 135) / 2.7 = 83.3, which
        // rounds to 83. The bottom zone beyond ±135 clamps to 0 or 100, depending on which side of
        // straight down the finger is.
        int progress = (int) Math.round((Math.max(-135, Math.min(135, angle)) + 135) / 2.7);
        setRotorPercentage(progress);
        // Every event reports, including the down and the up, so the listener may get the same
        // value more than once.
        listener.onProgressChanged(progress);
        return true;
    }
}
