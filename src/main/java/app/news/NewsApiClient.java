/*
 * HTTP client for the news backend. Most public methods build an endpoint URL from the base URL
 * plus the device id, app code and default locale, send it through HttpSettings with the default
 * template and language parameters, pass the reply to checkResponseError, then map it with Gson to
 * a result object. An empty or flagged reply surfaces as a thrown exception, so callers must
 * handle exceptions on every call. The base URL can be overridden through the news.api.url system
 * property.
 */
package app.news;

import android.content.Context;

import com.google.gson.Gson;

import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Article;
import info.quavono.objet.Articles;
import info.quavono.objet.Divers;
import info.quavono.objet.Groups;
import info.quavono.objet.Param;

import core.ApiException;
import core.HttpSettings;
import menus.FeedSource;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * Classe permettant d'effectuer les requetes api
 */
public class NewsApiClient {

    private Context context;
    /**
     * Read from the news.api.url system property once per instance, falling back to the built-in
     * address; endpoint paths are appended directly, so the value must end with a slash.
     */
    private String baseUrl = System.getProperty("news.api.url", "https://api.publisher.example/api/");

    /**
     * Every request in this class goes through this helper, and it is public, so callers can reach
     * it too.
     */
    public HttpSettings api;

    private String appCode;
    private String deviceId;

    public NewsApiClient(Context mContext, String pAppCode, String pDeviceId) {

        api = new HttpSettings(mContext);

        context = mContext;
        deviceId = pDeviceId;
        appCode = pAppCode;

        if (baseUrl.startsWith("http://dev")) {
            Toast.makeText(context, "MODE DEV", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new mutable map for each request holding template=1 and langue set to the default
     * locale string, such as nl_NL; callers add endpoint-specific keys on top.
     */
    private HashMap defaultParams() {
        HashMap params = new HashMap<>();
        params.put("template", "1");
        params.put("langue", Locale.getDefault().toString());

        return params;
    }

    /**
     * Vérifie s'il y a des erreurs
     */
    private void checkResponseError(String rawResponse) throws Exception {

        // Parsed before the empty check; Gson returns null for an empty body, but the first branch
        // throws before error is used.
        info.quavono.objet.Error error = new Gson().fromJson(rawResponse, info.quavono.objet.Error.class);

        if (rawResponse.equals("")) {
            throw new Exception(context.getString(R.string.une_erreur_est_survenue));
        } else if (error.isERROR() || !error.getERROR_MESSAGE().equals("")) {
            String errorMessage = error.getERROR_MESSAGE();

            if (errorMessage.equals("")) {
                errorMessage = context.getString(R.string.une_erreur_est_survenue);
            }

            if (error.getERROR_CODE() != 0) {
                throw new ApiException(error.getERROR_MESSAGE(), error.getERROR_CODE());
            } else {
                throw new Exception(errorMessage);
            }
        }
    }

    /**
     * Ajoute une vue sur une news
     */
    public void sendArticleView(String pIdArticle) throws Exception {
        // Only the article id identifies the view; neither the device id nor the app code is in
        // this path.
        String url =  baseUrl + "article/add_vue/" + pIdArticle;

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);
    }

    /**
     * Retourne un article
     */
    public Article getArticle(String pIdArticle) throws Exception {
        // Reuses the article list endpoint at page 1, narrowed by the idArticle parameter, and
        // maps the reply to a single Article.
        String url =  baseUrl + "articles/list/" + deviceId + "/" + appCode + "/" + Locale.getDefault().toString() + "/1";
        HashMap params = defaultParams();
        params.put("idArticle", pIdArticle);

        String rawResponse = api.request(url, params);
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Article.class);
    }

    /**
     * Retourne la liste des articles
     */
    public Articles getArticles(String pPage, FeedSource.FeedMode pFeedMode, boolean pOnlySaved, String pIdFlux, String pSearch, boolean pDoTrad) throws Exception {
        // pPage goes into the path as text, e.g. page "2" with locale nl_NL ends the URL in
        // /nl_NL/2.
        String url =  baseUrl + "articles/list/" + deviceId + "/" + appCode + "/" + Locale.getDefault().toString() + "/" + pPage;
        HashMap params = defaultParams();

        if (pOnlySaved) {
            params.put("onlySavedArticles", "1");
        }

        if (pDoTrad) {
            params.put("doTrad", "1");
        }

        // Each feed mode maps to an hour window: LIVE 0, DAY 24, WEEK 168 (7×24), MONTH 720
        // (30×24); any other mode sends no hoursMax.
        if (pFeedMode == FeedSource.FeedMode.LIVE) {
            params.put("hoursMax", "0");
        } else if (pFeedMode == FeedSource.FeedMode.DAY) {
            params.put("hoursMax", "24");
        } else if (pFeedMode == FeedSource.FeedMode.WEEK) {
            params.put("hoursMax", "168");
        } else if (pFeedMode == FeedSource.FeedMode.MONTH) {
            params.put("hoursMax", "720");
        }

        // Both keys are put unconditionally, so a null argument still adds its key.
        params.put("idFlux", pIdFlux);
        params.put("search", pSearch);

        String rawResponse = api.request(url, params);
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Articles.class);
    }

