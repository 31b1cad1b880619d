/*
 * ImageView drawn as an on/off switch that keeps no state of its own.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import info.quavono.netherlandspolitics.R;

/**
 * Interrupteur marche / arrêt : un toucher appelle le listener, qui décide de l'état.
 */
public class ToggleView extends ImageView {

    public interface OnToggleListener {
        void onToggle();
    }

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    /**
     * Only swaps the picture; nothing here stores the checked value.
     */
    public void setChecked(boolean checked) {
        setImageResource(checked ? R.mipmap.switch_on : R.mipmap.switch_off);
    }

    public void setToggleVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Each call replaces the view's click listener, so only the last listener given is called on a
     * touch.
     */
    public void setOnToggleListener(final OnToggleListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onToggle();
            }
        });
    }
}
