/*
 * Builds a clickable on/off switch from an image and a text label, inflated from a layout into
 * this LinearLayout. The constructor reads the label text and text size from XML attributes, then
 * gives both child views one click handler. Each click flips the on flag, tells the optional
 * ToggleListener and swaps the image between the on and off resources. setEnabled sets the flag
 * directly and does not call the listener.
 */
package info.quavono.composant;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import info.quavono.netherlandspolitics.R;

import app.common.AssetHelper;

public class ComposantOnOffComplet extends LinearLayout {

    Context context;
    TextView label;
    public ImageView switchImage;
    /**
     * Stays null until setOnEvent is called; only one listener is held, so a later call replaces
     * the earlier one.
     */
    protected ComposantOnOffComplet.ToggleListener listener = null;
    /**
     * Starts false, and init does not draw the image from it, so the layout's own image shows
     * until the first click or setEnabled.
     */
    boolean on = false;

    public ComposantOnOffComplet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        String libelle = "";

        float textSize = 10;

        // If no size is given, 10 is used. recycle() sits in finally so the array is returned even
        // when a read throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ComposantOnOffComplet, 0, 0);
        try {
            // getDimension turns units such as dp or sp into pixels, which is why setTextSize
            // applies the value in pixels.
            textSize = attributes.getDimension(R.styleable.ComposantOnOffComplet_taille, 10);
            libelle = attributes.getString(R.styleable.ComposantOnOffComplet_libelle);
        } finally {
            attributes.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.composant_on_off_complet, this);

        switchImage = findViewById(R.id.iv_on_off);
        label = findViewById(R.id.tv_libelle);
        label.setText(libelle);
        setTextSize(textSize);

        // Image and label share one listener. The state flips first, so the listener, once set,
        // receives the new value before the image is redrawn.
        OnClickListener toggleSwitch = new OnClickListener() {
            @Override
            public void onClick(View v) {
                on = !on;
                if (listener != null)
                    listener.onToggle(on);
                updateSwitchImage();
            }
        };

        switchImage.setOnClickListener(toggleSwitch);
        label.setOnClickListener(toggleSwitch);
    }

    private void updateSwitchImage() {
        if (on)
            switchImage.setImageResource(R.mipmap.switch_on);
        else
            switchImage.setImageResource(R.mipmap.switch_off);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is used as the switch state, not passed on to the view; the image is redrawn
        // but the listener is not called.
        this.on = enabled;
        updateSwitchImage();
    }

    public void setFont(AssetHelper assetHelper) {
        label.setTypeface(assetHelper.getTypeface());
    }

    public void setTextSize(float textSize) {
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setOnEvent(ComposantOnOffComplet.ToggleListener listener) {
        this.listener = listener;
    }

    public interface ToggleListener {
        void onToggle(boolean onOff);
    }
}
