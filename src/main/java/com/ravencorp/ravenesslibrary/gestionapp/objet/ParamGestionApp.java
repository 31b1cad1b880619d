package com.ravencorp.ravenesslibrary.gestionapp.objet;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;

/**
 * Les paramètres de gestion de l'app, tels que le serveur de gestion les envoie.
 */
public class ParamGestionApp {
    public boolean REMOVE_ADS = false;
    /** Une publicité après chaque groupe de ce nombre d'éléments ; 0 pour aucune. */
    public int ADS_INTERVAL = 0;
    /** Dernière version publiée, comparée au versionCode installé. */
    public int VERSION_CODE = 0;
    public boolean UPDATE_FORCED = false;
    public String UPDATE_TITLE = "";
    public String UPDATE_TEXT = "";
    public String UPDATE_OK = "";
    public String UPDATE_CLOSE = "";
    public String UPDATE_URL = "";
    /** Nombre de lancements avant de demander une note ; 0 pour jamais. */
    public int RATING_LAUNCHES = 0;
    public AppPromo[] APPS = new AppPromo[0];
    public Campagne[] CAMPAGNES = new Campagne[0];
}
