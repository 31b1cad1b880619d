/*
 * Drives the app's management settings for one activity. start either applies the stored
 * parameters or, when the store needs a sync, shows a loading block and fetches fresh ones in the
 * background. A successful fetch is stored, then applied. Applying reports the parameters, may
 * show an update prompt, passes on each campaign, rebuilds the promotion items and may ask for a
 * rating, ending with onLoaded. Each manager registers itself under its activity, so cells can
 * find it with of. pause and resume reach the activity's banner views.
 */
package appmanager;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.AppPromo;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import ads.AdConfig;
import app.ads.AdItem;
import app.ads.AdRecyclerAdapter;
import app.common.AssetHelper;
import app.helper.GestionAppApi;
import app.update.UpdatePromptView;
import core.KeyValueStore;
import promo.CampaignHandler;

/**
 * Gestion de l'app : paramètres du serveur de gestion, mise à jour, campagnes, promotion de nos
 * apps, demande de note et bannières.
 */
public abstract class AppManager {
    /**
     * Weak keys let an activity's entry go once the activity is no longer strongly reachable. A
     * second manager built for the same activity replaces the first.
     */
    private static final WeakHashMap<Activity, AppManager> MANAGERS = new WeakHashMap<>();

    protected Activity activity;
    protected AssetHelper fonts;
    protected KeyValueStore store;
    protected EventListener listener;
    protected String gestionAppUrl;
    /**
     * Created on the first start that needs a sync and reused by later ones, including retries.
     */
    private LoadingBlock loadingBlock;
    private final List<ObjRecyclerViewAbstract> promoItems = new ArrayList<>();

    public interface EventListener {
        void onItemClicked(ObjRecyclerViewAbstract item);
        void onItemLongClicked(ObjRecyclerViewAbstract item);
        void onAppInfo(ParamGestionApp info);
        void onHidden();
        void onCampaign(Campagne c);
        void onEmpty();
        void onRateRequested();
        void onLoaded();
        void onClickNative();
        void onFlag(boolean b);
    }

    public AppManager(Application application, Activity activity, String deviceId, boolean isTablet, String gestionAppUrl, KeyValueStore store, AssetHelper fonts, EventListener listener, AdConfig.Listener adListener, String privacyPolicyUrl, String publisherId, String mediationKey) {
        this.activity = activity;
        this.gestionAppUrl = gestionAppUrl;
        this.store = store;
        this.fonts = fonts;
        this.listener = listener;
        MANAGERS.put(activity, this);
    }

    /**
     * Le gestionnaire qui tourne pour cette activité, ou null.
     */
    public static AppManager of(Activity activity) {
        return MANAGERS.get(activity);
    }

    public abstract String getAppName();

    public abstract AdConfig getAdConfig();

    public abstract int getAppLogo();

    public abstract int getUpdateBlockId();

    public abstract LoadingBlock createLoadingBlock(ParamGestionApp param, boolean isPortrait, LoadingBlock.UpdateListener updateListener);

    public abstract CampaignHandler getCampaignHandler(Campagne campagne);

    /**
     * Sans paramètres récents, les demande derrière le bloc de chargement ; sinon les applique.
     */
    public void start() {
        if (store.needsSync()) {
            if (loadingBlock == null) {
                boolean portrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                // A retry simply runs start again, which reuses this block and fetches again if
                // the store still reports that a sync is needed.
                loadingBlock = createLoadingBlock(store.getGestionAppParam(activity), portrait, new LoadingBlock.UpdateListener() {
                    @Override
                    public void onRetry() {
                        start();
                    }
                });
            }
            loadingBlock.showLoading();
            fetch(true);
        } else {
            apply(store.getGestionAppParam(activity));
        }
    }

    /**
     * Redemande les paramètres sans bloc de chargement.
     */
    public void reload() {
        fetch(false);
    }

