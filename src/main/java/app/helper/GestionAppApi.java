package app.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.HashMap;

import core.HttpSettings;

/**
 * Client du serveur de gestion de l'app. L'url donnée cède à la propriété gestion.api.url.
 */
public class GestionAppApi {
    private final Context context;
    private final ParamGestionApp param;
    private final String url;
    private final HttpSettings http;

    public GestionAppApi(Context context, ParamGestionApp param, String url) {
        this.context = context;
        this.param = param;
        this.url = System.getProperty("gestion.api.url", url);
        http = new HttpSettings(context);
    }

    /**
     * Les paramètres connus quand ce client a été créé.
     */
    public ParamGestionApp getParam() {
        return param;
    }

    /**
     * Demande au serveur les paramètres de gestion de cette app.
     */
    public ParamGestionApp fetchParam() throws Exception {
        String rawResponse = http.request(url + "param/" + context.getPackageName(), new HashMap<String, String>());
        ParamGestionApp result = new Gson().fromJson(rawResponse, ParamGestionApp.class);
        if (result == null) {
            throw new Exception("Empty answer");
        }
        return result;
    }
}
