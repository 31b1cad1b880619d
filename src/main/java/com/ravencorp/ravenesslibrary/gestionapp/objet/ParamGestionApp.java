package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * Les paramètres de gestion de l'app, tels que le serveur de gestion les envoie.
 */
public class ParamGestionApp {
    public boolean REMOVE_ADS = false;
}
