package info.quavono.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView des articles, qui garde le choix du plein écran natif automatique des vidéos.
 */
public class DMWebVideoView extends WebView {
    private boolean allowAutomaticNativeFullscreen = false;

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowAutomaticNativeFullscreen(boolean allow) {
        allowAutomaticNativeFullscreen = allow;
    }
}
