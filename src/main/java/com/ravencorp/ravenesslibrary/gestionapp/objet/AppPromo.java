package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * Une app mise en avant dans les cellules de promotion.
 */
public class AppPromo {
    public String NOM = "";
    public String DESCRIPTION = "";
    public String ICONE = "";
    public String IMAGE = "";
    public String BOUTON = "";
    public String LIEN = "";
}