    private void fetch(final boolean withBlock) {
        // The client is built with the stored parameters; only the fetched ones are used
        // afterwards.
        final GestionAppApi api = new GestionAppApi(activity, store.getGestionAppParam(activity), gestionAppUrl);
        new AsyncTask<Void, Void, ParamGestionApp>() {
            @Override
            protected ParamGestionApp doInBackground(Void... voids) {
                // Any failure, including an empty answer, turns into null so that onPostExecute
                // can handle it.
                try {
                    return api.fetchParam();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ParamGestionApp param) {
                // withBlock is true only when called from start, which has already created
                // loadingBlock, so a reload never touches the block. A failed reload changes
                // nothing.
                if (param == null) {
                    if (withBlock) {
                        loadingBlock.showError();
                    }
                    return;
                }
                // The new parameters are stored before apply, because refreshPromo reads the apps
                // back from the store.
                store.setGestionAppParam(param);
                if (withBlock) {
                    loadingBlock.hide();
                    listener.onHidden();
                }
                apply(param);
            }
        }.execute();
    }

    private void apply(ParamGestionApp param) {
        listener.onAppInfo(param);
        // If the installed version cannot be read it counts as 0, so any positive server version
        // code shows the prompt.
        if (param.VERSION_CODE > installedVersion()) {
            UpdatePromptView prompt = new UpdatePromptView(activity.findViewById(getUpdateBlockId()), fonts.getTypeface(), fonts.getBoldTypeface(), activity, getAppLogo(), getAppName());
            prompt.show(param.UPDATE_TITLE, param.UPDATE_TEXT, param.UPDATE_OK, param.UPDATE_CLOSE, param.UPDATE_URL, param.UPDATE_FORCED);
        }
        // Every campaign reaches the listener, whether or not a handler was found for it.
        for (Campagne campagne : param.CAMPAGNES) {
            CampaignHandler handler = getCampaignHandler(campagne);
            if (handler != null) {
                handler.handleCampaign(campagne);
            }
            listener.onCampaign(campagne);
        }
        refreshPromo();
        // Example: with RATING_LAUNCHES 5, the request fires from the fifth launch on, until the
        // yes flag is set; a value of 0 turns it off.
        if (param.RATING_LAUNCHES > 0 && store.getLaunchCount() >= param.RATING_LAUNCHES && !store.hasRatingYes()) {
            listener.onRateRequested();
        }
        listener.onLoaded();
    }

    private int installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Refait les éléments de promotion à partir des paramètres ; aucun quand les pubs sont retirées.
     */
    public void refreshPromo() {
        promoItems.clear();
        if (!store.isAdsRemoved()) {
            for (AppPromo app : store.getGestionAppParam(activity).APPS) {
                promoItems.add(new AdItem(AdRecyclerAdapter.TYPE_APP, app));
            }
        }
        // onEmpty fires both when ads are removed and when the parameters list no app.
        if (promoItems.isEmpty()) {
            listener.onEmpty();
        }
    }

    /**
     * Returns the live list, which the next refreshPromo clears and refills.
     */
    public List<ObjRecyclerViewAbstract> getPromoItems() {
        return promoItems;
    }

    /**
     * Une cellule de promotion a été touchée.
     */
    public void onPromoClicked(ObjRecyclerViewAbstract item) {
        listener.onItemClicked(item);
    }

    public void pause() {
        for (AdView banner : banners()) {
            banner.pause();
        }
    }

    public void resume() {
        for (AdView banner : banners()) {
            banner.resume();
        }
    }

    /**
     * Looks up the three configured ids in the activity. Ids not found, or not banner views, are
     * skipped. A banner listed under two ids is kept once, so it is paused or resumed only once.
     */
    private List<AdView> banners() {
        AdConfig config = getAdConfig();
        List<AdView> banners = new ArrayList<>();
        for (int id : new int[]{config.getPrimaryAdViewId(), config.getSecondaryAdViewId(), config.getTertiaryAdViewId()}) {
            View view = activity.findViewById(id);
            if (view instanceof AdView && !banners.contains(view)) {
                banners.add((AdView) view);
            }
        }
        return banners;
    }
}
