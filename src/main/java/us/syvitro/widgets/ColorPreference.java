/*
 * Shows a colour swatch in a settings row. setColor stores the colour and asks for a rebind, and
 * onBindViewHolder then paints the widget layout's swatch view with that colour.
 */
package us.syvitro.widgets;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.ankit.musicplayer.xenon.R;

/**
 * Preference row that shows a colour swatch beside its title.
 */
public final class ColorPreference extends Preference {

    /**
     * Stays 0 until setColor is called, which paints the swatch fully transparent.
     */
    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_color_widget);
    }

    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.findViewById(R.id.color_swatch).setBackgroundColor(color);
    }
}