    /**
     * Retourne la liste des groupes
     */
    public Groups getGroups(String pSearch, String pPage) throws Exception {
        // Same path layout as the article list, with the page as the last segment.
        String url =  baseUrl + "group/list/" + deviceId + "/" + appCode + "/" + Locale.getDefault().toString() + "/" + pPage;
        HashMap params = defaultParams();
        params.put("search", pSearch);

        String rawResponse = api.request(url, params);
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Groups.class);
    }

    /**
     * Retourne les paramètres du client
     */
    public Param getParam() throws Exception {
        // Only the app code keys this request; the device id is not part of it.
        String url =  baseUrl + "param/get/" + appCode;

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Param.class);
    }

    /**
     * Retourne la réponse non parsée
     */
    public String getRawResponse(String pUrl) throws Exception {

        // Uses fetch rather than request: no default parameters are added and checkResponseError
        // is not applied to the result.
        return api.fetch(pUrl);
    }

    /**
     * Sauvegarde une nouvelle
     */
    public Divers saveArticle(String idArticle) throws Exception {
        // The reply is mapped to Divers; unsaveArticle follows the same steps with the unsave
        // path.
        String url =  baseUrl + "articles/save_article/" + deviceId + "/" + appCode + "/" + idArticle;

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Divers.class);
    }

    /**
     * Définit une valeur de configuration de l'utilisateur
     */
    public void setUserConfig(String pName, String pValue, boolean pAjout) throws Exception {
        // Name and value go straight into path segments, e.g.
        // ".../user/set_config/D/A/theme/dark/1". The last segment is 1 when pAjout is true, else
        // 0.
        String url =  baseUrl + "user/set_config/" + deviceId + "/" + appCode + "/" + pName + "/" + pValue + "/";

        if (pAjout) {
            url += "1";
        } else {
            url += "0";
        }

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);
    }

    /**
     * Défini l'identifiant push nécessaire pour envoyer des notifications
     */
    public void registerPushToken(String idPush) throws Exception {
        // A null token is skipped: no request is sent and nothing is thrown.
        if (idPush != null) {
            // Unlike the other user endpoints, appCode is not part of this path.
            String url = baseUrl + "user/config/gcm/" + deviceId;
            HashMap params = defaultParams();

            params.put("gcm_register_id", idPush);

            String rawResponse = api.request(url, params);
            checkResponseError(rawResponse);
        }
    }

    /**
     * Active ou désactive les notifications
     */
    public void setNotifications(boolean pAjout) throws Exception {
        // The trailing segment is 1 to enable and 0 to disable, as in setUserConfig.
        String url =  baseUrl + "user/set_notif/" + deviceId + "/" + appCode + "/";

        if (pAjout) {
            url += "1";
        } else {
            url += "0";
        }

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);
    }

    /**
     * Enleve une news de ses news sauvegardées
     */
    public Divers unsaveArticle(String idArticle) throws Exception {
        String url =  baseUrl + "articles/unsave_article/" + deviceId + "/" + appCode + "/" + idArticle;

        String rawResponse = api.request(url, defaultParams());
        checkResponseError(rawResponse);

        return new Gson().fromJson(rawResponse, Divers.class);
    }
}
