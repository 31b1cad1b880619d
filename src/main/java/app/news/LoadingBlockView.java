/*
 * Binds the loading screen inside the included layout given to the constructor. The superclass
 * keeps that layout as rootView, and this subclass resolves the middle block, the loading value
 * text and the button row from it by id.
 */
package app.news;

import android.graphics.Typeface;
import android.view.View;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import appmanager.LoadingBlock;
import info.quavono.netherlandspolitics.R;

public class LoadingBlockView extends LoadingBlock {
    public LoadingBlockView(View includeBlockPage, Typeface mTfAwesome, Typeface mTfLight, ParamGestionApp gestionApp, boolean isPortrait, LoadingBlock.UpdateListener updateTryCallback) {
        super(includeBlockPage, mTfAwesome, mTfLight, gestionApp, isPortrait, updateTryCallback);
    }

    @Override
    public View getMiddleBlock() {
        return rootView.findViewById(R.id.ll_block_middle);
    }

    /**
     * Fills the superclass fields loadingValue and buttonLayout; both stay unset until this runs.
     */
    @Override
    public void bindViews() {
        // Défini la vue pour le loading
        loadingValue = rootView.findViewById(R.id.tv_loading_value);
        // bouton
        buttonLayout = rootView.findViewById(R.id.ll_button);
    }
}
