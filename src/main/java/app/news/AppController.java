/*
 * AppManager subclass that supplies this app's own resources to the shared manager: its name,
 * launcher logo, ad configuration, update block id and loading screen. The constructor forwards
 * every argument to the superclass and adds the privacy policy address and the publisher id string
 * resource. The name and loading block are looked up through the activity passed in, so that
 * activity must have the layout holding the referenced views.
 */
package app.news;

import android.app.Activity;
import android.app.Application;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import ads.AdConfig;
import appmanager.AppManager;
import appmanager.LoadingBlock;
import app.common.AssetHelper;
import core.KeyValueStore;
import info.quavono.netherlandspolitics.R;
import promo.CampaignHandler;

/**
 * Contient les variables générales de l'app
 */
public class AppController extends AppManager {
    /**
     * Constructeur
     */
    public AppController(Application application, Activity activity, String deviceId, boolean isTablet, String gestionAppUrl, KeyValueStore store, AssetHelper assetHelper, AppManager.EventListener eventListener, AdConfig.Listener adListener) {
        super(application, activity, deviceId, isTablet, gestionAppUrl, store, assetHelper, eventListener, adListener, "https://api.publisher.example/privacy_policy.html", activity.getString(R.string.pub_id), null);
    }

    /**
     * Retourne le nom de l'application
     */
    @Override
    public String getAppName() {
        return activity.getString(R.string.app_name);
    }

    @Override
    public AdConfig getAdConfig() {
        // A new AdBlockConfig is built on each call; nothing is cached.
        return new AdBlockConfig();
    }

    /**
     * Retourne le logo de l'application
     */
    @Override
    public int getAppLogo() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int getUpdateBlockId() {
        return R.id.include_block_page_update_app;
    }

    @Override
    public LoadingBlock createLoadingBlock(ParamGestionApp paramgestion, boolean isPortrait, LoadingBlock.UpdateListener updateProcess) {
        // Finds the loading include in the activity's current view hierarchy, so this only works
        // once the content view containing include_page_loading has been set; fonts is a
        // superclass field.
        return new LoadingBlockView(activity.findViewById(R.id.include_page_loading), fonts.getAwesomeTypeface(), fonts.getLightTypeface(), paramgestion, isPortrait, updateProcess);
    }

    /**
     * Retourne l'objet de traitement de la campagne promo
     */
    @Override
    public CampaignHandler getCampaignHandler(Campagne campagne) {
        // No campaign handler is provided: every campaign gets null, so callers must handle a null
        // result.
        return null;
    }
}
