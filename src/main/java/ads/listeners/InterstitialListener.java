/*
 * Callbacks across an interstitial ad's lifecycle: init, load, open, close, show outcomes, clicks,
 * rewards, and named events carrying JSON data.
 */
package ads.listeners;

import org.json.JSONObject;

public interface InterstitialListener extends BaseAdListener {
    void onInterstitialInitSuccess();

    /**
     * Each failure callback in this interface passes only a text description.
     */
    void onInterstitialInitFailed(String description);

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFailed(String description);

    void onInterstitialOpen();

    void onInterstitialClose();

    void onInterstitialShowSuccess();

    void onInterstitialShowFailed(String description);

    void onInterstitialClick();

    void onInterstitialEventNotificationReceived(String eventName,
                                                 JSONObject eventData);

    /**
     * Reports a reward as a placement name plus an integer amount.
     */
    void onInterstitialAdRewarded(String placementName, int reward);
}
