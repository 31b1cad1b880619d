package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * Un élément de liste : un contenu, ou une publicité.
 */
public abstract class ObjRecyclerViewAbstract {
    public boolean isAd() {
        return false;
    }
}
