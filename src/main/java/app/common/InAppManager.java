package app.common;

import android.app.Activity;

import billing.Billing;

/**
 * Achats dans l'app : dit si l'achat qui retire les publicités a été fait.
 */
public class InAppManager {
    public static final String SKU_REMOVE_ADS = "remove_ads";

    public interface InAppListener {
        void onAdsRemoved();
        void onAdsRestored();
    }

    public InAppManager(Activity activity, InAppListener listener) {
        if (Billing.isPurchased(SKU_REMOVE_ADS)) {
            listener.onAdsRemoved();
        } else {
            listener.onAdsRestored();
        }
    }
}
