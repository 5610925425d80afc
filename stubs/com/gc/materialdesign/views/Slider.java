package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the material design library's slider, which is not served: a horizontal seek bar
 * with the members the player calls. It reports a value only when the user drags it.
 */
public class Slider extends RelativeLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final SeekBar bar;
    private OnValueChangedListener listener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    public void setValue(int value) {
        bar.setProgress(value);
    }

    /** Colours the bar and its thumb, as the library's slider does, and leaves the view behind them as it is. */
    @Override
    public void setBackgroundColor(int color) {
        bar.setProgressTintList(ColorStateList.valueOf(color));
        bar.setThumbTintList(ColorStateList.valueOf(color));
    }

    /** Shows or hides the thumb (View.VISIBLE or another visibility). */
    public void c(int visibility) {
        bar.getThumb().mutate().setAlpha(visibility == View.VISIBLE ? 255 : 0);
    }
}
