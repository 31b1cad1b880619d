/*
 * Loads the app's four typefaces once from the assets and hands them out. It can also apply a
 * typeface to a whole view tree.
 */
package app.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Les polices de l'app, lues dans assets/fonts.
 */
public class AssetHelper {
    private final Typeface typeface;
    private final Typeface boldTypeface;
    private final Typeface lightTypeface;
    private final Typeface awesomeTypeface;

    /**
     * All four fonts are read here, so the getters only return these same Typeface objects.
     */
    public AssetHelper(AssetManager assets) {
        typeface = Typeface.createFromAsset(assets, "fonts/regular.ttf");
        boldTypeface = Typeface.createFromAsset(assets, "fonts/bold.ttf");
        lightTypeface = Typeface.createFromAsset(assets, "fonts/light.ttf");
        awesomeTypeface = Typeface.createFromAsset(assets, "fonts/awesome.ttf");
    }

    /**
     * Applique la police à chaque TextView sous la vue.
     */
    public static void applyTypeface(View view, Typeface typeface) {
        // Walks the tree depth-first: a TextView gets the typeface, a ViewGroup passes it to every
        // child, and any other view is left as it is.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getLightTypeface() {
        return lightTypeface;
    }

    public Typeface getAwesomeTypeface() {
        return awesomeTypeface;
    }
}
