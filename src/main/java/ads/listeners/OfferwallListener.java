/*
 * Callbacks for an offerwall: init, show and close outcomes, credit reports and failures, and
 * named events with JSON data.
 */
package ads.listeners;

import org.json.JSONObject;

public interface OfferwallListener {
    void onGetOWCreditsFailed(String description);

    /**
     * The only callback here that returns a value, a boolean, for each credit report.
     */
    boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onOfferwallInitSuccess();

    void onOfferwallInitFail(String description);

    void onOWShowSuccess(String placementName);

    void onOWShowFail(String description);

    void onOWAdClosed();

    void onOfferwallEventNotificationReceived(String eventName,
                                              JSONObject eventData);
}
