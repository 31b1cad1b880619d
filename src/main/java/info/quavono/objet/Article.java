package info.quavono.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

/**
 * Un article tel que le serveur l'envoie. Les champs TRAD_DONE, TRAD_EN_COURS et
 * FAILED_TO_DOWNLOAD_IMAGE sont ceux de l'app.
 */
public class Article extends ObjRecyclerViewAbstract {
    public String ID = "";
    public String TITRE = "";
    public String DESCRIPTION = "";
    public String LIEN = "";
    public String IMAGE = "";
    public String SOURCE = "";
    public String LANGUE_BASE = "";
    public boolean SAVED = false;
    public DateCountdown DATE_COUNTDOWN = new DateCountdown();
    public boolean TRAD_DONE = false;
    public boolean TRAD_EN_COURS = false;
    public boolean FAILED_TO_DOWNLOAD_IMAGE = false;
}
