/*
 * Callbacks a banner ad reports: init success, load success or failure, show success and clicks.
 */
package ads.listeners;

public interface BannerListener extends BaseAdListener {
    void onBannerInitSuccess();

    void onBannerLoadSuccess(com.ironsource.sdk.b_2 adInstance, com.ironsource.sdk.WPAD.b_2 layoutParams);

    void onBannerLoadFail(String description);

    void onBannerShowSuccess();

    void onBannerClick();
}
