/*
 * onTouch hands every event to a GestureDetector. Its listener maps confirmed single taps, double
 * taps and flings onto the empty hooks at the bottom, which subclasses override as needed. A fling
 * is first given to its dominant axis, then dropped unless both its distance and its speed reach
 * the thresholds.
 */
package us.syvitro.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into taps, double taps and swipes in four directions.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Raw pixels, not density-independent units, so the same swipe is shorter on a denser screen.
     */
    private static final int MIN_DISTANCE = 100;
    /**
     * Pixels per second, the unit GestureDetector uses for fling velocity.
     */
    private static final int MIN_VELOCITY = 100;

    private final GestureDetector detector;

    public SwipeTouchListener(final Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                // Claiming the down event makes onTouch return true, so the view keeps getting the
                // rest of the gesture; without it no tap or fling would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // Fires only once the detector rules out a second tap, so a double tap does not
                // also call onTap.
                onTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                // Qualified so it calls the outer hook rather than recursing into this listener's
                // own method.
                SwipeTouchListener.this.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                // Without a start event there is no distance to measure, so the fling is ignored.
                if (e1 == null) {
                    return false;
                }
                final float dx = e2.getX() - e1.getX();
                final float dy = e2.getY() - e1.getY();
                // Ties go to the vertical branch. Example: dx = -150 and dy = 40 is horizontal;
                // 150 reaches MIN_DISTANCE, so if the speed also does, it is a left swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY) {
                        return false;
                    }
                    // Screen y grows downward, so a positive dy is a downward swipe.
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onTap() {
    }

    public void onDoubleTap() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
