package com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet;

/**
 * Une campagne de promotion envoyée par le serveur de gestion.
 */
public class Campagne {
    public String ID = "";
    public String TITRE = "";
    public String LIEN = "";
}
