/*
 * Drives a full-screen loading panel. The constructor lets the subclass bind its views, applies
 * the typefaces and wires the retry button to the listener. showLoading, showError and hide then
 * switch the text and the visibility of the panel and the button.
 */
package appmanager;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import app.common.AssetHelper;
import info.quavono.netherlandspolitics.R;

/**
 * Bloc plein écran affiché pendant le chargement des paramètres de gestion, avec un bouton pour
 * réessayer après un échec. Les sous-classes trouvent ses vues dans rootView.
 */
public abstract class LoadingBlock {
    protected View rootView;
    protected TextView loadingValue;
    protected View buttonLayout;

    public interface UpdateListener {
        void onRetry();
    }

    /**
     * bindViews runs first because the typeface and click listener below need buttonLayout to be
     * set. It runs before the subclass's own field initializers.
     */
    public LoadingBlock(View rootView, Typeface awesomeTypeface, Typeface lightTypeface, ParamGestionApp param, boolean isPortrait, final UpdateListener listener) {
        this.rootView = rootView;
        bindViews();
        AssetHelper.applyTypeface(rootView, lightTypeface);
        AssetHelper.applyTypeface(buttonLayout, awesomeTypeface);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
    }

    public abstract View getMiddleBlock();

    public abstract void bindViews();

    /**
     * Also re-shows the middle block, and hides the retry button, so the button appears only after
     * showError.
     */
    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        getMiddleBlock().setVisibility(View.VISIBLE);
        loadingValue.setText(R.string.loading);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Changes only the text and the retry button, leaving the root as showLoading set it.
     */
    public void showError() {
        loadingValue.setText(R.string.loading_failed);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
