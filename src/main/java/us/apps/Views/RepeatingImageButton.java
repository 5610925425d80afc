/*
 * A long press starts a runnable that reports the hold time and a rising count to the listener,
 * once at once and then every INTERVAL ms while the button stays pressed. Release or cancel
 * removes the runnable and sends one last call. startTime is shared by the long press, the
 * runnable and the touch handler. It is nonzero only from the long press until release, so a short
 * tap sends no release call.
 */
package us.apps.Views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that, while held, reports the hold time to its listener again and again; a short
 * tap stays a plain click.
 */
public class RepeatingImageButton extends ImageButton {

    public interface RepeatListener {
        /**
         * repeatCount is 0 first, then grows; the call on release has a negative count.
         */
        void onRepeat(long heldMs, int repeatCount);
    }

    /**
     * Delay in milliseconds between two repeat calls.
     */
    private static final long INTERVAL = 260;

    /**
     * Zero means no hold is in progress; onTouchEvent checks this before sending the release call.
     */
    private long startTime;
    private int repeatCount;
    private RepeatListener listener;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            doRepeat(false);
            // Reposts only while pressed; the removeCallbacks on release also stops the chain.
            if (isPressed()) {
                postDelayed(this, INTERVAL);
            }
        }
    };

    public RepeatingImageButton(final Context context) {
        this(context, null);
    }

    public RepeatingImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(final RepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performLongClick() {
        // elapsedRealtime is monotonic, so a change to the wall clock during a hold cannot distort
        // heldMs.
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        // Returning true marks the long press as handled, so the View skips its click on release.
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeater);
            if (startTime != 0) {
                doRepeat(true);
                startTime = 0;
            }
        }
        // The event still goes to ImageButton so its pressed state and click handling keep
        // working.
        return super.onTouchEvent(event);
    }

    private void doRepeat(final boolean last) {
        if (listener != null) {
            // Example: a hold released 700 ms after the long press gives (about 0, 0), (260, 1),
            // (520, 2), then (700, -1).
            listener.onRepeat(SystemClock.elapsedRealtime() - startTime, last ? -1 : repeatCount++);
        }
    }
}
