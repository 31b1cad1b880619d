package app.ads;

import com.ravencorp.ravenesslibrary.gestionapp.objet.AppPromo;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

/**
 * Un élément de liste qui porte une publicité du type de vue donné, ou une app en promotion.
 */
public class AdItem extends ObjRecyclerViewAbstract {
    public final int type;
    public final AppPromo app;

    public AdItem(int type, AppPromo app) {
        this.type = type;
        this.app = app;
    }

    @Override
    public boolean isAd() {
        return true;
    }
}
